/*
 * Ties the views of the activity_create_new_password layout to typed fields so callers never look
 * them up by id themselves. Either inflate overload builds the view tree and hands its root to
 * bind, which finds each required child by id, checking them in a fixed order, and fails fast with
 * a NullPointerException naming the first id it cannot find. Only bind calls the private
 * constructor, so any binding a caller holds has every field filled and tied to one view tree.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.weltabex.easytemp.R;

/**
 * Each public field is final and set once by the constructor, so a binding stays tied to the tree
 * it was bound to; bind again to get fields for a different tree.
 */
public final class ActivityCreateNewPasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button newPasswordCompleteButton;

  @NonNull
  public final TextInputEditText newPasswordEditText;

  @NonNull
  public final TextInputLayout newPasswordInputLayout;

  /**
   * Typed as a ConstraintLayout, so the view carrying this id in the layout must be a
   * ConstraintLayout or the typed lookup in bind fails with a ClassCastException.
   */
  @NonNull
  public final ConstraintLayout newPasswordProgressBar;

  @NonNull
  public final TextInputEditText newPasswordRepeatEditText;

  @NonNull
  public final TextInputLayout newPasswordRepeatInputLayout;

  @NonNull
  public final TextView newPasswordStage;

  @NonNull
  public final TextView newPasswordTitle;

  private ActivityCreateNewPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button newPasswordCompleteButton, @NonNull TextInputEditText newPasswordEditText,
      @NonNull TextInputLayout newPasswordInputLayout,
      @NonNull ConstraintLayout newPasswordProgressBar,
      @NonNull TextInputEditText newPasswordRepeatEditText,
      @NonNull TextInputLayout newPasswordRepeatInputLayout, @NonNull TextView newPasswordStage,
      @NonNull TextView newPasswordTitle) {
    this.rootView = rootView;
    this.newPasswordCompleteButton = newPasswordCompleteButton;
    this.newPasswordEditText = newPasswordEditText;
    this.newPasswordInputLayout = newPasswordInputLayout;
    this.newPasswordProgressBar = newPasswordProgressBar;
    this.newPasswordRepeatEditText = newPasswordRepeatEditText;
    this.newPasswordRepeatInputLayout = newPasswordRepeatInputLayout;
    this.newPasswordStage = newPasswordStage;
    this.newPasswordTitle = newPasswordTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateNewPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the returned root has no parent and the caller must
    // add it to a window or container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateNewPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout parameters are resolved against it; attaching
    // is always left to the step below, so bind runs on the same root either way.
    View root = inflater.inflate(R.layout.activity_create_new_password, parent, false);
    // Precondition: parent must be non-null when attachToParent is true, since it is dereferenced
    // here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateNewPasswordBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block to the throw below, skipping
    // construction; the block ends in a return, so the code after it runs only on failure.
    missingId: {
      // The id is stored before each lookup so that, on a break, it still holds the id that was
      // missing and the error can name it.
      id = R.id.new_password_complete_button;
      Button newPasswordCompleteButton = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordCompleteButton == null) {
        break missingId;
      }

      id = R.id.new_password_edit_text;
      TextInputEditText newPasswordEditText = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordEditText == null) {
        break missingId;
      }

      id = R.id.new_password_input_layout;
      TextInputLayout newPasswordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordInputLayout == null) {
        break missingId;
      }

      id = R.id.new_password_progress_bar;
      ConstraintLayout newPasswordProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordProgressBar == null) {
        break missingId;
      }

      id = R.id.new_password_repeat_edit_text;
      TextInputEditText newPasswordRepeatEditText = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordRepeatEditText == null) {
        break missingId;
      }

      id = R.id.new_password_repeat_input_layout;
      TextInputLayout newPasswordRepeatInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordRepeatInputLayout == null) {
        break missingId;
      }

      id = R.id.new_password_stage;
      TextView newPasswordStage = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordStage == null) {
        break missingId;
      }

      id = R.id.new_password_title;
      TextView newPasswordTitle = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordTitle == null) {
        break missingId;
      }

      // Casting the root means bind needs a ConstraintLayout root; any other view type fails here
      // with a ClassCastException even if every child was found.
      return new ActivityCreateNewPasswordBinding((ConstraintLayout) rootView,
          newPasswordCompleteButton, newPasswordEditText, newPasswordInputLayout,
          newPasswordProgressBar, newPasswordRepeatEditText, newPasswordRepeatInputLayout,
          newPasswordStage, newPasswordTitle);
    }
    // Turns the numeric id into its resource name so the message reads like "Missing required view
    // with ID: <package>:id/new_password_title" rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
