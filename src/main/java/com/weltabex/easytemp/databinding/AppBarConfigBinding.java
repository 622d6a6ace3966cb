/*
 * Binds the app_bar_config layout to typed fields: a CoordinatorLayout root with a toolbar, a
 * bottom app bar, bottom navigation, and a child view bound through ActivityConfigBinding. inflate
 * creates the tree and calls bind. bind finds that child first and passes it to
 * ActivityConfigBinding.bind for a nested binding, then looks up the six remaining required views
 * and builds the instance. The nested binding is stored as a field, so views under it are reached
 * through activityConfig rather than through this class's own fields.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.weltabex.easytemp.R;

public final class AppBarConfigBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Holds the ActivityConfigBinding made from the view under R.id.activityConfig, not that view
     * itself.
     */
    @NonNull
    public final ActivityConfigBinding activityConfig;

    @NonNull
    public final BottomAppBar bottomAppBar;

    @NonNull
    public final BottomNavigationView bottomNavView;

    @NonNull
    public final ConstraintLayout button4;

    @NonNull
    public final ImageView imageView4;

    @NonNull
    public final TextView textView4;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Private; bind is its only caller, and it passes arguments that have all been checked for
     * null.
     */
    private AppBarConfigBinding(@NonNull CoordinatorLayout rootView,
            @NonNull ActivityConfigBinding activityConfig, @NonNull BottomAppBar bottomAppBar,
            @NonNull BottomNavigationView bottomNavView, @NonNull ConstraintLayout button4,
            @NonNull ImageView imageView4, @NonNull TextView textView4, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.activityConfig = activityConfig;
        this.bottomAppBar = bottomAppBar;
        this.bottomNavView = bottomNavView;
        this.button4 = button4;
        this.imageView4 = imageView4;
        this.textView4 = textView4;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, leaving the root detached and without container layout params.
     */
    @NonNull
    public static AppBarConfigBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AppBarConfigBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that inflate returns the layout's root, which bind casts;
        // parent, if given, only contributes layout params.
        View root = inflater.inflate(R.layout.app_bar_config, parent, false);
        // A true flag with a null parent fails at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AppBarConfigBinding bind(@NonNull View rootView) {
        // Each lookup leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.activityConfig;
            // Looked up as a plain View, because it is handed to ActivityConfigBinding.bind rather
            // than stored.
            View activityConfig = ViewBindings.findChildViewById(rootView, id);
            if (activityConfig == null) {
                break missingId;
            }
            // Runs before the remaining lookups, so anything thrown by the nested bind leaves this
            // method before bottomAppBar is checked. Its message then comes from that call, not
            // from the lines at the end of this method.
            ActivityConfigBinding binding_activityConfig = ActivityConfigBinding.bind(activityConfig);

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

            // Reached only once all lookups and the nested bind have succeeded; the cast needs a
            // CoordinatorLayout root.
            return new AppBarConfigBinding((CoordinatorLayout) rootView, binding_activityConfig,
                    bottomAppBar, bottomNavView, button4, imageView4, textView4, toolbar);
        }
        // Example: if bottom_nav_view is missing, id holds R.id.bottom_nav_view and the message
        // ends in package:id/bottom_nav_view. By then, activityConfig has already been found and
        // bound.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
