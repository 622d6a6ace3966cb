package com.weltabex.easytemp.activities

import com.zaldaro.syossdk.objects.StoreEquipmentData

/**
 * Modules in worst health first, by the module efficiency that filterAndSortEquipment sets on
 * each thing. Sorting is stable, so the things keep the module grouping of the sort before.
 */
class ThingEfficiencyComparator : Comparator<StoreEquipmentData.SEDThing> {
    override fun compare(first: StoreEquipmentData.SEDThing, second: StoreEquipmentData.SEDThing): Int {
        return compareValues(first.moduleEfficiency, second.moduleEfficiency)
    }
}
