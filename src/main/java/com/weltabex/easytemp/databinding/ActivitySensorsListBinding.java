/*
 * Gives typed access to the views of the activity_sensors_list layout, so callers can reach each
 * child without their own lookups. The two inflate methods build the view tree from the layout
 * resource and hand its root to bind. bind looks up every required child by resource id and throws
 * at the first one that is absent; otherwise it passes the root and all children to the private
 * constructor. The resulting object holds only final references, so each field points at the same
 * view for the object's lifetime, and getRoot hands back the top ConstraintLayout for a caller to
 * place on screen.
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
 * Holds one final reference for each required child plus the root. Instances come only from bind,
 * which has already rejected every null, so a finished binding never carries a null view.
 */
public final class ActivitySensorsListBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type from View
   * to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is set once by the constructor from a lookup in bind and cannot be
   * reassigned; to point at a different tree, a caller has to bind that tree into a new object.
   */
  @NonNull
  public final ConstraintLayout appBarCLayout;

  /**
   * Field names follow the id names in camel case, for example el_filter_text_view becomes
   * elFilterTextView, which is how a field is matched to its lookup in bind.
   */
  @NonNull
  public final TextView elFilterTextView;

  /**
   * Declared as EditText, so bind assigns the found view to that type; a view of another class
   * under equipment_search_edit_text fails that assignment with ClassCastException instead of
   * reaching this field.
   */
  @NonNull
  public final EditText equipmentSearchEditText;

  @NonNull
  public final ConstraintLayout filterBackground;

  /**
   * Many of the fields named as buttons are LinearLayouts, not Button widgets, and the binding
   * attaches no listeners to any of them; click handling is added by whatever code holds the
   * binding.
   */
  @NonNull
  public final LinearLayout filterBreakAlarmsSensorsButton;

  @NonNull
  public final LinearLayout filterButton;

  @NonNull
  public final TextView filterByTitle;

  /**
   * Typed as the androidx CardView, so the layout has to use that same class under filter_card for
   * the typed assignment in bind to succeed.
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
  public final LinearLayout filterTemperatureAttentionSensorsButton;

  @NonNull
  public final LinearLayout filterTemperatureButton;

  @NonNull
  public final LinearLayout filterTransmissionlessSensorsButton;

  @NonNull
  public final ImageView filterTriangleImageView;

  @NonNull
  public final LinearLayout filterTurnedOffSensorsButton;

  @NonNull
  public final ImageView imageView25;

  @NonNull
  public final ImageView imageView29;

  @NonNull
  public final ImageView imageView37;

  /**
   * The iv_ and ivf_ ids are distinct even where the rest of the name matches, as with
   * iv_break_alarms and ivf_break_alarms, so each has its own field and its own lookup.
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
  public final ConstraintLayout loadingLayout;

  @NonNull
  public final SwipeRefreshLayout mainSwipeRefreshLayout;

  /**
   * The binding sets no text, visibility or other state on any view, so every view starts out as
   * the layout XML declares it when bind returns.
   */
  @NonNull
  public final TextView noModuleTextView;

  @NonNull
  public final TextView orderByTitle;

  /**
   * Only the reference is held here; no adapter or layout manager is set in this class, and
   * RecyclerView shows no items until the calling code supplies them.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textView66;

  @NonNull
  public final TextView textView69;

  @NonNull
  public final TextView textView71;

  /**
   * Matched to ivBreakAlarms by name only; the binding records no link between the two views.
   */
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
   * Last parameter of the constructor and last lookup in bind, matching its place at the end of
   * the sorted id sequence.
   */
  @NonNull
  public final ProgressBar validationProgressBar;

  /**
   * Private, so the only way to get an instance is through bind. The parameter order must match
   * the argument list at the end of bind: many parameters share a type, so swapping two of them
   * would still compile but would wire the wrong view to a field.
   */
  private ActivitySensorsListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout appBarCLayout, @NonNull TextView elFilterTextView,
      @NonNull EditText equipmentSearchEditText, @NonNull ConstraintLayout filterBackground,
      @NonNull LinearLayout filterBreakAlarmsSensorsButton, @NonNull LinearLayout filterButton,
      @NonNull TextView filterByTitle, @NonNull CardView filterCard,
      @NonNull ConstraintLayout filterCardView, @NonNull LinearLayout filterConditionButton,
      @NonNull LinearLayout filterCriticalTemperatureSensorsButton,
      @NonNull LinearLayout filterFavoritesButton, @NonNull LinearLayout filterNameButton,
      @NonNull LinearLayout filterNoAlarmsSensorsButton,
      @NonNull LinearLayout filterOpenDoorSensorsButton,
      @NonNull LinearLayout filterTemperatureAttentionSensorsButton,
      @NonNull LinearLayout filterTemperatureButton,
      @NonNull LinearLayout filterTransmissionlessSensorsButton,
      @NonNull ImageView filterTriangleImageView,
      @NonNull LinearLayout filterTurnedOffSensorsButton, @NonNull ImageView imageView25,
      @NonNull ImageView imageView29, @NonNull ImageView imageView37,
      @NonNull ImageView ivBreakAlarms, @NonNull ImageView ivCriticalTemperature,
      @NonNull ImageView ivNoAlarms, @NonNull ImageView ivOpenDoor,
      @NonNull ImageView ivTemperatureAttention, @NonNull ImageView ivTurnedOff,
      @NonNull ImageView ivfBreakAlarms, @NonNull ImageView ivfCondition,
      @NonNull ImageView ivfConditionTitle, @NonNull ImageView ivfCriticalTemperature,
      @NonNull ImageView ivfFavorites, @NonNull ImageView ivfName, @NonNull ImageView ivfNameTitle,
      @NonNull ImageView ivfNoAlarms, @NonNull ImageView ivfOpenDoor,
      @NonNull ImageView ivfTemperature, @NonNull ImageView ivfTemperatureAttention,
      @NonNull ImageView ivfThermometer, @NonNull ImageView ivfTransmissionless,
      @NonNull ImageView ivfTurnedOff, @NonNull ConstraintLayout loadingLayout,
      @NonNull SwipeRefreshLayout mainSwipeRefreshLayout, @NonNull TextView noModuleTextView,
      @NonNull TextView orderByTitle, @NonNull RecyclerView recyclerView,
      @NonNull TextView textView66, @NonNull TextView textView69, @NonNull TextView textView71,
      @NonNull TextView tvBreakAlarms, @NonNull TextView tvConditionFilter,
      @NonNull TextView tvCriticalTemperature, @NonNull TextView tvNameFilter,
      @NonNull TextView tvNoAlarms, @NonNull TextView tvOpenDoor,
      @NonNull TextView tvTemperatureAttention, @NonNull TextView tvTemperatureFilter,
      @NonNull TextView tvTurnedOff, @NonNull ProgressBar validationProgressBar) {
    // Each assignment copies a reference, so the binding and the view tree share the same view
    // objects, and changes made through a field show up in the tree.
    this.rootView = rootView;
    this.appBarCLayout = appBarCLayout;
    this.elFilterTextView = elFilterTextView;
    this.equipmentSearchEditText = equipmentSearchEditText;
    this.filterBackground = filterBackground;
    this.filterBreakAlarmsSensorsButton = filterBreakAlarmsSensorsButton;
    this.filterButton = filterButton;
    this.filterByTitle = filterByTitle;
    this.filterCard = filterCard;
    this.filterCardView = filterCardView;
    this.filterConditionButton = filterConditionButton;
    this.filterCriticalTemperatureSensorsButton = filterCriticalTemperatureSensorsButton;
    this.filterFavoritesButton = filterFavoritesButton;
    this.filterNameButton = filterNameButton;
    this.filterNoAlarmsSensorsButton = filterNoAlarmsSensorsButton;
    this.filterOpenDoorSensorsButton = filterOpenDoorSensorsButton;
    this.filterTemperatureAttentionSensorsButton = filterTemperatureAttentionSensorsButton;
    this.filterTemperatureButton = filterTemperatureButton;
    this.filterTransmissionlessSensorsButton = filterTransmissionlessSensorsButton;
    this.filterTriangleImageView = filterTriangleImageView;
    this.filterTurnedOffSensorsButton = filterTurnedOffSensorsButton;
    this.imageView25 = imageView25;
    this.imageView29 = imageView29;
    this.imageView37 = imageView37;
    this.ivBreakAlarms = ivBreakAlarms;
    this.ivCriticalTemperature = ivCriticalTemperature;
    this.ivNoAlarms = ivNoAlarms;
    this.ivOpenDoor = ivOpenDoor;
    this.ivTemperatureAttention = ivTemperatureAttention;
    this.ivTurnedOff = ivTurnedOff;
    this.ivfBreakAlarms = ivfBreakAlarms;
    this.ivfCondition = ivfCondition;
    this.ivfConditionTitle = ivfConditionTitle;
    this.ivfCriticalTemperature = ivfCriticalTemperature;
    this.ivfFavorites = ivfFavorites;
    this.ivfName = ivfName;
    this.ivfNameTitle = ivfNameTitle;
    this.ivfNoAlarms = ivfNoAlarms;
    this.ivfOpenDoor = ivfOpenDoor;
    this.ivfTemperature = ivfTemperature;
    this.ivfTemperatureAttention = ivfTemperatureAttention;
    this.ivfThermometer = ivfThermometer;
    this.ivfTransmissionless = ivfTransmissionless;
    this.ivfTurnedOff = ivfTurnedOff;
    this.loadingLayout = loadingLayout;
    this.mainSwipeRefreshLayout = mainSwipeRefreshLayout;
    this.noModuleTextView = noModuleTextView;
    this.orderByTitle = orderByTitle;
    this.recyclerView = recyclerView;
    this.textView66 = textView66;
    this.textView69 = textView69;
    this.textView71 = textView71;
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
  }

  /**
   * Returns the stored root, the same object that bind received, cast to ConstraintLayout.
   */
  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root's layout_ attributes from the XML are not turned into layout
   * parameters, and the root is left unattached for the caller to place.
   */
  @NonNull
  public static ActivitySensorsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySensorsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachment, even when the caller asked to attach. The parent is
    // passed only so the inflater can build the root's layout parameters for that parent's type.
    // Attaching is done separately below so that bind gets the layout's own root, not the parent
    // that inflate returns when it attaches.
    View root = inflater.inflate(R.layout.activity_sensors_list, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly; when attachToParent is false, a null parent is accepted.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a view is missing, bind throws while the root is already
    // a child of the parent.
    return bind(root);
  }

  /**
   * Accepts a root whose tree holds every listed id. The root itself must be a ConstraintLayout
   * because of the cast before the constructor call, and each id must resolve to a view of the
   * declared field type.
   */
  @NonNull
  public static ActivitySensorsListBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id kept for the error message.
    int id;
    // A labeled block, not a loop: any break leaves it and falls through to the throw below, and
    // the return at the end of the block is the only way to skip that throw.
    missingId: {
      // id is assigned before each lookup, never after, so at a break it holds the id of the view
      // just found absent.
      id = R.id.appBarCLayout;
      // findChildViewById returns null when no view with the id is found under rootView. Because
      // the result goes into a typed local, a found view of the wrong class throws
      // ClassCastException here rather than giving null.
      ConstraintLayout appBarCLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarCLayout == null) {
        break missingId;
      }

      // The lookups follow the id names in sorted order; this sequence decides which id is
      // reported when several are absent.
      id = R.id.el_filter_text_view;
      TextView elFilterTextView = ViewBindings.findChildViewById(rootView, id);
      if (elFilterTextView == null) {
        break missingId;
      }

      id = R.id.equipment_search_edit_text;
      EditText equipmentSearchEditText = ViewBindings.findChildViewById(rootView, id);
      if (equipmentSearchEditText == null) {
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

      id = R.id.filter_button;
      LinearLayout filterButton = ViewBindings.findChildViewById(rootView, id);
      if (filterButton == null) {
        break missingId;
      }

      id = R.id.filter_by_title;
      TextView filterByTitle = ViewBindings.findChildViewById(rootView, id);
      if (filterByTitle == null) {
        break missingId;
      }

      id = R.id.filter_card;
      // Lookups stop at the first absence. If both filter_card and tv_turned_off were missing, the
      // break below would report filter_card, and the tv_turned_off lookup would never run.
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

      // These three ids keep their names as they stand, and they are required like every other: a
      // layout without any one of them fails bind with that id in the message.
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

      // The first ivf_ lookup comes after the last iv_ one because an underscore sorts before a
      // lowercase letter, so every iv_ id is checked first.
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

      // From here on, the order is again by id name: loadingLayout, mainSwipeRefreshLayout,
      // noModuleTextView, order_by_title, recyclerView.
      id = R.id.loadingLayout;
      ConstraintLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.mainSwipeRefreshLayout;
      // Typed as the androidx SwipeRefreshLayout, so the view under mainSwipeRefreshLayout has to
      // be that class or a subclass for the assignment to pass.
      SwipeRefreshLayout mainSwipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainSwipeRefreshLayout == null) {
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

      id = R.id.recyclerView;
      // Found like any other view; no adapter, layout manager or item setup happens here, so bind
      // succeeds on an empty list.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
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

      // The tv_ group is checked last before the progress bar, so with several absent ids, a
      // missing tv_ view is reported only when every earlier lookup has passed.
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

      // Last check; once it passes, every local is non-null and of its declared type, which is
      // what the constructor's @NonNull parameters expect.
      id = R.id.validation_progress_bar;
      ProgressBar validationProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (validationProgressBar == null) {
        break missingId;
      }

      // Reached only when all lookups succeed. The cast of rootView still throws
      // ClassCastException if the root is another class, even with all children present, and the
      // arguments must stay in the constructor's parameter order.
      return new ActivitySensorsListBinding((ConstraintLayout) rootView, appBarCLayout,
          elFilterTextView, equipmentSearchEditText, filterBackground,
          filterBreakAlarmsSensorsButton, filterButton, filterByTitle, filterCard, filterCardView,
          filterConditionButton, filterCriticalTemperatureSensorsButton, filterFavoritesButton,
          filterNameButton, filterNoAlarmsSensorsButton, filterOpenDoorSensorsButton,
          filterTemperatureAttentionSensorsButton, filterTemperatureButton,
          filterTransmissionlessSensorsButton, filterTriangleImageView,
          filterTurnedOffSensorsButton, imageView25, imageView29, imageView37,
              ivBreakAlarms,
          ivCriticalTemperature, ivNoAlarms, ivOpenDoor, ivTemperatureAttention, ivTurnedOff,
          ivfBreakAlarms, ivfCondition, ivfConditionTitle, ivfCriticalTemperature, ivfFavorites,
          ivfName, ivfNameTitle, ivfNoAlarms, ivfOpenDoor, ivfTemperature, ivfTemperatureAttention,
          ivfThermometer, ivfTransmissionless, ivfTurnedOff, loadingLayout, mainSwipeRefreshLayout,
          noModuleTextView, orderByTitle, recyclerView, textView66,
        textView69,
          textView71, tvBreakAlarms, tvConditionFilter, tvCriticalTemperature, tvNameFilter,
          tvNoAlarms, tvOpenDoor, tvTemperatureAttention, tvTemperatureFilter, tvTurnedOff,
          validationProgressBar);
    }
    // getResourceName gives the full "package:type/entry" form, for example
    // "com.weltabex.easytemp:id/filter_card", which says more in a crash log than the raw integer
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName either returns a name or throws, so concat always gets a string. With a
    // missing filter_card, the message would read Missing required view with ID: followed by the
    // full name shown in the comment above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
