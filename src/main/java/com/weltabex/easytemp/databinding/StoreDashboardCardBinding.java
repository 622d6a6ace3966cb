/*
 * Binds the store_dashboard_card layout to typed fields. The layout is a MaterialCardView holding
 * a title, count, status text and icon, two progress bars, a details link and two
 * ConstraintLayouts. inflate builds the tree and passes it to bind, which resolves each child in
 * turn and throws naming the first one absent. The card appears twice: once as the private root
 * returned by getRoot and once as the public storeCard field, both taken from the same rootView.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.weltabex.easytemp.R;

public final class StoreDashboardCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ProgressBar progressStoresSpinner;

  /**
   * This is the same object as rootView, reachable as a field without calling getRoot.
   */
  @NonNull
  public final MaterialCardView storeCard;

  @NonNull
  public final ConstraintLayout storeCardConstraintLayout7;

  @NonNull
  public final TextView storeCardCount;

  @NonNull
  public final LinearLayout storeCardDetailsLink;

  @NonNull
  public final ConstraintLayout storeCardIcon;

  @NonNull
  public final ProgressBar storeCardProgressBar;

  @NonNull
  public final TextView storeCardStatus;

  @NonNull
  public final ImageView storeCardStatusIcon;

  @NonNull
  public final TextView storeCardTitle;

  /**
   * bind passes arguments in this order. Two ProgressBars, two ConstraintLayouts and three
   * TextViews share types, so swapping same-typed arguments would compile yet bind the wrong
   * views.
   */
  private StoreDashboardCardBinding(@NonNull MaterialCardView rootView,
      @NonNull ProgressBar progressStoresSpinner, @NonNull MaterialCardView storeCard,
      @NonNull ConstraintLayout storeCardConstraintLayout7, @NonNull TextView storeCardCount,
      @NonNull LinearLayout storeCardDetailsLink, @NonNull ConstraintLayout storeCardIcon,
      @NonNull ProgressBar storeCardProgressBar, @NonNull TextView storeCardStatus,
      @NonNull ImageView storeCardStatusIcon, @NonNull TextView storeCardTitle) {
    this.rootView = rootView;
    this.progressStoresSpinner = progressStoresSpinner;
    this.storeCard = storeCard;
    this.storeCardConstraintLayout7 = storeCardConstraintLayout7;
    this.storeCardCount = storeCardCount;
    this.storeCardDetailsLink = storeCardDetailsLink;
    this.storeCardIcon = storeCardIcon;
    this.storeCardProgressBar = storeCardProgressBar;
    this.storeCardStatus = storeCardStatus;
    this.storeCardStatusIcon = storeCardStatusIcon;
    this.storeCardTitle = storeCardTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreDashboardCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreDashboardCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only provides layout params here; attaching is left to the addView
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.store_dashboard_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreDashboardCardBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.progressStoresSpinner;
      ProgressBar progressStoresSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressStoresSpinner == null) {
        break missingId;
      }

      // No lookup is made for the card. findChildViewById searches only below rootView, so the
      // root's own id would never be found; the root is cast and used directly. id is not updated
      // because this step has no null case.
      MaterialCardView storeCard = (MaterialCardView) rootView;

      // Lookups depend on the resource ids, which use underscores such as
      // store_card_constraintLayout7, not on the camel-case field names. Renaming an id in the
      // layout changes which view is found.
      id = R.id.store_card_constraintLayout7;
      ConstraintLayout storeCardConstraintLayout7 = ViewBindings.findChildViewById(rootView, id);
      if (storeCardConstraintLayout7 == null) {
        break missingId;
      }

      id = R.id.store_card_count;
      TextView storeCardCount = ViewBindings.findChildViewById(rootView, id);
      if (storeCardCount == null) {
        break missingId;
      }

      id = R.id.store_card_details_link;
      LinearLayout storeCardDetailsLink = ViewBindings.findChildViewById(rootView, id);
      if (storeCardDetailsLink == null) {
        break missingId;
      }

      id = R.id.store_card_icon;
      ConstraintLayout storeCardIcon = ViewBindings.findChildViewById(rootView, id);
      if (storeCardIcon == null) {
        break missingId;
      }

      id = R.id.store_card_progress_bar;
      ProgressBar storeCardProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (storeCardProgressBar == null) {
        break missingId;
      }

      id = R.id.store_card_status;
      TextView storeCardStatus = ViewBindings.findChildViewById(rootView, id);
      if (storeCardStatus == null) {
        break missingId;
      }

      id = R.id.store_card_status_icon;
      ImageView storeCardStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (storeCardStatusIcon == null) {
        break missingId;
      }

      id = R.id.store_card_title;
      TextView storeCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (storeCardTitle == null) {
        break missingId;
      }

      // The root appears twice in this call: once cast as rootView and once as the storeCard taken
      // from it, so both fields refer to the same card.
      return new StoreDashboardCardBinding((MaterialCardView) rootView, progressStoresSpinner,
          storeCard, storeCardConstraintLayout7, storeCardCount, storeCardDetailsLink,
          storeCardIcon, storeCardProgressBar, storeCardStatus, storeCardStatusIcon,
          storeCardTitle);
    }
    // For example, if store_card_status_icon is absent, the seven earlier checks pass, id holds
    // R.id.store_card_status_icon when the break fires, and that name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
