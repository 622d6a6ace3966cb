package com.weltabex.easytemp.activities.details

import android.content.Intent
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.gms.maps.OnMapReadyCallback
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.AlarmInfoActivity
import com.weltabex.easytemp.activities.ChIntConnectionActivity
import com.weltabex.easytemp.databinding.ActivityDetailsBinding
import com.weltabex.easytemp.recycler_view.AlarmsDetailRecyclerAdapter
import com.weltabex.easytemp.recycler_view.DetailsDoorsRecyclerAdapter
import com.zaldaro.syossdk.AlarmDisableManagerDelegate
import com.zaldaro.syossdk.AlarmManagerDelegate
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.DeviceManager
import com.zaldaro.syossdk.DeviceManagerDelegate
import com.zaldaro.syossdk.MainDataManagerDelegate
import com.zaldaro.syossdk.Permission
import com.zaldaro.syossdk.objects.Alarm
import com.zaldaro.syossdk.objects.BeaconState
import com.zaldaro.syossdk.objects.StoreMap
import com.zaldaro.syossdk.objects.ThingData
import java.io.Serializable

class DetailsActivity : ChIntConnectionActivity(), DeviceManagerDelegate, AlarmManagerDelegate, MainDataManagerDelegate, OnMapReadyCallback, AlarmDisableManagerDelegate {

    private var pushStoreId: Int = 0
    private lateinit var thingData: ThingData
    lateinit var binding: ActivityDetailsBinding
    private var appSolveAlarmFlow = false
    private lateinit var alarmsDetailAdapter: AlarmsDetailRecyclerAdapter
    private val alarmsDetail: ArrayList<Alarm> = arrayListOf()
    private var alarmId: Int = 0
    private var alarmType: BeaconState? = null
    private var doorsAdapter: DetailsDoorsRecyclerAdapter? = null
    private val doors: ArrayList<StoreMap.SMThing> = arrayListOf()
    private var thingId: Int = 0

    // Fills the sensor and door views from the loaded store map and opens the alarm screen when needed.
    override fun onMapDataLoad(storeMap: StoreMap?) {
        // The map callback is ignored until thingData has been set, since every lookup below
        // depends on it.
        if (!::thingData.isInitialized) return
        val data = thingData
        val map = storeMap ?: return

        // A missing flag counts as false, so the adapter and the push handling below take the
        // non-solve path.
        appSolveAlarmFlow = map.isAppSolveAlarmFlow == true

        binding.alarmsListLoadingProgress?.visibility = View.VISIBLE
        DeviceManager.getInstance().getStoreAlarms(data.storeId, data.thingId)
        alarmsDetailAdapter = AlarmsDetailRecyclerAdapter(alarmsDetail, appSolveAlarmFlow)
        binding.alarmsList?.adapter = alarmsDetailAdapter

        // This is the first other thing without a motion sensor, or null if there is none, in
        // which case no thing matches it below.
        val level3 = data.otherThings?.filterNot { it.hasMotionSensor() }?.getOrNull(0)?.thingId
        // When otherThings is null this is null too, and no doors are collected.
        val level1or2Ids = data.otherThings?.filter { it.hasMotionSensor() }?.map { it.thingId }

        for (module in map.modules) {
            for (thing in module.things) {
                if (thing.thingId == thingData.thingId) {
                    binding.instanceValue?.text = module.nicknameOrInstance
                    // showDeviceId picks both the format string and its argument, so the title
                    // always pairs the sensor format with the device id.
                    supportActionBar?.title = getString(if (module.settings.showDeviceId())
                        R.string.detail_sensor_title_format
                    else
                        R.string.detail_module_title_format, if (module.settings.showDeviceId())
                        thing.formattedDeviceNamespaceInstanceId
                    else
                        thing.nicknameOrInstance)

                    // The alarm type is parsed only on the first match, so later map loads keep
                    // the first value.
                    if (alarmType == null) {
                        parseAlarmType(thing!!)
                    }

                    alarmId = thing.device.alarmId ?: 0
                    getAlarm()
                }

                // Devices without motion only collect door things from the other things. The
                // temperature and humidity block below runs only for motion devices.
                if (thingData?.isDeviceHasMotion != true) {
                    if (level1or2Ids?.contains(thing.thingId) == true) {
                        doors.add(thing)
                    }
                    continue
                }
                if (thing.thingId == level3) {
                    val device = thing.device
                    // A device counts as online when it was detected within the last hour
                    val deviceOnline = device.deviceId != null && device.detectTime != null && (device.detectTime?.timestamp
                            ?: 0) + 3600000 > System.currentTimeMillis()

                    // Offline wins over any alarm type. A missing temperature or product limit
                    // also shows the offline color.
                    val statusColor = when {
                        device.temperature != null && thing.product?.temperatureMin != null && thing.product?.temperatureMax != null -> when {
                            !deviceOnline -> R.color.offline
                            device.alarmType == "break" || device.alarmType == "alarm_disabled" -> R.color.product_loss_risk
                            device.alarmType == "turned_off" -> R.color.turned_off
                            device.alarmType == "critical_temperature" -> R.color.critical_temperature
                            device.alarmType in arrayOf("defrost", "misconfigured_defrost") -> R.color.maintenance_alert
                            device.alarmType == "temperature_attention" -> R.color.high_temperature_alert
                            else -> R.color.no_alarm
                        }
                        else -> R.color.offline
                    }
                    val mainColor = ContextCompat.getColor(this, statusColor)

                    val readFeatureAvgLastValue = AuthManager.getInstance().currentUser.getPermission(Permission.FeatureAverageLastValue)
                    val readFeatureAvgLastValueHighPriority = AuthManager.getInstance().currentUser.getPermission(Permission.FeatureAverageLastValueHighPriority)

                    // With both permissions, the main reading shows the last value and the
                    // secondary shows the current one. With only the base permission, the
                    // secondary shows the last value.
                    var tempValue = device.temperature.toString()
                    if (readFeatureAvgLastValue) {
                        if (readFeatureAvgLastValueHighPriority) {
                            tempValue = device.temperatureLast?.toString() ?: "--"
                            binding.currentTemperatureTitle?.text = "Average last 4h"
                            binding.stcTitleText?.text = getString(R.string.current_temperature_text)
                            binding.stcTemperature?.text = device.temperature.toString()
                        } else {
                            binding.stcTemperature?.text = device.temperatureLast?.toString() ?: "--"
                        }
                    }

                    binding.currentTemperature?.text = tempValue
                    binding.currentTemperature?.setTextColor(mainColor)
                    binding.celsiusText?.setTextColor(mainColor)

                    // A disabled alarm replaces the icon instead of tinting it.
                    if (device.alarmType == "alarm_disabled") {
                        binding.currentTemperatureIcon?.setImageResource(R.drawable.ic_alarm_disabled)
                    } else {
                        binding.currentTemperatureIcon?.drawable?.let {
                            DrawableCompat.setTint(it, mainColor)
                        }
                    }

                    if (device.isHasHumidity) {
                        binding.shcHumidity?.text = device.humidityLast.toString()
                        binding.shcHumidity?.setTextColor(mainColor)
                        binding.shcPercentageText?.setTextColor(mainColor)

                        binding.mediaHumidity?.text = device.humidity.toString()
                        binding.mediaHumidity?.setTextColor(mainColor)
                        binding.mediaHumidityPercentageText?.setTextColor(mainColor)

                        binding.humidityTitleLayout?.visibility = View.VISIBLE
                        binding.smallHumidityCard?.visibility = View.VISIBLE
                        binding.mediaHumidityCard?.visibility = View.VISIBLE
                    } else {
                        binding.humidityTitleLayout?.visibility = View.GONE
                        binding.smallHumidityCard?.visibility = View.GONE
                        binding.mediaHumidityCard?.visibility = View.GONE
                    }
                }
            }
        }
        binding.doorsProgress?.visibility = View.GONE
        if (thingData?.isDeviceHasMotion != true) {
            if (doors.isEmpty()) binding.noDoorsTextView?.visibility = View.VISIBLE
            else binding.noDoorsTextView?.visibility = View.GONE
            doorsAdapter?.notifyDataSetChanged()
        }

        // The alarm screen opens automatically only for a push, and not for door-alarm or
        // ticket-mention pushes. Clearing pushStoreId and the store-id extra stops a later map
        // reload from reopening it.
        if (appSolveAlarmFlow && pushStoreId != 0 && intent.getStringExtra("com.weltabex.syoseasy.PUSH_TYPE") != "open_door_alarm" && intent.getStringExtra("com.weltabex.syoseasy.PUSH_TYPE") != "ticket_mention") {
            // A push without an alarm id falls back to the one found in the map.
            val alarmId = intent.getIntExtra("com.weltabex.easytemp.ALARM_ID", this.alarmId)
            intent.removeExtra("com.weltabex.syoseasy.PUSH_STORE_ID")
            // These extras go into this activity's own intent. The local intent declared below
            // shadows it, so only ALARM_ID reaches AlarmInfoActivity.
            intent.putExtra("com.weltabex.easytemp.ALARM_TYPE", alarmType as Serializable?)
            intent.putExtra("com.weltabex.easytemp.THING_ID", thingId)
            pushStoreId = 0
            Log.d("DetailsActivity", "onMapDataLoad: Launching AlarmInfoActivity with alarmId = $alarmId")
            val intent = Intent(this, AlarmInfoActivity::class.java)
            intent.putExtra("com.weltabex.easytemp.ALARM_ID", alarmId)
            startActivity(intent)
        } else if (intent.getStringExtra("com.weltabex.syoseasy.PUSH_TYPE") == "ticket_mention") {
            Log.d("DetailsActivity", "onMapDataLoad: Skipping AlarmInfoActivity launch for ticket_mention")
        }
    }
}
