package com.weltabex.easytemp.activities.details

import android.util.Log
import android.view.View
import android.widget.Toast
import com.google.android.gms.maps.OnMapReadyCallback
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.ChIntConnectionActivity
import com.weltabex.easytemp.databinding.ActivityDetailsBinding
import com.zaldaro.syossdk.AlarmDisableManagerDelegate
import com.zaldaro.syossdk.AlarmManagerDelegate
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.DeviceManager
import com.zaldaro.syossdk.DeviceManagerDelegate
import com.zaldaro.syossdk.MainDataManager
import com.zaldaro.syossdk.MainDataManagerDelegate
import com.zaldaro.syossdk.objects.Alarm
import com.zaldaro.syossdk.objects.BeaconState
import com.zaldaro.syossdk.objects.DefrostWeeklyStats
import com.zaldaro.syossdk.objects.ThingData
import com.zaldaro.syossdk.objects.ThingTemperatureHistory
import kotlin.math.roundToInt

// This file is one section of the DetailsActivity class. It covers loading the
// temperature history for the chart, and the callbacks that deliver thing data,
// defrost statistics, alarms and load errors. The members it uses from other
// sections are listed below:
//   val mapViewModel: MapViewModel
//   private fun setupActivityData()
//   private fun emptyDeviceView()
//   private fun setupDeviceView(data: ThingData, withAlarm: Boolean = false)
//   private fun saveDataInDatabase(newData: List<TemperatureHistory>, interval: Int)
//   private fun addDataToChart(temperatureData: List<TemperatureHistory>)
//   private fun setMediaTemperature(temperatureList: List<Float>)
private const val TAG = "DetailsActivity"

class DetailsActivity : ChIntConnectionActivity(),
    DeviceManagerDelegate, AlarmManagerDelegate, MainDataManagerDelegate, OnMapReadyCallback,
    AlarmDisableManagerDelegate {
    lateinit var binding: ActivityDetailsBinding
    private lateinit var viewModel: DetailsViewModel

    private lateinit var thingData: ThingData
    private var thingId = 0
    private var pushStoreId = 0
    private var alarmType: BeaconState? = null
    private var alarmId = 0
    private var appSolveAlarmFlow = false

    private var graphThingsIds = arrayListOf<Int>()

    private fun loadTemperatureHistory(isPeriod: Boolean) {
        binding.chart.clear()
        binding.chartProgress.visibility = View.VISIBLE
        binding.mediaTempInfoText?.text = getString(R.string.calculate_average)
        binding.mediaTempInfoText?.visibility = View.VISIBLE
        val beginDate = if (isPeriod) viewModel.startTime else viewModel.startDate
        var endDate = if (isPeriod) {
            viewModel.endTime
        } else {
            viewModel.endDate
        }
        // If the period ends where it begins, the range would be empty, so the day's end date is
        // used instead.
        if (endDate == beginDate) endDate = viewModel.endDate
        // Day view uses 10-minute buckets, other views 60. The same value is used again when
        // saving the loaded history.
        val minutes = if (binding.graphFilterDay.isSelected) 10 else 60
        // For a motion device, the first linked thing without a motion sensor is used instead
        var historyThingId = thingData.thingId
        if (thingData.isDeviceHasMotion) {
            thingData.otherThings?.firstOrNull { !it.hasMotionSensor() }?.let { historyThingId = it.thingId }
        }
        var things: List<Int> = arrayListOf(thingData.thingId)
        if (thingData.settings.canHasDoors == 1) {
            graphThingsIds.add(historyThingId)
            if (thingData.isDeviceHasMotion)
                graphThingsIds.add(thingData.thingId)
            else {
                thingData.otherThings?.takeIf { it.isNotEmpty() }?.let {
                    val thingWithSensor = it.firstOrNull { thing -> thing.hasMotionSensor() }
                    thingWithSensor?.let { graphThingsIds.add(thingWithSensor.thingId) }
                }
            }
            things = graphThingsIds
        }
        DeviceManager.getInstance().getTemperatureHistory(things.toIntArray(), beginDate, endDate, minutes)
        if (AuthManager.getInstance().checkIsVehicleClientType()) {
            // The equipment path uses only the first id of the requested list.
            mapViewModel.getEquipmentPath(things.first(), beginDate, endDate)
            binding.mapLoadingLayout?.visibility = View.VISIBLE
        }
    }

    override fun onThingDataLoad(data: ThingData?) {
        Log.d(TAG, "onThingDataLoad: thingData = $data")
        if (data == null) {
            Log.e(TAG, "onThingDataLoad: thingData is NULL - sensor not found!")
        } else {
            Log.d(TAG, "onThingDataLoad: thingId = ${data.thingId}, alarmType = $alarmType")
            // With an alarm, thingData is not assigned here and main data is not requested.
            if (alarmType != null) {
                Log.d(TAG, "onThingDataLoad: Setting up device view with alarm")
                setupDeviceView(data)
            } else {
                Log.d(TAG, "onThingDataLoad: Setting up device view without alarm")
                thingData = data
                MainDataManager.getInstance().getMainData(AuthManager.getInstance().currentUser.clientId, thingData.storeId)
            }
        }
    }

    override fun onDefrostWeeklyStatsLoad(defrostWeeklyStats: DefrostWeeklyStats?) {
        binding.dailyCount?.text = if (defrostWeeklyStats != null) getString(
            R.string.daily_count_value_template,
            if (defrostWeeklyStats.period == 0) defrostWeeklyStats.period else (24f / defrostWeeklyStats.period).roundToInt()
        )
        else "-"
        binding.averageDuration?.text = defrostWeeklyStats?.duration?.formated ?: "--:--"
    }

    override fun onThingTemperatureHistoryLoad(temperatureHistory: Array<ThingTemperatureHistory>?) {
        // History can arrive before onThingDataLoad has assigned thingData; returning avoids an
        // UninitializedPropertyAccessException.
        if (!::thingData.isInitialized) return
        var historyThingId = thingData.thingId
        val things = arrayListOf(historyThingId)
        // Thing whose history supplies the door opening counts
        var doorThingId: Int? = null
        val otherThings = thingData.otherThings
        // The first thing with a motion sensor becomes the door source and stops the loop. For a
        // motion device, a thing without a sensor becomes the history source, and the device's own
        // id supplies the doors.
        if (!otherThings.isNullOrEmpty()) {
            for (thing in otherThings) {
                if (doorThingId != null) break
                if (thing.hasMotionSensor()) {
                    things.add(thing.thingId)
                    doorThingId = thing.thingId
                    continue
                }
                if (thingData.isDeviceHasMotion) {
                    doorThingId = historyThingId
                    historyThingId = thing.thingId
                }
            }
        }
        val minutes = if (binding.graphFilterDay.isSelected) 10 else 60
        val temperatureHistoryResult = temperatureHistory?.find { it.thingId == historyThingId.toString() }
        if (temperatureHistoryResult == null) {
            binding.chartProgress.visibility = View.GONE
            return
        }
        val tempList = temperatureHistoryResult.temperatureHistory.toList()
        // When doorThingId is null this looks up the text "null"; the null check below rejects
        // that case.
        val doorsHistoryResult = temperatureHistory?.find { it.thingId == doorThingId.toString() }
        if (doorThingId != null && doorsHistoryResult != null) {
            // Door counts are copied by index, so the door history must have at least as many
            // entries as the temperature history, in the same order. A shorter door history throws
            // IndexOutOfBoundsException.
            for (i in tempList.indices) {
                tempList[i].openingCount = doorsHistoryResult.temperatureHistory[i].openingCount
            }
        }
        addDataToChart(tempList)
        saveDataInDatabase(tempList, minutes)
    }

    override fun onDataLoadError(error: Exception, cause: String) {
        binding.chartProgress.visibility = View.GONE
        setMediaTemperature(emptyList())
        // A failed history load affects only the chart, so the detail loader stays as it is.
        if (cause != "getTemperatureHistory")
            binding.detailLoadingLayout?.visibility = View.GONE
        Toast.makeText(this, error.localizedMessage, Toast.LENGTH_SHORT).show()
    }

    override fun onDataLoadError(error: Exception?) {
        Log.e(TAG, "onDataLoadError: ${error?.message}", error)
        Toast.makeText(this, error?.localizedMessage, Toast.LENGTH_SHORT).show()
        binding.detailLoadingLayout?.visibility = View.GONE
        binding.chartProgress.visibility = View.GONE
        setMediaTemperature(emptyList())
        // A null error or null message makes this false, so only a message without "alarm is not
        // found" empties the device view.
        if (error?.message?.contains("alarm is not found", true) == false) {
            emptyDeviceView()
        }
    }

    override fun onGetAlarm(data: Alarm?) {
        // Only the alarm this screen was opened for is handled; others are ignored.
        if (data != null && data.alarmId == alarmId) {
            // This state means the screen was opened from an alarm without a thing id, so the
            // alarm supplies the id and loading starts.
            if (pushStoreId == -1 && thingId == 0) {
                thingId = data.thingId
                setupActivityData()
            } else if (!appSolveAlarmFlow)
                binding.bottomHint?.visibility = View.GONE
            else {
                Log.d(TAG, "$data")
                binding.bottomHint?.visibility = View.VISIBLE
                // sensor info condition
                binding.bottomTextInfo?.visibility = View.GONE
                binding.alarmFixedCardView?.visibility = View.GONE
                if (alarmId != 0 || alarmType == BeaconState.RISK)
                    binding.alarmViewButton?.visibility = View.VISIBLE
            }
        }
    }
}
