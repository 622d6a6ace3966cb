/*
 * Gives typed access to the three views of one main_alarm_item row under its ConstraintLayout
 * root. inflate builds the row and passes it to bind. bind looks up countTextView, statusImageView
 * and statusNameTextView in that order and throws a NullPointerException naming the first one it
 * can't find, so a returned binding has every view set.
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

/**
 * One row of the status list: the state icon, its name and the sensor count.
 */
public final class MainAlarmItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView countTextView;

  @NonNull
  public final ImageView statusImageView;

  @NonNull
  public final TextView statusNameTextView;

  private MainAlarmItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView countTextView,
      @NonNull ImageView statusImageView, @NonNull TextView statusNameTextView) {
    this.rootView = rootView;
    this.countTextView = countTextView;
    this.statusImageView = statusImageView;
    this.statusNameTextView = statusNameTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainAlarmItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so the root's
    // layout_ attributes are dropped until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainAlarmItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind always gets the layout root; attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.main_alarm_item, parent, false);
    // The row is added only after inflation, so addView receives it with the layout params already
    // built from parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainAlarmItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.countTextView;
      TextView countTextView = ViewBindings.findChildViewById(rootView, id);
      if (countTextView == null) {
        break missingId;
      }

      id = R.id.statusImageView;
      ImageView statusImageView = ViewBindings.findChildViewById(rootView, id);
      if (statusImageView == null) {
        break missingId;
      }

      id = R.id.statusNameTextView;
      TextView statusNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusNameTextView == null) {
        break missingId;
      }

      // The cast ties bind to this layout's root; passing any view that is not a ConstraintLayout
      // throws ClassCastException.
      return new MainAlarmItemBinding((ConstraintLayout) rootView, countTextView, statusImageView,
          statusNameTextView);
    }
    // Example: if statusImageView is absent, id still holds R.id.statusImageView, and the message
    // ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
