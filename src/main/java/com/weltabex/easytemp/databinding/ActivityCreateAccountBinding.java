/*
 * Binds the activity_create_account layout. Its ConstraintLayout root holds a scroll view, title
 * and stage text, a complete button, a ConstraintLayout field named createAccountProgressBar, and
 * four text inputs, each kept as both its TextInputLayout and its TextInputEditText. inflate
 * builds the tree from R.layout.activity_create_account, and bind resolves all thirteen child
 * views by id before the private constructor runs, throwing on the first missing one. The fields
 * are final and non-null, so every view is available once a binding exists.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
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
 * Only bind creates instances; the fields are fixed for the life of the object and point at views
 * inside the tree rooted at getRoot().
 */
public final class ActivityCreateAccountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button createAccountCompleteButton;

  @NonNull
  public final TextInputEditText createAccountNameEditText;

  /**
   * The input layout and its edit text are separate fields, each found by its own id, so every
   * input pair costs two independent lookups.
   */
  @NonNull
  public final TextInputLayout createAccountNameInputLayout;

  @NonNull
  public final TextInputEditText createAccountOccupationEditText;

  @NonNull
  public final TextInputLayout createAccountOccupationInputLayout;

  @NonNull
  public final TextInputEditText createAccountPasswordEditText;

  @NonNull
  public final TextInputLayout createAccountPasswordInputLayout;

  /**
   * Declared as a ConstraintLayout, so the view with id create_account_progress_bar must be a
   * ConstraintLayout or a subclass, or the assignment in bind fails.
   */
  @NonNull
  public final ConstraintLayout createAccountProgressBar;

  @NonNull
  public final ScrollView createAccountScrollView;

  @NonNull
  public final TextView createAccountStage;

  @NonNull
  public final TextView createAccountTitle;

  @NonNull
  public final TextInputEditText createAccountUsernameEditText;

  @NonNull
  public final TextInputLayout createAccountUsernameInputLayout;

  /**
   * Called only from bind once all thirteen lookups succeed; the arguments map one-to-one onto the
   * fields.
   */
  private ActivityCreateAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button createAccountCompleteButton,
      @NonNull TextInputEditText createAccountNameEditText,
      @NonNull TextInputLayout createAccountNameInputLayout,
      @NonNull TextInputEditText createAccountOccupationEditText,
      @NonNull TextInputLayout createAccountOccupationInputLayout,
      @NonNull TextInputEditText createAccountPasswordEditText,
      @NonNull TextInputLayout createAccountPasswordInputLayout,
      @NonNull ConstraintLayout createAccountProgressBar,
      @NonNull ScrollView createAccountScrollView, @NonNull TextView createAccountStage,
      @NonNull TextView createAccountTitle,
      @NonNull TextInputEditText createAccountUsernameEditText,
      @NonNull TextInputLayout createAccountUsernameInputLayout) {
    this.rootView = rootView;
    this.createAccountCompleteButton = createAccountCompleteButton;
    this.createAccountNameEditText = createAccountNameEditText;
    this.createAccountNameInputLayout = createAccountNameInputLayout;
    this.createAccountOccupationEditText = createAccountOccupationEditText;
    this.createAccountOccupationInputLayout = createAccountOccupationInputLayout;
    this.createAccountPasswordEditText = createAccountPasswordEditText;
    this.createAccountPasswordInputLayout = createAccountPasswordInputLayout;
    this.createAccountProgressBar = createAccountProgressBar;
    this.createAccountScrollView = createAccountScrollView;
    this.createAccountStage = createAccountStage;
    this.createAccountTitle = createAccountTitle;
    this.createAccountUsernameEditText = createAccountUsernameEditText;
    this.createAccountUsernameInputLayout = createAccountUsernameInputLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used and nothing is attached; the caller positions getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the inflated root, which bind needs, instead of
    // parent.
    View root = inflater.inflate(R.layout.activity_create_account, parent, false);
    if (attachToParent) {
      // Precondition: parent is non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateAccountBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Lookups run in alphabetical order of their ids, and the first null exits the block with id
    // set to that view's id, skipping the return. Example: with the password edit text missing,
    // lookups one to five succeed, the sixth breaks, and the error names
    // create_account_password_edit_text.
    missingId: {
      id = R.id.create_account_complete_button;
      Button createAccountCompleteButton = ViewBindings.findChildViewById(rootView, id);
      if (createAccountCompleteButton == null) {
        break missingId;
      }

      id = R.id.create_account_name_edit_text;
      TextInputEditText createAccountNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (createAccountNameEditText == null) {
        break missingId;
      }

      id = R.id.create_account_name_input_layout;
      TextInputLayout createAccountNameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (createAccountNameInputLayout == null) {
        break missingId;
      }

      id = R.id.create_account_occupation_edit_text;
      TextInputEditText createAccountOccupationEditText = ViewBindings.findChildViewById(rootView, id);
      if (createAccountOccupationEditText == null) {
        break missingId;
      }

      id = R.id.create_account_occupation_input_layout;
      TextInputLayout createAccountOccupationInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (createAccountOccupationInputLayout == null) {
        break missingId;
      }

      id = R.id.create_account_password_edit_text;
      TextInputEditText createAccountPasswordEditText = ViewBindings.findChildViewById(rootView, id);
      if (createAccountPasswordEditText == null) {
        break missingId;
      }

      id = R.id.create_account_password_input_layout;
      TextInputLayout createAccountPasswordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (createAccountPasswordInputLayout == null) {
        break missingId;
      }

      id = R.id.create_account_progress_bar;
      ConstraintLayout createAccountProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (createAccountProgressBar == null) {
        break missingId;
      }

      id = R.id.create_account_scroll_view;
      // Assigned without a cast because findChildViewById is generic; a view of another class
      // under this id fails with ClassCastException at this assignment.
      ScrollView createAccountScrollView = ViewBindings.findChildViewById(rootView, id);
      if (createAccountScrollView == null) {
        break missingId;
      }

      id = R.id.create_account_stage;
      TextView createAccountStage = ViewBindings.findChildViewById(rootView, id);
      if (createAccountStage == null) {
        break missingId;
      }

      id = R.id.create_account_title;
      TextView createAccountTitle = ViewBindings.findChildViewById(rootView, id);
      if (createAccountTitle == null) {
        break missingId;
      }

      id = R.id.create_account_username_edit_text;
      TextInputEditText createAccountUsernameEditText = ViewBindings.findChildViewById(rootView, id);
      if (createAccountUsernameEditText == null) {
        break missingId;
      }

      id = R.id.create_account_username_input_layout;
      TextInputLayout createAccountUsernameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (createAccountUsernameInputLayout == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout root; otherwise ClassCastException is thrown
      // after all children were found.
      return new ActivityCreateAccountBinding((ConstraintLayout) rootView,
          createAccountCompleteButton, createAccountNameEditText, createAccountNameInputLayout,
          createAccountOccupationEditText, createAccountOccupationInputLayout,
          createAccountPasswordEditText, createAccountPasswordInputLayout,
          createAccountProgressBar, createAccountScrollView, createAccountStage,
          createAccountTitle, createAccountUsernameEditText, createAccountUsernameInputLayout);
    }
    // The message is built from the resource name of id, for example ending in
    // id/create_account_title when that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
