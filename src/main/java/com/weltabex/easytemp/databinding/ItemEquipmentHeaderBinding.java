/*
 * Gives typed access to the views of the item_equipment_header layout. inflate builds the tree and
 * passes it to bind, which finds four required children by ID and stores them with the
 * ConstraintLayout root in final fields. Both entry points go through bind, so every returned
 * instance has all four views set.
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

public final class ItemEquipmentHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView iehModuleName;

  @NonNull
  public final TextView iehStoreName;

  /**
   * A nested ConstraintLayout found by ID. It is a separate object from the root that getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout storeNameLayout;

  @NonNull
  public final ImageView storeTypeIcon;

  private ItemEquipmentHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView iehModuleName, @NonNull TextView iehStoreName,
      @NonNull ConstraintLayout storeNameLayout, @NonNull ImageView storeTypeIcon) {
    this.rootView = rootView;
    this.iehModuleName = iehModuleName;
    this.iehStoreName = iehStoreName;
    this.storeNameLayout = storeNameLayout;
    this.storeTypeIcon = storeTypeIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEquipmentHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent to get its layout params but never lets the inflater attach the view.
   * addView runs only when attachToParent is true, and in that case parent must not be null.
   */
  @NonNull
  public static ItemEquipmentHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_equipment_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks ieh_module_name, ieh_store_name, store_name_layout and store_type_icon in that order,
   * and the first absent one ends the search. For example, a missing store_name_layout is the one
   * reported even if store_type_icon is also absent.
   */
  @NonNull
  public static ItemEquipmentHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.ieh_module_name;
      TextView iehModuleName = ViewBindings.findChildViewById(rootView, id);
      if (iehModuleName == null) {
        break missingId;
      }

      id = R.id.ieh_store_name;
      TextView iehStoreName = ViewBindings.findChildViewById(rootView, id);
      if (iehStoreName == null) {
        break missingId;
      }

      id = R.id.store_name_layout;
      ConstraintLayout storeNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (storeNameLayout == null) {
        break missingId;
      }

      id = R.id.store_type_icon;
      ImageView storeTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (storeTypeIcon == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a ConstraintLayout throws
      // ClassCastException only when all four children exist.
      return new ItemEquipmentHeaderBinding((ConstraintLayout) rootView, iehModuleName,
          iehStoreName, storeNameLayout, storeTypeIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
