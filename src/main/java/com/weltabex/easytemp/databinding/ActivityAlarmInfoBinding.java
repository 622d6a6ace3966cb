/*
 * Binds the views of the alarm info screen to typed, final fields so callers reach each one
 * without searching the tree again. A caller either inflates the layout through one of the two
 * inflate methods or hands an already inflated tree to bind. Both paths end in bind, which finds
 * every required child by ID and only then calls the private constructor. If any child is absent,
 * bind builds no binding and throws with the missing ID's name. The object holds nothing but view
 * references, and getRoot returns the top ConstraintLayout, which is also exposed as mainLayout.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.CombinedChart;
import com.weltabex.easytemp.R;
import com.weltabex.easytemp.utils.EditTextWithCursorWatcher;

/**
 * Implements ViewBinding, whose only contract is getRoot; the class is final and its constructor
 * private, so the static bind method is the only way an instance is made.
 */
public final class ActivityAlarmInfoBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot; bind passes the same object in as mainLayout, so
   * the two always refer to one view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alarmFixBtnTitle;

  @NonNull
  public final CardView alarmFixButton;

  @NonNull
  public final TextView alarmStatus;

  @NonNull
  public final CardView alarmStatusCardView;

  @NonNull
  public final TextView alarmTime;

  @NonNull
  public final CardView alarmTimeCardView;

  @NonNull
  public final Button attachButton;

  @NonNull
  public final ConstraintLayout bottomChat;

  @NonNull
  public final Button cameraButton;

  /**
   * CombinedChart comes from the MPAndroidChart library and can draw several data kinds, such as
   * lines and bars, on one set of axes.
   */
  @NonNull
  public final CombinedChart chart;

  @NonNull
  public final ProgressBar chartProgress;

  @NonNull
  public final ConstraintLayout chatLayout;

  /**
   * A RecyclerView shows no items until the caller gives it a layout manager and an adapter; the
   * binding only supplies the view.
   */
  @NonNull
  public final RecyclerView chatList;

  @NonNull
  public final ProgressBar chatProgress;

  @NonNull
  public final TextView chatTitle;

  @NonNull
  public final ConstraintLayout detailLoadingLayout;

  /**
   * Declared with the app's own EditTextWithCursorWatcher type, so the view under this ID in the
   * layout must be that class or a subclass, or bind fails on the cast.
   */
  @NonNull
  public final EditTextWithCursorWatcher editChatMessage;

  @NonNull
  public final TextView fridgeTitle;

  @NonNull
  public final TextView fridgeValue;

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

  @NonNull
  public final ConstraintLayout graphLayout;

  @NonNull
  public final CardView mainInfoCardView;

  /**
   * Not found by ID: bind fills it with the root view itself, so mainLayout and getRoot() return
   * the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final ConstraintLayout mapLayout;

  @NonNull
  public final ConstraintLayout mapLoadingConstraintLayout;

  @NonNull
  public final Button mentionButton;

  @NonNull
  public final TextView moduleTitle;

  @NonNull
  public final TextView moduleValue;

  @NonNull
  public final TextView noChartDataText;

  @NonNull
  public final TextView noChatText;

  @NonNull
  public final TextView noMapTextView;

  @NonNull
  public final TextView productTitle;

  @NonNull
  public final TextView productValue;

  @NonNull
  public final TextView rangeTitle;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView sectionTitle;

  @NonNull
  public final TextView sectionValue;

  @NonNull
  public final Button sendMessage;

  /**
   * Typed as plain View, so any view class under this ID satisfies the binding; callers get no
   * narrower type to work with.
   */
  @NonNull
  public final View separatorView;

  @NonNull
  public final TextView storeName;

  @NonNull
  public final TextView storeNameTitle;

  @NonNull
  public final ConstraintLayout temperatureInfoLayout;

  @NonNull
  public final TextView temperatureRangeValue;

  @NonNull
  public final TextView temperatureStatus;

  @NonNull
  public final CardView temperatureStatusCardView;

  @NonNull
  public final TextView temperatureStatusDate;

  @NonNull
  public final ConstraintLayout temperatureStatusLayout;

  @NonNull
  public final TextView temperatureTitle;

  @NonNull
  public final TextView temperatureValue;

  /**
   * The androidx.appcompat Toolbar, not the framework android.widget.Toolbar, so the layout must
   * use the appcompat class under this ID.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ProgressBar validationMapProgressBar;

  @NonNull
  public final ProgressBar validationProgressBar;

  /**
   * Stores each reference as given, in the same order as the fields, and checks nothing itself;
   * the non-null guarantee on every field rests entirely on bind, its only caller.
   */
  private ActivityAlarmInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alarmFixBtnTitle, @NonNull CardView alarmFixButton,
      @NonNull TextView alarmStatus, @NonNull CardView alarmStatusCardView,
      @NonNull TextView alarmTime, @NonNull CardView alarmTimeCardView, @NonNull Button attachButton,
      @NonNull ConstraintLayout bottomChat, @NonNull Button cameraButton,
      @NonNull CombinedChart chart, @NonNull ProgressBar chartProgress,
      @NonNull ConstraintLayout chatLayout, @NonNull RecyclerView chatList,
      @NonNull ProgressBar chatProgress, @NonNull TextView chatTitle,
      @NonNull ConstraintLayout detailLoadingLayout, @NonNull EditTextWithCursorWatcher editChatMessage,
      @NonNull TextView fridgeTitle, @NonNull TextView fridgeValue,
      @NonNull TextView graphFilter2Weeks, @NonNull TextView graphFilterCustom,
      @NonNull TextView graphFilterDay, @NonNull TextView graphFilterMonth,
      @NonNull TextView graphFilterWeek, @NonNull ConstraintLayout graphLayout,
      @NonNull CardView mainInfoCardView, @NonNull ConstraintLayout mainLayout,
      @NonNull ConstraintLayout mapLayout, @NonNull ConstraintLayout mapLoadingConstraintLayout,
      @NonNull Button mentionButton, @NonNull TextView moduleTitle, @NonNull TextView moduleValue,
      @NonNull TextView noChartDataText, @NonNull TextView noChatText,
      @NonNull TextView noMapTextView, @NonNull TextView productTitle,
      @NonNull TextView productValue, @NonNull TextView rangeTitle,
      @NonNull NestedScrollView scrollView, @NonNull TextView sectionTitle,
      @NonNull TextView sectionValue, @NonNull Button sendMessage, @NonNull View separatorView,
      @NonNull TextView storeName, @NonNull TextView storeNameTitle,
      @NonNull ConstraintLayout temperatureInfoLayout, @NonNull TextView temperatureRangeValue,
      @NonNull TextView temperatureStatus, @NonNull CardView temperatureStatusCardView,
      @NonNull TextView temperatureStatusDate, @NonNull ConstraintLayout temperatureStatusLayout,
      @NonNull TextView temperatureTitle, @NonNull TextView temperatureValue, @NonNull Toolbar toolbar,
      @NonNull ProgressBar validationMapProgressBar, @NonNull ProgressBar validationProgressBar) {
    this.rootView = rootView;
    this.alarmFixBtnTitle = alarmFixBtnTitle;
    this.alarmFixButton = alarmFixButton;
    this.alarmStatus = alarmStatus;
    this.alarmStatusCardView = alarmStatusCardView;
    this.alarmTime = alarmTime;
    this.alarmTimeCardView = alarmTimeCardView;
    this.attachButton = attachButton;
    this.bottomChat = bottomChat;
    this.cameraButton = cameraButton;
    this.chart = chart;
    this.chartProgress = chartProgress;
    this.chatLayout = chatLayout;
    this.chatList = chatList;
    this.chatProgress = chatProgress;
    this.chatTitle = chatTitle;
    this.detailLoadingLayout = detailLoadingLayout;
    this.editChatMessage = editChatMessage;
    this.fridgeTitle = fridgeTitle;
    this.fridgeValue = fridgeValue;
    this.graphFilter2Weeks = graphFilter2Weeks;
    this.graphFilterCustom = graphFilterCustom;
    this.graphFilterDay = graphFilterDay;
    this.graphFilterMonth = graphFilterMonth;
    this.graphFilterWeek = graphFilterWeek;
    this.graphLayout = graphLayout;
    this.mainInfoCardView = mainInfoCardView;
    this.mainLayout = mainLayout;
    this.mapLayout = mapLayout;
    this.mapLoadingConstraintLayout = mapLoadingConstraintLayout;
    this.mentionButton = mentionButton;
    this.moduleTitle = moduleTitle;
    this.moduleValue = moduleValue;
    this.noChartDataText = noChartDataText;
    this.noChatText = noChatText;
    this.noMapTextView = noMapTextView;
    this.productTitle = productTitle;
    this.productValue = productValue;
    this.rangeTitle = rangeTitle;
    this.scrollView = scrollView;
    this.sectionTitle = sectionTitle;
    this.sectionValue = sectionValue;
    this.sendMessage = sendMessage;
    this.separatorView = separatorView;
    this.storeName = storeName;
    this.storeNameTitle = storeNameTitle;
    this.temperatureInfoLayout = temperatureInfoLayout;
    this.temperatureRangeValue = temperatureRangeValue;
    this.temperatureStatus = temperatureStatus;
    this.temperatureStatusCardView = temperatureStatusCardView;
    this.temperatureStatusDate = temperatureStatusDate;
    this.temperatureStatusLayout = temperatureStatusLayout;
    this.temperatureTitle = temperatureTitle;
    this.temperatureValue = temperatureValue;
    this.toolbar = toolbar;
    this.validationMapProgressBar = validationMapProgressBar;
    this.validationProgressBar = validationProgressBar;
  }

  /**
   * Returns the stored root on every call with no new lookup, so repeated calls are cheap and
   * always give the same view.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout params from a container;
   * the caller must place it, for example by passing getRoot() to setContentView.
   */
  @NonNull
  public static ActivityAlarmInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only while attachToParent is false; with true and a null parent, inflation
   * succeeds but parent.addView then throws NullPointerException.
   */
  @NonNull
  public static ActivityAlarmInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always passed as false so that the inflater returns the inflated root rather
    // than the parent, which is what bind needs; a non-null parent is still passed so the inflater
    // builds layout params for the root that suit that parent.
    View root = inflater.inflate(R.layout.activity_alarm_info, parent, false);
    // Attaching happens by hand and before bind runs, so if a required child is missing the root
    // is already added to the parent when bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose own class is ConstraintLayout and whose subtree holds all 55 IDs
   * looked up below; any shortfall ends in an exception instead of a partly filled binding.
   */
  @NonNull
  public static ActivityAlarmInfoBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one ends the lookup with its ID.
    int id;
    // A labelled block: each failed check jumps past the return straight to the code after the
    // block. The label and the string variable declared after it share the name missingId, which
    // Java allows because labels and variables live in separate namespaces.
    missingId: {
      // id is set before each lookup, not after, so at a break it holds the ID that was just not
      // found. Example: if the layout lacks alarm_status, the first two lookups succeed, id equals
      // R.id.alarm_status when the third check breaks, and the message ends in "id/alarm_status".
      id = R.id.alarmFixBtnTitle;
      // findChildViewById searches below rootView and returns null when no view carries the ID; a
      // view of another class under the ID fails the cast to the declared type with
      // ClassCastException here instead of taking the break.
      TextView alarmFixBtnTitle = ViewBindings.findChildViewById(rootView, id);
      if (alarmFixBtnTitle == null) {
        break missingId;
      }

      id = R.id.alarmFixButton;
      CardView alarmFixButton = ViewBindings.findChildViewById(rootView, id);
      if (alarmFixButton == null) {
        break missingId;
      }

      // IDs are referenced exactly as the layout declares them, so camelCase and snake_case names
      // both appear; renaming an ID in the layout requires the matching change here or the build
      // fails on R.id.
      id = R.id.alarm_status;
      TextView alarmStatus = ViewBindings.findChildViewById(rootView, id);
      if (alarmStatus == null) {
        break missingId;
      }

      id = R.id.alarm_status_card_view;
      CardView alarmStatusCardView = ViewBindings.findChildViewById(rootView, id);
      if (alarmStatusCardView == null) {
        break missingId;
      }

      id = R.id.alarm_time;
      TextView alarmTime = ViewBindings.findChildViewById(rootView, id);
      if (alarmTime == null) {
        break missingId;
      }

      id = R.id.alarm_time_card_view;
      CardView alarmTimeCardView = ViewBindings.findChildViewById(rootView, id);
      if (alarmTimeCardView == null) {
        break missingId;
      }

      id = R.id.attach_button;
      Button attachButton = ViewBindings.findChildViewById(rootView, id);
      if (attachButton == null) {
        break missingId;
      }

      id = R.id.bottom_chat;
      ConstraintLayout bottomChat = ViewBindings.findChildViewById(rootView, id);
      if (bottomChat == null) {
        break missingId;
      }

      id = R.id.camera_button;
      Button cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.chart;
      CombinedChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.chart_progress;
      ProgressBar chartProgress = ViewBindings.findChildViewById(rootView, id);
      if (chartProgress == null) {
        break missingId;
      }

      id = R.id.chat_layout;
      ConstraintLayout chatLayout = ViewBindings.findChildViewById(rootView, id);
      if (chatLayout == null) {
        break missingId;
      }

      id = R.id.chat_list;
      RecyclerView chatList = ViewBindings.findChildViewById(rootView, id);
      if (chatList == null) {
        break missingId;
      }

      id = R.id.chat_progress;
      ProgressBar chatProgress = ViewBindings.findChildViewById(rootView, id);
      if (chatProgress == null) {
        break missingId;
      }

      id = R.id.chat_title;
      TextView chatTitle = ViewBindings.findChildViewById(rootView, id);
      if (chatTitle == null) {
        break missingId;
      }

      id = R.id.detail_loading_layout;
      ConstraintLayout detailLoadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailLoadingLayout == null) {
        break missingId;
      }

      id = R.id.edit_chat_message;
      EditTextWithCursorWatcher editChatMessage = ViewBindings.findChildViewById(rootView, id);
      if (editChatMessage == null) {
        break missingId;
      }

      id = R.id.fridge_title;
      TextView fridgeTitle = ViewBindings.findChildViewById(rootView, id);
      if (fridgeTitle == null) {
        break missingId;
      }

      id = R.id.fridge_value;
      TextView fridgeValue = ViewBindings.findChildViewById(rootView, id);
      if (fridgeValue == null) {
        break missingId;
      }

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
      if (graphLayout == null) {
        break missingId;
      }

      id = R.id.main_info_card_view;
      CardView mainInfoCardView = ViewBindings.findChildViewById(rootView, id);
      if (mainInfoCardView == null) {
        break missingId;
      }

      // The cast sits midway through the lookups: if rootView is not a ConstraintLayout, bind
      // throws ClassCastException here after 26 lookups and never reaches the missing-ID message.
      // The same object later fills both rootView and mainLayout.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.map_layout;
      ConstraintLayout mapLayout = ViewBindings.findChildViewById(rootView, id);
      if (mapLayout == null) {
        break missingId;
      }

      id = R.id.mapLoadingConstraintLayout;
      ConstraintLayout mapLoadingConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (mapLoadingConstraintLayout == null) {
        break missingId;
      }

      id = R.id.mention_button;
      Button mentionButton = ViewBindings.findChildViewById(rootView, id);
      if (mentionButton == null) {
        break missingId;
      }

      id = R.id.module_title;
      TextView moduleTitle = ViewBindings.findChildViewById(rootView, id);
      if (moduleTitle == null) {
        break missingId;
      }

      id = R.id.module_value;
      TextView moduleValue = ViewBindings.findChildViewById(rootView, id);
      if (moduleValue == null) {
        break missingId;
      }

      id = R.id.no_chart_data_text;
      TextView noChartDataText = ViewBindings.findChildViewById(rootView, id);
      if (noChartDataText == null) {
        break missingId;
      }

      id = R.id.no_chat_text;
      TextView noChatText = ViewBindings.findChildViewById(rootView, id);
      if (noChatText == null) {
        break missingId;
      }

      id = R.id.noMapTextView;
      TextView noMapTextView = ViewBindings.findChildViewById(rootView, id);
      if (noMapTextView == null) {
        break missingId;
      }

      id = R.id.product_title;
      TextView productTitle = ViewBindings.findChildViewById(rootView, id);
      if (productTitle == null) {
        break missingId;
      }

      id = R.id.product_value;
      TextView productValue = ViewBindings.findChildViewById(rootView, id);
      if (productValue == null) {
        break missingId;
      }

      id = R.id.range_title;
      TextView rangeTitle = ViewBindings.findChildViewById(rootView, id);
      if (rangeTitle == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.section_title;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      id = R.id.section_value;
      TextView sectionValue = ViewBindings.findChildViewById(rootView, id);
      if (sectionValue == null) {
        break missingId;
      }

      id = R.id.send_message;
      Button sendMessage = ViewBindings.findChildViewById(rootView, id);
      if (sendMessage == null) {
        break missingId;
      }

      // Declared as View, so this check can fail only because the ID is absent, never because of
      // the view's class.
      id = R.id.separator_view;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      id = R.id.store_name;
      TextView storeName = ViewBindings.findChildViewById(rootView, id);
      if (storeName == null) {
        break missingId;
      }

      id = R.id.store_name_title;
      TextView storeNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (storeNameTitle == null) {
        break missingId;
      }

      id = R.id.temperature_info_layout;
      ConstraintLayout temperatureInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (temperatureInfoLayout == null) {
        break missingId;
      }

      id = R.id.temperature_range_value;
      TextView temperatureRangeValue = ViewBindings.findChildViewById(rootView, id);
      if (temperatureRangeValue == null) {
        break missingId;
      }

      id = R.id.temperature_status;
      TextView temperatureStatus = ViewBindings.findChildViewById(rootView, id);
      if (temperatureStatus == null) {
        break missingId;
      }

      id = R.id.temperature_status_card_view;
      CardView temperatureStatusCardView = ViewBindings.findChildViewById(rootView, id);
      if (temperatureStatusCardView == null) {
        break missingId;
      }

      id = R.id.temperature_status_date;
      TextView temperatureStatusDate = ViewBindings.findChildViewById(rootView, id);
      if (temperatureStatusDate == null) {
        break missingId;
      }

      id = R.id.temperature_status_layout;
      ConstraintLayout temperatureStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (temperatureStatusLayout == null) {
        break missingId;
      }

      id = R.id.temperature_title;
      TextView temperatureTitle = ViewBindings.findChildViewById(rootView, id);
      if (temperatureTitle == null) {
        break missingId;
      }

      id = R.id.temperature_value;
      TextView temperatureValue = ViewBindings.findChildViewById(rootView, id);
      if (temperatureValue == null) {
        break missingId;
      }

      // Resolving to the appcompat Toolbar type means a framework Toolbar under this ID throws
      // ClassCastException here rather than breaking out.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.validation_map_progress_bar;
      ProgressBar validationMapProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (validationMapProgressBar == null) {
        break missingId;
      }

      id = R.id.validation_progress_bar;
      ProgressBar validationProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (validationProgressBar == null) {
        break missingId;
      }

      // Reached only when every check above passed, so each argument is non-null; rootLayout fills
      // the mainLayout slot, between mainInfoCardView and mapLayout, matching the constructor's
      // parameter order.
      return new ActivityAlarmInfoBinding((ConstraintLayout) rootView, alarmFixBtnTitle,
          alarmFixButton, alarmStatus, alarmStatusCardView, alarmTime, alarmTimeCardView,
          attachButton, bottomChat, cameraButton, chart, chartProgress, chatLayout, chatList,
          chatProgress, chatTitle, detailLoadingLayout, editChatMessage, fridgeTitle, fridgeValue,
          graphFilter2Weeks, graphFilterCustom, graphFilterDay, graphFilterMonth, graphFilterWeek,
          graphLayout, mainInfoCardView, rootLayout, mapLayout, mapLoadingConstraintLayout,
          mentionButton, moduleTitle, moduleValue, noChartDataText, noChatText, noMapTextView,
          productTitle, productValue, rangeTitle, scrollView, sectionTitle, sectionValue,
          sendMessage, separatorView, storeName, storeNameTitle, temperatureInfoLayout,
          temperatureRangeValue, temperatureStatus, temperatureStatusCardView, temperatureStatusDate,
          temperatureStatusLayout, temperatureTitle, temperatureValue, toolbar,
          validationMapProgressBar, validationProgressBar);
    }
    // Only reached through a break. getResourceName turns the numeric ID back into its name, in
    // the form package:type/entry, for example "com.weltabex.easytemp:id/chart". It throws
    // Resources.NotFoundException instead if the ID is not in the resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so callers get no compile-time prompt to handle
    // it; the constructor is never called on this path, so no half-filled binding escapes.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
