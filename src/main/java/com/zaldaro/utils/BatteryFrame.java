/*
 * Holds one battery-monitor frame. parse stores the descriptor and the 15-byte payload, and for an
 * unencrypted frame checks the CRC against the descriptor's MAC bytes before reading the battery
 * level and the sequence number. The identity, firmware and history accessors forward to the
 * shared SyosDescriptor, and getPayload rebuilds the 16-byte block that starts with the CRC.
 */
package com.zaldaro.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryFrame implements DeviceFrame {
    public static final int FRAME_MARKER = 0xA5;
    public static final int MANUFACTURER_ID = 0x59;

    private SyosDescriptor descriptor;
    private byte[] rawData;

    private int batteryLevel;
    private int sequenceNumber;

    public int getBatteryLevel() {
        return batteryLevel;
    }

    @Override
    public String getInstanceId() {
        return descriptor.getInstanceId();
    }

    @Override
    public String getNamespaceId() {
        return descriptor.getNamespaceId();
    }

    @Override
    public void putInsCoolerInfo(JSONObject json) throws JSONException {
    }

    public boolean isEncrypted() {
        return descriptor.isEncrypted();
    }

    public byte[] getRawData() {
        return rawData;
    }

    public byte getCrc() {
        return descriptor.getCrc();
    }

    @Override
    public int getFirmwareVersion() {
        return descriptor.getFirmwareVersion();
    }

    @Override
    public boolean isHistoryRead() {
        return descriptor.isHistoryRead();
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    @Override
    public SyosDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public byte[] getPayload() {
        // Places the CRC first, then the first 15 raw bytes; rawData shorter than 15 bytes makes
        // arraycopy throw.
        byte[] buf = new byte[16];
        buf[0] = descriptor.getCrc();
        System.arraycopy(rawData, 0, buf, 1, 15);
        return buf;
    }

    /**
     * Parses SYOS-style battery monitor frame.
     *
     * @param payload     - a 15 bytes of manufacturer data payload to decode
     * @param descriptor  - a SYOS descriptor already decoded
     * @throws ParseException if the frame is not compliant to the known beacon data format
     * @return the decoded frame data
     */
    static BatteryFrame parse(byte[] payload, SyosDescriptor descriptor) throws ParseException {
        BatteryFrame bf = new BatteryFrame();
        bf.descriptor = descriptor;
        bf.rawData = payload;
        // Encrypted frames come back undecoded, so the battery level and sequence number stay 0.
        if (descriptor.isEncrypted()) {
            return bf;
        }
        byte crc = descriptor.getCrc();
        byte[] macAddrBinary = descriptor.getMacBytes();
        // The descriptor's CRC must equal crc8 of the MAC bytes XOR crc8 of the payload.
        if (crc != (Util.crc8(macAddrBinary) ^ Util.crc8(payload))) {
            throw new ParseException("Bad CRC check");
        }

        ByteBuffer bb = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        // Byte 0, read unsigned, times 8 plus 1630: raw 0 gives 1630, raw 10 gives 1710 and raw
        // 255 gives 3670.
        bf.batteryLevel = (bb.get() & 0xFF) * 8 + 1630;
        bf.sequenceNumber = bb.get() & 0xFF;

        return bf;
    }

}
