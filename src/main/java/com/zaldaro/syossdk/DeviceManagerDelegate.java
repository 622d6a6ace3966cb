/*
 * Callback contract through which a listener receives device and store data: each method takes one
 * finished result, as typed model arrays, a raw String, a String-to-Double map, a Boolean, or
 * nothing at all for a completed favorite change.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.objects.Alarm;
import com.zaldaro.syossdk.objects.DefrostWeeklyStats;
import com.zaldaro.syossdk.objects.Occurrence;
import com.zaldaro.syossdk.objects.OpenDoorAlarm;
import com.zaldaro.syossdk.objects.StoreData;
import com.zaldaro.syossdk.objects.TemperatureHistory;
import com.zaldaro.syossdk.objects.ThingData;
import com.zaldaro.syossdk.objects.ThingTemperatureHistory;

import java.util.Map;

public interface DeviceManagerDelegate {
    void onOccurrencesDetailedLoad(Occurrence[] occurrences);
    void onOpenDoorAlarmLoad(OpenDoorAlarm[] alarms);
    void onAlarmTypeLoad(String alarms, String type);
    void onTemperatureHistoryLoad(TemperatureHistory[] temperatureHistories);
    void onThingGet(String thing);
    void onAlarmGet(String thingAlarms);
    void onStoreAlarmsGet(Alarm[] alarms);
    void onAlarmSetStatusResult(Boolean statusResult);
    void onGetStoreData(StoreData storeData);
    void onGetMediaTemp(Map<String, Double> storeUuid);
    void onGetTicketReasons(String tickerReason);
    void onGetFavoriteStatus(Boolean isFavorite);
    void onSetFavoriteStatus();
    /**
     * Load errors come as two overloads, one with a message string beside the exception, and an
     * implementer has to provide both.
     */
    void onDataLoadError(Exception e, String message);
    void onDataLoadError(Exception e);
    void onDefrostWeeklyStatsLoad(DefrostWeeklyStats defrostWeeklyStats);
    void onThingDataLoad(ThingData thingData);
    void onThingTemperatureHistoryLoad(ThingTemperatureHistory[] thingTemperatureHistories);
}
