package com.weltabex.easytemp.activities.details

import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.ChIntConnectionActivity
import com.weltabex.easytemp.databinding.ActivityDetailsBinding
import com.weltabex.easytemp.utils.TicketResolveManager
import com.zaldaro.syossdk.AlarmDisableManagerDelegate
import com.zaldaro.syossdk.AlarmManagerDelegate
import com.zaldaro.syossdk.DeviceManagerDelegate
import com.zaldaro.syossdk.MainDataManagerDelegate
import com.zaldaro.syossdk.objects.BeaconState
import com.zaldaro.syossdk.objects.TemperatureHistory
import com.zaldaro.syossdk.objects.ThingData
import java.util.Calendar
import kotlin.math.min

// This file shows one part of DetailsActivity: the temperature chart drawing, the graph
// period filters, the date range picker, the bottom hint and the alarm fix handling.
// Members used here but declared in other parts of the class:
//   private fun loadTemperatureGraph()
//   private fun loadTemperatureHistory(isPeriod: Boolean = false)
//   private fun setMediaTemperature(temperatureList: List<Float>)
//   private class DateValueFormatter : ValueFormatter()
class DetailsActivity : ChIntConnectionActivity(), DeviceManagerDelegate,
AlarmManagerDelegate, MainDataManagerDelegate, OnMapReadyCallback,
    AlarmDisableManagerDelegate {

    lateinit var binding: ActivityDetailsBinding

    private lateinit var viewModel: DetailsViewModel

    private lateinit var graphFilterButtonsArrayList: ArrayList<TextView>
    private lateinit var thingData: ThingData
    private var alarmType: BeaconState? = null
    private var alarmId: Int = 0
    private lateinit var dateRangePicker: MaterialDatePicker<Pair<Long, Long>>
    /**
     * Plotted y values are shifted up by diff, so labels subtract it back. With diff 6.0, a point
     * drawn at 10 is labelled 4. Both values are truncated to Int before subtracting.
     */
    private class TemperatureAxisValueFormatter(val diff: Double) : ValueFormatter() {
        override fun getAxisLabel(value: Float, axis: AxisBase): String {
            return (value.toInt() - diff.toInt()).toString()
        }
    }

    /**
     * Splits valid readings into separate line segments at each invalid reading, shifts them up
     * when bars are drawn, and scales bars to the same y range. X values are indices into
     * temperatureData.
     */
    private fun addDataToChart(temperatureData: List<TemperatureHistory>) {
        if (temperatureData.isEmpty()) {
            binding.detailLoadingLayout?.visibility = View.GONE
            binding.chartProgress.visibility = View.GONE
            setMediaTemperature(emptyList())
            return
        }

        val lineDataList = mutableListOf<ILineDataSet>()
        val firstLineDataSet = mutableListOf<Entry>()
        val firstLineListArray = mutableListOf<MutableList<Entry>>()
        val secondLineDataSet = mutableListOf<BarEntry>()

        // Limits from the view model take precedence over the product's own limits.
        var minTemperature = viewModel.getTemperatureMin() ?: thingData.productTemperatureMin
        var maxTemperature = viewModel.getTemperatureMax() ?: thingData.productTemperatureMax
        var maxAdd = 0
        var minTemperatureReal = minTemperature
        var maxTemperatureReal = maxTemperature
        var hasData = false

        // Read Temperature List
        val allTemps = mutableListOf<Float>()
        temperatureData.forEachIndexed { index, temperature ->
            val isValidTemp = temperature.temperature != null && !temperature.temperature.isNaN()

            if (isValidTemp) {
                val temp = temperature.temperature!!.toFloat()
                allTemps.add(temp)

                if (temp < minTemperatureReal)
                    minTemperatureReal = temp
                if (temp > maxTemperatureReal)
                    maxTemperatureReal = temp

                firstLineDataSet.add(
                    Entry(
                        index.toFloat(),
                        temp
                    )
                )
                hasData = true
            } else {
                // An invalid reading ends the current segment so the chart does not join points
                // across the gap. A copy is stored because the working list is cleared and reused.
                if (firstLineDataSet.isNotEmpty()) {
                    val subList = mutableListOf<Entry>()
                    subList.addAll(firstLineDataSet)
                    firstLineListArray.add(subList)
                    firstLineDataSet.clear()
                }

                // Only the first 24 indices get a one-point marker. It uses the running minimum at
                // that moment and draws no circle.
                if (index < 24) {
                    lineDataList.add(
                        LineDataSet(arrayListOf(
                            Entry(
                                index.toFloat(),
                                minTemperatureReal
                            )
                        ), null)
                        .apply {
                            setDrawCircles(false)
                        }
                    )
                }
            }

            // Bar data list (Open count)
            if (temperature.openingCount != null && temperature.openingCount != 0) {
                secondLineDataSet.add(
                    BarEntry(
                        index.toFloat(),
                        temperature.openingCount.toFloat()
                    )
                )

                if (temperature.openingCount > maxAdd) {
                    maxAdd = temperature.openingCount
                }
            }
        }

        // To show proper temp label
        setMediaTemperature(allTemps)

        // Taking a clue from minimum temperature to keep the graph start value from 0
        minTemperatureReal = min(minTemperature, minTemperatureReal)

        // Offset that lifts the lowest value to 1 so lines sit above the bars, which start at 0. A
        // minimum of -5 gives 6; a minimum of 3 gives -2, which is reset to 0 below.
        var minTemperatureRealDiff =
            (minTemperatureReal - 1) * -1.toDouble()
        // The last segment has no invalid reading after it, so it is added here.
        if (firstLineDataSet.isNotEmpty()) {
            val subList = mutableListOf<Entry>()
            subList.addAll(firstLineDataSet)
            firstLineListArray.add(subList)
            firstLineDataSet.clear()
        }

        // Preparing Bar list
        if (secondLineDataSet.isNotEmpty()) {
            // The shift is only needed when bars share the axis. Without bars, or with a
            // non-positive offset, it stays 0 so labels and limit lines are unshifted.
            if (minTemperatureRealDiff > 0) {
                firstLineListArray.forEach { list ->
                    list.forEach {
                        it.y += minTemperatureRealDiff.toFloat()
                    }
                }
            }
            else {
                minTemperatureRealDiff = 0.toDouble()
            }

            /*
            If the min temperature is less than 0,
            the range for the y-axis is greater than the max temperature,
            hence its magnitude is added to the bar scale
            */
            var barScale = maxTemperatureReal + 1
            if (minTemperatureReal < 0) {
                val diff = barScale + (-1 * minTemperatureReal)
                barScale = diff
            }
            // Makes the tallest bar reach the shifted top. With max 8, min -5 and at most 4
            // openings: (9 + 5) / 4 = 3.5, so 4 openings draw at 14, which equals 8 + 6.
            barScale /= maxAdd

            secondLineDataSet.forEachIndexed { index, barEntry ->
                barEntry.y *= barScale
            }
        }
        else {
            minTemperatureRealDiff = 0.toDouble()
        }

        firstLineListArray.forEach {
            val firstLineSet = LineDataSet(it, null).apply {
                mode = LineDataSet.Mode.CUBIC_BEZIER
                color = ContextCompat.getColor(this@DetailsActivity, R.color.chartLineColor)
                lineWidth = 1.3f
                setCircleColor(ContextCompat.getColor(this@DetailsActivity, R.color.chartLineColor))
            }
            lineDataList.add(firstLineSet)
        }

        // When every reading is invalid, only the spinners are hidden and the chart keeps its
        // previous data.
        if (lineDataList.isNotEmpty() && hasData) {
            val minTemperatureRealDiffBottom = minTemperatureReal + minTemperatureRealDiff.toFloat()
            minTemperatureRealDiffBottom.let {
                // Make it go a bit under the min limit to fill the bottom
                val modifiedTemperature = it - 20

                // Give the bottom fill
                for (i in lineDataList.indices) {
                    (lineDataList[i] as LineDataSet).setFillFormatter { dataSet, dataProvider ->
                        return@setFillFormatter modifiedTemperature
                    }
                }

                // Min and Max Lines
                val minLine = LineDataSet(
                    arrayListOf<Entry>(
                        Entry(
                            0f, minTemperatureRealDiffBottom
                        )
                    ),
                    null
                ).apply {
                    setDrawCircles(false)
                }
                val maxLine = LineDataSet(
                    arrayListOf<Entry>(
                        Entry(
                            0f, maxTemperatureReal + minTemperatureRealDiff.toFloat()
                        )
                    ),
                    null
                ).apply {
                    setDrawCircles(false)
                }

                lineDataList.add(minLine)
                lineDataList.add(maxLine)
            }

            val lineData = LineData(lineDataList).apply {
                setDrawValues(false)
            }

            val combinedData = CombinedData().apply {
                setData(lineData)
            }

            val barSet = BarDataSet(secondLineDataSet, null).apply {
                setDrawValues(false)
                color = ContextCompat.getColor(this@DetailsActivity, R.color.barChartColor)
            }

            val barData = BarData(barSet)

            combinedData.setData(barData)
            binding.chart.data = combinedData
            binding.chart.description = null
            // At full zoom about 6 readings are visible; 144 readings allow a 24x zoom.
            binding.chart.viewPortHandler.setMaximumScaleX(temperatureData.size / 6f)
            // Vertical zoom is disabled so the shifted axis labels stay aligned.
            binding.chart.viewPortHandler.setMaximumScaleY(1f)


            // Graph Config
            binding.chart.legend.form = Legend.LegendForm.NONE
            binding.chart.axisLeft.isEnabled = false
            binding.chart.axisRight.gridColor =
                ContextCompat.getColor(this, R.color.chartGridLineColor)
            binding.chart.axisRight.valueFormatter =
                TemperatureAxisValueFormatter(minTemperatureRealDiff)
            binding.chart.xAxis.labelRotationAngle = -45f
            binding.chart.xAxis.setAvoidFirstLastClipping(true)
            binding.chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
            binding.chart.xAxis.setDrawGridLines(false)
            binding.chart.xAxis.valueFormatter = DateValueFormatter(temperatureData)

            // Max Line
            val maxLine = LimitLine(
                minTemperatureRealDiff.toFloat() + maxTemperature,
                "max"
            ).apply {
                lineWidth = 1.5f
                lineColor = Color.rgb(71, 71, 71)
                textSize = 12f
            }

            // Making sure to remove old limiter if present and add a new max limiter
            binding.chart.axisRight.removeAllLimitLines()
            binding.chart.axisRight.addLimitLine(maxLine)

            // Min Line
            val minLine = LimitLine(
                minTemperatureRealDiff.toFloat() + minTemperature,
                "min"
            ).apply {
                lineWidth = 1f
                lineColor = Color.rgb(250, 157, 160)
                labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
                textSize = 12f
            }
            binding.chart.axisRight.addLimitLine(minLine)

            binding.chart.notifyDataSetChanged()
            binding.chart.invalidate()

            binding.detailLoadingLayout?.visibility = View.GONE
            binding.chartProgress.visibility = View.GONE
        }
        else {
            binding.detailLoadingLayout?.visibility = View.GONE
            binding.chartProgress.visibility = View.GONE
        }
    }

    private fun showGraphPeriod(period: Pair<Long, Long>, selectedFilter: Int){
        viewModel.updateRange(period, selectedFilter)
        loadTemperatureGraph()
    }

    private fun setGraphButtonChecked(selectedButton: View) {
        for(btn in graphFilterButtonsArrayList){
            // Buttons are matched by reference. Any view not in the list leaves every button
            // unselected.
            val isSelected = selectedButton == btn
            btn.isSelected = isSelected
            btn.setTextColor(if(isSelected) ContextCompat.getColor(this, R.color.colorPrimary) else ContextCompat.getColor(this, R.color.graph_filter_unselect))
            val typeface = if(isSelected) Typeface.BOLD else Typeface.NORMAL
            btn.setTypeface(null, typeface)
        }
    }

    private fun createDateRangePicker() {
        // The validator and end bound allow only dates up to today.
        val constraintsBuilder =
            CalendarConstraints.Builder()
                .setValidator(DateValidatorPointBackward.now())
                .setEnd(Calendar.getInstance().timeInMillis)

        val builder =
            MaterialDatePicker.Builder.dateRangePicker()
                .setTitleText("Selecione Datas")
                .setCalendarConstraints(constraintsBuilder.build())

        val previousSelection = viewModel.getRange()
        // Reopens the picker with the range currently used by the graph.
        dateRangePicker = builder.setSelection(previousSelection).build()
        val event: (Pair<Long, Long>) -> Unit = { selection ->
            if (selection.second - selection.first > 2629800000){
                Toast.makeText(this, "The selected period is too long", Toast.LENGTH_SHORT).show()
            }
            else{
                // Filter 4 is the custom range, matching the custom button selected below.
                viewModel.updateRange(selection, 4)
                setGraphButtonChecked(binding.graphFilterCustom)
                loadTemperatureGraph()
            }
        }
        dateRangePicker.addOnPositiveButtonClickListener(event)
    }

    private fun setupBottomHint(type: String?) {
        // Unknown or null types fall back to the maintenance hint only for a DEFROST alarm.
        // Otherwise the hint is hidden.
        val resource = when (type) {
            "turnded_off" -> R.string.turned_off_hint
            "open_door" -> R.string.door_open_hint
            "alarm_disabled" -> R.string.product_loss_hint
            "critical_temperature" -> R.string.maintenance_hint
            "break" -> R.string.product_loss_hint
            "temp_high" -> R.string.temp_high_hint
            "misconfigured_defrost" -> R.string.misconfig_defrost_hint
            else -> {
                if (alarmType == BeaconState.DEFROST) {
                    R.string.maintenance_hint
                } else {
                    null
                }
            }
        }

        if (resource == null) {
            binding.bottomHint?.visibility = View.GONE
            return
        }

        binding.bottomTextInfo?.text = getString(resource)
        binding.bottomHint?.visibility = View.VISIBLE
    }



    private fun setupAlarmFixLayout() {
        getAlarm()
    }

    private fun getAlarm() {
        val detailsBinding = binding
        // An alarmId of 0 means there is no alarm to load.
        if (alarmId == 0)
            return
        val pushType = intent.getStringExtra("com.weltabex.syoseasy.PUSH_TYPE")

        Log.d("DetailsActivity", "getAlarm: pushType = '$pushType', alarmId = $alarmId")

        // Do not load alarm details for ticket mentions
        if (pushType == "ticket_mention") {
            Log.d("DetailsActivity", "Skipping alarm fetch for ticket_mention")
            return
        }

        // For this case, no need to load alarm again
        if (TicketResolveManager.selectedReason != null) {
            Log.d("DetailsActivity", "reason not null")
            TicketResolveManager.detailsIntent = null
            TicketResolveManager.selectedReason = null

            detailsBinding.bottomHint?.visibility = View.VISIBLE
            detailsBinding.bottomTextInfo?.visibility = View.GONE
            detailsBinding.alarmViewButton?.visibility = View.GONE
            detailsBinding.alarmFixedCardView?.visibility = View.VISIBLE

            return
        }

        // Getting alarm specific details
        if (alarmType == BeaconState.RISK) {
            val alarmMgr = com.zaldaro.syossdk.AlarmManager.getInstance()
            alarmMgr.getAlarm(alarmId)
        }

    }
}
