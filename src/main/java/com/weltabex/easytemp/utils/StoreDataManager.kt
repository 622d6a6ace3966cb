/*
 * Holds the user token and store lists in one process-wide object, reads the saved store id for
 * the signed-in user, and shows a blocking dialog when there is no store. getSavedStoreData also
 * sets the token and writes a greeting into the navigation header, so it needs an activity whose
 * layout has nav_view. clear() drops the token and both lists but keeps currentStoreId.
 */
package com.weltabex.easytemp.utils

import android.app.Activity
import android.content.Context
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.navigation.NavigationView
import com.weltabex.easytemp.R
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.objects.StoreData

object StoreDataManager {

    var userToken: String? = null

    var stores: ArrayList<StoreData>? = null
    var filteredStores: ArrayList<StoreData>? = null
    var currentStoreId = 0

    fun clear() {
        stores = null
        filteredStores = null
        userToken = null
    }

    fun getSavedStoreData(activity: Activity): Int {
        // This local shadows the property, so the object's currentStoreId is left unchanged here,
        // and callers get the id only from the return value.
        var currentStoreId = 0

        val currentUser = AuthManager.getInstance().currentUser

        // With no signed-in user, the key is built from uid 0 and a null name.
        val uid = currentUser?.id ?: 0L

        var userName = currentUser?.name
        if (userName.isNullOrEmpty()) {
            userName = currentUser?.login
        }

        userToken = currentUser?.token

        val helloText: TextView? = activity.findViewById<NavigationView>(R.id.nav_view)
            .getHeaderView(0)
            .findViewById(R.id.helloTextView)
        // A non-empty name gets a leading ", "; an empty or missing one is passed as an empty string.
        helloText?.text = activity.getString(R.string.hello_text_format, if (!userName.isNullOrEmpty()) ", $userName" else "")

        val storeKey = activity.getString(R.string.preference_store_key, uid, userName)

        //  default store
        val curStoreDefCache = activity.getPreferences(Context.MODE_PRIVATE)
        val curStoreDefValue = curStoreDefCache.getInt(storeKey, 0)
        currentStoreId = curStoreDefValue

        //  global store
        val curStoreGlobalCache = activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        val curStoreGlobalValue = curStoreGlobalCache.getInt(storeKey, 0)
        // The shared file overrides the activity's own preferences, and 0 means unset in both; for
        // example, activity 7 with global 0 gives 7, while global 12 gives 12.
        if (curStoreGlobalValue != 0) {
            currentStoreId = curStoreGlobalValue
        }

        return currentStoreId
    }

    fun noStoreErrorHandle(activity: Activity, neutralAction: () -> Unit) {
        val dialogBuilder = AlertDialog.Builder(activity)
            .setMessage(R.string.no_store_error_message)
            .setCancelable(false)
            .setPositiveButton(R.string.logout_text) { _, _ ->
                AuthManager.getInstance().logout()
            }
            .setNegativeButton(R.string.exit_text) { _, _ ->
                activity.finish()
            }

        // The dialog cannot be cancelled, so with one client or none the user can only log out or
        // exit, and the neutral button with the caller's action appears only with more than one
        // client.
        if (AuthManager.getInstance().availableClients.size > 1) {
            dialogBuilder.setNeutralButton(R.string.close_text) { _, _ ->
                neutralAction.invoke()
            }
        }
        dialogBuilder.show()
    }
}
