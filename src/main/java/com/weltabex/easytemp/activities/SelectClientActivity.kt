/*
 * Lets the user pick one of AuthManager's available clients from a list that can be narrowed by
 * filter text. Choosing the current client cancels at once. Choosing another starts changeClient
 * and stores a result intent, which is returned only when the AuthManager delegate callback
 * onUserLoggedIn arrives. The activity is registered as a delegate only between onStart and
 * onStop. Back and the close button both cancel with a slide-down animation.
 */
package com.weltabex.easytemp.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.weltabex.easytemp.R
import com.weltabex.easytemp.databinding.ActivitySelectClientBinding
import com.weltabex.easytemp.recycler_view.RecyclerViewClickListener
import com.weltabex.easytemp.recycler_view.SelectClientAdapter
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.AppUser
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.AuthManagerDelegate
import com.zaldaro.syossdk.objects.UserNotificationSettings

class SelectClientActivity : AppCompatActivity(), RecyclerViewClickListener,
    AuthManagerDelegate {

    private lateinit var binding: ActivitySelectClientBinding
    private lateinit var adapter: SelectClientAdapter
    /**
     * Stays null until a different client is chosen. onUserLoggedIn uses it to choose between
     * returning a result and showing the error dialog.
     */
    private var resultIntent: Intent? = null

    /**
     * Shared by the system back button and the app bar close button, so both exits behave the same
     * way.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            overridePendingTransition(R.anim.activity_down_enter, R.anim.activity_down_close)
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySelectClientBinding.inflate(layoutInflater)
        setContentView(binding.root)

        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        val manager = LinearLayoutManager(this)
        binding.clientsRecycler.layoutManager = manager

        val clients = AuthManager.getInstance().availableClients.toCollection(ArrayList())
        // With no clients the adapter is never created, which is why the filter checks
        // isInitialized before using it.
        if (clients.isNotEmpty()) {
            adapter = SelectClientAdapter(clients, this, this)
            binding.clientsRecycler.adapter = adapter

            val clientsIds = clients.map { it.id }
            // Scrolls so that the current client's row sits 20 pixels below the top of the list.
            manager.scrollToPositionWithOffset(
                clientsIds.indexOf(AuthManager.getInstance().currentUser.clientId),
                20
            )
        }

        binding.selectClientAppBar.closeActivity.setSafeOnClickListener {
            backPressedCallback.handleOnBackPressed()
        }

        filterClients()
    }

    override fun onStart() {
        super.onStart()
        // Registering here and removing in onStop means login results arrive only while the
        // activity is started.
        AuthManager.getInstance().addCallback(this)
    }

    override fun onStop() {
        super.onStop()
        AuthManager.getInstance().removeCallback(this)
    }

    override fun recyclerViewItemClicked(v: View, position: Int) {
        // Does nothing when the adapter has no client at this position.
        val client = adapter.getItem(position) ?: return

        // Picking the client that is already active cancels without logging in again.
        if (AuthManager.getInstance().currentUser.clientId == client.id) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        } else {
            // The result is delivered once the login with the new client completes
            AuthManager.getInstance().changeClient(client)
            // The caller reads the client's icon address and id using the keys defined in
            // SelectClientActivityKt.
            resultIntent = Intent().apply {
                putExtra(RESULT_CLIENT_ICON_ADDRESS, client.iconAddress)
                putExtra(RESULT_CLIENT_ID, client.id)
            }
        }
    }

    /**
     * Installed once from onCreate. Each text change passes the full current text to the adapter's
     * setFilter.
     */
    private fun filterClients() {
        binding.clientFilter.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(string: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(string: CharSequence?, start: Int, before: Int, count: Int) {
                if (::adapter.isInitialized) {
                    adapter.setFilter(string.toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    override fun onUserLoggedIn(user: AppUser?) {
        // setResult is called before finish so that the caller receives the result.
        resultIntent?.let {
            setResult(Activity.RESULT_OK, it)
            finish()
        } ?: run {
            // Reached when a login completes without a client being chosen here. The dialog cannot
            // be cancelled, and its only button cancels the activity and finishes it.
            AlertDialog.Builder(this)
                .setMessage(R.string.no_store_error_message)
                .setCancelable(false)
                .setNegativeButton(R.string.exit_text) { _, _ ->
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
                .show()
        }
    }

    /**
     * This and the remaining delegate callbacks are left empty because this screen reacts only to
     * onUserLoggedIn.
     */
    override fun onUserLoginError(error: Exception?) {
    }

    override fun onUserLoggedOut() {
    }

    override fun onSetUserNotificationSetting(success: Boolean?) {
    }

    override fun onGetPushStatus(status: Int?) {
    }

    override fun onPushStatusError(error: Exception?) {
    }

    override fun onGetUserNotificationsSettings(settings: UserNotificationSettings?) {
    }

    override fun onBeginVerificationResult(verificationSessionId: String?) {
    }

    override fun onFinishVerificationResult(success: Boolean?) {
    }

    override fun onSignup(success: Boolean?) {

    }

    override fun onSignupError(error: Exception?) {
    }

    override fun onResetPassword(result: Boolean?) {
    }

    override fun onDeactivationResult(result: String?) {
    }

    override fun onDeactivationError(error: Exception?) {
    }

}
