/*
 * Gives typed access to one occurrence_item timeline row under a ConstraintLayout root: an alert
 * icon, time and type texts, and the two end-cap views. inflate builds the row and passes its root
 * to bind. bind looks up the five views in a fixed order and returns a binding only when all are
 * found. The first missing view stops bind with a NullPointerException carrying its resource name.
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
 * Binding for occurrence_item, one row of an occurrence timeline. firstElementBlock and
 * lastElementBlock are the end caps that the adapters show on the first and last rows.
 */
public final class OccurrenceItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView alertImageView;

  /**
   * Plain View fields, so any widget type with these IDs satisfies the lookup; both caps must
   * exist in every row, whether it is first, last or neither.
   */
  @NonNull
  public final View firstElementBlock;

  @NonNull
  public final View lastElementBlock;

  @NonNull
  public final TextView timeTextView;

  @NonNull
  public final TextView typeTextView;

  /**
   * Private, so only bind creates instances and every field is non-null once built.
   */
  private OccurrenceItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView alertImageView, @NonNull View firstElementBlock,
      @NonNull View lastElementBlock, @NonNull TextView timeTextView,
      @NonNull TextView typeTextView) {
    this.rootView = rootView;
    this.alertImageView = alertImageView;
    this.firstElementBlock = firstElementBlock;
    this.lastElementBlock = lastElementBlock;
    this.timeTextView = timeTextView;
    this.typeTextView = typeTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OccurrenceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OccurrenceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind always gets the layout root rather than the parent, while
    // passing parent still gives the root layout params from it.
    View root = inflater.inflate(R.layout.occurrence_item, parent, false);
    // addView on a null parent throws NullPointerException, so attaching needs a real container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OccurrenceItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.alertImageView;
      ImageView alertImageView = ViewBindings.findChildViewById(rootView, id);
      if (alertImageView == null) {
        break missingId;
      }

      id = R.id.firstElementBlock;
      View firstElementBlock = ViewBindings.findChildViewById(rootView, id);
      if (firstElementBlock == null) {
        break missingId;
      }

      id = R.id.lastElementBlock;
      View lastElementBlock = ViewBindings.findChildViewById(rootView, id);
      if (lastElementBlock == null) {
        break missingId;
      }

      id = R.id.timeTextView;
      TextView timeTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeTextView == null) {
        break missingId;
      }

      id = R.id.typeTextView;
      TextView typeTextView = ViewBindings.findChildViewById(rootView, id);
      if (typeTextView == null) {
        break missingId;
      }

      return new OccurrenceItemBinding((ConstraintLayout) rootView, alertImageView,
          firstElementBlock, lastElementBlock, timeTextView, typeTextView);
    }
    // Example: a row missing lastElementBlock passes the first two lookups, breaks at the third,
    // and reports R.id.lastElementBlock by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
