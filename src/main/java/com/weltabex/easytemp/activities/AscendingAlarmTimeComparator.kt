package com.weltabex.easytemp.activities

import com.zaldaro.syossdk.objects.StoreEquipmentData

/**
 * Newest alarm first, by the time since the alarm began. Things without an active alarm get
 * Long.MAX_VALUE from alarmTimeForSort and go last.
 */
class AscendingAlarmTimeComparator : Comparator<StoreEquipmentData.SEDThing> {
    override fun compare(first: StoreEquipmentData.SEDThing, second: StoreEquipmentData.SEDThing): Int {
        return compareValues(first.alarmTimeForSort(Long.MAX_VALUE), second.alarmTimeForSort(Long.MAX_VALUE))
    }
}
