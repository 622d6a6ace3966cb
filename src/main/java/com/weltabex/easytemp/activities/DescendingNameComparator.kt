package com.weltabex.easytemp.activities

import com.zaldaro.syossdk.objects.StoreEquipmentData

/**
 * Sorts things by the name the list shows, Z to A.
 */
class DescendingNameComparator : Comparator<StoreEquipmentData.SEDThing> by AscendingNameComparator().reversed()
