/*
 * Binds the sensor_map_info_content layout, a ConstraintLayout carrying one image, eight text
 * views and a LinearLayout, to typed final fields. inflate builds the view tree and routes it
 * through bind. bind looks up all ten children one after another, storing each id before its
 * lookup, and leaves the labelled block at the first null. Every exit from that block other than
 * the return is a break, so the code after it always has the failing id and throws. A returned
 * binding therefore holds ten non-null views.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

public final class SensorMapInfoContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView infoContentDetailsImageView;

  @NonNull
  public final TextView infoContentDetailsTextView;

  @NonNull
  public final TextView infoContentFridgeTextView;

  @NonNull
  public final TextView infoContentProductTextView;

  @NonNull
  public final TextView infoContentSectorTextView;

  @NonNull
  public final TextView infoContentSensorTextView;

  @NonNull
  public final TextView infoContentStatusTextView;

  @NonNull
  public final TextView infoContentTemperatureTextView;

  /**
   * linearLayout2 and textView12 are required like the other views: leaving either out of the
   * layout makes bind throw.
   */
  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final TextView textView12;

  /**
   * bind passes its arguments in this parameter order. Eight parameters share the TextView type,
   * so swapping two of them would still compile but would bind views to the wrong fields.
   */
  private SensorMapInfoContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView infoContentDetailsImageView, @NonNull TextView infoContentDetailsTextView,
      @NonNull TextView infoContentFridgeTextView, @NonNull TextView infoContentProductTextView,
      @NonNull TextView infoContentSectorTextView, @NonNull TextView infoContentSensorTextView,
      @NonNull TextView infoContentStatusTextView,
      @NonNull TextView infoContentTemperatureTextView, @NonNull LinearLayout linearLayout2,
      @NonNull TextView textView12) {
    this.rootView = rootView;
    this.infoContentDetailsImageView = infoContentDetailsImageView;
    this.infoContentDetailsTextView = infoContentDetailsTextView;
    this.infoContentFridgeTextView = infoContentFridgeTextView;
    this.infoContentProductTextView = infoContentProductTextView;
    this.infoContentSectorTextView = infoContentSectorTextView;
    this.infoContentSensorTextView = infoContentSensorTextView;
    this.infoContentStatusTextView = infoContentStatusTextView;
    this.infoContentTemperatureTextView = infoContentTemperatureTextView;
    this.linearLayout2 = linearLayout2;
    this.textView12 = textView12;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SensorMapInfoContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SensorMapInfoContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other inflate overloads, the parent only supplies layout params during inflation.
    // The addView below attaches the root when asked and requires a non-null parent.
    View root = inflater.inflate(R.layout.sensor_map_info_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SensorMapInfoContentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // findChildViewById searches the views below the root, so each id looked up here must belong
      // to a descendant, not to the root itself.
      id = R.id.infoContentDetailsImageView;
      ImageView infoContentDetailsImageView = ViewBindings.findChildViewById(rootView, id);
      if (infoContentDetailsImageView == null) {
        break missingId;
      }

      id = R.id.infoContentDetailsTextView;
      TextView infoContentDetailsTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoContentDetailsTextView == null) {
        break missingId;
      }

      id = R.id.infoContentFridgeTextView;
      TextView infoContentFridgeTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoContentFridgeTextView == null) {
        break missingId;
      }

      id = R.id.infoContentProductTextView;
      TextView infoContentProductTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoContentProductTextView == null) {
        break missingId;
      }

      id = R.id.infoContentSectorTextView;
      TextView infoContentSectorTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoContentSectorTextView == null) {
        break missingId;
      }

      id = R.id.infoContentSensorTextView;
      TextView infoContentSensorTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoContentSensorTextView == null) {
        break missingId;
      }

      id = R.id.infoContentStatusTextView;
      TextView infoContentStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoContentStatusTextView == null) {
        break missingId;
      }

      id = R.id.infoContentTemperatureTextView;
      TextView infoContentTemperatureTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoContentTemperatureTextView == null) {
        break missingId;
      }

      // The LinearLayout lookup runs after all eight of the infoContent views have passed, so it
      // is reported only when everything before it was present.
      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.textView12;
      TextView textView12 = ViewBindings.findChildViewById(rootView, id);
      if (textView12 == null) {
        break missingId;
      }

      // This return is reached only after all ten checks passed. The root cast requires the
      // layout's top element to be a ConstraintLayout.
      return new SensorMapInfoContentBinding((ConstraintLayout) rootView,
          infoContentDetailsImageView, infoContentDetailsTextView, infoContentFridgeTextView,
          infoContentProductTextView, infoContentSectorTextView, infoContentSensorTextView,
          infoContentStatusTextView, infoContentTemperatureTextView, linearLayout2, textView12);
    }
    // Example: if the layout lacked the status label, the first six lookups succeed, id is set to
    // R.id.infoContentStatusTextView, the null result breaks out, and the message ends with that
    // id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
