/*
 * Decodes advertisements from one beacon family. parse rejects null data, lets the base class fill
 * the common fields and adds RSSI-derived distance and smoothed RSSI for the MAC. It then hands
 * the bytes to a frame parser built around the supplied encryption manager and copies the decoded
 * frame into the telemetry.
 */
package com.sellavia.beacon;

import android.bluetooth.le.ScanRecord;

import com.zaldaro.utils.BeaconFrame;
import com.zaldaro.utils.BeaconFrameParser;
import com.zaldaro.utils.EncryptionManager;
import com.zaldaro.utils.EncryptionManagerException;
import com.zaldaro.utils.ParseException;
import com.sellavia.beacon.Messages.ProtocolType;
import com.sellavia.beacon.exception.BeaconParseException;

public class SellaviaProtocol extends BeaconProtocol {

    private BeaconFrameParser parser;

    public SellaviaProtocol(EncryptionManager encryptionManager) {
        super(0x59,
                new int[]{0x03, 0x20, 0x00, 0x80},
                new int[]{0x03, 0x3C, 0x00, 0xC0}
        );

        this.parser = new BeaconFrameParser(encryptionManager);
    }

    @Override
    public Telemetry parse(ScanRecord scanRecord, int rssi, String mac, byte[] data) throws BeaconParseException {
        // Checked before super.parse so that neither the base class nor the frame parser ever
        // receives null.
        if (data == null)
            throw new BeaconParseException("data is null");

        Telemetry result = super.parse(scanRecord, rssi, mac, data);

        result.put(TelemetryProperty.distance, smoothDistance(rssi, TX_POWER_LVL, mac));
        result.put(TelemetryProperty.smoothRssi, smoothRssi(rssi, mac));
        result.put(TelemetryProperty.packetNum, 0);

        try {
            BeaconFrame frame = parser.parse(data, mac);
            // Stored only after a successful parse, so consumers of the result can reach the same
            // encryption manager the parser used.
            result.put(TelemetryProperty.encryptionManager, parser.getEncryptionManager());
            result.fillFromFrame(frame);
        } catch (ParseException ex) {
            // Only the message survives the rethrow; the original exception type and stack trace
            // are dropped for both failure kinds.
            throw new BeaconParseException(ex.getMessage());
        } catch (EncryptionManagerException ex) {
            throw new BeaconParseException(ex.getMessage());
        }

        return result;
    }

    @Override
    protected ProtocolType getProtoId() {
        return ProtocolType.SYOS_BEACON;
    }

    /**
     * Reference power passed to smoothDistance together with each RSSI reading.
     */
    private static final int TX_POWER_LVL = -57;
}
