/*
 * Binds the dialog_scan_fridge layout, whose root is a ScrollView, to three child views. inflate
 * creates the tree and calls bind, which looks up each id and builds the instance only when all
 * three exist.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

public final class DialogScanFridgeBinding implements ViewBinding {
  /**
   * Root typed as ScrollView, so getRoot returns that type and bind casts to it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView closeImageView;

  @NonNull
  public final LinearLayout sensorsLinearLayout;

  /**
   * Plain View type, so any widget class under this id passes the lookup.
   */
  @NonNull
  public final View view;

  private DialogScanFridgeBinding(@NonNull ScrollView rootView, @NonNull ImageView closeImageView,
      @NonNull LinearLayout sensorsLinearLayout, @NonNull View view) {
    this.rootView = rootView;
    this.closeImageView = closeImageView;
    this.sensorsLinearLayout = sensorsLinearLayout;
    this.view = view;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogScanFridgeBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attachment: the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogScanFridgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the return value as the ScrollView root; with attachToParent true, parent
    // must be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_scan_fridge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogScanFridgeBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.closeImageView;
      ImageView closeImageView = ViewBindings.findChildViewById(rootView, id);
      if (closeImageView == null) {
        break missingId;
      }

      id = R.id.sensorsLinearLayout;
      LinearLayout sensorsLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (sensorsLinearLayout == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // A root that is not a ScrollView throws ClassCastException here, after the three lookups
      // pass.
      return new DialogScanFridgeBinding((ScrollView) rootView, closeImageView, sensorsLinearLayout,
          view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
