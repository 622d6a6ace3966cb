/*
 * Passes a click to onSafeClick only if defaultInterval milliseconds have passed since the last
 * click that was passed on.
 */
package com.weltabex.easytemp.utils

import android.os.SystemClock
import android.view.View

class SafeClickListener (
    private var defaultInterval: Int = 1000,
    private val onSafeClick: (View) -> Unit
) : View.OnClickListener {

    private var lastTimeClicked: Long = 0

    override fun onClick (v: View) {
        // A dropped click does not refresh lastTimeClicked, so repeated tapping cannot keep the
        // listener blocked.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }

        //  setting up the new time
        lastTimeClicked = SystemClock.elapsedRealtime()

        onSafeClick.invoke(v)
    }

}
