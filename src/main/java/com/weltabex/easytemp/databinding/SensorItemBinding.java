/*
 * Binds the sensor_item layout, a ConstraintLayout with a text label and a status image, to typed
 * fields. inflate creates the tree and delegates to bind, which checks both children before
 * building the binding. A missing child ends in a NullPointerException naming it, so callers can
 * use both fields without null checks.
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

public final class SensorItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView sensorItemTextView;

  @NonNull
  public final ImageView sensorStatusImageView;

  private SensorItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView sensorItemTextView, @NonNull ImageView sensorStatusImageView) {
    this.rootView = rootView;
    this.sensorItemTextView = sensorItemTextView;
    this.sensorStatusImageView = sensorStatusImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is neither attached nor given parent layout params.
   */
  @NonNull
  public static SensorItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SensorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent present, only its layout params are applied during inflation; attaching waits
    // for the addView below.
    View root = inflater.inflate(R.layout.sensor_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SensorItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // sensorItemTextView is checked first, so if both children are missing, only its id reaches
      // the error message.
      id = R.id.sensorItemTextView;
      TextView sensorItemTextView = ViewBindings.findChildViewById(rootView, id);
      if (sensorItemTextView == null) {
        break missingId;
      }

      id = R.id.sensorStatusImageView;
      ImageView sensorStatusImageView = ViewBindings.findChildViewById(rootView, id);
      if (sensorStatusImageView == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast even when both children were found.
      return new SensorItemBinding((ConstraintLayout) rootView, sensorItemTextView,
          sensorStatusImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
