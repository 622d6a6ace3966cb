/*
 * Checks the cold start without a saved user. The launcher intent names SplashActivity, the splash
 * starts LoginActivity, and the login screen shows its fields and buttons with no environment
 * banner under PROD. The second test replaces the SDK instance with the second listed environment
 * and expects the TEST banner. Both tests build activities directly with Robolectric.
 */
package com.weltabex.easytemp

import android.view.View
import android.widget.TextView
import com.weltabex.easytemp.activities.SplashActivity
import com.weltabex.easytemp.activities.authorization.LoginActivity
import com.zaldaro.syossdk.SyosAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherRoutesToLoginWithoutSavedUser() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // The intent the splash started during setup; Robolectric records it but does not run it.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)

        // Builds the login screen from that very intent, as the system would.
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        for (id in listOf(R.id.loginEditText, R.id.passwordEditText, R.id.loginButton, R.id.create_account,
                R.id.resetPasswordTextView, R.id.ssoButton)) {
            assertTrue(login.findViewById<View>(id).isShown)
        }
        // PROD shows no environment banner
        assertNull(login.window.findViewById<View>(R.id.current_environment_info)?.takeIf { it.isShown })
    }

    @Test
    fun nonProductionEnvironmentShowsItsBanner() {
        // Replaced before the login screen is built, so the screen is created under that
        // environment.
        SyosAPI.replaceInstance(SyosAPI.environments[1])
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Searches the whole window, because the banner may sit outside the activity's content
        // view.
        val banner = login.window.findViewById<TextView>(R.id.current_environment_info)
        assertTrue(banner.isShown)
        assertEquals(login.getString(R.string.current_environment_info_text, "TEST"), banner.text.toString())
    }
}
