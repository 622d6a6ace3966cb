/*
 * Binds the activity_sensors_list_main layout, whose root is a DrawerLayout, to typed fields.
 * These are an included app bar wrapped in AppBarSensorsListBinding, a NavigationView, a version
 * text view and the drawer itself. The inflate methods create the hierarchy and pass its root to
 * bind. bind resolves the app bar first, then the remaining children, and throws on the first ID
 * it cannot find.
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

public final class ActivitySensorsListMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppBarSensorsListBinding appBarSensorsList;

  /**
   * Not looked up by ID: it is the root itself, so it is always the object returned by getRoot.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final TextView navVersionTextView;

  @NonNull
  public final NavigationView navView;

  private ActivitySensorsListMainBinding(@NonNull DrawerLayout rootView,
      @NonNull AppBarSensorsListBinding appBarSensorsList, @NonNull DrawerLayout drawerLayout,
      @NonNull TextView navVersionTextView, @NonNull NavigationView navView) {
    this.rootView = rootView;
    this.appBarSensorsList = appBarSensorsList;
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
  public static ActivitySensorsListMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root comes back detached and gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySensorsListMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false returns the drawer root instead of the parent, as bind requires.
    View root = inflater.inflate(R.layout.activity_sensors_list_main, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySensorsListMainBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.app_bar_sensors_list;
      View appBarSensorsList = ViewBindings.findChildViewById(rootView, id);
      if (appBarSensorsList == null) {
        break missingId;
      }
      // The nested binding resolves the app bar's inner views; failures there come from that call,
      // not from this method's reporting.
      AppBarSensorsListBinding binding_appBarSensorsList = AppBarSensorsListBinding.bind(appBarSensorsList);

      // No null check is needed, since this is the view passed in; a root that is not a
      // DrawerLayout throws ClassCastException here.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.navVersionTextView;
      TextView navVersionTextView = ViewBindings.findChildViewById(rootView, id);
      if (navVersionTextView == null) {
        break missingId;
      }

      id = R.id.nav_view;
      // Looked up last, so a missing navigation view is reported only after the app bar and
      // navVersionTextView were found.
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      return new ActivitySensorsListMainBinding((DrawerLayout) rootView,
          binding_appBarSensorsList, drawerLayout, navVersionTextView, navView);
    }
    // id still holds the failing lookup, so the message names that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
