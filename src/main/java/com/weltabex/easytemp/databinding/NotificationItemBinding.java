/*
 * Gives typed access to the seven views of one notification_item row, whose root is a
 * LinearLayout. inflate builds the row and passes its root to bind. bind looks up each view by ID,
 * stopping at the first that is absent and throwing a NullPointerException with that ID's resource
 * name. Because every view is required, the layout must contain both the header and the card even
 * though a row shows only one of them, so the binding always holds both parts.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

/**
 * One row of the notification list. A row shows either the section header or the notification
 * card.
 */
public final class NotificationItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView headerTextView;

  /**
   * Typed as CardView, so card properties can be set without a cast.
   */
  @NonNull
  public final CardView notificationCard;

  @NonNull
  public final FrameLayout notificationHeader;

  @NonNull
  public final TextView notificationInfo;

  /**
   * Typed as plain View, so the lookup accepts any widget with this ID and only View methods are
   * available on it.
   */
  @NonNull
  public final View notificationLine;

  @NonNull
  public final TextView notificationTime;

  @NonNull
  public final TextView notificationTitle;

  /**
   * Private, so instances exist only once bind has found all seven views.
   */
  private NotificationItemBinding(@NonNull LinearLayout rootView, @NonNull TextView headerTextView,
      @NonNull CardView notificationCard, @NonNull FrameLayout notificationHeader,
      @NonNull TextView notificationInfo, @NonNull View notificationLine,
      @NonNull TextView notificationTime, @NonNull TextView notificationTitle) {
    this.rootView = rootView;
    this.headerTextView = headerTextView;
    this.notificationCard = notificationCard;
    this.notificationHeader = notificationHeader;
    this.notificationInfo = notificationInfo;
    this.notificationLine = notificationLine;
    this.notificationTime = notificationTime;
    this.notificationTitle = notificationTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent; the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind always gets the layout root; attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.notification_item, parent, false);
    // attachToParent with a null parent throws NullPointerException here, so callers that attach
    // must pass the container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.header_text_view;
      TextView headerTextView = ViewBindings.findChildViewById(rootView, id);
      if (headerTextView == null) {
        break missingId;
      }

      id = R.id.notification_card;
      CardView notificationCard = ViewBindings.findChildViewById(rootView, id);
      if (notificationCard == null) {
        break missingId;
      }

      id = R.id.notification_header;
      FrameLayout notificationHeader = ViewBindings.findChildViewById(rootView, id);
      if (notificationHeader == null) {
        break missingId;
      }

      id = R.id.notification_info;
      TextView notificationInfo = ViewBindings.findChildViewById(rootView, id);
      if (notificationInfo == null) {
        break missingId;
      }

      // Lookups run in alphabetical order of field name, so if the line and the title are both
      // missing, notification_line is the one reported.
      id = R.id.notification_line;
      View notificationLine = ViewBindings.findChildViewById(rootView, id);
      if (notificationLine == null) {
        break missingId;
      }

      id = R.id.notification_time;
      TextView notificationTime = ViewBindings.findChildViewById(rootView, id);
      if (notificationTime == null) {
        break missingId;
      }

      id = R.id.notification_title;
      TextView notificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationTitle == null) {
        break missingId;
      }

      // The cast means bind accepts only this layout's root; any other view type throws
      // ClassCastException.
      return new NotificationItemBinding((LinearLayout) rootView, headerTextView, notificationCard,
          notificationHeader, notificationInfo, notificationLine, notificationTime,
          notificationTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
