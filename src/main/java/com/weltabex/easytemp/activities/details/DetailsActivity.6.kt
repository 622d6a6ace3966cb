package com.weltabex.easytemp.activities.details

import android.content.DialogInterface
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.material.datepicker.MaterialDatePicker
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
import com.zaldaro.syossdk.objects.TemperatureHistory
import com.zaldaro.syossdk.objects.ThingData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DetailsActivity : ChIntConnectionActivity(), DeviceManagerDelegate, AlarmManagerDelegate,
    MainDataManagerDelegate, OnMapReadyCallback, AlarmDisableManagerDelegate {

    private var thingDataMap: ThingData? = null
    private var thingId: Int = 0

    lateinit var binding: ActivityDetailsBinding

    private lateinit var dateRangePicker: MaterialDatePicker<Pair<Long, Long>>
    private lateinit var graphFilterButtonsArrayList: ArrayList<TextView>
    private lateinit var viewModel: DetailsViewModel
    private lateinit var thingData: ThingData

    private fun loadTemperatureGraph() {
        GlobalScope.launch(Dispatchers.Main) {
            val savedData = viewModel.getChartData()
            // With no cached chart data the full history is fetched. Otherwise the cache is drawn
            // at once.
            if (savedData == null) {
                loadTemperatureHistory(true)
            } else {
                addDataToChart(savedData)
                val startDate = viewModel.startTime
                var endDate = viewModel.endTime
                // A zero-length range falls back to viewModel.endDate so the path request does not
                // cover an empty span.
                if (endDate == startDate) {
                    endDate = viewModel.endDate
                }
                // Only vehicle client accounts request the equipment path for the chart's range.
                if (AuthManager.getInstance().checkIsVehicleClientType()) {
                    mapViewModel.getEquipmentPath(thingData.thingId, startDate, endDate)
                    binding.mapLoadingLayout?.setVisibility(View.VISIBLE)
                }
            }
        }

    }

    private fun setOpenDoorAlarms() {
        // A thingId of 0 means no device is set, so the alarms list is hidden and no request is
        // sent.
        if (thingId == 0) {
            binding.alarmsList?.setVisibility(View.GONE)
            return
        }
        val deviceManager = DeviceManager.getInstance()
        deviceManager.getOpenDoorAlarms(thingId)
    }


    private fun setAdditionalThingData() {
        if (thingId == 0) {
            binding.alarmsList?.setVisibility(View.GONE)
            return
        }
        val deviceManager = DeviceManager.getInstance()
        deviceManager.additionalThingData(thingId)
    }

    private fun getAlarmType() {
        val storeId = thingDataMap?.storeId;
        // A null or zero store id leaves nothing to load. The dialog cannot be dismissed, and OK
        // leaves the screen.
        if (storeId == null || storeId == 0) {
            val _context = this
            AlertDialog.Builder(this)
                .setMessage("Cannot find store")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { _, _ ->
                    _context.backPressedCallback.handleOnBackPressed()
                }).show()
        } else {
            val mainDataManager = MainDataManager.getInstance()
            mainDataManager.getStoreMap(storeId)
        }
    }

    private fun setupGraphViews() {

        val graphFilterDay: TextView = binding.graphFilterDay
        val graphFilterWeek: TextView = binding.graphFilterWeek
        val graphFilter2Weeks: TextView = binding.graphFilter2Weeks
        val graphFilterMonth: TextView = binding.graphFilterMonth
        val graphFilterCustom: TextView = binding.graphFilterCustom
        graphFilterButtonsArrayList = arrayListOf(
            graphFilterDay,
            graphFilterWeek,
            graphFilter2Weeks,
            graphFilterMonth,
            graphFilterCustom
        )
        val selectedFilterType = viewModel.getSelectedFilterType()
        // The list order must stay day, week, two weeks, month, custom, because the saved filter
        // type is used as an index into it and matches the numbers passed to showGraphPeriod (0 to
        // 3). A saved type outside 0..4 throws here.
        val selectedFilterButton = graphFilterButtonsArrayList[selectedFilterType]
        selectedFilterButton.isSelected = true
        selectedFilterButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        selectedFilterButton.setTypeface(null, Typeface.BOLD)

        createDateRangePicker()

        for (v in graphFilterButtonsArrayList) {
            v.setOnClickListener { v ->

                if (!v.isSelected || v == binding.graphFilterCustom)
                {
                    // The custom button is not marked checked on click, so it stays clickable
                    // while selected and can reopen the range picker.
                    if (v != binding.graphFilterCustom) {
                        setGraphButtonChecked(v)
                    }
                    val timestamp = System.currentTimeMillis()
                    // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms. The Long suffix keeps the
                    // multiplications from overflowing Int.
                    val week = 7 * 24 * 60 * 60 * 1000L
                    if (v == binding.graphFilterDay) {
                        showGraphPeriod(
                            Pair(timestamp - 24 * 60 * 60 * 1000L, timestamp),
                            0
                        )
                    } else if (v == binding.graphFilterWeek) {
                        showGraphPeriod(Pair(timestamp - week, timestamp), 1)
                    } else if (v == binding.graphFilter2Weeks) {
                        showGraphPeriod(Pair(timestamp - 2 * week, timestamp), 2)
                    } else if (v == binding.graphFilterMonth) {
                        // A month is a fixed 30 days: 2,592,000,000 ms back from now.
                        showGraphPeriod(
                            Pair(
                                timestamp - 30 * 24 * 60 * 60 * 1000L,
                                timestamp
                            ), 3
                        )
                    } else if (v == binding.graphFilterCustom) {
                        dateRangePicker.show(supportFragmentManager, "tag")
                    }
                }



            }
        }
    }

    private fun saveDataInDatabase(
        newData: List<TemperatureHistory>,
        interval: Int
    ) {
        // The interval argument is kept only when no filter button is selected. Otherwise the
        // selected filter sets it, and custom uses 10.
        var dataExpiredInterval = interval
        for (v in graphFilterButtonsArrayList) {
            if (v.isSelected) {
                if (v == binding.graphFilterDay) {
                    dataExpiredInterval = 5
                } else if (v == binding.graphFilterWeek) {
                    dataExpiredInterval = 10
                } else if (v == binding.graphFilter2Weeks) {
                    dataExpiredInterval = 15
                } else if (v == binding.graphFilterMonth) {
                    dataExpiredInterval = 20
                } else {
                    dataExpiredInterval = 10
                }
                // Only the first selected button counts.
                break
            }
        }
        // The refresh is launched and not awaited, so this method returns before the data is
        // stored.
        GlobalScope.launch(Dispatchers.Main) {
            viewModel.refreshChartData(
                chartData = newData,
                dataExpiredInterval = dataExpiredInterval
            )
        }

    }

}
