/*
 * Gives typed access to one monitor_equipment_item row, a LinearLayout holding three text views.
 * inflate builds the row and hands its root to bind. bind finds id_text, nickname_text and
 * store_text in that order and builds the binding only when all three exist; otherwise it throws a
 * NullPointerException naming the first missing ID.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

/**
 * One row of the monitored equipment list: nickname, id and store name.
 */
public final class MonitorEquipmentItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView idText;

  @NonNull
  public final TextView nicknameText;

  @NonNull
  public final TextView storeText;

  /**
   * Private, so the only way in is bind, which guarantees the three text views are non-null.
   */
  private MonitorEquipmentItemBinding(@NonNull LinearLayout rootView, @NonNull TextView idText,
      @NonNull TextView nicknameText, @NonNull TextView storeText) {
    this.rootView = rootView;
    this.idText = idText;
    this.nicknameText = nicknameText;
    this.storeText = storeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MonitorEquipmentItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a row with no parent: nothing is attached, and the root gets no layout params
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MonitorEquipmentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind always gets the layout root; attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.monitor_equipment_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MonitorEquipmentItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.id_text;
      TextView idText = ViewBindings.findChildViewById(rootView, id);
      if (idText == null) {
        break missingId;
      }

      id = R.id.nickname_text;
      TextView nicknameText = ViewBindings.findChildViewById(rootView, id);
      if (nicknameText == null) {
        break missingId;
      }

      id = R.id.store_text;
      TextView storeText = ViewBindings.findChildViewById(rootView, id);
      if (storeText == null) {
        break missingId;
      }

      // Casting to LinearLayout means bind accepts only this layout's own root; another view type
      // throws ClassCastException.
      return new MonitorEquipmentItemBinding((LinearLayout) rootView, idText, nicknameText,
          storeText);
    }
    // Reached only through a break, when id holds the ID of the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
