/*
 * Binds a list of favorite cabinets into cards. An item whose id is 0 is drawn as a tile that
 * opens the equipment list instead of a card. For every other item the holder fills in nickname,
 * temperature and range, then picks a background and one shared text-and-icon color from the
 * adapter-wide isNoData flag and the item's alarmType string. Tapping a card opens the details
 * screen with the id and a BeaconState derived from that string. Tapping the star shows a waiting
 * overlay and hands the id to the onStarClick callback the adapter was built with.
 */
package com.weltabex.easytemp.recycler_view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.EquipmentListActivity
import com.weltabex.easytemp.activities.details.DetailsActivity
import com.weltabex.easytemp.databinding.FavoriteCabinetItemBinding
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.objects.BeaconState
import com.zaldaro.syossdk.objects.StoreMap
import com.zaldaro.syossdk.objects.ThingFavorite
import java.io.Serializable
import java.util.ArrayList

/**
 * isNoData is read on each bind, so changing it only affects rows bound after the change.
 */
class FavoriteCabinetRecyclerAdapter(private val favorites: ArrayList<ThingFavorite>,
                                     var isNoData: Boolean,
                                     private val onStarClick: (thingId: Int) -> Unit) :
    RecyclerView.Adapter<FavoriteCabinetRecyclerAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = FavoriteCabinetItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Every holder gets the same star callback the adapter received, so all clicks report to
        // one function.
        return ViewHolder(binding, parent.context, onStarClick)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The no-data flag is adapter-wide and applies to every row alike; it is not stored per
        // item.
        holder.bindItem(favorites[position], isNoData)
    }

    override fun getItemCount(): Int {
        return favorites.size
    }

    class ViewHolder(private val binding: FavoriteCabinetItemBinding,
                     private val context: Context,
                     private val onStarClick: (thingId: Int) -> Unit): RecyclerView.ViewHolder(binding.root) {
        /**
         * Visibility and background are set on both sides of each branch because a recycled holder
         * may last have shown a different kind of item or state.
         */
        fun bindItem(item: ThingFavorite, isNoData: Boolean) {
            binding.apply {
                // an item with id 0 is the "add equipment" placeholder
                if (item.id == 0) {
                    itemCard.visibility = View.GONE
                    addItemLayout.visibility = View.VISIBLE
                    addItemLayout.setSafeOnClickListener {
                        AppUtils.openActivityClearTop(context, EquipmentListActivity::class.java)
                    }
                } else {
                    itemCard.visibility = View.VISIBLE
                    addItemLayout.visibility = View.GONE

                    nickname.text = item.nickname
                    if (item.temperature != null) {
                        // A null reading still fills the field, with "--" through the string
                        // template, instead of hiding it.
                        temperature.text = context.getString(R.string.temperature_template_small_double, item.temperature)
                    } else {
                        temperature.text = context.getString(R.string.temperature_template_small_string, "--")
                    }

                    if (item.rangeMin != null && item.rangeMax != null) {
                        temperatureRangeLayout.visibility = View.VISIBLE
                        // Each bound goes into its own view; for example, rangeMin 2 and rangeMax
                        // 8 read "2°C  à " followed by "8°C".
                        fcTemperatureRangeValue1.text = "${item.rangeMin}°C  à "
                        fcTemperatureRangeValue2.text = "${item.rangeMax}°C"
                    } else {
                        // INVISIBLE rather than GONE keeps the range row's space in the layout.
                        temperatureRangeLayout.visibility = View.INVISIBLE
                    }

                    // Gray survives only when isNoData is true; otherwise one of the three alarm
                    // branches replaces it. The final value also tints the thermometer icon below.
                    var temperatureColor = Color.parseColor("#999999")
                    // With no data, the temperature, unit and alarm label are hidden and the card
                    // uses the gray background, whatever alarmType says.
                    if (isNoData) {
                        temperature.visibility = View.GONE
                        celsiusTextView.visibility = View.GONE
                        cardLayout.background = ContextCompat.getDrawable(context, R.drawable.favorite_gray_background)
                        favoriteAlarmStatus.visibility = View.GONE
                    } else {
                        // Only "break" and "open_door" get their own background, color and label.
                        // Any other string, or null, gets the no-alarm look, even though
                        // getBeaconState maps more values.
                        if (item.alarmType == "break") {
                            cardLayout.background = ContextCompat.getDrawable(context, R.drawable.favorite_red_background)
                            temperatureColor = ContextCompat.getColor(context, R.color.favorite_break_alarm)
                            favoriteAlarmStatus.visibility = View.VISIBLE
                            favoriteAlarmStatus.text = context.getString(R.string.at_risk)
                        } else if (item.alarmType == "open_door") {
                            cardLayout.background = ContextCompat.getDrawable(context, R.drawable.favorite_yellow_background)
                            temperatureColor = ContextCompat.getColor(context, R.color.favorite_open_door)
                            favoriteAlarmStatus.visibility = View.VISIBLE
                            favoriteAlarmStatus.text = context.getString(R.string.open_door)
                        } else {
                            cardLayout.background = ContextCompat.getDrawable(context, R.drawable.favorite_blue_background)
                            temperatureColor = ContextCompat.getColor(context, R.color.favorite_no_alarms)
                            favoriteAlarmStatus.visibility = View.GONE
                        }

                        temperature.visibility = View.VISIBLE
                        temperature.setTextColor(temperatureColor)
                        celsiusTextView.visibility = View.VISIBLE
                        celsiusTextView.setTextColor(temperatureColor)
                    }

                    // SRC_IN paints the icon's opaque pixels in the chosen color, so the icon
                    // matches the temperature text, or stays gray with no data.
                    temperatureImageView.setColorFilter(temperatureColor, PorterDuff.Mode.SRC_IN)

                    // The listener captures this bind's item, so a recycled holder always opens
                    // the item it currently shows.
                    cardLayout.setSafeOnClickListener {
                        context.startActivity(Intent(context, DetailsActivity::class.java).apply {
                            putExtra("com.weltabex.easytemp.THING_ID", item.id)
                            // Kotlin enums are Serializable, and the cast selects that putExtra
                            // overload. The raw alarm string is added only when it is non-null.
                            putExtra("com.weltabex.easytemp.ALARM_TYPE", getBeaconState(item.alarmType) as Serializable)
                            if (item.alarmType != null) putExtra("com.weltabex.easytemp.ALARM_TYPE_STRING", item.alarmType)
                        })
                    }

                    // A waiting overlay started by the star stays up until this holder is bound
                    // again.
                    if (waitingLayout.visibility == View.VISIBLE) waitingLayout.visibility = View.GONE

                    favoriteStarButton.setSafeOnClickListener {
                        // The overlay is shown before the callback runs, so it is already visible
                        // while the callback's work proceeds.
                        waitingLayout.visibility = View.VISIBLE
                        onStarClick(item.id)
                    }
                }
            }
        }

        /**
         * Maps the alarm string to the state sent to the details screen. Both "defrost" and
         * "misconfigured_defrost" become DEFROST, "break" becomes RISK, and null or any unlisted
         * string becomes NO_ALARMS.
         */
        private fun getBeaconState(alarmType: String?): BeaconState {
            return when (alarmType) {
                "open_door" -> BeaconState.OPEN_DOOR
                "alarm_disabled" -> BeaconState.ALARM_DISABLED
                "break" -> BeaconState.RISK
                "turned_off" -> BeaconState.TURNED_OFF
                "critical_temperature" -> BeaconState.CRITICAL_TEMPERATURE
                in arrayOf("defrost", "misconfigured_defrost") -> BeaconState.DEFROST
                "temperature_attention" -> BeaconState.HIGH_TEMPERATURE
                else -> BeaconState.NO_ALARMS
            }
        }

        private fun getBeaconState(device: StoreMap.SMDevice?): BeaconState {
            if (device == null) return BeaconState.OFFLINE

            val isRecent: Boolean = (device.deviceId != null && device.detectTime != null &&
                    (device.detectTime?.timestamp ?: 0L) + 3600000 > System.currentTimeMillis())

            if (device.hasMotion() && device.alarms != null && device.alarms.size != 0) {
                if ((device.alarms!!).size > 0) {
                    return BeaconState.OPEN_DOOR
                }
            }
            return if (device.alarmType == "alarm_disabled") {
                BeaconState.ALARM_DISABLED
            } else {
                if (device.temperature != null) {
                    if (!isRecent) {
                        BeaconState.OFFLINE
                    } else if (device.alarmType == "break") {
                        BeaconState.RISK
                    } else if (device.alarmType == "turned_off") {
                        BeaconState.TURNED_OFF
                    } else if (device.alarmType == "critical_temperature") {
                        BeaconState.CRITICAL_TEMPERATURE
                    } else if (device.alarmType in arrayOf("defrost", "misconfigured_defrost")) {
                        BeaconState.DEFROST
                    } else if (device.alarmType == "open_door") {
                        BeaconState.OPEN_DOOR
                    } else if (device.alarmType == "temperature_attention") {
                        BeaconState.HIGH_TEMPERATURE
                    } else {
                        BeaconState.NO_ALARMS
                    }
                } else {
                    BeaconState.OFFLINE
                }
            }
        }
    }
}
