/*
 * Binds the views of the activity_scan layout, whose root is a CoordinatorLayout, to typed final
 * fields: a bottom app bar, a bottom navigation view, a loading layout with a progress bar, and
 * several other views. The inflate methods create the hierarchy and pass its root to bind. bind
 * finds each child by ID in a fixed order and throws on the first one missing. It also exposes the
 * root a second time as its own field. Once constructed, no field is null, and the views stay tied
 * to this one inflated hierarchy.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.weltabex.easytemp.R;

public final class ActivityScanBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final BottomAppBar bottomAppBar;

  @NonNull
  public final BottomNavigationView bottomNavView;

  /**
   * Typed as a ConstraintLayout, so the lookup and this field only work if that ID sits on a
   * ConstraintLayout in the layout.
   */
  @NonNull
  public final ConstraintLayout button4;

  @NonNull
  public final ImageView imageView4;

  /**
   * Not found by ID: it is the root view itself, so it is always the same object that getRoot
   * returns.
   */
  @NonNull
  public final CoordinatorLayout scanLayput;

  @NonNull
  public final ConstraintLayout scanLoadingLayout;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final ProgressBar validationProgressBar;

  private ActivityScanBinding(@NonNull CoordinatorLayout rootView,
      @NonNull BottomAppBar bottomAppBar, @NonNull BottomNavigationView bottomNavView,
      @NonNull ConstraintLayout button4, @NonNull ImageView imageView4,
      @NonNull CoordinatorLayout scanLayput, @NonNull ConstraintLayout scanLoadingLayout,
      @NonNull TextView textView4, @NonNull ProgressBar validationProgressBar) {
    this.rootView = rootView;
    this.bottomAppBar = bottomAppBar;
    this.bottomNavView = bottomNavView;
    this.button4 = button4;
    this.imageView4 = imageView4;
    this.scanLayput = scanLayput;
    this.scanLoadingLayout = scanLoadingLayout;
    this.textView4 = textView4;
    this.validationProgressBar = validationProgressBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root view keeps no layout parameters from any container and is
    // returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return the new root rather than the parent, so bind receives
    // the activity_scan hierarchy; attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_scan, parent, false);
    // With attachToParent true and parent null, addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Lookups run in field order, so if several views are missing, only the first in this order is
    // named in the exception.
    missingId: {
      id = R.id.bottomAppBar;
      BottomAppBar bottomAppBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAppBar == null) {
        break missingId;
      }

      id = R.id.bottom_nav_view;
      BottomNavigationView bottomNavView = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavView == null) {
        break missingId;
      }

      id = R.id.button4;
      ConstraintLayout button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      // Needs no null check, since it is the view passed in; a root that is not a
      // CoordinatorLayout throws ClassCastException here.
      CoordinatorLayout scanLayput = (CoordinatorLayout) rootView;

      id = R.id.scan_loading_layout;
      ConstraintLayout scanLoadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (scanLoadingLayout == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.validation_progress_bar;
      ProgressBar validationProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (validationProgressBar == null) {
        break missingId;
      }

      return new ActivityScanBinding((CoordinatorLayout) rootView, bottomAppBar, bottomNavView,
          button4, imageView4, scanLayput, scanLoadingLayout, textView4, validationProgressBar);
    }
    // id holds the last ID assigned before the break; for example, a missing scan_loading_layout
    // gives its full resource name, because the bottom bar, navigation view, button4 and
    // imageView4 lookups all passed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
