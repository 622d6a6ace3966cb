/*
 * Binds the views of the activity_store_sensors layout to typed fields, so callers reach them
 * without their own id lookups. Both inflate overloads build the view tree from the layout
 * resource and pass its root to bind. bind finds fourteen required child views by id, checks each
 * for null, and hands them with the root to the private constructor. An instance therefore exists
 * only when all fourteen views were found; otherwise bind throws. The fields are final, so a
 * binding keeps pointing at the views of the one tree it was made from.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.weltabex.easytemp.R;

public final class ActivityStoreSensorsBinding implements ViewBinding {
    /**
     * Root of the inflated tree, kept private and exposed only through getRoot as the ViewBinding
     * interface requires.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final ConstraintLayout appBarCLayout;

    @NonNull
    public final AppBarLayout appBarLayout;

    @NonNull
    public final BottomAppBar bottomAppBar;

    @NonNull
    public final BottomNavigationView bottomNavView;

    @NonNull
    public final ConstraintLayout button4;

    @NonNull
    public final ImageView imageView4;

    @NonNull
    public final ConstraintLayout loadingLayout;

    @NonNull
    public final SwipeRefreshLayout mainSwipeRefreshLayout;

    @NonNull
    public final TextView noModuleTextView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView selectStoreFilter;

    @NonNull
    public final TextView textView4;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final ProgressBar validationProgressBar;

    /**
     * Private, so instances come only from bind, which has already rejected every missing view;
     * the constructor itself does no checks.
     */
    private ActivityStoreSensorsBinding(@NonNull CoordinatorLayout rootView,
            @NonNull ConstraintLayout appBarCLayout, @NonNull AppBarLayout appBarLayout,
            @NonNull BottomAppBar bottomAppBar, @NonNull BottomNavigationView bottomNavView,
            @NonNull ConstraintLayout button4, @NonNull ImageView imageView4,
            @NonNull ConstraintLayout loadingLayout,
            @NonNull SwipeRefreshLayout mainSwipeRefreshLayout, @NonNull TextView noModuleTextView,
            @NonNull RecyclerView recyclerView, @NonNull TextView selectStoreFilter,
            @NonNull TextView textView4, @NonNull Toolbar toolbar,
            @NonNull ProgressBar validationProgressBar) {
        this.rootView = rootView;
        this.appBarCLayout = appBarCLayout;
        this.appBarLayout = appBarLayout;
        this.bottomAppBar = bottomAppBar;
        this.bottomNavView = bottomNavView;
        this.button4 = button4;
        this.imageView4 = imageView4;
        this.loadingLayout = loadingLayout;
        this.mainSwipeRefreshLayout = mainSwipeRefreshLayout;
        this.noModuleTextView = noModuleTextView;
        this.recyclerView = recyclerView;
        this.selectStoreFilter = selectStoreFilter;
        this.textView4 = textView4;
        this.toolbar = toolbar;
        this.validationProgressBar = validationProgressBar;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so no container-derived layout params are applied and the root
     * stays detached; the caller must place getRoot() in a view hierarchy itself.
     */
    @NonNull
    public static ActivityStoreSensorsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityStoreSensorsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false even when attaching: parent then only supplies layout params,
        // and inflate returns the layout's own root instead of parent. The add, if wanted, happens
        // explicitly below.
        View root = inflater.inflate(R.layout.activity_store_sensors, parent, false);
        // Passing true requires a non-null parent, because the root is added to it here.
        if (attachToParent) {
            parent.addView(root);
        }
        // Child views are resolved right after inflation, so a layout lacking any required id
        // fails here rather than at first use of a field.
        return bind(root);
    }

    /**
     * Also works on a tree inflated elsewhere, but rootView must be a CoordinatorLayout, because
     * the constructor call casts it, and must contain every required id.
     */
    @NonNull
    public static ActivityStoreSensorsBinding bind(@NonNull View rootView) {
        // Each lookup leaves the block with the id of the first missing view.
        int id;
        // A successful run returns from inside this labeled block, so the statements after it run
        // only after a break. Lookups run in a fixed order, and only the first missing id is
        // reported even when several are absent.
        missingId: {
            id = R.id.appBarCLayout;
            // findChildViewById returns null when no view carries the id. Its result is cast to
            // the local variable's type, so a view of another class under this id throws
            // ClassCastException instead of taking the missing-view path.
            ConstraintLayout appBarCLayout = ViewBindings.findChildViewById(rootView, id);
            if (appBarCLayout == null) {
                break missingId;
            }

            id = R.id.appBarLayout;
            AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }

            id = R.id.bottomAppBar;
            BottomAppBar bottomAppBar = ViewBindings.findChildViewById(rootView, id);
            if (bottomAppBar == null) {
                break missingId;
            }

            id = R.id.bottom_nav_view;
            BottomNavigationView bottomNavView = ViewBindings.findChildViewById(rootView, id);
            if (bottomNavView == null) {
                break missingId;
            }

            id = R.id.button4;
            ConstraintLayout button4 = ViewBindings.findChildViewById(rootView, id);
            if (button4 == null) {
                break missingId;
            }

            id = R.id.imageView4;
            ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
            if (imageView4 == null) {
                break missingId;
            }

            id = R.id.loadingLayout;
            ConstraintLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
            if (loadingLayout == null) {
                break missingId;
            }

            id = R.id.mainSwipeRefreshLayout;
            SwipeRefreshLayout mainSwipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (mainSwipeRefreshLayout == null) {
                break missingId;
            }

            id = R.id.noModuleTextView;
            TextView noModuleTextView = ViewBindings.findChildViewById(rootView, id);
            if (noModuleTextView == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.selectStoreFilter;
            TextView selectStoreFilter = ViewBindings.findChildViewById(rootView, id);
            if (selectStoreFilter == null) {
                break missingId;
            }

            id = R.id.textView4;
            TextView textView4 = ViewBindings.findChildViewById(rootView, id);
            if (textView4 == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.validation_progress_bar;
            ProgressBar validationProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (validationProgressBar == null) {
                break missingId;
            }

            // Reached only when all fourteen lookups returned views; the cast throws
            // ClassCastException if the layout root is not a CoordinatorLayout.
            return new ActivityStoreSensorsBinding((CoordinatorLayout) rootView, appBarCLayout,
                    appBarLayout, bottomAppBar, bottomNavView, button4, imageView4, loadingLayout,
                    mainSwipeRefreshLayout, noModuleTextView, recyclerView, selectStoreFilter,
                    textView4, toolbar, validationProgressBar);
        }
        // Example: if every lookup up to textView4 succeeds but no toolbar exists, id still holds
        // R.id.toolbar. The message then reads "Missing required view with ID: " followed by a
        // name of the form package:id/toolbar, and validation_progress_bar is never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means callers never receive a partly bound instance.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
