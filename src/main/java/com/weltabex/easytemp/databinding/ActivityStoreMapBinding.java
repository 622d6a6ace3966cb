/*
 * Binds the views of the store map layout to typed, final fields, so callers can reach each view
 * without doing their own lookups. Either inflate method builds the view tree from
 * R.layout.activity_store_map and passes its root to bind. bind looks up every required child by
 * ID in a fixed order, then calls the private constructor with all the results. Because only bind
 * can reach the constructor, an instance exists only when every lookup succeeded; otherwise bind
 * throws and returns nothing. An instance holds only references to views in the inflated tree and
 * keeps no other state.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

/**
 * The class is final and its constructor is private, so bind is the only way to create one. Every
 * public field is therefore a live view from the same tree that getRoot returns.
 */
public final class ActivityStoreMapBinding implements ViewBinding {
  /**
   * getRoot returns this field. bind stores the view it was given here after casting it to
   * ConstraintLayout, so this is the same object as mapConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button;

  /**
   * Declared as a ConstraintLayout, not a Button, so code that reaches it gets layout and View
   * methods only.
   */
  @NonNull
  public final ConstraintLayout detailsButton;

  @NonNull
  public final ImageView imageView11;

  @NonNull
  public final ImageView imageView12;

  @NonNull
  public final ImageView imageView6;

  /**
   * Holds only the container view. The binding keeps no reference to any fragment placed inside
   * it.
   */
  @NonNull
  public final FragmentContainerView map;

  /**
   * This view is not looked up. bind assigns the root view here, so this field and getRoot return
   * the same object.
   */
  @NonNull
  public final ConstraintLayout mapConstraintLayout;

  @NonNull
  public final ConstraintLayout mapDetailsInfo;

  @NonNull
  public final ConstraintLayout mapLoadingConstraintLayout;

  /**
   * The fridge nickname group is a display TextView, three ImageViews and an EditText. Each is
   * found on its own by ID, and the binding sets no visibility or listeners on any of them.
   */
  @NonNull
  public final TextView mdiFridgeNickname;

  @NonNull
  public final ImageView mdiFridgeNicknameEditButton;

  @NonNull
  public final ImageView mdiFridgeNicknameEditCancel;

  @NonNull
  public final ImageView mdiFridgeNicknameEditDone;

  @NonNull
  public final EditText mdiFridgeNicknameEditText;

  @NonNull
  public final ConstraintLayout mdiModuleEditLayout;

  @NonNull
  public final ImageView mdiModuleIcon;

  /**
   * The module nickname group follows the same pattern as the fridge one: a display TextView,
   * three ImageViews and an EditText, each bound on its own.
   */
  @NonNull
  public final TextView mdiModuleNickname;

  @NonNull
  public final ImageView mdiModuleNicknameEditButton;

  @NonNull
  public final ImageView mdiModuleNicknameEditCancel;

  @NonNull
  public final ImageView mdiModuleNicknameEditDone;

  @NonNull
  public final EditText mdiModuleNicknameEditText;

  @NonNull
  public final TextView mdiModuleTitle;

  @NonNull
  public final TextView mdiProduct;

  @NonNull
  public final TextView mdiSection;

  @NonNull
  public final ImageView mdiSensorIcon;

  @NonNull
  public final TextView mdiStatus;

  @NonNull
  public final ImageView mdiStatusIcon;

  @NonNull
  public final TextView mdiStatusTitle;

  @NonNull
  public final TextView mdiTemperature;

  @NonNull
  public final ImageView mdiTemperatureImage;

  @NonNull
  public final ConstraintLayout mdiTitleEditLayout;

  @NonNull
  public final ConstraintLayout mdiTitleLayout;

  @NonNull
  public final ConstraintLayout mdiTitleTextLayout;

  @NonNull
  public final ConstraintLayout moduleNicknameConstraintLayout;

  @NonNull
  public final LinearLayout moduleNicknameLinearLayout;

  @NonNull
  public final TextView noMapTextView;

  /**
   * These are five period TextViews. bind finds each one by ID anywhere under the root, whichever
   * parent holds it, and period_layout is looked up as a separate view.
   */
  @NonNull
  public final TextView period2Weeks;

  @NonNull
  public final TextView periodCustom;

  @NonNull
  public final TextView periodDay;

  @NonNull
  public final LinearLayout periodLayout;

  @NonNull
  public final TextView periodMonth;

  @NonNull
  public final TextView periodWeek;

  @NonNull
  public final LinearLayout productLinearLayout;

  @NonNull
  public final LinearLayout sectionLinearLayout;

  @NonNull
  public final LinearLayout statusLinearLayout;

  @NonNull
  public final LinearLayout temperatureLinearLayout;

  @NonNull
  public final TextView textView15;

  @NonNull
  public final TextView textView18;

  @NonNull
  public final ProgressBar validationProgressBar;

  /**
   * The constructor only stores references and checks nothing, because bind has already rejected
   * nulls before calling it. Argument order must match the call at the end of bind. Many
   * neighbouring parameters share a type, such as runs of TextViews, so swapped arguments would
   * still compile and silently bind the wrong view.
   */
  private ActivityStoreMapBinding(@NonNull ConstraintLayout rootView, @NonNull Button button,
      @NonNull ConstraintLayout detailsButton, @NonNull ImageView imageView11,
      @NonNull ImageView imageView12, @NonNull ImageView imageView6,
      @NonNull FragmentContainerView map, @NonNull ConstraintLayout mapConstraintLayout,
      @NonNull ConstraintLayout mapDetailsInfo,
      @NonNull ConstraintLayout mapLoadingConstraintLayout, @NonNull TextView mdiFridgeNickname,
      @NonNull ImageView mdiFridgeNicknameEditButton,
      @NonNull ImageView mdiFridgeNicknameEditCancel, @NonNull ImageView mdiFridgeNicknameEditDone,
      @NonNull EditText mdiFridgeNicknameEditText,
      @NonNull ConstraintLayout mdiModuleEditLayout, @NonNull ImageView mdiModuleIcon,
      @NonNull TextView mdiModuleNickname, @NonNull ImageView mdiModuleNicknameEditButton,
      @NonNull ImageView mdiModuleNicknameEditCancel,
      @NonNull ImageView mdiModuleNicknameEditDone, @NonNull EditText mdiModuleNicknameEditText,
      @NonNull TextView mdiModuleTitle, @NonNull TextView mdiProduct, @NonNull TextView mdiSection,
      @NonNull ImageView mdiSensorIcon, @NonNull TextView mdiStatus,
      @NonNull ImageView mdiStatusIcon, @NonNull TextView mdiStatusTitle,
      @NonNull TextView mdiTemperature, @NonNull ImageView mdiTemperatureImage,
      @NonNull ConstraintLayout mdiTitleEditLayout, @NonNull ConstraintLayout mdiTitleLayout,
      @NonNull ConstraintLayout mdiTitleTextLayout,
      @NonNull ConstraintLayout moduleNicknameConstraintLayout,
      @NonNull LinearLayout moduleNicknameLinearLayout, @NonNull TextView noMapTextView,
      @NonNull TextView period2Weeks, @NonNull TextView periodCustom, @NonNull TextView periodDay,
      @NonNull LinearLayout periodLayout, @NonNull TextView periodMonth,
      @NonNull TextView periodWeek, @NonNull LinearLayout productLinearLayout,
      @NonNull LinearLayout sectionLinearLayout, @NonNull LinearLayout statusLinearLayout,
      @NonNull LinearLayout temperatureLinearLayout, @NonNull TextView textView15,
      @NonNull TextView textView18, @NonNull ProgressBar validationProgressBar) {
    // bind passes the same object for rootView and mapConstraintLayout.
    this.rootView = rootView;
    this.button = button;
    this.detailsButton = detailsButton;
    this.imageView11 = imageView11;
    this.imageView12 = imageView12;
    this.imageView6 = imageView6;
    this.map = map;
    this.mapConstraintLayout = mapConstraintLayout;
    this.mapDetailsInfo = mapDetailsInfo;
    this.mapLoadingConstraintLayout = mapLoadingConstraintLayout;
    this.mdiFridgeNickname = mdiFridgeNickname;
    this.mdiFridgeNicknameEditButton = mdiFridgeNicknameEditButton;
    this.mdiFridgeNicknameEditCancel = mdiFridgeNicknameEditCancel;
    this.mdiFridgeNicknameEditDone = mdiFridgeNicknameEditDone;
    this.mdiFridgeNicknameEditText = mdiFridgeNicknameEditText;
    this.mdiModuleEditLayout = mdiModuleEditLayout;
    this.mdiModuleIcon = mdiModuleIcon;
    this.mdiModuleNickname = mdiModuleNickname;
    this.mdiModuleNicknameEditButton = mdiModuleNicknameEditButton;
    this.mdiModuleNicknameEditCancel = mdiModuleNicknameEditCancel;
    this.mdiModuleNicknameEditDone = mdiModuleNicknameEditDone;
    this.mdiModuleNicknameEditText = mdiModuleNicknameEditText;
    this.mdiModuleTitle = mdiModuleTitle;
    this.mdiProduct = mdiProduct;
    this.mdiSection = mdiSection;
    this.mdiSensorIcon = mdiSensorIcon;
    this.mdiStatus = mdiStatus;
    this.mdiStatusIcon = mdiStatusIcon;
    this.mdiStatusTitle = mdiStatusTitle;
    this.mdiTemperature = mdiTemperature;
    this.mdiTemperatureImage = mdiTemperatureImage;
    this.mdiTitleEditLayout = mdiTitleEditLayout;
    this.mdiTitleLayout = mdiTitleLayout;
    this.mdiTitleTextLayout = mdiTitleTextLayout;
    this.moduleNicknameConstraintLayout = moduleNicknameConstraintLayout;
    this.moduleNicknameLinearLayout = moduleNicknameLinearLayout;
    this.noMapTextView = noMapTextView;
    this.period2Weeks = period2Weeks;
    this.periodCustom = periodCustom;
    this.periodDay = periodDay;
    this.periodLayout = periodLayout;
    this.periodMonth = periodMonth;
    this.periodWeek = periodWeek;
    this.productLinearLayout = productLinearLayout;
    this.sectionLinearLayout = sectionLinearLayout;
    this.statusLinearLayout = statusLinearLayout;
    this.temperatureLinearLayout = temperatureLinearLayout;
    this.textView15 = textView15;
    this.textView18 = textView18;
    this.validationProgressBar = validationProgressBar;
  }

  /**
   * Returns the view that bind received, so it is the top of the tree that all the fields belong
   * to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attach. The root then gets no layout params from
   * a parent, and the caller must add it to a window or view.
   */
  @NonNull
  public static ActivityStoreMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, because parent.addView
   * would otherwise throw NullPointerException.
   */
  @NonNull
  public static ActivityStoreMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so LayoutInflater can build the root's layout params from it, but
    // attach is always false here. Attaching happens in the next step instead, so inflate returns
    // the layout root itself rather than the parent.
    View root = inflater.inflate(R.layout.activity_store_map, parent, false);
    if (attachToParent) {
      // The root is added before bind runs, so if bind then throws for a missing view, the root
      // stays attached to parent.
      parent.addView(root);
    }
    // bind does the lookups, and any missing view reaches the caller from here as a
    // NullPointerException.
    return bind(root);
  }

  /**
   * Works on a root from any source, including one the caller inflated. Preconditions: the root
   * must be a ConstraintLayout, since it is cast twice, and it must contain every ID listed below.
   * bind fails on the first missing view in lookup order, so a later missing ID is not reported
   * until the earlier ones are present. For example, if both details_button and map are absent,
   * the message names only details_button.
   */
  @NonNull
  public static ActivityStoreMapBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then names the view that was not found.
    int id;
    // A labeled block: each break skips the return below and lands on the throw.
    missingId: {
      id = R.id.button;
      // findChildViewById searches the root's descendants, and its result type is inferred from
      // the variable. A view with the right ID but a different class therefore fails with
      // ClassCastException here, not with the missing-view message.
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.details_button;
      ConstraintLayout detailsButton = ViewBindings.findChildViewById(rootView, id);
      if (detailsButton == null) {
        break missingId;
      }

      id = R.id.imageView11;
      ImageView imageView11 = ViewBindings.findChildViewById(rootView, id);
      if (imageView11 == null) {
        break missingId;
      }

      id = R.id.imageView12;
      ImageView imageView12 = ViewBindings.findChildViewById(rootView, id);
      if (imageView12 == null) {
        break missingId;
      }

      id = R.id.imageView6;
      ImageView imageView6 = ViewBindings.findChildViewById(rootView, id);
      if (imageView6 == null) {
        break missingId;
      }

      id = R.id.map;
      FragmentContainerView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      // The root itself fills this field. A root of another type throws ClassCastException here,
      // and only after the first six lookups have passed.
      ConstraintLayout mapConstraintLayout = (ConstraintLayout) rootView;

      // The remaining lookups follow the same pattern. Each one sets id first, so the throw below
      // reports the right name.
      id = R.id.map_details_info;
      ConstraintLayout mapDetailsInfo = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailsInfo == null) {
        break missingId;
      }

      id = R.id.mapLoadingConstraintLayout;
      ConstraintLayout mapLoadingConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (mapLoadingConstraintLayout == null) {
        break missingId;
      }

      id = R.id.mdi_fridge_nickname;
      TextView mdiFridgeNickname = ViewBindings.findChildViewById(rootView, id);
      if (mdiFridgeNickname == null) {
        break missingId;
      }

      id = R.id.mdi_fridge_nickname_edit_button;
      ImageView mdiFridgeNicknameEditButton = ViewBindings.findChildViewById(rootView, id);
      if (mdiFridgeNicknameEditButton == null) {
        break missingId;
      }

      id = R.id.mdi_fridge_nickname_edit_cancel;
      ImageView mdiFridgeNicknameEditCancel = ViewBindings.findChildViewById(rootView, id);
      if (mdiFridgeNicknameEditCancel == null) {
        break missingId;
      }

      id = R.id.mdi_fridge_nickname_edit_done;
      ImageView mdiFridgeNicknameEditDone = ViewBindings.findChildViewById(rootView, id);
      if (mdiFridgeNicknameEditDone == null) {
        break missingId;
      }

      id = R.id.mdi_fridge_nickname_edit_text;
      EditText mdiFridgeNicknameEditText = ViewBindings.findChildViewById(rootView, id);
      if (mdiFridgeNicknameEditText == null) {
        break missingId;
      }

      id = R.id.mdi_module_edit_layout;
      ConstraintLayout mdiModuleEditLayout = ViewBindings.findChildViewById(rootView, id);
      if (mdiModuleEditLayout == null) {
        break missingId;
      }

      id = R.id.mdi_module_icon;
      ImageView mdiModuleIcon = ViewBindings.findChildViewById(rootView, id);
      if (mdiModuleIcon == null) {
        break missingId;
      }

      id = R.id.mdi_module_nickname;
      TextView mdiModuleNickname = ViewBindings.findChildViewById(rootView, id);
      if (mdiModuleNickname == null) {
        break missingId;
      }

      id = R.id.mdi_module_nickname_edit_button;
      ImageView mdiModuleNicknameEditButton = ViewBindings.findChildViewById(rootView, id);
      if (mdiModuleNicknameEditButton == null) {
        break missingId;
      }

      id = R.id.mdi_module_nickname_edit_cancel;
      ImageView mdiModuleNicknameEditCancel = ViewBindings.findChildViewById(rootView, id);
      if (mdiModuleNicknameEditCancel == null) {
        break missingId;
      }

      id = R.id.mdi_module_nickname_edit_done;
      ImageView mdiModuleNicknameEditDone = ViewBindings.findChildViewById(rootView, id);
      if (mdiModuleNicknameEditDone == null) {
        break missingId;
      }

      id = R.id.mdi_module_nickname_edit_text;
      EditText mdiModuleNicknameEditText = ViewBindings.findChildViewById(rootView, id);
      if (mdiModuleNicknameEditText == null) {
        break missingId;
      }

      id = R.id.mdi_module_title;
      TextView mdiModuleTitle = ViewBindings.findChildViewById(rootView, id);
      if (mdiModuleTitle == null) {
        break missingId;
      }

      id = R.id.mdi_product;
      TextView mdiProduct = ViewBindings.findChildViewById(rootView, id);
      if (mdiProduct == null) {
        break missingId;
      }

      // This resource ID is mdiSection in camel case, unlike the snake_case IDs around it, and the
      // lookup must use that exact generated name.
      id = R.id.mdiSection;
      TextView mdiSection = ViewBindings.findChildViewById(rootView, id);
      if (mdiSection == null) {
        break missingId;
      }

      id = R.id.mdi_sensor_icon;
      ImageView mdiSensorIcon = ViewBindings.findChildViewById(rootView, id);
      if (mdiSensorIcon == null) {
        break missingId;
      }

      id = R.id.mdi_status;
      TextView mdiStatus = ViewBindings.findChildViewById(rootView, id);
      if (mdiStatus == null) {
        break missingId;
      }

      id = R.id.mdi_status_icon;
      ImageView mdiStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (mdiStatusIcon == null) {
        break missingId;
      }

      id = R.id.mdi_status_title;
      TextView mdiStatusTitle = ViewBindings.findChildViewById(rootView, id);
      if (mdiStatusTitle == null) {
        break missingId;
      }

      id = R.id.mdi_temperature;
      TextView mdiTemperature = ViewBindings.findChildViewById(rootView, id);
      if (mdiTemperature == null) {
        break missingId;
      }

      id = R.id.mdi_temperature_image;
      ImageView mdiTemperatureImage = ViewBindings.findChildViewById(rootView, id);
      if (mdiTemperatureImage == null) {
        break missingId;
      }

      id = R.id.mdi_title_edit_layout;
      ConstraintLayout mdiTitleEditLayout = ViewBindings.findChildViewById(rootView, id);
      if (mdiTitleEditLayout == null) {
        break missingId;
      }

      id = R.id.mdi_title_layout;
      ConstraintLayout mdiTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (mdiTitleLayout == null) {
        break missingId;
      }

      id = R.id.mdi_title_text_layout;
      ConstraintLayout mdiTitleTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (mdiTitleTextLayout == null) {
        break missingId;
      }

      id = R.id.module_nickname_constraint_layout;
      ConstraintLayout moduleNicknameConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (moduleNicknameConstraintLayout == null) {
        break missingId;
      }

      id = R.id.module_nickname_linear_layout;
      LinearLayout moduleNicknameLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (moduleNicknameLinearLayout == null) {
        break missingId;
      }

      id = R.id.noMapTextView;
      TextView noMapTextView = ViewBindings.findChildViewById(rootView, id);
      if (noMapTextView == null) {
        break missingId;
      }

      id = R.id.period_2_weeks;
      TextView period2Weeks = ViewBindings.findChildViewById(rootView, id);
      if (period2Weeks == null) {
        break missingId;
      }

      id = R.id.period_custom;
      TextView periodCustom = ViewBindings.findChildViewById(rootView, id);
      if (periodCustom == null) {
        break missingId;
      }

      id = R.id.period_day;
      TextView periodDay = ViewBindings.findChildViewById(rootView, id);
      if (periodDay == null) {
        break missingId;
      }

      id = R.id.period_layout;
      LinearLayout periodLayout = ViewBindings.findChildViewById(rootView, id);
      if (periodLayout == null) {
        break missingId;
      }

      id = R.id.period_month;
      TextView periodMonth = ViewBindings.findChildViewById(rootView, id);
      if (periodMonth == null) {
        break missingId;
      }

      id = R.id.period_week;
      TextView periodWeek = ViewBindings.findChildViewById(rootView, id);
      if (periodWeek == null) {
        break missingId;
      }

      id = R.id.product_linear_layout;
      LinearLayout productLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (productLinearLayout == null) {
        break missingId;
      }

      id = R.id.section_linear_layout;
      LinearLayout sectionLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (sectionLinearLayout == null) {
        break missingId;
      }

      id = R.id.status_linear_layout;
      LinearLayout statusLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLinearLayout == null) {
        break missingId;
      }

      id = R.id.temperature_linear_layout;
      LinearLayout temperatureLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (temperatureLinearLayout == null) {
        break missingId;
      }

      id = R.id.textView15;
      TextView textView15 = ViewBindings.findChildViewById(rootView, id);
      if (textView15 == null) {
        break missingId;
      }

      id = R.id.textView18;
      TextView textView18 = ViewBindings.findChildViewById(rootView, id);
      if (textView18 == null) {
        break missingId;
      }

      id = R.id.validation_progress_bar;
      ProgressBar validationProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (validationProgressBar == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null, so every constructor argument meets the
      // @NonNull fields. This second cast of rootView cannot fail, because the same cast already
      // succeeded when mapConstraintLayout was set.
      return new ActivityStoreMapBinding((ConstraintLayout) rootView, button, detailsButton,
          imageView11, imageView12, imageView6, map, mapConstraintLayout, mapDetailsInfo,
          mapLoadingConstraintLayout, mdiFridgeNickname, mdiFridgeNicknameEditButton,
          mdiFridgeNicknameEditCancel, mdiFridgeNicknameEditDone, mdiFridgeNicknameEditText,
          mdiModuleEditLayout, mdiModuleIcon, mdiModuleNickname, mdiModuleNicknameEditButton,
          mdiModuleNicknameEditCancel, mdiModuleNicknameEditDone, mdiModuleNicknameEditText,
          mdiModuleTitle, mdiProduct, mdiSection, mdiSensorIcon, mdiStatus, mdiStatusIcon,
          mdiStatusTitle, mdiTemperature, mdiTemperatureImage, mdiTitleEditLayout, mdiTitleLayout,
          mdiTitleTextLayout, moduleNicknameConstraintLayout, moduleNicknameLinearLayout,
          noMapTextView, period2Weeks, periodCustom, periodDay, periodLayout, periodMonth,
          periodWeek, productLinearLayout, sectionLinearLayout, statusLinearLayout,
          temperatureLinearLayout, textView15, textView18, validationProgressBar);
    }
    // Reached only by break, so id holds the last ID tried. getResourceName gives the
    // package:type/entry form. For example, if the first lookup fails, the message ends in
    // com.weltabex.easytemp:id/button. Throwing here means callers never receive a partly filled
    // binding.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so inflate and bind declare no throws clause, and callers
    // are not forced to handle it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
