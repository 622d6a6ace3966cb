/*
 * Copies a store's id and name out of StoreData when constructed.
 */
package com.weltabex.easytemp.objects

import com.zaldaro.syossdk.objects.StoreData

class Store(storeData: StoreData) {

    val storeId: Int = storeData.storeId
    val name: String = storeData.name

}
