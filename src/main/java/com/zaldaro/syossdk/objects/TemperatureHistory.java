/*
 * Holds one time-stamped reading of temperature and door activity; each annotated field is mapped
 * to the JSON key named in its jsonName.
 */
package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Temperature and door opening data at a point in time.
 */
public class TemperatureHistory extends StorableObject<TemperatureHistory> {

    @JsonValue(jsonName = "temperature")
    private Double temperature;
    @JsonValue(jsonName = "time")
    private StoreMap.SMDate time;

    @JsonValue(jsonName = "opening_count")
    private Integer openingCount;
    @JsonValue(jsonName = "opened_time")
    private Integer openedTime;
    @JsonValue(jsonName = "total_opened_time")
    private Integer totalOpenedTime;

    public Double getTemperature() {
        return temperature;
    }

    public StoreMap.SMDate getTime() {
        return time;
    }

    /**
     * Formats the reading's time as day/month, a line break, then hours:minutes, using the default
     * locale and time zone. time must be non-null, and the formatter reads the timestamp number as
     * epoch milliseconds.
     */
    public String getFormattedTime() {
        SimpleDateFormat fmt = new SimpleDateFormat("dd/MM\nHH:mm", Locale.getDefault());
        return fmt.format(time.getTimestamp());
    }

    public Integer getOpeningCount() {
        return openingCount;
    }

    public Integer getOpenedTime() {
        return openedTime;
    }

    public void setOpeningCount(Integer openingCount) {
        this.openingCount = openingCount;
    }
}
