/*
 * Binds the store_offline_status_window layout, a CardView containing two images (one of them a
 * close button) and two text views, to typed final fields. inflate builds the tree and passes the
 * root to bind. bind checks the four children in order and throws with the resource name of the
 * first one missing; otherwise every field is non-null. No listeners are attached here, so
 * behaviour such as handling the close button is left to the code holding the binding.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

public final class StoreOfflineStatusWindowBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView storeOfflineCloseButton;

  @NonNull
  public final TextView textView33;

  @NonNull
  public final TextView textView36;

  private StoreOfflineStatusWindowBinding(@NonNull CardView rootView,
      @NonNull ImageView imageView2, @NonNull ImageView storeOfflineCloseButton,
      @NonNull TextView textView33, @NonNull TextView textView36) {
    this.rootView = rootView;
    this.imageView2 = imageView2;
    this.storeOfflineCloseButton = storeOfflineCloseButton;
    this.textView33 = textView33;
    this.textView36 = textView36;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreOfflineStatusWindowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreOfflineStatusWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params during inflation; attaching happens through the addView
    // below and needs a non-null parent.
    View root = inflater.inflate(R.layout.store_offline_status_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreOfflineStatusWindowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      // The resource id uses underscores (store_offline_close_button) while the field is camel
      // case. The other lookups keep layout names such as imageView2 and textView33 unchanged.
      id = R.id.store_offline_close_button;
      ImageView storeOfflineCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (storeOfflineCloseButton == null) {
        break missingId;
      }

      id = R.id.textView33;
      TextView textView33 = ViewBindings.findChildViewById(rootView, id);
      if (textView33 == null) {
        break missingId;
      }

      id = R.id.textView36;
      TextView textView36 = ViewBindings.findChildViewById(rootView, id);
      if (textView36 == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. The root must be a CardView or this cast
      // throws.
      return new StoreOfflineStatusWindowBinding((CardView) rootView, imageView2,
          storeOfflineCloseButton, textView33, textView36);
    }
    // id holds the failing lookup. For example, if textView36 is absent, the first three pass and
    // R.id.textView36 is the name reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
