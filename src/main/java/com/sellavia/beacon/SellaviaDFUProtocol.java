/*
 * Reports advertisements that carry one fixed service UUID without decoding them. parse keeps what
 * the base parse fills in, then adds packet number 0 and the raw frame converted by ByteUtils.
 */
package com.sellavia.beacon;

import android.bluetooth.le.ScanRecord;
import android.os.ParcelUuid;

import com.sellavia.beacon.Messages.ProtocolType;
import com.sellavia.beacon.exception.BeaconParseException;

public class SellaviaDFUProtocol extends BeaconProtocol {

    public SellaviaDFUProtocol() {
        super(ParcelUuid.fromString("0000fe59-0000-1000-8000-00805f9b34fb"), (int[][]) null, null, 2);
    }

    @Override
    public Telemetry parse(ScanRecord scanRecord, int rssi, String mac, byte[] data) throws BeaconParseException {
        Telemetry result = super.parse(scanRecord, rssi, mac, data);

        result.put(TelemetryProperty.packetNum, 0);
        // The frame is stored as the only row of a two-dimensional array, since fullPacket holds
        // an int[][] here.
        int[] bleFrame = ByteUtils.toUnsignedIntArray(data);
        result.put(TelemetryProperty.fullPacket, new int[][]{bleFrame});

        return result;
    }

    @Override
    protected ProtocolType getProtoId() {
        return ProtocolType.UNRECOGNIZED;
    }
}
