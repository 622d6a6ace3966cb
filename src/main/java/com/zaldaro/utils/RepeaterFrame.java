/*
 * Holds a repeater frame, made of a SyosDescriptor plus 15 payload bytes. parse checks the CRC,
 * then reads a battery byte followed by 7-byte records for monitored beacons, keeping only those
 * flagged as configured. It takes a sequence number from the high nibbles of the records' status
 * bytes. Encrypted frames are stored undecoded, so their battery, beacon and sequence fields stay
 * at their defaults.
 */
package com.zaldaro.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
* Custom repeater notification frame.
*/

public class RepeaterFrame {
    public static final int MANUFACTURER_ID        = 0x59;
    public static final int FRAME_MARKER           = 0xC3;

    private SyosDescriptor  descriptor;
    private int             batteryLevel;
    private TargetBeacon[]  beacons;
    private byte[]          rawData;
    private int             sequenceNumber;

    public RepeaterFrame() {
    }

    public String getInstanceId() {
        return descriptor.getInstanceId();
    }

    public String getNamespaceId() {
        return descriptor.getNamespaceId();
    }

    public int getFirmwareVersion() {
        return descriptor.getFirmwareVersion();
    }

    public boolean isEncrypted() {
        return descriptor.isEncrypted();
    }

    public boolean isHistoryRead() {
        return descriptor.isHistoryRead();
    }

    public byte[] getRawData() {
        return rawData;
    }

    public byte getCrc()    {   return descriptor.getCrc();    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public SyosDescriptor getDescriptor() {
        return descriptor;
    }

    public TargetBeacon[] getBeacons() {
        return beacons;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public byte[] getPayload() {
        // Rebuilds the 16-byte block of CRC plus the first 15 data bytes, the layout
        // NodeFrameParser decrypts; rawData needs at least 15 bytes.
        byte[] payload = new byte[16];
        payload[0] = descriptor.getCrc();
        System.arraycopy(rawData, 0, payload, 1, 15);
        return payload;
    }

    /**
     * Parse assembled frame.
     *
     * @param data       Byte array of the long frame.
     * @param descriptor Descriptor.
     * @return Repeater frame object.
     * @throws ParseException In case of malformed frame.
     */
    static RepeaterFrame parse(byte[] data, SyosDescriptor descriptor) throws ParseException {
        RepeaterFrame    frame = new RepeaterFrame();

        frame.descriptor = descriptor;
        frame.rawData    = data;

        // Returned early with only descriptor and rawData set: batteryLevel and sequenceNumber
        // stay 0, and getBeacons returns null.
        if (frame.descriptor.isEncrypted()) {
            return frame;
        }

        // The whole data array enters the check: the descriptor CRC must equal crc8(MAC) XOR
        // crc8(data).
        if (frame.descriptor.getCrc()
                != (Util.crc8(descriptor.getMacBytes()) ^ Util.crc8(data))) {
            throw new ParseException("Bad CRC check");
        }

        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

        // One unsigned byte, scaled by 8 and offset by 1630; for example 0x64 (100) gives
        // 100*8+1630 = 2430.
        frame.batteryLevel   = (((int) buffer.get()) & 0xFF) * 8 + 1630;

        ArrayList<TargetBeacon> beacons = new ArrayList<>();

        // After the battery byte, the remaining bytes must split into 7-byte records, or get(tmp)
        // throws BufferUnderflowException. A 15-byte array holds exactly two records, at offsets
        // 1–7 and 8–14.
        while (buffer.position() < data.length) {
            // Keep beacon only if it is marked as 'configured'
            byte[] tmp = new byte[7];
            buffer.get(tmp);
            TargetBeacon beacon = TargetBeacon.parse(tmp);

            if (beacon.isConfigured) {
                beacons.add(beacon);
            }
        }

        // data[6] and data[13] are the status bytes of the two records, whose low nibbles hold
        // state and flags. For example, 0xA5 and 0x3C give 0xA0 | 0x03 = 0xA3. Records that were
        // not kept still contribute.
        frame.sequenceNumber = (data[6] & 0xF0) | ((data[13] & 0xF0) >> 4);
        frame.beacons = beacons.toArray(new TargetBeacon[0]);

        return frame;
    }

    /**
     * State of managed beacon.
     */
    public enum TargetBeaconState {
        BEACON_SOURCE_STATE_DISCONNECTED (0),
        BEACON_SOURCE_STATE_CONNECTING(1),
        BEACON_SOURCE_STATE_CONNECTED(2);

        public int getRaw() { return num; }

        private int num;
        TargetBeaconState(int i) { num = (byte) i; }

        /**
         * A raw value of 3 fits the two-bit field but matches no constant, so it yields null.
         */
        static TargetBeaconState fromRaw(byte raw) {
            for (TargetBeaconState state : TargetBeaconState.values()) {
                if (state.num == raw) return state;
            }
            return null;
        }
    }

    /**
     * Target beacon information structure.
     */
    public static class TargetBeacon {

        private String              namespaceId;
        private String              instanceId;
        private TargetBeaconState   state;
        private boolean             wasVisible;
        private boolean             isConfigured;
        private int                 rssi;

        public TargetBeacon() {
        }

        public String getInstanceId() {
            return instanceId;
        }

        public String getNamespaceId() {
            return namespaceId;
        }

        public TargetBeaconState getState() {
            return state;
        }

        public boolean wasVisible() {
            return wasVisible;
        }

        public boolean isConfigured() {
            return isConfigured;
        }

        public int getRssi() {
            return rssi;
        }

        /**
         * Record layout: bytes 0–1 namespace, 2–4 instance, 5 status, 6 signed RSSI.
         */
        static TargetBeacon parse(byte[] data) throws ParseException {
            TargetBeacon beacon = new TargetBeacon();

            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

            // The bytes are read little-endian and written big-endian, so the hex string lists
            // byte 1 before byte 0.
            beacon.namespaceId = Util.arrayToHexString(ByteBuffer.allocate(2)
                    .putShort((short) (buffer.getShort() & 0xFFFF)).array());

            ((Buffer) buffer).position(buffer.position() - 1);
            // The position was stepped back to 1, so this int spans bytes 1–4. Shifting right by 8
            // drops byte 1 and leaves bytes 2–4, which the big-endian array holds in reverse order
            // after a zero byte.
            long instance = (long) (buffer.getInt() & 0xFFFFFFFFL);
            instance >>= 8;  // Skip lower byte

            beacon.instanceId = Util.arrayToHexString(ByteBuffer.allocate(4)
                    .putInt((int) instance).array(), 1, 3);

            // Bits 0–1 give the state, bit 2 wasVisible and bit 3 isConfigured; the high nibble is
            // used only for the sequence number.
            int s = (int) buffer.get() & 0xFF;
            beacon.state = TargetBeaconState.fromRaw((byte) (s & 0x3));
            beacon.wasVisible = ((s >> 2) & 0x1) != 0;
            beacon.isConfigured = ((s >> 3) & 0x1) != 0;

            // The signed cast keeps values between -128 and 127.
            beacon.rssi = (int) buffer.get();

            return beacon;
        }
    }
}
