/*
 * Binds the dialog_ticket_fixed_layout layout to two images, two text views and its
 * ConstraintLayout root. Either inflate overload builds the tree and hands the root to bind, which
 * resolves the four ids in order and creates the instance only when none is missing.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

public final class DialogTicketFixedLayoutBinding implements ViewBinding {
  /**
   * Root of the layout, exposed through getRoot for showing or attaching.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeFixedDialog;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final TextView textView44;

  @NonNull
  public final TextView textView45;

  /**
   * Private; bind calls it once each of the four lookups is non-null.
   */
  private DialogTicketFixedLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeFixedDialog, @NonNull ImageView imageView3,
      @NonNull TextView textView44, @NonNull TextView textView45) {
    this.rootView = rootView;
    this.closeFixedDialog = closeFixedDialog;
    this.imageView3 = imageView3;
    this.textView44 = textView44;
    this.textView45 = textView45;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attachment.
   */
  @NonNull
  public static DialogTicketFixedLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTicketFixedLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false makes inflate return the layout root, not the parent; parent must be non-null
    // when attachToParent is true, since addView is called on it.
    View root = inflater.inflate(R.layout.dialog_ticket_fixed_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTicketFixedLayoutBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.close_fixed_dialog;
      ImageView closeFixedDialog = ViewBindings.findChildViewById(rootView, id);
      if (closeFixedDialog == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.textView44;
      TextView textView44 = ViewBindings.findChildViewById(rootView, id);
      if (textView44 == null) {
        break missingId;
      }

      id = R.id.textView45;
      TextView textView45 = ViewBindings.findChildViewById(rootView, id);
      if (textView45 == null) {
        break missingId;
      }

      // Cast after all four lookups succeed; a root of another class fails with
      // ClassCastException.
      return new DialogTicketFixedLayoutBinding((ConstraintLayout) rootView, closeFixedDialog,
          imageView3, textView44, textView45);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is thrown, so no caller receives a null or partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
