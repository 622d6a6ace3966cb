/*
 * Binds the activity_select_ticket_reason layout under a ConstraintLayout root: an app bar, a text
 * view and a list. The app bar is wrapped in the same AppBarSelectStoreBinding type used for an
 * included app bar. Both inflate methods end in bind. bind resolves the app bar first, builds its
 * nested binding, then finds the remaining views in order, throwing on the first one that is
 * absent.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

public final class ActivitySelectTicketReasonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Its type is AppBarSelectStoreBinding, so the included view must have that binding's expected
   * children, or its bind fails.
   */
  @NonNull
  public final AppBarSelectStoreBinding selectTicketReasonAppBar;

  @NonNull
  public final TextView textView40;

  @NonNull
  public final RecyclerView ticketReasonsList;

  private ActivitySelectTicketReasonBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarSelectStoreBinding selectTicketReasonAppBar, @NonNull TextView textView40,
      @NonNull RecyclerView ticketReasonsList) {
    this.rootView = rootView;
    this.selectTicketReasonAppBar = selectTicketReasonAppBar;
    this.textView40 = textView40;
    this.ticketReasonsList = ticketReasonsList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectTicketReasonBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the root stays unattached and gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectTicketReasonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root as the return value that bind works on.
    View root = inflater.inflate(R.layout.activity_select_ticket_reason, parent, false);
    // Passing true with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectTicketReasonBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.select_ticket_reason_app_bar;
      View selectTicketReasonAppBar = ViewBindings.findChildViewById(rootView, id);
      if (selectTicketReasonAppBar == null) {
        break missingId;
      }
      // Errors from the nested bind come from that call itself, not from the reporting code at the
      // end of this method.
      AppBarSelectStoreBinding binding_selectTicketReasonAppBar = AppBarSelectStoreBinding.bind(selectTicketReasonAppBar);

      id = R.id.textView40;
      TextView textView40 = ViewBindings.findChildViewById(rootView, id);
      if (textView40 == null) {
        break missingId;
      }

      // Checked last, so it is reported only when the app bar and textView40 were both found.
      id = R.id.ticket_reasons_list;
      RecyclerView ticketReasonsList = ViewBindings.findChildViewById(rootView, id);
      if (ticketReasonsList == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root element is not a ConstraintLayout.
      return new ActivitySelectTicketReasonBinding((ConstraintLayout) rootView,
          binding_selectTicketReasonAppBar, textView40, ticketReasonsList);
    }
    // Only reached through a break; id names the first lookup, in the order above, that found no
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
