/*
 * Holds one open-door alarm record (start time, end time and duration), with each field tagged
 * with a JSON key name. It renders the start as day/month/year hour:minute and the end as
 * day/month/year only, both in the default locale.
 */
package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class OpenDoorAlarm extends StorableObject<OpenDoorAlarm> {

    @JsonValue(jsonName = "start_time")
    private StoreMap.SMDate startTime;

    @JsonValue(jsonName = "end_time")
    private StoreMap.SMDate endTime;

    @JsonValue(jsonName = "duration")
    private DefrostWeeklyStats.DWSDuration duration;


    public StoreMap.SMDate getStartTime() { return startTime; }

    /**
     * Requires startTime to be set; the timestamp is passed to SimpleDateFormat.format, which
     * reads a Number as epoch milliseconds.
     */
    public String getFormattedStartTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        return formatter.format(startTime.getTimestamp());
    }

    public StoreMap.SMDate getEndTime() { return endTime; }

    /**
     * Same precondition for endTime, but the pattern leaves out the time of day.
     */
    public String getFormattedEndTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return formatter.format(endTime.getTimestamp());
    }

    public DefrostWeeklyStats.DWSDuration getDuration() { return duration; }

}
