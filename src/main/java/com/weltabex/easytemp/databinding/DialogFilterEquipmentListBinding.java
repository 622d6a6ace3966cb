/*
 * Ties the dialog_filter_equipment_list layout to typed view references. Either inflate overload
 * builds the view tree from that layout and passes its root to bind, which looks up nine
 * descendant views by id and hands them, with the root, to the private constructor. The resulting
 * object only holds these references, read through its public fields and getRoot. Since bind is
 * the sole path to an instance, a layout lacking any of the nine ids ends in an exception, not a
 * partly filled binding.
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

import com.google.android.material.slider.RangeSlider;
import com.weltabex.easytemp.R;

public final class DialogFilterEquipmentListBinding implements ViewBinding {
  /**
   * Outermost view of the layout, kept private and handed out through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dfeCancelButton;

  /**
   * Declared as ConstraintLayout, so the view carrying this id must be that class or a subclass,
   * or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final ConstraintLayout dfeConfirmButton;

  @NonNull
  public final RangeSlider efficiencySeekbar;

  @NonNull
  public final TextView maxEffText;

  @NonNull
  public final TextView minEffText;

  @NonNull
  public final TextView resetEquipmentFilterButton;

  @NonNull
  public final TextView textView23;

  @NonNull
  public final TextView textView61;

  @NonNull
  public final TextView textView7;

  /**
   * Reached only from bind, after every lookup has returned non-null, so none of the public fields
   * holds null.
   */
  private DialogFilterEquipmentListBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dfeCancelButton, @NonNull ConstraintLayout dfeConfirmButton,
      @NonNull RangeSlider efficiencySeekbar, @NonNull TextView maxEffText,
      @NonNull TextView minEffText, @NonNull TextView resetEquipmentFilterButton,
      @NonNull TextView textView23, @NonNull TextView textView61, @NonNull TextView textView7) {
    this.rootView = rootView;
    this.dfeCancelButton = dfeCancelButton;
    this.dfeConfirmButton = dfeConfirmButton;
    this.efficiencySeekbar = efficiencySeekbar;
    this.maxEffText = maxEffText;
    this.minEffText = minEffText;
    this.resetEquipmentFilterButton = resetEquipmentFilterButton;
    this.textView23 = textView23;
    this.textView61 = textView61;
    this.textView7 = textView7;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root receives no container-derived layout params and stays detached until
   * the caller adds it.
   */
  @NonNull
  public static DialogFilterEquipmentListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFilterEquipmentListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false even when attaching is wanted, because inflate with true would
    // return the parent instead of the layout root; a non-null parent still lets the root get
    // matching layout params. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.dialog_filter_equipment_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in a fixed order and stop at the first absent id. Example: if dfe_cancel_button
   * and dfe_confirm_button are found but efficiency_seekbar is not, id still holds
   * R.id.efficiency_seekbar when the block is left, so that name is reported and the six later ids
   * are not looked up.
   */
  @NonNull
  public static DialogFilterEquipmentListBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.dfe_cancel_button;
      TextView dfeCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (dfeCancelButton == null) {
        break missingId;
      }

      id = R.id.dfe_confirm_button;
      ConstraintLayout dfeConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (dfeConfirmButton == null) {
        break missingId;
      }

      id = R.id.efficiency_seekbar;
      RangeSlider efficiencySeekbar = ViewBindings.findChildViewById(rootView, id);
      if (efficiencySeekbar == null) {
        break missingId;
      }

      id = R.id.max_eff_text;
      TextView maxEffText = ViewBindings.findChildViewById(rootView, id);
      if (maxEffText == null) {
        break missingId;
      }

      id = R.id.min_eff_text;
      TextView minEffText = ViewBindings.findChildViewById(rootView, id);
      if (minEffText == null) {
        break missingId;
      }

      id = R.id.reset_equipment_filter_button;
      TextView resetEquipmentFilterButton = ViewBindings.findChildViewById(rootView, id);
      if (resetEquipmentFilterButton == null) {
        break missingId;
      }

      id = R.id.textView23;
      TextView textView23 = ViewBindings.findChildViewById(rootView, id);
      if (textView23 == null) {
        break missingId;
      }

      id = R.id.textView61;
      TextView textView61 = ViewBindings.findChildViewById(rootView, id);
      if (textView61 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      // The root is cast only after all nine lookups succeed; a root that is not a
      // ConstraintLayout fails here with ClassCastException.
      return new DialogFilterEquipmentListBinding((ConstraintLayout) rootView, dfeCancelButton,
          dfeConfirmButton, efficiencySeekbar, maxEffText, minEffText, resetEquipmentFilterButton,
          textView23, textView61, textView7);
    }
    // getResourceName yields a package:type/entry string, ending for instance in
    // id/efficiency_seekbar, so the message names the layout id instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
