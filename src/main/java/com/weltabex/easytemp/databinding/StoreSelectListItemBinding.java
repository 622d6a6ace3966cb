/*
 * Wraps the store selection list item layout, whose root is a single TextView, so there are no
 * children to look up and getRoot returns that text view itself.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.weltabex.easytemp.R;

public final class StoreSelectListItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private StoreSelectListItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreSelectListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreSelectListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters without receiving the view; it is added only when
    // attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.store_select_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreSelectListItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView fails here with ClassCastException, while a null root is
    // rejected just above with the parameter's name.
    return new StoreSelectListItemBinding((TextView) rootView);
  }
}
