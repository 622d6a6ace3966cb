/*
 * Lets the user type and confirm a new password as the third stage of the reset flow, then sends
 * it to AuthManager together with the session that earlier stages stored in DataManager. The
 * activity is an AuthManager delegate from onCreate to onDestroy, and only onResetPassword and
 * onSignupError act on results here. The progress bar's visibility serves as the busy flag:
 * resetPassword makes it VISIBLE, and either of those two callbacks sets it back to GONE. Back and
 * Up both go through backPressedCallback, which only finishes the screen while the bar is GONE;
 * onResetPassword opens ResetPasswordResultActivity.
 */
package com.weltabex.easytemp.activities.authorization.reset_password

import android.os.Bundle
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.weltabex.easytemp.R
import com.weltabex.easytemp.databinding.ActivityCreateNewPasswordBinding
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.DataManager
import com.zaldaro.syossdk.AppUser
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.AuthManagerDelegate
import com.zaldaro.syossdk.Logger
import com.zaldaro.syossdk.objects.UserNotificationSettings

class CreateNewPasswordActivity : AppCompatActivity(), AuthManagerDelegate {

    private lateinit var binding: ActivityCreateNewPasswordBinding

    /**
     * Passed to AppUtils.showError so errors shown here are logged under this activity.
     */
    private val logger: Logger = Logger.getLogger(this)

    /**
     * Created enabled, so it replaces the default back handling for the whole life of the screen;
     * it reads binding only when invoked, which is after onCreate has inflated it.
     */
    private val backPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back navigation is ignored while a request is in progress
                if (binding.newPasswordProgressBar.visibility == View.GONE) {
                    this@CreateNewPasswordActivity.finish()
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreateNewPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        initUI()

        // Registered from onCreate until onDestroy, so a result that arrives while this screen is
        // stopped is still delivered here.
        AuthManager.getInstance().addCallback(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with addCallback in onCreate, so the AuthManager singleton stops holding and
        // calling into a destroyed activity and its views.
        AuthManager.getInstance().removeCallback(this)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up follows the same busy check as the system back button.
        backPressedCallback.handleOnBackPressed()
        // Returning true marks Up as handled even when the callback chose not to finish, so
        // nothing else navigates away during a request.
        return true
    }

    private fun initUI() {
        // Fills the stage title's format argument with 3, this screen's place in the reset flow.
        binding.newPasswordStage.text = getString(R.string.stage_title, 3)

        binding.newPasswordEditText.setOnFocusChangeListener { _, hasFocus ->
            binding.newPasswordInputLayout.helperText =
                if (hasFocus) getString(R.string.new_password_minimum_length) else null

            AppUtils.setInputLayoutBackground(binding.newPasswordInputLayout, hasFocus)
        }

        binding.newPasswordRepeatEditText.setOnFocusChangeListener { _, hasFocus ->
            AppUtils.setInputLayoutBackground(binding.newPasswordRepeatInputLayout, hasFocus)
        }

        binding.newPasswordCompleteButton.setOnClickListener {
            checkPassword()
        }
    }

    private fun checkPassword() {
        val password: String = binding.newPasswordEditText.text.toString()
        val passwordRepeat: String = binding.newPasswordRepeatEditText.text.toString()
        // Errors from an earlier attempt are cleared before the checks run.
        binding.newPasswordInputLayout.error = null
        binding.newPasswordRepeatInputLayout.error = null

        // The checks run in a fixed order and only the first failure is shown: e.g. password "abc"
        // with repeat "abcdefgh" stops at the length error; "abcdefgh" with an empty repeat gives
        // the required-field error; "abcdefgh" with "abcdefgx" gives the mismatch error.
        if (password.isBlank() && passwordRepeat.isBlank()) {
            Toast.makeText(this, R.string.new_password_empty_fields_error, Toast.LENGTH_SHORT).show()
        } else if (password.length < 8) {
            binding.newPasswordInputLayout.error = getString(R.string.new_password_length_error)
        } else if (password.isNotBlank() && passwordRepeat.isBlank()) {
            binding.newPasswordRepeatInputLayout.error = getString(R.string.required_field)
        } else if (passwordRepeat != password) {
            binding.newPasswordRepeatInputLayout.error = getString(R.string.new_password_repeat_error)
        } else {
            resetPassword(password)
        }
    }

    private fun resetPassword(password: String) {
        // Marks a request as in flight, which makes the back handlers ignore presses until a
        // result callback hides it again.
        binding.newPasswordProgressBar.visibility = View.VISIBLE

        // Uses the session saved by onBeginVerificationResult in the earlier reset screens.
        AuthManager.getInstance().resetPassword(password, DataManager.session)
    }

    override fun onSignup(result: Boolean?) {}

    override fun onSignupError(error: Exception?) {
        // Hiding the bar lets the user leave the screen again before the error is shown.
        binding.newPasswordProgressBar.visibility = View.GONE

        AppUtils.showError(this, error, logger)
    }

    override fun onBeginVerificationResult(session: String?) {}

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

    override fun onResetPassword(result: Boolean?) {
        // Hidden before the result screen opens, so back works normally if the user returns to
        // this activity.
        binding.newPasswordProgressBar.visibility = View.GONE

        startActivity(Intent(this, ResetPasswordResultActivity::class.java))
    }
}
