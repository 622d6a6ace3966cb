/*
 * Calls onMultipleClick once a view gets clickCount clicks in a row, each click arriving within
 * clickQualificationSpanInMillis of the one before it.
 */
package com.weltabex.easytemp.utils

import android.os.SystemClock
import android.view.View

class MultipleClickListener (
    private var clickCount: Int = 5,
    private var clickQualificationSpanInMillis: Int = 1000,
    private val onMultipleClick: (View) -> Unit
) : View.OnClickListener {

    private var lastTimeClicked: Long = 0
    private var currentClickCount = 1

    override fun onClick (v: View) {
        // The gap is measured from the previous click, not the first one, so with the defaults
        // five clicks 900 ms apart still fire.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < clickQualificationSpanInMillis) {
            currentClickCount += 1

            if (currentClickCount == clickCount) {
                currentClickCount = 1
                onMultipleClick.invoke(v)
            }
        } else {
            currentClickCount = 1
        }

        //  setting up the new time
        lastTimeClicked = SystemClock.elapsedRealtime()
    }
}
