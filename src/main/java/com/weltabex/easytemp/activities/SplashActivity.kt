/*
 * Chooses the first screen at launch from the stored login state, after registering the
 * notification channel for alerts. A logged-in user is tagged in Crashlytics by login. That user
 * goes to ChangePasswordActivity when the password has expired, and to MainActivity otherwise.
 * Anyone not logged in goes to LoginActivity.
 */
package com.weltabex.easytemp.activities

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.weltabex.easytemp.activities.authorization.ChangePasswordActivity
import com.weltabex.easytemp.activities.authorization.LoginActivity
import com.weltabex.easytemp.databinding.ActivitySplashBinding
import com.weltabex.easytemp.utils.AppUtils
import com.zaldaro.syossdk.AuthManager

class SplashActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Runs on every launch before routing; creating a channel again with the same id and
        // values has no effect.
        createNotificationChannel()

        if (AuthManager.getInstance().isLoggedIn) {
            val currentUser = AuthManager.getInstance().currentUser
            currentUser?.let {
                // Ties later crash reports to this user's login.
                Firebase.crashlytics.setUserId(it.login)
            }
            if (currentUser.isPasswordExpired)
                AppUtils.openActivityClear(this, ChangePasswordActivity::class.java)
            else
                AppUtils.openActivityClear(this, MainActivity::class.java)
        } else {
            AppUtils.openActivityClear(this, LoginActivity::class.java)
        }
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from Android 8.0 (API 26), so older versions skip this
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // Notifications posted to this channel refer to it by the id channel_syos_easy; users
            // see the name and description in system settings.
            val channel = NotificationChannel("channel_syos_easy", "Alert channel", importance).apply {
                description = "Description for alert channel"
            }
            val notificationManager: NotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }
}
