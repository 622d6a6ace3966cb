/*
 * Final screen of the reset flow: it inflates its own layout and connects the button to
 * backToLogin, which it inherits from AuthResultActivity.
 */
package com.weltabex.easytemp.activities.authorization.reset_password

import android.os.Bundle
import com.weltabex.easytemp.activities.authorization.AuthResultActivity
import com.weltabex.easytemp.databinding.ActivityResetPasswordResultBinding

class ResetPasswordResultActivity : AuthResultActivity() {

    private lateinit var binding: ActivityResetPasswordResultBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityResetPasswordResultBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.rpResultToLoginButton.setOnClickListener {
            // backToLogin is inherited, so this class adds only its layout and this button wiring.
            backToLogin()
        }
    }
}
