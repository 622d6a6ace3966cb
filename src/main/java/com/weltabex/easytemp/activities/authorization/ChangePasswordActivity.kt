/*
 * Lets a user change their password, checking the new one live against character rules before
 * sending old and new passwords to CredentialsManager. Text watchers on the three fields recompute
 * the shared PasswordErrors flags and refresh the checklist icons, colours and error labels. The
 * update button runs the checks in order and only then starts the request. The result comes back
 * through the CredentialsManagerDelegate callbacks, which are registered only between onStart and
 * onStop. A boolean intent extra picks the mode: either finish back to the caller, or log out on
 * back and open MainActivity on success.
 */
package com.weltabex.easytemp.activities.authorization

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat

import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.messaging.FirebaseMessaging
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.MainActivity
import com.weltabex.easytemp.databinding.ActivityChangePasswordBinding
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.AppUser
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.AuthManagerDelegate
import com.zaldaro.syossdk.CredentialsManager
import com.zaldaro.syossdk.CredentialsManagerDelegate
import com.zaldaro.syossdk.objects.UserNotificationSettings
import com.zaldaro.syossdk.restapi.ApiException

/**
 * Key of the boolean extra that onCreate reads into configChangePassword; onCreate uses the same
 * literal string rather than this constant.
 */
const val EXTRA_CONFIG_CHANGE_PASSWORD = "com.weltabex.syoseasy.CONFIG_CHANGE_PASSWORD"

class ChangePasswordActivity : AppCompatActivity(), AuthManagerDelegate, CredentialsManagerDelegate {

    private lateinit var binding: ActivityChangePasswordBinding

    /**
     * When true, back and success both just finish; when false, back logs the user out and success
     * opens MainActivity with the task cleared.
     */
    private var configChangePassword = false

    /**
     * As a nested object, this state is shared by every instance of the activity and outlives any
     * one of them, which is why onCreate resets it.
     */
    object PasswordErrors {
        var hasUpperLetter = false
        var hasLowerLetter = false
        var hasDigit = false
        var hasSpecialSymbol = false
        /**
         * These two start in the passing state (true means no non-ASCII character seen, true means
         * too short), so they are reset opposite to the other flags.
         */
        var onlyAsciiSymbols = true
        var shortPassword = true

        fun resetValues() {
            hasUpperLetter = false
            hasLowerLetter = false
            hasDigit = false
            hasSpecialSymbol = false
            onlyAsciiSymbols = true
            shortPassword = true
        }

        /**
         * True only when all four character classes are present, every character is in the
         * accepted set and the length is at least 8.
         */
        fun hasNoErrors(): Boolean {
            return hasUpperLetter
                    && hasLowerLetter
                    && hasDigit
                    && hasSpecialSymbol
                    && onlyAsciiSymbols
                    && !shortPassword
        }


        /**
         * Each of these yields a drawable id and a colour resource id for one checklist row,
         * chosen by the matching flag.
         */
        val upperLetterResources: Pair<Int, Int>
            get() = getErrorInfoResourcesIds(hasUpperLetter)

        val lowerLetterResources: Pair<Int, Int>
            get() = getErrorInfoResourcesIds(hasLowerLetter)

        val numberResources: Pair<Int, Int>
            get() = getErrorInfoResourcesIds(hasDigit)

        val specialSymbolResources: Pair<Int, Int>
            get() = getErrorInfoResourcesIds(hasSpecialSymbol)

        /**
         * First is the check or cross icon, second a colour resource id, not a resolved colour;
         * callers resolve it with ContextCompat.getColor before tinting.
         */
        private fun getErrorInfoResourcesIds(status: Boolean): Pair<Int, Int> {
            val imageResId =
                if (status) R.drawable.ic_check_circle_outline else R.drawable.ic_close_circle_24
            val textColor =
                if (status) R.color.change_password_ok else R.color.change_password_error
            return Pair(imageResId, textColor)
        }
    }

    /**
     * Passing true paints the box stroke and hint in the error colour; false restores the normal
     * colour.
     */
    private fun setErrorStatus(textInputLayout: TextInputLayout, errorStatus: Boolean) {
        val colorRes =
            if (errorStatus) R.color.change_password_error else R.color.change_password_normal
        textInputLayout.setBoxStrokeColor(ContextCompat.getColor(this, colorRes))
        textInputLayout.setHintTextColor(ContextCompat.getColorStateList(this, colorRes))
    }

    private fun setupErrorInfoViews(
        imageView: ImageView,
        textView: TextView,
        @DrawableRes imageId: Int,
        @ColorInt errorColor: Int
    ) {
        imageView.setImageResource(imageId)
        // The drawable can be null if the resource did not load, so the tint is skipped in that
        // case.
        imageView.drawable?.let { DrawableCompat.setTint(it, errorColor) }
        textView.setTextColor(errorColor)
    }

    // Classifies each character; anything outside printable ASCII marks the password as non-ASCII
    private fun checkErrors(pwd: CharSequence) {
        // Flags must be cleared first, because the loop below only ever sets them one way and
        // would keep results from the previous text.
        PasswordErrors.resetValues()

        // For example "Abc1!xyz" has length 8, so this is false, and the loop sets all four class
        // flags, making hasNoErrors true.
        PasswordErrors.shortPassword = pwd.length < 8

        (pwd.indices).forEach { index ->
            when (pwd[index]) {
                in 'A'..'Z' -> PasswordErrors.hasUpperLetter = true
                in 'a'..'z' -> PasswordErrors.hasLowerLetter = true
                in '0'..'9' -> PasswordErrors.hasDigit = true
                in '!'..'/', in ':'..'@', in '['..'`', in '{'..'~' -> PasswordErrors.hasSpecialSymbol =
                    true

                else -> PasswordErrors.onlyAsciiSymbols = false
            }
        }
    }

    /**
     * Same object as PasswordErrors under another name, used by the new-password watcher.
     */
    private val errorsCodes = PasswordErrors

    /**
     * Enabled from the start, so it always takes over the system back action.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // In the logout case, navigation to LoginActivity happens later in onUserLoggedOut,
            // not here.
            if (configChangePassword) finish() else AuthManager.getInstance().logout()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityChangePasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Clears flags left by a previous instance, so the button checks start from the
        // empty-password state.
        PasswordErrors.resetValues()

        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        configChangePassword =
            intent.getBooleanExtra("com.weltabex.syoseasy.CONFIG_CHANGE_PASSWORD", false)

        // Tapping the background hides the keyboard only when the IME insets report it as visible.
        binding.screenLayout.setSafeOnClickListener { view ->
            ViewCompat.getRootWindowInsets(view)
                ?.takeIf { insets -> insets.isVisible(WindowInsetsCompat.Type.ime()) }
                ?.let {
                    AppUtils.hideKeyboard(view)
                }
        }

        // In config mode the logo and description are hidden.
        val gone = if (configChangePassword) View.GONE else View.VISIBLE
        binding.logoImageView1.visibility = gone
        binding.logoImageView2.visibility = gone
        binding.changePasswordDescriptionTextView.visibility = gone

        // DISPATCH_MODE_STOP keeps the callback from reaching child views; once a keyboard
        // animation ends, the scroll view is brought to the old-password field.
        ViewCompat.setWindowInsetsAnimationCallback(
            binding.cpaScrollView.rootView,
            object : WindowInsetsAnimationCompat.Callback(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP) {
                override fun onProgress(
                    insets: WindowInsetsCompat,
                    runningAnimations: MutableList<WindowInsetsAnimationCompat>
                ): WindowInsetsCompat {
                    // Insets are passed through unchanged; only the end of the animation matters.
                    return insets
                }

                override fun onEnd(animation: WindowInsetsAnimationCompat) {
                    super.onEnd(animation)
                    binding.cpaScrollView.smoothScrollTo(0, binding.oldPasswordLayout.top)
                }
            })

        // Gaining focus shows the checklist. Losing focus shows the short-password label if
        // needed, and hides the checklist only when every rule passes.
        binding.newPasswordEditText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (binding.newPasswordCheckLayout.visibility != View.VISIBLE) {
                    binding.newPasswordCheckLayout.visibility = View.VISIBLE
                }
            } else {
                if (PasswordErrors.shortPassword)
                    binding.shortPasswordError.visibility = View.VISIBLE
                else {
                    binding.shortPasswordError.visibility = View.GONE
                    if (PasswordErrors.hasNoErrors()) {
                        binding.newPasswordCheckLayout.visibility = View.GONE
                    }
                }
            }
        }

        binding.newPasswordEditText.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    char: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                // Each edit recomputes the flags and then redraws the four checklist rows and the
                // non-ASCII label from them.
                override fun onTextChanged(char: CharSequence?, start: Int, before: Int, count: Int) {
                    char?.let {
                        if (binding.newPasswordCheckLayout.visibility != View.VISIBLE) {
                            binding.newPasswordCheckLayout.visibility = View.VISIBLE
                        }

                        checkErrors(char)

                        // The short-password label is only hidden while typing; it is shown only
                        // when the field loses focus.
                        if (!errorsCodes.shortPassword)
                            binding.shortPasswordError.visibility = View.GONE

                        errorsCodes.upperLetterResources.let { res ->
                            setupErrorInfoViews(
                                binding.capitalLettersImage, binding.capitalLettersText,
                                res.first, ContextCompat.getColor(this@ChangePasswordActivity, res.second)
                            )
                        }
                        errorsCodes.lowerLetterResources.let { res ->
                            setupErrorInfoViews(
                                binding.smallLettersImage, binding.smallLettersText,
                                res.first, ContextCompat.getColor(this@ChangePasswordActivity, res.second)
                            )
                        }
                        errorsCodes.numberResources.let { res ->
                            setupErrorInfoViews(
                                binding.numbersImage, binding.numbersText,
                                res.first, ContextCompat.getColor(this@ChangePasswordActivity, res.second)
                            )
                        }
                        errorsCodes.specialSymbolResources.let { res ->
                            setupErrorInfoViews(
                                binding.specialCharactersImage, binding.specialCharactersText,
                                res.first, ContextCompat.getColor(this@ChangePasswordActivity, res.second)
                            )
                        }

                        binding.notAsciiLetterError.visibility =
                            if (errorsCodes.onlyAsciiSymbols) View.GONE else View.VISIBLE
                    }
                }

                override fun afterTextChanged(newPasswordEditable: Editable?) {
                    // The mismatch label is updated from here only once the confirm field has
                    // text, so starting the first field does not flag an empty confirmation.
                    with(binding.newPasswordConfirmEditText.text.toString()) {
                        if (this.isNotEmpty()) {
                            binding.newPasswordConfirmErrorText.visibility =
                                if (newPasswordEditable.toString() == this) {
                                    View.GONE
                                } else {
                                    View.VISIBLE
                                }
                        }
                    }

                    // Clears the red box set by the update button once the rules pass; it is not
                    // turned red again from here.
                    if (PasswordErrors.hasNoErrors()) setErrorStatus(binding.newPasswordLayout, false)
                }

            }
        )

        binding.newPasswordConfirmEditText.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    char: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(char: CharSequence?, start: Int, before: Int, count: Int) {}

                // Runs on every confirm edit, so clearing the confirm field while the new password
                // has text shows the mismatch label.
                override fun afterTextChanged(newPasswordEditable: Editable?) {
                    binding.newPasswordConfirmErrorText.visibility =
                        if (newPasswordEditable.toString() == binding.newPasswordEditText.text.toString()) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                }

            }
        )

        binding.oldPasswordEditText.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    char: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(char: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(editable: Editable?) {
                    // Any non-empty old password clears the empty or mismatch error shown by the
                    // button or by onCredentialsManagerError.
                    editable?.let {
                        if (it.isNotEmpty()) {
                            binding.oldPasswordErrorTextView.visibility = View.GONE
                            setErrorStatus(binding.oldPasswordLayout, false)
                        }
                    }
                }

            }
        )

        // Checks run in order (old password present, new password rules, confirmation match), and
        // each failure focuses its field and stops.
        binding.updatePasswordButton.setSafeOnClickListener {
            if (binding.oldPasswordEditText.text?.isEmpty() == true) {
                setErrorStatus(binding.oldPasswordLayout, true)
                binding.oldPasswordErrorTextView.text =
                    getString(R.string.empty_password_error)
                binding.oldPasswordErrorTextView.visibility = View.VISIBLE
                binding.oldPasswordEditText.requestFocus()
                return@setSafeOnClickListener
            }

            if (!PasswordErrors.hasNoErrors()) {
                setErrorStatus(binding.newPasswordLayout, true)
                binding.newPasswordEditText.requestFocus()
                return@setSafeOnClickListener
            }

            if (binding.newPasswordEditText.text.toString() !=
                binding.newPasswordConfirmEditText.text.toString()
            ) {
                binding.newPasswordConfirmErrorText.visibility = View.VISIBLE
                binding.newPasswordConfirmEditText.requestFocus()
                return@setSafeOnClickListener
            }

            // The loading overlay stays until onChangePassword navigates away or
            // onCredentialsManagerError hides it.
            binding.cpLoadingLayout.visibility = View.VISIBLE
            CredentialsManager.getInstance().changePassword(
                binding.oldPasswordEditText.text.toString(),
                binding.newPasswordEditText.text.toString()
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Delegates are added here and removed in onStop, so callbacks reach this activity only
        // while it is started.
        AuthManager.getInstance().addCallback(this)
        CredentialsManager.getInstance().addCallback(this)
    }

    override fun onStop() {
        super.onStop()
        AuthManager.getInstance().removeCallback(this)
        CredentialsManager.getInstance().removeCallback(this)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation takes the same path as back, finishing or logging out by mode, before the
        // default handling.
        onBackPressedCallback.handleOnBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onUserLoggedOut() {
        // Push auto-init is turned off and the messaging token deleted before returning to login
        // with the task cleared.
        FirebaseMessaging.getInstance().isAutoInitEnabled = false
        FirebaseMessaging.getInstance().deleteToken()
        AppUtils.openActivityClear(this, LoginActivity::class.java)
    }

    override fun onChangePassword(result: Boolean?) {
        // The Boolean result is not inspected; any call leads to finish or to MainActivity.
        if (configChangePassword) finish() else AppUtils.openActivityClear(this, MainActivity::class.java)
    }


    override fun onCredentialsManagerError(error: Exception?) {
        // A server error with subject "PWD-MISMATCH" is shown inline under the old-password field
        // instead of in a dialog.
        if (error is ApiException && error.subject == "PWD-MISMATCH") {
            setErrorStatus(binding.oldPasswordLayout, true)
            binding.oldPasswordErrorTextView.text = error.message
            binding.oldPasswordErrorTextView.visibility = View.VISIBLE
            binding.cpLoadingLayout.visibility = View.GONE
            binding.oldPasswordEditText.requestFocus()
            return
        }
        // When the error or its message is null, no dialog appears and the loading layout is
        // hidden.
        error?.localizedMessage?.let {
            // The dialog cannot be dismissed without pressing OK, and that press is what hides the
            // loading overlay.
            AlertDialog.Builder(this)
                .setMessage(it)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    binding.cpLoadingLayout.visibility = View.GONE
                }
                .show()
        } ?: run { binding.cpLoadingLayout.visibility = View.GONE }
    }

    /**
     * This and the callbacks below are required by the two delegate interfaces and do nothing
     * here.
     */
    override fun onSignup(result: Boolean?) {
    }

    override fun onUserLoggedIn(user: AppUser?) {
    }

    override fun onGetUserNotificationsSettings(settings: UserNotificationSettings?) {
    }

    override fun onUserLoginError(error: Exception?) {
    }

    override fun onBeginVerificationResult(session: String?) {
    }

    override fun onSignupError(error: Exception?) {
    }

    override fun onFinishVerificationResult(result: Boolean?) {
    }

    override fun onSetUserNotificationSetting(result: Boolean?) {
    }

    override fun onDeactivationResult(message: String?) {
    }

    override fun onDeactivationError(error: Exception?) {
    }

    override fun onPushStatusError(error: Exception?) {
    }

    override fun onResetPassword(result: Boolean?) {
    }

    override fun onGetPushStatus(status: Int?) {
    }
}
