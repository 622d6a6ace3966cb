package com.weltabex.easytemp

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.RemoteMessage
import com.weltabex.easytemp.activities.AlarmDirectNavigationActivity
import com.weltabex.easytemp.activities.AlarmInfoActivity
import com.weltabex.easytemp.activities.ConfigActivity
import com.weltabex.easytemp.activities.DeeplinkActivity
import com.weltabex.easytemp.activities.MainActivity
import com.weltabex.easytemp.activities.NotificationListActivity
import com.weltabex.easytemp.activities.ScanActivity
import com.weltabex.easytemp.activities.SelectTicketReasonActivity
import com.weltabex.easytemp.activities.SocketActivity
import com.weltabex.easytemp.activities.StoreMapActivity
import com.weltabex.easytemp.activities.authorization.ChangePasswordActivity
import com.weltabex.easytemp.activities.authorization.LoginActivity
import com.weltabex.easytemp.activities.details.DetailsActivity
import com.weltabex.easytemp.notifications.EasyFirebaseMessagingService
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.SyosAPI
import com.zaldaro.syossdk.objects.BeaconState
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
class NotificationJobsTest {

    /** Starts the app from its launcher and signs in as ana on the login screen it reaches. */
    private fun signIn(): Activity {
        AppDriver.useStandIn()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = AppDriver.next(AppDriver.open(Class.forName(launch.component!!.className) as Class<Activity>, launch))
        AppDriver.type(screen, R.id.loginEditText, "ana")
        AppDriver.type(screen, R.id.passwordEditText, "ana@12345")
        screen.findViewById<View>(R.id.loginButton).performClick()
        return AppDriver.next(screen)
    }

    /**
     * Waits until the SDK's requests have been answered and their replies handled; after each test
     * too, so that no request of this one runs into the next one's fresh process.
     */
    @After
    fun settle() {
        val pool = SyosAPI.executor as ThreadPoolExecutor
        // quiet for several checks in a row: a pool thread that has taken a request is not yet counted active
        var quiet = 0
        AppDriver.waitUntil {
            quiet = if (pool.activeCount == 0 && pool.queue.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle) quiet + 1 else 0
            quiet >= 5
        }
    }

    /** Lays the screen out as the next frame would, so that lists show what their adapters hold. */
    private fun layOut(activity: Activity) {
        val screen = activity.window.decorView
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        screen.layout(0, 0, 1080, 4000)
    }

    private fun rows(list: Activity): List<String> {
        layOut(list)
        val recycler = list.findViewById<RecyclerView>(R.id.notification_recycler)
        return (0 until recycler.childCount).map { i ->
            val item = recycler.getChildAt(i)
            val header = item.findViewById<View>(R.id.notification_header)
            if (header.visibility == View.VISIBLE) "# " + item.findViewById<TextView>(R.id.header_text_view).text
            else item.findViewById<TextView>(R.id.notification_title).text.toString() + " | " +
                item.findViewById<TextView>(R.id.notification_info).text
        }
    }

    /** The section a notification's time falls in, by the calendar of this device. */
    private fun section(epochMs: Long): String {
        val day = Instant.ofEpochMilli(epochMs).atZone(ZoneId.systemDefault()).toLocalDate()
        val today = LocalDate.now()
        return "# " + if (day == today) "Today" else if (day == today.minusDays(1)) "Yesterday" else "Earlier"
    }

    /** The rows the list should show for the stand-in's notifications, newest first, in their sections. */
    private fun expectedRows(notifications: List<JSONObject>): List<String> {
        val rows = mutableListOf<String>()
        for (n in notifications) {
            section(n.getJSONObject("time").getLong("v")).takeIf { it !in rows }?.let { rows.add(it) }
            val place = "${n.getString("module_nickname")} at ${n.getString("store_name")}"
            rows.add(if (n.getString("type") == "mention") "${n.getString("mention_by_name")} mentioned you | ${n.getString("section_name")}, $place"
                else "New alarm | $place")
        }
        return rows
    }

    /** The signed-in user's notifications that the stand-in holds for a client. */
    private fun standInNotifications(clientId: Long = AuthManager.getInstance().currentUser.clientId): List<JSONObject> {
        val token = AuthManager.getInstance().currentUser.token
        val data = JSONObject(AppDriver.standIn("GET", "/restapi/$token-$clientId/report/getUserNotifications")).getJSONArray("data")
        return (0 until data.length()).map { data.getJSONObject(it) }
    }

    /** Opens the notifications list from the home screen's bell, once it has loaded and its socket is connected. */
    private fun openList(main: Activity): NotificationListActivity {
        shadowOf(main).clickMenuItem(R.id.notificationMenuButton)
        val list = AppDriver.next(main) as NotificationListActivity
        AppDriver.waitUntil { list.findViewById<View>(R.id.notifications_list_loading_layout).visibility == View.GONE }
        val socket = SocketActivity::class.java.getDeclaredField("socket").apply { isAccessible = true }
        AppDriver.waitUntil { (socket.get(list) as Socket).connected() }
        return list
    }

    /** Another user comments on a ticket over socket.io, as the web app or another phone does. */
    private fun comment(login: String, password: String, ticketId: Int, comment: String) {
        val user = JSONObject(AppDriver.standIn("GET", "/restapi/public/user/login?login=$login&password=" +
            URLEncoder.encode(URLEncoder.encode(password, "UTF-8"), "UTF-8")))
        val options = IO.Options.builder().setTransports(arrayOf("websocket"))
            .setAuth(mapOf("token" to "${user.getString("token")}-${user.getLong("client_id")}")).build()
        val socket = IO.socket(URI.create("wss://${AppDriver.HOST}"), options).connect()
        val ack = CountDownLatch(1)
        socket.emit("api:ticket.comment", JSONObject().put("ticket_id", ticketId).put("comment", comment), Ack { ack.countDown() })
        assertTrue(ack.await(10, TimeUnit.SECONDS))
        socket.close()
    }

    @Test
    fun notificationsList() {
        val list = openList(signIn())
        val notifications = standInNotifications()
        assertEquals(expectedRows(notifications), rows(list))

        // the filter dialog: alarms off leaves the mentions, both off leaves nothing
        shadowOf(list).clickMenuItem(R.id.filterNotificationsButton)
        val filter = ShadowDialog.getLatestDialog()
        filter.findViewById<CompoundButton>(R.id.alarmsNotificationsSwitch).performClick()
        assertEquals(expectedRows(notifications.filter { it.getString("type") == "mention" }), rows(list))
        filter.findViewById<CompoundButton>(R.id.mentionsNotificationsSwitch).performClick()
        assertEquals(emptyList<String>(), rows(list))
        assertTrue(list.findViewById<View>(R.id.no_notifications_text_view).isShown)
        filter.findViewById<CompoundButton>(R.id.alarmsNotificationsSwitch).performClick()
        filter.findViewById<CompoundButton>(R.id.mentionsNotificationsSwitch).performClick()
        filter.dismiss()

        // bruno mentions ana in a ticket's chat: the notification arrives over socket.io
        comment("bruno", "bruno@123", 7001, "@ana see the counter")
        val live = standInNotifications()
        assertEquals(notifications.size + 1, live.size)
        AppDriver.waitUntil { rows(list) == expectedRows(live) }

        // tapping the new mention marks it checked and opens Details of its thing
        val recycler = list.findViewById<RecyclerView>(R.id.notification_recycler)
        recycler.getChildAt(1).performClick()
        rows(list)
        assertEquals(Color.parseColor("#888888"), recycler.getChildAt(1).findViewById<TextView>(R.id.notification_title).currentTextColor)
        val details = shadowOf(list).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name, details.component!!.className)
        assertEquals(live[0].getInt("thing_id"), details.getIntExtra("com.weltabex.easytemp.THING_ID", 0))
        assertEquals(live[0].getInt("store_id"), details.getIntExtra("com.weltabex.syoseasy.PUSH_STORE_ID", 0))
        // an alarm opens AlarmInfo of its alarm
        val alarmRow = rows(list).indexOfFirst { it.startsWith("New alarm") }
        recycler.getChildAt(alarmRow).performClick()
        val info = AppDriver.next(list)
        assertTrue(info is AlarmInfoActivity)
        assertEquals(live.first { it.getString("type") == "ticket" }.getInt("alarm_id"),
            info.intent.getIntExtra("com.weltabex.easytemp.ALARM_ID", 0))
    }

    private fun storedSettings() = JSONObject(AppDriver.standIn("GET",
        "/restapi/${AuthManager.getInstance().apiToken}/user/getNotificationsEnabled")).getJSONObject("app")

    @Test
    fun pushSettings() {
        val main = signIn()
        main.findViewById<View>(R.id.nav_reports).performClick()
        val config = AppDriver.next(main) as ConfigActivity
        settle()
        val loading = config.findViewById<View>(R.id.configuration_loading_layout)
        assertEquals(View.GONE, loading.visibility)
        val switches = mapOf("break_ticket" to R.id.alarmsNotificationsSwitch, "ticket_mention" to R.id.mentionsNotificationsSwitch,
            "open_door_alarm" to R.id.openDoorAlarmsNotificationsSwitch, "gateway_nodata" to R.id.gateway_nodata_alarms_notifications_switch)
        val before = storedSettings()
        for ((type, id) in switches) assertEquals(type, before.getBoolean(type), config.findViewById<CompoundButton>(id).isChecked)
        for ((type, id) in switches) {
            config.findViewById<View>(id).performClick()
            assertEquals(View.VISIBLE, loading.visibility)
            settle()
            assertEquals(View.GONE, loading.visibility)
            assertEquals(type, !before.getBoolean(type), storedSettings().getBoolean(type))
        }

        // change password opens its screen in the settings' form
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        config.findViewById<View>(R.id.change_password_layout).performClick()
        val change = shadowOf(config).nextStartedActivity
        assertEquals(ChangePasswordActivity::class.java.name, change.component!!.className)
        assertTrue(change.getBooleanExtra("com.weltabex.syoseasy.CONFIG_CHANGE_PASSWORD", false))

        // log out, from the drawer, after confirming, leads to the login screen
        config.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_logout, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppDriver.next(config) is LoginActivity)
        assertNull(AuthManager.getInstance().currentUser)
    }

    /** Hands the service a data message as FCM does, and taps the notification it posts. */
    private fun push(service: EasyFirebaseMessagingService, data: Map<String, String>): Intent? {
        val system = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        val manager = shadowOf(system)
        val before = manager.allNotifications.toSet()
        service.onMessageReceived(RemoteMessage.Builder("easytemp@fcm.googleapis.com").setMessageId("m${data.hashCode()}").setData(data).build())
        val notification = manager.allNotifications.singleOrNull { it !in before } ?: return null
        assertTrue(system.getNotificationChannel(notification.channelId) != null)
        // only what the tap starts: screens left open here (the login screen) react to client switches
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        notification.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    private val pushText = mapOf("notificationTitle" to "EasyTemp", "notificationBody" to "Check the counter")

    @Test
    fun pushesAreRouted() {
        signIn()
        val service = Robolectric.buildService(EasyFirebaseMessagingService::class.java).create().get()

        // a break ticket goes through AlarmDirectNavigationActivity to the reasons of its ticket
        val tap = push(service, pushText + mapOf("type" to "break_ticket", "client_id" to "1", "alarm_id" to "9002",
            "store_id" to "10", "thing_id" to "1004"))!!
        val reasons = AppDriver.next(AppDriver.open(AlarmDirectNavigationActivity::class.java, tap))
        assertTrue(reasons is SelectTicketReasonActivity)
        // alarm 9002's ticket waits for a local service order, whose reasons it offers
        AppDriver.waitUntil { layOut(reasons); "Maintenance" in AppDriver.screenText(reasons) }

        // mentions, open doors and local service orders open Details of their thing
        for ((data, alarmId) in listOf(
            mapOf("type" to "ticket_mention", "client_id" to "1", "store_id" to "10", "thing_id" to "1001") to 0,
            mapOf("type" to "open_door_alarm", "clientId" to "1", "store_id" to "10", "thingId" to "1002") to 0,
            mapOf("type" to "service_order_local", "client_id" to "1", "alarm_id" to "9004", "store_id" to "10", "thing_id" to "1003") to 9004)) {
            val details = push(service, pushText + data)!!
            assertEquals(DetailsActivity::class.java.name, details.component!!.className)
            assertEquals(data["type"], details.getStringExtra("com.weltabex.syoseasy.PUSH_TYPE"))
            assertEquals((data["thing_id"] ?: data["thingId"])!!.toInt(), details.getIntExtra("com.weltabex.easytemp.THING_ID", 0))
            assertEquals(10, details.getIntExtra("com.weltabex.syoseasy.PUSH_STORE_ID", 0))
            assertEquals(alarmId, details.getIntExtra("com.weltabex.easytemp.ALARM_ID", 0))
        }
        // a second push reaches the open Details: it reloads as that push, which opens its alarm, and lists the door once
        val open = Robolectric.buildActivity(DetailsActivity::class.java, push(service, pushText + mapOf("type" to "ticket_mention",
            "client_id" to "1", "store_id" to "10", "thing_id" to "1001"))).setup()
        AppDriver.waitUntil { open.get().binding.doorsRecyclerView?.adapter?.itemCount == 1 }
        open.newIntent(push(service, pushText + mapOf("type" to "service_order_local", "client_id" to "1", "alarm_id" to "9001",
            "store_id" to "10", "thing_id" to "1001")))
        var alarm: Intent? = null
        AppDriver.waitUntil { alarm = shadowOf(open.get()).nextStartedActivity; alarm != null }
        assertEquals(9001, alarm!!.getIntExtra("com.weltabex.easytemp.ALARM_ID", 0))
        assertEquals(1, open.get().binding.doorsRecyclerView?.adapter?.itemCount)
        open.pause().stop().destroy()

        // the legacy push names the alarm's kind
        val legacy = push(service, mapOf("alarm_type" to "break", "clientId" to "1", "thingId" to "1004", "section_name" to "Açougue",
            "module_instance_id" to "000102", "store_name" to "Loja Centro", "store_state" to "SP"))!!
        assertEquals(DetailsActivity::class.java.name, legacy.component!!.className)
        assertEquals(1004, legacy.getIntExtra("com.weltabex.easytemp.THING_ID", 0))
        assertEquals(BeaconState.RISK, legacy.getSerializableExtra("com.weltabex.easytemp.ALARM_TYPE"))
        // a legacy open door without its start time tells 50 minutes, and the break's notification still opens its own thing
        val door = push(service, mapOf("alarm_type" to "open_door", "clientId" to "1", "thingId" to "1002",
            "module_instance_id" to "000102", "store_name" to "Loja Centro", "store_state" to "SP"))!!
        assertEquals(1002, door.getIntExtra("com.weltabex.easytemp.THING_ID", 0))
        val posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications
        assertTrue(posted.any { it.extras.getCharSequence("android.text").toString().startsWith("Door open for 50 min") })
        posted.first { it.extras.getCharSequence("android.text").toString().startsWith("Section Açougue") }.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1004, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getIntExtra("com.weltabex.easytemp.THING_ID", 0))

        // a gateway without data opens home on the gateway's store
        val gateway = push(service, pushText + mapOf("type" to "gateway_nodata", "client_id" to "1", "alarm_id" to "9005", "store_id" to "11"))!!
        val home = AppDriver.open(MainActivity::class.java, gateway)
        AppDriver.waitUntil { home.findViewById<TextView>(R.id.store_name_main_title).text == "Atacado Norte" }

        // a new token is registered with the backend for the signed-in user
        service.onNewToken("fcm-token-a25")
        settle()
        assertTrue(JSONObject(post("/restapi/${AuthManager.getInstance().apiToken}/user/getUserPushStatus",
            JSONObject().put("fcm_token", "fcm-token-a25"))).getBoolean("result"))
    }

    private fun post(path: String, body: JSONObject): String {
        val connection = URL("https://${AppDriver.HOST}$path").openConnection() as HttpsURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        return connection.inputStream.bufferedReader().readText()
    }

    /** Resolves a link as the system does when the user opens it, and opens the screen it resolves to. */
    private fun openLink(url: String): Activity {
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
        val target = RuntimeEnvironment.getApplication().packageManager.resolveActivity(view, 0)!!.activityInfo
        assertEquals(DeeplinkActivity::class.java.name, target.name)
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        return AppDriver.open(DeeplinkActivity::class.java, view.setClassName(target.packageName, target.name))
    }

    @Test
    fun deepLinks() {
        // signed out, a link goes to the web app's host, which the app's filter leaves to the browser
        AppDriver.useStandIn()
        val signedOut = openLink("https://app.api.example/web/admin/store-map?stores=11")
        assertBrowser("https://web.api.example/web/admin/store-map?stores=11", shadowOf(signedOut).nextStartedActivity)

        signIn()
        val map = AppDriver.next(openLink("https://app.api.example/web/admin/store-map?stores=11"))
        assertTrue(map is StoreMapActivity)
        AppDriver.waitUntil { layOut(map); "Atacado Norte" in AppDriver.screenText(map) }
        val alarm = AppDriver.next(openLink("https://app.api.example/web/report/alarm_2?alarm_id=9001"))
        assertTrue(alarm is AlarmInfoActivity)
        AppDriver.waitUntil { layOut(alarm); "Alarm #9001" in AppDriver.screenText(alarm) && alarm.findViewById<View>(R.id.chart_progress).visibility == View.GONE }
        // an alarm that the backend doesn't know goes to the web host
        val missing = AppDriver.next(openLink("https://app.api.example/web/report/alarm_2?alarm_id=99999"))
        AppDriver.waitUntil { missing.isFinishing }
        assertBrowser("https://web.api.example/web/report/alarm_2?alarm_id=99999", shadowOf(missing).nextStartedActivity)
        // a path under the filter's prefixes that the app has no screen for
        val other = openLink("https://app.api.example/web/report/alarm_2/pdf?alarm_id=9001")
        assertBrowser("https://web.api.example/web/report/alarm_2/pdf?alarm_id=9001", shadowOf(other).nextStartedActivity)
        assertTrue(other.isFinishing)
    }

    private fun assertBrowser(url: String, started: Intent) {
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(url, started.dataString)
        assertNull(RuntimeEnvironment.getApplication().packageManager.resolveActivity(started, 0))
    }

    private fun latestMessage(): String? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun noInternetWarning() {
        val main = signIn()
        val noInternet = main.getString(R.string.no_internet_connection_error_text)
        // the device's network reaches the internet
        val connectivity = main.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetwork!!
        shadowOf(connectivity).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })

        // the scanner opens without a warning
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        main.findViewById<View>(R.id.nav_qr_code_scan).performClick()
        val scan = Robolectric.buildActivity(ScanActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        assertNull(latestMessage())
        // the home screen, started, hears the network go
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(noInternet, latestMessage())
        ShadowDialog.getLatestDialog().dismiss()

        // the scanner, in the background while the network went, checks again when it comes back
        scan.pause().stop()
        shadowOf(connectivity).removeNetwork(network)
        scan.restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(noInternet, latestMessage())
    }

    @Test
    fun deepLinksSendWhatTheAppCannotOpenToTheWebHost() {
        AppDriver.useStandIn()
        // the web host's first label comes from fallback_domain; "app" or a value that is no host
        // label becomes "web", so the browser's link does not come back to the app
        for ((fallback, host) in listOf("staging" to "staging", "app" to "web", "evil.example/x" to "web")) {
            val link = "https://app.api.example/web/admin/store-map?stores=11&fallback_domain=$fallback"
            assertBrowser(link.replace("app.api.example", "$host.api.example"), shadowOf(openLink(link)).nextStartedActivity)
        }
        signIn()
        val noId = openLink("https://app.api.example/web/admin/store-map?stores=all")
        assertBrowser("https://web.api.example/web/admin/store-map?stores=all", shadowOf(noId).nextStartedActivity)
    }

    @Test
    fun pushesAndLinksSwitchToTheClientTheyName() {
        signIn()
        settle() // the home screen's stores are loaded before a push switches the client
        val service = Robolectric.buildService(EasyFirebaseMessagingService::class.java).create().get()
        val user = AuthManager.getInstance()
        // a mention in client 2's fleet switches to client 2
        assertTrue(push(service, pushText + mapOf("type" to "ticket_mention", "client_id" to "2", "store_id" to "20", "thing_id" to "2001")) != null)
        settle()
        assertEquals(2L, user.currentUser.clientId)
        // the legacy push switches back to client 1
        assertTrue(push(service, mapOf("alarm_type" to "break", "clientId" to "1", "thingId" to "1004")) != null)
        settle()
        assertEquals(1L, user.currentUser.clientId)
        // a client the user has no access to: the push is dropped on both paths
        assertNull(push(service, pushText + mapOf("type" to "ticket_mention", "client_id" to "3", "store_id" to "12", "thing_id" to "1001")))
        assertNull(push(service, mapOf("alarm_type" to "break", "clientId" to "3", "thingId" to "1004")))
        assertEquals(1L, user.currentUser.clientId)
        // a link naming client 2 switches before opening its screen
        openLink("https://app.api.example/web/report/alarm_2?alarm_id=9006&client_id=2")
        // the login screen, left open here, answers the switch by opening home as well
        val alarm = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .first { it.component?.className == AlarmInfoActivity::class.java.name }
        assertEquals(9006, alarm.getIntExtra("com.weltabex.easytemp.ALARM_ID", 0))
        settle()
        assertEquals(2L, user.currentUser.clientId)
    }

    @Test
    fun socketNotificationsOfAnotherClientStayOutOfTheList() {
        val list = openList(signIn())
        // notification rows only: the first notification of the day brings its "Today" header with it
        fun items() = rows(list).count { !it.startsWith("# ") }
        val shown = items()
        val otherClient = standInNotifications(2).size
        // diego mentions ana in client 2's fleet, then bruno in client 1's store
        comment("diego", "diego@123", 7006, "@ana look")
        comment("bruno", "bruno@123", 7001, "@ana look")
        assertEquals(otherClient + 1, standInNotifications(2).size)
        AppDriver.waitUntil { items() > shown }
        assertEquals(shown + 1, items())
        assertTrue(rows(list)[1].startsWith("Bruno Lima mentioned you"))
    }
}
