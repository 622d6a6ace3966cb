/*
 * Gives typed access to the views of the app_bar_sensors_list layout, whose root is a
 * CoordinatorLayout. Callers get an instance from inflate, which builds the view tree and passes
 * its root to bind, or from bind on a tree that already exists. bind looks up each required view
 * by ID, binds the included activity_sensors_list layout as its own nested binding, and hands the
 * results to the private constructor. A missing view stops bind with a NullPointerException naming
 * that ID, so a built binding always holds every view.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.weltabex.easytemp.R;

/**
 * Binding for app_bar_sensors_list. activitySensorsList is a nested binding for the included
 * activity_sensors_list layout rather than a plain view.
 */
public final class AppBarSensorsListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Holds the nested binding rather than a view, so the included layout's own views are reached
   * through it.
   */
  @NonNull
  public final ActivitySensorsListBinding activitySensorsList;

  @NonNull
  public final BottomNavigationView bottomNavView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView toolbarExpandImage;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Private, so instances come only from bind, which has already checked every argument.
   */
  private AppBarSensorsListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ActivitySensorsListBinding activitySensorsList,
      @NonNull BottomNavigationView bottomNavView, @NonNull Toolbar toolbar,
      @NonNull ImageView toolbarExpandImage, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.activitySensorsList = activitySensorsList;
    this.bottomNavView = bottomNavView;
    this.toolbar = toolbar;
    this.toolbarExpandImage = toolbarExpandImage;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarSensorsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarSensorsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind always gets the layout root, while passing parent still
    // lets the inflater build layout params for it; attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.app_bar_sensors_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarSensorsListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The include's ID finds the root of the included layout, which is bound at once, before the
      // remaining views here are looked up.
      id = R.id.activity_sensors_list;
      View activitySensorsList = ViewBindings.findChildViewById(rootView, id);
      if (activitySensorsList == null) {
        break missingId;
      }
      ActivitySensorsListBinding binding_activitySensorsList = ActivitySensorsListBinding.bind(activitySensorsList);

      id = R.id.bottom_nav_view;
      BottomNavigationView bottomNavView = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_expand_image;
      ImageView toolbarExpandImage = ViewBindings.findChildViewById(rootView, id);
      if (toolbarExpandImage == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The cast assumes rootView is this layout's root; any other view type throws
      // ClassCastException here.
      return new AppBarSensorsListBinding((CoordinatorLayout) rootView, binding_activitySensorsList,
          bottomNavView, toolbar, toolbarExpandImage, toolbarTitle);
    }
    // id still holds the ID of the lookup that failed, so the message names the first missing view
    // in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
