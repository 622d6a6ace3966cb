/*
 * Gives typed access to the list_item_chat layout. inflate builds the tree, and bind fetches four
 * required children, a plain View and three TextViews, then stores them with the ConstraintLayout
 * root in final fields. Because bind is the only way to create an instance, every returned binding
 * holds all four views and none of them is null.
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

public final class ListItemChatBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so a widget of any class with this ID is accepted.
   */
  @NonNull
  public final View commentSeparatorView;

  @NonNull
  public final TextView messageDate;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView senderName;

  private ListItemChatBinding(@NonNull ConstraintLayout rootView,
      @NonNull View commentSeparatorView, @NonNull TextView messageDate,
      @NonNull TextView messageText, @NonNull TextView senderName) {
    this.rootView = rootView;
    this.commentSeparatorView = commentSeparatorView;
    this.messageDate = messageDate;
    this.messageText = messageText;
    this.senderName = senderName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches for comment_separator_view, message_date, message_text and sender_name in that order.
   * It stops at the first null, and that lookup's ID is the one named in the exception.
   */
  @NonNull
  public static ListItemChatBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.comment_separator_view;
      // The target type here is just View, so this lookup can fail only by being absent, not
      // through a class mismatch.
      View commentSeparatorView = ViewBindings.findChildViewById(rootView, id);
      if (commentSeparatorView == null) {
        break missingId;
      }

      id = R.id.message_date;
      TextView messageDate = ViewBindings.findChildViewById(rootView, id);
      if (messageDate == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.sender_name;
      TextView senderName = ViewBindings.findChildViewById(rootView, id);
      if (senderName == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all four children are found.
      return new ListItemChatBinding((ConstraintLayout) rootView, commentSeparatorView, messageDate,
          messageText, senderName);
    }
    // Only the first missing ID is reported, even if later views are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
