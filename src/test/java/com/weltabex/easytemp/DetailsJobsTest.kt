package com.weltabex.easytemp

import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputLayout
import com.weltabex.easytemp.activities.AlarmInfoActivity
import com.weltabex.easytemp.activities.SetSnoozeAlarmsActivity
import com.weltabex.easytemp.activities.authorization.LoginActivity
import com.weltabex.easytemp.activities.details.DetailsActivity
import com.weltabex.easytemp.database.ChartDatabase
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.SyosAPI
import com.zaldaro.syossdk.objects.BeaconState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ThreadPoolExecutor

/** Sensor details and charts, the favourite and snooze, on ana's store 10. */
@RunWith(RobolectricTestRunner::class)
class DetailsJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val chartDb get() = ChartDatabase.getInstance(app)
    private val day = 86400000L

    @Before
    fun signIn() {
        AppDriver.useStandIn()
        // the chart cache outlives a test in this host's process; a fresh install has none
        runBlocking { chartDb.chartDatabaseDao.clear() }
        val login = AppDriver.open(LoginActivity::class.java)
        AppDriver.type(login, R.id.loginEditText, "ana")
        AppDriver.type(login, R.id.passwordEditText, "ana@12345")
        login.findViewById<View>(R.id.loginButton).performClick()
        AppDriver.next(login)
    }

    /** Lets the replies still on their way arrive in this test, not in the next one's fresh app. */
    @After
    fun settle() {
        val requests = SyosAPI.executor as ThreadPoolExecutor
        var quiet = 0
        AppDriver.waitUntil { quiet = if (requests.activeCount == 0 && requests.queue.isEmpty()) quiet + 1 else 0; quiet > 5 }
    }

    /** Opens Details with the extras an equipment list row puts, and waits for all it loads. */
    private fun openFromRow(thingId: Int, alarmType: BeaconState, alarmTypeString: String): ActivityController<DetailsActivity> {
        val intent = Intent(app, DetailsActivity::class.java)
            .putExtra("com.weltabex.easytemp.THING_ID", thingId)
            .putExtra("com.weltabex.easytemp.ALARM_TYPE", alarmType)
            .putExtra("com.weltabex.easytemp.ALARM_TYPE_STRING", alarmTypeString)
        return loaded(Robolectric.buildActivity(DetailsActivity::class.java, intent).setup())
    }

    private fun loaded(screen: ActivityController<DetailsActivity>): ActivityController<DetailsActivity> {
        val b = screen.get().binding
        AppDriver.waitUntil {
            b.chart.data != null && b.chartProgress.visibility == View.GONE &&
                b.favoriteStatusLoading?.visibility == View.GONE && b.detailLoadingLayout?.visibility == View.GONE
        }
        // the store map, alarms and stats that follow
        settle()
        return screen
    }

    /** The user leaves Details with the back button. */
    private fun back(screen: ActivityController<DetailsActivity>) {
        screen.get().finish()
        screen.pause().stop().destroy()
    }

    private fun click(view: View?) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        view!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The charts cached for a device: id and the minutes, begun, until each expires; oldest first. */
    private fun cachedCharts(deviceId: Int): List<Pair<Long, Long>> =
        chartDb.openHelper.readableDatabase.query("SELECT id, expiredAt FROM temp_history_data WHERE deviceId = ? ORDER BY id", arrayOf<Any>("$deviceId"))
            .use { c -> List(c.count) { c.moveToNext(); c.getLong(0) to Math.ceil((c.getLong(1) - System.currentTimeMillis()) / 60000.0).toLong() } }

    /** Types a range into the date range picker, as its text input mode takes it, and confirms. */
    private fun pickRange(details: DetailsActivity, start: Long, end: Long) {
        click(details.binding.graphFilterCustom)
        val dialog = (details.supportFragmentManager.findFragmentByTag("tag") as MaterialDatePicker<*>).requireDialog()
        click(dialog.findViewById(com.google.android.material.R.id.mtrl_picker_header_toggle))
        val format = SimpleDateFormat("MM/dd/yyyy", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        dialog.findViewById<TextInputLayout>(com.google.android.material.R.id.mtrl_picker_text_input_range_start).editText!!.setText(format.format(Date(start)))
        dialog.findViewById<TextInputLayout>(com.google.android.material.R.id.mtrl_picker_text_input_range_end).editText!!.setText(format.format(Date(end)))
        click(dialog.findViewById(com.google.android.material.R.id.confirm_button))
    }

    @Test
    fun sensorDetailsFromListRowWithChartDefrostDoorsAndAlarms() {
        val before = AppDriver.rest("thing.get", """{"thing_id":1001}""")
        // the phone's accelerometer, which the screen follows to leave portrait
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val first = openFromRow(1001, BeaconState.CRITICAL_TEMPERATURE, "critical_temperature")
        assertFalse(sensors.listeners.isEmpty())
        var details = first.get()
        val now = AppDriver.rest("thing.get", """{"thing_id":1001}""")
        var b = details.binding
        assertEquals(app.getString(R.string.critical_temperature), b.temperatureStatus!!.text.toString())
        // the last reading and the 4-hour average as the stand-in computes them
        assertTrue(b.currentTemperature!!.text.toString() in listOf(before, now).map { it.getString("temperature_last") })
        assertTrue(b.stcTemperature!!.text.toString() in listOf(before, now).map { it.getString("temperature") })
        assertFalse(b.smallHumidityCard!!.isShown)

        // the day's chart: ten-minute readings, the module's door openings as bars
        val history = AppDriver.rest("report.getTemperatureHistory", """{"thing_id":[1001,1002],"startDate":"${utc(System.currentTimeMillis() - day)}",
            |"endDate":"${utc(System.currentTimeMillis())}","groupInterval":10}""".trimMargin()).getJSONObject("data")
        val temperatures = history.getJSONArray("1001")
        val doors = history.getJSONArray("1002")
        val openings = (0 until doors.length()).count { doors.getJSONObject(it).getInt("opening_count") > 0 }
        val chart = b.chart.data!!
        assertEquals(temperatures.length().toFloat(), chart.lineData.dataSets.maxOf { it.xMax } + 1, 1f)
        assertEquals(openings.toFloat(), chart.barData!!.entryCount.toFloat(), 1f)
        AppDriver.waitUntil { cachedCharts(5001).isNotEmpty() }
        val cached = cachedCharts(5001)

        // defrost weekly stats: defrosts of 25, 22 and 28 minutes in the week
        click(b.defrostingTitle)
        assertEquals("25:00", b.averageDuration!!.text.toString())
        // the module's door, open now
        assertTrue(AppDriver.screenText(details).containsAll(listOf(
            app.getString(R.string.info_content_sensor_template, "00-10-02"), app.getString(R.string.open_text))))

        // the alarm history, highest id first: three defrosts, then the open alarm, which a tap opens
        click(b.showAlarmsButton)
        val alarms = b.alarmsList!!
        AppDriver.waitUntil { alarms.adapter?.itemCount == 4 }
        alarms.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        alarms.layout(0, 0, 1080, 4000)
        click(alarms.findViewHolderForAdapterPosition(3)!!.itemView.findViewById(R.id.adi_layout))
        val alarm = shadowOf(details).nextStartedActivity
        assertEquals(AlarmInfoActivity::class.java.name, alarm.component!!.className)
        assertEquals(9001, alarm.getIntExtra("com.weltabex.easytemp.ALARM_ID", 0))

        // back and in again within the cache interval: the cached chart is drawn and none fetched
        val firstLabel = b.chart.xAxis.valueFormatter!!.getAxisLabel(0f, null)
        back(first)
        assertTrue(sensors.listeners.isEmpty())
        details = openFromRow(1001, BeaconState.CRITICAL_TEMPERATURE, "critical_temperature").get()
        b = details.binding
        assertEquals(chart.lineData.entryCount, b.chart.data!!.lineData.entryCount)
        assertEquals(firstLabel, b.chart.xAxis.valueFormatter!!.getAxisLabel(0f, null))
        settle()
        assertEquals(cached, cachedCharts(5001))

        // the date range picker narrows the chart to the days picked, in hourly points
        val start = System.currentTimeMillis() / day * day - 3 * day
        pickRange(details, start, start + day)
        val shown = SimpleDateFormat("dd/MM\nHH:mm", Locale.getDefault())
        val label = { x: Float -> b.chart.xAxis.valueFormatter!!.getAxisLabel(x, null) }
        AppDriver.waitUntil { b.chartProgress.visibility == View.GONE && label(0f) == shown.format(Date(start)) }
        assertEquals(shown.format(Date(start + day)), label(24f))
        assertEquals("", label(25f))

        // humidity, and its product limits, where the device has it
        val humidBefore = AppDriver.rest("thing.get", """{"thing_id":1005}""")
        val humid = openFromRow(1005, BeaconState.ALARM_DISABLED, "alarm_disabled").get().binding
        val humidNow = AppDriver.rest("thing.get", """{"thing_id":1005}""")
        assertTrue(humid.smallHumidityCard!!.isShown && humid.mediaHumidityCard!!.isShown)
        assertTrue(humid.shcHumidity!!.text.toString().toDouble() in listOf(humidBefore, humidNow).map { it.getDouble("humidity_last") })
        assertTrue(humid.mediaHumidity!!.text.toString().toDouble() in listOf(humidBefore, humidNow).map { it.getDouble("humidity") })
        assertEquals("40%", humid.humidityRangeValue1!!.text.toString())
        assertEquals("80%", humid.humidityRangeValue2!!.text.toString())
    }

    private fun utc(time: Long) =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(time))

    @Test
    fun starSetsAndClearsTheFavourite() {
        // 1003 is one of ana's favourites
        var screen = openFromRow(1003, BeaconState.NO_ALARMS, "no_alarm")
        var star = screen.get().binding.favoriteImageButton!!
        assertTrue(star.isSelected)
        click(star)
        AppDriver.waitUntil { !star.isSelected }
        assertFalse(AppDriver.rest("favorite.get", """{"thing_id":1003}""").getBoolean("result"))

        // back to the list and in again: the state comes from the stand-in
        back(screen)
        screen = openFromRow(1003, BeaconState.NO_ALARMS, "no_alarm")
        star = screen.get().binding.favoriteImageButton!!
        assertFalse(star.isSelected)
        click(star)
        AppDriver.waitUntil { star.isSelected }
        back(screen)
        assertTrue(openFromRow(1003, BeaconState.NO_ALARMS, "no_alarm").get().binding.favoriteImageButton!!.isSelected)
    }

    /** The things of store 10 in the list of sensors with snoozed alarms, with the end of each snooze. */
    private fun snoozedList(): Map<Int, Long> {
        val things = AppDriver.rest("report.getEquipmentsHealthData", """{"store_id":[10],"alarm_type":"alarm_disabled"}""")
            .getJSONArray("data").getJSONObject(0).getJSONArray("things")
        return List(things.length()) { things.getJSONObject(it) }
            .associate { it.getInt("thing_id") to it.getJSONObject("alarm_disabled_off_until").getLong("v") }
    }

    @Test
    fun snoozeAndReEnableTheSensorsAlarms() {
        val first = openFromRow(1003, BeaconState.NO_ALARMS, "no_alarm")
        var details = first.get()
        assertFalse(details.binding.snoozeAlarmsButton!!.isSelected)
        click(details.binding.snoozeAlarmsButton)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dssa_confirm_button))
        val snoozeScreen = Robolectric.buildActivity(SetSnoozeAlarmsActivity::class.java, shadowOf(details).nextStartedActivity)
        first.pause().stop()
        val snooze = snoozeScreen.setup().get()
        val reasons = snooze.findViewById<Spinner>(R.id.reasons_spinner)
        AppDriver.waitUntil { reasons.adapter.count == 9 }

        // no reason picked: refused, nothing stored
        click(snooze.findViewById(R.id.assa_confirm_button))
        assertEquals(app.getString(R.string.select_situation),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertFalse(1003 in snoozedList())

        // seven days, in cleaning, with a comment
        snooze.findViewById<Spinner>(R.id.disable_period_spinner).setSelection(5)
        reasons.setSelection(5)
        AppDriver.type(snooze, R.id.reason_description_edit_text, "Limpeza profunda")
        click(snooze.findViewById(R.id.assa_confirm_button))
        var next: Intent? = null
        AppDriver.waitUntil { next = shadowOf(snooze).nextStartedActivity; next != null }
        assertEquals((System.currentTimeMillis() + 7 * day).toDouble(), snoozedList()[1003]!!.toDouble(), 60000.0)
        // the system clears Details and the snooze screen above it and opens Details anew
        snoozeScreen.pause().stop().destroy()
        first.destroy()
        details = loaded(Robolectric.buildActivity(DetailsActivity::class.java, next).setup()).get()
        assertEquals(app.getString(R.string.alarms_disabled_in_cleaner), details.binding.temperatureStatus!!.text.toString())
        assertTrue(details.binding.snoozeAlarmsButton!!.isSelected)

        // the same button enables the alarms again
        click(details.binding.snoozeAlarmsButton)
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.dialog_enable_alarms_text), confirm.findViewById<TextView>(R.id.dssa_message_text).text.toString())
        click(confirm.findViewById(R.id.dssa_confirm_button))
        AppDriver.waitUntil { details.binding.temperatureStatus!!.text.toString() == app.getString(R.string.info_content_status_ok) }
        assertFalse(details.binding.snoozeAlarmsButton!!.isSelected)
        assertFalse(1003 in snoozedList())
    }

    @Test
    fun statusCardAndItsHelpFollowTheAlarmTypeAndTheLastReading() {
        // the door sensor, open now; its chart is the module's temperature with its own openings
        var screen = openFromRow(1002, BeaconState.OPEN_DOOR, "open_door")
        var b = screen.get().binding
        assertEquals(app.getString(R.string.open_door), b.temperatureStatus!!.text.toString())
        click(b.statusHelpButton)
        assertEquals(app.getString(R.string.device_status_help_title_start), b.deviceStatusHelpDialogTitleStart!!.text.toString())
        assertEquals(app.getString(R.string.device_status_help_open_door), b.deviceStatusHelpDialogText!!.text.toString())
        assertTrue(b.chart.data!!.barData!!.entryCount > 0)
        back(screen)

        // a broken sensor silent for five hours: the risk title, and the help for a sensor offline
        screen = openFromRow(1004, BeaconState.RISK, "break")
        b = screen.get().binding
        assertEquals(app.getString(R.string.product_loss_risk), b.temperatureStatus!!.text.toString())
        click(b.statusHelpButton)
        assertEquals(app.getString(R.string.device_status_help_title_start_break), b.deviceStatusHelpDialogTitleStart!!.text.toString())
        assertEquals(app.getString(R.string.device_status_help_offline), b.deviceStatusHelpDialogText!!.text.toString())
        back(screen)

        // no alarm: the ok status, with no help
        b = openFromRow(1003, BeaconState.NO_ALARMS, "no_alarm").get().binding
        assertEquals(app.getString(R.string.info_content_status_ok), b.temperatureStatus!!.text.toString())
        assertFalse(b.statusHelpButton!!.isShown)
    }

    @Test
    fun chartCacheLastsTheIntervalOfItsPeriodAndCustomRangesAreBounded() {
        val details = openFromRow(1001, BeaconState.CRITICAL_TEMPERATURE, "critical_temperature").get()
        val b = details.binding
        // day 5 minutes, week 10, two weeks 15, month 20
        for ((n, filter) in listOf(b.graphFilterWeek, b.graphFilter2Weeks, b.graphFilterMonth).withIndex()) {
            click(filter)
            AppDriver.waitUntil { cachedCharts(5001).size == n + 2 }
        }
        assertEquals(listOf(5L, 10L, 15L, 20L), cachedCharts(5001).map { it.second })

        // once the day's chart has expired, the day is fetched anew and cached again
        chartDb.openHelper.writableDatabase.execSQL("UPDATE temp_history_data SET expiredAt = 0 WHERE id = ?", arrayOf<Any>(cachedCharts(5001)[0].first))
        click(b.graphFilterDay)
        AppDriver.waitUntil { cachedCharts(5001).size == 4 && cachedCharts(5001).last().second == 5L }

        // a custom range over a month long is refused and the chart stays
        val points = b.chart.data!!.lineData.entryCount
        pickRange(details, System.currentTimeMillis() / day * day - 40 * day, System.currentTimeMillis() / day * day)
        assertEquals("The selected period is too long", ShadowToast.getTextOfLatestToast())
        assertTrue(b.graphFilterDay.isSelected)
        assertEquals(points, b.chart.data!!.lineData.entryCount)
    }
}
