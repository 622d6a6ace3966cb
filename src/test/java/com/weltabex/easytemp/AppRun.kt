package com.weltabex.easytemp

import android.app.Activity
import com.weltabex.easytemp.activities.authorization.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app under Robolectric from its launcher, as a user opens it, and prints what the
 * screen it reaches shows (see README). With -Deasytemp.host it uses the backend stand-in on that
 * host; with -Deasytemp.login and -Deasytemp.password it signs in on the login screen.
 * Not a test: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        System.getProperty("easytemp.host")?.let { AppDriver.useStandIn(it) }
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = AppDriver.open(Class.forName(launch.component!!.className) as Class<Activity>, launch)
        var screen = AppDriver.next(launcher)
        val login = System.getProperty("easytemp.login")
        if (login != null && screen is LoginActivity) {
            AppDriver.type(screen, R.id.loginEditText, login)
            AppDriver.type(screen, R.id.passwordEditText, System.getProperty("easytemp.password", ""))
            screen.findViewById<android.view.View>(R.id.loginButton).performClick()
            screen = AppDriver.next(screen)
        }
        // what the screen loads arrives over the network; let it settle before reading
        val settle = System.currentTimeMillis() + 3000
        AppDriver.waitUntil { System.currentTimeMillis() > settle }
        println("== ${screen.javaClass.simpleName}")
        AppDriver.screenText(screen).forEach { println(it) }
    }
}
