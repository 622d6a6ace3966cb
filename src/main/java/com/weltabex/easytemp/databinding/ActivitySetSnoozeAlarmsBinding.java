/*
 * Binds the eleven views of the activity_set_snooze_alarms layout under a ConstraintLayout root.
 * These include two spinners, a free-text field, cancel and confirm controls, and a loading layout
 * with a progress bar. The inflate methods create the hierarchy and pass its root to bind. bind
 * looks up all eleven views in field order and throws on the first one missing. An instance
 * therefore exists only when every view in the list was found.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

public final class ActivitySetSnoozeAlarmsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alarmOffPeriodTitle;

  /**
   * Typed as a TextView, not a Button, so the lookup below requires that ID on a TextView (or a
   * subclass) in the layout.
   */
  @NonNull
  public final TextView assaCancelButton;

  /**
   * Held as a ConstraintLayout, so whatever the layout places under this ID must be a
   * ConstraintLayout for the lookup to match its type.
   */
  @NonNull
  public final ConstraintLayout assaConfirmButton;

  @NonNull
  public final ConstraintLayout assaLoadingLayout;

  /**
   * One of two Spinner fields; it and reasonsSpinner are looked up separately, with
   * disablePeriodSpinner checked first.
   */
  @NonNull
  public final Spinner disablePeriodSpinner;

  @NonNull
  public final ProgressBar progressBar4;

  @NonNull
  public final EditText reasonDescriptionEditText;

  @NonNull
  public final Spinner reasonsSpinner;

  @NonNull
  public final TextView textView22;

  @NonNull
  public final TextView textView23;

  @NonNull
  public final TextView textView8;

  private ActivitySetSnoozeAlarmsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alarmOffPeriodTitle, @NonNull TextView assaCancelButton,
      @NonNull ConstraintLayout assaConfirmButton, @NonNull ConstraintLayout assaLoadingLayout,
      @NonNull Spinner disablePeriodSpinner, @NonNull ProgressBar progressBar4,
      @NonNull EditText reasonDescriptionEditText, @NonNull Spinner reasonsSpinner,
      @NonNull TextView textView22, @NonNull TextView textView23, @NonNull TextView textView8) {
    this.rootView = rootView;
    this.alarmOffPeriodTitle = alarmOffPeriodTitle;
    this.assaCancelButton = assaCancelButton;
    this.assaConfirmButton = assaConfirmButton;
    this.assaLoadingLayout = assaLoadingLayout;
    this.disablePeriodSpinner = disablePeriodSpinner;
    this.progressBar4 = progressBar4;
    this.reasonDescriptionEditText = reasonDescriptionEditText;
    this.reasonsSpinner = reasonsSpinner;
    this.textView22 = textView22;
    this.textView23 = textView23;
    this.textView8 = textView8;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetSnoozeAlarmsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root comes back detached and gets no container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetSnoozeAlarmsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root as the return value that bind needs; attaching follows
    // separately.
    View root = inflater.inflate(R.layout.activity_set_snooze_alarms, parent, false);
    // A true attachToParent with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetSnoozeAlarmsBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // With eleven lookups, the order decides which ID is reported: if textView22 and textView8 are
    // both absent, only textView22 is named.
    missingId: {
      id = R.id.alarm_off_period_title;
      TextView alarmOffPeriodTitle = ViewBindings.findChildViewById(rootView, id);
      if (alarmOffPeriodTitle == null) {
        break missingId;
      }

      id = R.id.assa_cancel_button;
      TextView assaCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (assaCancelButton == null) {
        break missingId;
      }

      id = R.id.assa_confirm_button;
      ConstraintLayout assaConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (assaConfirmButton == null) {
        break missingId;
      }

      id = R.id.assa_loading_layout;
      ConstraintLayout assaLoadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (assaLoadingLayout == null) {
        break missingId;
      }

      id = R.id.disable_period_spinner;
      Spinner disablePeriodSpinner = ViewBindings.findChildViewById(rootView, id);
      if (disablePeriodSpinner == null) {
        break missingId;
      }

      id = R.id.progressBar4;
      ProgressBar progressBar4 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar4 == null) {
        break missingId;
      }

      id = R.id.reason_description_edit_text;
      EditText reasonDescriptionEditText = ViewBindings.findChildViewById(rootView, id);
      if (reasonDescriptionEditText == null) {
        break missingId;
      }

      id = R.id.reasons_spinner;
      Spinner reasonsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (reasonsSpinner == null) {
        break missingId;
      }

      id = R.id.textView22;
      TextView textView22 = ViewBindings.findChildViewById(rootView, id);
      if (textView22 == null) {
        break missingId;
      }

      id = R.id.textView23;
      TextView textView23 = ViewBindings.findChildViewById(rootView, id);
      if (textView23 == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root element is not a ConstraintLayout.
      return new ActivitySetSnoozeAlarmsBinding((ConstraintLayout) rootView, alarmOffPeriodTitle,
          assaCancelButton, assaConfirmButton, assaLoadingLayout, disablePeriodSpinner,
          progressBar4, reasonDescriptionEditText, reasonsSpinner, textView22, textView23,
          textView8);
    }
    // Only reached through a break, so id names the first of the eleven lookups that found no
    // view, given as its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
