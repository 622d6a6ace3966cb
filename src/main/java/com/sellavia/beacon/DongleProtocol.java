/*
 * Turns dongle advertisement bytes into Telemetry. The base BeaconProtocol parse fills the common
 * fields; this class adds a smoothed distance and RSSI, then DongleFrameParser decodes the payload
 * with the EncryptionManager passed to the constructor and fills the remaining values from the
 * frame.
 */
package com.sellavia.beacon;

import android.bluetooth.le.ScanRecord;

import com.zaldaro.utils.DongleFrame;
import com.zaldaro.utils.DongleFrameParser;
import com.zaldaro.utils.EncryptionManager;
import com.zaldaro.utils.EncryptionManagerException;
import com.zaldaro.utils.ParseException;
import com.sellavia.beacon.exception.BeaconParseException;

public class DongleProtocol extends com.sellavia.beacon.BeaconProtocol {

    /**
     * Reference transmit level that smoothDistance compares with the measured rssi.
     */
    private static final int TX_POWER_LVL = -57;
    private DongleFrameParser parser;

    public DongleProtocol(EncryptionManager em) {
        super(0x59,
                new int[] { 0, 0x0000024, 0, 0x0000080 },
                new int[] { 3, 60, 0, 192 });
        parser = new DongleFrameParser(em);
    }

    @Override
    protected com.sellavia.beacon.Messages.ProtocolType getProtoId() {
        return com.sellavia.beacon.Messages.ProtocolType.SYOS_DONGLE;
    }

    @Override
    public com.sellavia.beacon.Telemetry parse(ScanRecord scanRecord, int rssi, String macAddress, byte[] bytes) throws BeaconParseException {
        // Checked before the base parse so null data fails with a clear message.
        if (bytes == null) {
            throw new BeaconParseException("data is null");
        }

        // Parse common beacon part
        com.sellavia.beacon.Telemetry telem = super.parse(scanRecord, rssi, macAddress, bytes);

        telem.put(TelemetryProperty.distance,
                smoothDistance(rssi, TX_POWER_LVL, macAddress));
        telem.put(TelemetryProperty.smoothRssi,
                smoothRssi(rssi, macAddress));

        // A packet number of 0 is stored before the frame fills its values.
        telem.put(TelemetryProperty.packetNum, 0);
        try {
            DongleFrame frame = parser.parse(bytes, macAddress);
            telem.put(TelemetryProperty.encryptionManager, parser.getEncryptionManager());
            telem.fillFromFrame(frame);
            return telem;
        } catch (ParseException | EncryptionManagerException e) {
            throw new BeaconParseException(e.getMessage());
        }
    }
}
