/*
 * Gives typed access to the item_equipment_store_header layout. inflate builds the tree and hands
 * it to bind, which requires a TextView and an ImageView found by ID and stores them with the
 * ConstraintLayout root in final fields. Instances can only be created through bind, so both views
 * are present in every one.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

public final class ItemEquipmentStoreHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView ieshStoreName;

  @NonNull
  public final ImageView storeTypeIconDrawOver;

  private ItemEquipmentStoreHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView ieshStoreName, @NonNull ImageView storeTypeIconDrawOver) {
    this.rootView = rootView;
    this.ieshStoreName = ieshStoreName;
    this.storeTypeIconDrawOver = storeTypeIconDrawOver;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflated root gets no layout params from a container and stays detached.
   */
  @NonNull
  public static ItemEquipmentStoreHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEquipmentStoreHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_equipment_store_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * iesh_store_name is checked before store_type_icon_draw_over, so when both are absent the
   * message names iesh_store_name.
   */
  @NonNull
  public static ItemEquipmentStoreHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.iesh_store_name;
      TextView ieshStoreName = ViewBindings.findChildViewById(rootView, id);
      if (ieshStoreName == null) {
        break missingId;
      }

      id = R.id.store_type_icon_draw_over;
      ImageView storeTypeIconDrawOver = ViewBindings.findChildViewById(rootView, id);
      if (storeTypeIconDrawOver == null) {
        break missingId;
      }

      return new ItemEquipmentStoreHeaderBinding((ConstraintLayout) rootView, ieshStoreName,
          storeTypeIconDrawOver);
    }
    // Reached only through a break, and at that point id holds the one lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
