/*
 * Binds the dialog_filter layout: inflate builds it, and bind collects eight required views
 * beneath the ConstraintLayout root, two of them Spinners, checking ids in a fixed order. The
 * first id that finds nothing stops the search and is reported by resource name in a
 * NullPointerException. No listener or adapter is set here, so callers wire the spinners and
 * buttons after bind returns.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

public final class DialogFilterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button applyButton;

  @NonNull
  public final TextView clearTextView;

  @NonNull
  public final TextView firstFieldTitleTextView;

  @NonNull
  public final Spinner moduleSpinner;

  @NonNull
  public final TextView secondFieldTextView;

  @NonNull
  public final Spinner storeSpinner;

  @NonNull
  public final TextView textView;

  /**
   * Kept as a plain View, so any view class with the id view satisfies the lookup.
   */
  @NonNull
  public final View view;

  private DialogFilterBinding(@NonNull ConstraintLayout rootView, @NonNull Button applyButton,
      @NonNull TextView clearTextView, @NonNull TextView firstFieldTitleTextView,
      @NonNull Spinner moduleSpinner, @NonNull TextView secondFieldTextView,
      @NonNull Spinner storeSpinner, @NonNull TextView textView, @NonNull View view) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.clearTextView = clearTextView;
    this.firstFieldTitleTextView = firstFieldTitleTextView;
    this.moduleSpinner = moduleSpinner;
    this.secondFieldTextView = secondFieldTextView;
    this.storeSpinner = storeSpinner;
    this.textView = textView;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the layout params; attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFilterBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break out of this labeled block skips the return and reaches the exception code with id
    // still set to the failing lookup.
    missingId: {
      id = R.id.applyButton;
      Button applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.clearTextView;
      TextView clearTextView = ViewBindings.findChildViewById(rootView, id);
      if (clearTextView == null) {
        break missingId;
      }

      id = R.id.firstFieldTitleTextView;
      TextView firstFieldTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstFieldTitleTextView == null) {
        break missingId;
      }

      id = R.id.moduleSpinner;
      // The assignment casts to Spinner, so a view with this id of another class throws
      // ClassCastException instead of being reported as missing.
      Spinner moduleSpinner = ViewBindings.findChildViewById(rootView, id);
      if (moduleSpinner == null) {
        break missingId;
      }

      id = R.id.secondFieldTextView;
      TextView secondFieldTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondFieldTextView == null) {
        break missingId;
      }

      id = R.id.storeSpinner;
      Spinner storeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (storeSpinner == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // Reached only after all eight views were found; the cast throws ClassCastException if the
      // layout's root is not a ConstraintLayout.
      return new DialogFilterBinding((ConstraintLayout) rootView, applyButton, clearTextView,
          firstFieldTitleTextView, moduleSpinner, secondFieldTextView, storeSpinner, textView, view);
    }
    // A missing storeSpinner leaves id at R.id.storeSpinner after five successful lookups, giving
    // "Missing required view with ID: com.weltabex.easytemp:id/storeSpinner"; textView and view
    // are then not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
