/*
 * Pairs a thing's id, namespace id and instance id, which are mapped to JSON keys by the
 * annotations, with local state that has no annotation and is filled in through setters: a beacon
 * state, an alarm type, a scan description and a disabled alarm type. Until they are set, these
 * start as null, except scanDescription, which starts as an empty string.
 */
package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

/**
 * Represents a thing.
 */

public class Thing extends StorableObject<Thing> {

    @JsonValue(jsonName = "thing_id")
    private Integer thingId;
    @JsonValue(jsonName = "namespace_id")
    private String namespaceId;
    @JsonValue(jsonName = "instance_id")
    private String instanceId;
    private BeaconState beaconState = null;
    private String alarmType = null;
    private String scanDescription = "";
    private String alarmTypeDisabled = null;

    public Integer getThingId() {
        return thingId;
    }

    public String getNamespaceId() {
        return namespaceId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public BeaconState getBeaconState() {
        return beaconState;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public String getScanDescription() {
        return scanDescription;
    }

    public String getAlarmTypeDisabled() {
        return alarmTypeDisabled;
    }

    public void setBeaconState(BeaconState beaconState) {
        this.beaconState = beaconState;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public void setScanDescription(String scanDescription) {
        this.scanDescription = scanDescription;
    }

    public void setAlarmTypeDisabled(String alarmTypeDisabled) {
        this.alarmTypeDisabled = alarmTypeDisabled;
    }
}
