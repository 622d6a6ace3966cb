/*
 * Process-wide mutable holder for a details intent and a disable-status flag.
 */
package com.weltabex.easytemp.utils

import android.content.Intent

object SnoozeAlarmDataObject {

    var detailsIntent: Intent? = null
    var isDisableStatusChanged = false

}
