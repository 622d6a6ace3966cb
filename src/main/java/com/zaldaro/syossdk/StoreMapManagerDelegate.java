/*
 * Callbacks StoreMapManager fires for converted map data, edits, the raw store list, and errors.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.objects.StoreMap;
import com.zaldaro.syossdk.objects.StoreMapData;

public interface StoreMapManagerDelegate {

    void onMapDataLoad(StoreMapData storeData);

    void onEditNickname(StoreMapData storeData);

    void onMapListLoad(StoreMap storeData);

    void onDataError(Exception error);
}
