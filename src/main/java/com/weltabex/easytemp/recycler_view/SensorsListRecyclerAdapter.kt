/*
 * Shows each store module as a RecyclerView row that holds one card per sensor thing, and defines
 * the intent extra keys that screens share. The adapter inflates a row binding and hands the
 * module at each position to FridgeHolder.bindModule. That method fills the title, clears the old
 * cards and builds one EquipmentLayout per thing. For each thing it picks a BeaconState from the
 * device's motion flag, alarm type, detection time and product limits, then styles the alarm badge
 * and readings. The row button and each card's button start StoreMapActivity with the store id and
 * a thing id.
 */
package com.weltabex.easytemp.recycler_view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.StoreMapActivity
import com.weltabex.easytemp.databinding.FridgeItemBinding
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.objects.BeaconState
import com.zaldaro.syossdk.objects.StoreMap

/**
 * Keys for intent extras, namespaced with the app package so they cannot clash with extras from
 * other apps.
 */
const val EXTRA_MODULE_ID = "com.weltabex.easytemp.MODULE_ID"
const val EXTRA_MODULE_INSTANCE_ID = "com.weltabex.easytemp.MODULE_INSTANCE_ID"
const val EXTRA_SECTOR = "com.weltabex.easytemp.SECTOR"
const val EXTRA_THINGS = "com.weltabex.easytemp.THINGS"
const val EXTRA_THING_ID = "com.weltabex.easytemp.THING_ID"
const val EXTRA_THING_INSTANCE_ID = "com.weltabex.easytemp.THING_INSTANCE_ID"

/**
 * The adapter indexes the modules list directly, so the list must not change without the adapter
 * being notified. The given context is used for strings, theme drawables and starting
 * StoreMapActivity.
 */
class SensorsListRecyclerAdapter(
        private val modules: ArrayList<StoreMap.SMModule>,
        private val context: Context,
) : RecyclerView.Adapter<SensorsListRecyclerAdapter.FridgeHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FridgeHolder {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is
        // passed only for layout params.
        val binding = FridgeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Hands the adapter's context to the holder, not the parent's, so strings and activity
        // starts use the context given to the adapter.
        return FridgeHolder(binding, context)
    }

    override fun getItemCount() = modules.size

    override fun onBindViewHolder(holder: FridgeHolder, position: Int) {
        // SensorsListActivity has already applied moduleCodeFilter to modules, so every row is bound.
        val o: StoreMap.SMModule = modules[position]
        holder.bindModule(o)
        }

    /**
     * View holder displaying one module and the cards of its sensors
     */
    class FridgeHolder(
            private val binding: FridgeItemBinding,
            private val context: Context
    ) :
            RecyclerView.ViewHolder(binding.root) {
        private var module: StoreMap.SMModule? = null
        fun bindModule(module: StoreMap.SMModule) {
            val binding = this.binding
            this.module = module
            // The module type is shown only when the settings allow it and the type is non-null;
            // otherwise the refrigerator label is used.
            val type = when {
                module.settings.displayTypeName() -> module.type
                        ?: this.context.getString(R.string.refrigerator_text)
                else -> context.getString(R.string.refrigerator_text)
            }
            binding.titleTextView.text = module.nicknameOrInstance
            // This opens the store map on the module's first thing. It does nothing if the module
            // has no things.
            binding.locationButton.setSafeOnClickListener {
                val id = module.storeId
                if (module.things.size == 0) {
                    return@setSafeOnClickListener
                }
                val intent = Intent(context, StoreMapActivity::class.java)
                intent.putExtra("com.weltabex.easytemp.ALARM_STORE_ID", id)
                // Only the first thing's id is sent, so the map focuses on that thing for the
                // whole row.
                intent.putExtra(EXTRA_THING_ID, module.things[0].thingId.toInt())
                context.startActivity(intent)
            }
            // Holders are recycled, so cards left by the previously bound module must be removed
            // before new ones are added. Without this, cards would pile up across binds.
            binding.sensorsLinearLayout.removeAllViews()
            for (thing in module.things) {
                // A new card view is built for every thing on every bind, so no badge visibility
                // or text carries over from an earlier bind.
                val layout = EquipmentLayout(binding.view.context)
                val device: StoreMap.SMDevice = thing.device
                // true when the device was detected within the last hour
                val isOfflineTmp = device.deviceId != null && device.detectTime != null &&
                        (device.detectTime?.timestamp?.plus(60 * 60 * 1000) ?: 0L) > System.currentTimeMillis()
                // A motion device with at least one alarm counts as an open door before any other
                // check, even when its alarm type is alarm_disabled.
                val state: BeaconState = if (device.hasMotion() && device.alarms != null && device.alarms.isNotEmpty() && device.alarms!!.size > 0) {
                    BeaconState.OPEN_DOOR
                } else if (device.alarmType == "alarm_disabled") {
                    BeaconState.ALARM_DISABLED
                } else {
                    // A reading is judged only when the temperature and both product limits exist.
                    // If any of them is missing, the state is OFFLINE whatever the alarm type.
                    if (device.temperature != null && thing.product != null && thing.product?.temperatureMin != null
                            && thing.product?.temperatureMax != null) {
                        // A device not detected within the last hour is OFFLINE before its alarm
                        // type is looked at.
                        if (!isOfflineTmp) {
                            BeaconState.OFFLINE
                        } else if (device.alarmType == "break") {
                            BeaconState.RISK
                        } else if (device.alarmType == "turned_off") {
                            BeaconState.TURNED_OFF
                        } else if (device.alarmType == "critical_temperature") {
                            BeaconState.CRITICAL_TEMPERATURE
                        } else if (arrayOf("defrost", "misconfigured_defrost").contains(device.alarmType)) {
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
                val textView = layout.findViewById<TextView>(R.id.alarm_signal)
                // Each state that shows text sets the badge string, the text color and the tint of
                // the badge background as a matched pair.
                when (state) {
                    BeaconState.RISK -> {
                        textView.text = context.getString(R.string.product_loss_risk)
                        textView.setTextColor(Color.parseColor("#E74C3C"))
                        DrawableCompat.setTint(textView.background, Color.parseColor("#FFE5E1"))
                    }
                    BeaconState.OPEN_DOOR -> {
                        textView.text = context.getString(R.string.open_door)
                        textView.setTextColor(Color.parseColor("#FFA800"))
                        DrawableCompat.setTint(textView.background, Color.parseColor("#FFF4DA"))
                    }
                    BeaconState.HIGH_TEMPERATURE -> {
                        textView.text = context.getString(R.string.high_temperature_alert)
                        textView.setTextColor(Color.parseColor("#FBBD08"))
                        DrawableCompat.setTint(textView.background, Color.parseColor("#FFF9E1"))
                    }
                    BeaconState.DEFROST -> {
                        textView.visibility = View.GONE
                    }
                    BeaconState.CRITICAL_TEMPERATURE -> {
                        textView.text = context.getString(R.string.critical_temperature)
                        textView.setTextColor(Color.parseColor("#914800"))
                        DrawableCompat.setTint(textView.background, Color.parseColor("#FFEEE1"))
                    }
                    BeaconState.TURNED_OFF -> {
                        textView.text = context.getString(R.string.turned_off)
                        textView.setTextColor(Color.parseColor("#000000"))
                        DrawableCompat.setTint(textView.background, Color.parseColor("#B9B9B9"))
                    }
                    BeaconState.OFFLINE -> {
                        textView.text = context.getString(R.string.offline_text)
                        textView.setTextColor(Color.parseColor("#ABABB1"))
                        DrawableCompat.setTint(textView.background, Color.parseColor("#E9EAED"))
                    }
                    BeaconState.ALARM_DISABLED -> {
                        // Only an icon is added for this state; the badge text and colors stay as
                        // the card layout defines them.
                        textView.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_alarm_disabled, context.theme), null, null, null);
                    }
                    BeaconState.NO_ALARMS -> {
                        textView.text = context.getString(R.string.no_alarms_text)
                        textView.setTextColor(Color.parseColor("#3BB630"))
                        DrawableCompat.setTint(textView.background, Color.parseColor("#D2FAD6"))
                    }
                }
                // Motion devices are door sensors, so the section is the fixed label Porta. Other
                // devices use the product section, or -- when there is none.
                val section: String? = if (thing.device.hasMotion()) {
                    "Porta"
                } else {
                    (thing.product?.section ?: "--")
                }
                // A null temperature is shown as --°C. A value of 4.5 becomes 4.5°C. Door sensors
                // show only --.
                val temperature = if (thing.device.hasMotion()) "--" else String.format("%s°C", (thing.device.temperature ?: "--").toString())
                layout.findViewById<TextView>(R.id.meq_card_title).text = type
                // showDeviceId picks both the format string and its argument: either the formatted
                // namespace and instance ids, or the thing's nickname or instance.
                val sensorText: String = context.getString(
                        if (module.settings.showDeviceId()) R.string.detail_sensor_title_format
                        else R.string.detail_module_title_format,
                        if (module.settings.showDeviceId()) "${device.getFormattedNamespaceId()} ${device.getFormattedInstanceId()}" else thing.nicknameOrInstance
                )
                layout.findViewById<TextView>(R.id.meq_sensor_text_view).text = sensorText
                layout.findViewById<TextView>(R.id.meq_section_text_view).text = context.getString(R.string.info_content_section_template, section)

                val temperatureImageView = layout.findViewById<ImageView>(R.id.meq_temperature_image_view)
                val temperatureTextView = layout.findViewById<TextView>(R.id.meq_temperature_text_view)

                val humidityImageView = layout.findViewById<ImageView>(R.id.meq_humidity_image_view)
                val humidityTextView = layout.findViewById<TextView>(R.id.meq_humidity_text_view)

                // The test compares the section text, so a product whose section is literally
                // Porta also hides its temperature and humidity.
                if (section == "Porta") {
                    temperatureImageView.visibility = View.GONE
                    temperatureTextView.visibility = View.GONE
                    humidityImageView.visibility = View.GONE
                    humidityTextView.visibility = View.GONE
                } else {
                    temperatureImageView.visibility = View.VISIBLE
                    temperatureTextView.visibility = View.VISIBLE
                    temperatureTextView.text = context.getString(R.string.temperature_text_template, temperature)
                    // Humidity views are shown only for devices that report humidity. Both views
                    // are set explicitly either way.
                    if (thing.device.isHasHumidity) {
                        humidityImageView.visibility = View.VISIBLE

                        // Appends the percent sign to the formatted humidity before it is put into
                        // the template.
                        humidityTextView.text = context.getString(R.string.humidity_text_template, thing.formattedDeviceHumidity + "%")
                        humidityTextView.visibility = View.VISIBLE
                    } else {
                        humidityImageView.visibility = View.GONE
                        humidityTextView.visibility = View.GONE
                    }
                }
                // Unlike the row's location button, this one sends the id of this card's own
                // thing.
                layout.findViewById<View>(R.id.meq_show_on_map).setSafeOnClickListener {
                    val id = module.storeId
                    if (module.things.size == 0) {
                        return@setSafeOnClickListener
                    }
                    val intent = Intent(context, StoreMapActivity::class.java)
                    intent.putExtra("com.weltabex.easytemp.ALARM_STORE_ID", id)
                    intent.putExtra(EXTRA_THING_ID, thing.thingId.toInt())

                    context.startActivity(intent)
                }

                // Cards are added in the order of module.things.
                binding.sensorsLinearLayout.addView(layout)
            }
        }
    }
}
