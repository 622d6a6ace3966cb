package com.sellavia.beacon;

/**
 * BLE scan modes
 *
 * <p>Perform Bluetooth LE scan in low power mode. This is the default scan mode as it consumes
 * the least power.
 *
 * <p>Perform Bluetooth LE scan in balanced power mode. Scan results are returned at a rate
 * that provides a good trade-off between scan frequency and power consumption.
 *
 * Perform Bluetooth LE scan in low latency mode. Scan results are returned at the highest possible
 * frequency. Power consumption is not a primary concern in this scan mode.
 */

public enum BluetoothManagerModeType {
    lowPower(android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_POWER),
    balanced(android.bluetooth.le.ScanSettings.SCAN_MODE_BALANCED),
    lowLatency(android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_LATENCY);
    
    /**
     * ScanSettings scan mode constant, passed to setScanMode when a scan starts.
     */
    private int rawLevel;

    public int getRawLevel() {
        return rawLevel;
    }

    BluetoothManagerModeType(int rawLevel) {
        this.rawLevel = rawLevel;
    }
}
