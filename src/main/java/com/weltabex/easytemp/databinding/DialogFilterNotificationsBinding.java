/*
 * Binds the dialog_filter_notifications layout to six typed child views plus its ConstraintLayout
 * root. The inflate overloads create the view tree and delegate to bind, which resolves each id in
 * turn and constructs the object only when all six are present. Afterwards the instance is a fixed
 * set of references: two Switch controls, three text views and a divider.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

public final class DialogFilterNotificationsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any widget class under this id is accepted without a cast failure.
   */
  @NonNull
  public final View alarmsDivider;

  /**
   * The framework android.widget.Switch, so the layout must use that class or a subclass for the
   * assignment in bind to succeed.
   */
  @NonNull
  public final Switch alarmsNotificationsSwitch;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final Switch mentionsNotificationsSwitch;

  @NonNull
  public final TextView mentionsTitle;

  @NonNull
  public final TextView textView3;

  /**
   * Invoked only by bind, once each lookup is non-null.
   */
  private DialogFilterNotificationsBinding(@NonNull ConstraintLayout rootView,
      @NonNull View alarmsDivider, @NonNull Switch alarmsNotificationsSwitch,
      @NonNull TextView dialogTitle, @NonNull Switch mentionsNotificationsSwitch,
      @NonNull TextView mentionsTitle, @NonNull TextView textView3) {
    this.rootView = rootView;
    this.alarmsDivider = alarmsDivider;
    this.alarmsNotificationsSwitch = alarmsNotificationsSwitch;
    this.dialogTitle = dialogTitle;
    this.mentionsNotificationsSwitch = mentionsNotificationsSwitch;
    this.mentionsTitle = mentionsTitle;
    this.textView3 = textView3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attachment; the caller places getRoot where it is needed.
   */
  @NonNull
  public static DialogFilterNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFilterNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so bind receives the layout root, not the parent that inflate would
    // return with true. A true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.dialog_filter_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFilterNotificationsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.alarms_divider;
      View alarmsDivider = ViewBindings.findChildViewById(rootView, id);
      if (alarmsDivider == null) {
        break missingId;
      }

      id = R.id.alarmsNotificationsSwitch;
      Switch alarmsNotificationsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (alarmsNotificationsSwitch == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.mentionsNotificationsSwitch;
      Switch mentionsNotificationsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (mentionsNotificationsSwitch == null) {
        break missingId;
      }

      id = R.id.mentionsTitle;
      TextView mentionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (mentionsTitle == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      // Cast happens only after the six lookups pass; a root of another class throws
      // ClassCastException here.
      return new DialogFilterNotificationsBinding((ConstraintLayout) rootView, alarmsDivider,
          alarmsNotificationsSwitch, dialogTitle, mentionsNotificationsSwitch, mentionsTitle,
          textView3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is signalled by throwing, so callers never get a null binding back.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
