/*
 * Shows the confirmation after an account is created, and its close button returns through the
 * inherited backToLogin.
 */
package com.weltabex.easytemp.activities.authorization.signup

import android.os.Bundle
import com.weltabex.easytemp.activities.authorization.AuthResultActivity
import com.weltabex.easytemp.databinding.ActivityCreateAccountResultBinding

class CreateAccountResultActivity : AuthResultActivity() {
    private lateinit var binding: ActivityCreateAccountResultBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCreateAccountResultBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Closing goes through backToLogin rather than finish.
        binding.caResultCloseButton.setOnClickListener { backToLogin() }
    }
}
