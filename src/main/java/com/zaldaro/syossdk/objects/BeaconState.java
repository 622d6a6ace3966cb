/*
 * Enumerates the states a beacon can be in, with no fields or methods.
 */
package com.zaldaro.syossdk.objects;

public enum BeaconState {
    RISK,
    CRITICAL_TEMPERATURE,
    DEFROST,
    HIGH_TEMPERATURE,
    OPEN_DOOR,
    TURNED_OFF,
    OFFLINE,
    NO_ALARMS,
    ALARM_DISABLED
}
