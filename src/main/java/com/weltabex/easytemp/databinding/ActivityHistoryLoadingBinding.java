/*
 * Binds the activity_history_loading layout, a screen with separate processing, sensor, error and
 * done sections, to typed fields. The inflate overloads build the tree and hand its root to bind,
 * which looks up twenty-two children by id in a fixed order and fails with a NullPointerException
 * naming the first missing id. The field main is not looked up but is the root itself, giving
 * twenty-three public view fields in all. The private constructor is called only from bind, so a
 * binding a caller holds always has every field non-null and tied to a single view tree.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

/**
 * All public fields are final and assigned once, so swapping in another inflated tree means
 * calling bind again and replacing the whole binding, not updating fields.
 */
public final class ActivityHistoryLoadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a ConstraintLayout despite its name, so the view with this id in the layout must be a
   * ConstraintLayout or the typed lookup in bind fails with a ClassCastException.
   */
  @NonNull
  public final ConstraintLayout distanceErrorText;

  @NonNull
  public final ImageView doneImageView;

  @NonNull
  public final ConstraintLayout doneLayout;

  @NonNull
  public final TextView doneTextView;

  @NonNull
  public final ConstraintLayout errorLayout;

  @NonNull
  public final TextView historyLoadingErrorText;

  @NonNull
  public final TextView historyLoadingPercentage;

  @NonNull
  public final TextView historyStatus;

  @NonNull
  public final Button hlaDoneButton;

  @NonNull
  public final Button hlaProceedButton;

  @NonNull
  public final Button hlaTryAgainButton;

  @NonNull
  public final ImageView imageView35;

  @NonNull
  public final ImageView imageView36;

  /**
   * The same ConstraintLayout object that getRoot returns; it comes from the root, not from a
   * child lookup.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ConstraintLayout processingLayout;

  @NonNull
  public final ProgressBar progressBar5;

  @NonNull
  public final ConstraintLayout sensorLayout;

  @NonNull
  public final TextView sensorLoadingDescription;

  @NonNull
  public final TextView sensorLoadingHistoryPercentage;

  @NonNull
  public final ProgressBar sensorLoadingHistoryProgress;

  @NonNull
  public final TextView textView67;

  @NonNull
  public final TextView textView72;

  @NonNull
  public final TextView textView73;

  /**
   * Parameters follow the order of the fields; because many share a type, swapping two arguments
   * of the same type would still compile, so the order in the call at the end of bind must match
   * this list.
   */
  private ActivityHistoryLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout distanceErrorText, @NonNull ImageView doneImageView,
      @NonNull ConstraintLayout doneLayout, @NonNull TextView doneTextView,
      @NonNull ConstraintLayout errorLayout, @NonNull TextView historyLoadingErrorText,
      @NonNull TextView historyLoadingPercentage, @NonNull TextView historyStatus,
      @NonNull Button hlaDoneButton, @NonNull Button hlaProceedButton,
      @NonNull Button hlaTryAgainButton, @NonNull ImageView imageView35,
      @NonNull ImageView imageView36, @NonNull ConstraintLayout main,
      @NonNull ConstraintLayout processingLayout, @NonNull ProgressBar progressBar5,
      @NonNull ConstraintLayout sensorLayout, @NonNull TextView sensorLoadingDescription,
      @NonNull TextView sensorLoadingHistoryPercentage,
      @NonNull ProgressBar sensorLoadingHistoryProgress, @NonNull TextView textView67,
      @NonNull TextView textView72, @NonNull TextView textView73) {
    this.rootView = rootView;
    this.distanceErrorText = distanceErrorText;
    this.doneImageView = doneImageView;
    this.doneLayout = doneLayout;
    this.doneTextView = doneTextView;
    this.errorLayout = errorLayout;
    this.historyLoadingErrorText = historyLoadingErrorText;
    this.historyLoadingPercentage = historyLoadingPercentage;
    this.historyStatus = historyStatus;
    this.hlaDoneButton = hlaDoneButton;
    this.hlaProceedButton = hlaProceedButton;
    this.hlaTryAgainButton = hlaTryAgainButton;
    this.imageView35 = imageView35;
    this.imageView36 = imageView36;
    this.main = main;
    this.processingLayout = processingLayout;
    this.progressBar5 = progressBar5;
    this.sensorLayout = sensorLayout;
    this.sensorLoadingDescription = sensorLoadingDescription;
    this.sensorLoadingHistoryPercentage = sensorLoadingHistoryPercentage;
    this.sensorLoadingHistoryProgress = sensorLoadingHistoryProgress;
    this.textView67 = textView67;
    this.textView72 = textView72;
    this.textView73 = textView73;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHistoryLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the result is a detached root whose layout
    // parameters are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHistoryLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attaching so the inflater returns this layout's own root rather than
    // the parent; that root is what bind expects.
    View root = inflater.inflate(R.layout.activity_history_loading, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; a null parent here throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHistoryLoadingBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labelled block to the throw after it; the block ends in a
    // return, so control falls to the throw only through a break.
    missingId: {
      // Each id is written to id before its lookup, so after a break id holds exactly the id that
      // was not found.
      id = R.id.distance_error_text;
      ConstraintLayout distanceErrorText = ViewBindings.findChildViewById(rootView, id);
      if (distanceErrorText == null) {
        break missingId;
      }

      id = R.id.doneImageView;
      ImageView doneImageView = ViewBindings.findChildViewById(rootView, id);
      if (doneImageView == null) {
        break missingId;
      }

      id = R.id.done_layout;
      ConstraintLayout doneLayout = ViewBindings.findChildViewById(rootView, id);
      if (doneLayout == null) {
        break missingId;
      }

      id = R.id.doneTextView;
      TextView doneTextView = ViewBindings.findChildViewById(rootView, id);
      if (doneTextView == null) {
        break missingId;
      }

      id = R.id.error_layout;
      ConstraintLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.history_loading_error_text;
      TextView historyLoadingErrorText = ViewBindings.findChildViewById(rootView, id);
      if (historyLoadingErrorText == null) {
        break missingId;
      }

      id = R.id.history_loading_percentage;
      TextView historyLoadingPercentage = ViewBindings.findChildViewById(rootView, id);
      if (historyLoadingPercentage == null) {
        break missingId;
      }

      id = R.id.history_status;
      TextView historyStatus = ViewBindings.findChildViewById(rootView, id);
      if (historyStatus == null) {
        break missingId;
      }

      id = R.id.hla_done_button;
      Button hlaDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (hlaDoneButton == null) {
        break missingId;
      }

      id = R.id.hla_proceed_button;
      Button hlaProceedButton = ViewBindings.findChildViewById(rootView, id);
      if (hlaProceedButton == null) {
        break missingId;
      }

      id = R.id.hla_try_again_button;
      Button hlaTryAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (hlaTryAgainButton == null) {
        break missingId;
      }

      id = R.id.imageView35;
      ImageView imageView35 = ViewBindings.findChildViewById(rootView, id);
      if (imageView35 == null) {
        break missingId;
      }

      id = R.id.imageView36;
      ImageView imageView36 = ViewBindings.findChildViewById(rootView, id);
      if (imageView36 == null) {
        break missingId;
      }

      // Sits between lookups but does no lookup of its own and has no null check; it only requires
      // the root to be a ConstraintLayout, otherwise the cast fails here.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.processing_layout;
      ConstraintLayout processingLayout = ViewBindings.findChildViewById(rootView, id);
      if (processingLayout == null) {
        break missingId;
      }

      id = R.id.progressBar5;
      ProgressBar progressBar5 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar5 == null) {
        break missingId;
      }

      id = R.id.sensor_layout;
      ConstraintLayout sensorLayout = ViewBindings.findChildViewById(rootView, id);
      if (sensorLayout == null) {
        break missingId;
      }

      id = R.id.sensor_loading_description;
      TextView sensorLoadingDescription = ViewBindings.findChildViewById(rootView, id);
      if (sensorLoadingDescription == null) {
        break missingId;
      }

      id = R.id.sensor_loading_history_percentage;
      TextView sensorLoadingHistoryPercentage = ViewBindings.findChildViewById(rootView, id);
      if (sensorLoadingHistoryPercentage == null) {
        break missingId;
      }

      id = R.id.sensor_loading_history_progress;
      // The lookup's result type comes from the variable, so a view with this id that is not a
      // ProgressBar fails with a ClassCastException rather than a missing-view error.
      ProgressBar sensorLoadingHistoryProgress = ViewBindings.findChildViewById(rootView, id);
      if (sensorLoadingHistoryProgress == null) {
        break missingId;
      }

      id = R.id.textView67;
      TextView textView67 = ViewBindings.findChildViewById(rootView, id);
      if (textView67 == null) {
        break missingId;
      }

      id = R.id.textView72;
      TextView textView72 = ViewBindings.findChildViewById(rootView, id);
      if (textView72 == null) {
        break missingId;
      }

      id = R.id.textView73;
      TextView textView73 = ViewBindings.findChildViewById(rootView, id);
      if (textView73 == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups succeeded; the root is cast again here for the
      // private rootView field, so it is the same object as main.
      return new ActivityHistoryLoadingBinding((ConstraintLayout) rootView, distanceErrorText,
          doneImageView, doneLayout, doneTextView, errorLayout, historyLoadingErrorText,
          historyLoadingPercentage, historyStatus, hlaDoneButton, hlaProceedButton,
          hlaTryAgainButton, imageView35, imageView36, main, processingLayout, progressBar5,
          sensorLayout, sensorLoadingDescription, sensorLoadingHistoryPercentage,
          sensorLoadingHistoryProgress, textView67, textView72, textView73);
    }
    // Only the first gap in lookup order is named; for example, if both hla_proceed_button and
    // textView72 were absent, id would stop at hla_proceed_button and the message would read
    // "Missing required view with ID: <package>:id/hla_proceed_button".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
