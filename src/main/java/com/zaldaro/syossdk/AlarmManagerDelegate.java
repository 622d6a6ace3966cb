/*
 * Listener contract for AlarmManager, with one method for each kind of result. onDataLoadError
 * receives most request failures, while onStoreMapLoadError receives only store map failures.
 * AlarmManager's request handlers call these on each registered delegate.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.objects.Alarm;
import com.zaldaro.syossdk.objects.MentionUser;
import com.zaldaro.syossdk.objects.StoreMap;
import com.zaldaro.syossdk.objects.ThingTemperatureHistory;
import com.zaldaro.syossdk.objects.TicketReason;

public interface AlarmManagerDelegate {
    void onDataLoadError(Exception e);

    void onGetAlarm(Alarm alarm);

    void onGetStoreMap(StoreMap sm);

    void onStoreMapLoadError(Exception e);

    void onTemperatureHistoryLoad(ThingTemperatureHistory[] temperatureHistories);

    void onGetTicketReasons(TicketReason[] ticketReasons);

    void onGetMentionUsers(MentionUser[] mentionUsers);

    void onAlarmSetStatusResult(Boolean result);
}
