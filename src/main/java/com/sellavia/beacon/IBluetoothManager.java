/*
 * Declares the scan controls: check activity, start in a mode, stop.
 */
package com.sellavia.beacon;

interface IBluetoothManager {
    boolean isScanActive();
    void startScan(BluetoothManagerModeType mode, boolean needAdvertising, Runnable stopCallback);
    void stopScan();
}
