/*
 * Gives typed, checked access to an app bar layout whose content view is wrapped in a binding of
 * its own. bind first finds the view with ID activity_equipment_list and binds it with
 * ActivityEquipmentListBinding. It then looks up the bottom bar, toolbar, expand image and title.
 * All of these go with the CoordinatorLayout root to the private constructor, and a missing view
 * ends in an exception that names its ID.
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
 * Binding for app_bar_equipment_list. activityEquipmentList is a nested binding for the included
 * activity_equipment_list layout rather than a plain view.
 */
public final class AppBarEquipmentListBinding implements ViewBinding {
  /**
   * This root is a CoordinatorLayout, so getRoot returns that type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ActivityEquipmentListBinding activityEquipmentList;

  @NonNull
  public final BottomNavigationView bottomNavView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView toolbarExpandImage;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Private; only bind calls it, after every lookup and the nested bind have succeeded.
   */
  private AppBarEquipmentListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ActivityEquipmentListBinding activityEquipmentList,
      @NonNull BottomNavigationView bottomNavView, @NonNull Toolbar toolbar,
      @NonNull ImageView toolbarExpandImage, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.activityEquipmentList = activityEquipmentList;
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
  public static AppBarEquipmentListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarEquipmentListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build layout params for the root; attaching
    // happens separately below, so bind always receives the inflated root.
    View root = inflater.inflate(R.layout.app_bar_equipment_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarEquipmentListBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the ID of the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.activity_equipment_list;
      View activityEquipmentList = ViewBindings.findChildViewById(rootView, id);
      if (activityEquipmentList == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups; anything it throws leaves this method
      // directly, without the missing-ID message below.
      ActivityEquipmentListBinding binding_activityEquipmentList = ActivityEquipmentListBinding.bind(activityEquipmentList);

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

      // The title is checked last, so its absence is reported only after all other lookups passed.
      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a CoordinatorLayout, or ClassCastException is
      // thrown.
      return new AppBarEquipmentListBinding((CoordinatorLayout) rootView, binding_activityEquipmentList,
          bottomNavView, toolbar, toolbarExpandImage, toolbarTitle);
    }
    // Gives the full resource name, e.g. ending in :id/toolbar_title when only the title is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
