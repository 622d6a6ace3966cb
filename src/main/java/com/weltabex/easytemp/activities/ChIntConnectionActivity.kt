/*
 * Base activity that follows network changes while it is started: onStart registers a callback for
 * the default network request and onStop removes it, and subclasses override the two empty hooks.
 * isNetworkActive gives an on-demand answer from the active network.
 */
package com.weltabex.easytemp.activities

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class ChIntConnectionActivity : AppCompatActivity() {

    private lateinit var connectivityManager: ConnectivityManager
    private lateinit var networkCallback: ConnectivityManager.NetworkCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // With no handler given, these callbacks arrive off the main thread, so the hooks must not
        // touch views directly; the lost-connection hook is posted to the UI thread, where
        // subclasses show the no-internet dialog.
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                onAvailableInternetConnection()
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                runOnUiThread { onLostInternetConnection() }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val builder = NetworkRequest.Builder()

        val request = builder.build()

        // Registration must stay paired with the unregister in onStop, since unregistering a
        // callback that is not registered throws. Registering also reports networks that are
        // already available, so onAvailable can run right after each onStart.
        connectivityManager.registerNetworkCallback(
            request,
            networkCallback
        )
    }

    override fun onStop() {
        super.onStop()
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

     /**
      * From Android M on, only a validated network counts; older versions use NetworkInfo's
      * connected flag.
      */
     fun isNetworkActive(): Boolean {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                val network: Network = connectivityManager.activeNetwork ?: return false
                val activeNetwork = connectivityManager.getNetworkCapabilities(network)
                activeNetwork?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false
            }
            else -> connectivityManager.activeNetworkInfo?.isConnected ?: false
        }
    }

    open fun onLostInternetConnection() {

    }

    open fun onAvailableInternetConnection() {

    }
}
