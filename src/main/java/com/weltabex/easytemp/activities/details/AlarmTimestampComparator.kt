package com.weltabex.easytemp.activities.details

import com.zaldaro.syossdk.objects.Alarm

/*
 * Puts alarm with the biggest timestamp first
 */
class AlarmTimestampComparator : Comparator<Alarm> {
    override fun compare(a1: Alarm, a2: Alarm): Int {
        // Swapping the arguments gives newest-first order.
        return compareValues(a2.alarmCreatedAt.timestamp, a1.alarmCreatedAt.timestamp)
    }
}
