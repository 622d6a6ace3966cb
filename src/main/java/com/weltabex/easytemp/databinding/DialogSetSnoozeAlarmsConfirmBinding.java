/*
 * Connects the dialog_set_snooze_alarms_confirm layout to four typed views and its
 * ConstraintLayout root. The inflate overloads produce the tree and defer to bind, which resolves
 * each id and constructs the binding only when all four are present. Callers then reach a cancel
 * text view, a confirm container, a message text view and one further text view through public
 * fields.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

public final class DialogSetSnoozeAlarmsConfirmBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dssaCancelButton;

  /**
   * Declared as ConstraintLayout, so the layout entry with this id must be that class or a
   * subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ConstraintLayout dssaConfirmButton;

  @NonNull
  public final TextView dssaMessageText;

  @NonNull
  public final TextView textView23;

  /**
   * Only bind constructs instances, after all four lookups succeed.
   */
  private DialogSetSnoozeAlarmsConfirmBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dssaCancelButton, @NonNull ConstraintLayout dssaConfirmButton,
      @NonNull TextView dssaMessageText, @NonNull TextView textView23) {
    this.rootView = rootView;
    this.dssaCancelButton = dssaCancelButton;
    this.dssaConfirmButton = dssaConfirmButton;
    this.dssaMessageText = dssaMessageText;
    this.textView23 = textView23;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Null parent and no attachment, so the root is returned without container layout params.
   */
  @NonNull
  public static DialogSetSnoozeAlarmsConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSetSnoozeAlarmsConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so inflate returns the layout root, not the parent; a true attachToParent
    // requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.dialog_set_snooze_alarms_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSetSnoozeAlarmsConfirmBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.dssa_cancel_button;
      TextView dssaCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (dssaCancelButton == null) {
        break missingId;
      }

      id = R.id.dssa_confirm_button;
      ConstraintLayout dssaConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (dssaConfirmButton == null) {
        break missingId;
      }

      id = R.id.dssa_message_text;
      TextView dssaMessageText = ViewBindings.findChildViewById(rootView, id);
      if (dssaMessageText == null) {
        break missingId;
      }

      id = R.id.textView23;
      TextView textView23 = ViewBindings.findChildViewById(rootView, id);
      if (textView23 == null) {
        break missingId;
      }

      // Root cast runs only after the four lookups pass; a root that is not a ConstraintLayout
      // throws here.
      return new DialogSetSnoozeAlarmsConfirmBinding((ConstraintLayout) rootView, dssaCancelButton,
          dssaConfirmButton, dssaMessageText, textView23);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown message carries the full resource name from the line above, so the missing entry
    // is identifiable.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
