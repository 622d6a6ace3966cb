/*
 * Handles manufacturer-specific advertisements with id 0x59. It builds the common telemetry
 * through the base class and adds smoothed distance and RSSI. It then hands the raw bytes to a
 * BatteryFrameParser built from the given encryption manager and copies the resulting frame into
 * the telemetry.
 */
package com.sellavia.beacon;

import android.bluetooth.le.ScanRecord;

import com.zaldaro.utils.BatteryFrame;
import com.zaldaro.utils.BatteryFrameParser;
import com.zaldaro.utils.EncryptionManager;
import com.zaldaro.utils.ParseException;
import com.sellavia.beacon.exception.BeaconParseException;

public class BatteryProtocol extends BeaconProtocol {
    /**
     * Reference RSSI for the distance formula. A reading of exactly -57 gives ratio 1.0, which
     * gives a distance of 0.89976 + 0.111, about 1.01.
     */
    private static final int TX_POWER_LVL = -57;
    private BatteryFrameParser parser;

    protected Messages.ProtocolType getProtoId() {
        return Messages.ProtocolType.SYOS_BATTERY;
    }

    public BatteryProtocol(EncryptionManager encryptionManager) {
        // One manufacturer filter. Only bits set in the mask are compared, so the third data byte
        // (mask 0) is ignored entirely.
        super(0x59, new int[]{0x01, 0x24, 0x00, 0x80}, new int[]{3, 60, 0, 192});
        parser = new BatteryFrameParser(encryptionManager);
    }

    @Override
    public Telemetry parse(ScanRecord record, int rssi, String address, byte[] data) throws BeaconParseException {
        if (data == null) {
            throw new BeaconParseException("data is null");
        }

        Telemetry t = super.parse(record, rssi, address, data);
        t.put(TelemetryProperty.distance, smoothDistance(rssi, TX_POWER_LVL, address));
        t.put(TelemetryProperty.smoothRssi, smoothRssi(rssi, address));
        t.put(TelemetryProperty.packetNum, 0);

        try {
            BatteryFrame frame = parser.parse(data, address);
            t.put(TelemetryProperty.encryptionManager, parser.getEncryptionManager());
            t.fillFromFrame(frame);
        } catch (ParseException e) {
            throw new BeaconParseException(e.getMessage());
        }

        return t;
    }
}
