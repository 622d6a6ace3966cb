/*
 * Ties the app_bar_store_map layout to typed fields: inflate builds the view tree and hands its
 * root to bind, which looks up ten required child views by id in a fixed order and stores them in
 * a new instance. The first lookup that comes back null ends the search, and its id becomes the
 * resource name in the exception message, so only one missing view is reported even when several
 * are absent. The root itself must be a CoordinatorLayout, since bind casts it without checking.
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

public final class AppBarStoreMapBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Holds a nested binding object rather than a raw view; bind creates it from the child found
   * under R.id.activity_store_map.
   */
  @NonNull
  public final ActivityStoreMapBinding activityStoreMap;

  @NonNull
  public final ConstraintLayout appBarCLayout;

  @NonNull
  public final BottomAppBar bottomAppBar;

  @NonNull
  public final BottomNavigationView bottomNavView;

  @NonNull
  public final ConstraintLayout button4;

  @NonNull
  public final TextView firstFieldTitleTextView;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final TextView selectStoreFilter;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final Toolbar toolbar;

  private AppBarStoreMapBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ActivityStoreMapBinding activityStoreMap,
      @NonNull ConstraintLayout appBarCLayout, @NonNull BottomAppBar bottomAppBar,
      @NonNull BottomNavigationView bottomNavView, @NonNull ConstraintLayout button4,
      @NonNull TextView firstFieldTitleTextView, @NonNull ImageView imageView4,
      @NonNull TextView selectStoreFilter, @NonNull TextView textView4, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.activityStoreMap = activityStoreMap;
    this.appBarCLayout = appBarCLayout;
    this.bottomAppBar = bottomAppBar;
    this.bottomNavView = bottomNavView;
    this.button4 = button4;
    this.firstFieldTitleTextView = firstFieldTitleTextView;
    this.imageView4 = imageView4;
    this.selectStoreFilter = selectStoreFilter;
    this.textView4 = textView4;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is attached
   * nowhere.
   */
  @NonNull
  public static AppBarStoreMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarStoreMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for that parent
    // while leaving attachment to the explicit addView below; attachToParent true with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.app_bar_store_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarStoreMapBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Labeled block: every failed lookup breaks out to the exception code after it, and the only
    // normal exit is the return at its end.
    missingId: {
      id = R.id.activity_store_map;
      View activityStoreMap = ViewBindings.findChildViewById(rootView, id);
      if (activityStoreMap == null) {
        break missingId;
      }
      // The nested binding is built here, before the remaining ids are looked up, so an exception
      // from this call stops bind before the later lookups run.
      ActivityStoreMapBinding binding_activityStoreMap = ActivityStoreMapBinding.bind(activityStoreMap);

      id = R.id.appBarCLayout;
      // The generic lookup casts to the declared type at this assignment, so a view with this id
      // but another class throws ClassCastException instead of reaching the null check.
      ConstraintLayout appBarCLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarCLayout == null) {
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

      id = R.id.firstFieldTitleTextView;
      TextView firstFieldTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstFieldTitleTextView == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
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

      // Reached only when all ten lookups succeeded; a root that is not a CoordinatorLayout throws
      // ClassCastException at this cast.
      return new AppBarStoreMapBinding((CoordinatorLayout) rootView, binding_activityStoreMap,
          appBarCLayout, bottomAppBar, bottomNavView, button4, firstFieldTitleTextView, imageView4,
          selectStoreFilter, textView4, toolbar);
    }
    // id still holds the failed lookup's value: if toolbar is absent, id is R.id.toolbar and the
    // message reads "Missing required view with ID: com.weltabex.easytemp:id/toolbar"; an id
    // unknown to the resources makes getResourceName throw Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
