/*
 * Turns advertising packets of the repeater protocol into telemetry, adding distance, smoothed
 * RSSI and the decoded frame's fields to what the base protocol parses.
 */
package com.sellavia.beacon;

import android.bluetooth.le.ScanRecord;

import com.zaldaro.utils.EncryptionManager;
import com.zaldaro.utils.EncryptionManagerException;
import com.zaldaro.utils.ParseException;
import com.zaldaro.utils.RepeaterFrame;
import com.zaldaro.utils.RepeaterFrameParser;
import com.sellavia.beacon.exception.BeaconParseException;

public class RepeaterProtocol extends BeaconProtocol {
    private static final int TX_POWER_LVL = -57;
    private RepeaterFrameParser parser;

    @SuppressWarnings("WeakerAccess")
    public RepeaterProtocol(EncryptionManager encryptionManager) {
        super(89, new int[]{0x03, 0x00, 0x00, 0xC0}, new int[]{0x03, 0x3C, 0x00, 0xC0});

        this.parser = new RepeaterFrameParser(encryptionManager);
    }

    @Override
    protected Messages.ProtocolType getProtoId() {
        return Messages.ProtocolType.SYOS_REPEATER;
    }

    /**
     * Rejects null data before any smoothing. Distance is worked out against a fixed TX power of
     * -57, and the parser's encryption manager is stored in the telemetry next to the fields
     * filled from the decoded frame.
     */
    @Override
    public Telemetry parse(ScanRecord scanRec, int rssi, String mac, byte[] rawData) throws BeaconParseException {
        if (rawData == null)
            throw new BeaconParseException("data is null");
        Telemetry repeaterFrame = super.parse(scanRec, rssi, mac, rawData);
        repeaterFrame.put(TelemetryProperty.distance, smoothDistance(rssi, TX_POWER_LVL, mac));
        repeaterFrame.put(TelemetryProperty.smoothRssi, smoothRssi(rssi, mac));
        repeaterFrame.put(TelemetryProperty.packetNum, 0);

        try {
            RepeaterFrame parsed = parser.parse(rawData, mac);
            repeaterFrame.put(TelemetryProperty.encryptionManager, parser.getEncryptionManager());
            repeaterFrame.fillFromFrame(parsed);
            return repeaterFrame;
        } catch (ParseException ex) {
            throw new BeaconParseException(ex.getMessage());
        } catch (EncryptionManagerException ex) {
            throw new BeaconParseException(ex.getMessage());
        }
    }
}
