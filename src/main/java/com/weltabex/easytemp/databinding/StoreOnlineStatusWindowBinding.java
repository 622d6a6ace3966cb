/*
 * Holds typed references to the views of the store online status window layout: a CardView root
 * holding two ImageViews and a TextView. Both inflate overloads create the layout and pass its
 * root to bind, and bind can also wrap a view that is already inflated. bind looks up each child
 * by ID and throws a NullPointerException naming the resource of the first child it cannot find.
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

public final class StoreOnlineStatusWindowBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView storeOnlineCloseButton;

  @NonNull
  public final TextView textView33;

  private StoreOnlineStatusWindowBinding(@NonNull CardView rootView,
      @NonNull ImageView imageView2, @NonNull ImageView storeOnlineCloseButton,
      @NonNull TextView textView33) {
    this.rootView = rootView;
    this.imageView2 = imageView2;
    this.storeOnlineCloseButton = storeOnlineCloseButton;
    this.textView33 = textView33;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreOnlineStatusWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreOnlineStatusWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false gives the view the parent's layout parameters
    // without adding it to the parent. The addView call below does the adding only when asked, and
    // it needs a non-null parent.
    View root = inflater.inflate(R.layout.store_online_status_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreOnlineStatusWindowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labelled block exits at the first missing child, and id still holds that child's ID so
    // the code after the block can report it.
    missingId: {
      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.store_online_close_button;
      ImageView storeOnlineCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (storeOnlineCloseButton == null) {
        break missingId;
      }

      id = R.id.textView33;
      TextView textView33 = ViewBindings.findChildViewById(rootView, id);
      if (textView33 == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a CardView; any other root type throws
      // ClassCastException here.
      return new StoreOnlineStatusWindowBinding((CardView) rootView, imageView2,
          storeOnlineCloseButton, textView33);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
