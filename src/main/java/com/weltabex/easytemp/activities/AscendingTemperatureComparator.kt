package com.weltabex.easytemp.activities

import com.zaldaro.syossdk.objects.StoreEquipmentData

/**
 * Lowest temperature first. Things without a reading go last.
 */
class AscendingTemperatureComparator : Comparator<StoreEquipmentData.SEDThing> {
    override fun compare(first: StoreEquipmentData.SEDThing, second: StoreEquipmentData.SEDThing): Int {
        return nullsLast<Double>().compare(first.deviceTemperature, second.deviceTemperature)
    }
}
