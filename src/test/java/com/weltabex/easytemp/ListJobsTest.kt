/*
 * Robolectric tests for the equipment list, the store fridge list and the sensors of one state,
 * plus the Screens helper that they and ScanJobsTest share. Screens keeps a stack of activity
 * controllers: signIn puts the login screen on it and follows to home, follow opens the next
 * started screen on top after stopping the one in front, and back destroys the front screen and
 * resumes the one below, so follow and back only work after signIn. The list tests read thing ids
 * straight from the EquipmentHealthRecyclerAdapter's equipment through shownIds and compare them
 * with expected orders, clicking each filter or sort button again so the next step starts from the
 * default.
 */
package com.weltabex.easytemp

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.weltabex.easytemp.AppDriver.waitUntil
import com.weltabex.easytemp.activities.AscendingTemperatureComparator
import com.weltabex.easytemp.activities.DescendingTemperatureComparator
import com.weltabex.easytemp.activities.EquipmentListActivity
import com.weltabex.easytemp.activities.MainActivity
import com.weltabex.easytemp.activities.SensorsListActivity
import com.weltabex.easytemp.activities.StoreMapActivity
import com.weltabex.easytemp.activities.StoreSensorsActivity
import com.weltabex.easytemp.activities.authorization.LoginActivity
import com.weltabex.easytemp.activities.details.DetailsActivity
import com.weltabex.easytemp.recycler_view.EquipmentHealthRecyclerAdapter
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.objects.StoreEquipmentData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The equipment list, a store's fridges and sensors, and the sensors of one state. */
@RunWith(RobolectricTestRunner::class)
class ListJobsTest {
    /**
     * JUnit creates a new instance for each test method, so every test starts with an empty screen
     * stack.
     */
    private val screens = Screens()

    @Test
    fun equipmentListOfAllStoresOrOneFiltersSortsSearchesRefreshesAndOpensDetails() {
        val main = screens.signIn()
        val list = openList(main, R.id.equipment_card)
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        // all the client's stores by name (Atacado Norte, Loja Centro), each store's modules in worst health first
        assertEquals(listOf(1005, 1004, 1003, 1001), shownIds(rv))
        // The rest call's data is an array of stores, each with things. It is flattened into a map
        // by thing_id, so the expected readings come from the same figures the list shows; a
        // repeated id keeps the last thing.
        val data = AppDriver.rest("report.getEquipmentsHealthData", """{"store_id": [10, 11], "device_only": true}""")
            .getJSONArray("data").let { stores -> (0 until stores.length()).flatMap { s ->
                stores.getJSONObject(s).getJSONArray("things").let { t -> (0 until t.length()).map { t.getJSONObject(it) } } } }
            .associateBy { it.getInt("thing_id") }
        // A row is found at its id's position in shownIds. texts drops hidden views, so a row
        // yields only the fields it shows.
        val row = { id: Int -> texts(AppDriver.rows(rv)[shownIds(rv).indexOf(id)], R.id.equipment_nickname, R.id.equipment_health_percentage,
            R.id.current_temperature, R.id.current_humidity, R.id.alarm_signal) }
        // getValue throws if the rest data lacks that thing id.
        val device = { id: Int -> data.getValue(id).getJSONObject("device") }
        // Only four entries are expected for 1005: its alarm signal is hidden, so texts leaves it
        // out.
        assertEquals(listOf("Frios - balcão", "95%", "${device(1005).getDouble("temperature_last")}°C", "${device(1005).getDouble("humidity")}%"), row(1005))
        // 1004's device has not reported for hours: offline over its break alarm, as home counts it
        assertEquals(listOf("0E-01 A0-50-04", "62%", "${device(1004).getDouble("temperature_last")}°C", "Offline"), row(1004))
        assertEquals(listOf("Laticínios - sensor", "91%", "${device(1001).getDouble("temperature_last")}°C", "Critical temperature"), row(1001))

        // each filter, on and off again
        for ((button, shown) in listOf(R.id.filter_favorites_button to listOf(1003, 1001),
                R.id.filter_no_alarms_sensors_button to listOf(1003),
                R.id.filter_break_alarms_sensors_button to listOf(),
                R.id.filter_critical_temperature_sensors_button to listOf(1001),
                R.id.filter_transmissionless_sensors_button to listOf(1004),
                R.id.filter_open_door_sensors_button to listOf(),
                R.id.filter_vehicles_button to listOf(),
                R.id.filter_stores_button to listOf(1005, 1004, 1003, 1001))) {
            list.findViewById<View>(button).performClick()
            assertEquals(shown, shownIds(rv))
            list.findViewById<View>(button).performClick()
        }
        // each sort in its two directions
        // by the temperatures the list holds (the backend's change at each ten-minute reading); equal ones keep their order
        val held = (rv.adapter as EquipmentHealthRecyclerAdapter).equipment.associate { it.thingId to it.deviceTemperature }
        val shown = listOf(1005, 1004, 1003, 1001)
        // Each sort button cycles through two directions: the first click gives the first order,
        // the second click the reverse.
        for ((button, orders) in listOf(R.id.filter_temperature_button to listOf(shown.sortedByDescending { held[it] }, shown.sortedBy { held[it] }),
                R.id.filter_name_button to listOf(listOf(1003, 1004, 1005, 1001), listOf(1001, 1005, 1004, 1003)),
                R.id.filter_condition_button to listOf(listOf(1001, 1004, 1005, 1003), listOf(1005, 1003, 1001, 1004)),
                R.id.filter_alarm_time_button to listOf(listOf(1001, 1004, 1005, 1003), listOf(1004, 1001, 1005, 1003)))) {
            for (order in orders) {
                list.findViewById<View>(button).performClick()
                assertEquals(order, shownIds(rv))
            }
            // A third click turns the sort off, and the check after the loop expects the default
            // order back.
            list.findViewById<View>(button).performClick()
        }
        assertEquals(listOf(1005, 1004, 1003, 1001), shownIds(rv))

        AppDriver.type(list, R.id.equipment_search_edit_text, "carnes")
        assertEquals(listOf(1004, 1003), shownIds(rv))
        // Clearing the search text restores the full list before the favourites step.
        AppDriver.type(list, R.id.equipment_search_edit_text, "")

        // a favourite set elsewhere shows after pull-to-refresh, under the favourites filter
        list.findViewById<View>(R.id.filter_favorites_button).performClick()
        // The favourite is set through the rest call and not on screen, so the list sees it only
        // after a refresh.
        AppDriver.rest("favorite.set", """{"thing_id": 1004, "status": true}""")
        // onRefresh is called directly, as the pull-to-refresh listener would call it.
        list.onRefresh()
        waitUntil { loaded(list) }
        assertEquals(listOf(1004, 1003, 1001), shownIds(rv))
        list.findViewById<View>(R.id.filter_favorites_button).performClick()

        // one store
        list.findViewById<View>(R.id.toolbar_title).performClick()
        pickStore("Loja Centro")
        waitUntil { loaded(list) }
        assertEquals("Loja Centro", list.findViewById<TextView>(R.id.toolbar_title).text.toString())
        // With only Loja Centro chosen, Atacado Norte's 1005 drops out and the per-store health
        // order stays.
        assertEquals(listOf(1004, 1003, 1001), shownIds(rv))

        // Row 2 is 1001 in the order just asserted, so its details intent must carry that id.
        AppDriver.rows(rv)[2].findViewById<View>(R.id.equipment_card).performClick()
        val details = screens.started()
        assertEquals(DetailsActivity::class.java.name, details.component!!.className)
        assertEquals(1001, details.getIntExtra("com.weltabex.easytemp.THING_ID", 0))
    }

    @Test
    fun eachHomeEntryOpensTheEquipmentListOnItsKind() {
        val main = screens.signIn()
        // Each home entry opens the list on its own kind; screens.back closes the list and resumes
        // home before the next entry.
        for ((entry, shown) in listOf(R.id.alarms_card to listOf(), R.id.open_door_card to listOf(1002),
                R.id.disabled_alarms_layout to listOf(1005), R.id.store_card_include to listOf(1005, 1004, 1003, 1001))) {
            assertEquals(shown, shownIds(openList(main, entry).findViewById(R.id.recyclerView)))
            screens.back()
        }
        // Selecting the alarms tab is expected to start the equipment list, which follow then
        // opens.
        main.findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId = R.id.nav_alarms
        val alarms = screens.follow<EquipmentListActivity>()
        waitUntil { loaded(alarms) }
        assertEquals(listOf<Int>(), shownIds(alarms.findViewById(R.id.recyclerView)))
    }

    @Test
    fun alarmKindFiltersAddUpAndFavouritesNarrowThem() {
        val main = screens.signIn()
        val list = openList(main, R.id.equipment_card)
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        list.findViewById<View>(R.id.filter_transmissionless_sensors_button).performClick()
        list.findViewById<View>(R.id.filter_critical_temperature_sensors_button).performClick()
        // The two alarm-kind filters add up: 1004 offline and 1001 critical are both shown.
        assertEquals(listOf(1004, 1001), shownIds(rv))
        list.findViewById<View>(R.id.filter_favorites_button).performClick()
        // Turning on favourites then narrows the union to the favourites among it.
        assertEquals(listOf(1001), shownIds(rv))
        // The filter text is expected to count three active filters.
        assertEquals(list.getString(R.string.filter_template, 3), list.findViewById<TextView>(R.id.el_filter_text_view).text.toString())
    }

    @Test
    fun vehicleClientSeesItsVehiclesByCodeFromTheVehicleCard() {
        val main = screens.signIn("diego", "diego@123")
        waitUntil { main.findViewById<View>(R.id.vehicle_card_include).visibility == View.VISIBLE }
        val list = openList(main, R.id.vehicle_card_include)
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf(2002, 2001), shownIds(rv))
        // Three ids give two strings because texts drops the hidden health percentage.
        assertEquals(listOf("Baú DEF-5678", "FE-020"), texts(AppDriver.rows(rv)[0], R.id.equipment_nickname, R.id.equipment_health_percentage, R.id.code_text))
        // The stores filter is expected to leave both vehicles shown, while the vehicles filter
        // right after is expected to show none.
        list.findViewById<View>(R.id.filter_stores_button).performClick()
        assertEquals(listOf(2002, 2001), shownIds(rv))
        list.findViewById<View>(R.id.filter_vehicles_button).performClick()
        assertEquals(listOf<Int>(), shownIds(rv))
    }

    @Test
    fun temperatureSortsPutThingsWithoutAReadingLastBothWays() {
        // The four things cover a temperature, an empty device, no device at all, and a second
        // temperature.
        val things = listOf("""{"thing_id": 1, "device": {"temperature": -3.5}}""", """{"thing_id": 2, "device": {}}""",
            """{"thing_id": 3}""", """{"thing_id": 4, "device": {"temperature": 4.0}}""")
            .map { StoreEquipmentData.SEDThing().load(JSONObject(it)) }
        // Descending gives 4.0 then -3.5, and both things without a reading follow in their input
        // order.
        assertEquals(listOf(4, 1, 2, 3), things.sortedWith(DescendingTemperatureComparator()).map { it.thingId })
        // Ascending reverses only the things that have readings; the two without one stay last.
        assertEquals(listOf(1, 4, 2, 3), things.sortedWith(AscendingTemperatureComparator()).map { it.thingId })
    }

    @Test
    fun storeFridgesRankedByAlarmFilteredSortedAndShownOnTheMap() {
        val main = screens.signIn()
        main.findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId = R.id.nav_reports
        // The reports tab starts a screen whose type isn't asserted; only its drawer menu is used.
        val config = screens.follow<Activity>()
        // The drawer's fridge-list entry is triggered through its menu item and not by a click.
        config.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_fridge_list, 0)
        val list = screens.follow<SensorsListActivity>()
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { loaded(list) }
        assertEquals(listOf("Balcão de frios: Module Frios - balcão"), fridges(rv))
        firstSensor(AppDriver.rows(rv)[0]).findViewById<View>(R.id.meq_show_on_map).performClick()
        val map = screens.started()
        assertEquals(StoreMapActivity::class.java.name, map.component!!.className)
        // The map intent must name store 11 and thing 1005, the only module shown for Atacado
        // Norte.
        assertEquals(11, map.getIntExtra("com.weltabex.easytemp.ALARM_STORE_ID", 0))
        assertEquals(1005, map.getIntExtra("com.weltabex.easytemp.THING_ID", 0))

        list.findViewById<View>(R.id.toolbar_title).performClick()
        pickStore("Loja Centro")
        waitUntil { loaded(list) }
        // ranked by each fridge's worst sensor: offline, then critical temperature; then sensors the same way
        val all = listOf("Câmara de carnes: Sensor 0E-01 A0-50-04, Sensor 0E-01 A0-50-03",
            "Balcão de laticínios: Module Laticínios - sensor, Module Laticínios - porta")
        assertEquals(all, fridges(rv))
        list.findViewById<View>(R.id.filter_critical_temperature_sensors_button).performClick()
        assertEquals(listOf("Balcão de laticínios: Module Laticínios - sensor"), fridges(rv))
        list.findViewById<View>(R.id.filter_critical_temperature_sensors_button).performClick()
        assertEquals(all, fridges(rv))
        // sorting by temperature, higher then lower, and back leaves each fridge's sensors in their order
        repeat(3) { list.findViewById<View>(R.id.filter_temperature_button).performClick() }
        assertEquals(all, fridges(rv))
        list.findViewById<View>(R.id.filter_name_button).performClick()
        // The name sort is expected to put the two fridges in reverse order.
        assertEquals(all.reversed(), fridges(rv))
    }

    @Test
    fun homeStatusRowListsTheStoreSensorsInThatState() {
        val main = screens.signIn()
        // signIn waits only for the main loading layout, so the alarm counts that the status
        // dialog shows are waited for here.
        waitUntil { main.findViewById<View>(R.id.progress_alarms_spinner).visibility == View.GONE }
        main.findViewById<View>(R.id.dashboard_card).performClick()
        val statusRows = AppDriver.rows(find(ShadowDialog.getLatestDialog().window!!.decorView)!!)
        statusRows.first { texts(it, R.id.statusNameTextView) == listOf(main.getString(R.string.open_door)) }.performClick()
        val sensors = screens.follow<StoreSensorsActivity>()
        waitUntil { loaded(sensors) }
        val shown = AppDriver.rows(sensors.findViewById(R.id.recyclerView))
        // The action bar title is expected to name the open-door state.
        assertEquals("Open doors", sensors.supportActionBar!!.title)
        // one of Loja Centro's four sensors
        assertEquals(listOf("1", "Open doors", "25%"), texts(shown[0], R.id.alertCountTextView, R.id.alertTitleTextView, R.id.percentTextView))
        assertEquals(listOf("Balcão refrigerado Balcão de laticínios", "Module Laticínios - porta | Porta | --"),
            texts(shown[1], R.id.titleTextView, R.id.sensorItemTextView))
    }

    /** The equipment list that the home entry opens, loaded. */
    private fun openList(main: MainActivity, entry: Int): EquipmentListActivity {
        main.findViewById<View>(entry).performClick()
        val list = screens.follow<EquipmentListActivity>()
        // The list counts as opened only once its loading layout is gone.
        waitUntil { loaded(list) }
        return list
    }

    private fun loaded(screen: Activity) = screen.findViewById<View>(R.id.loadingLayout).visibility == View.GONE

    private fun pickStore(name: String) {
        val stores = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.stores_list_view)
        // first throws if no store in the dialog's list equals name.
        val position = (0 until stores.adapter.count).first { stores.adapter.getItem(it) == name }
        stores.performItemClick(stores.adapter.getView(position, null, stores), position, 0)
    }

    private fun shownIds(list: RecyclerView): List<Int> {
        AppDriver.rows(list)
        // Ids come from the adapter's equipment, so the order checked is the adapter's data order
        // and not the order of views on screen.
        return (list.adapter as EquipmentHealthRecyclerAdapter).equipment.map { it.thingId }
    }

    /** Each fridge row: its name and its sensors. */
    private fun fridges(list: RecyclerView) = AppDriver.rows(list).map { row ->
        val sensors = row.findViewById<ViewGroup>(R.id.sensorsLinearLayout)
        // Each fridge line is its title, a colon, then its sensors' labels joined by
        // joinToString's default ", ". Indexing [0] throws if that label is hidden, because texts
        // drops hidden views.
        texts(row, R.id.titleTextView)[0] + ": " +
            (0 until sensors.childCount).joinToString { texts(sensors.getChildAt(it), R.id.meq_sensor_text_view)[0] }
    }

    private fun firstSensor(fridge: View) = fridge.findViewById<ViewGroup>(R.id.sensorsLinearLayout).getChildAt(0)

    /**
     * isShown is false when the view or any ancestor isn't visible, so such fields are dropped; an
     * id missing from the row makes findViewById return null and the map throws.
     */
    private fun texts(row: View, vararg ids: Int) = ids.map { row.findViewById<TextView>(it) }
        .filter { it.isShown }.map { it.text.toString() }

    /**
     * Depth-first: the view itself if it is a RecyclerView, otherwise the first one found among
     * its children.
     */
    private fun find(view: View): RecyclerView? = view as? RecyclerView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
}

/**
 * The screens a test opens, held as the device holds them: the one in front last, the others
 * stopped. ScanJobsTest uses it too.
 */
internal class Screens {
    /**
     * The stack of open screens, the one in front last.
     */
    private val opened = ArrayList<ActivityController<out Activity>>()

    /** Signs in on the login screen, the device online, and waits for the home screen. */
    fun signIn(login: String = "ana", password: String = "ana@12345"): MainActivity {
        AppDriver.useStandIn()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // The device is made to look online: the active network is given a validated capability.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        // The login screen is the first entry, so back from home returns to it.
        opened.add(Robolectric.buildActivity(LoginActivity::class.java).setup())
        val screen = opened.last().get()
        AppDriver.type(screen, R.id.loginEditText, login)
        AppDriver.type(screen, R.id.passwordEditText, password)
        screen.findViewById<View>(R.id.loginButton).performClick()
        val main = follow<MainActivity>()
        // Only the main loading layout is awaited; other spinners may still run when signIn
        // returns.
        waitUntil { main.findViewById<View>(R.id.mainLoadingConstraintLayout).visibility == View.GONE }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        return main
    }

    /** The next screen of the app that it starts (a system one, such as the permission prompt, aside). */
    fun started(): Intent {
        var intent: Intent? = null
        // Intents without a component, such as system prompts, are skipped; each read consumes an
        // entry, including the skipped ones.
        waitUntil { intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component != null }; intent != null }
        return intent!!
    }

    /** Opens the screen that the one in front starts; the one in front stops. */
    fun <T : Activity> follow(): T {
        val intent = started()
        // The front screen is paused and stopped before the new one is set up and pushed on top.
        opened.last().pause().stop()
        @Suppress("UNCHECKED_CAST")
        opened.add(Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup())
        return opened.last().get() as T
    }

    /** Back: the screen in front ends and the one below comes back. */
    fun back() {
        // With only one screen left, the removal empties the stack and opened.last() throws.
        opened.removeAt(opened.size - 1).pause().stop().destroy()
        // The screen below restarts and resumes, the way a device brings it back after Back.
        opened.last().restart().resume()
    }
}
