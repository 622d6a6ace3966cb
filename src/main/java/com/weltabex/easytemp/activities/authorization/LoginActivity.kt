/*
 * Presents a login screen that checks the login and password fields and hands them to the shared
 * AuthManager singleton, then reacts to its asynchronous delegate callbacks. The activity
 * registers itself as a delegate in onCreate and removes itself in onDestroy, so it receives
 * results for its whole lifetime. A successful login routes to either the password-change screen
 * or the main screen through AppUtils.openActivityClear. A login error is logged and shown as a
 * toast. The other buttons only open the reset-password, signup, SSO and environment screens, and
 * the remaining delegate callbacks are empty.
 */
package com.weltabex.easytemp.activities.authorization

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.ChooseEnvironmentActivity
import com.weltabex.easytemp.activities.MainActivity
import com.weltabex.easytemp.activities.authorization.reset_password.ResetPasswordDataActivity
import com.weltabex.easytemp.activities.authorization.signup.SignupDataActivity
import com.weltabex.easytemp.databinding.ActivityLoginBinding
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.setMultipleClickListener
import com.zaldaro.syossdk.AppUser
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.AuthManagerDelegate
import com.zaldaro.syossdk.Logger
import com.zaldaro.syossdk.objects.UserNotificationSettings

class LoginActivity : AppCompatActivity(), View.OnClickListener, AuthManagerDelegate {

    private lateinit var binding: ActivityLoginBinding

    /**
     * Used only to report errors passed to onUserLoginError.
     */
    private val logger = Logger.getLogger(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The registration here is paired with removeCallback in onDestroy. The form screens in
        // this package instead register in onStart and unregister in onStop.
        AuthManager.getInstance().addCallback(this)
        // The app version is handed to AuthManager before any login can be started from this
        // screen.
        AuthManager.getInstance().setAppVersion(AppUtils.getAppVersion(this))

        binding.resetPasswordTextView.setOnClickListener(this)
        binding.loginButton.setOnClickListener(this)
        binding.createAccount.setOnClickListener(this)
        binding.ssoButton.setOnClickListener(this)

        binding.loginImageView.setMultipleClickListener {
            startActivity(Intent(this, ChooseEnvironmentActivity::class.java))
        }
    }

    override fun onDestroy() {
        AuthManager.getInstance().removeCallback(this)
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        // The view is matched by equality against the bound views. A null view or one that is not
        // listed matches no branch, and nothing happens.
        when (v) {
            binding.resetPasswordTextView -> {
                startActivity(Intent(this, ResetPasswordDataActivity::class.java))
            }
            binding.loginButton -> {
                login()
            }
            binding.ssoButton -> {
                ssoLogin()
            }
            binding.createAccount -> {
                startActivity(Intent(this, SignupDataActivity::class.java))
            }
        }
    }

    /**
     * Checks stop at the first blank field, and only that field shows an error.
     */
    private fun login() {
        val login = binding.loginEditText.text.toString()
        if (login.isBlank()) {
            binding.loginInputLayout.error = getString(R.string.required_field)
            // Clears any stale password error so only the login field is flagged. For example, if
            // both fields were empty on the previous attempt and the password is now filled, only
            // the login error remains.
            binding.passwordInputLayout.error = null
            return
        }
        binding.loginInputLayout.error = null

        val password = binding.passwordEditText.text.toString()
        if (password.isBlank()) {
            binding.passwordInputLayout.error = getString(R.string.required_field)
            return
        }
        binding.passwordInputLayout.error = null

        // Nothing is returned here; this activity handles the outcome in onUserLoggedIn or
        // onUserLoginError.
        AuthManager.getInstance().login(login, password)
    }

    private fun ssoLogin() {
        startActivity(Intent(this, SsoLoginActivity::class.java))
    }

    /**
     * Tags Crashlytics reports with the user's login, then picks the next screen from
     * isPasswordExpired.
     */
    override fun onUserLoggedIn(user: AppUser?) {
        user?.let {
            Firebase.crashlytics.setUserId(it.login)
        }
        if (user!!.isPasswordExpired) {
            // password is expired
            AppUtils.openActivityClear(this, ChangePasswordActivity::class.java)
        } else {
            AppUtils.openActivityClear(this, MainActivity::class.java)
        }
    }

    /**
     * The entered fields are left untouched, so the user can correct them and tap login again.
     */
    override fun onUserLoginError(error: Exception?) {
        logger.noticeError(error)
        Toast.makeText(this, R.string.login_error_text, Toast.LENGTH_LONG).show()
    }

    /**
     * The delegate interface requires every callback, but this screen acts only on the login
     * result and login error; all the following callbacks do nothing.
     */
    override fun onPushStatusError(error: Exception?) {}

    override fun onResetPassword(result: Boolean?) {}

    override fun onGetPushStatus(status: Int?) {}

    override fun onBeginVerificationResult(session: String?) {}

    override fun onFinishVerificationResult(result: Boolean?) {}

    override fun onDeactivationError(error: Exception?) {}

    override fun onDeactivationResult(message: String?) {}

    override fun onSignup(result: Boolean?) {}

    override fun onSignupError(error: Exception?) {}

    override fun onSetUserNotificationSetting(result: Boolean?) {}

    override fun onGetUserNotificationsSettings(settings: UserNotificationSettings?) {}

    override fun onUserLoggedOut() {}
}
