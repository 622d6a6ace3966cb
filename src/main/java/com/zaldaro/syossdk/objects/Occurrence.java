/*
 * Records one alarm occurrence read from JSON: its alarm type and a start time mapped from the
 * date key.
 */
package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Occurrence extends StorableObject<Occurrence> {
    @JsonValue(jsonName = "alarm_type")
    private String alarmType;
    @JsonValue(jsonName = "date")
    private StoreMap.SMDate startTime;

    public String getAlarmType() {
        return alarmType;
    }

    public StoreMap.SMDate getStartTime() {
        return startTime;
    }

    /**
     * Formats the start timestamp as dd/MM/yyyy with the default locale, dropping the time of day.
     */
    public String getFormattedStartTime() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(this.startTime.getTimestamp());
    }
}
