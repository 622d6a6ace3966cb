/*
 * Looks up the views of the activity_details layout once and exposes them as typed final fields.
 * inflate builds the tree from R.layout.activity_details, optionally adds it to a parent, and
 * hands the root to bind; bind can also be called directly on a tree inflated elsewhere. bind
 * searches under the root for each id in a fixed order, throws a NullPointerException naming the
 * first required view it cannot find, and otherwise passes every result, null or not, in order to
 * the private constructor. The root must be a CoordinatorLayout; it is exposed through getRoot and
 * also as detailsLayout.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.CombinedChart;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.weltabex.easytemp.R;

/**
 * Each instance refers to the views of exactly one root, so every inflate call yields a separate
 * binding over a separate tree. The fields are final and set once, so later changes to the view
 * tree are not reflected here.
 */
public final class ActivityDetailsBinding implements ViewBinding {
  /**
   * Holds the object passed to bind, is private, and is returned by getRoot; detailsLayout holds
   * the same instance.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @Nullable
  public final TextView alarmFixBtnTitle;

  /**
   * Declared as CardView, so the view carrying alarm_fixed_card_view must be a CardView or a
   * subclass, or bind fails at that lookup.
   */
  @Nullable
  public final CardView alarmFixedCardView;

  /**
   * Typed as CardView rather than a button class, so only CardView and View methods are reachable
   * through this field.
   */
  @Nullable
  public final CardView alarmViewButton;

  /**
   * Only located here; this class attaches no adapter or layout manager, and a RecyclerView
   * without a layout manager lays out nothing.
   */
  @Nullable
  public final RecyclerView alarmsList;

  /**
   * The alarms-list views are found one by one and never checked against each other, so any subset
   * of them can be null.
   */
  @Nullable
  public final ConstraintLayout alarmsListContainer;

  @Nullable
  public final ImageView alarmsListExpandImage;

  @Nullable
  public final ConstraintLayout alarmsListLayout;

  @Nullable
  public final ProgressBar alarmsListLoadingProgress;

  @Nullable
  public final TextView alarmsListTitle;

  /**
   * averageDuration and dailyCount each come with a title TextView and a CardView of their own,
   * and all six of these fields are optional.
   */
  @Nullable
  public final TextView averageDuration;

  @Nullable
  public final CardView averageDurationCardView;

  @Nullable
  public final TextView averageDurationTitle;

  /**
   * avg4hTemp, avg4hTempMain and avgTemp each have the same six optional views: a CardView button,
   * an ImageView icon, a CardView helper card, a TextView title and text, and a TextView close
   * control. Each is checked on its own, so any one of them can be null while the rest of its set
   * exists.
   */
  @Nullable
  public final CardView avg4hTempHelpButton;

  @Nullable
  public final TextView avg4hTempHelpDialogText;

  @Nullable
  public final TextView avg4hTempHelpDialogTitle;

  @Nullable
  public final ImageView avg4hTempHelpIcon;

  @Nullable
  public final CardView avg4hTempHelperCard;

  /**
   * Typed as TextView, not Button, so no Button API is available through this field.
   */
  @Nullable
  public final TextView avg4hTempHelperCloseButton;

  @Nullable
  public final CardView avg4hTempMainHelpButton;

  @Nullable
  public final TextView avg4hTempMainHelpDialogText;

  @Nullable
  public final TextView avg4hTempMainHelpDialogTitle;

  @Nullable
  public final ImageView avg4hTempMainHelpIcon;

  @Nullable
  public final CardView avg4hTempMainHelperCard;

  @Nullable
  public final TextView avg4hTempMainHelperCloseButton;

  @Nullable
  public final CardView avgTempHelpButton;

  @Nullable
  public final TextView avgTempHelpDialogText;

  @Nullable
  public final TextView avgTempHelpDialogTitle;

  @Nullable
  public final ImageView avgTempHelpIcon;

  @Nullable
  public final CardView avgTempHelperCard;

  @Nullable
  public final TextView avgTempHelperCloseButton;

  @Nullable
  public final ConstraintLayout bottomHint;

  @Nullable
  public final ConstraintLayout bottomLine;

  /**
   * Material's BottomNavigationView; bind does not require it, so code using it must allow for
   * null.
   */
  @Nullable
  public final BottomNavigationView bottomNavView;

  @Nullable
  public final TextView bottomTextInfo;

  /**
   * A ConstraintLayout despite its name, so code expecting a Button here will not compile against
   * this field's type.
   */
  @Nullable
  public final ConstraintLayout button4;

  @Nullable
  public final TextView celsiusText;

  @NonNull
  public final CombinedChart chart;

  /**
   * Required like chart and usable without a null check. Its lookup runs right after chart's, so
   * when both are missing only chart is reported.
   */
  @NonNull
  public final ProgressBar chartProgress;

  /**
   * An ImageView rather than a button class, and optional.
   */
  @Nullable
  public final ImageView closeChartActivity;

  @Nullable
  public final ConstraintLayout constraintLayout3;

  @Nullable
  public final TextView currentHumidity;

  @Nullable
  public final TextView currentHumidityTitle;

  @Nullable
  public final TextView currentTemperature;

  @Nullable
  public final ImageView currentTemperatureIcon;

  @Nullable
  public final TextView currentTemperatureTitle;

  @Nullable
  public final LinearLayout daTemperatureRangeLayout;

  @Nullable
  public final TextView dailyCount;

  @Nullable
  public final CardView dailyCountCardView;

  @Nullable
  public final TextView dailyCountTitle;

  @Nullable
  public final ConstraintLayout dataloggerBottomLine;

  @Nullable
  public final ConstraintLayout dataloggerLayout;

  @Nullable
  public final ImageView dataloggerNextImage;

  /**
   * Declared as CardView. The datalogger fields are all optional and found independently, so this
   * card can exist while dataloggerLayout is null.
   */
  @Nullable
  public final CardView dataloggerTitle;

  /**
   * defrostDataLayout, defrostExpandImage, defrostLayout and defrostingTitle are optional;
   * defrostingTitle is typed CardView, not TextView.
   */
  @Nullable
  public final ConstraintLayout defrostDataLayout;

  @Nullable
  public final ImageView defrostExpandImage;

  @Nullable
  public final ConstraintLayout defrostLayout;

  @Nullable
  public final CardView defrostingTitle;

  @Nullable
  public final ConstraintLayout detailLoadingLayout;

  @Nullable
  public final ConstraintLayout detailsHelperBackgroundLayout;

  /**
   * Not found by id: bind casts the root itself to CoordinatorLayout. This field and getRoot()
   * therefore return the same object, and it is never null.
   */
  @NonNull
  public final CoordinatorLayout detailsLayout;

  @Nullable
  public final TextView detectTitle;

  @Nullable
  public final TextView detectValue;

  /**
   * The deviceStatus help views follow the helper-set shape, with a LinearLayout title layout and
   * a title-start TextView added. All six are optional and checked separately.
   */
  @Nullable
  public final TextView deviceStatusHelpDialogText;

  @Nullable
  public final TextView deviceStatusHelpDialogTitle;

  @Nullable
  public final LinearLayout deviceStatusHelpDialogTitleLayout;

  @Nullable
  public final TextView deviceStatusHelpDialogTitleStart;

  @Nullable
  public final CardView deviceStatusHelperCard;

  @Nullable
  public final TextView deviceStatusHelperCloseButton;

  @Nullable
  public final TextView doorTitle;

  @Nullable
  public final ConstraintLayout doorsLayout;

  @Nullable
  public final ProgressBar doorsProgress;

  /**
   * Like alarmsList, this view is only found here; no adapter or layout manager is set on it.
   */
  @Nullable
  public final RecyclerView doorsRecyclerView;

  /**
   * A Button proper, unlike the CardView- and TextView-typed controls elsewhere in this class.
   */
  @Nullable
  public final Button extendButton;

  @Nullable
  public final ImageButton favoriteImageButton;

  @Nullable
  public final ConstraintLayout favoriteStatusLoading;

  @Nullable
  public final TextView fridgeTitle;

  /**
   * All five graphFilter TextViews are required and are checked in the order 2Weeks, Custom, Day,
   * Month, Week. If several are missing, the exception names the first of them in that order.
   */
  @NonNull
  public final TextView graphFilter2Weeks;

  @NonNull
  public final TextView graphFilterCustom;

  @NonNull
  public final TextView graphFilterDay;

  @NonNull
  public final TextView graphFilterMonth;

  @NonNull
  public final TextView graphFilterWeek;

  /**
   * bind does not check this layout, so it can be null while the required chart and filter views
   * are present.
   */
  @Nullable
  public final ConstraintLayout graphLayout;

  @Nullable
  public final CardView humidityCardView;

  /**
   * A LinearLayout; it and humidityRangeValue1 and humidityRangeValue2 are all optional and
   * independent of one another.
   */
  @Nullable
  public final LinearLayout humidityRangeLayout;

  @Nullable
  public final TextView humidityRangeValue1;

  @Nullable
  public final TextView humidityRangeValue2;

  @Nullable
  public final TextView humidityReferenceText;

  @Nullable
  public final TextView humidityShowOnMap;

  @Nullable
  public final ConstraintLayout humidityTitleLayout;

  /**
   * The imageView and textView fields with numbers take their names directly from the layout ids;
   * all of them are optional.
   */
  @Nullable
  public final ImageView imageView27;

  @Nullable
  public final ImageView imageView28;

  @Nullable
  public final ImageView imageView38;

  @Nullable
  public final ImageView imageView4;

  @Nullable
  public final ImageView imageView8;

  @Nullable
  public final TextView instanceValue;

  @Nullable
  public final CardView mainInfoCardView;

  /**
   * The four map views (layout, loading layout, no-data layout and progress bar) are optional and
   * looked up separately.
   */
  @Nullable
  public final ConstraintLayout mapLayout;

  @Nullable
  public final ConstraintLayout mapLoadingLayout;

  @Nullable
  public final ConstraintLayout mapNoDataLayout;

  @Nullable
  public final ProgressBar mapProgressBar;

  /**
   * The media fields form two CardViews, each with three TextViews; none of the eight is required.
   */
  @Nullable
  public final TextView mediaHumidity;

  @Nullable
  public final CardView mediaHumidityCard;

  @Nullable
  public final TextView mediaHumidityInfoText;

  @Nullable
  public final TextView mediaHumidityPercentageText;

  @Nullable
  public final CardView mediaTempCard;

  @Nullable
  public final TextView mediaTempCelsiusText;

  @Nullable
  public final TextView mediaTempInfoText;

  @Nullable
  public final TextView mediaTemperature;

  @Nullable
  public final TextView mhcTitle;

  @Nullable
  public final TextView noAlarmText;

  /**
   * Required and checked last among the eight, so it is reported only when every earlier required
   * view was found.
   */
  @NonNull
  public final TextView noChartDataText;

  @Nullable
  public final TextView noDoorsTextView;

  @Nullable
  public final TextView percentText;

  @Nullable
  public final TextView productTitle;

  @Nullable
  public final TextView productValue;

  @Nullable
  public final TextView rangeTitle;

  /**
   * A NestedScrollView; optional, so code that reads or sets its scroll position must handle null.
   */
  @Nullable
  public final NestedScrollView scrollView;

  @Nullable
  public final TextView sectionTitle;

  @Nullable
  public final TextView sectionValue;

  /**
   * The shc and stc fields are three optional TextViews each, looked up without any check that
   * they appear together.
   */
  @Nullable
  public final TextView shcHumidity;

  @Nullable
  public final TextView shcPercentageText;

  @Nullable
  public final TextView shcTitleText;

  @Nullable
  public final CardView showAlarmsButton;

  @Nullable
  public final TextView showOnMap;

  @Nullable
  public final CardView smallHumidityCard;

  @Nullable
  public final CardView smallTemperatureCard;

  @Nullable
  public final ImageButton snoozeAlarmsButton;

  /**
   * Typed as CardView; statusHelpIcon is a separate optional ImageView and may be null while this
   * card exists.
   */
  @Nullable
  public final CardView statusHelpButton;

  @Nullable
  public final ImageView statusHelpIcon;

  @Nullable
  public final TextView stcCelsiusText;

  @Nullable
  public final TextView stcTemperature;

  @Nullable
  public final TextView stcTitleText;

  @Nullable
  public final CardView temperatureCardView;

  /**
   * temperatureRangeValue, temperatureRangeValue1 and temperatureRangeValue2 are three distinct
   * ids, each looked up and stored separately.
   */
  @Nullable
  public final TextView temperatureRangeValue;

  @Nullable
  public final TextView temperatureRangeValue1;

  @Nullable
  public final TextView temperatureRangeValue2;

  @Nullable
  public final TextView temperatureStatus;

  @Nullable
  public final CardView temperatureStatusCardView;

  @Nullable
  public final TextView textView4;

  @Nullable
  public final TextView textView5;

  @Nullable
  public final TextView textView54;

  @Nullable
  public final TextView textView68;

  @Nullable
  public final TextView textView70;

  /**
   * bind requires neither toolbar nor toolbarLand, so a tree can yield one, both or neither of
   * them.
   */
  @Nullable
  public final Toolbar toolbar;

  @Nullable
  public final Toolbar toolbarLand;

  @Nullable
  public final ProgressBar validationProgressBar;

  /**
   * Private so that instances come only from bind, after the required views are checked.
   * Parameters are positional and many share the TextView or CardView type, so reordering here or
   * at the call in bind still compiles but puts views into the wrong fields; keep both lists in
   * the same order.
   */
  private ActivityDetailsBinding(@NonNull CoordinatorLayout rootView,
      @Nullable TextView alarmFixBtnTitle, @Nullable CardView alarmFixedCardView,
      @Nullable CardView alarmViewButton, @Nullable RecyclerView alarmsList,
      @Nullable ConstraintLayout alarmsListContainer, @Nullable ImageView alarmsListExpandImage,
      @Nullable ConstraintLayout alarmsListLayout, @Nullable ProgressBar alarmsListLoadingProgress,
      @Nullable TextView alarmsListTitle, @Nullable TextView averageDuration,
      @Nullable CardView averageDurationCardView, @Nullable TextView averageDurationTitle,
      @Nullable CardView avg4hTempHelpButton, @Nullable TextView avg4hTempHelpDialogText,
      @Nullable TextView avg4hTempHelpDialogTitle, @Nullable ImageView avg4hTempHelpIcon,
      @Nullable CardView avg4hTempHelperCard, @Nullable TextView avg4hTempHelperCloseButton,
      @Nullable CardView avg4hTempMainHelpButton, @Nullable TextView avg4hTempMainHelpDialogText,
      @Nullable TextView avg4hTempMainHelpDialogTitle, @Nullable ImageView avg4hTempMainHelpIcon,
      @Nullable CardView avg4hTempMainHelperCard, @Nullable TextView avg4hTempMainHelperCloseButton,
      @Nullable CardView avgTempHelpButton, @Nullable TextView avgTempHelpDialogText,
      @Nullable TextView avgTempHelpDialogTitle, @Nullable ImageView avgTempHelpIcon,
      @Nullable CardView avgTempHelperCard, @Nullable TextView avgTempHelperCloseButton,
      @Nullable ConstraintLayout bottomHint, @Nullable ConstraintLayout bottomLine,
      @Nullable BottomNavigationView bottomNavView, @Nullable TextView bottomTextInfo,
      @Nullable ConstraintLayout button4, @Nullable TextView celsiusText,
      @NonNull CombinedChart chart, @NonNull ProgressBar chartProgress,
      @Nullable ImageView closeChartActivity, @Nullable ConstraintLayout constraintLayout3,
      @Nullable TextView currentHumidity, @Nullable TextView currentHumidityTitle,
      @Nullable TextView currentTemperature, @Nullable ImageView currentTemperatureIcon,
      @Nullable TextView currentTemperatureTitle,
      @Nullable LinearLayout daTemperatureRangeLayout, @Nullable TextView dailyCount,
      @Nullable CardView dailyCountCardView, @Nullable TextView dailyCountTitle,
      @Nullable ConstraintLayout dataloggerBottomLine, @Nullable ConstraintLayout dataloggerLayout,
      @Nullable ImageView dataloggerNextImage, @Nullable CardView dataloggerTitle,
      @Nullable ConstraintLayout defrostDataLayout, @Nullable ImageView defrostExpandImage,
      @Nullable ConstraintLayout defrostLayout, @Nullable CardView defrostingTitle,
      @Nullable ConstraintLayout detailLoadingLayout,
      @Nullable ConstraintLayout detailsHelperBackgroundLayout,
      @NonNull CoordinatorLayout detailsLayout, @Nullable TextView detectTitle,
      @Nullable TextView detectValue, @Nullable TextView deviceStatusHelpDialogText,
      @Nullable TextView deviceStatusHelpDialogTitle,
      @Nullable LinearLayout deviceStatusHelpDialogTitleLayout,
      @Nullable TextView deviceStatusHelpDialogTitleStart,
      @Nullable CardView deviceStatusHelperCard,
      @Nullable TextView deviceStatusHelperCloseButton, @Nullable TextView doorTitle,
      @Nullable ConstraintLayout doorsLayout, @Nullable ProgressBar doorsProgress,
      @Nullable RecyclerView doorsRecyclerView, @Nullable Button extendButton,
      @Nullable ImageButton favoriteImageButton, @Nullable ConstraintLayout favoriteStatusLoading,
      @Nullable TextView fridgeTitle, @NonNull TextView graphFilter2Weeks,
      @NonNull TextView graphFilterCustom, @NonNull TextView graphFilterDay,
      @NonNull TextView graphFilterMonth, @NonNull TextView graphFilterWeek,
      @Nullable ConstraintLayout graphLayout, @Nullable CardView humidityCardView,
      @Nullable LinearLayout humidityRangeLayout, @Nullable TextView humidityRangeValue1,
      @Nullable TextView humidityRangeValue2, @Nullable TextView humidityReferenceText,
      @Nullable TextView humidityShowOnMap, @Nullable ConstraintLayout humidityTitleLayout,
      @Nullable ImageView imageView27, @Nullable ImageView imageView28,
      @Nullable ImageView imageView38, @Nullable ImageView imageView4, @Nullable ImageView imageView8,
      @Nullable TextView instanceValue, @Nullable CardView mainInfoCardView,
      @Nullable ConstraintLayout mapLayout, @Nullable ConstraintLayout mapLoadingLayout,
      @Nullable ConstraintLayout mapNoDataLayout, @Nullable ProgressBar mapProgressBar,
      @Nullable TextView mediaHumidity, @Nullable CardView mediaHumidityCard,
      @Nullable TextView mediaHumidityInfoText, @Nullable TextView mediaHumidityPercentageText,
      @Nullable CardView mediaTempCard, @Nullable TextView mediaTempCelsiusText,
      @Nullable TextView mediaTempInfoText, @Nullable TextView mediaTemperature,
      @Nullable TextView mhcTitle, @Nullable TextView noAlarmText,
      @NonNull TextView noChartDataText, @Nullable TextView noDoorsTextView,
      @Nullable TextView percentText, @Nullable TextView productTitle,
      @Nullable TextView productValue, @Nullable TextView rangeTitle,
      @Nullable NestedScrollView scrollView, @Nullable TextView sectionTitle,
      @Nullable TextView sectionValue, @Nullable TextView shcHumidity,
      @Nullable TextView shcPercentageText, @Nullable TextView shcTitleText,
      @Nullable CardView showAlarmsButton, @Nullable TextView showOnMap,
      @Nullable CardView smallHumidityCard, @Nullable CardView smallTemperatureCard,
      @Nullable ImageButton snoozeAlarmsButton, @Nullable CardView statusHelpButton,
      @Nullable ImageView statusHelpIcon, @Nullable TextView stcCelsiusText,
      @Nullable TextView stcTemperature, @Nullable TextView stcTitleText,
      @Nullable CardView temperatureCardView, @Nullable TextView temperatureRangeValue,
      @Nullable TextView temperatureRangeValue1, @Nullable TextView temperatureRangeValue2,
      @Nullable TextView temperatureStatus, @Nullable CardView temperatureStatusCardView,
      @Nullable TextView textView4, @Nullable TextView textView5, @Nullable TextView textView54,
      @Nullable TextView textView68, @Nullable TextView textView70, @Nullable Toolbar toolbar,
      @Nullable Toolbar toolbarLand, @Nullable ProgressBar validationProgressBar) {
    // Plain stores with no checks; nullability depends entirely on what bind already did.
    this.rootView = rootView;
    this.alarmFixBtnTitle = alarmFixBtnTitle;
    this.alarmFixedCardView = alarmFixedCardView;
    this.alarmViewButton = alarmViewButton;
    this.alarmsList = alarmsList;
    this.alarmsListContainer = alarmsListContainer;
    this.alarmsListExpandImage = alarmsListExpandImage;
    this.alarmsListLayout = alarmsListLayout;
    this.alarmsListLoadingProgress = alarmsListLoadingProgress;
    this.alarmsListTitle = alarmsListTitle;
    this.averageDuration = averageDuration;
    this.averageDurationCardView = averageDurationCardView;
    this.averageDurationTitle = averageDurationTitle;
    this.avg4hTempHelpButton = avg4hTempHelpButton;
    this.avg4hTempHelpDialogText = avg4hTempHelpDialogText;
    this.avg4hTempHelpDialogTitle = avg4hTempHelpDialogTitle;
    this.avg4hTempHelpIcon = avg4hTempHelpIcon;
    this.avg4hTempHelperCard = avg4hTempHelperCard;
    this.avg4hTempHelperCloseButton = avg4hTempHelperCloseButton;
    this.avg4hTempMainHelpButton = avg4hTempMainHelpButton;
    this.avg4hTempMainHelpDialogText = avg4hTempMainHelpDialogText;
    this.avg4hTempMainHelpDialogTitle = avg4hTempMainHelpDialogTitle;
    this.avg4hTempMainHelpIcon = avg4hTempMainHelpIcon;
    this.avg4hTempMainHelperCard = avg4hTempMainHelperCard;
    this.avg4hTempMainHelperCloseButton = avg4hTempMainHelperCloseButton;
    this.avgTempHelpButton = avgTempHelpButton;
    this.avgTempHelpDialogText = avgTempHelpDialogText;
    this.avgTempHelpDialogTitle = avgTempHelpDialogTitle;
    this.avgTempHelpIcon = avgTempHelpIcon;
    this.avgTempHelperCard = avgTempHelperCard;
    this.avgTempHelperCloseButton = avgTempHelperCloseButton;
    this.bottomHint = bottomHint;
    this.bottomLine = bottomLine;
    this.bottomNavView = bottomNavView;
    this.bottomTextInfo = bottomTextInfo;
    this.button4 = button4;
    this.celsiusText = celsiusText;
    this.chart = chart;
    this.chartProgress = chartProgress;
    this.closeChartActivity = closeChartActivity;
    this.constraintLayout3 = constraintLayout3;
    this.currentHumidity = currentHumidity;
    this.currentHumidityTitle = currentHumidityTitle;
    this.currentTemperature = currentTemperature;
    this.currentTemperatureIcon = currentTemperatureIcon;
    this.currentTemperatureTitle = currentTemperatureTitle;
    this.daTemperatureRangeLayout = daTemperatureRangeLayout;
    this.dailyCount = dailyCount;
    this.dailyCountCardView = dailyCountCardView;
    this.dailyCountTitle = dailyCountTitle;
    this.dataloggerBottomLine = dataloggerBottomLine;
    this.dataloggerLayout = dataloggerLayout;
    this.dataloggerNextImage = dataloggerNextImage;
    this.dataloggerTitle = dataloggerTitle;
    this.defrostDataLayout = defrostDataLayout;
    this.defrostExpandImage = defrostExpandImage;
    this.defrostLayout = defrostLayout;
    this.defrostingTitle = defrostingTitle;
    this.detailLoadingLayout = detailLoadingLayout;
    this.detailsHelperBackgroundLayout = detailsHelperBackgroundLayout;
    // Receives the same object as rootView, because bind passes the root in both positions.
    this.detailsLayout = detailsLayout;
    this.detectTitle = detectTitle;
    this.detectValue = detectValue;
    this.deviceStatusHelpDialogText = deviceStatusHelpDialogText;
    this.deviceStatusHelpDialogTitle = deviceStatusHelpDialogTitle;
    this.deviceStatusHelpDialogTitleLayout = deviceStatusHelpDialogTitleLayout;
    this.deviceStatusHelpDialogTitleStart = deviceStatusHelpDialogTitleStart;
    this.deviceStatusHelperCard = deviceStatusHelperCard;
    this.deviceStatusHelperCloseButton = deviceStatusHelperCloseButton;
    this.doorTitle = doorTitle;
    this.doorsLayout = doorsLayout;
    this.doorsProgress = doorsProgress;
    this.doorsRecyclerView = doorsRecyclerView;
    this.extendButton = extendButton;
    this.favoriteImageButton = favoriteImageButton;
    this.favoriteStatusLoading = favoriteStatusLoading;
    this.fridgeTitle = fridgeTitle;
    this.graphFilter2Weeks = graphFilter2Weeks;
    this.graphFilterCustom = graphFilterCustom;
    this.graphFilterDay = graphFilterDay;
    this.graphFilterMonth = graphFilterMonth;
    this.graphFilterWeek = graphFilterWeek;
    this.graphLayout = graphLayout;
    this.humidityCardView = humidityCardView;
    this.humidityRangeLayout = humidityRangeLayout;
    this.humidityRangeValue1 = humidityRangeValue1;
    this.humidityRangeValue2 = humidityRangeValue2;
    this.humidityReferenceText = humidityReferenceText;
    this.humidityShowOnMap = humidityShowOnMap;
    this.humidityTitleLayout = humidityTitleLayout;
    this.imageView27 = imageView27;
    this.imageView28 = imageView28;
    this.imageView38 = imageView38;
    this.imageView4 = imageView4;
    this.imageView8 = imageView8;
    this.instanceValue = instanceValue;
    this.mainInfoCardView = mainInfoCardView;
    this.mapLayout = mapLayout;
    this.mapLoadingLayout = mapLoadingLayout;
    this.mapNoDataLayout = mapNoDataLayout;
    this.mapProgressBar = mapProgressBar;
    this.mediaHumidity = mediaHumidity;
    this.mediaHumidityCard = mediaHumidityCard;
    this.mediaHumidityInfoText = mediaHumidityInfoText;
    this.mediaHumidityPercentageText = mediaHumidityPercentageText;
    this.mediaTempCard = mediaTempCard;
    this.mediaTempCelsiusText = mediaTempCelsiusText;
    this.mediaTempInfoText = mediaTempInfoText;
    this.mediaTemperature = mediaTemperature;
    this.mhcTitle = mhcTitle;
    this.noAlarmText = noAlarmText;
    this.noChartDataText = noChartDataText;
    this.noDoorsTextView = noDoorsTextView;
    this.percentText = percentText;
    this.productTitle = productTitle;
    this.productValue = productValue;
    this.rangeTitle = rangeTitle;
    this.scrollView = scrollView;
    this.sectionTitle = sectionTitle;
    this.sectionValue = sectionValue;
    this.shcHumidity = shcHumidity;
    this.shcPercentageText = shcPercentageText;
    this.shcTitleText = shcTitleText;
    this.showAlarmsButton = showAlarmsButton;
    this.showOnMap = showOnMap;
    this.smallHumidityCard = smallHumidityCard;
    this.smallTemperatureCard = smallTemperatureCard;
    this.snoozeAlarmsButton = snoozeAlarmsButton;
    this.statusHelpButton = statusHelpButton;
    this.statusHelpIcon = statusHelpIcon;
    this.stcCelsiusText = stcCelsiusText;
    this.stcTemperature = stcTemperature;
    this.stcTitleText = stcTitleText;
    this.temperatureCardView = temperatureCardView;
    this.temperatureRangeValue = temperatureRangeValue;
    this.temperatureRangeValue1 = temperatureRangeValue1;
    this.temperatureRangeValue2 = temperatureRangeValue2;
    this.temperatureStatus = temperatureStatus;
    this.temperatureStatusCardView = temperatureStatusCardView;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView54 = textView54;
    this.textView68 = textView68;
    this.textView70 = textView70;
    this.toolbar = toolbar;
    this.toolbarLand = toolbarLand;
    this.validationProgressBar = validationProgressBar;
  }

  /**
   * Narrows ViewBinding's View return type to CoordinatorLayout. It returns the root handed to
   * bind, which for inflate is the layout's own top view and never the parent.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the inflater has no parent to build layout params for the root,
   * and the root is attached nowhere; the caller must place it, for example through getRoot().
   */
  @NonNull
  public static ActivityDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the method calls addView on it.
   */
  @NonNull
  public static ActivityDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching. With true, LayoutInflater.inflate returns the
    // parent instead of the inflated view, and bind would then cast the parent and search from it.
    // Passing parent still lets the inflater create layout params that suit it.
    View root = inflater.inflate(R.layout.activity_details, parent, false);
    if (attachToParent) {
      // Adding after inflation gives the same tree as attaching during inflate while keeping root
      // as the layout's own top view. When attachToParent is false nothing is added and placement
      // is left to the caller.
      parent.addView(root);
    }
    // Runs the same checks as a direct bind. If a required view is missing the exception
    // propagates, and with attachToParent true the root has already been added to parent by then.
    return bind(root);
  }

  /**
   * Works on any tree whose top view is a CoordinatorLayout, not only one from inflate. Views are
   * looked up once, and the returned binding keeps those references even if the tree changes
   * later.
   */
  @NonNull
  public static ActivityDetailsBinding bind(@NonNull View rootView) {
    // Only views present in every layout variant are required; the others may be null.
    int id;
    // The labeled block gives one exit for every missing required view: each break skips the
    // constructor call and lands on the throw below, and the block can only be left normally
    // through its return.
    missingId: {
      // findChildViewById is generic, so the view found for an id is cast to the declared type at
      // the assignment. A view of another class under this id throws ClassCastException here
      // rather than yielding null.
      id = R.id.alarmFixBtnTitle;
      TextView alarmFixBtnTitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.alarm_fixed_card_view;
      CardView alarmFixedCardView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.alarmViewButton;
      CardView alarmViewButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.alarms_list;
      RecyclerView alarmsList = ViewBindings.findChildViewById(rootView, id);

      id = R.id.alarms_list_container;
      ConstraintLayout alarmsListContainer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.alarms_list_expand_image;
      ImageView alarmsListExpandImage = ViewBindings.findChildViewById(rootView, id);

      id = R.id.alarms_list_layout;
      ConstraintLayout alarmsListLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.alarms_list_loading_progress;
      ProgressBar alarmsListLoadingProgress = ViewBindings.findChildViewById(rootView, id);

      id = R.id.alarms_list_title;
      TextView alarmsListTitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.average_duration;
      TextView averageDuration = ViewBindings.findChildViewById(rootView, id);

      id = R.id.average_duration_card_view;
      CardView averageDurationCardView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.average_duration_title;
      TextView averageDurationTitle = ViewBindings.findChildViewById(rootView, id);

      // Each help set is looked up in the same order as the constructor parameters, and none of
      // these results is checked for null.
      id = R.id.avg_4h_temp_help_button;
      CardView avg4hTempHelpButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.avg_4h_temp_help_dialog_text;
      TextView avg4hTempHelpDialogText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.avg_4h_temp_help_dialog_title;
      TextView avg4hTempHelpDialogTitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.avg_4h_temp_help_icon;
      ImageView avg4hTempHelpIcon = ViewBindings.findChildViewById(rootView, id);

      id = R.id.avg_4h_temp_helper_card;
      CardView avg4hTempHelperCard = ViewBindings.findChildViewById(rootView, id);

      id = R.id.avg_4h_temp_helper_close_button;
      TextView avg4hTempHelperCloseButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.avg_4h_temp_main_help_button;
      CardView avg4hTempMainHelpButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.avg_4h_temp_main_help_dialog_text;
      TextView avg4hTempMainHelpDialogText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.avg_4h_temp_main_help_dialog_title;
      TextView avg4hTempMainHelpDialogTitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.avg_4h_temp_main_help_icon;
      ImageView avg4hTempMainHelpIcon = ViewBindings.findChildViewById(rootView, id);

      id = R.id.avg_4h_temp_main_helper_card;
      CardView avg4hTempMainHelperCard = ViewBindings.findChildViewById(rootView, id);

      id = R.id.avg_4h_temp_main_helper_close_button;
      TextView avg4hTempMainHelperCloseButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.avg_temp_help_button;
      CardView avgTempHelpButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.avg_temp_help_dialog_text;
      TextView avgTempHelpDialogText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.avg_temp_help_dialog_title;
      TextView avgTempHelpDialogTitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.avg_temp_help_icon;
      ImageView avgTempHelpIcon = ViewBindings.findChildViewById(rootView, id);

      id = R.id.avg_temp_helper_card;
      CardView avgTempHelperCard = ViewBindings.findChildViewById(rootView, id);

      id = R.id.avg_temp_helper_close_button;
      TextView avgTempHelperCloseButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.bottom_hint;
      ConstraintLayout bottomHint = ViewBindings.findChildViewById(rootView, id);

      id = R.id.bottom_line;
      ConstraintLayout bottomLine = ViewBindings.findChildViewById(rootView, id);

      id = R.id.bottom_nav_view;
      BottomNavigationView bottomNavView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.bottom_text_info;
      TextView bottomTextInfo = ViewBindings.findChildViewById(rootView, id);

      // The button4 id must belong to a ConstraintLayout to match the local variable's type; any
      // other class fails with ClassCastException at this assignment.
      id = R.id.button4;
      ConstraintLayout button4 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.celsius_text;
      TextView celsiusText = ViewBindings.findChildViewById(rootView, id);

      // First required lookup. If chart is missing, id still equals R.id.chart at the break, so
      // the message names chart and none of the later lookups run, including the other seven
      // required ones.
      id = R.id.chart;
      CombinedChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      // Example: for a tree that has chart but no chart_progress, the check above passes, id
      // becomes R.id.chart_progress, the break below fires, and the message ends in
      // id/chart_progress.
      id = R.id.chart_progress;
      ProgressBar chartProgress = ViewBindings.findChildViewById(rootView, id);
      if (chartProgress == null) {
        break missingId;
      }

      id = R.id.closeChartActivity;
      ImageView closeChartActivity = ViewBindings.findChildViewById(rootView, id);

      id = R.id.constraintLayout3;
      ConstraintLayout constraintLayout3 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.current_humidity;
      TextView currentHumidity = ViewBindings.findChildViewById(rootView, id);

      id = R.id.current_humidity_title;
      TextView currentHumidityTitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.current_temperature;
      TextView currentTemperature = ViewBindings.findChildViewById(rootView, id);

      id = R.id.current_temperature_icon;
      ImageView currentTemperatureIcon = ViewBindings.findChildViewById(rootView, id);

      id = R.id.current_temperature_title;
      TextView currentTemperatureTitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.da_temperature_range_layout;
      LinearLayout daTemperatureRangeLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.daily_count;
      TextView dailyCount = ViewBindings.findChildViewById(rootView, id);

      id = R.id.daily_count_card_view;
      CardView dailyCountCardView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.daily_count_title;
      TextView dailyCountTitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.datalogger_bottom_line;
      ConstraintLayout dataloggerBottomLine = ViewBindings.findChildViewById(rootView, id);

      id = R.id.datalogger_layout;
      ConstraintLayout dataloggerLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.datalogger_next_image;
      ImageView dataloggerNextImage = ViewBindings.findChildViewById(rootView, id);

      id = R.id.datalogger_title;
      CardView dataloggerTitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.defrost_data_layout;
      ConstraintLayout defrostDataLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.defrost_expand_image;
      ImageView defrostExpandImage = ViewBindings.findChildViewById(rootView, id);

      id = R.id.defrost_layout;
      ConstraintLayout defrostLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.defrosting_title;
      CardView defrostingTitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.detail_loading_layout;
      ConstraintLayout detailLoadingLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.details_helper_background_layout;
      ConstraintLayout detailsHelperBackgroundLayout = ViewBindings.findChildViewById(rootView, id);

      // The root is reused instead of looked up, so its own id plays no part. If it is not a
      // CoordinatorLayout this cast throws ClassCastException, which can happen only after chart
      // and chartProgress were found.
      CoordinatorLayout detailsLayout = (CoordinatorLayout) rootView;

      id = R.id.detect_title;
      TextView detectTitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.detect_value;
      TextView detectValue = ViewBindings.findChildViewById(rootView, id);

      id = R.id.device_status_help_dialog_text;
      TextView deviceStatusHelpDialogText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.device_status_help_dialog_title;
      TextView deviceStatusHelpDialogTitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.device_status_help_dialog_title_layout;
      LinearLayout deviceStatusHelpDialogTitleLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.device_status_help_dialog_title_start;
      TextView deviceStatusHelpDialogTitleStart = ViewBindings.findChildViewById(rootView, id);

      id = R.id.device_status_helper_card;
      CardView deviceStatusHelperCard = ViewBindings.findChildViewById(rootView, id);

      id = R.id.device_status_helper_close_button;
      TextView deviceStatusHelperCloseButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.door_title;
      TextView doorTitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.doors_layout;
      ConstraintLayout doorsLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.doors_progress;
      ProgressBar doorsProgress = ViewBindings.findChildViewById(rootView, id);

      id = R.id.doors_recycler_view;
      RecyclerView doorsRecyclerView = ViewBindings.findChildViewById(rootView, id);

      // The view under extend_button must be a Button or a subclass to match this variable.
      id = R.id.extend_button;
      Button extendButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.favorite_image_button;
      ImageButton favoriteImageButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.favoriteStatusLoading;
      ConstraintLayout favoriteStatusLoading = ViewBindings.findChildViewById(rootView, id);

      id = R.id.fridge_title;
      TextView fridgeTitle = ViewBindings.findChildViewById(rootView, id);

      // The required filter checks start here; the five checks below run in order and stop at the
      // first null.
      id = R.id.graph_filter_2_weeks;
      TextView graphFilter2Weeks = ViewBindings.findChildViewById(rootView, id);
      if (graphFilter2Weeks == null) {
        break missingId;
      }

      id = R.id.graph_filter_custom;
      TextView graphFilterCustom = ViewBindings.findChildViewById(rootView, id);
      if (graphFilterCustom == null) {
        break missingId;
      }

      // Example: with graph_filter_day missing but the two earlier filters present, id is
      // R.id.graph_filter_day at the break. Month, Week and no_chart_data_text are then never
      // looked up, so their absence would not appear in the same message.
      id = R.id.graph_filter_day;
      TextView graphFilterDay = ViewBindings.findChildViewById(rootView, id);
      if (graphFilterDay == null) {
        break missingId;
      }

      id = R.id.graph_filter_month;
      TextView graphFilterMonth = ViewBindings.findChildViewById(rootView, id);
      if (graphFilterMonth == null) {
        break missingId;
      }

      id = R.id.graph_filter_week;
      TextView graphFilterWeek = ViewBindings.findChildViewById(rootView, id);
      if (graphFilterWeek == null) {
        break missingId;
      }

      id = R.id.graph_layout;
      ConstraintLayout graphLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.humidity_card_view;
      CardView humidityCardView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.humidity_range_layout;
      LinearLayout humidityRangeLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.humidity_range_value_1;
      TextView humidityRangeValue1 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.humidity_range_value_2;
      TextView humidityRangeValue2 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.humidity_reference_text;
      TextView humidityReferenceText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.humidity_show_on_map;
      TextView humidityShowOnMap = ViewBindings.findChildViewById(rootView, id);

      id = R.id.humidity_title_layout;
      ConstraintLayout humidityTitleLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.imageView27;
      ImageView imageView27 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.imageView28;
      ImageView imageView28 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.imageView38;
      ImageView imageView38 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.imageView8;
      ImageView imageView8 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.instance_value;
      TextView instanceValue = ViewBindings.findChildViewById(rootView, id);

      id = R.id.main_info_card_view;
      CardView mainInfoCardView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.map_layout;
      ConstraintLayout mapLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.map_loading_layout;
      ConstraintLayout mapLoadingLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.map_no_data_layout;
      ConstraintLayout mapNoDataLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.map_progress_bar;
      ProgressBar mapProgressBar = ViewBindings.findChildViewById(rootView, id);

      id = R.id.media_humidity;
      TextView mediaHumidity = ViewBindings.findChildViewById(rootView, id);

      id = R.id.media_humidity_card;
      CardView mediaHumidityCard = ViewBindings.findChildViewById(rootView, id);

      id = R.id.media_humidity_info_text;
      TextView mediaHumidityInfoText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.media_humidity_percentage_text;
      TextView mediaHumidityPercentageText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.media_temp_card;
      CardView mediaTempCard = ViewBindings.findChildViewById(rootView, id);

      id = R.id.media_temp_celsius_text;
      TextView mediaTempCelsiusText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.media_temp_info_text;
      TextView mediaTempInfoText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.media_temperature;
      TextView mediaTemperature = ViewBindings.findChildViewById(rootView, id);

      id = R.id.mhc_title;
      TextView mhcTitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.no_alarm_text;
      TextView noAlarmText = ViewBindings.findChildViewById(rootView, id);

      // Last required check; every lookup after it is optional, so reaching the return means all
      // eight required views exist.
      id = R.id.no_chart_data_text;
      TextView noChartDataText = ViewBindings.findChildViewById(rootView, id);
      if (noChartDataText == null) {
        break missingId;
      }

      id = R.id.noDoorsTextView;
      TextView noDoorsTextView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.percent_text;
      TextView percentText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.product_title;
      TextView productTitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.product_value;
      TextView productValue = ViewBindings.findChildViewById(rootView, id);

      id = R.id.range_title;
      TextView rangeTitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.section_title;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.section_value;
      TextView sectionValue = ViewBindings.findChildViewById(rootView, id);

      id = R.id.shc_humidity;
      TextView shcHumidity = ViewBindings.findChildViewById(rootView, id);

      id = R.id.shc_percentage_text;
      TextView shcPercentageText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.shc_title_text;
      TextView shcTitleText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.show_alarms_button;
      CardView showAlarmsButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.show_on_map;
      TextView showOnMap = ViewBindings.findChildViewById(rootView, id);

      id = R.id.small_humidity_card;
      CardView smallHumidityCard = ViewBindings.findChildViewById(rootView, id);

      id = R.id.small_temperature_card;
      CardView smallTemperatureCard = ViewBindings.findChildViewById(rootView, id);

      id = R.id.snooze_alarms_button;
      ImageButton snoozeAlarmsButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.status_help_button;
      CardView statusHelpButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.status_help_icon;
      ImageView statusHelpIcon = ViewBindings.findChildViewById(rootView, id);

      id = R.id.stc_celsius_text;
      TextView stcCelsiusText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.stc_temperature;
      TextView stcTemperature = ViewBindings.findChildViewById(rootView, id);

      id = R.id.stc_title_text;
      TextView stcTitleText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.temperature_card_view;
      CardView temperatureCardView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.temperature_range_value;
      TextView temperatureRangeValue = ViewBindings.findChildViewById(rootView, id);

      id = R.id.temperature_range_value_1;
      TextView temperatureRangeValue1 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.temperature_range_value_2;
      TextView temperatureRangeValue2 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.temperature_status;
      TextView temperatureStatus = ViewBindings.findChildViewById(rootView, id);

      id = R.id.temperature_status_card_view;
      CardView temperatureStatusCardView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.textView54;
      TextView textView54 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.textView68;
      TextView textView68 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.textView70;
      TextView textView70 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);

      id = R.id.toolbar_land;
      Toolbar toolbarLand = ViewBindings.findChildViewById(rootView, id);

      id = R.id.validation_progress_bar;
      ProgressBar validationProgressBar = ViewBindings.findChildViewById(rootView, id);

      // The argument order mirrors the constructor's parameter list. rootView is cast again here
      // and reaches the constructor twice: once as the root and once through detailsLayout.
      return new ActivityDetailsBinding((CoordinatorLayout) rootView, alarmFixBtnTitle,
          alarmFixedCardView, alarmViewButton, alarmsList, alarmsListContainer,
          alarmsListExpandImage, alarmsListLayout, alarmsListLoadingProgress, alarmsListTitle,
          averageDuration, averageDurationCardView, averageDurationTitle, avg4hTempHelpButton,
          avg4hTempHelpDialogText, avg4hTempHelpDialogTitle, avg4hTempHelpIcon, avg4hTempHelperCard,
          avg4hTempHelperCloseButton, avg4hTempMainHelpButton, avg4hTempMainHelpDialogText,
          avg4hTempMainHelpDialogTitle, avg4hTempMainHelpIcon, avg4hTempMainHelperCard,
          avg4hTempMainHelperCloseButton, avgTempHelpButton, avgTempHelpDialogText,
          avgTempHelpDialogTitle, avgTempHelpIcon, avgTempHelperCard, avgTempHelperCloseButton,
          bottomHint, bottomLine, bottomNavView, bottomTextInfo, button4, celsiusText, chart,
          chartProgress, closeChartActivity, constraintLayout3, currentHumidity,
          currentHumidityTitle, currentTemperature, currentTemperatureIcon, currentTemperatureTitle,
          daTemperatureRangeLayout, dailyCount, dailyCountCardView, dailyCountTitle,
          dataloggerBottomLine, dataloggerLayout, dataloggerNextImage, dataloggerTitle,
          defrostDataLayout, defrostExpandImage, defrostLayout, defrostingTitle, detailLoadingLayout,
          detailsHelperBackgroundLayout, detailsLayout, detectTitle, detectValue,
          deviceStatusHelpDialogText, deviceStatusHelpDialogTitle, deviceStatusHelpDialogTitleLayout,
          deviceStatusHelpDialogTitleStart, deviceStatusHelperCard, deviceStatusHelperCloseButton,
          doorTitle, doorsLayout, doorsProgress, doorsRecyclerView, extendButton, favoriteImageButton,
          favoriteStatusLoading, fridgeTitle, graphFilter2Weeks, graphFilterCustom, graphFilterDay,
          graphFilterMonth, graphFilterWeek, graphLayout, humidityCardView, humidityRangeLayout,
          humidityRangeValue1, humidityRangeValue2, humidityReferenceText, humidityShowOnMap,
          humidityTitleLayout, imageView27, imageView28, imageView38, imageView4, imageView8,
          instanceValue, mainInfoCardView, mapLayout, mapLoadingLayout, mapNoDataLayout,
          mapProgressBar, mediaHumidity, mediaHumidityCard, mediaHumidityInfoText,
          mediaHumidityPercentageText, mediaTempCard, mediaTempCelsiusText, mediaTempInfoText,
          mediaTemperature, mhcTitle, noAlarmText, noChartDataText, noDoorsTextView, percentText,
          productTitle, productValue, rangeTitle, scrollView, sectionTitle, sectionValue, shcHumidity,
          shcPercentageText, shcTitleText, showAlarmsButton, showOnMap, smallHumidityCard,
          smallTemperatureCard, snoozeAlarmsButton, statusHelpButton, statusHelpIcon, stcCelsiusText,
          stcTemperature, stcTitleText, temperatureCardView, temperatureRangeValue,
          temperatureRangeValue1, temperatureRangeValue2, temperatureStatus,
          temperatureStatusCardView, textView4, textView5, textView54, textView68, textView70,
          toolbar, toolbarLand, validationProgressBar);
    }
    // id still holds the last value assigned before the break, so it names the required view that
    // was not found. Keep every null check directly after its own id assignment, or the message
    // will name the wrong view. getResourceName gives the package:type/entry form, for example
    // "com.weltabex.easytemp:id/chart" when the chart is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break. The binding is never built partially, so callers either
    // receive every required view or get this unchecked exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
