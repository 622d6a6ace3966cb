/*
 * Holds a favorite thing's id, nickname, alarm type, range and latest event, and gives access to
 * the event's temperature, with optional formatting.
 */
package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

/**
 * Represents a favorite thing object.
 */
public class ThingFavorite extends StorableObject<ThingFavorite> {

    @JsonValue(jsonName = "thing_id")
    private int id;
    @JsonValue(jsonName = "nickname")
    private String nickname;
    @JsonValue(jsonName = "alarm_type")
    private String alarmType;
    @JsonValue(jsonName = "range_min")
    private Integer rangeMin;
    @JsonValue(jsonName = "range_max")
    private Integer rangeMax;
    @JsonValue(jsonName = "event")
    private DeviceEvent event;

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public Integer getRangeMin() {
        return rangeMin;
    }

    public Integer getRangeMax() {
        return rangeMax;
    }

    /**
     * Returns null when no event came with the favorite.
     */
    public Double getTemperature() {
        if(event == null) {
            return null;
        }
        return event.temperature;
    }

    /**
     * A null pattern falls back to %.0f, which rounds half up to a whole number, so 3.5 gives 4.
     * Formatting uses the default locale, and a null temperature is written as the text null.
     */
    public String getFormattedTemperature(String fmt) {
        if(fmt == null) fmt = "%.0f";
        return String.format(fmt, getTemperature());
    }

    public static class DeviceEvent extends StorableObject<DeviceEvent> {
        @JsonValue(jsonName = "device_id")
        private Integer deviceId;
        @JsonValue(jsonName = "temperature")
        private Double temperature;
    }
}
