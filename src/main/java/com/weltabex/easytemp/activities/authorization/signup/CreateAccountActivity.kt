/*
 * Collects name, username, occupation and password as the last sign-up step, checks them locally
 * and sends them to AuthManager with the verification session held in DataManager.session. The
 * screen is an AuthManagerDelegate, so the outcome comes back later through onSignup or
 * onSignupError rather than from the signup call. The progress bar also serves as the busy flag:
 * signup shows it, both result callbacks hide it, and back or up navigation is ignored while it is
 * visible. A successful result opens CreateAccountResultActivity, and the other delegate callbacks
 * are ignored.
 */
package com.weltabex.easytemp.activities.authorization.signup

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.weltabex.easytemp.R
import com.weltabex.easytemp.databinding.ActivityCreateAccountBinding
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.DataManager
import com.zaldaro.syossdk.AppUser
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.AuthManagerDelegate
import com.zaldaro.syossdk.Logger
import com.zaldaro.syossdk.objects.UserNotificationSettings

class CreateAccountActivity : AppCompatActivity(), AuthManagerDelegate {
    private lateinit var binding: ActivityCreateAccountBinding
    private val logger = Logger.getLogger(this)

    /**
     * Enabled from the start, so it always replaces the default back behaviour. It finishes only
     * when no request is in flight, which keeps the user on this screen until onSignup or
     * onSignupError hides the progress bar.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (binding.createAccountProgressBar.visibility == View.GONE) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCreateAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)

        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initUI()
        // This screen is registered for AuthManager results from onCreate until onDestroy, so a
        // result that arrives while it is stopped is still delivered here. Keep the add and remove
        // calls paired.
        AuthManager.getInstance().addCallback(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AuthManager.getInstance().removeCallback(this)
    }

    /**
     * The toolbar up arrow goes through the same callback, so it is also blocked while the
     * progress bar is visible.
     */
    override fun onSupportNavigateUp(): Boolean {
        backPressedCallback.handleOnBackPressed()
        return true
    }

    private fun initUI() {
        // Fills the stage label from a format string with 3 as its argument.
        binding.createAccountStage.text = getString(R.string.stage_title, 3)

        binding.createAccountNameEditText.setOnFocusChangeListener { _, hasFocus ->
            AppUtils.setInputLayoutBackground(binding.createAccountNameInputLayout, hasFocus)

            if (hasFocus) {
                // The name field sits at the top, so focusing it scrolls back to the start of the
                // form.
                binding.createAccountScrollView.smoothScrollTo(0, 0)
            }
        }

        binding.createAccountUsernameEditText.setOnFocusChangeListener { _, hasFocus ->
            AppUtils.setInputLayoutBackground(binding.createAccountUsernameInputLayout, hasFocus)
        }

        binding.createAccountOccupationEditText.setOnFocusChangeListener { _, hasFocus ->
            AppUtils.setInputLayoutBackground(binding.createAccountOccupationInputLayout, hasFocus)
        }

        binding.createAccountPasswordEditText.setOnFocusChangeListener { _, hasFocus ->
            binding.createAccountPasswordInputLayout.helperText =
                if (hasFocus) getString(R.string.create_account_password_length_hint) else null
            AppUtils.setInputLayoutBackground(binding.createAccountPasswordInputLayout, hasFocus)

            if (hasFocus) {
                binding.createAccountScrollView.smoothScrollTo(
                    binding.createAccountScrollView.bottom,
                    binding.createAccountScrollView.bottom
                )
            }
        }

        binding.createAccountCompleteButton.setOnClickListener { checkAccountData() }
    }

    private fun checkAccountData() {
        // Fields are read as typed, without trimming, so leading or trailing spaces become part of
        // the values sent to signup. Occupation is never checked and may be empty.
        val name = binding.createAccountNameEditText.text.toString()
        val username = binding.createAccountUsernameEditText.text.toString()
        val occupation = binding.createAccountOccupationEditText.text.toString()
        val password = binding.createAccountPasswordEditText.text.toString()

        // The toast appears only when name, username and password are all blank. If any one of
        // them has text, the per-field checks below run instead. For example, name "Ann" with an
        // empty username and password marks only the username field.
        if (name.isBlank() && username.isBlank() && password.isBlank()) {
            Toast.makeText(
                this,
                getString(R.string.ca_result_empty_data_error),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // Only the first failing field gets an error, in the order name, username, password.
            // Errors from an earlier attempt are cleared before the checks run.
            binding.createAccountNameInputLayout.error = null
            binding.createAccountUsernameInputLayout.error = null
            binding.createAccountPasswordInputLayout.error = null
            if (name.isBlank()) {
                binding.createAccountNameInputLayout.error = getString(R.string.required_field)
            } else if (username.isBlank()) {
                binding.createAccountUsernameInputLayout.error = getString(R.string.required_field)
            } else if (password.isBlank()) {
                binding.createAccountPasswordInputLayout.error = getString(R.string.required_field)
            } else if (password.length < 8) {
                binding.createAccountPasswordInputLayout.error =
                    getString(R.string.new_password_length_error)
            } else {
                binding.createAccountNameInputLayout.error = null
                binding.createAccountUsernameInputLayout.error = null
                binding.createAccountPasswordInputLayout.error = null
                signup(name, username, occupation, password)
            }
        }
    }

    private fun signup(name: String, username: String, occupation: String, password: String) {
        // The progress bar stays visible, and back navigation stays blocked, until one of the two
        // result callbacks hides it. DataManager.session must already hold the session stored
        // during verification.
        binding.createAccountProgressBar.visibility = View.VISIBLE
        AuthManager.getInstance()
            .signup(DataManager.session, name, username, password, occupation)
    }

    override fun onSignup(result: Boolean?) {
        // The result screen opens only for a created account. Errors are handled in onSignupError.
        binding.createAccountProgressBar.visibility = View.GONE
        // A null result counts as a failure just like false, and the user stays on the form to try
        // again.
        if (result == true) {
            startActivity(Intent(this, CreateAccountResultActivity::class.java))
        } else {
            AppUtils.showError(this, Exception("Account not created"), logger)
        }
    }

    /**
     * This and the other empty delegate methods belong to other AuthManager requests and leave
     * this screen unchanged.
     */
    override fun onBeginVerificationResult(session: String?) {
        // do nothing
    }

    override fun onFinishVerificationResult(result: Boolean?) {
        // do nothing
    }

    override fun onUserLoggedIn(user: AppUser?) {
        // do nothing
    }

    override fun onUserLoginError(error: Exception?) {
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

    override fun onSignupError(error: Exception?) {
        // Hides the progress bar so that back navigation works again and the form can be
        // resubmitted.
        binding.createAccountProgressBar.visibility = View.GONE
        AppUtils.showError(this, error, logger)
    }

    override fun onUserLoggedOut() {
        // do nothing
    }
}
