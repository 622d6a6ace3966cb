package com.weltabex.easytemp.activities

import com.zaldaro.syossdk.objects.StoreData

/**
 * Sorts StoreData by name. compareValues puts null names first.
 */
class StoreDataNameComparator : Comparator<StoreData> {
    override fun compare(first: StoreData, second: StoreData): Int {
        return compareValues(first.name, second.name)
    }
}
