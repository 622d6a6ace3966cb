/*
 * Process-wide holder for an alarm, a selected ticket reason and a details intent, each kept until
 * overwritten.
 */
package com.weltabex.easytemp.utils

import android.content.Intent
import com.zaldaro.syossdk.objects.Alarm
import com.zaldaro.syossdk.objects.TicketReason

object TicketResolveManager {

    var alarm: Alarm? = null
    var selectedReason: TicketReason? = null
    var detailsIntent: Intent? = null

}
