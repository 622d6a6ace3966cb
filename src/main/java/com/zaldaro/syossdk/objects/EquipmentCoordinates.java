/*
 * Holds one positioned reading of a piece of equipment: the detection time plus optional x/y
 * location, temperature and humidity as nullable Doubles.
 */
package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

public class EquipmentCoordinates extends StorableObject<EquipmentCoordinates> {
    @JsonValue(jsonName = "detect_time")
    private StoreMap.SMDate detectTime;
    @JsonValue(jsonName = "location_x")
    private Double locationX;
    @JsonValue(jsonName = "location_y")
    private Double locationY;
    @JsonValue(jsonName = "temperature")
    private Double temperature;
    @JsonValue(jsonName = "humidity")
    private Double humidity;

    public StoreMap.SMDate getDetectTime() {
        return detectTime;
    }

    /**
     * Returns the placeholder -- instead of null when no detection time is present; otherwise
     * SMDate formats it.
     */
    public String getFormattedDetectTime() {
        return detectTime == null ? "--" : detectTime.getFormattedTime();
    }

    /**
     * Same placeholder rule, but formatted in local time as day/month and hour:minute, without a
     * year.
     */
    public String getLocalFormattedDetectTime() {
        return detectTime == null ? "--" : detectTime.getLocalFormattedTime("dd/MM HH:mm");
    }

    public Double getLocationX() {
        return locationX;
    }

    public Double getLocationY() {
        return locationY;
    }

    public Double getTemperature() {
        return temperature;
    }

    public Double getHumidity() {
        return humidity;
    }
}
