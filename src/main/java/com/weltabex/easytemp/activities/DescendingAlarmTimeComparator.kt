package com.weltabex.easytemp.activities

import com.zaldaro.syossdk.objects.StoreEquipmentData

/**
 * Oldest alarm first, by the time since the alarm began. Things without an active alarm get
 * Long.MIN_VALUE from alarmTimeForSort and go last.
 */
class DescendingAlarmTimeComparator : Comparator<StoreEquipmentData.SEDThing> {
    override fun compare(first: StoreEquipmentData.SEDThing, second: StoreEquipmentData.SEDThing): Int {
        return compareValues(second.alarmTimeForSort(Long.MIN_VALUE), first.alarmTimeForSort(Long.MIN_VALUE))
    }
}
