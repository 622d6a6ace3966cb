/*
 * Second stage of the reset flow: it fills in VerificationCodeActivity's hooks to check the code
 * the user entered against the session held in DataManager. finishVerification sends that session
 * and the code, and resendCode restarts verification with the phone and email kept in DataManager.
 * The new session then arrives in onBeginVerificationResult, which replaces the stored one. Each
 * request shows vcProgressBar, and onSignupError, onBeginVerificationResult and
 * onFinishVerificationResult hide it.
 */
package com.weltabex.easytemp.activities.authorization.reset_password

import android.content.Intent
import android.view.View
import com.weltabex.easytemp.activities.authorization.VerificationCodeActivity
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.DataManager
import com.zaldaro.syossdk.AppUser
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.objects.UserNotificationSettings

class ResetPasswordCodeActivity : VerificationCodeActivity() {

    override fun resendCode() {
        binding.vcProgressBar.visibility = View.VISIBLE

        // Re-sends the phone and email kept in DataManager, not values read from this screen.
        AuthManager.getInstance().beginVerification(DataManager.phoneNumberData, DataManager.emailData, false)
    }

    override fun finishVerification(code: String) {
        binding.vcProgressBar.visibility = View.VISIBLE

        AuthManager.getInstance().finishVerification(DataManager.session, code)
    }

    override fun onSignup(result: Boolean?) {}

    override fun onSignupError(error: Exception?) {
        binding.vcProgressBar.visibility = View.GONE

        AppUtils.showError(this, error, logger)
    }

    override fun onBeginVerificationResult(session: String?) {
        binding.vcProgressBar.visibility = View.GONE

        // Replacing the stored session means a code typed after a resend is checked against the
        // new session.
        DataManager.session = session
    }

    /**
     * Only a successful result moves on to choosing a new password.
     */
    override fun onFinishVerificationResult(result: Boolean?) {
        binding.vcProgressBar.visibility = View.GONE

        // A null result is treated the same as false.
        if (result == true) {
            startActivity(Intent(this, CreateNewPasswordActivity::class.java))
        } else {
            AppUtils.showError(this, Exception("Invalid verification code"), logger)
        }
    }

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
