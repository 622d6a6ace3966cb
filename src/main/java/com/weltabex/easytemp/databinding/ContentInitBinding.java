/*
 * Holds typed references to the views of the content_init layout, so callers reach each view
 * through a field instead of repeated id lookups. The two inflate overloads build the view tree
 * from R.layout.content_init and pass its root to bind. bind looks up every required id under that
 * root in a fixed order and wraps four of the found views in their own binding classes. It then
 * hands everything to the private constructor, which stores each reference once. If any id is
 * absent, bind stops at the first missing one in its order and throws a NullPointerException
 * naming that resource, so no partly filled instance is ever returned.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.card.MaterialCardView;
import com.weltabex.easytemp.R;

/**
 * The class is final and its constructor is private, so instances come only from bind, either
 * directly or through inflate. Every field is final, so a binding stays tied to the one view tree
 * it was built from. A freshly inflated tree needs a new binding.
 */
public final class ContentInitBinding implements ViewBinding {
  /**
   * The outer ConstraintLayout of the tree. It is the only reference not found by id: bind casts
   * the view it is given to this type, and getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound from R.id.add_favorites_text. Despite the name, it is declared as a ConstraintLayout, so
   * TextView methods such as setText are not available through this field.
   */
  @NonNull
  public final ConstraintLayout addFavoritesText;

  /**
   * Bound from R.id.alarms_card. It is separate from noAlarmsCard and breakAlarmsCard, which are
   * MaterialCardViews under their own ids.
   */
  @NonNull
  public final MaterialCardView alarmsCard;

  /**
   * This field and the other alarmsCard-prefixed fields are all looked up under rootView, not
   * under alarmsCard, so the name grouping says nothing the lookup checks about nesting.
   */
  @NonNull
  public final TextView alarmsCardCount;

  /**
   * Declared as a LinearLayout, so only container and general View methods are reachable here, not
   * a Button API.
   */
  @NonNull
  public final LinearLayout alarmsCardDetailsLink;

  @NonNull
  public final ConstraintLayout alarmsCardIcon;

  /**
   * One of seven ProgressBar fields, together with dashboardProgressBar, healthProgressBar,
   * loadingProgressBar, openDoorCardProgressBar, progressAlarmsSpinner and progressBar. Each is
   * bound to its own id, so pick the field by its exact name.
   */
  @NonNull
  public final ProgressBar alarmsCardProgressBar;

  @NonNull
  public final TextView alarmsCardStatus;

  /**
   * An ImageView paired by name with alarmsCardStatus. The binding itself sets no image or text on
   * either.
   */
  @NonNull
  public final ImageView alarmsCardStatusIcon;

  @NonNull
  public final TextView alarmsCardTitle;

  /**
   * alarmsCountLayout and alarmsLayout are two distinct ConstraintLayouts under
   * R.id.alarms_count_layout and R.id.alarms_layout.
   */
  @NonNull
  public final ConstraintLayout alarmsCountLayout;

  @NonNull
  public final ConstraintLayout alarmsLayout;

  /**
   * Its id keeps the camelCase spelling R.id.bottomNavView, unlike the snake_case ids around it.
   * Field names follow the id either way: alarms_card_count becomes alarmsCardCount, while
   * bottomNavView stays as it is.
   */
  @NonNull
  public final BottomNavigationView bottomNavView;

  /**
   * Bound from R.id.break_alarms_card. Its count and help views are separate fields looked up by
   * their own ids.
   */
  @NonNull
  public final MaterialCardView breakAlarmsCard;

  @NonNull
  public final TextView breakAlarmsCount;

  /**
   * Typed as CardView even though the name says button. Only CardView and View methods apply, and
   * any click handling is set on the card view itself.
   */
  @NonNull
  public final CardView breakAlarmsHelpButton;

  @NonNull
  public final CardView breakHelperCard;

  /**
   * cardView3, cardView4 and cardView5 are linked to the layout only by their numbered ids
   * R.id.cardView3 to R.id.cardView5. The code here gives them no other role.
   */
  @NonNull
  public final CardView cardView3;

  @NonNull
  public final CardView cardView4;

  @NonNull
  public final CardView cardView5;

  /**
   * A TextView, not a Button, like closeOpenDoorHelperButton below it.
   */
  @NonNull
  public final TextView closeBreakHelperButton;

  @NonNull
  public final TextView closeOpenDoorHelperButton;

  /**
   * constraintLayout2 and constraintLayout6 are known only by their numbered ids. Both must exist
   * or bind fails.
   */
  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final ConstraintLayout constraintLayout6;

  /**
   * Bound from R.id.da_icon_constraint_layout. It is a different view from
   * dataloggerIconConstraintLayout, which has its own camelCase id.
   */
  @NonNull
  public final ConstraintLayout daIconConstraintLayout;

  /**
   * Bound from R.id.dal_icon. The name is used exactly as the id spells it.
   */
  @NonNull
  public final ImageView dalIcon;

  /**
   * The dashboard-prefixed fields mirror the alarmsCard group: a card, count, details link, icon,
   * progress bar, status, status icon and title, each under its own dashboard_ id.
   */
  @NonNull
  public final MaterialCardView dashboardCard;

  @NonNull
  public final TextView dashboardCount;

  @NonNull
  public final LinearLayout dashboardDetailsLink;

  @NonNull
  public final ConstraintLayout dashboardIcon;

  @NonNull
  public final ProgressBar dashboardProgressBar;

  @NonNull
  public final TextView dashboardStatus;

  @NonNull
  public final ImageView dashboardStatusIcon;

  @NonNull
  public final TextView dashboardTitle;

  /**
   * The id is camelCase, R.id.dataloggerIconConstraintLayout, while the neighbouring
   * R.id.datalogger_layout is snake_case.
   */
  @NonNull
  public final ConstraintLayout dataloggerIconConstraintLayout;

  @NonNull
  public final ConstraintLayout dataloggerLayout;

  /**
   * Bound from R.id.disabled_alarms_layout. Like every field, it is required, so bind throws if
   * this id is absent from the tree.
   */
  @NonNull
  public final ConstraintLayout disabledAlarmsLayout;

  /**
   * The equipment group has no count or title field. Its text sits in equipmentHealthPercentage
   * and equipmentHealthStatus.
   */
  @NonNull
  public final MaterialCardView equipmentCard;

  @NonNull
  public final LinearLayout equipmentDetailsLink;

  /**
   * A plain TextView. No number formatting happens in this class, so whatever text is shown is set
   * by callers.
   */
  @NonNull
  public final TextView equipmentHealthPercentage;

  @NonNull
  public final TextView equipmentHealthStatus;

  /**
   * Another CardView with a button-like name. equipmentHelperActionButton, by contrast, is a
   * TextView.
   */
  @NonNull
  public final CardView equipmentHelpButton;

  @NonNull
  public final TextView equipmentHelperActionButton;

  /**
   * The equipment helper card and its text and action views are found independently under
   * rootView, not by searching inside this card.
   */
  @NonNull
  public final CardView equipmentHelperCard;

  @NonNull
  public final TextView equipmentHelperText;

  @NonNull
  public final ConstraintLayout equipmentIconConstraintLayout;

  @NonNull
  public final ConstraintLayout favoritesLayout;

  /**
   * bind only stores the reference. It sets no adapter or layout manager, so those must be
   * attached before the list can show items.
   */
  @NonNull
  public final RecyclerView favoritesRecyclerView;

  /**
   * Bound from R.id.feed_coldchain_layout. It is required in the same way as every other field.
   */
  @NonNull
  public final ConstraintLayout feedColdchainLayout;

  /**
   * Paired by name with healthStatusIcon and the equipment health text views, but bound separately
   * from R.id.health_progress_bar.
   */
  @NonNull
  public final ProgressBar healthProgressBar;

  @NonNull
  public final ImageView healthStatusIcon;

  /**
   * Bound from R.id.helper_background_layout. It is a ConstraintLayout, distinct from the helper
   * CardViews.
   */
  @NonNull
  public final ConstraintLayout helperBackgroundLayout;

  /**
   * The imageView fields run 13 to 19, then 21, 23, 24, 26, 30, 32 and 33. Only the ids listed
   * here are required, so a gap in the numbers means no field and no check for that id.
   */
  @NonNull
  public final ImageView imageView13;

  @NonNull
  public final ImageView imageView14;

  @NonNull
  public final ImageView imageView15;

  @NonNull
  public final ImageView imageView16;

  @NonNull
  public final ImageView imageView17;

  @NonNull
  public final ImageView imageView18;

  @NonNull
  public final ImageView imageView19;

  @NonNull
  public final ImageView imageView21;

  @NonNull
  public final ImageView imageView23;

  @NonNull
  public final ImageView imageView24;

  @NonNull
  public final ImageView imageView26;

  @NonNull
  public final ImageView imageView30;

  @NonNull
  public final ImageView imageView32;

  @NonNull
  public final ImageView imageView33;

  /**
   * The id keeps its camelCase spelling. bind attaches no refresh listener, so that is left to the
   * caller.
   */
  @NonNull
  public final SwipeRefreshLayout initSwipeRefreshLayout;

  /**
   * loadingProgressBar and mainLoadingConstraintLayout are two separate views. This field is the
   * ProgressBar and the next one is its ConstraintLayout.
   */
  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final ConstraintLayout mainLoadingConstraintLayout;

  /**
   * Declared as the platform ScrollView, so only ScrollView methods are reachable through this
   * field.
   */
  @NonNull
  public final ScrollView mainScrollView;

  @NonNull
  public final ConstraintLayout monitorEquipmentLayout;

  /**
   * Bound from R.id.no_alarms_card. It is a MaterialCardView separate from alarmsCard.
   */
  @NonNull
  public final MaterialCardView noAlarmsCard;

  @NonNull
  public final TextView noDataDescription;

  @NonNull
  public final ConstraintLayout noDataLayout;

  /**
   * The only field typed as Button, so it is the one view in the class that exposes the Button API
   * directly.
   */
  @NonNull
  public final Button noDataSupportButton;

  /**
   * openDoorCard and openDoorsCard differ by one letter and are bound to different ids,
   * R.id.open_door_card and R.id.open_doors_card. The same holds for openDoorCardCount and
   * openDoorsCount.
   */
  @NonNull
  public final MaterialCardView openDoorCard;

  @NonNull
  public final TextView openDoorCardCount;

  @NonNull
  public final LinearLayout openDoorCardDetailsLink;

  @NonNull
  public final ConstraintLayout openDoorCardIcon;

  @NonNull
  public final ProgressBar openDoorCardProgressBar;

  @NonNull
  public final TextView openDoorCardStatus;

  @NonNull
  public final ImageView openDoorCardStatusIcon;

  @NonNull
  public final TextView openDoorCardTitle;

  /**
   * A CardView, not a Button. closeOpenDoorHelperButton, a TextView, is the separate close control
   * paired with openDoorHelperCard.
   */
  @NonNull
  public final CardView openDoorHelpButton;

  @NonNull
  public final CardView openDoorHelperCard;

  @NonNull
  public final ImageView openDoorIcon;

  @NonNull
  public final MaterialCardView openDoorsCard;

  @NonNull
  public final TextView openDoorsCount;

  /**
   * Bound from R.id.open_doors_text. It is a TextView next to openDoorsCount, and both belong by
   * name to openDoorsCard.
   */
  @NonNull
  public final TextView openDoorsText;

  /**
   * Despite the name spinner, this is a ProgressBar bound from R.id.progress_alarms_spinner.
   */
  @NonNull
  public final ProgressBar progressAlarmsSpinner;

  /**
   * Its id is R.id.progressBar, a camelCase name unrelated to the prefixed progress bars above.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * Holds a StoreDashboardCardBinding, not a View. bind wraps the view found under
   * R.id.store_card_include, so that view's contents are reached through this nested binding.
   */
  @NonNull
  public final StoreDashboardCardBinding storeCardInclude;

  @NonNull
  public final TextView storeNameMainTitle;

  /**
   * Also a nested binding. storeOfflineMessage and storeOnlineMessage wrap the views under
   * R.id.store_offline_message and R.id.store_online_message.
   */
  @NonNull
  public final StoreOfflineStatusWindowBinding storeOfflineMessage;

  @NonNull
  public final StoreOnlineStatusWindowBinding storeOnlineMessage;

  /**
   * The textView fields carry numbered ids only. There are nineteen of them, each required by
   * bind.
   */
  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView textView13;

  @NonNull
  public final TextView textView14;

  @NonNull
  public final TextView textView15;

  @NonNull
  public final TextView textView16;

  @NonNull
  public final TextView textView17;

  @NonNull
  public final TextView textView19;

  @NonNull
  public final TextView textView21;

  @NonNull
  public final TextView textView34;

  @NonNull
  public final TextView textView35;

  @NonNull
  public final TextView textView37;

  @NonNull
  public final TextView textView41;

  @NonNull
  public final TextView textView49;

  @NonNull
  public final TextView textView51;

  @NonNull
  public final TextView textView52;

  @NonNull
  public final TextView textView53;

  @NonNull
  public final TextView textView56;

  @NonNull
  public final TextView textView57;

  /**
   * Declared last among the textView fields because the order goes character by character:
   * textView9 sorts after textView57, since the character 9 comes after 5.
   */
  @NonNull
  public final TextView textView9;

  /**
   * A VehicleDashboardCardBinding wrapping the view under R.id.vehicle_card_include, built the
   * same way as storeCardInclude.
   */
  @NonNull
  public final VehicleDashboardCardBinding vehicleCardInclude;

  @NonNull
  public final ConstraintLayout vehiclesStoresLayout;

  /**
   * The last field in the order, and so the last id bind checks before building the instance.
   */
  @NonNull
  public final ConstraintLayout welcomeLayout;

  /**
   * Takes the root and then one argument per field, in the same order as the fields. The list is
   * positional, so swapping two arguments of the same type, such as two TextViews, still compiles
   * but wires the fields to the wrong views. Only bind calls it.
   */
  private ContentInitBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout addFavoritesText, @NonNull MaterialCardView alarmsCard,
      @NonNull TextView alarmsCardCount, @NonNull LinearLayout alarmsCardDetailsLink,
      @NonNull ConstraintLayout alarmsCardIcon, @NonNull ProgressBar alarmsCardProgressBar,
      @NonNull TextView alarmsCardStatus, @NonNull ImageView alarmsCardStatusIcon,
      @NonNull TextView alarmsCardTitle, @NonNull ConstraintLayout alarmsCountLayout,
      @NonNull ConstraintLayout alarmsLayout, @NonNull BottomNavigationView bottomNavView,
      @NonNull MaterialCardView breakAlarmsCard, @NonNull TextView breakAlarmsCount,
      @NonNull CardView breakAlarmsHelpButton, @NonNull CardView breakHelperCard,
      @NonNull CardView cardView3, @NonNull CardView cardView4, @NonNull CardView cardView5,
      @NonNull TextView closeBreakHelperButton, @NonNull TextView closeOpenDoorHelperButton,
      @NonNull ConstraintLayout constraintLayout2, @NonNull ConstraintLayout constraintLayout6,
      @NonNull ConstraintLayout daIconConstraintLayout, @NonNull ImageView dalIcon,
      @NonNull MaterialCardView dashboardCard, @NonNull TextView dashboardCount,
      @NonNull LinearLayout dashboardDetailsLink, @NonNull ConstraintLayout dashboardIcon,
      @NonNull ProgressBar dashboardProgressBar, @NonNull TextView dashboardStatus,
      @NonNull ImageView dashboardStatusIcon, @NonNull TextView dashboardTitle,
      @NonNull ConstraintLayout dataloggerIconConstraintLayout,
      @NonNull ConstraintLayout dataloggerLayout, @NonNull ConstraintLayout disabledAlarmsLayout,
      @NonNull MaterialCardView equipmentCard, @NonNull LinearLayout equipmentDetailsLink,
      @NonNull TextView equipmentHealthPercentage, @NonNull TextView equipmentHealthStatus,
      @NonNull CardView equipmentHelpButton, @NonNull TextView equipmentHelperActionButton,
      @NonNull CardView equipmentHelperCard, @NonNull TextView equipmentHelperText,
      @NonNull ConstraintLayout equipmentIconConstraintLayout,
      @NonNull ConstraintLayout favoritesLayout, @NonNull RecyclerView favoritesRecyclerView,
      @NonNull ConstraintLayout feedColdchainLayout, @NonNull ProgressBar healthProgressBar,
      @NonNull ImageView healthStatusIcon, @NonNull ConstraintLayout helperBackgroundLayout,
      @NonNull ImageView imageView13, @NonNull ImageView imageView14, @NonNull ImageView imageView15,
      @NonNull ImageView imageView16, @NonNull ImageView imageView17, @NonNull ImageView imageView18,
      @NonNull ImageView imageView19, @NonNull ImageView imageView21,
      @NonNull ImageView imageView23, @NonNull ImageView imageView24,
      @NonNull ImageView imageView26, @NonNull ImageView imageView30,
      @NonNull ImageView imageView32, @NonNull ImageView imageView33,
      @NonNull SwipeRefreshLayout initSwipeRefreshLayout, @NonNull ProgressBar loadingProgressBar,
      @NonNull ConstraintLayout mainLoadingConstraintLayout, @NonNull ScrollView mainScrollView,
      @NonNull ConstraintLayout monitorEquipmentLayout, @NonNull MaterialCardView noAlarmsCard,
      @NonNull TextView noDataDescription, @NonNull ConstraintLayout noDataLayout,
      @NonNull Button noDataSupportButton, @NonNull MaterialCardView openDoorCard,
      @NonNull TextView openDoorCardCount, @NonNull LinearLayout openDoorCardDetailsLink,
      @NonNull ConstraintLayout openDoorCardIcon, @NonNull ProgressBar openDoorCardProgressBar,
      @NonNull TextView openDoorCardStatus, @NonNull ImageView openDoorCardStatusIcon,
      @NonNull TextView openDoorCardTitle, @NonNull CardView openDoorHelpButton,
      @NonNull CardView openDoorHelperCard, @NonNull ImageView openDoorIcon,
      @NonNull MaterialCardView openDoorsCard, @NonNull TextView openDoorsCount,
      @NonNull TextView openDoorsText, @NonNull ProgressBar progressAlarmsSpinner,
      @NonNull ProgressBar progressBar, @NonNull StoreDashboardCardBinding storeCardInclude,
      @NonNull TextView storeNameMainTitle,
      @NonNull StoreOfflineStatusWindowBinding storeOfflineMessage,
      @NonNull StoreOnlineStatusWindowBinding storeOnlineMessage, @NonNull TextView textView11,
      @NonNull TextView textView13, @NonNull TextView textView14, @NonNull TextView textView15,
      @NonNull TextView textView16, @NonNull TextView textView17, @NonNull TextView textView19,
      @NonNull TextView textView21, @NonNull TextView textView34, @NonNull TextView textView35,
      @NonNull TextView textView37, @NonNull TextView textView41, @NonNull TextView textView49,
      @NonNull TextView textView51, @NonNull TextView textView52, @NonNull TextView textView53,
      @NonNull TextView textView56, @NonNull TextView textView57, @NonNull TextView textView9,
      @NonNull VehicleDashboardCardBinding vehicleCardInclude,
      @NonNull ConstraintLayout vehiclesStoresLayout, @NonNull ConstraintLayout welcomeLayout) {
    // Assignments only, with no checks. Every argument is non-null because bind tests each lookup
    // before this call; the constructor does not test them itself.
    this.rootView = rootView;
    this.addFavoritesText = addFavoritesText;
    this.alarmsCard = alarmsCard;
    this.alarmsCardCount = alarmsCardCount;
    this.alarmsCardDetailsLink = alarmsCardDetailsLink;
    this.alarmsCardIcon = alarmsCardIcon;
    this.alarmsCardProgressBar = alarmsCardProgressBar;
    this.alarmsCardStatus = alarmsCardStatus;
    this.alarmsCardStatusIcon = alarmsCardStatusIcon;
    this.alarmsCardTitle = alarmsCardTitle;
    this.alarmsCountLayout = alarmsCountLayout;
    this.alarmsLayout = alarmsLayout;
    this.bottomNavView = bottomNavView;
    this.breakAlarmsCard = breakAlarmsCard;
    this.breakAlarmsCount = breakAlarmsCount;
    this.breakAlarmsHelpButton = breakAlarmsHelpButton;
    this.breakHelperCard = breakHelperCard;
    this.cardView3 = cardView3;
    this.cardView4 = cardView4;
    this.cardView5 = cardView5;
    this.closeBreakHelperButton = closeBreakHelperButton;
    this.closeOpenDoorHelperButton = closeOpenDoorHelperButton;
    this.constraintLayout2 = constraintLayout2;
    this.constraintLayout6 = constraintLayout6;
    this.daIconConstraintLayout = daIconConstraintLayout;
    this.dalIcon = dalIcon;
    this.dashboardCard = dashboardCard;
    this.dashboardCount = dashboardCount;
    this.dashboardDetailsLink = dashboardDetailsLink;
    this.dashboardIcon = dashboardIcon;
    this.dashboardProgressBar = dashboardProgressBar;
    this.dashboardStatus = dashboardStatus;
    this.dashboardStatusIcon = dashboardStatusIcon;
    this.dashboardTitle = dashboardTitle;
    this.dataloggerIconConstraintLayout = dataloggerIconConstraintLayout;
    this.dataloggerLayout = dataloggerLayout;
    this.disabledAlarmsLayout = disabledAlarmsLayout;
    this.equipmentCard = equipmentCard;
    this.equipmentDetailsLink = equipmentDetailsLink;
    this.equipmentHealthPercentage = equipmentHealthPercentage;
    this.equipmentHealthStatus = equipmentHealthStatus;
    this.equipmentHelpButton = equipmentHelpButton;
    this.equipmentHelperActionButton = equipmentHelperActionButton;
    this.equipmentHelperCard = equipmentHelperCard;
    this.equipmentHelperText = equipmentHelperText;
    this.equipmentIconConstraintLayout = equipmentIconConstraintLayout;
    this.favoritesLayout = favoritesLayout;
    this.favoritesRecyclerView = favoritesRecyclerView;
    this.feedColdchainLayout = feedColdchainLayout;
    this.healthProgressBar = healthProgressBar;
    this.healthStatusIcon = healthStatusIcon;
    this.helperBackgroundLayout = helperBackgroundLayout;
    this.imageView13 = imageView13;
    this.imageView14 = imageView14;
    this.imageView15 = imageView15;
    this.imageView16 = imageView16;
    this.imageView17 = imageView17;
    this.imageView18 = imageView18;
    this.imageView19 = imageView19;
    this.imageView21 = imageView21;
    this.imageView23 = imageView23;
    this.imageView24 = imageView24;
    this.imageView26 = imageView26;
    this.imageView30 = imageView30;
    this.imageView32 = imageView32;
    this.imageView33 = imageView33;
    this.initSwipeRefreshLayout = initSwipeRefreshLayout;
    this.loadingProgressBar = loadingProgressBar;
    this.mainLoadingConstraintLayout = mainLoadingConstraintLayout;
    this.mainScrollView = mainScrollView;
    this.monitorEquipmentLayout = monitorEquipmentLayout;
    this.noAlarmsCard = noAlarmsCard;
    this.noDataDescription = noDataDescription;
    this.noDataLayout = noDataLayout;
    this.noDataSupportButton = noDataSupportButton;
    this.openDoorCard = openDoorCard;
    this.openDoorCardCount = openDoorCardCount;
    this.openDoorCardDetailsLink = openDoorCardDetailsLink;
    this.openDoorCardIcon = openDoorCardIcon;
    this.openDoorCardProgressBar = openDoorCardProgressBar;
    this.openDoorCardStatus = openDoorCardStatus;
    this.openDoorCardStatusIcon = openDoorCardStatusIcon;
    this.openDoorCardTitle = openDoorCardTitle;
    this.openDoorHelpButton = openDoorHelpButton;
    this.openDoorHelperCard = openDoorHelperCard;
    this.openDoorIcon = openDoorIcon;
    this.openDoorsCard = openDoorsCard;
    this.openDoorsCount = openDoorsCount;
    this.openDoorsText = openDoorsText;
    this.progressAlarmsSpinner = progressAlarmsSpinner;
    this.progressBar = progressBar;
    // Stores the nested binding object built by bind, not the raw included view.
    this.storeCardInclude = storeCardInclude;
    this.storeNameMainTitle = storeNameMainTitle;
    this.storeOfflineMessage = storeOfflineMessage;
    this.storeOnlineMessage = storeOnlineMessage;
    this.textView11 = textView11;
    this.textView13 = textView13;
    this.textView14 = textView14;
    this.textView15 = textView15;
    this.textView16 = textView16;
    this.textView17 = textView17;
    this.textView19 = textView19;
    this.textView21 = textView21;
    this.textView34 = textView34;
    this.textView35 = textView35;
    this.textView37 = textView37;
    this.textView41 = textView41;
    this.textView49 = textView49;
    this.textView51 = textView51;
    this.textView52 = textView52;
    this.textView53 = textView53;
    this.textView56 = textView56;
    this.textView57 = textView57;
    this.textView9 = textView9;
    this.vehicleCardInclude = vehicleCardInclude;
    this.vehiclesStoresLayout = vehiclesStoresLayout;
    this.welcomeLayout = welcomeLayout;
  }

  /**
   * Returns the same rootView on every call. This is the view that holds all the referenced
   * children, the one ViewBinding callers use as the content of a screen.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Builds the tree with no parent and does not attach it, by delegating to the three-argument
   * form with null and false.
   */
  @NonNull
  public static ContentInitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Parent may be null only when attachToParent is false. When it is true, parent.addView is
   * called directly, so a null parent throws a NullPointerException there.
   */
  @NonNull
  public static ContentInitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for the attach flag, so the inflater returns the layout's own root
    // rather than the parent. Passing parent still lets the inflater build layout params that fit
    // the parent's type.
    View root = inflater.inflate(R.layout.content_init, parent, false);
    // The root is attached by hand so that root keeps referring to the inflated view. The add
    // happens before bind, so if bind then throws for a missing id, root is already inside parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // All field wiring goes through bind, so inflating and binding an existing tree follow exactly
    // the same lookup path.
    return bind(root);
  }

  /**
   * Inflates nothing, so it can also wrap a tree already built from R.layout.content_init. The
   * given view must be a ConstraintLayout, because of the cast at the end, and every listed id
   * must be found under it. On success the result is a fully populated binding; on the first
   * missing id it throws instead.
   */
  @NonNull
  public static ContentInitBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // A failed lookup jumps out of this labeled block with break. A successful run leaves through
    // the return inside it, so the code after the block runs only on failure. The label missingId
    // and the later String missingId are in separate namespaces and do not clash.
    missingId: {
      id = R.id.add_favorites_text;
      // findChildViewById returns null when nothing with this id is found under rootView.
      // Assigning the generic result to a ConstraintLayout variable also checks its class, so a
      // view of another type under this id throws ClassCastException here instead of reaching the
      // null check.
      ConstraintLayout addFavoritesText = ViewBindings.findChildViewById(rootView, id);
      // A null stops the sequence at once. Later ids are never looked up, and id still holds
      // R.id.add_favorites_text for the error message.
      if (addFavoritesText == null) {
        break missingId;
      }

      id = R.id.alarms_card;
      MaterialCardView alarmsCard = ViewBindings.findChildViewById(rootView, id);
      if (alarmsCard == null) {
        break missingId;
      }

      id = R.id.alarms_card_count;
      TextView alarmsCardCount = ViewBindings.findChildViewById(rootView, id);
      if (alarmsCardCount == null) {
        break missingId;
      }

      id = R.id.alarms_card_details_link;
      LinearLayout alarmsCardDetailsLink = ViewBindings.findChildViewById(rootView, id);
      if (alarmsCardDetailsLink == null) {
        break missingId;
      }

      id = R.id.alarms_card_icon;
      ConstraintLayout alarmsCardIcon = ViewBindings.findChildViewById(rootView, id);
      if (alarmsCardIcon == null) {
        break missingId;
      }

      id = R.id.alarms_card_progress_bar;
      ProgressBar alarmsCardProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (alarmsCardProgressBar == null) {
        break missingId;
      }

      id = R.id.alarms_card_status;
      TextView alarmsCardStatus = ViewBindings.findChildViewById(rootView, id);
      if (alarmsCardStatus == null) {
        break missingId;
      }

      id = R.id.alarms_card_status_icon;
      ImageView alarmsCardStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (alarmsCardStatusIcon == null) {
        break missingId;
      }

      id = R.id.alarms_card_title;
      TextView alarmsCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (alarmsCardTitle == null) {
        break missingId;
      }

      id = R.id.alarms_count_layout;
      ConstraintLayout alarmsCountLayout = ViewBindings.findChildViewById(rootView, id);
      if (alarmsCountLayout == null) {
        break missingId;
      }

      id = R.id.alarms_layout;
      ConstraintLayout alarmsLayout = ViewBindings.findChildViewById(rootView, id);
      if (alarmsLayout == null) {
        break missingId;
      }

      // The camelCase id R.id.bottomNavView is looked up the same way as the snake_case ones. Only
      // its spelling differs.
      id = R.id.bottomNavView;
      BottomNavigationView bottomNavView = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavView == null) {
        break missingId;
      }

      id = R.id.break_alarms_card;
      MaterialCardView breakAlarmsCard = ViewBindings.findChildViewById(rootView, id);
      if (breakAlarmsCard == null) {
        break missingId;
      }

      id = R.id.break_alarms_count;
      TextView breakAlarmsCount = ViewBindings.findChildViewById(rootView, id);
      if (breakAlarmsCount == null) {
        break missingId;
      }

      id = R.id.break_alarms_help_button;
      CardView breakAlarmsHelpButton = ViewBindings.findChildViewById(rootView, id);
      if (breakAlarmsHelpButton == null) {
        break missingId;
      }

      id = R.id.break_helper_card;
      CardView breakHelperCard = ViewBindings.findChildViewById(rootView, id);
      if (breakHelperCard == null) {
        break missingId;
      }

      // The three numbered CardViews are checked one after another, so the message names cardView3
      // before the other two if several are missing.
      id = R.id.cardView3;
      CardView cardView3 = ViewBindings.findChildViewById(rootView, id);
      if (cardView3 == null) {
        break missingId;
      }

      id = R.id.cardView4;
      CardView cardView4 = ViewBindings.findChildViewById(rootView, id);
      if (cardView4 == null) {
        break missingId;
      }

      id = R.id.cardView5;
      CardView cardView5 = ViewBindings.findChildViewById(rootView, id);
      if (cardView5 == null) {
        break missingId;
      }

      id = R.id.close_break_helper_button;
      TextView closeBreakHelperButton = ViewBindings.findChildViewById(rootView, id);
      if (closeBreakHelperButton == null) {
        break missingId;
      }

      id = R.id.close_open_door_helper_button;
      TextView closeOpenDoorHelperButton = ViewBindings.findChildViewById(rootView, id);
      if (closeOpenDoorHelperButton == null) {
        break missingId;
      }

      id = R.id.constraintLayout2;
      ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout2 == null) {
        break missingId;
      }

      id = R.id.constraintLayout6;
      ConstraintLayout constraintLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout6 == null) {
        break missingId;
      }

      id = R.id.da_icon_constraint_layout;
      ConstraintLayout daIconConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (daIconConstraintLayout == null) {
        break missingId;
      }

      // dal_icon comes after da_icon_constraint_layout because the order follows field names, and
      // daIconConstraintLayout sorts before dalIcon.
      id = R.id.dal_icon;
      ImageView dalIcon = ViewBindings.findChildViewById(rootView, id);
      if (dalIcon == null) {
        break missingId;
      }

      id = R.id.dashboard_card;
      MaterialCardView dashboardCard = ViewBindings.findChildViewById(rootView, id);
      if (dashboardCard == null) {
        break missingId;
      }

      id = R.id.dashboard_count;
      TextView dashboardCount = ViewBindings.findChildViewById(rootView, id);
      if (dashboardCount == null) {
        break missingId;
      }

      id = R.id.dashboard_details_link;
      LinearLayout dashboardDetailsLink = ViewBindings.findChildViewById(rootView, id);
      if (dashboardDetailsLink == null) {
        break missingId;
      }

      id = R.id.dashboard_icon;
      ConstraintLayout dashboardIcon = ViewBindings.findChildViewById(rootView, id);
      if (dashboardIcon == null) {
        break missingId;
      }

      id = R.id.dashboard_progress_bar;
      ProgressBar dashboardProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (dashboardProgressBar == null) {
        break missingId;
      }

      id = R.id.dashboard_status;
      TextView dashboardStatus = ViewBindings.findChildViewById(rootView, id);
      if (dashboardStatus == null) {
        break missingId;
      }

      id = R.id.dashboard_status_icon;
      ImageView dashboardStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (dashboardStatusIcon == null) {
        break missingId;
      }

      id = R.id.dashboard_title;
      TextView dashboardTitle = ViewBindings.findChildViewById(rootView, id);
      if (dashboardTitle == null) {
        break missingId;
      }

      // The camelCase id is checked before datalogger_layout because the field
      // dataloggerIconConstraintLayout sorts ahead of dataloggerLayout.
      id = R.id.dataloggerIconConstraintLayout;
      ConstraintLayout dataloggerIconConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (dataloggerIconConstraintLayout == null) {
        break missingId;
      }

      id = R.id.datalogger_layout;
      ConstraintLayout dataloggerLayout = ViewBindings.findChildViewById(rootView, id);
      if (dataloggerLayout == null) {
        break missingId;
      }

      id = R.id.disabled_alarms_layout;
      ConstraintLayout disabledAlarmsLayout = ViewBindings.findChildViewById(rootView, id);
      if (disabledAlarmsLayout == null) {
        break missingId;
      }

      id = R.id.equipment_card;
      MaterialCardView equipmentCard = ViewBindings.findChildViewById(rootView, id);
      if (equipmentCard == null) {
        break missingId;
      }

      id = R.id.equipment_details_link;
      LinearLayout equipmentDetailsLink = ViewBindings.findChildViewById(rootView, id);
      if (equipmentDetailsLink == null) {
        break missingId;
      }

      id = R.id.equipment_health_percentage;
      TextView equipmentHealthPercentage = ViewBindings.findChildViewById(rootView, id);
      if (equipmentHealthPercentage == null) {
        break missingId;
      }

      id = R.id.equipment_health_status;
      TextView equipmentHealthStatus = ViewBindings.findChildViewById(rootView, id);
      if (equipmentHealthStatus == null) {
        break missingId;
      }

      id = R.id.equipment_help_button;
      CardView equipmentHelpButton = ViewBindings.findChildViewById(rootView, id);
      if (equipmentHelpButton == null) {
        break missingId;
      }

      id = R.id.equipment_helper_action_button;
      TextView equipmentHelperActionButton = ViewBindings.findChildViewById(rootView, id);
      if (equipmentHelperActionButton == null) {
        break missingId;
      }

      id = R.id.equipment_helper_card;
      CardView equipmentHelperCard = ViewBindings.findChildViewById(rootView, id);
      if (equipmentHelperCard == null) {
        break missingId;
      }

      id = R.id.equipment_helper_text;
      TextView equipmentHelperText = ViewBindings.findChildViewById(rootView, id);
      if (equipmentHelperText == null) {
        break missingId;
      }

      id = R.id.equipmentIconConstraintLayout;
      ConstraintLayout equipmentIconConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (equipmentIconConstraintLayout == null) {
        break missingId;
      }

      id = R.id.favorites_layout;
      ConstraintLayout favoritesLayout = ViewBindings.findChildViewById(rootView, id);
      if (favoritesLayout == null) {
        break missingId;
      }

      // Only existence and the RecyclerView type are checked here. The list's contents are set up
      // elsewhere.
      id = R.id.favorites_recycler_view;
      RecyclerView favoritesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (favoritesRecyclerView == null) {
        break missingId;
      }

      id = R.id.feed_coldchain_layout;
      ConstraintLayout feedColdchainLayout = ViewBindings.findChildViewById(rootView, id);
      if (feedColdchainLayout == null) {
        break missingId;
      }

      id = R.id.health_progress_bar;
      ProgressBar healthProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (healthProgressBar == null) {
        break missingId;
      }

      id = R.id.health_status_icon;
      ImageView healthStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (healthStatusIcon == null) {
        break missingId;
      }

      id = R.id.helper_background_layout;
      ConstraintLayout helperBackgroundLayout = ViewBindings.findChildViewById(rootView, id);
      if (helperBackgroundLayout == null) {
        break missingId;
      }

      // The imageView checks run from 13 to 33 in this order. A gap such as 20 means that id is
      // neither looked up nor required.
      id = R.id.imageView13;
      ImageView imageView13 = ViewBindings.findChildViewById(rootView, id);
      if (imageView13 == null) {
        break missingId;
      }

      id = R.id.imageView14;
      ImageView imageView14 = ViewBindings.findChildViewById(rootView, id);
      if (imageView14 == null) {
        break missingId;
      }

      id = R.id.imageView15;
      ImageView imageView15 = ViewBindings.findChildViewById(rootView, id);
      if (imageView15 == null) {
        break missingId;
      }

      id = R.id.imageView16;
      ImageView imageView16 = ViewBindings.findChildViewById(rootView, id);
      if (imageView16 == null) {
        break missingId;
      }

      id = R.id.imageView17;
      ImageView imageView17 = ViewBindings.findChildViewById(rootView, id);
      if (imageView17 == null) {
        break missingId;
      }

      id = R.id.imageView18;
      ImageView imageView18 = ViewBindings.findChildViewById(rootView, id);
      if (imageView18 == null) {
        break missingId;
      }

      id = R.id.imageView19;
      ImageView imageView19 = ViewBindings.findChildViewById(rootView, id);
      if (imageView19 == null) {
        break missingId;
      }

      id = R.id.imageView21;
      ImageView imageView21 = ViewBindings.findChildViewById(rootView, id);
      if (imageView21 == null) {
        break missingId;
      }

      id = R.id.imageView23;
      ImageView imageView23 = ViewBindings.findChildViewById(rootView, id);
      if (imageView23 == null) {
        break missingId;
      }

      id = R.id.imageView24;
      ImageView imageView24 = ViewBindings.findChildViewById(rootView, id);
      if (imageView24 == null) {
        break missingId;
      }

      id = R.id.imageView26;
      ImageView imageView26 = ViewBindings.findChildViewById(rootView, id);
      if (imageView26 == null) {
        break missingId;
      }

      id = R.id.imageView30;
      ImageView imageView30 = ViewBindings.findChildViewById(rootView, id);
      if (imageView30 == null) {
        break missingId;
      }

      id = R.id.imageView32;
      ImageView imageView32 = ViewBindings.findChildViewById(rootView, id);
      if (imageView32 == null) {
        break missingId;
      }

      id = R.id.imageView33;
      ImageView imageView33 = ViewBindings.findChildViewById(rootView, id);
      if (imageView33 == null) {
        break missingId;
      }

      // Like every other lookup, this only finds the view and checks its type. Its refresh
      // behaviour is not touched.
      id = R.id.initSwipeRefreshLayout;
      SwipeRefreshLayout initSwipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (initSwipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.loading_progress_bar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.mainLoadingConstraintLayout;
      ConstraintLayout mainLoadingConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLoadingConstraintLayout == null) {
        break missingId;
      }

      id = R.id.main_scroll_view;
      ScrollView mainScrollView = ViewBindings.findChildViewById(rootView, id);
      if (mainScrollView == null) {
        break missingId;
      }

      id = R.id.monitor_equipment_layout;
      ConstraintLayout monitorEquipmentLayout = ViewBindings.findChildViewById(rootView, id);
      if (monitorEquipmentLayout == null) {
        break missingId;
      }

      id = R.id.no_alarms_card;
      MaterialCardView noAlarmsCard = ViewBindings.findChildViewById(rootView, id);
      if (noAlarmsCard == null) {
        break missingId;
      }

      id = R.id.no_data_description;
      TextView noDataDescription = ViewBindings.findChildViewById(rootView, id);
      if (noDataDescription == null) {
        break missingId;
      }

      id = R.id.no_data_layout;
      ConstraintLayout noDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (noDataLayout == null) {
        break missingId;
      }

      // The assignment requires a Button, so a different view class under
      // R.id.no_data_support_button fails with a cast error rather than a missing-view message.
      id = R.id.no_data_support_button;
      Button noDataSupportButton = ViewBindings.findChildViewById(rootView, id);
      if (noDataSupportButton == null) {
        break missingId;
      }

      // The open_door_card group is checked before open_doors_card because the field openDoorCard
      // sorts ahead of openDoorsCard.
      id = R.id.open_door_card;
      MaterialCardView openDoorCard = ViewBindings.findChildViewById(rootView, id);
      if (openDoorCard == null) {
        break missingId;
      }

      id = R.id.open_door_card_count;
      TextView openDoorCardCount = ViewBindings.findChildViewById(rootView, id);
      if (openDoorCardCount == null) {
        break missingId;
      }

      id = R.id.open_door_card_details_link;
      LinearLayout openDoorCardDetailsLink = ViewBindings.findChildViewById(rootView, id);
      if (openDoorCardDetailsLink == null) {
        break missingId;
      }

      id = R.id.open_door_card_icon;
      ConstraintLayout openDoorCardIcon = ViewBindings.findChildViewById(rootView, id);
      if (openDoorCardIcon == null) {
        break missingId;
      }

      id = R.id.open_door_card_progress_bar;
      ProgressBar openDoorCardProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (openDoorCardProgressBar == null) {
        break missingId;
      }

      id = R.id.open_door_card_status;
      TextView openDoorCardStatus = ViewBindings.findChildViewById(rootView, id);
      if (openDoorCardStatus == null) {
        break missingId;
      }

      id = R.id.open_door_card_status_icon;
      ImageView openDoorCardStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (openDoorCardStatusIcon == null) {
        break missingId;
      }

      id = R.id.open_door_card_title;
      TextView openDoorCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (openDoorCardTitle == null) {
        break missingId;
      }

      id = R.id.open_door_help_button;
      CardView openDoorHelpButton = ViewBindings.findChildViewById(rootView, id);
      if (openDoorHelpButton == null) {
        break missingId;
      }

      id = R.id.open_door_helper_card;
      CardView openDoorHelperCard = ViewBindings.findChildViewById(rootView, id);
      if (openDoorHelperCard == null) {
        break missingId;
      }

      id = R.id.open_door_icon;
      ImageView openDoorIcon = ViewBindings.findChildViewById(rootView, id);
      if (openDoorIcon == null) {
        break missingId;
      }

      id = R.id.open_doors_card;
      MaterialCardView openDoorsCard = ViewBindings.findChildViewById(rootView, id);
      if (openDoorsCard == null) {
        break missingId;
      }

      id = R.id.open_doors_count;
      TextView openDoorsCount = ViewBindings.findChildViewById(rootView, id);
      if (openDoorsCount == null) {
        break missingId;
      }

      id = R.id.open_doors_text;
      TextView openDoorsText = ViewBindings.findChildViewById(rootView, id);
      if (openDoorsText == null) {
        break missingId;
      }

      id = R.id.progress_alarms_spinner;
      ProgressBar progressAlarmsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressAlarmsSpinner == null) {
        break missingId;
      }

      // progressBar follows progressAlarmsSpinner because A sorts before B.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Typed as plain View because the field stores a binding, not this view. The wrapping
      // happens in the next step.
      id = R.id.store_card_include;
      View storeCardInclude = ViewBindings.findChildViewById(rootView, id);
      if (storeCardInclude == null) {
        break missingId;
      }
      // Runs only after the null check, so the nested bind always receives a found view. It runs
      // in sequence, so ids after this one are not looked up until it returns. The result goes
      // into binding_storeCardInclude because the plain name already holds the raw View.
      StoreDashboardCardBinding binding_storeCardInclude = StoreDashboardCardBinding.bind(storeCardInclude);

      id = R.id.store_name_main_title;
      TextView storeNameMainTitle = ViewBindings.findChildViewById(rootView, id);
      if (storeNameMainTitle == null) {
        break missingId;
      }

      // Same pattern as store_card_include: find the view as a plain View, stop if it is missing,
      // then wrap it.
      id = R.id.store_offline_message;
      View storeOfflineMessage = ViewBindings.findChildViewById(rootView, id);
      if (storeOfflineMessage == null) {
        break missingId;
      }
      // The offline and online views get separate binding classes and separate fields, even though
      // their ids differ only in one word.
      StoreOfflineStatusWindowBinding binding_storeOfflineMessage = StoreOfflineStatusWindowBinding.bind(storeOfflineMessage);

      id = R.id.store_online_message;
      View storeOnlineMessage = ViewBindings.findChildViewById(rootView, id);
      if (storeOnlineMessage == null) {
        break missingId;
      }
      // The online wrapper is built after the offline one, following the field order, offline
      // before online.
      StoreOnlineStatusWindowBinding binding_storeOnlineMessage = StoreOnlineStatusWindowBinding.bind(storeOnlineMessage);

      // The textView checks follow the same character order as their fields, so textView11 is
      // first and textView9 is last.
      id = R.id.textView11;
      TextView textView11 = ViewBindings.findChildViewById(rootView, id);
      if (textView11 == null) {
        break missingId;
      }

      id = R.id.textView13;
      TextView textView13 = ViewBindings.findChildViewById(rootView, id);
      if (textView13 == null) {
        break missingId;
      }

      id = R.id.textView14;
      TextView textView14 = ViewBindings.findChildViewById(rootView, id);
      if (textView14 == null) {
        break missingId;
      }

      id = R.id.textView15;
      TextView textView15 = ViewBindings.findChildViewById(rootView, id);
      if (textView15 == null) {
        break missingId;
      }

      id = R.id.textView16;
      TextView textView16 = ViewBindings.findChildViewById(rootView, id);
      if (textView16 == null) {
        break missingId;
      }

      id = R.id.textView17;
      TextView textView17 = ViewBindings.findChildViewById(rootView, id);
      if (textView17 == null) {
        break missingId;
      }

      id = R.id.textView19;
      TextView textView19 = ViewBindings.findChildViewById(rootView, id);
      if (textView19 == null) {
        break missingId;
      }

      id = R.id.textView21;
      TextView textView21 = ViewBindings.findChildViewById(rootView, id);
      if (textView21 == null) {
        break missingId;
      }

      id = R.id.textView34;
      TextView textView34 = ViewBindings.findChildViewById(rootView, id);
      if (textView34 == null) {
        break missingId;
      }

      id = R.id.textView35;
      TextView textView35 = ViewBindings.findChildViewById(rootView, id);
      if (textView35 == null) {
        break missingId;
      }

      id = R.id.textView37;
      TextView textView37 = ViewBindings.findChildViewById(rootView, id);
      if (textView37 == null) {
        break missingId;
      }

      id = R.id.textView41;
      TextView textView41 = ViewBindings.findChildViewById(rootView, id);
      if (textView41 == null) {
        break missingId;
      }

      id = R.id.textView49;
      TextView textView49 = ViewBindings.findChildViewById(rootView, id);
      if (textView49 == null) {
        break missingId;
      }

      id = R.id.textView51;
      TextView textView51 = ViewBindings.findChildViewById(rootView, id);
      if (textView51 == null) {
        break missingId;
      }

      id = R.id.textView52;
      TextView textView52 = ViewBindings.findChildViewById(rootView, id);
      if (textView52 == null) {
        break missingId;
      }

      id = R.id.textView53;
      TextView textView53 = ViewBindings.findChildViewById(rootView, id);
      if (textView53 == null) {
        break missingId;
      }

      id = R.id.textView56;
      TextView textView56 = ViewBindings.findChildViewById(rootView, id);
      if (textView56 == null) {
        break missingId;
      }

      id = R.id.textView57;
      TextView textView57 = ViewBindings.findChildViewById(rootView, id);
      if (textView57 == null) {
        break missingId;
      }

      // Checked after textView57 because the order compares characters, not numeric values.
      id = R.id.textView9;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      id = R.id.vehicle_card_include;
      View vehicleCardInclude = ViewBindings.findChildViewById(rootView, id);
      if (vehicleCardInclude == null) {
        break missingId;
      }
      // The fourth and last nested binding. All four binding_ locals are passed to the constructor
      // in place of their raw views.
      VehicleDashboardCardBinding binding_vehicleCardInclude = VehicleDashboardCardBinding.bind(vehicleCardInclude);

      id = R.id.vehicles_stores_layout;
      ConstraintLayout vehiclesStoresLayout = ViewBindings.findChildViewById(rootView, id);
      if (vehiclesStoresLayout == null) {
        break missingId;
      }

      // The last check. If it passes, every required id has been found and only the cast and the
      // constructor call remain.
      id = R.id.welcome_layout;
      ConstraintLayout welcomeLayout = ViewBindings.findChildViewById(rootView, id);
      if (welcomeLayout == null) {
        break missingId;
      }

      // Casting rootView to ConstraintLayout throws ClassCastException if bind was given any other
      // view type. The argument order must match the constructor exactly, with the binding_ locals
      // in the places of the four included views.
      return new ContentInitBinding((ConstraintLayout) rootView, addFavoritesText, alarmsCard,
          alarmsCardCount, alarmsCardDetailsLink, alarmsCardIcon, alarmsCardProgressBar,
          alarmsCardStatus, alarmsCardStatusIcon, alarmsCardTitle, alarmsCountLayout, alarmsLayout,
          bottomNavView, breakAlarmsCard, breakAlarmsCount, breakAlarmsHelpButton, breakHelperCard,
          cardView3, cardView4, cardView5, closeBreakHelperButton, closeOpenDoorHelperButton,
          constraintLayout2, constraintLayout6, daIconConstraintLayout, dalIcon, dashboardCard,
          dashboardCount, dashboardDetailsLink, dashboardIcon, dashboardProgressBar, dashboardStatus,
          dashboardStatusIcon, dashboardTitle, dataloggerIconConstraintLayout, dataloggerLayout,
          disabledAlarmsLayout, equipmentCard, equipmentDetailsLink, equipmentHealthPercentage,
          equipmentHealthStatus, equipmentHelpButton, equipmentHelperActionButton, equipmentHelperCard,
          equipmentHelperText, equipmentIconConstraintLayout, favoritesLayout, favoritesRecyclerView,
          feedColdchainLayout, healthProgressBar, healthStatusIcon, helperBackgroundLayout,
          imageView13, imageView14, imageView15, imageView16, imageView17, imageView18, imageView19,
          imageView21, imageView23, imageView24, imageView26, imageView30, imageView32, imageView33,
          initSwipeRefreshLayout, loadingProgressBar, mainLoadingConstraintLayout, mainScrollView,
          monitorEquipmentLayout, noAlarmsCard, noDataDescription, noDataLayout, noDataSupportButton,
          openDoorCard, openDoorCardCount, openDoorCardDetailsLink, openDoorCardIcon,
          openDoorCardProgressBar, openDoorCardStatus, openDoorCardStatusIcon, openDoorCardTitle,
          openDoorHelpButton, openDoorHelperCard, openDoorIcon, openDoorsCard, openDoorsCount,
          openDoorsText, progressAlarmsSpinner, progressBar, binding_storeCardInclude, storeNameMainTitle,
          binding_storeOfflineMessage, binding_storeOnlineMessage, textView11, textView13, textView14,
          textView15, textView16, textView17, textView19, textView21, textView34, textView35,
          textView37, textView41, textView49, textView51, textView52, textView53, textView56,
          textView57, textView9, binding_vehicleCardInclude, vehiclesStoresLayout, welcomeLayout);
    }
    // id still holds the value from the failed lookup, because each block sets id just before
    // searching. getResourceName turns it into a package:id/entry name, for example one ending in
    // id/alarms_card.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws rather than returning null, so callers never receive a binding with empty
    // fields. The message is a fixed prefix joined to that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
