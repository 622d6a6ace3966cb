/*
 * Binds the select_client_item layout, a ConstraintLayout with an image, a name label and a
 * selection background view, to typed final fields. inflate creates the tree and delegates to
 * bind. bind looks up the three children in a fixed order and stops at the first one that is
 * absent, throwing with that view's resource name, so a returned binding never holds a null field.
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

public final class SelectClientItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView clientImage;

  @NonNull
  public final TextView clientName;

  /**
   * Typed as plain View, so any view class carrying this id in the layout satisfies the lookup.
   */
  @NonNull
  public final View selectedBackground;

  private SelectClientItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView clientImage, @NonNull TextView clientName, @NonNull View selectedBackground
  ) {
    this.rootView = rootView;
    this.clientImage = clientImage;
    this.clientName = clientName;
    this.selectedBackground = selectedBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectClientItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectClientItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The one-argument overload passes null here, so its root gets no parent-derived layout
    // params. With a parent, attaching happens only through the addView below.
    View root = inflater.inflate(R.layout.select_client_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectClientItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.clientImage;
      ImageView clientImage = ViewBindings.findChildViewById(rootView, id);
      if (clientImage == null) {
        break missingId;
      }

      id = R.id.clientName;
      TextView clientName = ViewBindings.findChildViewById(rootView, id);
      if (clientName == null) {
        break missingId;
      }

      id = R.id.selectedBackground;
      View selectedBackground = ViewBindings.findChildViewById(rootView, id);
      if (selectedBackground == null) {
        break missingId;
      }

      // Reaching this return means all three lookups succeeded. The root is cast to
      // ConstraintLayout, which must match the layout's top element.
      return new SelectClientItemBinding((ConstraintLayout) rootView, clientImage, clientName,
          selectedBackground);
    }
    // id holds whichever lookup failed. For example, if clientName is absent, clientImage passes,
    // id is set to R.id.clientName, the null result breaks out, and that id's name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
