package com.weltabex.easytemp.activities.authorization

import androidx.appcompat.app.AppCompatActivity
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.DataManager

/**
 * Base of the screens that end the sign-up and reset-password flows.
 */
abstract class AuthResultActivity : AppCompatActivity() {

    // The flow is over, so its hand-over data is dropped and login starts on a fresh task.
    protected fun backToLogin() {
        DataManager.clearAuthData()
        AppUtils.openActivityClear(this, LoginActivity::class.java)
    }
}
