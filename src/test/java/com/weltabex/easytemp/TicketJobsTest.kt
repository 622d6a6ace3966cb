/*
 * Drives the alarm ticket screens under Robolectric the way a user would. A test signs in through
 * the login screen and then builds each further screen as an ActivityController on the screens
 * stack, where show stops the screen below and follow turns the intent a screen started into the
 * next screen, honouring CLEAR_TOP. The tests check the ticket's text, chart, map and mention
 * popup, exchange live comments with a second socket.io client opened by otherClient, and walk the
 * fix flow through the reason and comment screens back to the ticket. After each test, closeAll
 * ends the stacked screens and every socket opened.
 */
package com.weltabex.easytemp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.CombinedChart
import com.weltabex.easytemp.activities.AlarmInfoActivity
import com.weltabex.easytemp.activities.DeeplinkActivity
import com.weltabex.easytemp.activities.SelectTicketReasonActivity
import com.weltabex.easytemp.activities.TicketCommentActivity
import com.weltabex.easytemp.activities.authorization.LoginActivity
import com.zaldaro.syossdk.AuthManager
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The alarm ticket with chart, map and live comments, resolving an alarm ticket, and their rules. */
@RunWith(RobolectricTestRunner::class)
class TicketJobsTest {

    /**
     * A getter, so each use reads the application Robolectric created for the current test rather
     * than one captured earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Screens shown in this test, oldest first; the last entry is the one in front, and show and
     * follow keep each controller's lifecycle in step with that order.
     */
    private val screens = mutableListOf<ActivityController<out Activity>>()
    /**
     * Every other-user socket opened by otherClient, so closeAll can close them and no connection
     * outlives its test.
     */
    private val sockets = mutableListOf<Socket>()

    @After
    fun closeAll() {
        // Only the front screen is still started and resumed, so only it is paused and stopped
        // before all are destroyed newest first, as a back stack unwinds.
        screens.lastOrNull()?.pause()?.stop()
        screens.reversed().forEach { it.destroy() }
        sockets.forEach { it.close() }
    }

    private fun signIn(login: String, password: String) {
        AppDriver.useStandIn()
        val screen = AppDriver.open(LoginActivity::class.java)
        AppDriver.type(screen, R.id.loginEditText, login)
        AppDriver.type(screen, R.id.passwordEditText, password)
        screen.findViewById<View>(R.id.loginButton).performClick()
        AppDriver.next(screen)
        // Each read of nextStartedActivity removes that intent, so draining the queue here leaves
        // follow to see only intents started after sign-in.
        while (shadowOf(app).nextStartedActivity != null) Unit // the screens that signing in and out start beside
        // SafeClickListener ignores clicks within a second of boot
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
    }

    /** Shows a screen over the current one, which the system stops. */
    private fun <T : Activity> show(cls: Class<T>, intent: Intent): T {
        // The previous front screen is stopped but not destroyed, so it stays in screens and a
        // later CLEAR_TOP in follow can still find and end it.
        screens.lastOrNull()?.pause()?.stop()
        // setup drives the new controller through create, start, resume and visible, so the
        // returned activity is in front and laid out.
        return Robolectric.buildActivity(cls, intent).also { screens.add(it) }.setup().get()
    }

    /** Shows the screen that [from] starts; with CLEAR_TOP the screens from the one of its class up end first. */
    private fun follow(from: Activity): Activity {
        var intent: Intent? = null
        // The condition consumes the intent as it reads it, so the intent is kept in a local
        // variable for the steps below.
        AppDriver.waitUntil { intent = shadowOf(from).nextStartedActivity; intent != null }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent!!.component!!.className) as Class<Activity>
        // Index of the newest stacked screen of the started class, or -1 when none is on the
        // stack, in which case CLEAR_TOP is ignored.
        val top = screens.indexOfLast { it.get().javaClass == cls }
        // Example: with the stack [ticket, reasons, comment], the comment screen starts the ticket
        // with CLEAR_TOP, so top is 0. The comment screen is stopped, all three are destroyed
        // newest first, and show builds a fresh ticket on the empty stack.
        if (intent!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 && top >= 0) {
            screens.last().pause().stop()
            while (screens.size > top) screens.removeAt(screens.size - 1).destroy()
        }
        return show(cls, intent!!)
    }

    /**
     * Opens the ticket for alarmId by intent extra instead of a deep link, and returns only after
     * loaded sees both spinners gone.
     */
    private fun openAlarm(alarmId: Int): AlarmInfoActivity {
        val info = show(AlarmInfoActivity::class.java,
            Intent(app, AlarmInfoActivity::class.java).putExtra("com.weltabex.easytemp.ALARM_ID", alarmId))
        loaded(info)
        return info
    }

    private fun loaded(info: AlarmInfoActivity) = AppDriver.waitUntil {
        // Counts as loaded only when the detail loading layout and the chart progress are both
        // GONE; INVISIBLE does not satisfy it.
        listOf(R.id.detail_loading_layout, R.id.chart_progress).all { info.findViewById<View>(it).visibility == View.GONE }
    }

    /**
     * Substring match, so the text needs to appear within any one string of the screen, not as a
     * whole entry.
     */
    private fun shows(screen: Activity, text: String) = AppDriver.screenText(screen).any { it.contains(text) }

    /** The logins that the mention popup offers, or null when none is shown. */
    private fun offeredMentions(): List<String>? {
        // A dismissed popup that is still the latest one gives null here, the same as no popup at
        // all.
        val popup = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing } ?: return null
        val list = popup.contentView.findViewById<RecyclerView>(R.id.mentions)
        // The list is measured and laid out by hand so the RecyclerView binds its rows before they
        // are read. The width is an exact 400 px and the height unbounded, so every row is
        // created, not only those that fit a fixed height.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.mention).text.toString() }
    }

    /** Another user's socket.io client in the room of [ticketId]; the notifications it receives go to [notifications]. */
    private fun otherClient(login: String, password: String, ticketId: Int, notifications: MutableList<Any>): Socket {
        // The password is URL-encoded twice before it goes into the query; for example, "@"
        // becomes %40 and then %2540.
        val encoded = URLEncoder.encode(URLEncoder.encode(password, "UTF-8"), "UTF-8")
        // The login reply supplies token and client_id, which the socket auth joins as
        // "token-client_id".
        val user = JSONObject(URL("https://${AppDriver.HOST}/restapi/public/user/login?login=$login&password=$encoded").readText())
        val options = IO.Options.builder().setTransports(arrayOf("websocket"))
            .setAuth(mapOf("token" to "${user.getString("token")}-${user.getInt("client_id")}")).build()
        val socket = IO.socket(URI.create("wss://${AppDriver.HOST}"), options).also { sockets.add(it) }
        // Every argument of each notification event is added, so the list grows by one entry per
        // argument, not per event.
        socket.on("notification") { notifications.addAll(it) }
        var joined = false
        // The ack sets joined, and the wait below returns only once the join to room
        // ticket:ticketId is acknowledged, so the caller never emits before that.
        socket.connect().emit("room:join", JSONObject().put("room", "ticket:$ticketId"), Ack { joined = true })
        AppDriver.waitUntil { joined }
        return socket
    }

    @Test
    fun alarmFromDeepLinkShowsTicketChartMapAndLiveComments() {
        signIn("ana", "ana@12345")
        // The deep link carries the alarm id in its alarm_id query parameter; DeeplinkActivity
        // then starts the ticket screen that follow picks up.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.localhost/web/report/alarm_2?alarm_id=9001"))
        val info = follow(show(DeeplinkActivity::class.java, link)) as AlarmInfoActivity
        val chart = info.findViewById<CombinedChart>(R.id.chart)
        // The safe calls keep the wait going while mMap or its camera position is still null; zoom
        // 10 on the map marks it as placed.
        AppDriver.waitUntil { chart.data != null && info.mMap?.cameraPosition?.zoom == 10f }

        assertTrue(AppDriver.screenText(info).containsAll(listOf("[Alarm #9001]", "Laticínios - sensor", "0 °C to 5 °C",
            "Aberto", "Alarme aberto há 2 horas")))
        assertTrue(chart.data.entryCount > 0)
        // with the door openings of 1002, the module's other thing
        assertTrue(chart.data.barData.entryCount > 0)
        assertTrue(shows(info, "o balcão está sem porta fechando direito"))

        val notifications = CopyOnWriteArrayList<Any>()
        // The second user joins room 7001, the ticket behind alarm 9001, to receive the mention
        // notification and later post a comment.
        val bruno = otherClient("bruno", "bruno@123", 7001, notifications)
        val edit = info.findViewById<EditText>(R.id.edit_chat_message)
        edit.append("@")
        // A bare "@" offers all three logins, and the next fragment narrows the list to one.
        // Clicking that row turns the typed text into the full mention followed by a space, as the
        // later assertion on the whole text shows.
        assertEquals(listOf("ana", "bruno", "carla"), offeredMentions())
        edit.append("br")
        assertEquals(listOf("bruno"), offeredMentions())
        shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.mentions).getChildAt(0).performClick()
        edit.append("confira o compressor")
        assertEquals("@bruno confira o compressor", edit.text.toString())
        info.findViewById<View>(R.id.send_message).performClick()
        // The mention is shown in the sent comment as the user's display name followed by a narrow
        // no-break space, and the other client must also have received a notification.
        AppDriver.waitUntil { shows(info, "Bruno Lima\u202f confira o compressor") && notifications.isNotEmpty() }

        // A comment emitted by the other client over its socket has to reach the open screen
        // without any reload.
        bruno.emit("api:ticket.comment", JSONObject().put("ticket_id", 7001).put("comment", "Compressor trocado"))
        AppDriver.waitUntil { shows(info, "Compressor trocado") }
    }

    // A fleet has no floor plan: the ticket says so beside its chart.
    @Test
    fun vehicleAlarmShowsNoMap() {
        signIn("diego", "diego@123")
        val info = openAlarm(9007)
        AppDriver.waitUntil { info.findViewById<View>(R.id.noMapTextView).visibility == View.VISIBLE }
        // The chart still has data for a vehicle, even though the map is replaced by the
        // noMapTextView note.
        assertTrue(info.findViewById<CombinedChart>(R.id.chart).data.entryCount > 0)
    }

    /** Fixes the ticket on [info] as the user does; [offered] are the reasons the screen must list. */
    private fun resolve(info: AlarmInfoActivity, offered: List<String>, reason: String, observation: String): AlarmInfoActivity {
        // The fix button starts the reason list, which follow stacks on top of the ticket.
        info.findViewById<View>(R.id.alarmFixButton).performClick()
        val reasons = follow(info) as SelectTicketReasonActivity
        val list = reasons.findViewById<RecyclerView>(R.id.ticket_reasons_list)
        // A lambda, so the rows are read again on each call: the RecyclerView has no children
        // until the reasons load.
        val radios = { (0 until list.childCount).map { list.getChildAt(it).findViewById<RadioButton>(R.id.radioButton) } }
        AppDriver.waitUntil { radios().isNotEmpty() }
        assertEquals(offered, radios().map { it.text.toString() })
        // Clicking a reason starts the comment screen, which follow then stacks.
        radios().first { it.text == reason }.performClick()

        val comment = follow(reasons) as TicketCommentActivity
        assertTrue(shows(comment, reason))
        val send = comment.findViewById<Button>(R.id.send_resolve_ticket_button)
        // Sending stays disabled until an observation is typed.
        assertFalse(send.isEnabled)
        AppDriver.type(comment, R.id.comment_edit_text, observation)
        assertTrue(send.isEnabled)
        send.performClick()
        // Sending starts a ticket screen; follow rebuilds it and, if the intent has CLEAR_TOP,
        // first ends the stacked ticket and the screens above it.
        val back = follow(comment) as AlarmInfoActivity
        loaded(back)
        return back
    }

    @Test
    fun fixButtonSolvesTicketWithReasonAndObservation() {
        signIn("ana", "ana@12345")
        // The reason list shows English labels while the resolved ticket shows the Portuguese one,
        // so the check below looks for the translated reason on the same line as the observation.
        val back = resolve(openAlarm(9001), listOf("Excessive Products", "Prolonged Door Opening", "Stopped For Cleaning",
            "Call Maintainer", "Operational Problem"), "Excessive Products", "Produtos retirados do balcão")

        val dialog = ShadowDialog.getLatestDialog()
        // The dialog that follows a fix is recognised by its close_fixed_dialog view.
        assertTrue(dialog.isShowing && dialog.findViewById<View>(R.id.close_fixed_dialog) != null)
        val screen = AppDriver.screenText(back)
        assertTrue(screen.contains("Resolvidos"))
        assertTrue(screen.any { it.contains("Produtos em excesso") && it.contains("Produtos retirados do balcão") })
        assertFalse(back.findViewById<View>(R.id.alarmFixButton).isShown)
    }

    // Anyone fixes an open ticket; once solved nobody, and while it waits for service only a maintainer, who then
    // picks a local service order reason whose order status is stored.
    @Test
    fun whoMayFixWhichTicketStatus() {
        signIn("ana", "ana@12345")
        val solved = openAlarm(9003)
        assertTrue(shows(solved, "Resolvidos"))
        assertFalse(solved.findViewById<View>(R.id.alarmFixButton).isShown)
        // Ticket 9002 is waiting for service, so this non-maintainer user gets no fix button
        // there.
        assertFalse(openAlarm(9002).findViewById<View>(R.id.alarmFixButton).isShown)

        // The session is ended through AuthManager before the second sign-in, so the maintainer's
        // login starts from a signed-out state.
        AuthManager.getInstance().logout()
        signIn("bruno", "bruno@123")
        val info = openAlarm(9002)
        assertTrue(shows(info, "Maintenance requested"))
        val back = resolve(info, listOf("Maintenance", "Call Maintainer"), "Maintenance", "Compressor substituído")
        // After the maintainer's fix, the ticket still shows the waiting-for-maintenance status
        // and the Fix alarm text again.
        assertTrue(shows(back, "Aguardando Manutenção"))
        assertTrue(shows(back, "Fix alarm"))
    }

    // The popup offers users for an "@" that starts a word, filtered by the text between it and the cursor.
    @Test
    fun mentionPopupOnlyForAnAtStartingAWord() {
        signIn("ana", "ana@12345")
        val edit = openAlarm(9001).findViewById<EditText>(R.id.edit_chat_message)
        // An "@" inside a word gives no popup, a fragment with no matching login gives none, and
        // "@CA" after a space matches a login case-insensitively.
        edit.append("ana@bom")
        assertNull(offeredMentions())
        edit.text.clear()
        edit.append("@zz")
        assertNull(offeredMentions())
        edit.text.clear()
        edit.append("oi @CA")
        assertEquals(listOf("carla"), offeredMentions())
        // Moving the cursor to position 2, before the "@", leaves no fragment to filter, so the
        // popup is gone.
        edit.setSelection(2)
        assertNull(offeredMentions())
    }
}
