/*
 * Timer task posting ScrollToDefrostRunnable5 to the UI thread from the Timer's background thread.
 */
package com.weltabex.easytemp.activities.details

import java.util.TimerTask

class ScheduledScrollTask7(private val activity: DetailsActivity) : TimerTask() {
    override fun run() {
        activity.runOnUiThread(ScrollToDefrostRunnable5(activity))
    }
}
