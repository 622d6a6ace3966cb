package com.weltabex.easytemp.utils

import android.content.Context
import android.content.Intent
import android.util.Log
import com.weltabex.easytemp.activities.AlarmInfoActivity
import com.weltabex.easytemp.activities.SelectTicketReasonActivity
import com.zaldaro.syossdk.AlarmManager
import com.zaldaro.syossdk.AlarmManagerDelegate
import com.zaldaro.syossdk.objects.Alarm
import com.zaldaro.syossdk.objects.MentionUser
import com.zaldaro.syossdk.objects.StoreMap
import com.zaldaro.syossdk.objects.ThingTemperatureHistory
import com.zaldaro.syossdk.objects.TicketReason

/**
 * Helper class that provides direct navigation to SelectTicketReasonActivity from push notifications.
 * Instead of navigating to AlarmInfoActivity first, this loads the alarm data directly
 * and then starts SelectTicketReasonActivity.
 */
object AlarmDirectNavigationHelper : AlarmManagerDelegate {
    
    private const val TAG = "AlarmDirectNavHelper"
    /**
     * Holds one request at a time. A second call before the alarm loads replaces the first, and
     * the earlier request is never navigated. The Context is kept here until a callback clears it.
     */
    private var pendingNavigation: PendingNavigation? = null
    
    private data class PendingNavigation(
        val context: Context,
        val alarmId: Int,
        val fallbackIntent: Intent?
    )
    
    /**
     * Navigate directly to SelectTicketReasonActivity for the given alarm ID.
     * @param context The current context
     * @param alarmId The alarm ID to process
     * @param fallbackIntent Optional fallback intent whose extras are used if loading fails
     */
    fun navigateToAlarmTreatment(context: Context, alarmId: Int, fallbackIntent: Intent? = null) {
        Log.d(TAG, "navigateToAlarmTreatment: alarmId = $alarmId")
        
        /**
         * Only zero skips loading; AlarmInfoActivity is then opened with alarmId 0.
         */
        if (alarmId == 0) {
            Log.e(TAG, "Invalid alarmId: $alarmId, falling back to AlarmInfoActivity")
            fallbackToAlarmInfo(context, alarmId, fallbackIntent)
            return
        }
        
        // Store the navigation request
        pendingNavigation = PendingNavigation(context, alarmId, fallbackIntent)
        
        // Add this as a delegate and load the alarm data
        AlarmManager.getInstance().addCallback(this)
        /**
         * The delegate is registered before the request, so a result delivered during getAlarm
         * still reaches onGetAlarm.
         */
        AlarmManager.getInstance().getAlarm(alarmId)
    }
    
    override fun onGetAlarm(alarm: Alarm?) {
        Log.d(TAG, "onGetAlarm: alarm = $alarm")
        
        // A callback with no pending request, such as one from another load on the shared
        // AlarmManager, only unregisters this delegate.
        val pending = pendingNavigation
        if (pending == null) {
            Log.w(TAG, "No pending navigation found")
            AlarmManager.getInstance().removeCallback(this)
            return
        }
        
        // An alarm loaded for another request on the shared AlarmManager is ignored, and the
        // pending request keeps waiting for its own alarm.
        if (alarm != null && alarm.alarmId != pending.alarmId) {
            Log.w(TAG, "Ignoring alarm ${alarm.alarmId}, waiting for ${pending.alarmId}")
            return
        }
        
        // Clear pending navigation
        pendingNavigation = null
        
        // Remove this delegate
        AlarmManager.getInstance().removeCallback(this)
        
        // The pending request is cleared and the delegate removed before any navigation, so a
        // repeated callback cannot start a second activity.
        if (alarm == null) {
            Log.e(TAG, "Alarm data is null, falling back to AlarmInfoActivity")
            fallbackToAlarmInfo(pending.context, pending.alarmId, pending.fallbackIntent)
            return
        }
        
        // Any exception while storing the alarm or starting the activity sends the user to
        // AlarmInfoActivity instead.
        try {
            // Set the alarm in TicketResolveManager
            TicketResolveManager.alarm = alarm
            
            // Store the details intent
            TicketResolveManager.detailsIntent = pending.fallbackIntent
            
            // Direct navigation to SelectTicketReasonActivity
            val ticketIntent = Intent(pending.context, SelectTicketReasonActivity::class.java)
            ticketIntent.putExtra("com.weltabex.easytemp.SKIP_SGM", false)
            // NEW_TASK lets startActivity work when the context is not an Activity. CLEAR_TOP
            // closes any activities above an existing instance.
            ticketIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            
            Log.d(TAG, "Navigating directly to SelectTicketReasonActivity for alarm ${alarm.alarmId}")
            pending.context.startActivity(ticketIntent)
            
        } catch (e: Exception) {
            Log.e(TAG, "Error during direct navigation: ${e.message}", e)
            fallbackToAlarmInfo(pending.context, pending.alarmId, pending.fallbackIntent)
        }
    }
    
    override fun onDataLoadError(error: Exception?) {
        Log.e(TAG, "onDataLoadError: ${error?.message}", error)
        
        val pending = pendingNavigation
        if (pending != null) {
            // Clear pending navigation
            pendingNavigation = null
            
            // Remove this delegate
            AlarmManager.getInstance().removeCallback(this)
            
            Log.w(TAG, "Alarm loading failed, falling back to AlarmInfoActivity")
            fallbackToAlarmInfo(pending.context, pending.alarmId, pending.fallbackIntent)
        }
    }
    
    private fun fallbackToAlarmInfo(context: Context, alarmId: Int, fallbackIntent: Intent?) {
        Log.d(TAG, "fallbackToAlarmInfo: alarmId = $alarmId")
        
        try {
            val alarmIntent = Intent(context, AlarmInfoActivity::class.java)
            // putExtras overwrites keys that already exist. An ALARM_ID extra in fallbackIntent
            // therefore replaces the alarmId put here.
            alarmIntent.putExtra("com.weltabex.easytemp.ALARM_ID", alarmId)
            alarmIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            
            // Copy extras from fallback intent if provided
            fallbackIntent?.extras?.let { extras ->
                alarmIntent.putExtras(extras)
            }
            
            context.startActivity(alarmIntent)
            
        } catch (e: Exception) {
            // A failure here is only logged, and no further navigation is attempted.
            Log.e(TAG, "Error during fallback navigation: ${e.message}", e)
        }
    }
    
    /**
     * Check if this helper should be used for a given alarm ID and push type.
     * Direct navigation is used only for break_ticket and humidity_ticket types with a positive alarm ID.
     */
    fun shouldUseDirectNavigation(pushType: String?, alarmId: Int): Boolean {
        // For example, ("break_ticket", 5) gives true, while ("break_ticket", 0) and (null, 5)
        // give false.
        return alarmId > 0 && (pushType == "break_ticket" || pushType == "humidity_ticket")
    }
    
    /**
     * The remaining delegate callbacks are required by AlarmManagerDelegate and do nothing here.
     */
    override fun onAlarmSetStatusResult(result: Boolean?) {
        // Not used in this context
    }
    
    override fun onGetStoreMap(storeMap: StoreMap?) {
        // Not used in this context
    }
    
    override fun onStoreMapLoadError(error: Exception?) {
        // Not used in this context
    }
    
    override fun onGetMentionUsers(mentionUsers: Array<out MentionUser>?) {
        // Not used in this context
    }
    
    override fun onGetTicketReasons(ticketReasons: Array<out TicketReason>?) {
        // Not used in this context
    }
    
    override fun onTemperatureHistoryLoad(tth: Array<out ThingTemperatureHistory>?) {
        // Not used in this context
    }
}
