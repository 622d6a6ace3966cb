/*
 * Decodes a node beacon's advertisement. The base parse fills the common telemetry, then this
 * class adds smoothed distance and RSSI and sets packetNum to 0. NodeFrameParser then decodes the
 * payload with the given EncryptionManager, and its values are copied into the result. Parser and
 * encryption errors are rethrown as BeaconParseException.
 */
package com.sellavia.beacon;

import android.bluetooth.le.ScanRecord;

import androidx.annotation.NonNull;

import com.zaldaro.utils.EncryptionManager;
import com.zaldaro.utils.EncryptionManagerException;
import com.zaldaro.utils.NodeFrame;
import com.zaldaro.utils.NodeFrameParser;
import com.zaldaro.utils.ParseException;
import com.sellavia.beacon.exception.BeaconParseException;

public class NodeProtocol extends BeaconProtocol {
    private final static int TX_POWER_LVL = -57;
    private NodeFrameParser parser;

    public NodeProtocol(@NonNull EncryptionManager manager) {
        super(0x59, new int[]{0x03, 0x30, 0x00, 0x80}, new int[]{0x03, 0x3C, 0x00, 0xC0});
        parser = new NodeFrameParser(manager);
    }

    @Override
    @NonNull
    public Telemetry parse(@NonNull final ScanRecord scanRecord, final int rssi,
                           @NonNull final String bleAddressHash, final byte[] data) throws BeaconParseException {
        // Null payload is rejected before any base parsing happens.
        if (data == null) throw new BeaconParseException("data is null");
        Telemetry res = super.parse(scanRecord, rssi, bleAddressHash, data);
        // Smoothing is keyed by the address hash, so each device keeps its own history;
        // TX_POWER_LVL is the reference passed for the distance estimate.
        res.put(TelemetryProperty.distance, smoothDistance(rssi, TX_POWER_LVL, bleAddressHash));
        res.put(TelemetryProperty.smoothRssi, smoothRssi(rssi, bleAddressHash));
        res.put(TelemetryProperty.packetNum, 0);
        try {
            NodeFrame frm = parser.parse(data, bleAddressHash);
            // Stored only after the frame has parsed.
            res.put(TelemetryProperty.encryptionManager, parser.getEncryptionManager());
            res.fillFromFrame(frm);
        } catch (ParseException e) {
            throw new BeaconParseException(e.getMessage());
        } catch (EncryptionManagerException e) {
            throw new BeaconParseException(e.getMessage());
        }
        return res;
    }

    @Override
    protected Messages.ProtocolType getProtoId() {
        return Messages.ProtocolType.SYOS_NODE;
    }
}
