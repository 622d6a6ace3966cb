package com.weltabex.easytemp.activities

import com.zaldaro.syossdk.objects.StoreEquipmentData

/**
 * Highest temperature first. Things without a reading go last.
 */
class DescendingTemperatureComparator : Comparator<StoreEquipmentData.SEDThing> {
    override fun compare(first: StoreEquipmentData.SEDThing, second: StoreEquipmentData.SEDThing): Int {
        return nullsLast(reverseOrder<Double>()).compare(first.deviceTemperature, second.deviceTemperature)
    }
}
