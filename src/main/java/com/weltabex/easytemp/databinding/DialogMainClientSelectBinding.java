/*
 * Connects the dialog_main_client_select layout to eight typed views and its ConstraintLayout
 * root. inflate creates the tree from that layout and forwards the root to bind, which resolves
 * each id beneath it and builds the instance only when all are found. The fields cover a search
 * box, a list, two images, two text views and two nested layouts; they are set once in the
 * constructor and not reassigned.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

public final class DialogMainClientSelectBinding implements ViewBinding {
  /**
   * Root of the inflated tree; it is the view that getRoot returns and that a caller attaches or
   * shows.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clientConstraintLayout;

  @NonNull
  public final ImageView clientMenuButton;

  @NonNull
  public final LinearLayout clientNameLayout;

  /**
   * The framework android.widget.SearchView, not the AndroidX one, so the layout must declare this
   * class or a subclass.
   */
  @NonNull
  public final SearchView clientSearchView;

  @NonNull
  public final ListView clientsListView;

  @NonNull
  public final ImageView expandImage;

  @NonNull
  public final TextView selectedClientName;

  @NonNull
  public final TextView textView25;

  /**
   * Only bind calls this, and only after all eight lookups are non-null, so every public field is
   * set.
   */
  private DialogMainClientSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clientConstraintLayout, @NonNull ImageView clientMenuButton,
      @NonNull LinearLayout clientNameLayout, @NonNull SearchView clientSearchView,
      @NonNull ListView clientsListView, @NonNull ImageView expandImage,
      @NonNull TextView selectedClientName, @NonNull TextView textView25) {
    this.rootView = rootView;
    this.clientConstraintLayout = clientConstraintLayout;
    this.clientMenuButton = clientMenuButton;
    this.clientNameLayout = clientNameLayout;
    this.clientSearchView = clientSearchView;
    this.clientsListView = clientsListView;
    this.expandImage = expandImage;
    this.selectedClientName = selectedClientName;
    this.textView25 = textView25;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attachment, so the root has no layout params from a container.
   */
  @NonNull
  public static DialogMainClientSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMainClientSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the parent shape the root's layout params while
    // inflate still returns the root itself; addView then attaches it by hand. parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_main_client_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMainClientSelectBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.client_constraint_layout;
      ConstraintLayout clientConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (clientConstraintLayout == null) {
        break missingId;
      }

      id = R.id.clientMenuButton;
      ImageView clientMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (clientMenuButton == null) {
        break missingId;
      }

      id = R.id.client_name_layout;
      LinearLayout clientNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (clientNameLayout == null) {
        break missingId;
      }

      id = R.id.client_search_view;
      SearchView clientSearchView = ViewBindings.findChildViewById(rootView, id);
      if (clientSearchView == null) {
        break missingId;
      }

      id = R.id.clients_list_view;
      ListView clientsListView = ViewBindings.findChildViewById(rootView, id);
      if (clientsListView == null) {
        break missingId;
      }

      id = R.id.expand_image;
      ImageView expandImage = ViewBindings.findChildViewById(rootView, id);
      if (expandImage == null) {
        break missingId;
      }

      id = R.id.selected_client_name;
      TextView selectedClientName = ViewBindings.findChildViewById(rootView, id);
      if (selectedClientName == null) {
        break missingId;
      }

      id = R.id.textView25;
      TextView textView25 = ViewBindings.findChildViewById(rootView, id);
      if (textView25 == null) {
        break missingId;
      }

      // rootView is cast only here, after every lookup succeeds; a non-ConstraintLayout root
      // throws ClassCastException.
      return new DialogMainClientSelectBinding((ConstraintLayout) rootView, clientConstraintLayout,
          clientMenuButton, clientNameLayout, clientSearchView, clientsListView, expandImage,
          selectedClientName, textView25);
    }
    // Converts the int id into its full resource name so the exception points at the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
