/*
 * Shows a settings screen where four switches turn notification kinds on or off through the
 * AuthManager singleton, next to a change-password entry, a navigation drawer and a bottom
 * navigation bar. The activity registers itself as the AuthManager delegate in onStart and removes
 * itself in onStop, so results arrive only while it is visible. onStart also asks for the current
 * settings and shows a loading overlay. Each switch change shows the same overlay and sends its
 * key, and onGetUserNotificationsSettings, onSetUserNotificationSetting or onPushStatusError hides
 * it again. Both navigation views route taps through onNavigationItemSelected, and a confirmed
 * logout calls AuthManager.logout, while onUserLoggedOut clears push messaging state and opens
 * LoginActivity.
 */
package com.weltabex.easytemp.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.authorization.ChangePasswordActivity
import com.weltabex.easytemp.activities.authorization.LoginActivity
import com.weltabex.easytemp.databinding.ActivityConfigMainBinding
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.setMultipleClickListener
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.AppUser
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.AuthManagerDelegate
import com.zaldaro.syossdk.objects.UserNotificationSettings

class ConfigActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, AuthManagerDelegate {

    companion object {
        /**
         * Request code passed with the camera permission request, so the permission result can be
         * matched to this request.
         */
        private const val PERMISSION_REQUEST_CAMERA = 9001
    }

    private lateinit var binding: ActivityConfigMainBinding

    /**
     * Enabled from creation, so this callback handles every back press: the first press closes an
     * open drawer and the next one finishes the activity.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if(binding.drawerLayout.isDrawerOpen(GravityCompat.START))
                binding.drawerLayout.closeDrawer(GravityCompat.START)
            else
                finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConfigMainBinding.inflate(layoutInflater)
        val mView = binding.root
        setContentView(mView)

        setSupportActionBar(binding.appBarConfig.toolbar)
        supportActionBar?.apply { setDisplayHomeAsUpEnabled(true) }

        // Each of the four switches shows the overlay and then sends one string key with the new
        // state. The overlay stays up until a result or error callback hides it.
        binding.appBarConfig.activityConfig.alarmsNotificationsSwitch.setOnCheckedChangeListener {
            _, isChecked -> run {
                binding.appBarConfig.activityConfig.configurationLoadingLayout.visibility = View.VISIBLE
                AuthManager.getInstance().setUserNotificationsEnabled("break_ticket", isChecked)
            }
        }

        binding.appBarConfig.activityConfig.mentionsNotificationsSwitch.setOnCheckedChangeListener {
            _, isChecked -> run {
                binding.appBarConfig.activityConfig.configurationLoadingLayout.visibility = View.VISIBLE
                AuthManager.getInstance().setUserNotificationsEnabled("ticket_mention", isChecked)
            }
        }

        binding.appBarConfig.activityConfig.openDoorAlarmsNotificationsSwitch.setOnCheckedChangeListener {
            _, isChecked -> run {
                binding.appBarConfig.activityConfig.configurationLoadingLayout.visibility = View.VISIBLE
                AuthManager.getInstance().setUserNotificationsEnabled("open_door_alarm", isChecked)
            }
        }

        binding.appBarConfig.activityConfig.gatewayNodataAlarmsNotificationsSwitch.setOnCheckedChangeListener {
            _, isChecked -> run {
                binding.appBarConfig.activityConfig.configurationLoadingLayout.visibility = View.VISIBLE
                AuthManager.getInstance().setUserNotificationsEnabled("gateway_nodata", isChecked)
            }
        }

        binding.appBarConfig.activityConfig.changePasswordLayout.setSafeOnClickListener {
            val changePasswordIntent = Intent(this, ChangePasswordActivity::class.java)
            // The extra marks that the password screen was opened from settings, which
            // ChangePasswordActivity can read.
            changePasswordIntent.putExtra("com.weltabex.syoseasy.CONFIG_CHANGE_PASSWORD", true)
            startActivity(changePasswordIntent)
        }

        // The bottom bar reuses the drawer handler, so both navigation views share the same
        // destinations and the same drawer-closing step.
        binding.appBarConfig.bottomNavView.setOnItemSelectedListener {
            onNavigationItemSelected(it)
        }
        binding.navView.setNavigationItemSelectedListener(this)
        setupDrawer()

        // Tying the callback to this lifecycle owner makes the dispatcher drop it automatically
        // when the activity is destroyed.
        this.onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    private fun qrCodeButtonClick() {
        // When the camera permission is not yet granted, this call only asks for it and starts
        // nothing. ScanActivity opens only when the permission is already held.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Permission is not granted; request it
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA),
                PERMISSION_REQUEST_CAMERA)
        } else {
            startActivity(Intent(this, ScanActivity::class.java))
        }

    }

    override fun onStart() {
        super.onStart()
        // Registering before requesting the settings ensures the reply reaches
        // onGetUserNotificationsSettings. Because onStop removes the callback, replies that arrive
        // after the activity stops are not delivered here.
        AuthManager.getInstance().addCallback(this)
        AuthManager.getInstance().getUserNotificationsSettings()
        binding.appBarConfig.activityConfig.configurationLoadingLayout.visibility = View.VISIBLE
    }

    override fun onStop() {
        super.onStop()
        AuthManager.getInstance().removeCallback(this)
    }

    private fun setupDrawer() {
        val currentUser = AuthManager.getInstance().currentUser
        val name = currentUser?.name
        // A null user, a null name or an empty name all count as missing, and in that case the
        // greeting falls back to the login.
        val isNameNullOrEmpty = if(currentUser != null && name != null){
            name.isEmpty()
        } else {
            true
        }
        val userName = if(isNameNullOrEmpty) {
            currentUser?.login
        } else {
            currentUser?.name
        }
        val headerView = binding.navView.getHeaderView(0).findViewById<TextView>(R.id.helloTextView)
        // For example, a name "" with login "abc" gives the suffix ", abc". If no usable name or
        // login exists, the suffix is empty, so the greeting has no trailing comma.
        headerView.text = getString(R.string.hello_text_format, if(!userName.isNullOrEmpty()) ", $userName" else "")

        try {
            // The app looks up its own package here, so NameNotFoundException is not expected. If
            // it is thrown anyway, the version label and its hidden environment shortcut are
            // skipped.
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            binding.navVersionTextView.text = String.format("v.%s", packageInfo.versionName)

            // Repeated taps on the version label open ChooseEnvironmentActivity. The tap count is
            // whatever setMultipleClickListener requires.
            binding.navVersionTextView.setMultipleClickListener {
                startActivity(Intent(this, ChooseEnvironmentActivity::class.java))
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar up arrow behaves like back: it closes the drawer if open, otherwise it
        // finishes the activity, and then the default up handling still runs.
        backPressedCallback.handleOnBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onResume() {
        super.onResume()
        // nav_reports is this screen and has no branch in onNavigationItemSelected, so this
        // selection only closes the drawer and opens nothing.
        binding.appBarConfig.bottomNavView.selectedItemId = R.id.nav_reports
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_home -> AppUtils.openActivityClear(this, MainActivity::class.java)

            // Opens the equipment list with alarm type 1 and clears any activities above an
            // existing instance.
            R.id.nav_alarms -> startActivity(Intent(this, EquipmentListActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("com.weltabex.syoseasy.EQUIPMENT_ALARM_TYPE", 1))

            R.id.nav_qr_code_scan -> qrCodeButtonClick()

            R.id.nav_map -> AppUtils.openActivityClearTop(this, StoreMapActivity::class.java)

            // Opens the same activity as nav_map, but passes true so StoreMapActivity can open in
            // its store-map variant.
            R.id.nav_store_map -> AppUtils.openActivityClearTop(this, StoreMapActivity::class.java, true)

            R.id.nav_fridge_list -> AppUtils.openActivityClearTop(this, SensorsListActivity::class.java)

            R.id.nav_config -> AppUtils.openActivityClearTop(this, ConfigActivity::class.java)

            // Not cancelable, so the user must choose. Yes starts logout, and No re-checks
            // nav_store_map in the drawer.
            R.id.nav_logout -> AlertDialog.Builder(this)
                .setTitle(R.string.logout_text)
                .setMessage(R.string.logout_confirm_text)
                .setCancelable(false)
                .setPositiveButton(R.string.yes_text) { _, _ ->
                    AuthManager.getInstance().logout()
                }
                .setNegativeButton(R.string.no_text) { _, _ ->
                    binding.navView.setCheckedItem(R.id.nav_store_map)
                }.show()
        }

        // The drawer closes for every item, including unknown ids. Returning true marks the item
        // as selected in both views.
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * The empty overrides exist only to satisfy AuthManagerDelegate, because this screen reacts
     * only to logout and notification-setting events.
     */
    override fun onSignup(result: Boolean?) {
    }

    override fun onSignupError(error: java.lang.Exception?) {
    }

    override fun onUserLoggedIn(user: AppUser?) {
    }

    override fun onUserLoginError(error: java.lang.Exception?) {
    }

    override fun onUserLoggedOut() {
        // Turning off auto-init and deleting the token stop push delivery to this device after
        // logout. Only then is LoginActivity opened over a cleared task.
        FirebaseMessaging.getInstance().isAutoInitEnabled = false
        FirebaseMessaging.getInstance().deleteToken()
        AppUtils.openActivityClear(this, LoginActivity::class.java)
    }

    override fun onFinishVerificationResult(result: Boolean?) {
    }

    override fun onBeginVerificationResult(session: String?) {
    }

    override fun onResetPassword(result: Boolean?) {
    }

    override fun onDeactivationResult(message: String?) {
    }

    override fun onDeactivationError(error: java.lang.Exception?) {
    }

    override fun onPushStatusError(error: java.lang.Exception?) {
        error?.let { Log.d("ConfigActivity", it.localizedMessage) }
        // An error also ends any pending load or save, so the overlay is hidden to unblock the
        // screen.
        binding.appBarConfig.activityConfig.configurationLoadingLayout.visibility = View.GONE
    }

    override fun onGetPushStatus(status: Int?) {
    }

    override fun onGetUserNotificationsSettings(settings: UserNotificationSettings) {

        val configActivity = binding.appBarConfig.activityConfig
        configActivity.configurationLoadingLayout.visibility = View.GONE

        // Assigning isChecked fires the listeners set in onCreate for any switch whose state
        // changes. Each such switch then shows the overlay again and sends its value back through
        // setUserNotificationsEnabled.
        configActivity.alarmsNotificationsSwitch.isChecked = settings.isBreakTicketEnabled
        configActivity.mentionsNotificationsSwitch.isChecked = settings.isTicketMentionEnabled
        configActivity.openDoorAlarmsNotificationsSwitch.isChecked = settings.isOpenDoorAlarmEnabled
        configActivity.gatewayNodataAlarmsNotificationsSwitch.isChecked = settings.isGatewayNodata
    }

    override fun onSetUserNotificationSetting(result: Boolean?) {
        // Hides the overlay whatever the result, and the switch keeps the state the user chose.
        binding.appBarConfig.activityConfig.configurationLoadingLayout.visibility = View.GONE
    }
}
