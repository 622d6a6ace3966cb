/*
 * Starts sign-up from the personal data form by sending the phone and email given to
 * beginVerification to AuthManager. When the session arrives it is stored in DataManager.session
 * and SignupCodeActivity opens, and that screen later reads the same session. An error reported
 * through onSignupError hides pdfProgressBar and shows the error. The other delegate callbacks are
 * ignored.
 */
package com.weltabex.easytemp.activities.authorization.signup

import android.content.Intent
import android.view.View
import com.weltabex.easytemp.activities.authorization.PersonalDataFormActivity
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.DataManager
import com.zaldaro.syossdk.AppUser
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.objects.UserNotificationSettings

class SignupDataActivity : PersonalDataFormActivity() {

    override fun beginVerification(phone: String, email: String) {
        binding.pdfProgressBar.visibility = View.VISIBLE
        AuthManager.getInstance().beginVerification(phone, email, true)
    }

    override fun onBeginVerificationResult(session: String?) {
        binding.pdfProgressBar.visibility = View.GONE
        // The code screen opens for every result, including a null session, and the session is
        // stored before that screen starts.
        DataManager.session = session
        startActivity(Intent(this, SignupCodeActivity::class.java))
    }

    override fun onSignupError(error: Exception?) {
        binding.pdfProgressBar.visibility = View.GONE
        AppUtils.showError(this, error, logger)
    }

    /**
     * This and the remaining empty delegate methods belong to other AuthManager requests and leave
     * this form unchanged.
     */
    override fun onUserLoggedIn(user: AppUser?) {
        // do nothing
    }

    override fun onUserLoginError(error: Exception?) {
        // do nothing
    }

    override fun onFinishVerificationResult(result: Boolean?) {
        // do nothing
    }

    override fun onSignup(result: Boolean?) {
        // do nothing
    }

    override fun onResetPassword(result: Boolean?) {
        // do nothing
    }

    override fun onPushStatusError(error: Exception?) {
        // do nothing
    }

    override fun onGetPushStatus(status: Int?) {
        // do nothing
    }

    override fun onGetUserNotificationsSettings(settings: UserNotificationSettings?) {
        // do nothing
    }

    override fun onSetUserNotificationSetting(result: Boolean?) {
        // do nothing
    }

    override fun onDeactivationResult(message: String?) {
        // do nothing
    }

    override fun onDeactivationError(error: Exception?) {
        // do nothing
    }

    override fun onUserLoggedOut() {
        // do nothing
    }
}
