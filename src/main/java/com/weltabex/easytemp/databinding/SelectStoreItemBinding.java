/*
 * Binds the select_store_item layout, a ConstraintLayout row with a selection background, a store
 * image, a store name and a company label, to typed final fields. inflate builds the tree and
 * passes the root to bind. bind resolves the four children in field order and either returns a
 * fully populated binding or throws for the first child that is absent. The labelled block lets
 * every failed lookup share one error path.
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

public final class SelectStoreItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View selectedBackground;

  @NonNull
  public final TextView storeCompany;

  @NonNull
  public final ImageView storeImage;

  @NonNull
  public final TextView storeName;

  /**
   * The constructor is private, so instances come only from bind, after every child has been
   * checked for null.
   */
  private SelectStoreItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View selectedBackground, @NonNull TextView storeCompany,
      @NonNull ImageView storeImage, @NonNull TextView storeName) {
    this.rootView = rootView;
    this.selectedBackground = selectedBackground;
    this.storeCompany = storeCompany;
    this.storeImage = storeImage;
    this.storeName = storeName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectStoreItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectStoreItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false defers attaching: a given parent only shapes the root's layout params until addView
    // runs, and a true flag with a null parent cannot be honoured.
    View root = inflater.inflate(R.layout.select_store_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectStoreItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in the order selectedBackground, storeCompany, storeImage, storeName. If two
      // views are missing, only the first in this order is reported.
      id = R.id.selectedBackground;
      View selectedBackground = ViewBindings.findChildViewById(rootView, id);
      if (selectedBackground == null) {
        break missingId;
      }

      id = R.id.storeCompany;
      TextView storeCompany = ViewBindings.findChildViewById(rootView, id);
      if (storeCompany == null) {
        break missingId;
      }

      id = R.id.storeImage;
      ImageView storeImage = ViewBindings.findChildViewById(rootView, id);
      if (storeImage == null) {
        break missingId;
      }

      id = R.id.storeName;
      TextView storeName = ViewBindings.findChildViewById(rootView, id);
      if (storeName == null) {
        break missingId;
      }

      return new SelectStoreItemBinding((ConstraintLayout) rootView, selectedBackground,
          storeCompany, storeImage, storeName);
    }
    // getResourceName turns the integer id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
