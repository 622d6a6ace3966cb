/*
 * Drives the store map and a vehicle's path through the UI after signing in on the login screen.
 * Results are read by reflection: the private marker, polygon, polyline and ground overlay lists
 * of the GoogleMap instance, and each Polyline's points and spans. The first test taps a marker,
 * renames the fridge and the module, and checks that details and a switch of store keep the new
 * names. The other two check, through alarmSpansRed, that path segments are red exactly where
 * checkAlarmTime reports an alarm. Before several taps the shadow clock moves on two seconds so
 * the app's click guards accept them.
 */
package com.weltabex.easytemp

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.weltabex.easytemp.activities.StoreMapActivity
import com.weltabex.easytemp.activities.authorization.LoginActivity
import com.weltabex.easytemp.activities.details.DetailsActivity
import com.weltabex.easytemp.utils.StoreDataManager
import com.zaldaro.syossdk.objects.EquipmentCoordinates
import com.zaldaro.syossdk.objects.StoreMapData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The store map of a store and the path of a moving store or vehicle, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class StoreMapJobsTest {

    @Test
    fun storeMapShowsSensorsByStateAndSavesNicknames() {
        val map = openMap(signIn("ana", "ana@12345"))
        // Four markers, one for each of the things 1001 to 1004.
        AppDriver.waitUntil { !loading(map) && markers(map).size == 4 }
        // the floor plan, which the stand-in serves only with the token cookie, and a polygon per module
        assertEquals(1, held(map.mMap, "groundOverlays").size)
        assertEquals(2, held(map.mMap, "polygons").size)
        // each marker's icon is tinted with its sensor's state colour: critical, open door, ok, offline
        assertEquals(mapOf(1001 to "#914800", 1002 to "#C9A129", 1003 to "#21BA45", 1004 to "#ABABB1"),
            markers(map).mapValues { it.value.colorString })

        // Sends real touch events at the marker's screen point, not a direct marker click.
        tap(map, 1001)
        val panel = AppDriver.screenText(map)
        for (text in listOf("Balcão refrigerado Balcão de laticínios", "Laticínios - sensor",
                map.getString(R.string.critical_temperature), "Iogurtes", "Laticínios")) assertTrue(text, text in panel)
        assertTrue(map.findViewById<TextView>(R.id.mdi_temperature).text.endsWith("°C"))

        rename(map, R.id.mdi_fridge_nickname_edit_button, R.id.mdi_fridge_nickname_edit_text, R.id.mdi_fridge_nickname_edit_done, "Balcão da entrada")
        rename(map, R.id.mdi_module_nickname_edit_button, R.id.mdi_module_nickname_edit_text, R.id.mdi_module_nickname_edit_done, "Sensor do fundo")
        map.findViewById<View>(R.id.details_button).performClick()
        // details.finish() below brings the map back to the front for the store switch.
        val details = AppDriver.next(map)
        AppDriver.waitUntil { AppDriver.screenText(details).containsAll(listOf("Balcão da entrada", "Module Sensor do fundo")) }
        details.finish()

        // Store 11 shows only thing 1005 and puts its store name on screen.
        chooseStore(map, 11)
        assertEquals(setOf(1005), markers(map).keys)
        assertTrue("Atacado Norte" in AppDriver.screenText(map))
        // Back on store 10, the panel shows the new names, so the renames were saved and not only
        // typed.
        chooseStore(map, 10)
        tap(map, 1001)
        assertTrue(AppDriver.screenText(map).containsAll(listOf("Balcão refrigerado Balcão da entrada", "Sensor do fundo")))
    }

    @Test
    fun vehiclePathFollowsThePeriodWithAlarmSpansRed() {
        val home = signIn("diego", "diego@123")
        // Details of the vehicle, from the favourites of the home screen
        val favourites = home.findViewById<RecyclerView>(R.id.favorites_recycler_view)
        // The favourites fill asynchronously; layOut gives the list a size so its rows get view
        // holders.
        AppDriver.waitUntil { (favourites.adapter?.itemCount ?: 0) > 0 }
        layOut(favourites)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        favourites.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.card_layout).performClick()
        val details = AppDriver.next(home) as DetailsActivity
        // The day view must draw more than 100 points, and after the week filter more than five
        // times that number.
        AppDriver.waitUntil { mapReady(details) && path(details.mMap).size > 100 }
        val day = path(details.mMap).size
        details.findViewById<View>(R.id.graph_filter_week).performClick()
        AppDriver.waitUntil { path(details.mMap).size > 5 * day }

        // the map of its store, whose type settings say dynamic position: a path over the week, red during alarm 9006
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        details.findViewById<View>(R.id.show_on_map).performClick()
        val map = AppDriver.next(details) as StoreMapActivity
        AppDriver.waitUntil { !loading(map) && path(map.mMap).isNotEmpty() }
        // No floor plan for this store: only the path is drawn.
        assertEquals(0, held(map.mMap, "groundOverlays").size)
        val week = path(map.mMap).size
        // At least one and at most ten red segments over the week.
        assertTrue(alarmSpansRed(map) in 1..10)
        map.findViewById<View>(R.id.period_day).performClick()
        AppDriver.waitUntil { !loading(map) && path(map.mMap).isNotEmpty() }
        assertTrue(path(map.mMap).size < week / 5)
        // Called only for its per-segment assertions; the count is not used.
        alarmSpansRed(map)
    }

    @Test
    fun pathSplitWhereThePositionIsLostKeepsItsAlarmSpans() {
        val map = openMap(signIn("diego", "diego@123"))
        AppDriver.waitUntil { !loading(map) && path(map.mMap).isNotEmpty() }
        // the same week with one reading that has no position, as EquipmentManager hands it on
        val readings = map.mapViewModel.coordinates.value.toMutableList()
        // Inserted at index 100: a reading with a temperature but no position. The map is cleared
        // first so only the redrawn path is counted.
        readings.add(100, EquipmentCoordinates().load(JSONObject().put("temperature", -18.5)))
        map.mMap.clear()
        map.mapViewModel.onGetEquipmentPath(readings.toTypedArray())
        // The positionless reading breaks the path into two polylines.
        AppDriver.waitUntil { held(map.mMap, "polylines").size == 2 }
        assertTrue(alarmSpansRed(map) > 0)
    }

    private fun signIn(login: String, password: String): Activity {
        AppDriver.useStandIn()
        val screen = AppDriver.open(LoginActivity::class.java)
        AppDriver.type(screen, R.id.loginEditText, login)
        AppDriver.type(screen, R.id.passwordEditText, password)
        screen.findViewById<View>(R.id.loginButton).performClick()
        return AppDriver.next(screen)
    }

    /** The home screen's bottom bar, nav_map. */
    private fun openMap(home: Activity): StoreMapActivity {
        // Without the two-second advance the click guard could swallow the selection.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        home.findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId = R.id.nav_map
        return AppDriver.next(home) as StoreMapActivity
    }

    private fun loading(map: StoreMapActivity) = map.findViewById<View>(R.id.mapLoadingConstraintLayout).visibility == View.VISIBLE

    /**
     * DetailsActivity's mMap is private; it is non-null once the map is ready.
     */
    private fun mapReady(details: DetailsActivity) =
        DetailsActivity::class.java.getDeclaredField("mMap").also { it.isAccessible = true }.get(details) != null

    /** What the map stand-in holds: its lists of markers, polygons, polylines and ground overlays. */
    private fun held(map: GoogleMap, what: String): List<*> =
        GoogleMap::class.java.getDeclaredField(what).also { it.isAccessible = true }.get(map) as List<*>

    /**
     * Keyed by thing id, with the marker's tag as value.
     */
    private fun markers(map: StoreMapActivity) =
        held(map.mMap, "markers").map { it as Marker }.associate { (it.tag as StoreMapData.Thing).id to it.tag as StoreMapData.Thing }

    private fun field(line: Polyline, name: String): Any =
        Polyline::class.java.getDeclaredField(name).also { it.isAccessible = true }.get(line)!!

    /**
     * The points of all polylines joined in drawing order, which alarmSpansRed relies on.
     */
    private fun path(map: GoogleMap) = held(map, "polylines").flatMap { field(it as Polyline, "points") as List<*> }

    /**
     * Checks that each drawn segment of the path is red exactly when its first reading falls in one
     * of the loaded alarms (span i colours segment i, as the map draws it), and counts the red ones.
     */
    private fun alarmSpansRed(map: StoreMapActivity): Int {
        val red = ContextCompat.getColor(map, R.color.break_alarms)
        // Only readings with both coordinates present and non-zero count, so index k here lines up
        // with point k of path().
        val times = map.mapViewModel.coordinates.value.filter { (it.locationX ?: 0.0) != 0.0 && (it.locationY ?: 0.0) != 0.0 }
            .map { it.detectTime!!.timestamp!! }
        var first = 0
        var count = 0
        // Example: with lines of 3 and 4 points, the first line checks times[0] and times[1], and
        // the second starts at first = 3 and checks times[3] to times[5].
        for (line in held(map.mMap, "polylines").map { it as Polyline }) {
            val spans = field(line, "spans") as List<*>
            val points = (field(line, "points") as List<*>).size
            for (i in 0 until points - 1) {
                // Segment i takes the colour of span i when there is one, otherwise the polyline's
                // own colour; the span's color field is private.
                val colour = if (i < spans.size) spans[i]!!.javaClass.getDeclaredField("color").also { it.isAccessible = true }.getInt(spans[i]) else field(line, "color") as Int
                assertEquals("segment ${first + i}", map.mapViewModel.checkAlarmTime(times[first + i]), colour == red)
                if (colour == red) count++
            }
            first += points
        }
        return count
    }

    /** A user's tap on the marker of the thing, on the map's view. */
    private fun tap(map: StoreMapActivity, thingId: Int) {
        val marker = held(map.mMap, "markers").map { it as Marker }.first { (it.tag as StoreMapData.Thing).id == thingId }
        // The projection turns the marker's LatLng into a pixel, and the map fragment's first
        // child receives DOWN and then UP at that pixel.
        val at = map.mMap.projection.toScreenLocation(marker.position)
        val view = (map.supportFragmentManager.findFragmentById(R.id.map)!!.view as ViewGroup).getChildAt(0)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x.toFloat(), at.y.toFloat(), 0))
        }
        // The tap counts only once the info panel is shown.
        AppDriver.waitUntil { map.findViewById<View>(R.id.map_details_info).isShown }
    }

    private fun rename(map: StoreMapActivity, edit: Int, text: Int, done: Int, name: String) {
        map.findViewById<View>(edit).performClick()
        AppDriver.type(map, text, name)
        map.findViewById<View>(done).performClick()
        // The next step waits until the loading layout is hidden again after done.
        AppDriver.waitUntil { !loading(map) }
    }

    /** The store filter, a row of the store list, and its result back to the map. */
    private fun chooseStore(map: StoreMapActivity, storeId: Int) {
        map.findViewById<View>(R.id.selectStoreFilter).performClick()
        // The filter starts an activity for a result. The test builds that activity from the
        // recorded intent, taps a row and passes the activity's result back to the map with
        // receiveResult.
        val started = shadowOf(map).nextStartedActivityForResult
        val select = AppDriver.open(Class.forName(started.intent.component!!.className) as Class<Activity>, started.intent)
        val list = select.findViewById<RecyclerView>(R.id.storesRecycler)
        layOut(list)
        // Takes the row's adapter position to be the store's index in
        // StoreDataManager.filteredStores.
        list.findViewHolderForAdapterPosition(StoreDataManager.filteredStores!!.indexOfFirst { it.storeId == storeId })!!.itemView.performClick()
        shadowOf(map).receiveResult(started.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        AppDriver.waitUntil { !loading(map) && markers(map).isNotEmpty() }
    }

    private fun layOut(view: View) {
        // Exact 480 by 2000 measure and layout, so the RecyclerView creates its rows and view
        // holders exist to click.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 2000)
    }
}
