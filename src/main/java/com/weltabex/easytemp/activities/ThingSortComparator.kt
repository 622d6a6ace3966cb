package com.weltabex.easytemp.activities

import com.zaldaro.syossdk.objects.StoreEquipmentData

/**
 * First order of a store's things, by shown name. The later sorts by module and health are
 * stable, so it decides the order of things that tie there.
 */
class ThingSortComparator : Comparator<StoreEquipmentData.SEDThing> by AscendingNameComparator()
