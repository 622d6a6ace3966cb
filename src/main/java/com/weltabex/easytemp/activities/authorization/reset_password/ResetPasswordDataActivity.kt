/*
 * First stage of the reset flow: PersonalDataFormActivity supplies the phone and email, and
 * beginVerification sends them to AuthManager. When onBeginVerificationResult arrives, the session
 * is stored in DataManager and the code screen opens. onSignupError hides the progress bar and
 * shows the error.
 */
package com.weltabex.easytemp.activities.authorization.reset_password

import android.content.Intent
import android.view.View
import com.weltabex.easytemp.activities.authorization.PersonalDataFormActivity
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.DataManager
import com.zaldaro.syossdk.AppUser
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.objects.UserNotificationSettings

class ResetPasswordDataActivity : PersonalDataFormActivity() {

    override fun beginVerification(phone: String, email: String) {
        binding.pdfProgressBar.visibility = View.VISIBLE

        AuthManager.getInstance().beginVerification(phone, email, false)
    }

    override fun onSignup(result: Boolean?) {}

    override fun onSignupError(error: Exception?) {
        binding.pdfProgressBar.visibility = View.GONE

        AppUtils.showError(this, error, logger)
    }

    override fun onBeginVerificationResult(session: String?) {
        binding.pdfProgressBar.visibility = View.GONE

        // Must be stored before the code screen starts, because
        // ResetPasswordCodeActivity.finishVerification reads DataManager.session.
        DataManager.session = session

        // This screen stays on the back stack, so the user can come back and change the phone or
        // email.
        startActivity(Intent(this, ResetPasswordCodeActivity::class.java))
    }

    override fun onFinishVerificationResult(result: Boolean?) {}

    override fun onUserLoggedIn(user: AppUser?) {}

    override fun onUserLoginError(error: Exception?) {}

    override fun onUserLoggedOut() {}

    override fun onPushStatusError(error: Exception?) {}

    override fun onGetPushStatus(status: Int?) {}

    override fun onSetUserNotificationSetting(result: Boolean?) {}

    override fun onGetUserNotificationsSettings(settings: UserNotificationSettings?) {}

    override fun onDeactivationResult(message: String?) {}

    override fun onDeactivationError(error: Exception?) {}

    override fun onResetPassword(result: Boolean?) {}
}
