/*
 * Maps the dialog_main_store_select layout onto five typed views and a ConstraintLayout root.
 * inflate builds the tree and passes the root to bind, which resolves the ids one by one and
 * creates the object only if none is missing. The instance then exposes a search box, a list, an
 * image and two text views as fixed fields.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

public final class DialogMainStoreSelectBinding implements ViewBinding {
  /**
   * Outermost layout view, reachable through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView9;

  @NonNull
  public final TextView resetSelectionButton;

  @NonNull
  public final SearchView storeSearchView;

  @NonNull
  public final ListView storesListView;

  @NonNull
  public final TextView textView25;

  /**
   * Private and reached from bind only, after each of the five lookups returned a view.
   */
  private DialogMainStoreSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView9, @NonNull TextView resetSelectionButton,
      @NonNull SearchView storeSearchView, @NonNull ListView storesListView,
      @NonNull TextView textView25) {
    this.rootView = rootView;
    this.imageView9 = imageView9;
    this.resetSelectionButton = resetSelectionButton;
    this.storeSearchView = storeSearchView;
    this.storesListView = storesListView;
    this.textView25 = textView25;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and no attachment; the caller decides where getRoot is placed.
   */
  @NonNull
  public static DialogMainStoreSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMainStoreSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned value is the layout root, not the parent; attachment, when
    // asked for, is done by addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_main_store_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMainStoreSelectBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.imageView9;
      ImageView imageView9 = ViewBindings.findChildViewById(rootView, id);
      if (imageView9 == null) {
        break missingId;
      }

      id = R.id.resetSelectionButton;
      TextView resetSelectionButton = ViewBindings.findChildViewById(rootView, id);
      if (resetSelectionButton == null) {
        break missingId;
      }

      id = R.id.store_search_view;
      SearchView storeSearchView = ViewBindings.findChildViewById(rootView, id);
      if (storeSearchView == null) {
        break missingId;
      }

      id = R.id.stores_list_view;
      ListView storesListView = ViewBindings.findChildViewById(rootView, id);
      if (storesListView == null) {
        break missingId;
      }

      id = R.id.textView25;
      TextView textView25 = ViewBindings.findChildViewById(rootView, id);
      if (textView25 == null) {
        break missingId;
      }

      // Casting only after the five lookups succeed; a root of another class fails here.
      return new DialogMainStoreSelectBinding((ConstraintLayout) rootView, imageView9,
          resetSelectionButton, storeSearchView, storesListView, textView25);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means a caller of inflate or bind either gets a complete
    // binding or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
