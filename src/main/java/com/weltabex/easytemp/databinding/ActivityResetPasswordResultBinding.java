/*
 * Binds the three views of the activity_reset_password_result layout to typed final fields: a
 * description text, an image and a button, all under a ConstraintLayout root. Both inflate methods
 * end in bind, and bind can also be called on a view that is already inflated. bind looks up each
 * view below the root and stops at the first one that is absent, so every instance it builds holds
 * non-null references to all three views.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

public final class ActivityResetPasswordResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView rpResultDescription;

  @NonNull
  public final ImageView rpResultImageView;

  @NonNull
  public final Button rpResultToLoginButton;

  private ActivityResetPasswordResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView rpResultDescription, @NonNull ImageView rpResultImageView,
      @NonNull Button rpResultToLoginButton) {
    this.rootView = rootView;
    this.rpResultDescription = rpResultDescription;
    this.rpResultImageView = rpResultImageView;
    this.rpResultToLoginButton = rpResultToLoginButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResetPasswordResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from a container and is
    // left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResetPasswordResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated root as the return value, which bind needs; parent only
    // supplies layout parameters here, and attaching happens on the next lines.
    View root = inflater.inflate(R.layout.activity_reset_password_result, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResetPasswordResultBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.rp_result_description;
      TextView rpResultDescription = ViewBindings.findChildViewById(rootView, id);
      if (rpResultDescription == null) {
        break missingId;
      }

      id = R.id.rp_result_image_view;
      ImageView rpResultImageView = ViewBindings.findChildViewById(rootView, id);
      if (rpResultImageView == null) {
        break missingId;
      }

      id = R.id.rp_result_to_login_button;
      Button rpResultToLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (rpResultToLoginButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root element is not a ConstraintLayout.
      return new ActivityResetPasswordResultBinding((ConstraintLayout) rootView,
          rpResultDescription, rpResultImageView, rpResultToLoginButton);
    }
    // Only reached through a break, so id still holds the lookup that failed; a layout lacking
    // rp_result_image_view gives a message ending in that ID's full resource name in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
