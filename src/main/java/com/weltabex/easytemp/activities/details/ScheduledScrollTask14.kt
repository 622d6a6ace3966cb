/*
 * Timer task posting ScrollToDefrostRunnable7 to the UI thread from the Timer's background thread.
 */
package com.weltabex.easytemp.activities.details

import java.util.TimerTask

class ScheduledScrollTask14(private val activity: DetailsActivity) : TimerTask() {
    override fun run() {
        activity.runOnUiThread(ScrollToDefrostRunnable7(activity))
    }
}
