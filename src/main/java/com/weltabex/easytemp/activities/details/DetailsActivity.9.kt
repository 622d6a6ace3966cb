package com.weltabex.easytemp.activities.details

import android.view.View
import com.google.android.gms.maps.OnMapReadyCallback
import com.weltabex.easytemp.activities.ChIntConnectionActivity
import com.weltabex.easytemp.databinding.ActivityDetailsBinding
import com.weltabex.easytemp.recycler_view.AlarmsDetailRecyclerAdapter
import com.zaldaro.syossdk.AlarmDisableManagerDelegate
import com.zaldaro.syossdk.AlarmManagerDelegate
import com.zaldaro.syossdk.DeviceManagerDelegate
import com.zaldaro.syossdk.MainDataManager
import com.zaldaro.syossdk.MainDataManagerDelegate
import com.zaldaro.syossdk.objects.Alarm
import com.zaldaro.syossdk.objects.BeaconState
import com.zaldaro.syossdk.objects.StoreMap.SMThing
import com.zaldaro.syossdk.objects.ThingData

class DetailsActivity : ChIntConnectionActivity(), DeviceManagerDelegate, AlarmManagerDelegate, MainDataManagerDelegate,
    OnMapReadyCallback, AlarmDisableManagerDelegate {
    lateinit var binding: ActivityDetailsBinding

    private lateinit var thingData: ThingData

    private var alarmType: BeaconState? = null
    private var alarmId: Int = 0
    private var alarmTypeString: String? = null
    private lateinit var alarmsDetailAdapter: AlarmsDetailRecyclerAdapter
    private val alarmsDetail = ArrayList<Alarm>()
    private val doors = ArrayList<SMThing>()

    override fun onStoreAlarmsGet(alarms: Array<Alarm>?) {
        // The callback can arrive before the views and adapter are set up; it is ignored until
        // both exist.
        if (!this::binding.isInitialized || !this::alarmsDetailAdapter.isInitialized) return
        // Clearing comes before the null check, so a null result still empties the backing list.
        alarmsDetail.clear()
        if (alarms == null) return
        // Highest alarmId first, e.g. ids 3, 7, 5 show as 7, 5, 3.
        alarmsDetail.addAll(alarms.sortedByDescending { it.alarmId })
        alarmsDetailAdapter.notifyDataSetChanged()
        if (alarms.isEmpty()) {
            binding.alarmsList.visibility = View.GONE
            binding.noAlarmText.visibility = View.VISIBLE
        } else {
            binding.alarmsList.visibility = View.VISIBLE
            binding.noAlarmText.visibility = View.GONE
        }
        binding.alarmsListLoadingProgress.visibility = View.GONE
    }

    override fun onMainDataLoad(alarmsData: Array<MainDataManager.AlarmData>?) {
        // The spinner is hidden even if thingData is not set yet.
        binding.doorsProgress.visibility = View.GONE
        if (!this::thingData.isInitialized) return
        // The no-doors hint is only managed for devices without motion.
        if (!thingData.isDeviceHasMotion) {
            if (doors.isEmpty()) binding.noDoorsTextView.visibility =
                View.VISIBLE else binding.noDoorsTextView.visibility =
                View.GONE
        }
    }


    private fun parseAlarmType(thing: SMThing) {
        val device = thing.device
        // Only motion devices with at least one alarm can become OPEN_DOOR; every other case is
        // null here and is derived from the sensor state below.
        var alarmType = if (device.hasMotion() && device.alarms?.isNotEmpty() == true) {
            var alarmType: BeaconState? = null
            device.alarms?.forEach {
                if (it.alarmType == "open_door") {
                    alarmType = BeaconState.OPEN_DOOR //Only open_door alarms count for motion devices
                }
            }
            alarmType
        } else null

        // A detection at 10:00 keeps the sensor online until 11:00.
        if (alarmType == null) {
            // Online means the last detection is less than an hour old
            val isSensorOnline = device.deviceId !== null && device.detectTime !== null && (device.detectTime?.timestamp?.plus(1000 * 60 * 60) ?: 0L) > System.currentTimeMillis()
            // This only checks that the reading and both product limits exist; the values are not
            // compared.
            val isTemperatureCorrect =
                device.temperature != null && thing.product?.temperatureMin !== null && thing.product?.temperatureMax !== null

            alarmType =
                if (!isSensorOnline || !isTemperatureCorrect) BeaconState.OFFLINE //Sensor is offline or has no temperature data
                else {
                    if (device.alarmType == "break") BeaconState.RISK //Something has happened with sensor
                    else if (device.alarmType == "turned_off") BeaconState.TURNED_OFF //Sensor has been turned off
                    else if (device.alarmType == "critical_temperature") BeaconState.CRITICAL_TEMPERATURE //Temperature is critical
                    else if (arrayOf("defrost", "misconfigured_defrost").contains(device.alarmType)) BeaconState.DEFROST //Defrost, possibly misconfigured
                    else if (device.alarmType == "temperature_attention") BeaconState.HIGH_TEMPERATURE //Temperature needs attention
                    else BeaconState.NO_ALARMS
                }
        }
        this.alarmType = alarmType
        this.alarmTypeString = device.alarmType
        // A missing alarmId is stored as 0.
        this.alarmId = device.alarmId?.toInt() ?: 0
        setupDeviceView(thingData, false)
    }
}
