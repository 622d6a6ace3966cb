/*
 * Lets the user pick which backend environment the SDK talks to. The list holds the SDK's built-in
 * environments, with the saved custom environment appended last. Tapping a row updates
 * selectedEnvironment. Tapping the custom row opens a dialog, and its Apply button replaces that
 * last entry, saves it and selects it. On confirm, an unchanged choice just closes the screen;
 * otherwise the SDK instance is swapped, the host URL and stored preference are updated and the
 * user is logged out, and onUserLoggedOut (registered only between onStart and onStop) sends them
 * to login. A loading overlay is hidden one second after creation.
 */
package com.weltabex.easytemp.activities

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.messaging.FirebaseMessaging
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.authorization.LoginActivity
import com.weltabex.easytemp.databinding.ActivityChooseEnvironmentBinding
import com.weltabex.easytemp.databinding.DialogCustomEnvironmentBinding
import com.weltabex.easytemp.recycler_view.EnvironmentsRecyclerAdapter
import com.weltabex.easytemp.utils.AppUtils
import com.zaldaro.syossdk.AppUser
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.AuthManagerDelegate
import com.zaldaro.syossdk.SyosAPI
import com.zaldaro.syossdk.SyosAPI.SyosApiEndPoint
import com.zaldaro.syossdk.Utils
import com.zaldaro.syossdk.objects.UserNotificationSettings
import com.zaldaro.syossdk.restapi.ApiEndPoint
import java.util.Timer
import java.util.TimerTask

class ChooseEnvironmentActivity : AppCompatActivity(), AuthManagerDelegate {

    private val timer = Timer()

    /**
     * Bound to the main looper because TimerTask.run executes on the Timer's own background
     * thread, where views must not be touched; the task only posts a message here.
     */
    private val timerHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            hideLoadingLayout()
        }
    }

    private lateinit var environments: MutableList<SyosApiEndPoint>
    private lateinit var adapter: EnvironmentsRecyclerAdapter
    /**
     * Pending choice, compared with the SDK's current environment on confirm; it only becomes the
     * active environment through setNewEnvironment.
     */
    private var selectedEnvironment: SyosApiEndPoint? = null

    private lateinit var binding: ActivityChooseEnvironmentBinding

    /**
     * Enabled from the start, so system back, up navigation, the cancel button and an unchanged
     * confirm all end in finish().
     */
    private val backPressedCallback = object: OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChooseEnvironmentBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        environments = SyosAPI.environments.toMutableList()

        // The saved custom environment is kept as the last entry of the list
        val customEnvironment = Utils.loadCustomEnvironment()
        // setupCustomEnvironment reads and replaces environments.last(), so this append must stay
        // the final addition to the list.
        environments.add(customEnvironment!!)

        selectedEnvironment = SyosAPI.getInstance().environment
        val layoutManager = LinearLayoutManager(this)
        binding.environmentsList.layoutManager = layoutManager
        adapter = EnvironmentsRecyclerAdapter(
            environments, selectedEnvironment!!, ::onItemClick
        )
        binding.environmentsList.adapter = adapter
        binding.confirmButton.setOnClickListener {
            // Equal selections skip the environment switch, which avoids an unnecessary logout.
            if (selectedEnvironment == SyosAPI.getInstance().environment) {
                backPressedCallback.handleOnBackPressed()
            } else {
                setNewEnvironment()
            }
        }

        binding.cancelButton.setOnClickListener {
            backPressedCallback.handleOnBackPressed()
        }

        // Hide the loading overlay after one second
        timer.schedule(object : TimerTask() {
            override fun run() {
                timerHandler.obtainMessage().sendToTarget()
            }
        }, 1000)
    }

    private fun hideLoadingLayout() {
        binding.loadingLayout.visibility = View.GONE
    }

    private fun setNewEnvironment() {
        SyosAPI.replaceInstance(selectedEnvironment)
        // The prefix is fixed to https regardless of the scheme stored on the environment; only
        // rawHost comes from the new instance.
        Utils.HOST_URL = "https://" + SyosAPI.getInstance().environment.rawHost
        val environmentPreferenceKey = getString(
            R.string.preference_current_environment_key
        )
        val sharedPreferences = getSharedPreferences(getString(
            R.string.preference_file_key),
            Context.MODE_PRIVATE)
        with (sharedPreferences.edit()) {
            // Persists the EndPointType ordinal rather than host details, falling back to 0 when
            // no name is available; commit() writes synchronously, so the value is stored before
            // the logout below.
            putInt(environmentPreferenceKey, selectedEnvironment?.name?.ordinal ?: 0)
            commit()
        }
        // Navigation happens later in onUserLoggedOut, which only runs while this activity is
        // registered as a callback.
        AuthManager.getInstance().logout()
    }

    override fun onStart() {
        super.onStart()
        // Registered only while visible; onStop removes it, so logout events arriving in the
        // background are not handled here.
        AuthManager.getInstance().addCallback(this)
    }

    override fun onStop() {
        super.onStop()
        AuthManager.getInstance().removeCallback(this)
    }

    override fun onDestroy() {
        // Cancelling the timer and dropping queued messages keeps hideLoadingLayout from touching
        // the binding after the activity is gone.
        timer.cancel()
        timerHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        backPressedCallback.handleOnBackPressed()
        // finish() runs first, then the default up handling.
        return super.onSupportNavigateUp()
    }

    private fun onItemClick(environment: SyosApiEndPoint) {
        // Choosing the custom row does not change the selection by itself; only pressing Apply in
        // the dialog sets selectedEnvironment.
        if (environment.name == ApiEndPoint.EndPointType.CUSTOM) {
            setupCustomEnvironment()
        } else {
            selectedEnvironment = environment
        }
    }

    private fun setupCustomEnvironment() {
        val builder: AlertDialog.Builder
        val dialog: AlertDialog
        val dialogBinding = DialogCustomEnvironmentBinding.inflate(layoutInflater)
        val dialogView = dialogBinding.root

        val hostEdit = dialogBinding.hostEdit
        val schemeEdit = dialogBinding.schemeEdit
        val apiEndpointEdit = dialogBinding.apiEndpointEdit
        val udpPortEdit = dialogBinding.udpPortEdit
        val tcpPortEdit = dialogBinding.tcpPortEdit
        val timeServerEdit = dialogBinding.timeServerEdit

        builder = AlertDialog.Builder(this).setView(dialogView)
            .setCancelable(false)
        dialog = builder.create()

        // Fields are prefilled only with values that differ from the string-resource defaults, so
        // a blank field means "use default" both here and on Apply.
        val customEnvironment = environments.last()
        if (!customEnvironment.scheme.equals(
                getString(R.string.scheme_default_value), ignoreCase = true)) {
            schemeEdit.setText(customEnvironment.scheme)
        }
        if (customEnvironment.rawHost.isNotEmpty()) {
            hostEdit.setText(customEnvironment.rawHost)
        }

        // Only the last path segment is kept, e.g. an endpoint "api/v1" gives "/v1", and that
        // string is compared with the default.
        val apiEndpoint = "/" + customEnvironment.endpoint.split("/").last()
        if (!apiEndpoint.equals(getString(R.string.api_endpoint_default_value), ignoreCase = true)) {
            apiEndpointEdit.setText(apiEndpoint)
        }
        // The default port strings are parsed to Int for comparison and must be numeric resources.
        if (customEnvironment.udpPort != getString(R.string.udp_port_default_value).toInt()) {
            udpPortEdit.setText(customEnvironment.udpPort.toString())
        }
        if (customEnvironment.tcpPort != getString(R.string.tcp_port_default_value).toInt()) {
            tcpPortEdit.setText(customEnvironment.tcpPort.toString())
        }

        if (!customEnvironment.timeServer.equals(getString(R.string.time_server_default_value), ignoreCase = true)) {
            timeServerEdit.setText(customEnvironment.timeServer)
        }
        dialogBinding.applyButton.setOnClickListener {
            // Host is the only required field; the dialog stays open with an error until it is
            // filled.
            if (hostEdit.text.isNullOrEmpty()) {
                hostEdit.error = getString(R.string.required_field)
            } else {
                val scheme = if (schemeEdit.text.isNullOrEmpty()) getString(R.string.scheme_default_value) else schemeEdit.text.toString()
                val host = hostEdit.text.toString()
                val endPoint = if (apiEndpointEdit.text.isNullOrEmpty()) getString(R.string.api_endpoint_default_value) else apiEndpointEdit.text.toString()
                val udpPort = if (udpPortEdit.text.isNullOrEmpty()) getString(R.string.udp_port_default_value) else udpPortEdit.text.toString()
                val tcpPort = if (tcpPortEdit.text.isNullOrEmpty()) getString(R.string.tcp_port_default_value) else tcpPortEdit.text.toString()
                val timeServer = if (timeServerEdit.text.isNullOrEmpty()) getString(R.string.time_server_default_value) else timeServerEdit.text.toString()
                // Port texts go through toLong(), which throws NumberFormatException for text that
                // is not a whole number.
                val endpoint = SyosApiEndPoint(
                    ApiEndPoint.EndPointType.CUSTOM, scheme, host, endPoint, udpPort.toLong(), tcpPort.toLong(), timeServer
                )
                // Replacing rather than appending keeps exactly one custom entry, still in last
                // position.
                environments.removeAt(environments.lastIndex)
                environments.add(endpoint)
                adapter.updateEnvironments(environments)
                // Saved immediately, so the custom values survive even if the user then cancels
                // the screen without confirming.
                Utils.saveCustomEnvironment(endpoint)
                selectedEnvironment = endpoint
                dialog.dismiss()
            }
        }

        dialogBinding.cancelButton.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
        // Focus moves to the host field after show() because it is the required input.
        dialogBinding.hostEdit.requestFocus()
    }

    /**
     * The remaining delegate callbacks are deliberately empty; this screen only reacts to logout.
     */
    override fun onBeginVerificationResult(session: String?) {
    }

    override fun onFinishVerificationResult(result: Boolean?) {
    }

    override fun onSignup(result: Boolean?) {
    }

    override fun onResetPassword(result: Boolean?) {
    }

    override fun onUserLoggedIn(user: AppUser?) {
    }

    /**
     * Disables automatic Firebase messaging initialization and deletes the current token before
     * returning to LoginActivity through AppUtils.openActivityClear.
     */
    override fun onUserLoggedOut() {
        FirebaseMessaging.getInstance().isAutoInitEnabled = false
        FirebaseMessaging.getInstance().deleteToken()
        AppUtils.openActivityClear(this, LoginActivity::class.java)
    }

    override fun onDeactivationResult(message: String?) {
    }

    override fun onGetUserNotificationsSettings(settings: UserNotificationSettings?) {}
    override fun onSetUserNotificationSetting(result: Boolean?) {}
    override fun onUserLoginError(error: Exception?) {}
    override fun onSignupError(error: Exception?) {}
    override fun onDeactivationError(error: Exception?) {}
    override fun onPushStatusError(error: Exception?) {}
    override fun onGetPushStatus(status: Int?) {}
}
