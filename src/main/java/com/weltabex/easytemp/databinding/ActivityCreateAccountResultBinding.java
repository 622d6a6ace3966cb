/*
 * Binds the activity_create_account_result layout: a ConstraintLayout root with a close button, an
 * image, and title, subtitle and description text views. inflate builds the tree from
 * R.layout.activity_create_account_result and passes its root to bind. bind finds all five
 * children by id, in the order close button, description, image, subtitle, title, and throws
 * naming the first one absent.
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

/**
 * Only bind creates instances; getRoot() returns the ConstraintLayout whose descendants the five
 * fields point to.
 */
public final class ActivityCreateAccountResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button caResultCloseButton;

  @NonNull
  public final TextView caResultDescription;

  @NonNull
  public final ImageView caResultImage;

  @NonNull
  public final TextView caResultSubtitle;

  @NonNull
  public final TextView caResultTitle;

  private ActivityCreateAccountResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button caResultCloseButton, @NonNull TextView caResultDescription,
      @NonNull ImageView caResultImage, @NonNull TextView caResultSubtitle,
      @NonNull TextView caResultTitle) {
    this.rootView = rootView;
    this.caResultCloseButton = caResultCloseButton;
    this.caResultDescription = caResultDescription;
    this.caResultImage = caResultImage;
    this.caResultSubtitle = caResultSubtitle;
    this.caResultTitle = caResultTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateAccountResultBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used and nothing is attached; the caller places getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateAccountResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value as the inflated root for bind; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_create_account_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateAccountResultBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // A null lookup breaks out of this block, skipping the return. If, say, ca_result_image is
    // missing, the first two lookups pass and the error names ca_result_image.
    missingId: {
      id = R.id.ca_result_close_button;
      Button caResultCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (caResultCloseButton == null) {
        break missingId;
      }

      id = R.id.ca_result_description;
      TextView caResultDescription = ViewBindings.findChildViewById(rootView, id);
      if (caResultDescription == null) {
        break missingId;
      }

      id = R.id.ca_result_image;
      ImageView caResultImage = ViewBindings.findChildViewById(rootView, id);
      if (caResultImage == null) {
        break missingId;
      }

      id = R.id.ca_result_subtitle;
      TextView caResultSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (caResultSubtitle == null) {
        break missingId;
      }

      id = R.id.ca_result_title;
      TextView caResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (caResultTitle == null) {
        break missingId;
      }

      // Requires the root to be a ConstraintLayout, else ClassCastException.
      return new ActivityCreateAccountResultBinding((ConstraintLayout) rootView,
          caResultCloseButton, caResultDescription, caResultImage, caResultSubtitle,
          caResultTitle);
    }
    // getResourceName converts id to its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
