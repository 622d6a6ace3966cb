/*
 * Robolectric tests that drive the home screen after sign-in, the client and store pickers,
 * monitor equipment and a gateway push, then check texts, view visibilities and the intents each
 * tap starts. Every test begins with signInToHome, which calls AppDriver.useStandIn, signs in as
 * ana, builds MainActivity from the intent the login screen started, and waits until waitForHome
 * sees its four loading views gone. Pickers started for a result are run by hand and must be used
 * as a pair: followForResult builds the started screen and stops home, and backWithResult later
 * hands the picker's result to home and resumes it.
 */
package com.weltabex.easytemp

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.weltabex.easytemp.activities.DataloggerScanActivity
import com.weltabex.easytemp.activities.EXTRA_EQUIPMENT_ALARM_TYPE
import com.weltabex.easytemp.activities.EXTRA_SENSORS_TYPES
import com.weltabex.easytemp.activities.EquipmentListActivity
import com.weltabex.easytemp.activities.MainActivity
import com.weltabex.easytemp.activities.MonitorEquipmentActivity
import com.weltabex.easytemp.activities.NotificationListActivity
import com.weltabex.easytemp.activities.SelectClientActivity
import com.weltabex.easytemp.activities.SelectStoreActivity
import com.weltabex.easytemp.activities.SplashActivity
import com.weltabex.easytemp.activities.StoreSensorsActivity
import com.weltabex.easytemp.activities.authorization.LoginActivity
import com.weltabex.easytemp.activities.details.DetailsActivity
import com.weltabex.easytemp.notifications.EasyFirebaseMessagingService
import com.weltabex.easytemp.utils.StoreDataManager
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.NotificationsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The home screen after sign in, the client and store pickers, monitor equipment. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    @Test
    fun homeShowsTheClientsCountsFavouritesAndCardsThatOpenTheirLists() {
        // Only the activity is kept here, because this test never needs to drive home's lifecycle.
        val home = signInToHome().get()

        // The test expects the first entry that AppDriver.screenText returns for home to be the
        // signed-in client's name in brackets.
        assertEquals("[Mercado Bom Preço]", AppDriver.screenText(home)[0])
        assertEquals("Loja Centro", text(home, R.id.store_name_main_title))
        // store 10: 1001 critical, 1002 door open, 1003 without alarm, 1004 offline
        assertEquals(listOf("0", "1", "4", "25%"), listOf(R.id.break_alarms_count, R.id.open_doors_count,
            R.id.dashboard_count, R.id.dashboard_status).map { text(home, it) })
        // all five sensors of the client: none in a break (1004 is offline), the one door open, health the mean oee
        assertEquals(listOf("0", "0%", "1", "100%", "89%", "5"), listOf(R.id.alarms_card_count, R.id.alarms_card_status,
            R.id.open_door_card_count, R.id.open_door_card_status, R.id.equipment_health_percentage,
            R.id.store_card_count).map { text(home, it) })
        // For this client the vehicle card stays hidden; the client-switch test expects the
        // opposite, with the vehicle card shown and the store card gone.
        assertEquals(View.GONE, home.findViewById<View>(R.id.vehicle_card_include).visibility)
        // These row views are read once and reused at the end: the first one is clicked to open
        // details and the last one for its add_item_layout.
        val favourites = AppDriver.rows(home.findViewById(R.id.favorites_recycler_view))
        // favouriteNames keeps only rows whose item_card is visible, so the trailing add row is
        // left out of this list.
        assertEquals(listOf("Carnes - fundo", "Laticínios - sensor"), favouriteNames(home))
        // ana's notifications, fetched for the bell, count as unseen
        AppDriver.waitUntil { NotificationsManager.getInstance().newNotificationsCount > 0 }

        // Each call clicks and then takes the next intent recorded as started by home, which
        // removes it from the shadow's queue. Clicks must therefore be read back one by one, or a
        // later call would return an earlier card's intent.
        fun opens(view: View): Intent = view.performClick().let { shadowOf(home).nextStartedActivity }
        // Each card is expected to reach EquipmentListActivity with its own int extra: 1, 2, 3 and
        // 4 here; the vehicle card's 5 is checked in the client-switch test.
        for ((card, type) in listOf(R.id.alarms_card to 1, R.id.open_door_card to 2, R.id.disabled_alarms_layout to 3,
                R.id.store_card_include to 4)) {
            val intent = opens(home.findViewById(card))
            assertEquals(EquipmentListActivity::class.java.name, intent.component!!.className)
            assertEquals(type, intent.getIntExtra(EXTRA_EQUIPMENT_ALARM_TYPE, 0))
        }
        // The two store-level cards open StoreSensorsActivity instead, and carry a
        // MainActivity.LinkTypes value as a Serializable extra.
        for ((card, link) in listOf(R.id.break_alarms_card to MainActivity.LinkTypes.BREAK_ALARMS,
                R.id.open_doors_card to MainActivity.LinkTypes.OPEN_DOOR)) {
            val intent = opens(home.findViewById(card))
            assertEquals(StoreSensorsActivity::class.java.name, intent.component!!.className)
            assertEquals(link, intent.getSerializableExtra(EXTRA_SENSORS_TYPES))
        }
        // the dashboard's status rows: the open door row lists that state's sensors
        home.findViewById<View>(R.id.dashboard_card).performClick()
        // The dashboard click shows a dialog; find walks its decor view and returns the first
        // RecyclerView it meets, depth first.
        val statusRows = AppDriver.rows(find(ShadowDialog.getLatestDialog().window!!.decorView, RecyclerView::class.java)!!)
        // single throws unless exactly one status row carries the open-door label, so a duplicate
        // label would fail here too.
        val openDoorRow = statusRows.single { it.findViewById<TextView>(R.id.statusNameTextView).text == home.getString(R.string.open_door) }
        assertEquals("1", openDoorRow.findViewById<TextView>(R.id.countTextView).text.toString())
        assertEquals(MainActivity.LinkTypes.OPEN_DOOR, opens(openDoorRow).getSerializableExtra(EXTRA_SENSORS_TYPES))

        // favourites[0] is Carnes - fundo, the first name asserted above, so its details intent
        // must carry thing id 1003.
        val details = opens(favourites[0].findViewById(R.id.card_layout))
        assertEquals(DetailsActivity::class.java.name, details.component!!.className)
        assertEquals(1003, details.getIntExtra("com.weltabex.easytemp.THING_ID", 0))
        assertEquals(EquipmentListActivity::class.java.name, opens(favourites.last().findViewById(R.id.add_item_layout)).component!!.className)
        assertEquals(DataloggerScanActivity::class.java.name, opens(home.findViewById(R.id.datalogger_layout)).component!!.className)
        assertEquals(MonitorEquipmentActivity::class.java.name, opens(home.findViewById(R.id.monitor_equipment_layout)).component!!.className)
        // Menu items are clicked through the shadow, so the started intent is read directly and
        // not through opens.
        shadowOf(home).clickMenuItem(R.id.notificationMenuButton)
        assertEquals(NotificationListActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun clientMenuSwitchesTheClientAndHomeReloadsWithItsDataAndIcon() {
        // The controller is kept this time because the picker round trip needs home's pause, stop,
        // restart and resume.
        val home = signInToHome()
        // The client icon's centre pixel must first match the first client's colour, so the colour
        // change checked after the switch means something.
        waitForIcon(home.get(), 0xFFC62828.toInt())

        shadowOf(home.get()).clickMenuItem(R.id.clientMenuButton)
        // followForResult has already stopped home, so backWithResult below is what brings it back
        // to the front.
        val (intent, select) = followForResult(home)
        assertTrue(select.get() is SelectClientActivity)
        val clients = AppDriver.rows(select.get().findViewById(R.id.clientsRecycler))
        assertEquals(listOf("Mercado Bom Preço", "Frio Expresso Logística"),
            clients.map { it.findViewById<TextView>(R.id.clientName).text.toString() })
        clients[1].performClick()
        // The picker's result code and intent are read by backWithResult only after the picker has
        // begun finishing.
        AppDriver.waitUntil { select.get().isFinishing }
        backWithResult(home, intent, select.get())

        waitForHome(home.get())
        // The switch must change the clientId of AuthManager's current user, not just the texts on
        // screen.
        assertEquals(2L, AuthManager.getInstance().currentUser.clientId)
        assertEquals("[Frio Expresso Logística]", AppDriver.screenText(home.get())[0])
        assertEquals("Frota São Paulo", text(home.get(), R.id.store_name_main_title))
        // The fleet client is expected to show two vehicles on the vehicle card while the store
        // card is hidden, the reverse of the first test's layout.
        assertEquals("2", text(home.get(), R.id.vehicle_card_count))
        assertEquals(View.GONE, home.get().findViewById<View>(R.id.store_card_include).visibility)
        // the fleet's two vehicles are counted, and 2002's open temperature alarm is no "No alarms"
        assertEquals("2", text(home.get(), R.id.dashboard_count))
        assertEquals(View.GONE, home.get().findViewById<View>(R.id.no_alarms_card).visibility)
        // The icon is fetched again for the new client, so its centre pixel must now match the
        // second colour.
        waitForIcon(home.get(), 0xFF1565C0.toInt())
        home.get().findViewById<View>(R.id.vehicle_card_include).performClick()
        // The vehicle card opens the equipment list with alarm type 5.
        assertEquals(5, shadowOf(home.get()).nextStartedActivity.getIntExtra(EXTRA_EQUIPMENT_ALARM_TYPE, 0))
    }

    @Test
    fun chosenStoreFiltersTheScreensAndIsKeptAcrossRestarts() {
        val home = signInToHome()

        // the store picker, searched
        home.get().findViewById<View>(R.id.welcome_layout).performClick()
        // The welcome area starts the store picker for a result, so the same followForResult and
        // backWithResult pair is used.
        val (intent, select) = followForResult(home)
        assertTrue(select.get() is SelectStoreActivity)
        // The filter "norte" is expected to leave exactly one store, the one tapped next.
        AppDriver.type(select.get(), R.id.storeFilter, "norte")
        val stores = AppDriver.rows(select.get().findViewById(R.id.storesRecycler))
        assertEquals(listOf("Atacado Norte"), stores.map { it.findViewById<TextView>(R.id.storeName).text.toString() })
        stores[0].performClick()
        backWithResult(home, intent, select.get())
        waitForHome(home.get())
        assertEquals("Atacado Norte", text(home.get(), R.id.store_name_main_title))
        // store 11 holds 1005 alone, whose alarms are snoozed, and none of ana's favourites
        assertEquals("1", text(home.get(), R.id.dashboard_count))
        // The add-favourites hint shows because none of ana's favourites lie in the chosen store.
        assertEquals(View.VISIBLE, home.get().findViewById<View>(R.id.add_favorites_text).visibility)

        // the equipment list opens on that store; its title's dialog, searched, picks another
        home.get().findViewById<View>(R.id.equipment_card).performClick()
        // The cast throws if home started anything other than the equipment list.
        val list = AppDriver.next(home.get()) as EquipmentListActivity
        val equipment = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Both parts of the check are needed: the rows load asynchronously, and a non-empty
        // adapter alone could still hold the previous store's rows.
        AppDriver.waitUntil { equipment.adapter!!.itemCount > 0 && text(list, R.id.toolbar_title) == "Atacado Norte" }
        assertEquals(listOf("Frios - balcão"), equipmentNames(equipment))
        list.findViewById<View>(R.id.toolbar_title).performClick()
        // searchDialogAndPick only taps once its list holds a single name, so "centro" must match
        // one store.
        searchDialogAndPick(R.id.store_search_view, R.id.stores_list_view, "centro")
        // Three rows with a nickname are expected for Loja Centro once the title has changed.
        AppDriver.waitUntil { text(list, R.id.toolbar_title) == "Loja Centro" && equipmentNames(equipment).size == 3 }
        // the cold room names its sensors by their devices
        assertEquals(setOf("Laticínios - sensor", "0E-01 A0-50-03", "0E-01 A0-50-04"), equipmentNames(equipment).toSet())
        // back on home, which shows the store now chosen
        home.pause().stop().restart().resume()
        waitForHome(home.get())
        assertEquals("Loja Centro", text(home.get(), R.id.store_name_main_title))

        // a new process: the choice is still the user's
        StoreDataManager.clear()
        StoreDataManager.currentStoreId = 0
        val app = RuntimeEnvironment.getApplication()
        // Running the application's onCreate again makes the relaunch start the way a new process
        // would.
        app.onCreate()
        // The launcher's intent for the package opens the splash screen, which is expected to go
        // on to MainActivity by itself.
        val splash = AppDriver.open(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
        val restarted = AppDriver.next(splash) as MainActivity
        waitForHome(restarted)
        assertEquals("Loja Centro", text(restarted, R.id.store_name_main_title))
    }

    @Test
    fun monitorEquipmentListsIdNicknameAndStore() {
        val home = signInToHome().get()
        home.findViewById<View>(R.id.monitor_equipment_layout).performClick()
        val monitor = AppDriver.next(home)
        val list = monitor.findViewById<RecyclerView>(R.id.equipment_recycler_view)
        // Five rows are expected: every sensor of the client across both of its stores.
        AppDriver.waitUntil { list.adapter!!.itemCount == 5 }
        // The rows are compared as a set because their order isn't asserted. texts flattens each
        // row depth first, so each inner list follows the layout order: nickname, id, store.
        assertEquals(setOf(listOf("Laticínios - sensor", "1001", "Loja Centro"), listOf("Laticínios - porta", "1002", "Loja Centro"),
            listOf("Carnes - fundo", "1003", "Loja Centro"), listOf("Carnes - porta", "1004", "Loja Centro"),
            listOf("Frios - balcão", "1005", "Atacado Norte")), AppDriver.rows(list).map { texts(it) }.toSet())
    }

    @Test
    fun favouriteStarOnHomeRemovesTheFavourite() {
        val home = signInToHome().get()
        // This clicks the star on the first favourite row, Carnes - fundo.
        AppDriver.rows(home.findViewById(R.id.favorites_recycler_view))[0].findViewById<View>(R.id.favorite_star_button).performClick()
        // read back from the stand-in
        AppDriver.waitUntil { favouriteNames(home) == listOf("Laticínios - sensor") }
    }

    @Test
    fun gatewayPushOpensHomeOnItsStoreWithTheOnlineNotice() {
        signInToHome()
        // The service is created through Robolectric and handed a push whose data names the
        // gateway_nodata type, client 1 and store 11.
        Robolectric.setupService(EasyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage.Builder("easytemp")
            .setData(mapOf("type" to "gateway_nodata", "client_id" to "1", "alarm_id" to "0", "store_id" to "11")).build())
        val app = RuntimeEnvironment.getApplication()
        // single requires exactly one posted notification; savedIntent is the intent inside its
        // content PendingIntent, which a tap would send.
        val tapped = shadowOf(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single().contentIntent).savedIntent
        // Building home from that intent stands in for the user tapping the notification.
        val home = Robolectric.buildActivity(MainActivity::class.java, tapped).setup().get()
        waitForHome(home)
        assertEquals("Atacado Norte", text(home, R.id.store_name_main_title))
        // Home is expected to open on store 11, Atacado Norte, with the store-online notice
        // visible.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.store_online_message).visibility)
    }

    @Test
    fun clientIconDialogSearchedSwitchesTheClient() {
        val home = signInToHome().get()
        // imageView32 is the client icon that waitForIcon reads; tapping it opens the client
        // search dialog.
        home.findViewById<View>(R.id.imageView32).performClick()
        searchDialogAndPick(R.id.client_search_view, R.id.clients_list_view, "frio")
        // The title can change before the loading views hide, so waitForHome follows before the
        // counts are read.
        AppDriver.waitUntil { text(home, R.id.store_name_main_title) == "Frota São Paulo" }
        waitForHome(home)
        assertEquals(2L, AuthManager.getInstance().currentUser.clientId)
        assertEquals("2", text(home, R.id.vehicle_card_count))
    }

    /** Signs in on the login screen as ana and opens the home screen it starts, loaded. */
    private fun signInToHome(): ActivityController<MainActivity> {
        AppDriver.useStandIn()
        // The device clock moves on two seconds before the login screen opens.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        val login = AppDriver.open(LoginActivity::class.java)
        AppDriver.type(login, R.id.loginEditText, "ana")
        AppDriver.type(login, R.id.passwordEditText, "ana@12345")
        login.findViewById<View>(R.id.loginButton).performClick()
        var intent: Intent? = null
        // Each read of nextStartedActivity consumes the entry, so the lambda keeps the non-null
        // one in intent for use after the wait.
        AppDriver.waitUntil { intent = shadowOf(login).nextStartedActivity; intent != null }
        assertEquals(MainActivity::class.java.name, intent!!.component!!.className)
        // setup takes home through create, start and resume, with the login's intent as its start
        // intent.
        val home = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        waitForHome(home.get())
        return home
    }

    /** Waits until the stores, the shown store's counts, the cards and the favourites are loaded. */
    private fun waitForHome(home: Activity) = AppDriver.waitUntil {
        // Home counts as loaded only when all four loading views are GONE; if any of these ids is
        // missing from the layout, findViewById returns null and the check throws.
        listOf(R.id.mainLoadingConstraintLayout, R.id.progress_alarms_spinner, R.id.progressStoresSpinner, R.id.progressBar)
            .all { home.findViewById<View>(it).visibility == View.GONE }
    }

    /** Opens what [from] started for a result; [from] pauses and stops meanwhile, as on a device. */
    private fun followForResult(from: ActivityController<*>): Pair<Intent, ActivityController<Activity>> {
        // This consumes the start-for-result recorded on the shadow, and throws if nothing was
        // started that way.
        val started = shadowOf(from.get()).nextStartedActivityForResult.intent
        // The caller is paused before the new screen is set up and stopped only afterwards, the
        // order a device uses when one activity covers another.
        from.pause()
        @Suppress("UNCHECKED_CAST")
        val next = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started).setup()
        from.stop()
        return started to next
    }

    /** The finished activity's result reaches [to], which comes back to the front. */
    private fun backWithResult(to: ActivityController<*>, intent: Intent, finished: Activity) {
        // The shadow passes the finished screen's result code and intent to the caller's
        // onActivityResult for the request that matches intent.
        shadowOf(to.get()).receiveResult(intent, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
        // The caller comes back through restart and then resume, as it does on a device.
        to.restart().resume()
    }

    /** Types into the shown dialog's search and taps the one name left in its list. */
    private fun searchDialogAndPick(searchId: Int, listId: Int, query: String) {
        val dialog = ShadowDialog.getLatestDialog()
        // With submit false, the query only filters the dialog's list.
        dialog.findViewById<SearchView>(searchId).setQuery(query, false)
        val names = dialog.findViewById<ListView>(listId)
        // This never holds if the query leaves more than one name, or none.
        AppDriver.waitUntil { names.adapter.count == 1 }
        // The click goes to position 0 with a row view built by the adapter, as a tap on that row
        // would.
        names.performItemClick(names.adapter.getView(0, null, names), 0, 0)
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Waits for the client icon, in its colour, over the network; the image loader's delays run on the device's clock. */
    private fun waitForIcon(home: Activity, colour: Int) = AppDriver.waitUntil {
        // Each check moves the clock on 100 ms, so the image loader's delayed work gets to run.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100))
        (home.findViewById<ImageView>(R.id.imageView32).drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) } == colour
    }

    private fun favouriteNames(home: Activity) =
        AppDriver.rows(home.findViewById(R.id.favorites_recycler_view)).filter { it.findViewById<View>(R.id.item_card).visibility == View.VISIBLE }
            .map { it.findViewById<TextView>(R.id.nickname).text.toString() }

    /**
     * mapNotNull skips rows without an equipment_nickname view, so only equipment rows are named.
     */
    private fun equipmentNames(list: RecyclerView) = AppDriver.rows(list).mapNotNull { it.findViewById<TextView>(R.id.equipment_nickname)?.text?.toString() }

    /**
     * Button and other TextView subclasses match the first branch, so their labels are collected
     * too.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first search: the root itself counts when it is an instance of cls; otherwise the
     * first match among the children is returned.
     */
    private fun <T : View> find(root: View, cls: Class<T>): T? = when {
        cls.isInstance(root) -> cls.cast(root)
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), cls) }
        else -> null
    }
}
