/*
 * Lists a store's modules, each with its sensors, plus a summary header row, for one LinkTypes
 * filter. The adapter passes each SensorsModule to ModuleHolder.bindModule, which switches between
 * the header layout and the module layout inside the same item view. A module row builds one
 * SensorLayout per sensor in instanceId order. Tapping a sensor opens DetailsActivity with the
 * sensor id and its alarm extras. A location button opens StoreMapActivity when the module has a
 * non-door sensor. All holders share the adapter's context and link type, and the constants at the
 * bottom are the keys for the extras put into the DetailsActivity intent.
 */
package com.weltabex.easytemp.recycler_view

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.MainActivity
import com.weltabex.easytemp.activities.StoreMapActivity
import com.weltabex.easytemp.activities.details.DetailsActivity
import com.weltabex.easytemp.databinding.FridgeItemBinding
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.objects.BeaconState

/**
 * modules is indexed directly by position, so changing it requires notifying the adapter. types
 * only selects the header title.
 */
class StoreSensorsRecyclerAdapter(
    private val modules: ArrayList<SensorsModule>,
    private val context: Context,
    private val types: MainActivity.LinkTypes
) :
    RecyclerView.Adapter<StoreSensorsRecyclerAdapter.ModuleHolder>() {

    /**
     * One holder type serves both header and module rows, so every bind sets the visibility of
     * both layouts.
     */
    class ModuleHolder(
        private val binding: FridgeItemBinding,
        private val context: Context,
        private val alarmTypes: MainActivity.LinkTypes
    ) : RecyclerView.ViewHolder(binding.root) {

        private var module: SensorsModule? = null

        /**
         * The two branches set opposite visibilities on firstElementLayout and fridgeLayout, so a
         * recycled holder shows only the layout for its current row.
         */
        fun bindModule(module: SensorsModule) {
            binding.apply {
                // An empty instanceId marks a summary header row. It shows the count, the share of
                // the store's sensors and a title chosen by link type, and returns before any
                // sensor rendering.
                if (module.instanceId.isEmpty()) {
                    firstElementLayout.visibility = View.VISIBLE
                    fridgeLayout.visibility = View.GONE
                    alertCountTextView.text = module.count.toString()
                    // This when has no else, so it must name every LinkTypes constant. A new
                    // constant needs a title here.
                    alertTitleTextView.text = when (alarmTypes) {
                        MainActivity.LinkTypes.NO_ALARMS -> context.getString(R.string.no_alarms_text)
                        MainActivity.LinkTypes.BREAK_ALARMS -> context.getString(R.string.product_loss_risk)
                        MainActivity.LinkTypes.OPEN_DOOR -> context.getString(R.string.open_doors)
                        MainActivity.LinkTypes.STORE_EQUIPMENTS -> context.getString(R.string.units)
                        MainActivity.LinkTypes.VEHICLE_EQUIPMENTS -> context.getString(R.string.vehicles)
                    }
                    // percent drives both the bar and the label. For example, 25 fills a quarter
                    // of a bar whose max is 100 and reads "25%".
                    alertProgressBar.progress = module.percent
                    percentTextView.text = "${module.percent}%"
                    return
                } else {
                    firstElementLayout.visibility = View.GONE
                    fridgeLayout.visibility = View.VISIBLE
                    this@ModuleHolder.module = module
                    // The format string is filled with the module type first, then the nickname.
                    titleTextView.text = context.getString(
                        R.string.display_type_name_title_format,
                        module.moduleType,
                        module.nickname
                    )

                    // Takes the id of the first non-door sensor in list order. That id is what the
                    // map screen receives.
                    var tempSensorId: Int? = null
                    for (i in module.sensors) {
                        if (!i.isDoor) {
                            tempSensorId = i.id
                            break
                        }
                    }
                    // Visibility is set in both branches because a recycled row may still show the
                    // previous module's button.
                    if (tempSensorId == null) locationButton.visibility = View.GONE
                    else {
                        locationButton.visibility = View.VISIBLE
                        // The lambda captures this bind's module and tempSensorId, so a later
                        // rebind replaces it with the new values.
                        locationButton.setSafeOnClickListener {
                            context.startActivity(
                                Intent(
                                    this@ModuleHolder.context,
                                    StoreMapActivity::class.java
                                ).apply {
                                    putExtra(
                                        "com.weltabex.easytemp.ALARM_STORE_ID",
                                        module.storeId
                                    )
                                    putExtra("com.weltabex.easytemp.THING_ID", tempSensorId)
                                }
                            )
                        }
                    }
                    // Holders are recycled, so sensor views from the previous bind are cleared
                    // before rebuilding. Removing them requests a new layout.
                    sensorsLinearLayout.removeAllViews()
                    // sortedBy returns a sorted copy, so the module's own sensor list keeps its
                    // order.
                    for (i in module.sensors.sortedBy { it.instanceId }) {
                        // Each sensor gets a fresh SensorLayout, and its child views are looked up
                        // by id inside that layout.
                        val sensorLayout = SensorLayout(context)
                        // A null beaconState is drawn as OFFLINE.
                        sensorLayout.findViewById<ImageView>(R.id.sensorStatusImageView)
                            .setImageResource(getCircleDrawable(i.beaconState ?: BeaconState.OFFLINE))

                        sensorLayout.findViewById<TextView>(R.id.sensorItemTextView).text =
                            i.description
                        sensorLayout.setSafeOnClickListener {
                            context.startActivity(
                                Intent(
                                    this@ModuleHolder.context,
                                    DetailsActivity::class.java
                                ).apply {
                                    putExtra(
                                        "com.weltabex.easytemp.THING_ID",
                                        i.id
                                    )

                                    // The raw beaconState is put even when null, unlike the icon,
                                    // which falls back to OFFLINE.
                                    putExtra(
                                        EXTRA_ALARM_TYPE,
                                        i.beaconState
                                    )
                                    // Optional extras are put only when present, so the receiver
                                    // finds them absent rather than null.
                                    if (i.alarmType != null)
                                        putExtra(
                                            EXTRA_ALARM_TYPE_STRING,
                                            i.alarmType
                                        )
                                    // Sends a string resource id, not text. A code outside the
                                    // listed ones, such as "other" in the singular, falls to
                                    // alarms_disabled_status.
                                    if (i.alarmDisabledType != null)
                                        putExtra(
                                            EXTRA_ALARM_DISABLED_TYPE,
                                            when (i.alarmDisabledType) {
                                                "inventory" -> R.string.alarms_disabled_inventory
                                                "in_cleaner" -> R.string.alarms_disabled_in_cleaner
                                                "disconnected" -> R.string.alarms_disabled_disconnected
                                                "others" -> R.string.alarms_disabled_others
                                                "condemned" -> R.string.alarms_disabled_condemned
                                                "in_reform" -> R.string.alarms_disabled_in_reform
                                                "awaiting_repair" -> R.string.alarms_disabled_awaiting_repair
                                                "fallen_beacon" -> R.string.alarms_disabled_fallen_beacon
                                                else -> R.string.alarms_disabled_status
                                            }
                                        )
                                }
                            )
                        }
                        // Sensor views are appended in sorted order.
                        sensorsLinearLayout.addView(sensorLayout)
                    }
                }

            }
        }

        /**
         * Uses the same icons as StatusMainRecyclerAdapter's statusData. As a when expression
         * without else, it must list every BeaconState.
         */
        private fun getCircleDrawable(alarmType: BeaconState): Int =
            when (alarmType) {
                BeaconState.RISK -> R.drawable.circle_product_loss_risk
                BeaconState.CRITICAL_TEMPERATURE ->
                    R.drawable.alert_circle_critical_temperature
                BeaconState.DEFROST -> R.drawable.alert_circle_maintenance
                BeaconState.HIGH_TEMPERATURE -> R.drawable.alert_circle_high_temperature
                BeaconState.OPEN_DOOR -> R.drawable.alert_circle_open_door
                BeaconState.TURNED_OFF -> R.drawable.circle_turned_off
                BeaconState.OFFLINE -> R.drawable.circle_offline
                BeaconState.NO_ALARMS -> R.drawable.circle_no_alarm
                BeaconState.ALARM_DISABLED -> R.drawable.ic_alarm_disabled
            }

        private fun getApbDrawable(alarmType: BeaconState): Int =
            when (alarmType) {
                BeaconState.RISK -> R.drawable.pb_risk
                BeaconState.CRITICAL_TEMPERATURE -> R.drawable.pb_maintenance
                BeaconState.DEFROST -> R.drawable.pb_maintenance
                BeaconState.HIGH_TEMPERATURE -> R.drawable.pb_high_temperatuer
                BeaconState.OPEN_DOOR -> R.drawable.pb_high_temperatuer
                BeaconState.TURNED_OFF -> R.drawable.pb_turned_off
                BeaconState.OFFLINE -> R.drawable.pb_offline
                BeaconState.NO_ALARMS -> R.drawable.pb_no_alarms
                BeaconState.ALARM_DISABLED -> R.drawable.pb_alarm_disabled
            }
    }

    /**
     * Unlike StatusMainRecyclerAdapter, holders get the adapter's context, not the parent's.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModuleHolder {
        val binding = FridgeItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ModuleHolder(binding, context, types)
    }

    override fun getItemCount(): Int {
        return modules.size
    }

    override fun onBindViewHolder(holder: ModuleHolder, position: Int) {
        holder.bindModule(modules[position])
    }


}
/**
 * Key for the sensor's BeaconState in the DetailsActivity intent. The value may be null.
 */
const val EXTRA_ALARM_TYPE =
    "com.weltabex.easytemp.ALARM_TYPE"
/**
 * Key for the sensor's alarmType. It is put only when alarmType is non-null.
 */
const val EXTRA_ALARM_TYPE_STRING =
    "com.weltabex.easytemp.ALARM_TYPE_STRING"

/**
 * Key for a string resource id that describes why the sensor's alarms are disabled.
 */
const val EXTRA_ALARM_DISABLED_TYPE =
    "com.weltabex.easytemp.ALARM_DISABLED_TYPE"
