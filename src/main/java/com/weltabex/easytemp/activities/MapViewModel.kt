/*
 * Holds the coordinate path and alarm list for one piece of equipment and turns time ranges into
 * request strings. Requests go through the EquipmentManager singleton. Results come back through
 * the delegate methods, which publish into a StateFlow that the map screen collects. The equipment
 * id stored by getEquipmentPath is reused by later period requests, so that call must come first.
 * A nonzero storeId switches both request paths to the variant that also fetches alarms.
 */
package com.weltabex.easytemp.activities

import androidx.core.util.Pair
import androidx.lifecycle.ViewModel
import com.zaldaro.syossdk.EquipmentManager
import com.zaldaro.syossdk.EquipmentManagerDelegate
import com.zaldaro.syossdk.objects.Alarm
import com.zaldaro.syossdk.objects.EquipmentCoordinates
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class MapViewModel : ViewModel(), EquipmentManagerDelegate {

    /**
     * Selected custom time range
     */
    private var selectedRange: Pair<Long, Long> = Pair(System.currentTimeMillis() - (24 * 60 * 60 * 1000), System.currentTimeMillis())

    /**
     * Starts empty and is reset to empty when a new equipment is requested or a load fails.
     */
    private val _coordinates = MutableStateFlow(emptyList<EquipmentCoordinates>())

    private val timeFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

    var selectedFilterType = 0
    var storeId = 0
    val coordinates = _coordinates.asStateFlow()

    /**
     * Replaced in full by onStoreAlarmsGet and read by checkAlarmTime.
     */
    private var alarms = arrayListOf<Alarm>()
    private var equipmentId = 0

    fun addCallbacks() {
        EquipmentManager.getInstance().addCallback(this)
    }

    fun removeCallbacks() {
        EquipmentManager.getInstance().removeCallback(this)
    }

    fun getEquipmentPath(thingId: Int, startDate: String, endDate: String) {
        // Resets the published path before fetching, and keeps the id for later period requests.
        _coordinates.value = emptyList()
        this.equipmentId = thingId
        if (storeId != 0) {
            EquipmentManager.getInstance().getEquipmentPathWithAlarms(storeId, this.equipmentId, startDate, endDate)
        } else {
            EquipmentManager.getInstance().getEquipmentPath(this.equipmentId, startDate, endDate)
        }
    }

    fun getEquipmentPathPeriod(startDate: String, endDate: String) {
        // Does nothing until getEquipmentPath has set an equipment id. Unlike that call, it keeps
        // the current coordinates until the new result arrives.
        if (equipmentId == 0) return

        if (storeId != 0) {
            EquipmentManager.getInstance().getEquipmentPathWithAlarms(
                storeId,
                this.equipmentId,
                startDate,
                endDate
            )
        } else {
            EquipmentManager.getInstance().getEquipmentPath(this.equipmentId, startDate, endDate)
        }
    }

    fun getEquipmentPathCustomPeriod(newRange: Pair<Long, Long>) {
        val result = parseTimestampPairToStringPair(newRange)
        getEquipmentPathPeriod(result.first, result.second)
    }

    /**
     * Also records the range as selectedRange. When both ends are equal, as with a single-day
     * pick, the end moves one calendar day later in the default time zone. For example, (t, t)
     * becomes (t, t + 86,400,000) on a day without a clock change. Both ends are then truncated to
     * UTC midnight by getLocalFormatDate.
     */
    fun parseTimestampPairToStringPair(range: Pair<Long, Long>) : Pair<String, String> {
        selectedRange = range
        var curSelectedRange = selectedRange
        if (range.first == range.second){
            val calendar = Calendar.getInstance()
            calendar.time = Date(range.first)
            calendar.add(Calendar.DAY_OF_YEAR, 1)

            curSelectedRange = Pair(Date(curSelectedRange.first).time, calendar.time.time)
        }

        return Pair(getLocalFormatDate(Date(curSelectedRange.first)), getLocalFormatDate(Date(curSelectedRange.second)))
    }

    /**
     * Returns true at the first alarm that started strictly before the timestamp and either has no
     * end time or ends strictly after it. Alarms without a start time are skipped, and an empty
     * list gives false.
     */
    fun checkAlarmTime(timestamp: Long) : Boolean {
        for (alarm in alarms) {
            if (alarm.alarmCreatedAt != null &&
                alarm.alarmCreatedAt.timestamp < timestamp &&
                (alarm.alarmEndTime == null || alarm.alarmEndTime.timestamp > timestamp)) {
                return true
            }
        }
        return false
    }

    /**
     * EquipmentManagerDelegate implementation
     */
    override fun onGetEquipmentPath(coordinates: Array<EquipmentCoordinates>?) {
        // A null array from the manager is published as an empty list.
        _coordinates.value = coordinates?.asList() ?: emptyList()
    }

    override fun onEquipmentManagerLoadError(exception: java.lang.Exception?) {
        _coordinates.value = emptyList()
    }

    override fun onStoreAlarmsGet(alarms: Array<out Alarm>) {
        this.alarms.clear()
        this.alarms.addAll(alarms)
    }

    /**
     * Getter of selected custom time range
     */
    fun getRange() : Pair<Long, Long> {
        return selectedRange
    }

    /**
     * Setter of selected custom time range
     */
    fun updateRange(newRange: Pair<Long, Long>) {
        selectedRange = newRange
    }

    private fun getFormatDate(date: Date): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val dateStr = sdf.format(date)
        sdf.timeZone = TimeZone.getDefault()
        val timeZoneDate = sdf.parse(dateStr)
        return timeFormatter.format(timeZoneDate)
    }

    /**
     * Returns the given date truncated to midnight UTC
     * @return date in yyyy-MM-dd'T'HH:mm:ss format (UTC)
     */
    internal fun getLocalFormatDate(date: Date): String {
        // The calendar is in UTC, so zeroing the time fields acts on the UTC date. For example,
        // 15:30:45 UTC becomes 00:00:00 of the same UTC day, whatever the device zone.
        val dateCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        dateCalendar.time = date
        val year = dateCalendar.get(Calendar.YEAR)
        val month = dateCalendar.get(Calendar.MONTH)
        val day = dateCalendar.get(Calendar.DAY_OF_MONTH)

        dateCalendar[Calendar.HOUR_OF_DAY] = 0
        dateCalendar[Calendar.MINUTE] = 0
        dateCalendar[Calendar.SECOND] = 0
        dateCalendar[Calendar.MILLISECOND] = 0

        // The formatter is also set to UTC, so the output shows the calendar's UTC midnight rather
        // than that instant in the device zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(dateCalendar.time)
    }
}
