/*
 * Binds the dialog_custom_environment layout, a form of six EditText fields, two Buttons and seven
 * TextViews under a ConstraintLayout root. inflate creates the tree and passes it to bind, which
 * resolves all fifteen ids in order and stops at the first one not found. Nothing is read from or
 * written to the views here; callers receive them and handle the input and button presses
 * themselves. A missing id ends in a NullPointerException carrying that id's resource name.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

public final class DialogCustomEnvironmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText apiEndpointEdit;

  @NonNull
  public final Button applyButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final EditText hostEdit;

  @NonNull
  public final EditText schemeEdit;

  @NonNull
  public final EditText tcpPortEdit;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView16;

  @NonNull
  public final TextView textView20;

  @NonNull
  public final TextView textView26;

  @NonNull
  public final TextView textView28;

  @NonNull
  public final TextView textView32;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final EditText timeServerEdit;

  @NonNull
  public final EditText udpPortEdit;

  /**
   * Takes the fifteen views in the order bind finds them, root first; several arguments share a
   * type (EditText, TextView), so swapping two of them compiles fine, and the order here must
   * match the call in bind.
   */
  private DialogCustomEnvironmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText apiEndpointEdit, @NonNull Button applyButton, @NonNull Button cancelButton,
      @NonNull EditText hostEdit, @NonNull EditText schemeEdit, @NonNull EditText tcpPortEdit,
      @NonNull TextView textView10, @NonNull TextView textView16, @NonNull TextView textView20,
      @NonNull TextView textView26, @NonNull TextView textView28, @NonNull TextView textView32,
      @NonNull TextView textView6, @NonNull EditText timeServerEdit, @NonNull EditText udpPortEdit) {
    this.rootView = rootView;
    this.apiEndpointEdit = apiEndpointEdit;
    this.applyButton = applyButton;
    this.cancelButton = cancelButton;
    this.hostEdit = hostEdit;
    this.schemeEdit = schemeEdit;
    this.tcpPortEdit = tcpPortEdit;
    this.textView10 = textView10;
    this.textView16 = textView16;
    this.textView20 = textView20;
    this.textView26 = textView26;
    this.textView28 = textView28;
    this.textView32 = textView32;
    this.textView6 = textView6;
    this.timeServerEdit = timeServerEdit;
    this.udpPortEdit = udpPortEdit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomEnvironmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomEnvironmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the inflater only uses parent for layout params; true requires a
    // non-null parent, which receives the root through addView before bind runs.
    View root = inflater.inflate(R.layout.dialog_custom_environment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomEnvironmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Leaving this block by break skips the return and lands on the exception code, with id set to
    // the failed lookup.
    missingId: {
      id = R.id.api_endpoint_edit;
      // The cast to EditText happens on assignment, so a view with this id of another class throws
      // ClassCastException ahead of the null check.
      EditText apiEndpointEdit = ViewBindings.findChildViewById(rootView, id);
      if (apiEndpointEdit == null) {
        break missingId;
      }

      id = R.id.apply_button;
      Button applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.host_edit;
      EditText hostEdit = ViewBindings.findChildViewById(rootView, id);
      if (hostEdit == null) {
        break missingId;
      }

      id = R.id.scheme_edit;
      EditText schemeEdit = ViewBindings.findChildViewById(rootView, id);
      if (schemeEdit == null) {
        break missingId;
      }

      id = R.id.tcp_port_edit;
      EditText tcpPortEdit = ViewBindings.findChildViewById(rootView, id);
      if (tcpPortEdit == null) {
        break missingId;
      }

      id = R.id.textView10;
      TextView textView10 = ViewBindings.findChildViewById(rootView, id);
      if (textView10 == null) {
        break missingId;
      }

      id = R.id.textView16;
      TextView textView16 = ViewBindings.findChildViewById(rootView, id);
      if (textView16 == null) {
        break missingId;
      }

      id = R.id.textView20;
      TextView textView20 = ViewBindings.findChildViewById(rootView, id);
      if (textView20 == null) {
        break missingId;
      }

      id = R.id.textView26;
      TextView textView26 = ViewBindings.findChildViewById(rootView, id);
      if (textView26 == null) {
        break missingId;
      }

      id = R.id.textView28;
      TextView textView28 = ViewBindings.findChildViewById(rootView, id);
      if (textView28 == null) {
        break missingId;
      }

      id = R.id.textView32;
      TextView textView32 = ViewBindings.findChildViewById(rootView, id);
      if (textView32 == null) {
        break missingId;
      }

      // Lookups run in alphabetical order of the field names, which puts textView6 after
      // textView32; it is checked only when every earlier view was found.
      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.time_server_edit;
      EditText timeServerEdit = ViewBindings.findChildViewById(rootView, id);
      if (timeServerEdit == null) {
        break missingId;
      }

      id = R.id.udp_port_edit;
      EditText udpPortEdit = ViewBindings.findChildViewById(rootView, id);
      if (udpPortEdit == null) {
        break missingId;
      }

      // Called only when every lookup returned a view; a root that is not a ConstraintLayout
      // throws ClassCastException at this cast.
      return new DialogCustomEnvironmentBinding((ConstraintLayout) rootView, apiEndpointEdit,
          applyButton, cancelButton, hostEdit, schemeEdit, tcpPortEdit, textView10, textView16,
          textView20, textView26, textView28, textView32, textView6, timeServerEdit, udpPortEdit);
    }
    // If scheme_edit were absent, the first four lookups pass, id equals R.id.scheme_edit, and the
    // message ends with "com.weltabex.easytemp:id/scheme_edit"; the ten later ids go unchecked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
