/*
 * Binds the activity_config_main layout, whose root is a DrawerLayout holding a navigation view, a
 * version text view and an included app bar. bind looks up the app bar first and wraps it in its
 * own AppBarConfigBinding, then finds the other two views by id; any missing one ends in the
 * shared throw.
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

public final class ActivityConfigMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppBarConfigBinding appBarConfig;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final TextView navVersionTextView;

  @NonNull
  public final NavigationView navView;

  private ActivityConfigMainBinding(@NonNull DrawerLayout rootView,
      @NonNull AppBarConfigBinding appBarConfig, @NonNull DrawerLayout drawerLayout,
      @NonNull TextView navVersionTextView, @NonNull NavigationView navView) {
    this.rootView = rootView;
    this.appBarConfig = appBarConfig;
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
  public static ActivityConfigMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfigMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_config_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfigMainBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.app_bar_config;
      View appBarConfig = ViewBindings.findChildViewById(rootView, id);
      if (appBarConfig == null) {
        break missingId;
      }
      // The found app bar view is passed on to AppBarConfigBinding.bind, and that nested binding,
      // not the raw view, is stored, so the app bar's views are reached through appBarConfig.
      AppBarConfigBinding appBarConfigBinding = AppBarConfigBinding.bind(appBarConfig);

      // There is no lookup because the drawer is the root itself, so drawerLayout and getRoot()
      // return the same object and id is not updated for it; a root that is not a DrawerLayout
      // throws ClassCastException here.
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

      return new ActivityConfigMainBinding((DrawerLayout) rootView, appBarConfigBinding,
          drawerLayout, navVersionTextView, navView);
    }
    // Here id is app_bar_config, navVersionTextView or nav_view, whichever lookup returned null
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
