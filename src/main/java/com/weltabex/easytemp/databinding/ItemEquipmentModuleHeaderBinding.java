/*
 * Gives typed access to the item_equipment_module_header layout, whose only required child is a
 * TextView. inflate creates the tree, and bind checks for that view and wraps it with the root in
 * a holder whose fields cannot change.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

public final class ItemEquipmentModuleHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView iemhModuleName;

  private ItemEquipmentModuleHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView iemhModuleName) {
    this.rootView = rootView;
    this.iemhModuleName = iemhModuleName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEquipmentModuleHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true and parent is null, the call fails at addView. Otherwise the root is
   * added to parent after inflation and before bind checks it.
   */
  @NonNull
  public static ItemEquipmentModuleHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_equipment_module_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEquipmentModuleHeaderBinding bind(@NonNull View rootView) {
    // With only one view to find, a plain if is used instead of a labeled block. The lookup and
    // the error message both use the same id value.
    int id = R.id.iemh_module_name;
    TextView iemhModuleName = ViewBindings.findChildViewById(rootView, id);
    if (iemhModuleName == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a ConstraintLayout; if it is not, this cast throws ClassCastException.
    return new ItemEquipmentModuleHeaderBinding((ConstraintLayout) rootView, iemhModuleName);
  }
}
