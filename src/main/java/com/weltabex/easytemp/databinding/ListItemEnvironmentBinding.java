/*
 * Gives typed access to the list_item_environment layout. inflate builds the tree and passes it to
 * bind, which requires a separator View, two TextViews and a RadioButton, found by ID, and stores
 * them with the ConstraintLayout root in final fields. Both inflate methods end in bind, so the
 * same four checks apply whichever path creates the row.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

public final class ListItemEnvironmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Uses the same comment_separator_view ID as the chat row. Each lookup is scoped to its own
   * root, so the two layouts do not clash.
   */
  @NonNull
  public final View commentSeparatorView;

  @NonNull
  public final TextView environmentDescription;

  @NonNull
  public final RadioButton environmentRadioButton;

  @NonNull
  public final TextView environmentTitle;

  private ListItemEnvironmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull View commentSeparatorView, @NonNull TextView environmentDescription,
      @NonNull RadioButton environmentRadioButton, @NonNull TextView environmentTitle) {
    this.rootView = rootView;
    this.commentSeparatorView = commentSeparatorView;
    this.environmentDescription = environmentDescription;
    this.environmentRadioButton = environmentRadioButton;
    this.environmentTitle = environmentTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemEnvironmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * addView runs only when attachToParent is true, and then parent must be non-null. With false,
   * parent only lends layout params to the root.
   */
  @NonNull
  public static ListItemEnvironmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_environment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks comment_separator_view, environment_description, environment_radio_button and
   * environment_title in that order. If the description and the title are both absent, the
   * exception names environment_description.
   */
  @NonNull
  public static ListItemEnvironmentBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.comment_separator_view;
      View commentSeparatorView = ViewBindings.findChildViewById(rootView, id);
      if (commentSeparatorView == null) {
        break missingId;
      }

      id = R.id.environment_description;
      TextView environmentDescription = ViewBindings.findChildViewById(rootView, id);
      if (environmentDescription == null) {
        break missingId;
      }

      // A view with this ID that is not a RadioButton throws ClassCastException at this assignment
      // instead of being reported as missing.
      id = R.id.environment_radio_button;
      RadioButton environmentRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (environmentRadioButton == null) {
        break missingId;
      }

      id = R.id.environment_title;
      TextView environmentTitle = ViewBindings.findChildViewById(rootView, id);
      if (environmentTitle == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed. The root cast still throws ClassCastException
      // if the root is not a ConstraintLayout.
      return new ListItemEnvironmentBinding((ConstraintLayout) rootView, commentSeparatorView,
          environmentDescription, environmentRadioButton, environmentTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
