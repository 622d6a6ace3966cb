/*
 * Binds the details_door_item layout: inflate builds the tree under a ConstraintLayout root, and
 * bind finds seven required descendants by id, stopping at the first one missing. The found views
 * go straight into the final fields through the private constructor, whose only call is in bind
 * after every null check, so a returned instance has no null field. A missing id raises
 * NullPointerException naming its resource, and a root that is not a ConstraintLayout fails at the
 * cast before construction.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

public final class DetailsDoorItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any view class carrying this id satisfies the lookup without a cast.
   */
  @NonNull
  public final View detailsDoorDelimiter;

  @NonNull
  public final LinearLayout detailsDoorDescriptionLayout;

  @NonNull
  public final LinearLayout detailsDoorOpenTimeLayout;

  @NonNull
  public final TextView doorStatusTextView;

  @NonNull
  public final TextView openDoorTimeTextView;

  @NonNull
  public final TextView sensorTextView;

  @NonNull
  public final TextView textView38;

  private DetailsDoorItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View detailsDoorDelimiter, @NonNull LinearLayout detailsDoorDescriptionLayout,
      @NonNull LinearLayout detailsDoorOpenTimeLayout, @NonNull TextView doorStatusTextView,
      @NonNull TextView openDoorTimeTextView, @NonNull TextView sensorTextView,
      @NonNull TextView textView38) {
    this.rootView = rootView;
    this.detailsDoorDelimiter = detailsDoorDelimiter;
    this.detailsDoorDescriptionLayout = detailsDoorDescriptionLayout;
    this.detailsDoorOpenTimeLayout = detailsDoorOpenTimeLayout;
    this.doorStatusTextView = doorStatusTextView;
    this.openDoorTimeTextView = openDoorTimeTextView;
    this.sensorTextView = sensorTextView;
    this.textView38 = textView38;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailsDoorItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailsDoorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching happens separately below, and attachToParent
    // true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.details_door_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailsDoorItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The break target jumps past the return to the error path, keeping id at the value of the
    // lookup that failed.
    missingId: {
      id = R.id.detailsDoorDelimiter;
      // No cast applies here because the target type is View, so only absence can fail this step.
      View detailsDoorDelimiter = ViewBindings.findChildViewById(rootView, id);
      if (detailsDoorDelimiter == null) {
        break missingId;
      }

      id = R.id.details_door_description_layout;
      // The assignment casts to LinearLayout; a view with this id of another class throws
      // ClassCastException rather than reaching the null check.
      LinearLayout detailsDoorDescriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsDoorDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.details_door_open_time_layout;
      LinearLayout detailsDoorOpenTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsDoorOpenTimeLayout == null) {
        break missingId;
      }

      id = R.id.doorStatusTextView;
      TextView doorStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (doorStatusTextView == null) {
        break missingId;
      }

      id = R.id.openDoorTimeTextView;
      TextView openDoorTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (openDoorTimeTextView == null) {
        break missingId;
      }

      id = R.id.sensorTextView;
      TextView sensorTextView = ViewBindings.findChildViewById(rootView, id);
      if (sensorTextView == null) {
        break missingId;
      }

      id = R.id.textView38;
      TextView textView38 = ViewBindings.findChildViewById(rootView, id);
      if (textView38 == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the root is cast without a check, so a root
      // of another class throws ClassCastException here.
      return new DetailsDoorItemBinding((ConstraintLayout) rootView, detailsDoorDelimiter,
          detailsDoorDescriptionLayout, detailsDoorOpenTimeLayout, doorStatusTextView,
          openDoorTimeTextView, sensorTextView, textView38);
    }
    // If openDoorTimeTextView is absent, id equals R.id.openDoorTimeTextView and the message ends
    // with "com.weltabex.easytemp:id/openDoorTimeTextView"; sensorTextView and textView38 are
    // never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
