/*
 * Delegates receive DeviceDetailsManager's results: each finished request calls one method on
 * every registered delegate, and most failures arrive through onDataLoadError. The scanned-things
 * list comes as a '|'-separated string of '~'-separated entries.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.objects.Alarm;
import com.zaldaro.syossdk.objects.DefrostWeeklyStats;
import com.zaldaro.syossdk.objects.StoreData;
import com.zaldaro.syossdk.objects.StoreMap;
import com.zaldaro.syossdk.objects.ThingTemperatureHistory;

import java.util.Map;

public interface DeviceDetailsManagerDelegate {
    void onGetThingModuleData(StoreMap.SMModule module);
    void onGetScannedThingId(int thingId);
    void onGetScannedThingsList(String scannedThingIds);
    void onThingTemperatureHistoryLoad(ThingTemperatureHistory[] data);
    void onGetMediaTemp(Map<String, Double> temperatureMap);
    void onStoreAlarmsGet(Alarm[] data);
    void onDataLoadError(Exception error);
    void onGetFavoriteStatus(Boolean data);
    void onSetFavoriteStatus();
    void onStoreDataLoad(StoreData storeData);
    void onDefrostWeeklyStatsLoad(DefrostWeeklyStats data);
}
