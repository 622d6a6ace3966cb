/*
 * Starts with no screen of its own and hands on navigation at once. If the alarm flag is set, the
 * alarm id and the checked fallback intent go to AlarmDirectNavigationHelper. Otherwise the
 * fallback intent is started when it passes the checks. In both cases the activity finishes right
 * away.
 */
package com.weltabex.easytemp.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.weltabex.easytemp.utils.AlarmDirectNavigationHelper

class AlarmDirectNavigationActivity : AppCompatActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // A missing extra reads as false and takes the fallback path.
        val isAlarmNavigation = intent.getBooleanExtra("DIRECT_ALARM_NAVIGATION", false)
        
        if (isAlarmNavigation) {
            // Navigate directly to alarm treatment
            val alarmId = intent.getIntExtra("com.weltabex.easytemp.ALARM_ID", 0)
            val fallbackIntent = ownFallbackIntent()
            
            AlarmDirectNavigationHelper.navigateToAlarmTreatment(this, alarmId, fallbackIntent)
        } else {
            // Start the provided fallback intent
            val fallbackIntent = ownFallbackIntent()
            // When the fallback is rejected or absent, nothing is started, but the activity still
            // finishes.
            if (fallbackIntent != null) {
                startActivity(fallbackIntent)
            }
        }
        
        // Finish this activity immediately
        finish()
    }

    /**
     * A fallback is returned only if it resolves to an activity in this app's own package. Its URI
     * grant flags are cleared, so relaunching it passes on no URI access.
     */
    private fun ownFallbackIntent(): Intent? {
        val fallbackIntent = intent.getParcelableExtra<Intent>("FALLBACK_INTENT") ?: return null
        val target = fallbackIntent.resolveActivity(packageManager) ?: return null
        if (target.packageName != packageName) return null
        fallbackIntent.removeFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
        )
        return fallbackIntent
    }
}
