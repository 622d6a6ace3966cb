/*
 * Holds typed references to the views of the activity_config layout: a ConstraintLayout root plus
 * twenty child views, among them four SwitchCompat toggles with their titles and dividers, a
 * loading layout and a progress bar. Both inflate methods build the view tree from
 * R.layout.activity_config and hand its root to bind. bind looks each child up by id and calls the
 * private constructor only once all twenty are found. All fields are final and non-null, so a
 * binding object either carries every view or is never created.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

/**
 * Instances come only from bind, since the constructor is private; callers reach views through the
 * public fields and the root through getRoot().
 */
public final class ActivityConfigBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View alarmsDivider;

  @NonNull
  public final SwitchCompat alarmsNotificationsSwitch;

  @NonNull
  public final ConstraintLayout changePasswordLayout;

  @NonNull
  public final TextView changePasswordTitle;

  @NonNull
  public final TextView confAuthTitleTextView;

  @NonNull
  public final ConstraintLayout configurationLoadingLayout;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView gatewayNoDataAlarmsTitle;

  @NonNull
  public final SwitchCompat gatewayNodataAlarmsNotificationsSwitch;

  @NonNull
  public final ImageView imageView34;

  @NonNull
  public final View mentionsDivider;

  @NonNull
  public final SwitchCompat mentionsNotificationsSwitch;

  @NonNull
  public final TextView mentionsTitle;

  @NonNull
  public final View openDoorAlarmDivider;

  @NonNull
  public final SwitchCompat openDoorAlarmsNotificationsSwitch;

  @NonNull
  public final TextView openDoorAlarmsTitle;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final ProgressBar validationProgressBar;

  @NonNull
  public final View view2;

  private ActivityConfigBinding(@NonNull ConstraintLayout rootView, @NonNull View alarmsDivider,
      @NonNull SwitchCompat alarmsNotificationsSwitch,
      @NonNull ConstraintLayout changePasswordLayout, @NonNull TextView changePasswordTitle,
      @NonNull TextView confAuthTitleTextView,
      @NonNull ConstraintLayout configurationLoadingLayout,
      @NonNull ConstraintLayout constraintLayout, @NonNull TextView gatewayNoDataAlarmsTitle,
      @NonNull SwitchCompat gatewayNodataAlarmsNotificationsSwitch, @NonNull ImageView imageView34,
      @NonNull View mentionsDivider, @NonNull SwitchCompat mentionsNotificationsSwitch,
      @NonNull TextView mentionsTitle, @NonNull View openDoorAlarmDivider,
      @NonNull SwitchCompat openDoorAlarmsNotificationsSwitch,
      @NonNull TextView openDoorAlarmsTitle, @NonNull TextView textView2, @NonNull TextView textView3,
      @NonNull ProgressBar validationProgressBar, @NonNull View view2) {
    // Each found view is stored as-is; nothing is checked again after bind.
    this.rootView = rootView;
    this.alarmsDivider = alarmsDivider;
    this.alarmsNotificationsSwitch = alarmsNotificationsSwitch;
    this.changePasswordLayout = changePasswordLayout;
    this.changePasswordTitle = changePasswordTitle;
    this.confAuthTitleTextView = confAuthTitleTextView;
    this.configurationLoadingLayout = configurationLoadingLayout;
    this.constraintLayout = constraintLayout;
    this.gatewayNoDataAlarmsTitle = gatewayNoDataAlarmsTitle;
    this.gatewayNodataAlarmsNotificationsSwitch = gatewayNodataAlarmsNotificationsSwitch;
    this.imageView34 = imageView34;
    this.mentionsDivider = mentionsDivider;
    this.mentionsNotificationsSwitch = mentionsNotificationsSwitch;
    this.mentionsTitle = mentionsTitle;
    this.openDoorAlarmDivider = openDoorAlarmDivider;
    this.openDoorAlarmsNotificationsSwitch = openDoorAlarmsNotificationsSwitch;
    this.openDoorAlarmsTitle = openDoorAlarmsTitle;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.validationProgressBar = validationProgressBar;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout that was passed to bind, so this is the view to place on
    // screen.
    return rootView;
  }

  @NonNull
  public static ActivityConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used and nothing is attached, so the caller must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than parent, which is
    // what bind needs; a given parent still supplies layout params for that root.
    View root = inflater.inflate(R.layout.activity_config, parent, false);
    if (attachToParent) {
      // The root is attached here instead of by the inflater; parent must be non-null whenever
      // attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfigBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // The labeled block runs the lookups in a fixed order, and the first null breaks out past the
    // return to the throw below, with id still naming that view. Example: if both alarms_divider
    // and textView2 are absent, the first lookup already fails and the error names alarms_divider.
    missingId: {
      id = R.id.alarms_divider;
      // findChildViewById searches below rootView; a null result means the inflated tree has no
      // view with this id.
      View alarmsDivider = ViewBindings.findChildViewById(rootView, id);
      if (alarmsDivider == null) {
        break missingId;
      }

      id = R.id.alarmsNotificationsSwitch;
      // The generic return type lets the result be assigned to SwitchCompat without a cast; a view
      // of another class under this id fails with ClassCastException at this assignment.
      SwitchCompat alarmsNotificationsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (alarmsNotificationsSwitch == null) {
        break missingId;
      }

      id = R.id.change_password_layout;
      ConstraintLayout changePasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordLayout == null) {
        break missingId;
      }

      id = R.id.change_password_title;
      TextView changePasswordTitle = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordTitle == null) {
        break missingId;
      }

      id = R.id.conf_auth_title_text_view;
      TextView confAuthTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (confAuthTitleTextView == null) {
        break missingId;
      }

      id = R.id.configuration_loading_layout;
      ConstraintLayout configurationLoadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (configurationLoadingLayout == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.gateway_no_data_alarms_title;
      TextView gatewayNoDataAlarmsTitle = ViewBindings.findChildViewById(rootView, id);
      if (gatewayNoDataAlarmsTitle == null) {
        break missingId;
      }

      id = R.id.gateway_nodata_alarms_notifications_switch;
      SwitchCompat gatewayNodataAlarmsNotificationsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (gatewayNodataAlarmsNotificationsSwitch == null) {
        break missingId;
      }

      id = R.id.imageView34;
      ImageView imageView34 = ViewBindings.findChildViewById(rootView, id);
      if (imageView34 == null) {
        break missingId;
      }

      id = R.id.mentions_divider;
      View mentionsDivider = ViewBindings.findChildViewById(rootView, id);
      if (mentionsDivider == null) {
        break missingId;
      }

      id = R.id.mentionsNotificationsSwitch;
      SwitchCompat mentionsNotificationsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (mentionsNotificationsSwitch == null) {
        break missingId;
      }

      id = R.id.mentionsTitle;
      TextView mentionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (mentionsTitle == null) {
        break missingId;
      }

      id = R.id.open_door_alarm_divider;
      View openDoorAlarmDivider = ViewBindings.findChildViewById(rootView, id);
      if (openDoorAlarmDivider == null) {
        break missingId;
      }

      id = R.id.openDoorAlarmsNotificationsSwitch;
      SwitchCompat openDoorAlarmsNotificationsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (openDoorAlarmsNotificationsSwitch == null) {
        break missingId;
      }

      id = R.id.openDoorAlarmsTitle;
      TextView openDoorAlarmsTitle = ViewBindings.findChildViewById(rootView, id);
      if (openDoorAlarmsTitle == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.validation_progress_bar;
      ProgressBar validationProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (validationProgressBar == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout; any other root type throws
      // ClassCastException here even though all children were found.
      return new ActivityConfigBinding((ConstraintLayout) rootView, alarmsDivider,
          alarmsNotificationsSwitch, changePasswordLayout, changePasswordTitle,
          confAuthTitleTextView, configurationLoadingLayout, constraintLayout,
          gatewayNoDataAlarmsTitle, gatewayNodataAlarmsNotificationsSwitch, imageView34,
          mentionsDivider, mentionsNotificationsSwitch, mentionsTitle, openDoorAlarmDivider,
          openDoorAlarmsNotificationsSwitch, openDoorAlarmsTitle, textView2, textView3,
          validationProgressBar, view2);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry, so the
    // message identifies which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
