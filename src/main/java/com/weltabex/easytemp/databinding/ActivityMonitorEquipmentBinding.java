/*
 * Gives typed access to the equipment screen's one required child, a RecyclerView. inflate builds
 * the layout and passes its root to bind. bind looks the list up among the root's descendants and
 * throws with the list's resource name if it is absent. Otherwise bind wraps the root and the
 * list, and getRoot returns that ConstraintLayout root.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

/**
 * Binding for R.layout.activity_monitor_equipment: a ConstraintLayout root holding the equipment
 * list.
 */
public final class ActivityMonitorEquipmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView equipmentRecyclerView;

  /**
   * Only bind calls this, and only after the list was found, so equipmentRecyclerView is never
   * null.
   */
  private ActivityMonitorEquipmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView equipmentRecyclerView) {
    this.rootView = rootView;
    this.equipmentRecyclerView = equipmentRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMonitorEquipmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root's XML layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMonitorEquipmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind always gets the layout root; attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_monitor_equipment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMonitorEquipmentBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that the first missing view can be reported by name.
    int id;
    // With a single lookup the block only ever breaks for equipment_recycler_view, so that is the
    // only name the error can carry.
    missingId: {
      id = R.id.equipment_recycler_view;
      RecyclerView equipmentRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (equipmentRecyclerView == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; another root type throws ClassCastException
      // rather than the missing-view error.
      return new ActivityMonitorEquipmentBinding((ConstraintLayout) rootView,
          equipmentRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
