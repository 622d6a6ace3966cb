/*
 * Gives typed access to the views of the item_equipment layout. Both inflate methods build the
 * view tree from that layout and hand it to bind, which looks up twenty-five child views by ID and
 * stores them, with the root, in one holder whose fields cannot change. Callers either inflate a
 * fresh row or bind a tree they already hold, and both paths end in bind, so the required-view
 * checks are the same. Every field is final and set once by the private constructor, which only
 * bind calls, so a returned binding never holds a null view.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

public final class ItemEquipmentBinding implements ViewBinding {
  /**
   * The view passed to bind, kept as a ConstraintLayout because bind casts it. It is private and
   * reachable only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The view fields below are public and final, so callers read them directly. bind guarantees
   * that each one is non-null, and none can be reassigned after construction.
   */
  @NonNull
  public final TextView alarmSignal;

  @NonNull
  public final TextView celsiusText;

  @NonNull
  public final TextView codeText;

  @NonNull
  public final TextView currentHumidity;

  @NonNull
  public final TextView currentTemperature;

  @NonNull
  public final ImageView currentTemperatureIcon;

  @NonNull
  public final CardView equipmentCard;

  @NonNull
  public final LinearLayout equipmentHealthLayout;

  @NonNull
  public final TextView equipmentHealthPercentage;

  @NonNull
  public final TextView equipmentNickname;

  @NonNull
  public final TextView equipmentTimeTextView;

  @NonNull
  public final ImageView fridgeIcon;

  @NonNull
  public final LinearLayout humidityRangeLayout;

  @NonNull
  public final TextView humidityRangeMax;

  @NonNull
  public final TextView humidityRangeMin;

  @NonNull
  public final ImageView imageView27;

  @NonNull
  public final ImageView imageView28;

  @NonNull
  public final LinearLayout linearLayout4;

  @NonNull
  public final LinearLayout linearLayout5;

  @NonNull
  public final TextView storeName;

  @NonNull
  public final TextView temperatureRangeValue1;

  @NonNull
  public final TextView temperatureRangeValue2;

  @NonNull
  public final TextView textView50;

  @NonNull
  public final TextView textView55;

  @NonNull
  public final TextView textView59;

  /**
   * Private, so bind is the only way to build an instance. It stores each argument unchanged and
   * does no checking of its own; it relies on bind having already rejected null views.
   */
  private ItemEquipmentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView alarmSignal,
      @NonNull TextView celsiusText, @NonNull TextView codeText, @NonNull TextView currentHumidity,
      @NonNull TextView currentTemperature, @NonNull ImageView currentTemperatureIcon,
      @NonNull CardView equipmentCard, @NonNull LinearLayout equipmentHealthLayout,
      @NonNull TextView equipmentHealthPercentage, @NonNull TextView equipmentNickname,
      @NonNull TextView equipmentTimeTextView, @NonNull ImageView fridgeIcon,
      @NonNull LinearLayout humidityRangeLayout, @NonNull TextView humidityRangeMax,
      @NonNull TextView humidityRangeMin, @NonNull ImageView imageView27,
      @NonNull ImageView imageView28, @NonNull LinearLayout linearLayout4,
      @NonNull LinearLayout linearLayout5, @NonNull TextView storeName,
      @NonNull TextView temperatureRangeValue1, @NonNull TextView temperatureRangeValue2,
      @NonNull TextView textView50, @NonNull TextView textView55, @NonNull TextView textView59) {
    this.rootView = rootView;
    this.alarmSignal = alarmSignal;
    this.celsiusText = celsiusText;
    this.codeText = codeText;
    this.currentHumidity = currentHumidity;
    this.currentTemperature = currentTemperature;
    this.currentTemperatureIcon = currentTemperatureIcon;
    this.equipmentCard = equipmentCard;
    this.equipmentHealthLayout = equipmentHealthLayout;
    this.equipmentHealthPercentage = equipmentHealthPercentage;
    this.equipmentNickname = equipmentNickname;
    this.equipmentTimeTextView = equipmentTimeTextView;
    this.fridgeIcon = fridgeIcon;
    this.humidityRangeLayout = humidityRangeLayout;
    this.humidityRangeMax = humidityRangeMax;
    this.humidityRangeMin = humidityRangeMin;
    this.imageView27 = imageView27;
    this.imageView28 = imageView28;
    this.linearLayout4 = linearLayout4;
    this.linearLayout5 = linearLayout5;
    this.storeName = storeName;
    this.temperatureRangeValue1 = temperatureRangeValue1;
    this.temperatureRangeValue2 = temperatureRangeValue2;
    this.textView50 = textView50;
    this.textView55 = textView55;
    this.textView59 = textView59;
  }

  /**
   * Returns the same root object on every call, typed as ConstraintLayout so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the inflater turns none of the root's XML layout attributes into layout
   * params, and the view is not attached anywhere. Use the three-argument form when a container's
   * layout params matter.
   */
  @NonNull
  public static ItemEquipmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent to the inflater with attachToRoot false, so the parent supplies layout params
   * but the inflater does not add the view. The view is added by hand only when attachToParent is
   * true. If attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static ItemEquipmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_equipment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a lookup fails the exception is thrown with the row
    // already added to parent.
    return bind(root);
  }

  /**
   * Looks up the views in a fixed order and stops at the first one that is absent, so only one
   * missing ID is reported even when several are gone. For example, if alarm_signal is found but
   * celsius_text is not, id holds R.id.celsius_text when the block breaks, and the exception names
   * that resource. No binding is created unless every lookup succeeds.
   */
  @NonNull
  public static ItemEquipmentBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be reported by name.
    int id;
    // Breaking out of this labeled block is the only way to reach the throw below. The success
    // path returns from inside the block, so falling out of it means a lookup failed.
    missingId: {
      id = R.id.alarm_signal;
      // The result is assigned to the declared view type. A view that has the right ID but an
      // incompatible class therefore throws ClassCastException here and never reaches the null
      // check.
      TextView alarmSignal = ViewBindings.findChildViewById(rootView, id);
      if (alarmSignal == null) {
        break missingId;
      }

      id = R.id.celsius_text;
      TextView celsiusText = ViewBindings.findChildViewById(rootView, id);
      if (celsiusText == null) {
        break missingId;
      }

      id = R.id.code_text;
      TextView codeText = ViewBindings.findChildViewById(rootView, id);
      if (codeText == null) {
        break missingId;
      }

      id = R.id.current_humidity;
      TextView currentHumidity = ViewBindings.findChildViewById(rootView, id);
      if (currentHumidity == null) {
        break missingId;
      }

      id = R.id.current_temperature;
      TextView currentTemperature = ViewBindings.findChildViewById(rootView, id);
      if (currentTemperature == null) {
        break missingId;
      }

      id = R.id.current_temperature_icon;
      ImageView currentTemperatureIcon = ViewBindings.findChildViewById(rootView, id);
      if (currentTemperatureIcon == null) {
        break missingId;
      }

      id = R.id.equipment_card;
      CardView equipmentCard = ViewBindings.findChildViewById(rootView, id);
      if (equipmentCard == null) {
        break missingId;
      }

      id = R.id.equipment_health_layout;
      LinearLayout equipmentHealthLayout = ViewBindings.findChildViewById(rootView, id);
      if (equipmentHealthLayout == null) {
        break missingId;
      }

      id = R.id.equipment_health_percentage;
      TextView equipmentHealthPercentage = ViewBindings.findChildViewById(rootView, id);
      if (equipmentHealthPercentage == null) {
        break missingId;
      }

      id = R.id.equipment_nickname;
      TextView equipmentNickname = ViewBindings.findChildViewById(rootView, id);
      if (equipmentNickname == null) {
        break missingId;
      }

      id = R.id.equipment_time_text_view;
      TextView equipmentTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (equipmentTimeTextView == null) {
        break missingId;
      }

      id = R.id.fridge_icon;
      ImageView fridgeIcon = ViewBindings.findChildViewById(rootView, id);
      if (fridgeIcon == null) {
        break missingId;
      }

      id = R.id.humidity_range_layout;
      LinearLayout humidityRangeLayout = ViewBindings.findChildViewById(rootView, id);
      if (humidityRangeLayout == null) {
        break missingId;
      }

      id = R.id.humidity_range_max;
      TextView humidityRangeMax = ViewBindings.findChildViewById(rootView, id);
      if (humidityRangeMax == null) {
        break missingId;
      }

      id = R.id.humidity_range_min;
      TextView humidityRangeMin = ViewBindings.findChildViewById(rootView, id);
      if (humidityRangeMin == null) {
        break missingId;
      }

      id = R.id.imageView27;
      ImageView imageView27 = ViewBindings.findChildViewById(rootView, id);
      if (imageView27 == null) {
        break missingId;
      }

      id = R.id.imageView28;
      ImageView imageView28 = ViewBindings.findChildViewById(rootView, id);
      if (imageView28 == null) {
        break missingId;
      }

      id = R.id.linearLayout4;
      LinearLayout linearLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout4 == null) {
        break missingId;
      }

      id = R.id.linearLayout5;
      LinearLayout linearLayout5 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout5 == null) {
        break missingId;
      }

      id = R.id.store_name;
      TextView storeName = ViewBindings.findChildViewById(rootView, id);
      if (storeName == null) {
        break missingId;
      }

      id = R.id.temperature_range_value_1;
      TextView temperatureRangeValue1 = ViewBindings.findChildViewById(rootView, id);
      if (temperatureRangeValue1 == null) {
        break missingId;
      }

      id = R.id.temperature_range_value_2;
      TextView temperatureRangeValue2 = ViewBindings.findChildViewById(rootView, id);
      if (temperatureRangeValue2 == null) {
        break missingId;
      }

      id = R.id.textView50;
      TextView textView50 = ViewBindings.findChildViewById(rootView, id);
      if (textView50 == null) {
        break missingId;
      }

      id = R.id.textView55;
      TextView textView55 = ViewBindings.findChildViewById(rootView, id);
      if (textView55 == null) {
        break missingId;
      }

      id = R.id.textView59;
      TextView textView59 = ViewBindings.findChildViewById(rootView, id);
      if (textView59 == null) {
        break missingId;
      }

      // The root is cast only after all twenty-five lookups pass. If the root is not a
      // ConstraintLayout, this line throws ClassCastException instead of the missing-view error.
      return new ItemEquipmentBinding((ConstraintLayout) rootView, alarmSignal, celsiusText,
          codeText, currentHumidity, currentTemperature, currentTemperatureIcon, equipmentCard,
          equipmentHealthLayout, equipmentHealthPercentage, equipmentNickname,
          equipmentTimeTextView, fridgeIcon, humidityRangeLayout, humidityRangeMax,
          humidityRangeMin, imageView27, imageView28, linearLayout4, linearLayout5, storeName,
          temperatureRangeValue1, temperatureRangeValue2, textView50, textView55, textView59);
    }
    // getResourceName turns the saved int ID into its full package:type/entry name, so the message
    // shows a readable name rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
