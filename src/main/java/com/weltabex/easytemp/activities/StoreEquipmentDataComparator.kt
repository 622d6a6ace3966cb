package com.weltabex.easytemp.activities

import com.zaldaro.syossdk.objects.StoreEquipmentData

/**
 * Orders the stores' equipment groups by store name, the name their section headers show.
 * compareValues puts null names first.
 */
class StoreEquipmentDataComparator : Comparator<StoreEquipmentData> {
    override fun compare(first: StoreEquipmentData, second: StoreEquipmentData): Int {
        return compareValues(first.storeName, second.storeName)
    }
}
