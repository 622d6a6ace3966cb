/*
 * Watches device rotation: while DetailsActivity is locked to portrait, an angle of 1–9, 351–359
 * or 120–240 degrees releases it to UNSPECIFIED; 0 and unknown readings (-1) never do.
 */
package com.weltabex.easytemp.activities.details

import android.content.pm.ActivityInfo
import android.view.OrientationEventListener

class DetailsOrientationListener(private val activity: DetailsActivity) :
    OrientationEventListener(activity) {
    override fun onOrientationChanged(orientation: Int) {
        val isLandscape =
            orientation > 0 && (orientation > 350 || orientation < 10 || (120 <= orientation && orientation < 241))
        if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && isLandscape) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
}
