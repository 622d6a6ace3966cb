/*
 * Binds the activity_equipment_list_main layout, a DrawerLayout root holding a navigation view, a
 * version text and an included app bar, to typed fields. bind looks up the children by id in a
 * fixed order, wraps the included app bar in its own AppBarEquipmentListBinding, and throws a
 * NullPointerException naming the first id it cannot find. The drawer field is the root itself,
 * not a looked-up child.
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

public final class ActivityEquipmentListMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Holds a nested binding rather than a raw view, so the app bar's own children are reached
   * through this object's fields.
   */
  @NonNull
  public final AppBarEquipmentListBinding appBarEquipmentList;

  /**
   * The same DrawerLayout object as rootView, kept as a public field so callers can reach the
   * drawer directly.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final TextView navVersionTextView;

  @NonNull
  public final NavigationView navView;

  private ActivityEquipmentListMainBinding(@NonNull DrawerLayout rootView,
      @NonNull AppBarEquipmentListBinding appBarEquipmentList,
      @NonNull DrawerLayout drawerLayout, @NonNull TextView navVersionTextView,
      @NonNull NavigationView navView) {
    this.rootView = rootView;
    this.appBarEquipmentList = appBarEquipmentList;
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
  public static ActivityEquipmentListMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEquipmentListMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_equipment_list_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEquipmentListMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.app_bar_equipment_list;
      View appBarEquipmentList = ViewBindings.findChildViewById(rootView, id);
      if (appBarEquipmentList == null) {
        break missingId;
      }
      // The found view is passed on to the nested bind only once it is known to be non-null; any
      // exception that call throws is not caught here and leaves this bind without a result.
      AppBarEquipmentListBinding binding_appBarEquipmentList = AppBarEquipmentListBinding.bind(appBarEquipmentList);

      // Not looked up, so it cannot trigger the missing-id path, but a root that is not a
      // DrawerLayout fails this cast.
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

      return new ActivityEquipmentListMainBinding((DrawerLayout) rootView,
          binding_appBarEquipmentList, drawerLayout, navVersionTextView, navView);
    }
    // Reached only by a break above, with id still holding the last id tried, which is the missing
    // one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
