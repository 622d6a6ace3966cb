/*
 * Event that carries one ApkFirmware, fixed at construction and returned by its getter.
 */
package com.sellavia.beacon;

public class DeviceFwUpdateEvent extends BaseEvent {
    private final ApkFirmware apkFirmware;

    public DeviceFwUpdateEvent(ApkFirmware apkFirmware) {
        this.apkFirmware = apkFirmware;
    }

    public ApkFirmware getApkFirmware() {
        return apkFirmware;
    }
}
