/*
 * Gives typed, final access to the views of the activity_equipment_list layout, so callers avoid
 * repeated lookups by ID. Either inflate overload inflates the layout and hands its root to bind.
 * bind finds each required child by resource ID and stops at the first one absent; otherwise it
 * passes all of them, with the root, to the private constructor. Every instance therefore holds a
 * non-null view in each field, all found under one root, and none is reassigned afterwards. A
 * missing view surfaces as a NullPointerException naming its resource, and a root or child of the
 * wrong widget type as a ClassCastException inside bind.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

/**
 * Implements ViewBinding, whose getRoot contract lets shared code take the top view without
 * knowing this class; the public fields mirror the IDs looked up in bind, one field per ID.
 */
public final class ActivityEquipmentListBinding implements ViewBinding {
  /**
   * Kept private and handed out only through getRoot; bind fills it with the view passed in, cast
   * to ConstraintLayout only after all child lookups succeed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under R.id.appBarCLayout; the declared type decides the cast in bind, so changing this
   * widget in the layout to something other than a ConstraintLayout also requires changing this
   * field and the matching local there.
   */
  @NonNull
  public final ConstraintLayout appBarCLayout;

  /**
   * Found under R.id.current_store_name; each field name is its ID in camel case, which is how to
   * locate the matching step in bind.
   */
  @NonNull
  public final TextView currentStoreName;

  @NonNull
  public final TextView elFilterTextView;

  /**
   * Found under R.id.ela_app_bar_store_name_layout, one of several ConstraintLayout fields
   * alongside appBarCLayout, filterBackground, filterCardView and loadingLayout.
   */
  @NonNull
  public final ConstraintLayout elaAppBarStoreNameLayout;

  /**
   * The only EditText field, found under R.id.equipment_search_edit_text; this class attaches no
   * listener and sets no text on it, so callers add those themselves.
   */
  @NonNull
  public final EditText equipmentSearchEditText;

  /**
   * Found under R.id.filter_alarm_time_button; it and the other fields named filter...Button are
   * typed LinearLayout, not Button, so any click listener is attached to the layout itself.
   */
  @NonNull
  public final LinearLayout filterAlarmTimeButton;

  @NonNull
  public final ConstraintLayout filterBackground;

  @NonNull
  public final LinearLayout filterBreakAlarmsSensorsButton;

  /**
   * Found under R.id.filter_button; a LinearLayout like the filter...Button fields, and bound on
   * its own even though the names overlap.
   */
  @NonNull
  public final LinearLayout filterButton;

  @NonNull
  public final TextView filterByConditions;

  @NonNull
  public final TextView filterByTitle;

  @NonNull
  public final TextView filterByType;

  /**
   * The only CardView field, found under R.id.filter_card; filterCardView below is a separate
   * ConstraintLayout under its own ID, R.id.filter_card_view, so the two must not be confused.
   */
  @NonNull
  public final CardView filterCard;

  @NonNull
  public final ConstraintLayout filterCardView;

  @NonNull
  public final LinearLayout filterConditionButton;

  @NonNull
  public final LinearLayout filterCriticalTemperatureSensorsButton;

  @NonNull
  public final LinearLayout filterFavoritesButton;

  @NonNull
  public final LinearLayout filterNameButton;

  @NonNull
  public final LinearLayout filterNoAlarmsSensorsButton;

  @NonNull
  public final LinearLayout filterOpenDoorSensorsButton;

  @NonNull
  public final LinearLayout filterStoresButton;

  @NonNull
  public final LinearLayout filterTemperatureAttentionSensorsButton;

  @NonNull
  public final LinearLayout filterTemperatureButton;

  @NonNull
  public final LinearLayout filterTransmissionlessSensorsButton;

  /**
   * Found under R.id.filter_triangle_image_view; like every ImageView field it is typed as the
   * plain widget, so any subclass used in the layout still passes the cast in bind.
   */
  @NonNull
  public final ImageView filterTriangleImageView;

  @NonNull
  public final LinearLayout filterTurnedOffSensorsButton;

  @NonNull
  public final LinearLayout filterVehiclesButton;

  /**
   * Found under R.id.imageView23; bind requires it like any other field, so removing this view
   * from the layout makes bind throw even if no caller reads the field.
   */
  @NonNull
  public final ImageView imageView23;

  @NonNull
  public final ImageView imageView25;

  @NonNull
  public final ImageView imageView29;

  @NonNull
  public final ImageView imageView37;

  @NonNull
  public final ImageView imageView5;

  /**
   * Found under R.id.iv_break_alarms; the iv_ and ivf_ IDs are separate resources, so
   * ivBreakAlarms and ivfBreakAlarms are distinct views and bind checks each on its own.
   */
  @NonNull
  public final ImageView ivBreakAlarms;

  @NonNull
  public final ImageView ivCriticalTemperature;

  @NonNull
  public final ImageView ivNoAlarms;

  @NonNull
  public final ImageView ivOpenDoor;

  @NonNull
  public final ImageView ivTemperatureAttention;

  @NonNull
  public final ImageView ivTurnedOff;

  @NonNull
  public final ImageView ivfAlarmTime;

  /**
   * Found under R.id.ivf_alarm_time_title, a resource separate from R.id.ivf_alarm_time, so both
   * ImageViews must exist in the layout for bind to succeed.
   */
  @NonNull
  public final ImageView ivfAlarmTimeTitle;

  @NonNull
  public final ImageView ivfBreakAlarms;

  @NonNull
  public final ImageView ivfCondition;

  @NonNull
  public final ImageView ivfConditionTitle;

  @NonNull
  public final ImageView ivfCriticalTemperature;

  @NonNull
  public final ImageView ivfFavorites;

  @NonNull
  public final ImageView ivfName;

  @NonNull
  public final ImageView ivfNameTitle;

  @NonNull
  public final ImageView ivfNoAlarms;

  @NonNull
  public final ImageView ivfOpenDoor;

  @NonNull
  public final ImageView ivfStores;

  @NonNull
  public final ImageView ivfTemperature;

  @NonNull
  public final ImageView ivfTemperatureAttention;

  @NonNull
  public final ImageView ivfThermometer;

  @NonNull
  public final ImageView ivfTransmissionless;

  @NonNull
  public final ImageView ivfTurnedOff;

  @NonNull
  public final ImageView ivfVehicles;

  /**
   * Found under R.id.loadingLayout, an ID written in camel case rather than with underscores; the
   * field name matches it unchanged.
   */
  @NonNull
  public final ConstraintLayout loadingLayout;

  /**
   * The only SwipeRefreshLayout field, found under R.id.mainSwipeRefreshLayout.
   */
  @NonNull
  public final SwipeRefreshLayout mainSwipeRefreshLayout;

  @NonNull
  public final TextView noAlarmsDescriptionTextView;

  /**
   * Found under R.id.no_alarms_layout, a LinearLayout; noAlarmsDescriptionTextView is looked up
   * separately from rootView, so this field does not imply the text view sits inside it.
   */
  @NonNull
  public final LinearLayout noAlarmsLayout;

  @NonNull
  public final TextView noModuleTextView;

  @NonNull
  public final TextView orderByTitle;

  /**
   * The only RecyclerView field, found under R.id.recyclerView; this class sets nothing on it, so
   * any adapter comes from callers.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView storeHeader;

  @NonNull
  public final ImageView storeImageView;

  /**
   * Found under R.id.storestextView, whose lowercase t is kept as is in both the ID and the field
   * name.
   */
  @NonNull
  public final TextView storestextView;

  /**
   * Found under R.id.textView62; it and textView66, textView69 and textView71 are required by bind
   * in the same way as the descriptively named views.
   */
  @NonNull
  public final TextView textView62;

  @NonNull
  public final TextView textView66;

  @NonNull
  public final TextView textView69;

  @NonNull
  public final TextView textView71;

  /**
   * Found under R.id.tv_alarm_time_filter; it and the other tv_ fields are plain TextViews, so a
   * subclass in the layout is accepted while a non-TextView under the ID fails in bind.
   */
  @NonNull
  public final TextView tvAlarmTimeFilter;

  @NonNull
  public final TextView tvBreakAlarms;

  @NonNull
  public final TextView tvConditionFilter;

  @NonNull
  public final TextView tvCriticalTemperature;

  @NonNull
  public final TextView tvNameFilter;

  @NonNull
  public final TextView tvNoAlarms;

  @NonNull
  public final TextView tvOpenDoor;

  @NonNull
  public final TextView tvTemperatureAttention;

  @NonNull
  public final TextView tvTemperatureFilter;

  @NonNull
  public final TextView tvTurnedOff;

  /**
   * The only ProgressBar field, found under R.id.validation_progress_bar.
   */
  @NonNull
  public final ProgressBar validationProgressBar;

  @NonNull
  public final ImageView vehiclesImageView;

  /**
   * Last field and last lookup in bind, found under R.id.vehiclestextView; the constructor
   * parameters, the assignments and the bind arguments all follow this same field order.
   */
  @NonNull
  public final TextView vehiclestextView;

  /**
   * Private, so bind is the only way to obtain an instance, and every field arrives already
   * checked against null by its lookup. The parameters are positional and many share a type, so
   * swapping two TextView or ImageView arguments in bind would compile and silently bind the wrong
   * views; keep the argument order identical to this list.
   */
  private ActivityEquipmentListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout appBarCLayout, @NonNull TextView currentStoreName,
      @NonNull TextView elFilterTextView, @NonNull ConstraintLayout elaAppBarStoreNameLayout,
      @NonNull EditText equipmentSearchEditText, @NonNull LinearLayout filterAlarmTimeButton,
      @NonNull ConstraintLayout filterBackground,
      @NonNull LinearLayout filterBreakAlarmsSensorsButton, @NonNull LinearLayout filterButton,
      @NonNull TextView filterByConditions, @NonNull TextView filterByTitle,
      @NonNull TextView filterByType, @NonNull CardView filterCard,
      @NonNull ConstraintLayout filterCardView, @NonNull LinearLayout filterConditionButton,
      @NonNull LinearLayout filterCriticalTemperatureSensorsButton,
      @NonNull LinearLayout filterFavoritesButton, @NonNull LinearLayout filterNameButton,
      @NonNull LinearLayout filterNoAlarmsSensorsButton,
      @NonNull LinearLayout filterOpenDoorSensorsButton, @NonNull LinearLayout filterStoresButton,
      @NonNull LinearLayout filterTemperatureAttentionSensorsButton,
      @NonNull LinearLayout filterTemperatureButton,
      @NonNull LinearLayout filterTransmissionlessSensorsButton,
      @NonNull ImageView filterTriangleImageView,
      @NonNull LinearLayout filterTurnedOffSensorsButton, @NonNull LinearLayout filterVehiclesButton,
      @NonNull ImageView imageView23, @NonNull ImageView imageView25, @NonNull ImageView imageView29,
      @NonNull ImageView imageView37, @NonNull ImageView imageView5,
      @NonNull ImageView ivBreakAlarms, @NonNull ImageView ivCriticalTemperature,
      @NonNull ImageView ivNoAlarms, @NonNull ImageView ivOpenDoor,
      @NonNull ImageView ivTemperatureAttention, @NonNull ImageView ivTurnedOff,
      @NonNull ImageView ivfAlarmTime, @NonNull ImageView ivfAlarmTimeTitle,
      @NonNull ImageView ivfBreakAlarms, @NonNull ImageView ivfCondition,
      @NonNull ImageView ivfConditionTitle, @NonNull ImageView ivfCriticalTemperature,
      @NonNull ImageView ivfFavorites, @NonNull ImageView ivfName, @NonNull ImageView ivfNameTitle,
      @NonNull ImageView ivfNoAlarms, @NonNull ImageView ivfOpenDoor, @NonNull ImageView ivfStores,
      @NonNull ImageView ivfTemperature, @NonNull ImageView ivfTemperatureAttention,
      @NonNull ImageView ivfThermometer, @NonNull ImageView ivfTransmissionless,
      @NonNull ImageView ivfTurnedOff, @NonNull ImageView ivfVehicles,
      @NonNull ConstraintLayout loadingLayout, @NonNull SwipeRefreshLayout mainSwipeRefreshLayout,
      @NonNull TextView noAlarmsDescriptionTextView, @NonNull LinearLayout noAlarmsLayout,
      @NonNull TextView noModuleTextView, @NonNull TextView orderByTitle,
      @NonNull RecyclerView recyclerView, @NonNull TextView storeHeader,
      @NonNull ImageView storeImageView, @NonNull TextView storestextView,
      @NonNull TextView textView62, @NonNull TextView textView66, @NonNull TextView textView69,
      @NonNull TextView textView71, @NonNull TextView tvAlarmTimeFilter,
      @NonNull TextView tvBreakAlarms, @NonNull TextView tvConditionFilter,
      @NonNull TextView tvCriticalTemperature, @NonNull TextView tvNameFilter,
      @NonNull TextView tvNoAlarms, @NonNull TextView tvOpenDoor,
      @NonNull TextView tvTemperatureAttention, @NonNull TextView tvTemperatureFilter,
      @NonNull TextView tvTurnedOff, @NonNull ProgressBar validationProgressBar,
      @NonNull ImageView vehiclesImageView, @NonNull TextView vehiclestextView) {
    // Stores the view bind was given, after its cast to ConstraintLayout, so getRoot returns
    // exactly the view passed to bind.
    this.rootView = rootView;
    this.appBarCLayout = appBarCLayout;
    this.currentStoreName = currentStoreName;
    this.elFilterTextView = elFilterTextView;
    this.elaAppBarStoreNameLayout = elaAppBarStoreNameLayout;
    this.equipmentSearchEditText = equipmentSearchEditText;
    this.filterAlarmTimeButton = filterAlarmTimeButton;
    this.filterBackground = filterBackground;
    this.filterBreakAlarmsSensorsButton = filterBreakAlarmsSensorsButton;
    this.filterButton = filterButton;
    this.filterByConditions = filterByConditions;
    this.filterByTitle = filterByTitle;
    this.filterByType = filterByType;
    this.filterCard = filterCard;
    this.filterCardView = filterCardView;
    this.filterConditionButton = filterConditionButton;
    this.filterCriticalTemperatureSensorsButton = filterCriticalTemperatureSensorsButton;
    this.filterFavoritesButton = filterFavoritesButton;
    this.filterNameButton = filterNameButton;
    this.filterNoAlarmsSensorsButton = filterNoAlarmsSensorsButton;
    this.filterOpenDoorSensorsButton = filterOpenDoorSensorsButton;
    this.filterStoresButton = filterStoresButton;
    this.filterTemperatureAttentionSensorsButton = filterTemperatureAttentionSensorsButton;
    this.filterTemperatureButton = filterTemperatureButton;
    this.filterTransmissionlessSensorsButton = filterTransmissionlessSensorsButton;
    this.filterTriangleImageView = filterTriangleImageView;
    this.filterTurnedOffSensorsButton = filterTurnedOffSensorsButton;
    this.filterVehiclesButton = filterVehiclesButton;
    this.imageView23 = imageView23;
    this.imageView25 = imageView25;
    this.imageView29 = imageView29;
    this.imageView37 = imageView37;
    this.imageView5 = imageView5;
    this.ivBreakAlarms = ivBreakAlarms;
    this.ivCriticalTemperature = ivCriticalTemperature;
    this.ivNoAlarms = ivNoAlarms;
    this.ivOpenDoor = ivOpenDoor;
    this.ivTemperatureAttention = ivTemperatureAttention;
    this.ivTurnedOff = ivTurnedOff;
    this.ivfAlarmTime = ivfAlarmTime;
    this.ivfAlarmTimeTitle = ivfAlarmTimeTitle;
    this.ivfBreakAlarms = ivfBreakAlarms;
    this.ivfCondition = ivfCondition;
    this.ivfConditionTitle = ivfConditionTitle;
    this.ivfCriticalTemperature = ivfCriticalTemperature;
    this.ivfFavorites = ivfFavorites;
    this.ivfName = ivfName;
    this.ivfNameTitle = ivfNameTitle;
    this.ivfNoAlarms = ivfNoAlarms;
    this.ivfOpenDoor = ivfOpenDoor;
    this.ivfStores = ivfStores;
    this.ivfTemperature = ivfTemperature;
    this.ivfTemperatureAttention = ivfTemperatureAttention;
    this.ivfThermometer = ivfThermometer;
    this.ivfTransmissionless = ivfTransmissionless;
    this.ivfTurnedOff = ivfTurnedOff;
    this.ivfVehicles = ivfVehicles;
    this.loadingLayout = loadingLayout;
    this.mainSwipeRefreshLayout = mainSwipeRefreshLayout;
    this.noAlarmsDescriptionTextView = noAlarmsDescriptionTextView;
    this.noAlarmsLayout = noAlarmsLayout;
    this.noModuleTextView = noModuleTextView;
    this.orderByTitle = orderByTitle;
    this.recyclerView = recyclerView;
    this.storeHeader = storeHeader;
    this.storeImageView = storeImageView;
    this.storestextView = storestextView;
    this.textView62 = textView62;
    this.textView66 = textView66;
    this.textView69 = textView69;
    this.textView71 = textView71;
    this.tvAlarmTimeFilter = tvAlarmTimeFilter;
    this.tvBreakAlarms = tvBreakAlarms;
    this.tvConditionFilter = tvConditionFilter;
    this.tvCriticalTemperature = tvCriticalTemperature;
    this.tvNameFilter = tvNameFilter;
    this.tvNoAlarms = tvNoAlarms;
    this.tvOpenDoor = tvOpenDoor;
    this.tvTemperatureAttention = tvTemperatureAttention;
    this.tvTemperatureFilter = tvTemperatureFilter;
    this.tvTurnedOff = tvTurnedOff;
    this.validationProgressBar = validationProgressBar;
    this.vehiclesImageView = vehiclesImageView;
    this.vehiclestextView = vehiclestextView;
  }

  /**
   * Returns the root stored at construction, the same view inflate produced or the caller passed
   * to bind; it is never null and never changes for this instance.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes are not resolved against any
   * container and nothing is attached; the caller places the returned root, for example by passing
   * binding.getRoot() to setContentView.
   */
  @NonNull
  public static ActivityEquipmentListBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with attachToParent false, so the addView branch of the three-argument
    // overload is never reached from here.
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with attachToParent true and a null
   * parent, parent.addView throws a NullPointerException after the layout has already been
   * inflated.
   */
  @NonNull
  public static ActivityEquipmentListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps LayoutInflater from returning parent instead of the new view, which it
    // does when it attaches; root is then always the layout's own top view, while parent, when
    // given, still supplies its layout parameters.
    View root = inflater.inflate(R.layout.activity_equipment_list, parent, false);
    // Attaching by hand after inflation gives the same placement as letting the inflater attach,
    // while bind still receives the layout's root rather than the container.
    if (attachToParent) {
      parent.addView(root);
    }
    // With attachToParent true, bind runs after the view is already added, so a missing ID throws
    // while the inflated view stays attached to parent.
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout whose descendants carry every ID looked up below. Views
   * are found with ViewBindings.findChildViewById, which searches the children of rootView, so a
   * matching ID on rootView itself does not count.
   */
  @NonNull
  public static ActivityEquipmentListBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first missing one ends the lookup with its ID.
    int id;
    // The labeled block lets each failed lookup jump straight past the return to the error path
    // below, with id still holding the resource that was not found; on success the return leaves
    // the method, and the code after the block never runs.
    missingId: {
      // id is set before each lookup rather than after, because a break uses whatever id holds at
      // that moment; reordering these two lines would report the previous view's ID.
      id = R.id.appBarCLayout;
      // The generic result is cast to the local's declared type on assignment, so a view of
      // another class under this ID throws ClassCastException here instead of yielding null.
      ConstraintLayout appBarCLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarCLayout == null) {
        break missingId;
      }

      id = R.id.current_store_name;
      TextView currentStoreName = ViewBindings.findChildViewById(rootView, id);
      if (currentStoreName == null) {
        break missingId;
      }

      id = R.id.el_filter_text_view;
      TextView elFilterTextView = ViewBindings.findChildViewById(rootView, id);
      if (elFilterTextView == null) {
        break missingId;
      }

      id = R.id.ela_app_bar_store_name_layout;
      ConstraintLayout elaAppBarStoreNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (elaAppBarStoreNameLayout == null) {
        break missingId;
      }

      id = R.id.equipment_search_edit_text;
      EditText equipmentSearchEditText = ViewBindings.findChildViewById(rootView, id);
      if (equipmentSearchEditText == null) {
        break missingId;
      }

      id = R.id.filter_alarm_time_button;
      LinearLayout filterAlarmTimeButton = ViewBindings.findChildViewById(rootView, id);
      if (filterAlarmTimeButton == null) {
        break missingId;
      }

      id = R.id.filter_background;
      ConstraintLayout filterBackground = ViewBindings.findChildViewById(rootView, id);
      if (filterBackground == null) {
        break missingId;
      }

      id = R.id.filter_break_alarms_sensors_button;
      LinearLayout filterBreakAlarmsSensorsButton = ViewBindings.findChildViewById(rootView, id);
      if (filterBreakAlarmsSensorsButton == null) {
        break missingId;
      }

      // The lookup order matters only for errors: with several views missing, only the first in
      // this sequence is named, and every lookup after it is skipped.
      id = R.id.filter_button;
      LinearLayout filterButton = ViewBindings.findChildViewById(rootView, id);
      if (filterButton == null) {
        break missingId;
      }

      id = R.id.filter_by_conditions;
      TextView filterByConditions = ViewBindings.findChildViewById(rootView, id);
      if (filterByConditions == null) {
        break missingId;
      }

      id = R.id.filter_by_title;
      TextView filterByTitle = ViewBindings.findChildViewById(rootView, id);
      if (filterByTitle == null) {
        break missingId;
      }

      id = R.id.filter_by_type;
      TextView filterByType = ViewBindings.findChildViewById(rootView, id);
      if (filterByType == null) {
        break missingId;
      }

      id = R.id.filter_card;
      CardView filterCard = ViewBindings.findChildViewById(rootView, id);
      if (filterCard == null) {
        break missingId;
      }

      id = R.id.filter_card_view;
      ConstraintLayout filterCardView = ViewBindings.findChildViewById(rootView, id);
      if (filterCardView == null) {
        break missingId;
      }

      id = R.id.filter_condition_button;
      LinearLayout filterConditionButton = ViewBindings.findChildViewById(rootView, id);
      if (filterConditionButton == null) {
        break missingId;
      }

      id = R.id.filter_critical_temperature_sensors_button;
      LinearLayout filterCriticalTemperatureSensorsButton = ViewBindings.findChildViewById(rootView, id);
      if (filterCriticalTemperatureSensorsButton == null) {
        break missingId;
      }

      id = R.id.filter_favorites_button;
      LinearLayout filterFavoritesButton = ViewBindings.findChildViewById(rootView, id);
      if (filterFavoritesButton == null) {
        break missingId;
      }

      id = R.id.filter_name_button;
      LinearLayout filterNameButton = ViewBindings.findChildViewById(rootView, id);
      if (filterNameButton == null) {
        break missingId;
      }

      id = R.id.filter_no_alarms_sensors_button;
      LinearLayout filterNoAlarmsSensorsButton = ViewBindings.findChildViewById(rootView, id);
      if (filterNoAlarmsSensorsButton == null) {
        break missingId;
      }

      id = R.id.filter_open_door_sensors_button;
      LinearLayout filterOpenDoorSensorsButton = ViewBindings.findChildViewById(rootView, id);
      if (filterOpenDoorSensorsButton == null) {
        break missingId;
      }

      id = R.id.filter_stores_button;
      LinearLayout filterStoresButton = ViewBindings.findChildViewById(rootView, id);
      if (filterStoresButton == null) {
        break missingId;
      }

      id = R.id.filter_temperature_attention_sensors_button;
      LinearLayout filterTemperatureAttentionSensorsButton = ViewBindings.findChildViewById(rootView, id);
      if (filterTemperatureAttentionSensorsButton == null) {
        break missingId;
      }

      id = R.id.filter_temperature_button;
      LinearLayout filterTemperatureButton = ViewBindings.findChildViewById(rootView, id);
      if (filterTemperatureButton == null) {
        break missingId;
      }

      id = R.id.filter_transmissionless_sensors_button;
      LinearLayout filterTransmissionlessSensorsButton = ViewBindings.findChildViewById(rootView, id);
      if (filterTransmissionlessSensorsButton == null) {
        break missingId;
      }

      id = R.id.filter_triangle_image_view;
      ImageView filterTriangleImageView = ViewBindings.findChildViewById(rootView, id);
      if (filterTriangleImageView == null) {
        break missingId;
      }

      id = R.id.filter_turned_off_sensors_button;
      LinearLayout filterTurnedOffSensorsButton = ViewBindings.findChildViewById(rootView, id);
      if (filterTurnedOffSensorsButton == null) {
        break missingId;
      }

      id = R.id.filter_vehicles_button;
      LinearLayout filterVehiclesButton = ViewBindings.findChildViewById(rootView, id);
      if (filterVehiclesButton == null) {
        break missingId;
      }

      id = R.id.imageView23;
      ImageView imageView23 = ViewBindings.findChildViewById(rootView, id);
      if (imageView23 == null) {
        break missingId;
      }

      id = R.id.imageView25;
      ImageView imageView25 = ViewBindings.findChildViewById(rootView, id);
      if (imageView25 == null) {
        break missingId;
      }

      id = R.id.imageView29;
      ImageView imageView29 = ViewBindings.findChildViewById(rootView, id);
      if (imageView29 == null) {
        break missingId;
      }

      id = R.id.imageView37;
      ImageView imageView37 = ViewBindings.findChildViewById(rootView, id);
      if (imageView37 == null) {
        break missingId;
      }

      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.id.iv_break_alarms;
      ImageView ivBreakAlarms = ViewBindings.findChildViewById(rootView, id);
      if (ivBreakAlarms == null) {
        break missingId;
      }

      id = R.id.iv_critical_temperature;
      ImageView ivCriticalTemperature = ViewBindings.findChildViewById(rootView, id);
      if (ivCriticalTemperature == null) {
        break missingId;
      }

      id = R.id.iv_no_alarms;
      ImageView ivNoAlarms = ViewBindings.findChildViewById(rootView, id);
      if (ivNoAlarms == null) {
        break missingId;
      }

      id = R.id.iv_open_door;
      ImageView ivOpenDoor = ViewBindings.findChildViewById(rootView, id);
      if (ivOpenDoor == null) {
        break missingId;
      }

      id = R.id.iv_temperature_attention;
      ImageView ivTemperatureAttention = ViewBindings.findChildViewById(rootView, id);
      if (ivTemperatureAttention == null) {
        break missingId;
      }

      id = R.id.iv_turned_off;
      ImageView ivTurnedOff = ViewBindings.findChildViewById(rootView, id);
      if (ivTurnedOff == null) {
        break missingId;
      }

      id = R.id.ivf_alarm_time;
      ImageView ivfAlarmTime = ViewBindings.findChildViewById(rootView, id);
      if (ivfAlarmTime == null) {
        break missingId;
      }

      id = R.id.ivf_alarm_time_title;
      ImageView ivfAlarmTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (ivfAlarmTimeTitle == null) {
        break missingId;
      }

      id = R.id.ivf_break_alarms;
      ImageView ivfBreakAlarms = ViewBindings.findChildViewById(rootView, id);
      if (ivfBreakAlarms == null) {
        break missingId;
      }

      id = R.id.ivf_condition;
      ImageView ivfCondition = ViewBindings.findChildViewById(rootView, id);
      if (ivfCondition == null) {
        break missingId;
      }

      id = R.id.ivf_condition_title;
      ImageView ivfConditionTitle = ViewBindings.findChildViewById(rootView, id);
      if (ivfConditionTitle == null) {
        break missingId;
      }

      id = R.id.ivf_critical_temperature;
      ImageView ivfCriticalTemperature = ViewBindings.findChildViewById(rootView, id);
      if (ivfCriticalTemperature == null) {
        break missingId;
      }

      id = R.id.ivf_favorites;
      ImageView ivfFavorites = ViewBindings.findChildViewById(rootView, id);
      if (ivfFavorites == null) {
        break missingId;
      }

      id = R.id.ivf_name;
      ImageView ivfName = ViewBindings.findChildViewById(rootView, id);
      if (ivfName == null) {
        break missingId;
      }

      id = R.id.ivf_name_title;
      ImageView ivfNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (ivfNameTitle == null) {
        break missingId;
      }

      id = R.id.ivf_no_alarms;
      ImageView ivfNoAlarms = ViewBindings.findChildViewById(rootView, id);
      if (ivfNoAlarms == null) {
        break missingId;
      }

      id = R.id.ivf_open_door;
      ImageView ivfOpenDoor = ViewBindings.findChildViewById(rootView, id);
      if (ivfOpenDoor == null) {
        break missingId;
      }

      id = R.id.ivf_stores;
      ImageView ivfStores = ViewBindings.findChildViewById(rootView, id);
      if (ivfStores == null) {
        break missingId;
      }

      id = R.id.ivf_temperature;
      ImageView ivfTemperature = ViewBindings.findChildViewById(rootView, id);
      if (ivfTemperature == null) {
        break missingId;
      }

      id = R.id.ivf_temperature_attention;
      ImageView ivfTemperatureAttention = ViewBindings.findChildViewById(rootView, id);
      if (ivfTemperatureAttention == null) {
        break missingId;
      }

      id = R.id.ivf_thermometer;
      ImageView ivfThermometer = ViewBindings.findChildViewById(rootView, id);
      if (ivfThermometer == null) {
        break missingId;
      }

      id = R.id.ivf_transmissionless;
      ImageView ivfTransmissionless = ViewBindings.findChildViewById(rootView, id);
      if (ivfTransmissionless == null) {
        break missingId;
      }

      id = R.id.ivf_turned_off;
      ImageView ivfTurnedOff = ViewBindings.findChildViewById(rootView, id);
      if (ivfTurnedOff == null) {
        break missingId;
      }

      id = R.id.ivf_vehicles;
      ImageView ivfVehicles = ViewBindings.findChildViewById(rootView, id);
      if (ivfVehicles == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      ConstraintLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      // Each lookup starts again from rootView, so a view found earlier, such as this
      // SwipeRefreshLayout, does not narrow where later ones are searched.
      id = R.id.mainSwipeRefreshLayout;
      SwipeRefreshLayout mainSwipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainSwipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.no_alarms_description_text_view;
      TextView noAlarmsDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (noAlarmsDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.no_alarms_layout;
      LinearLayout noAlarmsLayout = ViewBindings.findChildViewById(rootView, id);
      if (noAlarmsLayout == null) {
        break missingId;
      }

      id = R.id.noModuleTextView;
      TextView noModuleTextView = ViewBindings.findChildViewById(rootView, id);
      if (noModuleTextView == null) {
        break missingId;
      }

      id = R.id.order_by_title;
      TextView orderByTitle = ViewBindings.findChildViewById(rootView, id);
      if (orderByTitle == null) {
        break missingId;
      }

      // Example: with every view present except the one under R.id.recyclerView, the earlier
      // lookups all succeed. id equals R.id.recyclerView when this one returns null, and the break
      // skips the remaining lookups, such as store_header, and the constructor.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.store_header;
      TextView storeHeader = ViewBindings.findChildViewById(rootView, id);
      if (storeHeader == null) {
        break missingId;
      }

      id = R.id.storeImageView;
      ImageView storeImageView = ViewBindings.findChildViewById(rootView, id);
      if (storeImageView == null) {
        break missingId;
      }

      id = R.id.storestextView;
      TextView storestextView = ViewBindings.findChildViewById(rootView, id);
      if (storestextView == null) {
        break missingId;
      }

      id = R.id.textView62;
      TextView textView62 = ViewBindings.findChildViewById(rootView, id);
      if (textView62 == null) {
        break missingId;
      }

      id = R.id.textView66;
      TextView textView66 = ViewBindings.findChildViewById(rootView, id);
      if (textView66 == null) {
        break missingId;
      }

      id = R.id.textView69;
      TextView textView69 = ViewBindings.findChildViewById(rootView, id);
      if (textView69 == null) {
        break missingId;
      }

      id = R.id.textView71;
      TextView textView71 = ViewBindings.findChildViewById(rootView, id);
      if (textView71 == null) {
        break missingId;
      }

      id = R.id.tv_alarm_time_filter;
      TextView tvAlarmTimeFilter = ViewBindings.findChildViewById(rootView, id);
      if (tvAlarmTimeFilter == null) {
        break missingId;
      }

      id = R.id.tv_break_alarms;
      TextView tvBreakAlarms = ViewBindings.findChildViewById(rootView, id);
      if (tvBreakAlarms == null) {
        break missingId;
      }

      id = R.id.tv_condition_filter;
      TextView tvConditionFilter = ViewBindings.findChildViewById(rootView, id);
      if (tvConditionFilter == null) {
        break missingId;
      }

      id = R.id.tv_critical_temperature;
      TextView tvCriticalTemperature = ViewBindings.findChildViewById(rootView, id);
      if (tvCriticalTemperature == null) {
        break missingId;
      }

      id = R.id.tv_name_filter;
      TextView tvNameFilter = ViewBindings.findChildViewById(rootView, id);
      if (tvNameFilter == null) {
        break missingId;
      }

      id = R.id.tv_no_alarms;
      TextView tvNoAlarms = ViewBindings.findChildViewById(rootView, id);
      if (tvNoAlarms == null) {
        break missingId;
      }

      id = R.id.tv_open_door;
      TextView tvOpenDoor = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenDoor == null) {
        break missingId;
      }

      id = R.id.tv_temperature_attention;
      TextView tvTemperatureAttention = ViewBindings.findChildViewById(rootView, id);
      if (tvTemperatureAttention == null) {
        break missingId;
      }

      id = R.id.tv_temperature_filter;
      TextView tvTemperatureFilter = ViewBindings.findChildViewById(rootView, id);
      if (tvTemperatureFilter == null) {
        break missingId;
      }

      id = R.id.tv_turned_off;
      TextView tvTurnedOff = ViewBindings.findChildViewById(rootView, id);
      if (tvTurnedOff == null) {
        break missingId;
      }

      id = R.id.validation_progress_bar;
      ProgressBar validationProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (validationProgressBar == null) {
        break missingId;
      }

      id = R.id.vehiclesImageView;
      ImageView vehiclesImageView = ViewBindings.findChildViewById(rootView, id);
      if (vehiclesImageView == null) {
        break missingId;
      }

      // The last required lookup; once it passes, every local is non-null and of its declared
      // type, which is what the constructor's @NonNull parameters expect.
      id = R.id.vehiclestextView;
      TextView vehiclestextView = ViewBindings.findChildViewById(rootView, id);
      if (vehiclestextView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all lookups. A root of another type
      // with every child present therefore still fails, as a ClassCastException rather than the
      // missing-view exception. The arguments follow the constructor's parameter order exactly.
      return new ActivityEquipmentListBinding((ConstraintLayout) rootView, appBarCLayout,
          currentStoreName, elFilterTextView, elaAppBarStoreNameLayout, equipmentSearchEditText,
          filterAlarmTimeButton, filterBackground, filterBreakAlarmsSensorsButton, filterButton,
          filterByConditions, filterByTitle, filterByType, filterCard, filterCardView,
          filterConditionButton, filterCriticalTemperatureSensorsButton, filterFavoritesButton,
          filterNameButton, filterNoAlarmsSensorsButton, filterOpenDoorSensorsButton,
          filterStoresButton, filterTemperatureAttentionSensorsButton, filterTemperatureButton,
          filterTransmissionlessSensorsButton, filterTriangleImageView, filterTurnedOffSensorsButton,
          filterVehiclesButton, imageView23, imageView25, imageView29, imageView37, imageView5,
          ivBreakAlarms, ivCriticalTemperature, ivNoAlarms, ivOpenDoor, ivTemperatureAttention,
          ivTurnedOff, ivfAlarmTime, ivfAlarmTimeTitle, ivfBreakAlarms, ivfCondition,
          ivfConditionTitle, ivfCriticalTemperature, ivfFavorites, ivfName, ivfNameTitle,
          ivfNoAlarms, ivfOpenDoor, ivfStores, ivfTemperature, ivfTemperatureAttention,
          ivfThermometer, ivfTransmissionless, ivfTurnedOff, ivfVehicles, loadingLayout,
          mainSwipeRefreshLayout, noAlarmsDescriptionTextView, noAlarmsLayout, noModuleTextView,
          orderByTitle, recyclerView, storeHeader, storeImageView, storestextView, textView62,
          textView66, textView69, textView71, tvAlarmTimeFilter, tvBreakAlarms, tvConditionFilter,
          tvCriticalTemperature, tvNameFilter, tvNoAlarms, tvOpenDoor, tvTemperatureAttention,
          tvTemperatureFilter, tvTurnedOff, validationProgressBar, vehiclesImageView,
          vehiclestextView);
    }
    // getResourceName returns the full "package:type/entry" form, so a missing filter card would
    // be reported as "com.weltabex.easytemp:id/filter_card". If `id` were not a known resource ID,
    // this call would throw Resources.NotFoundException instead of the message below.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break. It throws rather than returning null, so no caller can hold a
    // binding with an absent view. The local missingId can reuse the label's name because Java
    // keeps labels and variables in separate namespaces.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
