/*
 * Caches temperature history for one device and a selected time range, and turns that range into
 * the UTC timestamp strings used as cache keys. The range starts as the last 24 hours. updateRange
 * replaces it, and the date and time getters derive their strings from it on each read.
 * getChartData and refreshChartData read and write the same deviceId, startDate and endDate. A
 * stored entry is only found again if deviceId and the range are the same as when it was written.
 */
package com.weltabex.easytemp.activities.details

import androidx.core.util.Pair
import androidx.lifecycle.ViewModel
import com.weltabex.easytemp.database.ChartData
import com.weltabex.easytemp.database.ChartDatabaseDao
import com.zaldaro.syossdk.objects.TemperatureHistory
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class DetailsViewModel(private val chartDatabaseDao: ChartDatabaseDao) :
    ViewModel() {

    var selectedFilterType: Int = 0
    var temperatureMin: Float? = null
    var temperatureMax: Float? = null
    var scrollY: Int? = null
    var deviceId: String = ""

    /**
     * Defaults to the 24 hours ending at construction time, in epoch milliseconds.
     */
    private var selectedRange: Pair<Long, Long> =
        Pair(System.currentTimeMillis() - 1000 * 60 * 60 * 24, System.currentTimeMillis() )

    /**
     * Shared by the getters, so it is not safe for use from several threads at once. Each getter
     * sets its zone to UTC before formatting.
     */
    private val timeFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

    fun updateRange(newRange: Pair<Long, Long>, selectedFilter: Int = 0) {
        selectedRange = newRange
        selectedFilterType = selectedFilter
    }

    val range: Pair<Long, Long> get() {
        return selectedRange
    }

    val startDate: String get() {
        return getLocalFormatDate(Date(selectedRange.first))
    }

    val endDate: String get() {
        val calendar = Calendar.getInstance()
        calendar.time = Date(selectedRange.second)
        // The end moves one day past the range end.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        return getLocalFormatDate(calendar.time)
    }

    fun getPeriodInterval(): Int {

        // Whole days, rounded toward zero: a 36-hour range gives 1.
        return TimeUnit.DAYS.convert(selectedRange.second - selectedRange.first, TimeUnit.MILLISECONDS).toInt()
    }

    val startTime: String get() {
        return getLocalFormatTime(Date(selectedRange.first))
    }

    val endTime: String get() {
        return getLocalFormatTime(Date(selectedRange.second))
    }

    /**
     * Takes the UTC calendar day of the date and parses it as local midnight, then writes that
     * instant in UTC. In a UTC+2 zone, day D gives the day before D at T22:00:00.
     */
    private fun getLocalFormatDate(date: Date): String {
        val sdf =
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        timeFormatter.timeZone = TimeZone.getTimeZone("UTC")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val dayTime = sdf.format(date)
        sdf.timeZone = TimeZone.getDefault()
        return timeFormatter.format(sdf.parse(dayTime)!!)
    }

    private fun getLocalFormatTime(date: Date): String {
        timeFormatter.timeZone = TimeZone.getTimeZone("UTC")
        return timeFormatter.format(date)
    }

    suspend fun getChartData(): List<TemperatureHistory>? {
        val data = chartDatabaseDao.load(deviceId, startDate, endDate)
        if (data.isEmpty()) return null
        val firstData = data.first()
        // Only the first match is kept and the extra rows are deleted, so each key keeps a single
        // entry.
        if (data.size > 1) {
            data.forEach {
                if (it != firstData) chartDatabaseDao.delete(it)
            }
        }
        // An expired entry is deleted and reported as a miss, the same as no entry.
        if (firstData.expiredAt < System.currentTimeMillis()) {
            chartDatabaseDao.delete(firstData)
            return null
        }

        return firstData.data
    }

    suspend fun refreshChartData(newData: List<TemperatureHistory>, interval: Int) {
        // interval is in minutes: 15 gives an expiry 900,000 ms from now.
        val expiredAt = System.currentTimeMillis() + 1000 * 60 * interval
        chartDatabaseDao.insert(
            ChartData(
                deviceId = deviceId,
                startDate = startDate,
                endDate = endDate,
                data = newData,
                expiredAt = expiredAt
            )
        )
    }
}
