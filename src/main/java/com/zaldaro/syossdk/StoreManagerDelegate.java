/*
 * Callbacks that receive the loaded, name-sorted store list or a loading failure.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.objects.StoreData;

public interface StoreManagerDelegate {
    void onStoresLoad(StoreData[] stores);
    void onStoresError(Exception e);
}
