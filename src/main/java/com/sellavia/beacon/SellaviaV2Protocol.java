/*
 * Turns the manufacturer data of one beacon frame format into Telemetry. The constructor passes
 * 0x59, a marker table and a matching mask table to the base class, both built from
 * BeaconFrameV2.FRAME_MARKER, along with 1. It also makes a frame parser around the supplied
 * EncryptionManager. parse starts from the base class result, adds the smoothed distance and RSSI
 * for the sender address, then decodes the frame and copies its fields into the telemetry.
 */
package com.sellavia.beacon;

import android.bluetooth.le.ScanRecord;

import com.zaldaro.utils.BeaconFrameV2;
import com.zaldaro.utils.BeaconFrameV2Parser;
import com.zaldaro.utils.EncryptionManager;
import com.zaldaro.utils.EncryptionManagerException;
import com.zaldaro.utils.ParseException;
import com.sellavia.beacon.exception.BeaconParseException;

public class SellaviaV2Protocol extends BeaconProtocol {

    private static final int TX_POWER_LVL = -57;

    private BeaconFrameV2Parser parser;

    /**
     * Splits each marker byte into three bit fields plus a zero slot, in the order low 2 bits,
     * bits 2 to 5, 0, top 2 bits. A marker of 0b10110110 gives {2, 52, 0, 128}.
     */
    private static int[][] getMarkerArray() {
        int[][] marker = new int[BeaconFrameV2.FRAME_MARKER.length][];
        for (int i = 0; i < marker.length; i++) {
            marker[i] = new int[] {
                    BeaconFrameV2.FRAME_MARKER[i] & 0b00000011,
                    BeaconFrameV2.FRAME_MARKER[i] & 0b00111100,
                    0,
                    BeaconFrameV2.FRAME_MARKER[i] & 0b11000000
            };
        }
        return marker;
    }

    private static int[][] getMaskArray() {
        int[][] mask = new int[BeaconFrameV2.FRAME_MARKER.length][];
        for (int i = 0; i < mask.length; i++) {
            // The masks keep the same bit fields as the markers, and the third slot's mask is 0,
            // so that slot matches any value.
            mask[i] = new int[] { 0b00000011, 0b00111100, 0, 0b11000000 };
        }
        return mask;
    }

    public SellaviaV2Protocol(EncryptionManager encryptionManager) {
        super(0x59, getMarkerArray(), getMaskArray(), 1);
        this.parser = new BeaconFrameV2Parser(encryptionManager);
    }

    @Override
    protected Messages.ProtocolType getProtoId() {
        return Messages.ProtocolType.SYOS_BEACON_V2;
    }

    @Override
    public Telemetry parse(ScanRecord scanRecord, int rssi, String address, byte[] manufacturerData) throws BeaconParseException {
        if (manufacturerData == null) throw new BeaconParseException("data is null");
        BeaconFrameV2 beaconFrame;

        Telemetry telemetry = super.parse(scanRecord, rssi, address, manufacturerData);
        // Distance uses the fixed reference power of -57. Smoothing runs before the frame is
        // parsed, so the per-address state is updated even when parsing then fails.
        telemetry.put(TelemetryProperty.distance, smoothDistance(rssi, TX_POWER_LVL, address));
        telemetry.put(TelemetryProperty.smoothRssi, smoothRssi(rssi, address));
        telemetry.put(TelemetryProperty.packetNum, 0);
        try {
            beaconFrame = parser.parse(manufacturerData, address);
            telemetry.put(TelemetryProperty.encryptionManager, parser.getEncryptionManager());
            telemetry.fillFromFrame(beaconFrame);
        } catch (ParseException e) {
            // Both parser failures are rethrown as BeaconParseException with only the message
            // kept.
            throw new BeaconParseException(e.getMessage());
        } catch (EncryptionManagerException e) {
            throw new BeaconParseException(e.getMessage());
        }
        return telemetry;
    }
}
