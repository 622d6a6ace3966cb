/*
 * Ties the views of the activity_datalogger_scan layout, including a camera PreviewView and a
 * bottom navigation bar, to typed fields. The inflate overloads create the tree and pass its root
 * to bind, which looks up eight children by id in a fixed order and throws a NullPointerException
 * naming the first one absent. One further field, main, is not looked up at all but is the root
 * itself. Instances are only made by bind through the private constructor, so every field is
 * non-null once a caller has a binding.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.weltabex.easytemp.R;

public final class ActivityDataloggerScanBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final BottomAppBar bottomAppBar;

  @NonNull
  public final BottomNavigationView bottomNavView;

  @NonNull
  public final ConstraintLayout button4;

  @NonNull
  public final TextView flashStatusButton;

  @NonNull
  public final ImageView imageView4;

  /**
   * Refers to the same CoordinatorLayout object as rootView; it is filled from the root rather
   * than by a child lookup.
   */
  @NonNull
  public final CoordinatorLayout main;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView65;

  private ActivityDataloggerScanBinding(@NonNull CoordinatorLayout rootView,
      @NonNull BottomAppBar bottomAppBar, @NonNull BottomNavigationView bottomNavView,
      @NonNull ConstraintLayout button4, @NonNull TextView flashStatusButton,
      @NonNull ImageView imageView4, @NonNull CoordinatorLayout main,
      @NonNull PreviewView previewView, @NonNull TextView textView4, @NonNull TextView textView65) {
    this.rootView = rootView;
    this.bottomAppBar = bottomAppBar;
    this.bottomNavView = bottomNavView;
    this.button4 = button4;
    this.flashStatusButton = flashStatusButton;
    this.imageView4 = imageView4;
    this.main = main;
    this.previewView = previewView;
    this.textView4 = textView4;
    this.textView65 = textView65;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDataloggerScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDataloggerScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that attaching, when asked for, happens only through the
    // explicit addView below, after which bind sees the same root.
    View root = inflater.inflate(R.layout.activity_datalogger_scan, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException if attachToParent is true while parent is null; callers
      // wanting attachment must pass a container.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDataloggerScanBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves its id in id and breaks to the throw after this block; reaching the
    // return means all eight lookups succeeded.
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
      // Typed as a ConstraintLayout, so the view with this id must be one, or the typed lookup
      // fails with a ClassCastException.
      ConstraintLayout button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }

      id = R.id.flashStatusButton;
      TextView flashStatusButton = ViewBindings.findChildViewById(rootView, id);
      if (flashStatusButton == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      // Taken straight from the root with no null check: the root is the view being bound, so it
      // cannot be missing, but a root that is not a CoordinatorLayout fails this cast.
      CoordinatorLayout main = (CoordinatorLayout) rootView;

      id = R.id.preview_view;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView65;
      TextView textView65 = ViewBindings.findChildViewById(rootView, id);
      if (textView65 == null) {
        break missingId;
      }

      return new ActivityDataloggerScanBinding((CoordinatorLayout) rootView, bottomAppBar,
          bottomNavView, button4, flashStatusButton, imageView4, main, previewView, textView4,
          textView65);
    }
    // Only the first missing id in lookup order is reported; for example, if both bottom_nav_view
    // and textView65 were absent, the message names bottom_nav_view, since textView65 is never
    // reached.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
