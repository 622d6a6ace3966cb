package com.weltabex.easytemp

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import com.weltabex.easytemp.activities.ChooseEnvironmentActivity
import com.weltabex.easytemp.activities.ConfigActivity
import com.weltabex.easytemp.activities.MainActivity
import com.weltabex.easytemp.activities.SplashActivity
import com.weltabex.easytemp.activities.authorization.ChangePasswordActivity
import com.weltabex.easytemp.activities.authorization.LoginActivity
import com.weltabex.easytemp.notifications.EasyFirebaseMessagingService
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.DataStore
import com.zaldaro.syossdk.Permission
import com.zaldaro.syossdk.SyosAPI
import com.zaldaro.syossdk.Utils
import com.zaldaro.syossdk.restapi.ApiEndPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor
import javax.net.ssl.HttpsURLConnection

/** Opens the app from its launcher, as the user does, and returns the screen that it routes to. */
internal fun launch(): Activity {
    val app = RuntimeEnvironment.getApplication()
    return go(AppDriver.open(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)))
}

/** Follows the screen that [from] starts, as the system does: the new one opens and [from] stops. */
internal fun go(from: Activity): Activity =
    AppDriver.next(from).also { InstrumentationRegistry.getInstrumentation().callActivityOnStop(from) }

/** Lets the requests still in flight finish, so that their replies don't reach the next test's app. */
internal fun settle() = AppDriver.waitUntil {
    listOf(SyosAPI.executor, SyosAPI.loginExecutor).all { (it as ThreadPoolExecutor).activeCount == 0 && it.queue.isEmpty() }
}

/** A tap after the user has paused, so the app's click guards (SafeClickListener) let it through. */
internal fun tap(activity: Activity, id: Int) {
    ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
    activity.findViewById<View>(id).performClick()
}

/**
 * What Firebase Messaging does on a device when it gets the device's push token: it hands it to the
 * app's messaging service. Here no Play services issue one, so the test plays that part.
 */
internal fun pushTokenOfDevice(token: String) =
    Robolectric.setupService(EasyFirebaseMessagingService::class.java).onNewToken(token)

/** Types login and password on the login screen and taps the sign-in button. */
internal fun signIn(login: Activity, user: String, password: String) {
    AppDriver.type(login, R.id.loginEditText, user)
    AppDriver.type(login, R.id.passwordEditText, password)
    tap(login, R.id.loginButton)
}

/** Opens the settings screen from home's bottom bar. */
internal fun openSettings(home: Activity): Activity {
    home.findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId = R.id.nav_reports
    return go(home)
}

/** Starts the app on the stand-in, signs in and returns the screen that the sign-in opens. */
private fun signedIn(user: String, password: String): Activity {
    AppDriver.useStandIn()
    val login = launch()
    signIn(login, user, password)
    return go(login)
}

/**
 * The app's next process on the same files and preferences: the SDK's singletons go, Utils' static
 * HOST_URL is computed again as its class initializer does (from the SDK's saved environment), and
 * the application starts as TestEasyTempApplication starts it.
 */
private fun restart() {
    TestEasyTempApplication.newProcess()
    Utils.HOST_URL = "https://" + SyosAPI.getInstance().environment.rawHost
    RuntimeEnvironment.getApplication().onCreate()
}

/** The HTTP status that the stand-in answers to a GET of this path. */
private fun statusOf(path: String): Int =
    (URL("https://${AppDriver.HOST}$path").openConnection() as HttpsURLConnection).responseCode

internal fun fieldError(activity: Activity, id: Int): String? = activity.findViewById<TextInputLayout>(id).error?.toString()

@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {

    @After
    fun finishRequests() = settle()

    /** The environment list, laid out as on the screen. */
    private fun environmentList(chooser: Activity): RecyclerView {
        val list = chooser.findViewById<RecyclerView>(R.id.environments_list)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list
    }

    /** The titles of the environment list's rows. */
    private fun titles(chooser: Activity) = environmentList(chooser).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.environment_title).text.toString() }
    }

    private fun pickCustomEnvironment(chooser: Activity) {
        val list = environmentList(chooser)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
    }

    private fun dialogField(id: Int): EditText = ShadowDialog.getLatestDialog().findViewById(id)

    @Test
    fun customEnvironmentChosenFromLoginLogoSurvivesLogoutAndRestart() {
        AppDriver.standIn("POST", "/stand-in/reset")
        var login = launch()
        assertEquals(ApiEndPoint.EndPointType.PROD, SyosAPI.getInstance().environment.name)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        repeat(5) { login.findViewById<View>(R.id.loginImageView).performClick() }
        val chooser = go(login)
        assertTrue(chooser is ChooseEnvironmentActivity)
        AppDriver.waitUntil { !chooser.findViewById<View>(R.id.loadingLayout).isShown }

        pickCustomEnvironment(chooser)
        dialogField(R.id.host_edit).setText(AppDriver.HOST)
        dialogField(R.id.tcp_port_edit).setText("443")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.apply_button).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Production and the others stay in the list beside the custom entry
        assertEquals(listOf("Production", "Test", "Demo", "Custom"), titles(chooser))
        chooser.findViewById<View>(R.id.confirm_button).performClick()
        login = go(chooser)
        assertTrue(login is LoginActivity)

        // the next process starts on the custom environment and signs in at the stand-in
        restart()
        login = launch()
        assertEquals("https://localhost:443/restapi", SyosAPI.getInstance().environment.endpoint)
        assertEquals("https://localhost", Utils.HOST_URL)
        assertTrue(AppDriver.screenText(login).contains(login.getString(R.string.current_environment_info_text, "CUSTOM")))
        signIn(login, "ana", "ana@12345")
        assertTrue(go(login) is MainActivity)
        assertEquals("ana", AuthManager.getInstance().currentUser.login)
    }

    @Test
    fun signInWithPasswordRegistersThePushTokenAndOpensHome() {
        AppDriver.useStandIn()
        pushTokenOfDevice("fcm-a3")
        val login = launch()

        signIn(login, "ana", "wrong-password")
        AppDriver.waitUntil { ShadowToast.getTextOfLatestToast() == login.getString(R.string.login_error_text) }
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(AuthManager.getInstance().isLoggedIn)

        signIn(login, "ana", "ana@12345")
        assertTrue(go(login) is MainActivity)
        val auth = AuthManager.getInstance()
        assertTrue(auth.currentUser.canDisableAlarms() && auth.currentUser.getPermission(Permission.FeatureStoreMap))
        assertEquals(listOf(1L, 2L), auth.availableClients.map { it.id })
        AppDriver.waitUntil { SyosAPI.getUserPushStatus("fcm-a3").execute() == 0 }
        // the user reloaded from the server stays signed in with the same token
        val token = auth.apiToken
        var reloaded = false
        auth.updateCurrentUser { reloaded = true }
        AppDriver.waitUntil { reloaded }
        assertEquals("ana", auth.currentUser.login)
        assertEquals(token, auth.apiToken)
    }

    @Test
    fun logOutFromTheSettingsDrawerWipesTheUserAndKeepsTheEnvironment() {
        val config = openSettings(signedIn("ana", "ana@12345"))
        assertTrue(config is ConfigActivity)
        val token = AuthManager.getInstance().apiToken
        assertEquals(200, statusOf("/restapi/$token/user/getCurrent"))

        config.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_logout, 0)
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        assertTrue(go(config) is LoginActivity)
        assertNull(AuthManager.getInstance().currentUser)
        assertNull(DataStore.getInstance().loadData("besashi_user"))
        AppDriver.waitUntil { statusOf("/restapi/$token/user/getCurrent") == 403 }

        restart()
        assertTrue(launch() is LoginActivity)
        assertEquals("https://localhost:443/restapi", SyosAPI.getInstance().environment.endpoint)
        assertEquals("https://localhost", Utils.HOST_URL)
    }

    @Test
    fun loginChecksStopAtTheFirstBlankField() {
        val login = launch()
        tap(login, R.id.loginButton)
        assertEquals(login.getString(R.string.required_field), fieldError(login, R.id.loginInputLayout))
        assertNull(fieldError(login, R.id.passwordInputLayout))

        AppDriver.type(login, R.id.loginEditText, "ana")
        tap(login, R.id.loginButton)
        assertNull(fieldError(login, R.id.loginInputLayout))
        assertEquals(login.getString(R.string.required_field), fieldError(login, R.id.passwordInputLayout))
        AppDriver.waitUntil { true }
        assertNull(ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun customDialogNeedsAHostAndFillsTheRestWithDefaults() {
        AppDriver.standIn("POST", "/stand-in/reset")
        val chooser = AppDriver.open(ChooseEnvironmentActivity::class.java)
        pickCustomEnvironment(chooser)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.apply_button).performClick()
        assertEquals(chooser.getString(R.string.required_field), dialogField(R.id.host_edit).error)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        dialogField(R.id.host_edit).setText(AppDriver.HOST)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.apply_button).performClick()
        chooser.findViewById<View>(R.id.confirm_button).performClick()
        val env = SyosAPI.getInstance().environment
        assertEquals(listOf("https://localhost:443/restapi", 7777, "raw.example"), listOf(env.endpoint, env.udpPort, env.timeServer))

        // opened again, the editor shows the host and leaves the default values blank
        pickCustomEnvironment(AppDriver.open(ChooseEnvironmentActivity::class.java))
        assertEquals(listOf(AppDriver.HOST, "", "", ""), listOf(R.id.host_edit, R.id.scheme_edit, R.id.tcp_port_edit,
            R.id.api_endpoint_edit).map { dialogField(it).text.toString() })
    }

    @Test
    fun backFromTheForcedPasswordChangeLogsOut() {
        val change = signedIn("carla", "carla@123") as ChangePasswordActivity
        change.onBackPressedDispatcher.onBackPressed()
        assertTrue(go(change) is LoginActivity)
        assertFalse(AuthManager.getInstance().isLoggedIn)
        assertNull(DataStore.getInstance().loadData("besashi_user"))
    }

    @Test
    fun aRefusedTokenLogsOut() {
        val config = openSettings(signedIn("ana", "ana@12345"))
        AppDriver.waitUntil { !config.findViewById<View>(R.id.configuration_loading_layout).isShown }
        // the stand-in forgets every session: the next call's token is refused
        AppDriver.standIn("POST", "/stand-in/reset")
        config.findViewById<View>(R.id.alarmsNotificationsSwitch).performClick()
        assertTrue(go(config) is LoginActivity)
        assertNull(DataStore.getInstance().loadData("besashi_user"))
    }
}
