package com.weltabex.easytemp.activities

import com.zaldaro.syossdk.objects.StoreEquipmentData

/**
 * Sorts things by the name the list shows, A to Z. compareValues puts null names first.
 */
class AscendingNameComparator : Comparator<StoreEquipmentData.SEDThing> {
    override fun compare(first: StoreEquipmentData.SEDThing, second: StoreEquipmentData.SEDThing): Int {
        return compareValues(first.formattedNickname, second.formattedNickname)
    }
}
