/*
 * Orders items by StoreData name via compareValues; an item of any other type makes compare throw
 * ClassCastException.
 */
package com.weltabex.easytemp.activities

import com.zaldaro.syossdk.objects.StoreData
import kotlin.comparisons.compareValues

class StoreDataNameComparator<T>: Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val store1 = o1 as StoreData
        val store2 = o2 as StoreData
        return compareValues(store1.name, store2.name)
    }
}
