/*
 * Handles the code step of sign-up on top of VerificationCodeActivity. It sends the entered code
 * with DataManager.session to AuthManager, and it opens CreateAccountActivity when the code is
 * accepted. Resending starts a new verification with the phone and email held in DataManager and
 * replaces the stored session with the one returned. Each request shows vcProgressBar, and the
 * matching callback hides it again.
 */
package com.weltabex.easytemp.activities.authorization.signup

import android.content.Intent
import android.view.View
import com.weltabex.easytemp.activities.authorization.VerificationCodeActivity
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.DataManager
import com.zaldaro.syossdk.AppUser
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.objects.UserNotificationSettings

class SignupCodeActivity : VerificationCodeActivity() {

    override fun resendCode() {
        binding.vcProgressBar.visibility = View.VISIBLE

        val phone = DataManager.phoneNumberData
        val email = DataManager.emailData

        // The replacement session arrives in onBeginVerificationResult, so a code submitted before
        // that callback is checked against the earlier session.
        AuthManager.getInstance().beginVerification(phone, email, true)
    }

    override fun finishVerification(code: String) {
        binding.vcProgressBar.visibility = View.VISIBLE
        AuthManager.getInstance().finishVerification(DataManager.session, code)
    }

    override fun onBeginVerificationResult(session: String?) {
        binding.vcProgressBar.visibility = View.GONE
        // Stores the session as given, including null. Both finishVerification here and signup on
        // the next screen read it from DataManager.
        DataManager.session = session
    }

    override fun onFinishVerificationResult(result: Boolean?) {
        binding.vcProgressBar.visibility = View.GONE
        // CreateAccountActivity opens only when the code was accepted.
        if (result == true) {
            startActivity(Intent(this, CreateAccountActivity::class.java))
        } else {
            // A null result is treated the same as false, and the user stays on this screen to
            // enter the code again.
            AppUtils.showError(this, Exception("Invalid verification code"), logger)
        }
    }

    override fun onUserLoggedIn(user: AppUser?) {
        // do nothing
    }

    override fun onUserLoginError(error: Exception?) {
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

    override fun onSignupError(error: Exception?) {
        binding.vcProgressBar.visibility = View.GONE
        // Clears the progress bar so it does not stay on after a failure, then shows the error
        // through AppUtils.
        AppUtils.showError(this, error, logger)
    }
}
