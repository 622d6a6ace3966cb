/*
 * Listener registered through BeaconSDK.addFwUpdateListener to receive new firmware.
 */
package com.sellavia.beacon;

public interface BeaconSDKFwUpdateEventHandler {
    void onDeviceFwUpdate(ApkFirmware newFw);
}
