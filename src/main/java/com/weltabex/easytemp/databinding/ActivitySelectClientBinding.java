/*
 * Binds the views of the activity_select_client layout under a ConstraintLayout root: a filter
 * text field, a list, a text view and an app bar. The app bar is an included layout reached
 * through its own AppBarSelectStoreBinding. The inflate methods create the hierarchy and hand its
 * root to bind. bind finds each child by ID, wraps the app bar view in its nested binding, and
 * throws on the first ID it cannot find.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

public final class ActivitySelectClientBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText clientFilter;

  @NonNull
  public final RecyclerView clientsRecycler;

  /**
   * Holds a nested binding rather than a plain view, so the app bar's own child views are reached
   * through this object.
   */
  @NonNull
  public final AppBarSelectStoreBinding selectClientAppBar;

  @NonNull
  public final TextView textView;

  private ActivitySelectClientBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText clientFilter, @NonNull RecyclerView clientsRecycler,
      @NonNull AppBarSelectStoreBinding selectClientAppBar, @NonNull TextView textView) {
    this.rootView = rootView;
    this.clientFilter = clientFilter;
    this.clientsRecycler = clientsRecycler;
    this.selectClientAppBar = selectClientAppBar;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectClientBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached and gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectClientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root as the return value for bind; attaching, when asked for, is
    // done separately.
    View root = inflater.inflate(R.layout.activity_select_client, parent, false);
    // A null parent with attachToParent true makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectClientBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.clientFilter;
      EditText clientFilter = ViewBindings.findChildViewById(rootView, id);
      if (clientFilter == null) {
        break missingId;
      }

      id = R.id.clientsRecycler;
      RecyclerView clientsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (clientsRecycler == null) {
        break missingId;
      }

      id = R.id.select_client_app_bar;
      // Kept as a plain View because it is only passed on to the nested binding's bind.
      View selectClientAppBar = ViewBindings.findChildViewById(rootView, id);
      if (selectClientAppBar == null) {
        break missingId;
      }
      // Failures inside the nested bind come from that call itself and never reach the reporting
      // code below.
      AppBarSelectStoreBinding binding_selectClientAppBar = AppBarSelectStoreBinding.bind(selectClientAppBar);

      // id is reassigned only after the nested binding succeeds, so a later failure is not
      // reported under the app bar's ID.
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root element is not a ConstraintLayout.
      return new ActivitySelectClientBinding((ConstraintLayout) rootView, clientFilter,
          clientsRecycler, binding_selectClientAppBar, textView);
    }
    // Reached only through a break, with id naming the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
