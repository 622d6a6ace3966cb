package com.zaldaro.syossdk;

import com.zaldaro.syossdk.objects.StoreEquipmentData;
import com.zaldaro.syossdk.objects.StoreMap;

import java.util.Map;

/**
 * The delegate gets all the callback from {@link MainDataManager}.
 */
public interface MainDataManagerDelegate {
    /**
     * Called when alarm data has been loaded.
     * @param alarmData - loaded alarm data
     */
    void onAlarmsListLoad(MainDataManager.AlarmData alarmData);
    /**
     * Called when the store map data has been loaded.
     * @param storeMap - loaded store map
     */
    void onMapDataLoad(StoreMap storeMap);
    /**
     * Called when loading data failed.
     *
     * @param e Exception that occurred
     */
    void onMainDataError(Exception e);
    /**
     * Called when the main alarm data has been loaded.
     *
     * @param alarmps Loaded alarm data
     */
    void onMainDataLoad(MainDataManager.AlarmData[] alarmps);
    /**
     * Called when the store map has been loaded.
     *
     * @param mapId - id of map image
     */
    void onStoreMapLoad(String mapId);
    /**
     * Called with equipment health data, passed together with distinctStr.
     */
    void onGetEquipmentsHealthData(StoreEquipmentData[] equipmentsHealthData, String distinctStr);
    /**
     * Called with alarm counters keyed by String.
     */
    void onGetAlarmsCount(Map<String,Integer> counters);
    /**
     * Called with equipment health data together with distinctStr, as named for the result after
     * alarm counters.
     */
    void onGetAlarmsCountAndHealthData(StoreEquipmentData[] equipmentsHealthDataAfterAlarmCounters, String distinctStr);
    /**
     * Called with the count of new notifications.
     */
    void onGetNewNotificationsCount(int count);
}
