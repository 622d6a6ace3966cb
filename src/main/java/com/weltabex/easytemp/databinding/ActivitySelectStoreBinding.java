/*
 * Binds the activity_select_store layout's app bar, filter text field and list under a
 * ConstraintLayout root. The app bar is wrapped in an AppBarSelectStoreBinding. The inflate
 * methods create the hierarchy and pass its root to bind. bind resolves the views in a fixed
 * order, checking the app bar first, and throws on the first ID it cannot find.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

public final class ActivitySelectStoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding, so the app bar's inner views are reached through this field rather than by
   * their own lookups.
   */
  @NonNull
  public final AppBarSelectStoreBinding selectStoreAppBar;

  @NonNull
  public final EditText storeFilter;

  @NonNull
  public final RecyclerView storesRecycler;

  private ActivitySelectStoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarSelectStoreBinding selectStoreAppBar, @NonNull EditText storeFilter,
      @NonNull RecyclerView storesRecycler) {
    this.rootView = rootView;
    this.selectStoreAppBar = selectStoreAppBar;
    this.storeFilter = storeFilter;
    this.storesRecycler = storesRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectStoreBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is returned detached and gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false returns the new root rather than the parent, which is what bind expects.
    View root = inflater.inflate(R.layout.activity_select_store, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectStoreBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.select_store_app_bar;
      // The view is kept as a plain View and handed to the nested binding, which checks its
      // children itself.
      View selectStoreAppBar = ViewBindings.findChildViewById(rootView, id);
      if (selectStoreAppBar == null) {
        break missingId;
      }
      // Runs before the other lookups, so a broken app bar fails here before storeFilter or
      // storesRecycler is checked.
      AppBarSelectStoreBinding binding_selectStoreAppBar = AppBarSelectStoreBinding.bind(selectStoreAppBar);

      id = R.id.storeFilter;
      EditText storeFilter = ViewBindings.findChildViewById(rootView, id);
      if (storeFilter == null) {
        break missingId;
      }

      id = R.id.storesRecycler;
      RecyclerView storesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (storesRecycler == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the layout's root is a ConstraintLayout.
      return new ActivitySelectStoreBinding((ConstraintLayout) rootView, binding_selectStoreAppBar,
          storeFilter, storesRecycler);
    }
    // id holds the failing lookup; for example, if only storesRecycler is missing, its full
    // resource name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
