package com.weltabex.easytemp.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.weltabex.easytemp.R
import com.weltabex.easytemp.utils.AppUtils
import com.zaldaro.syossdk.AuthManager

/**
 * An activity to work with deeplinks and redirect it to our app or the browser.
 *
 * If the user is not logged in, redirect to the browser with new URI using fallback domain from previous URI.
 * If URI contains store map parameters, starts StoreMapActivity.
 * If URI is the alarm, starts AlarmInfoActivity.
 * Otherwise, redirects to browser with new URI using fallback domain from previous URI.
 */
class DeeplinkActivity : AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deeplink)

        val action = intent?.action
        val appLinkData: Uri? = intent?.data

        // Anything other than a VIEW intent that carries a URI opens the main screen.
        if (action != Intent.ACTION_VIEW || appLinkData == null) {
            AppUtils.openActivityClear(this, MainActivity::class.java)
            return
        }

        val fallbackDomain = appLinkData.getQueryParameter("fallback_domain")
        val newUriString = getNewUriString(appLinkData, fallbackDomain ?: "web")

        // Users who are not logged in get the web version instead of app screens.
        if (!AuthManager.getInstance().isLoggedIn) {
            openDeeplinkInBrowser(newUriString)
            finish()
            return
        }

        // A numeric client_id is passed to checkClient before routing. A missing or non-numeric
        // value is skipped.
        appLinkData.getQueryParameter("client_id")?.toLongOrNull()?.let {
            AuthManager.getInstance().checkClient(it)
        }

        if (appLinkData.path == "/web/admin/store-map") {
            val storeId = appLinkData.getQueryParameter("stores")?.toIntOrNull()
            if (storeId != null) {
                Intent(this, StoreMapActivity::class.java).apply {
                    // The new screen becomes the only activity in a fresh task.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    putExtra(EXTRA_ALARM_STORE_ID, storeId)
                    putExtra(EXTRA_DEEPLINK_STRING, newUriString)
                }.also {
                    startActivity(it)
                }
                finish()
                return
            }
        }
        else if (appLinkData.path == "/web/report/alarm_2") {
            val alarmId = appLinkData.getQueryParameter("alarm_id")?.toIntOrNull()
            if (alarmId != null) {
                Intent(this, AlarmInfoActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    putExtra("com.weltabex.easytemp.ALARM_ID", alarmId)
                    putExtra(EXTRA_DEEPLINK_STRING, newUriString)
                }.also {
                    startActivity(it)
                }
                finish()
                return
            }
        }

        // Paths that do not match, or a missing or non-numeric id, open the browser.
        openDeeplinkInBrowser(newUriString)

        finish()
    }

    private fun openDeeplinkInBrowser(uriString: String) {
        Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(uriString)
        }.also {
            startActivity(it)
        }
    }

    /**
     * Creates a new [String] with the host from [appLinkData] data, substituting the fallback domain in the first part of the host.
     */
    private fun getNewUriString(appLinkData: Uri, fallbackDomain: String): String {
        // The URI must have a host, or this throws.
        val host = appLinkData.host!!
        val newHost = host.split(".").toMutableList()
        // "app" becomes "web", and any value that is not a valid label also falls back to "web".
        val label = if (fallbackDomain == "app") "web" else fallbackDomain
        newHost[0] = if (isHostLabel(label)) label else "web"
        val newHostString = newHost.joinToString(".")
        // Every place the old host text appears is replaced. For example, app.example.com with
        // fallback "staging" becomes staging.example.com.
        return appLinkData.toString().replace(host, newHostString)
    }

    private fun isHostLabel(value: String): Boolean {
        // A single DNS label: 1 to 63 letters, digits or hyphens, and it may not start or end with
        // a hyphen.
        return Regex("[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?").matches(value)
    }
}
