package com.weltabex.easytemp.activities.details

import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import com.google.android.gms.maps.OnMapReadyCallback
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.ChIntConnectionActivity
import com.weltabex.easytemp.activities.StoreMapActivity
import com.weltabex.easytemp.databinding.ActivityDetailsBinding
import com.weltabex.easytemp.objects.StoreMapBeaconState
import com.weltabex.easytemp.recycler_view.DetailsDoorsRecyclerAdapter
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.AlarmDisableManagerDelegate
import com.zaldaro.syossdk.AlarmManagerDelegate
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.DeviceManager
import com.zaldaro.syossdk.DeviceManagerDelegate
import com.zaldaro.syossdk.MainDataManager
import com.zaldaro.syossdk.MainDataManagerDelegate
import com.zaldaro.syossdk.objects.BeaconState
import com.zaldaro.syossdk.objects.StoreMap
import com.zaldaro.syossdk.objects.ThingData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DetailsActivity :
    ChIntConnectionActivity(),
    DeviceManagerDelegate,
    AlarmManagerDelegate,
    MainDataManagerDelegate,
    OnMapReadyCallback,
    AlarmDisableManagerDelegate {

    // UI Elements

    private lateinit var binding: ActivityDetailsBinding
    private lateinit var viewModel: DetailsViewModel

    private var isDoor: Boolean = false
    private var isInitializing: Boolean = false
    
    // Alarm parameters
    private var alarmType: BeaconState? = null
    private var alarmTypeString: String? = null
    private var alarmDisabledType: Int = 0

    // Doors recycler view adapter
    private var doorsAdapter: DetailsDoorsRecyclerAdapter? = null
    private val doors: ArrayList<StoreMap.SMThing> = arrayListOf()

    // Current ThingData instance
    private lateinit var thingData: ThingData

    // Current ThingData device ID
    private var deviceId: Int = 0

    private var isBlockedScrollView = true

    /**
     * Setup the detail view
     */
    private fun setupDeviceView(data: ThingData, loadMainData: Boolean) {
        DeviceManager.getInstance().getDefrostWeeklyStats(data.thingId)

        // thingData is lateinit and everything below reads it, so it must be assigned before the
        // first use. The stats call above uses the parameter directly.
        thingData = data

        // Show alarms
        if (alarmType == BeaconState.RISK) {
            setupAlarmFixLayout()
            binding.alarmViewButton?.isVisible = true
        }

        updateStore(thingData.storeId)

        // Load extra info
        DeviceManager.getInstance().getStoreTypeAndData(thingData.storeId)

        deviceId = thingData.deviceId

        viewModel.deviceId = deviceId.toString()
        viewModel.temperatureMin = thingData.productTemperatureMin
        viewModel.temperatureMax = thingData.productTemperatureMax

        if (thingData.settings.canHasDoors == 1) {

            if (!thingData.isDeviceHasMotion) {

                doorsAdapter = DetailsDoorsRecyclerAdapter(doors, thingData.settings.isShowDeviceId)
                binding.doorsRecyclerView?.adapter = doorsAdapter
                binding.doorsLayout?.isVisible = true

                // The progress indicator stays on while the door list loads. An empty or null list
                // shows the no-doors text instead.
                if (!thingData.otherThings.isNullOrEmpty()) {
                    binding.doorsProgress?.isVisible = true
                } else {
                    binding.noDoorsTextView?.isVisible = true
                }

            }
        }

        binding.fridgeTitle?.text = if (thingData.settings.isDisplayTypeName) {
            "${thingData.moduleType}:"
        } else {
            getString(R.string.info_fridge_title)
        }

        // Passing false skips the server request when the main data is already loaded.
        if (loadMainData) {
            // Load main data from server
            val clientId = AuthManager.getInstance().currentUser.clientId
            MainDataManager.getInstance().getMainData(clientId, thingData.storeId)
        }

        binding.productValue?.text = thingData.productName
        binding.sectionValue?.text = thingData.productSection

        if (!thingData.isDeviceHasMotion) {
            binding.currentTemperature?.setText(R.string.no_data_string)
        }

        binding.detailLoadingLayout?.isVisible = false

        // Scrolling unlocks only after the loading overlay is hidden.
        isBlockedScrollView = false

        // Set detect time; the device counts as online if detected within the last hour
        val ok = if (thingData.detectTime != 0L) {

            val detectDate = Date(thingData.detectTime)
            // Whole seconds since the last detection, truncated. A detection 90.7 s ago gives 90.
            // A detect time in the future gives a negative value, which takes the seconds branch
            // and counts as online.
            val diff = (Date().time - detectDate.time) / 1000

            binding.detectValue?.text = if (diff < 60) {
                getString(R.string.info_detect_time_format_string, "$diff")
            } else {
                SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(detectDate)
            }

            // Online means detected less than an hour ago. For example, 3599 gives true and 3600
            // gives false.
            diff < 3600

        } else {
            // A detect time of 0 means no detection. The device is then never online, so the
            // colour falls to offline unless an alarm type or a "--" temperature decides it first.
            binding.detectValue?.text = "---"
            false
        }

        // Setup color
        val stateData: Map<String, Int> = when {
            // Branch order matters: any known alarm type wins over the temperature and online
            // checks, and RISK is tested first.
            alarmType == BeaconState.RISK -> {
                StoreMapBeaconState.risk
            }

            alarmType == BeaconState.CRITICAL_TEMPERATURE -> {
                StoreMapBeaconState.critTemperature
            }

            alarmType == BeaconState.DEFROST -> {
                StoreMapBeaconState.defrost
            }

            alarmType == BeaconState.HIGH_TEMPERATURE -> {
                StoreMapBeaconState.highTemperature
            }

            alarmType == BeaconState.TURNED_OFF -> {
                StoreMapBeaconState.turnedOff
            }

            alarmType == BeaconState.OPEN_DOOR -> {
                StoreMapBeaconState.openDoor
            }

            alarmType == BeaconState.OFFLINE -> {
                StoreMapBeaconState.offline
            }

            alarmType == BeaconState.ALARM_DISABLED -> {
                StoreMapBeaconState.alarmDisabled
            }

            // A "--" reading means no linked sensor value and gives unlinked. Any other reading is
            // coloured by the online check alone.
            thingData.temperature != "--"  -> {
                if (!ok) {
                    StoreMapBeaconState.offline
                } else {
                    StoreMapBeaconState.ok
                }
            }

            else -> {
                StoreMapBeaconState.unlinked
            }
        }

        // Every state map must hold a "color" entry. A missing one throws IllegalStateException
        // here and aborts the rest of the setup.
        val colorId = ContextCompat.getColor(this, stateData["color"] ?: error(""))

        binding.mediaTemperature?.setTextColor(colorId)
        binding.mediaTempCelsiusText?.setTextColor(colorId)

        /// Setup IoT device
        if (!thingData.isDeviceHasMotion) {

            val showAverageLastValue = AuthManager.getInstance().currentUser.isAverageLastValuePermission
            val isAverageLastValueHighPriority = AuthManager.getInstance().currentUser.isAverageLastValueHighPriority

            // With permission and high priority, the main card is titled with the 4 h average but
            // shows temperature, and the small card below shows temperatureLast under the current
            // title. With permission and no priority the two values swap. Without permission only
            // the main card is used, showing temperature.
            binding.currentTemperatureTitle?.text = if (showAverageLastValue && isAverageLastValueHighPriority) {
                getString(R.string.average_last_4h_full)
            } else {
                getString(R.string.current_temperature_text)
            }

            binding.currentTemperature?.text = if (showAverageLastValue && !isAverageLastValueHighPriority) {
                thingData.temperatureLast
            } else {
                thingData.temperature
            }

            binding.currentTemperature?.setTextColor(colorId)
            binding.celsiusText?.setTextColor(colorId)

            // This is map equality, so it holds for any state map with the same entries as
            // alarmDisabled.
            if (stateData == StoreMapBeaconState.alarmDisabled) {
                binding.currentTemperatureIcon?.setImageResource(R.drawable.ic_alarm_disabled)
            } else {
                binding.currentTemperatureIcon?.setImageResource(R.drawable.ic_report_problem)
                binding.currentTemperatureIcon?.drawable?.let {
                    DrawableCompat.setTint(
                        it,
                        colorId
                    )
                }
            }

            binding.snoozeAlarmsButton?.isSelected = stateData == StoreMapBeaconState.alarmDisabled

            if (showAverageLastValue) {

                binding.stcTitleText?.text = getString(
                    if (isAverageLastValueHighPriority) {
                        R.string.current_temperature_text
                    } else {
                        R.string.average_last_4h
                    }
                )

                binding.stcTemperature?.text = if (isAverageLastValueHighPriority) {
                    thingData.temperatureLast
                } else {
                    thingData.temperature
                }

                binding.smallTemperatureCard?.isVisible = true
                binding.stcTemperature?.setTextColor(colorId)
                binding.stcCelsiusText?.setTextColor(colorId)

                if (isAverageLastValueHighPriority) {
                    binding.avg4hTempMainHelpButton?.isVisible = true
                } else {
                    binding.avg4hTempHelpButton?.isVisible = true
                }

            }

            // Setup humidity
            if (thingData.humidity != null && thingData.humidity!!.toDouble() > 0) {
                binding.shcHumidity?.text = "${thingData.humidityLast}"
                binding.shcHumidity?.setTextColor(colorId)
                binding.shcPercentageText?.setTextColor(colorId)

                binding.mediaHumidity?.text = "${thingData.humidity}"
                binding.mediaHumidity?.setTextColor(colorId)
                binding.mediaHumidityPercentageText?.setTextColor(colorId)
                binding.humidityTitleLayout?.isVisible = true
                binding.smallHumidityCard?.isVisible = true
                binding.mediaHumidityCard?.isVisible = true
                // A missing limit falls back to the full 0–100 range. toInt truncates, so 45.9
                // shows as 45%.
                binding.humidityRangeValue1?.text = "${thingData.productHumidityMin?.toInt() ?: 0}%"
                binding.humidityRangeValue2?.text = "${thingData.productHumidityMax?.toInt() ?: 100}%"
                binding.humidityRangeLayout?.isVisible = true
                binding.humidityReferenceText?.isVisible = true
            } else {
                binding.humidityTitleLayout?.isVisible = false
                binding.smallHumidityCard?.isVisible = false
                binding.mediaHumidityCard?.isVisible = false
                binding.humidityRangeLayout?.isVisible = false
                binding.humidityReferenceText?.isVisible = false
            }

        }

        /// Show/hide defrost blocks
        if (stateData == StoreMapBeaconState.openDoor ||
            isDoor || data.isDeviceHasMotion
        ) {
            // This method only ever hides the defrost block. It is also hidden further down when
            // the defrost stats are zero, so whether it shows otherwise rests on the layout.
            binding.defrostLayout?.let { it.isVisible = false }
        }

        // Setup range
        binding.temperatureRangeValue1?.text = "${thingData.productTemperatureMin.toInt()}°C"
        // toInt truncates toward zero, so -18.7 shows as -18°C.
        binding.temperatureRangeValue2?.text = "${thingData.productTemperatureMax.toInt()}°C"

        // Setup status color
        binding.temperatureStatusCardView?.setCardBackgroundColor(colorId)

        // Setup status

        val textStatusRes: Int? = if (alarmTypeString != null) {
            when(alarmTypeString) {
                "alarm_disabled" -> {
                    // A nonzero alarmDisabledType is used directly as a string resource id. With 0
                    // the generic text is shown.
                    if (alarmDisabledType == 0) {
                        R.string.alarms_disabled_status
                    } else {
                        alarmDisabledType
                    }
                }
                "critical_temperature" -> { R.string.critical_temperature }
                "break" -> { R.string.product_loss_risk }
                "misconfigured_defrost" -> { R.string.misconfigured_defrost }
                "turned_off" -> { R.string.turned_off }
                "open_door" -> { R.string.open_door }
                "temp_high" -> { R.string.high_temperature_alert }
                else -> { stateData["text"] }
            }
        } else {
            stateData["text"]
        }

        // A null status means the state map has no "text" entry, and then the whole status card is
        // hidden.
        if (textStatusRes != null) {
            binding.temperatureStatus?.text = getString(
                if (deviceId > 0) {
                    textStatusRes
                } else {
                    R.string.info_content_status_no_beacon
                }
            )

            // A missing "status" entry is not 0, so the help button is shown for it too.
            if (alarmTypeString != "alarm_disabled" && stateData["status"] != 0) {
                binding.statusHelpIcon?.drawable?.let {
                    DrawableCompat.setTint(
                        it,
                        colorId
                    )
                }

                binding.statusHelpButton?.isVisible = true

                binding.deviceStatusHelpDialogTitleStart?.text = getString(
                    if (alarmType == BeaconState.RISK) {
                        R.string.device_status_help_title_start_break
                    } else {
                        R.string.device_status_help_title_start
                    }
                )

                binding.deviceStatusHelpDialogTitle?.text = getString(textStatusRes).lowercase()
                binding.deviceStatusHelpDialogTitle?.setTextColor(colorId)
                binding.deviceStatusHelpDialogText?.text = getString(
                    if (!ok) {
                        R.string.device_status_help_offline
                    } else {
                        when (alarmType) {
                            BeaconState.CRITICAL_TEMPERATURE -> {
                                R.string.device_status_help_critical_temperature
                            }

                            BeaconState.DEFROST -> {
                                R.string.device_status_help_misconfigured_defrost
                            }

                            BeaconState.HIGH_TEMPERATURE -> {
                                R.string.device_status_help_high_temperature_alert
                            }

                            BeaconState.OFFLINE -> {
                                R.string.device_status_help_offline
                            }

                            BeaconState.RISK -> {
                                R.string.device_status_help_product_loss_risk
                            }

                            BeaconState.OPEN_DOOR -> {
                                R.string.device_status_help_open_door
                            }

                            BeaconState.TURNED_OFF -> {
                                R.string.device_status_help_turned_off
                            }

                            else -> {
                                R.string.no_data_string
                            }
                        }
                    }
                )
            }

        } else {
            binding.temperatureStatusCardView?.isVisible = false
        }

        // Show on map
        binding.showOnMap?.setSafeOnClickListener {

            // When opened from the map, go back to it instead of stacking a second map screen.
            if (intent.getBooleanExtra("com.weltabex.easytemp.PREVIOUS_MAP_ACTIVITY", false)) {
                finish()
                return@setSafeOnClickListener
            }

            // A thingId of 0 leaves nothing to locate on the map, so the click does nothing.
            if (thingData.thingId != 0) {

                // This local intent shadows the Activity's own intent for the rest of the block.
                val intent = Intent(this@DetailsActivity, StoreMapActivity::class.java)
                intent.putExtra("com.weltabex.easytemp.ALARM_STORE_ID", thingData.storeId)
                intent.putExtra("com.weltabex.easytemp.THING_ID", thingData.thingId)
                startActivity(intent)
            }
        }

        binding.humidityShowOnMap?.setSafeOnClickListener {

            if (intent.getBooleanExtra("com.weltabex.easytemp.PREVIOUS_MAP_ACTIVITY", false)) {
                finish()
                return@setSafeOnClickListener
            }

            if (thingData.thingId != 0) {

                val intent = Intent(this@DetailsActivity, StoreMapActivity::class.java)
                intent.putExtra("com.weltabex.easytemp.ALARM_STORE_ID", thingData.storeId)
                intent.putExtra("com.weltabex.easytemp.THING_ID", thingData.thingId)
                startActivity(intent)
            }
        }

        // Setup other values
        if (thingData.defrostAverageDuration == 0 || thingData.defrostStandardFrequency == 0) {
            binding.defrostLayout?.isVisible = false
        } else {
            // Splits the duration into a quotient and remainder by 60. For example, 135 gives 2
            // and 15.
            val avgDuration = thingData.defrostAverageDuration/60
            val avgDurationMinutes = thingData.defrostAverageDuration - (avgDuration * 60)
            binding.averageDuration?.text = getString(R.string.duration_template, avgDuration, avgDurationMinutes)
        }

        // Initialization is cleared before the graph load and scroll, so both run in the settled
        // state.
        isInitializing = false

        loadTemperatureGraph()

        scrollToPosition()
    }

}
