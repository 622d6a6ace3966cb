/*
 * Gives typed access to the views of a vehicle dashboard card: a MaterialCardView root holding a
 * title, count, status text and icon, two progress bars, a details link and two ConstraintLayouts.
 * inflate creates the layout and hands its root to bind. bind resolves each required child by ID
 * in declaration order and throws a NullPointerException with the resource name of the first one
 * it cannot find. The root is stored twice, as the private rootView returned by getRoot and as the
 * public vehicleCard field, and both hold the same object.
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

public final class VehicleDashboardCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ProgressBar progressVehiclesSpinner;

  /**
   * Same object as the root: bind assigns the root view here instead of searching for a child, so
   * changes made through vehicleCard and through getRoot affect one view.
   */
  @NonNull
  public final MaterialCardView vehicleCard;

  @NonNull
  public final ConstraintLayout vehicleCardConstraintLayout7;

  @NonNull
  public final TextView vehicleCardCount;

  @NonNull
  public final LinearLayout vehicleCardDetailsLink;

  @NonNull
  public final ConstraintLayout vehicleCardIcon;

  @NonNull
  public final ProgressBar vehicleCardProgressBar;

  @NonNull
  public final TextView vehicleCardStatus;

  @NonNull
  public final ImageView vehicleCardStatusIcon;

  @NonNull
  public final TextView vehicleCardTitle;

  private VehicleDashboardCardBinding(@NonNull MaterialCardView rootView,
      @NonNull ProgressBar progressVehiclesSpinner, @NonNull MaterialCardView vehicleCard,
      @NonNull ConstraintLayout vehicleCardConstraintLayout7, @NonNull TextView vehicleCardCount,
      @NonNull LinearLayout vehicleCardDetailsLink, @NonNull ConstraintLayout vehicleCardIcon,
      @NonNull ProgressBar vehicleCardProgressBar, @NonNull TextView vehicleCardStatus,
      @NonNull ImageView vehicleCardStatusIcon, @NonNull TextView vehicleCardTitle) {
    this.rootView = rootView;
    this.progressVehiclesSpinner = progressVehiclesSpinner;
    this.vehicleCard = vehicleCard;
    this.vehicleCardConstraintLayout7 = vehicleCardConstraintLayout7;
    this.vehicleCardCount = vehicleCardCount;
    this.vehicleCardDetailsLink = vehicleCardDetailsLink;
    this.vehicleCardIcon = vehicleCardIcon;
    this.vehicleCardProgressBar = vehicleCardProgressBar;
    this.vehicleCardStatus = vehicleCardStatus;
    this.vehicleCardStatusIcon = vehicleCardStatusIcon;
    this.vehicleCardTitle = vehicleCardTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static VehicleDashboardCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VehicleDashboardCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters during inflation; when attachToParent is true the
    // view is added afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.vehicle_dashboard_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VehicleDashboardCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its ID in id before searching, so a break out of this block leaves the
    // missing child's ID behind for the error message.
    missingId: {
      id = R.id.progress_vehicles_spinner;
      ProgressBar progressVehiclesSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressVehiclesSpinner == null) {
        break missingId;
      }

      // The root is cast rather than looked up, because findChildViewById searches only the root's
      // descendants. A root that is not a MaterialCardView throws ClassCastException here, before
      // the remaining lookups run.
      MaterialCardView vehicleCard = (MaterialCardView) rootView;

      id = R.id.vehicle_card_constraintLayout7;
      ConstraintLayout vehicleCardConstraintLayout7 = ViewBindings.findChildViewById(rootView, id);
      if (vehicleCardConstraintLayout7 == null) {
        break missingId;
      }

      id = R.id.vehicle_card_count;
      TextView vehicleCardCount = ViewBindings.findChildViewById(rootView, id);
      if (vehicleCardCount == null) {
        break missingId;
      }

      id = R.id.vehicle_card_details_link;
      LinearLayout vehicleCardDetailsLink = ViewBindings.findChildViewById(rootView, id);
      if (vehicleCardDetailsLink == null) {
        break missingId;
      }

      id = R.id.vehicle_card_icon;
      ConstraintLayout vehicleCardIcon = ViewBindings.findChildViewById(rootView, id);
      if (vehicleCardIcon == null) {
        break missingId;
      }

      id = R.id.vehicle_card_progress_bar;
      ProgressBar vehicleCardProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (vehicleCardProgressBar == null) {
        break missingId;
      }

      id = R.id.vehicle_card_status;
      TextView vehicleCardStatus = ViewBindings.findChildViewById(rootView, id);
      if (vehicleCardStatus == null) {
        break missingId;
      }

      id = R.id.vehicle_card_status_icon;
      ImageView vehicleCardStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (vehicleCardStatusIcon == null) {
        break missingId;
      }

      id = R.id.vehicle_card_title;
      TextView vehicleCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (vehicleCardTitle == null) {
        break missingId;
      }

      // The root is cast a second time for the private field; by this point the same cast has
      // already succeeded for vehicleCard.
      return new VehicleDashboardCardBinding((MaterialCardView) rootView, progressVehiclesSpinner,
          vehicleCard, vehicleCardConstraintLayout7, vehicleCardCount, vehicleCardDetailsLink,
          vehicleCardIcon, vehicleCardProgressBar, vehicleCardStatus, vehicleCardStatusIcon,
          vehicleCardTitle);
    }
    // Reached only through a break, so id is the one whose lookup returned null. For example, a
    // layout lacking vehicle_card_status fails here after the count, details link, icon and
    // progress bar were all found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
