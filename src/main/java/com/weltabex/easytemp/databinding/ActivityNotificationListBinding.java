/*
 * Gives typed, checked access to the six child views of the notification list screen. inflate
 * builds the layout and passes its root to bind. bind finds the bottom bar, empty message, list,
 * refresh layout, loading layout and toolbar in that order. It throws with the resource name of
 * the first one missing; otherwise the private constructor stores them with the ConstraintLayout
 * root that getRoot returns.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.weltabex.easytemp.R;

/**
 * Views of the notification list screen: toolbar, refreshable list, empty message, loading layout
 * and bottom bar.
 */
public final class ActivityNotificationListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavView;

  @NonNull
  public final TextView noNotificationsTextView;

  @NonNull
  public final RecyclerView notificationRecycler;

  @NonNull
  public final SwipeRefreshLayout notificationRefreshLayout;

  @NonNull
  public final ConstraintLayout notificationsListLoadingLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Reached only from bind once all six lookups succeeded, so none of the fields can be null.
   */
  private ActivityNotificationListBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNavView, @NonNull TextView noNotificationsTextView,
      @NonNull RecyclerView notificationRecycler,
      @NonNull SwipeRefreshLayout notificationRefreshLayout,
      @NonNull ConstraintLayout notificationsListLoadingLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bottomNavView = bottomNavView;
    this.noNotificationsTextView = noNotificationsTextView;
    this.notificationRecycler = notificationRecycler;
    this.notificationRefreshLayout = notificationRefreshLayout;
    this.notificationsListLoadingLayout = notificationsListLoadingLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNotificationListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's XML layout_ attributes are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotificationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind always gets the layout root; attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_notification_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // When attachToParent is true and a view is missing, the exception comes after the root was
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityNotificationListBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that the first missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block with id still set to the view that was not
    // found; a full match returns from inside the block.
    missingId: {
      id = R.id.bottom_nav_view;
      BottomNavigationView bottomNavView = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavView == null) {
        break missingId;
      }

      id = R.id.no_notifications_text_view;
      TextView noNotificationsTextView = ViewBindings.findChildViewById(rootView, id);
      if (noNotificationsTextView == null) {
        break missingId;
      }

      id = R.id.notification_recycler;
      RecyclerView notificationRecycler = ViewBindings.findChildViewById(rootView, id);
      if (notificationRecycler == null) {
        break missingId;
      }

      id = R.id.notification_refresh_layout;
      SwipeRefreshLayout notificationRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (notificationRefreshLayout == null) {
        break missingId;
      }

      id = R.id.notifications_list_loading_layout;
      // The generic lookup result is cast to the variable's type, so a view of another class under
      // this ID throws ClassCastException here, not the missing-view error.
      ConstraintLayout notificationsListLoadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (notificationsListLoadingLayout == null) {
        break missingId;
      }

      // Looked up last, so a missing toolbar is reported only when the five views before it were
      // all found.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout root itself to be a ConstraintLayout.
      return new ActivityNotificationListBinding((ConstraintLayout) rootView, bottomNavView,
          noNotificationsTextView, notificationRecycler, notificationRefreshLayout,
          notificationsListLoadingLayout, toolbar);
    }
    // The message carries the full resource name, e.g. one ending in :id/toolbar when only the
    // toolbar is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
