/*
 * Orders objects by storeId via compareValues, casting both to Store, so null ids sort first.
 */
package com.weltabex.easytemp.activities

import com.weltabex.easytemp.objects.Store
import kotlin.comparisons.compareValues

class StoreIdComparator<T>: Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        val store1 = o1 as Store
        val store2 = o2 as Store
        return compareValues(store1.storeId, store2.storeId)
    }
}
