/*
 * Gives typed, checked access to the SSO login screen's three child views: the client ID field,
 * the login button and the WebView. inflate builds R.layout.activity_sso_login and passes its root
 * to bind. bind looks the three views up in that order and throws with the first missing one's
 * resource name. Otherwise it stores them with the ConstraintLayout root that getRoot returns.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

/**
 * Views of the SSO login screen: the client field, its button and the web view of the provider.
 */
public final class ActivitySsoLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText clientIdEditText;

  @NonNull
  public final Button ssoLoginButton;

  @NonNull
  public final WebView ssoWebview;

  /**
   * Private; bind calls it only after finding all three views, so none is null.
   */
  private ActivitySsoLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText clientIdEditText, @NonNull Button ssoLoginButton,
      @NonNull WebView ssoWebview) {
    this.rootView = rootView;
    this.clientIdEditText = clientIdEditText;
    this.ssoLoginButton = ssoLoginButton;
    this.ssoWebview = ssoWebview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySsoLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root's XML layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySsoLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind always gets the layout root; attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_sso_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySsoLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that the first missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block with id naming the missing view; success
    // returns from inside it.
    missingId: {
      id = R.id.clientIdEditText;
      EditText clientIdEditText = ViewBindings.findChildViewById(rootView, id);
      if (clientIdEditText == null) {
        break missingId;
      }

      id = R.id.ssoLoginButton;
      Button ssoLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (ssoLoginButton == null) {
        break missingId;
      }

      // Looked up last, so a missing sso_webview is reported only if the client field and the
      // button were both found.
      id = R.id.sso_webview;
      WebView ssoWebview = ViewBindings.findChildViewById(rootView, id);
      if (ssoWebview == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; another root type throws ClassCastException.
      return new ActivitySsoLoginBinding((ConstraintLayout) rootView, clientIdEditText,
          ssoLoginButton, ssoWebview);
    }
    // The message gives the full resource name, for example one ending in :id/sso_webview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
