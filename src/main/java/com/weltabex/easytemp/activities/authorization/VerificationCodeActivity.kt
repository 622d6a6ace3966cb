/*
 * Base screen for the second step of verification. It shows where a code was sent and passes a
 * completed code to the subclass's finishVerification. The description is built from the
 * DataManager values written by the form step. AuthManager delegate registration runs only between
 * onStart and onStop. Back and Up share a guard that finishes only while vcProgressBar is GONE.
 */
package com.weltabex.easytemp.activities.authorization

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.weltabex.easytemp.R
import com.weltabex.easytemp.databinding.ActivityVerificationCodeBinding
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.DataManager
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.AuthManagerDelegate
import com.zaldaro.syossdk.Logger

abstract class VerificationCodeActivity : AppCompatActivity(), AuthManagerDelegate {

    protected val logger = Logger.getLogger(this)

    protected lateinit var binding: ActivityVerificationCodeBinding

    /**
     * Always consumes the back press; the screen closes only while vcProgressBar is GONE.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (binding.vcProgressBar.visibility == View.GONE) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVerificationCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        initUI()
    }

    override fun onStart() {
        super.onStart()
        AuthManager.getInstance().addCallback(this)
    }

    override fun onStop() {
        super.onStop()
        AuthManager.getInstance().removeCallback(this)
    }

    override fun onSupportNavigateUp(): Boolean {
        backPressedCallback.handleOnBackPressed()
        return true
    }

    private fun initUI() {
        // A non-blank phone number takes priority; otherwise the email is used. The chosen value
        // is masked with hidePersonalData, and that masked text is then bolded inside the
        // formatted description.
        binding.vcDescription.text = if (!DataManager.phoneNumberData.isNullOrBlank()) {
            val phone = DataManager.phoneNumberData?.let {
                AppUtils.hidePersonalData(it)
            }
            val descriptionText =
                getString(R.string.vc_description_number, phone)
            AppUtils.setPartOfStringBold(descriptionText, phone)
        } else {
            val email = DataManager.emailData?.let { AppUtils.hidePersonalData(it) }
            val descriptionText = getString(R.string.vc_description_email, email)
            AppUtils.setPartOfStringBold(descriptionText, email)
        }

        binding.vcResendCode.setOnClickListener {
            resendCode()
        }

        // The listener delivers a pair of the code and a flag. Only when the flag is true is the
        // keyboard hidden and finishVerification called with the code.
        binding.vcCodeEditText.setOnCodeChangedListener {
            val code = it.first
            if (it.second) {
                AppUtils.hideKeyboard(binding.vcCodeEditText)
                finishVerification(code)
            }
        }
    }

    /**
     * Receives the code from the code field once the listener's flag is true.
     */
    protected abstract fun finishVerification(code: String)

    /**
     * Invoked each time vcResendCode is tapped.
     */
    protected abstract fun resendCode()

}
