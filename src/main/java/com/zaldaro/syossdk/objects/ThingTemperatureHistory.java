/*
 * Bundles a thing id with its temperature history array; both are set once in the constructor, and
 * the array is kept as the same reference that was passed in.
 */
package com.zaldaro.syossdk.objects;

public class ThingTemperatureHistory {
    private final String thingId;
    private final TemperatureHistory[] temperatureHistoryArray;

    public ThingTemperatureHistory(String thingId, TemperatureHistory[] temperatureHistoryArray) {
        this.thingId = thingId;
        this.temperatureHistoryArray = temperatureHistoryArray;
    }

    public String getThingId() {
        return thingId;
    }

    public TemperatureHistory[] getTemperatureHistory() {
        return temperatureHistoryArray;
    }
}
