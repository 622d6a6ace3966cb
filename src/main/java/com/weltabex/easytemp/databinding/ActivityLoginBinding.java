/*
 * Holds typed references to the login layout's views so callers need not look them up by ID.
 * inflate builds the view tree from R.layout.activity_login and hands its root to bind. bind finds
 * each required child, stops with an exception at the first one missing, and otherwise passes all
 * of them to the private constructor. getRoot then gives the root to put on screen. Only bind
 * calls the constructor, so every instance holds the root plus nine non-null child views, all
 * found once at bind time.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
 * Views of the login screen: the two input fields with their layouts, the login and SSO buttons,
 * the reset and sign-up links, and the logo.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView createAccount;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final TextInputEditText loginEditText;

  @NonNull
  public final ImageView loginImageView;

  @NonNull
  public final TextInputLayout loginInputLayout;

  @NonNull
  public final TextInputEditText passwordEditText;

  @NonNull
  public final TextInputLayout passwordInputLayout;

  @NonNull
  public final TextView resetPasswordTextView;

  @NonNull
  public final Button ssoButton;

  /**
   * Private, so bind is the only way to build an instance; it stores what bind found without
   * further checks.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull TextView createAccount,
      @NonNull Button loginButton, @NonNull TextInputEditText loginEditText,
      @NonNull ImageView loginImageView, @NonNull TextInputLayout loginInputLayout,
      @NonNull TextInputEditText passwordEditText, @NonNull TextInputLayout passwordInputLayout,
      @NonNull TextView resetPasswordTextView, @NonNull Button ssoButton) {
    this.rootView = rootView;
    this.createAccount = createAccount;
    this.loginButton = loginButton;
    this.loginEditText = loginEditText;
    this.loginImageView = loginImageView;
    this.loginInputLayout = loginInputLayout;
    this.passwordEditText = passwordEditText;
    this.passwordInputLayout = passwordInputLayout;
    this.resetPasswordTextView = resetPasswordTextView;
    this.ssoButton = ssoButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout_ attributes from the XML are not turned into layout
    // params; use the three-argument form to have them applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind always gets the layout root; attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so a layout missing a required view still throws even
    // though its root was already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that the first missing view can be reported by name.
    int id;
    // Every failed lookup breaks out of this labeled block to the throw below, while the success
    // path returns from inside it, so code after the block runs only for a missing view.
    missingId: {
      // Lookups run in this fixed order and stop at the first null: if create_account and
      // ssoButton were both absent, only create_account is named and ssoButton is never searched.
      id = R.id.create_account;
      TextView createAccount = ViewBindings.findChildViewById(rootView, id);
      if (createAccount == null) {
        break missingId;
      }

      id = R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.loginEditText;
      TextInputEditText loginEditText = ViewBindings.findChildViewById(rootView, id);
      if (loginEditText == null) {
        break missingId;
      }

      id = R.id.loginImageView;
      ImageView loginImageView = ViewBindings.findChildViewById(rootView, id);
      if (loginImageView == null) {
        break missingId;
      }

      id = R.id.loginInputLayout;
      TextInputLayout loginInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginInputLayout == null) {
        break missingId;
      }

      id = R.id.passwordEditText;
      TextInputEditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.passwordInputLayout;
      TextInputLayout passwordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordInputLayout == null) {
        break missingId;
      }

      id = R.id.resetPasswordTextView;
      TextView resetPasswordTextView = ViewBindings.findChildViewById(rootView, id);
      if (resetPasswordTextView == null) {
        break missingId;
      }

      id = R.id.ssoButton;
      Button ssoButton = ViewBindings.findChildViewById(rootView, id);
      if (ssoButton == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new ActivityLoginBinding((ConstraintLayout) rootView, createAccount, loginButton,
          loginEditText, loginImageView, loginInputLayout, passwordEditText, passwordInputLayout,
          resetPasswordTextView, ssoButton);
    }
    // getResourceName gives the full package:type/entry name, so a missing login button yields a
    // message ending in :id/loginButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
