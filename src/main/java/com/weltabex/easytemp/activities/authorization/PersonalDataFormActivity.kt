/*
 * Base screen for the first step of a verification flow. It collects a phone number, an email or
 * both, and validates them. It then stores them in DataManager and passes them to the subclass's
 * beginVerification. Subclasses implement the AuthManagerDelegate callbacks, and they receive them
 * only between onStart and onStop. Back and Up both go through backPressedCallback, which finishes
 * the screen only while pdfProgressBar is GONE. The values written to DataManager are read by
 * VerificationCodeActivity to build its description.
 */
package com.weltabex.easytemp.activities.authorization

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.weltabex.easytemp.R
import com.weltabex.easytemp.databinding.ActivityPersonalDataFormBinding
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.DataManager
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.AuthManagerDelegate
import com.zaldaro.syossdk.Logger

abstract class PersonalDataFormActivity : AppCompatActivity(), AuthManagerDelegate {

    protected val logger = Logger.getLogger(this)

    /**
     * Enabled from the start, so it always consumes the back press. While the progress bar is
     * VISIBLE or INVISIBLE, the press is ignored and the screen stays open.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (binding.pdfProgressBar.visibility == View.GONE) {
                finish()
            }
        }
    }

    protected lateinit var binding: ActivityPersonalDataFormBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPersonalDataFormBinding.inflate(layoutInflater)
        setContentView(binding.root)

        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The stage title is formatted with the number 1 for this first step.
        binding.pdfStage.text = getString(R.string.stage_title, 1)

        binding.pdfPhoneNumberEditText.setOnFocusChangeListener { _, isFocused ->
            AppUtils.setInputLayoutBackground(binding.pdfPhoneNumberInputLayout, isFocused)
        }

        binding.pdfEmailEditText.setOnFocusChangeListener { _, isFocused ->
            AppUtils.setInputLayoutBackground(binding.pdfEmailInputLayout, isFocused)
        }

        binding.pdfNextButton.setOnClickListener {
            goNext()
        }
    }

    override fun onStart() {
        super.onStart()
        AuthManager.getInstance().addCallback(this)
    }

    override fun onStop() {
        super.onStop()
        AuthManager.getInstance().removeCallback(this)
    }

    /**
     * Routes Up through the same progress-bar guard as Back, and returns true to mark the event as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        backPressedCallback.handleOnBackPressed()
        return true
    }

    private fun goNext() {
        val phoneNumber = binding.pdfPhoneNumberEditText.text.toString()
        val email = binding.pdfEmailEditText.text.toString()
        // At least one field is required. A phone number, if given, needs 4 or more characters,
        // and an email, if given, must match Patterns.EMAIL_ADDRESS. Checks stop at the first
        // failure. For example, phone "123" fails on length 3 < 4, and the email is not checked.
        // An error set by a failed check stays until a submission passes every check.
        if (phoneNumber.isBlank() && email.isBlank()) {
            Toast.makeText(this, getString(R.string.pdf_empty_data_error), Toast.LENGTH_SHORT).show()
        } else if (!phoneNumber.isBlank() && phoneNumber.length < 4) {
            binding.pdfPhoneNumberInputLayout.error = getString(R.string.pdf_phone_number_error)
        } else if (!email.isBlank() && !isEmailValid(email)) {
            binding.pdfEmailInputLayout.error = getString(R.string.pdf_invalid_email_address)
        } else {
            binding.pdfPhoneNumberInputLayout.error = null
            binding.pdfEmailInputLayout.error = null

            // The country code is joined to the number with no separator, e.g. code "49" and
            // "1234" give "491234". A blank phone becomes "".
            val number = if (phoneNumber.isBlank()) {
                ""
            } else {
                val countryCode = binding.pdfCountryCodePicker.selectedCountryCode
                countryCode + phoneNumber
            }
            // Stored before beginVerification so the code screen can read them for its
            // description.
            DataManager.phoneNumberData = number
            DataManager.emailData = email

            beginVerification(number, email)
        }
    }

    private fun isEmailValid(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Either argument may be "" when only the other field was filled.
     */
    protected abstract fun beginVerification(phone: String, email: String)

}
