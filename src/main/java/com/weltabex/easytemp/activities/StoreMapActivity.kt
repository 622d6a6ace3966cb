package com.weltabex.easytemp.activities

import android.content.res.Resources

const val EXTRA_PREVIOUS_MAP_ACTIVITY = "com.weltabex.easytemp.PREVIOUS_MAP_ACTIVITY"

/**
 * Converts dp to px with the system display density, truncating. For example, 10 at density 2.75
 * gives 27.5, which becomes 27.
 */
fun Int.getPx(): Int {
    val screenSize = Resources.getSystem().displayMetrics.density
    return (toFloat() * screenSize).toInt()
}
