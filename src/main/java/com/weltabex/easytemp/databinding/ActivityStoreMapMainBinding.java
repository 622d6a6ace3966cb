/*
 * Binds the drawer-based layout R.layout.activity_store_map_main to typed fields, using the same
 * inflate-then-bind path. bind looks up three children in order and wraps the app bar view in its
 * own AppBarStoreMapBinding, so that class binds the app bar's children. The root also fills
 * drawerLayout, and any missing required view makes bind throw instead of returning.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.weltabex.easytemp.R;

public final class ActivityStoreMapMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * This field is a nested binding rather than a view, and its own fields reach the app bar's
   * children.
   */
  @NonNull
  public final AppBarStoreMapBinding appBarStoreMap;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final TextView navVersionTextView;

  @NonNull
  public final NavigationView navView;

  private ActivityStoreMapMainBinding(@NonNull DrawerLayout rootView,
      @NonNull AppBarStoreMapBinding appBarStoreMap, @NonNull DrawerLayout drawerLayout,
      @NonNull TextView navVersionTextView, @NonNull NavigationView navView) {
    this.rootView = rootView;
    this.appBarStoreMap = appBarStoreMap;
    this.drawerLayout = drawerLayout;
    this.navVersionTextView = navVersionTextView;
    this.navView = navView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStoreMapMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStoreMapMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_store_map_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStoreMapMainBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then names the view that was not found.
    int id;
    missingId: {
      id = R.id.app_bar_store_map;
      // Found as a plain View because only its ID is checked here; the nested bind checks its
      // children.
      View appBarStoreMap = ViewBindings.findChildViewById(rootView, id);
      if (appBarStoreMap == null) {
        break missingId;
      }
      // Any exception from the nested bind leaves this method directly, before navVersionTextView
      // and nav_view are checked.
      AppBarStoreMapBinding binding_appBarStoreMap = AppBarStoreMapBinding.bind(appBarStoreMap);

      // The root fills drawerLayout, so drawerLayout and getRoot are one object. A root that is
      // not a DrawerLayout throws ClassCastException here, after the app bar has bound.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.navVersionTextView;
      TextView navVersionTextView = ViewBindings.findChildViewById(rootView, id);
      if (navVersionTextView == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      return new ActivityStoreMapMainBinding((DrawerLayout) rootView, binding_appBarStoreMap,
          drawerLayout, navVersionTextView, navView);
    }
    // For example, com.weltabex.easytemp:id/nav_view when the last lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
