/*
 * Holds one beacon frame with battery, opening-count, temperature and four range values. parse
 * checks an unencrypted 15-byte payload's CRC against the descriptor's MAC bytes. It then reads
 * the fields little-endian in a fixed byte order and rejects frames whose average lies outside
 * min..max. Identity and firmware calls forward to the SyosDescriptor, and putInsCoolerInfo copies
 * the temperatures and the opening count into a JSON object.
 */
package com.zaldaro.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconFrame implements DeviceFrame {
    public static final int FRAME_MARKER = 0xA3;
    public static final int MANUFACTURER_ID = 0x59;

    private SyosDescriptor descriptor;
    private byte[] rawData;

    @Override
    public String getInstanceId() {
        return descriptor.getInstanceId();
    }

    @Override
    public String getNamespaceId() {
        return descriptor.getNamespaceId();
    }

    @Override
    public int getFirmwareVersion() {
        return descriptor.getFirmwareVersion();
    }

    @Override
    public void putInsCoolerInfo(JSONObject json) throws JSONException {
        // For an encrypted frame that was never decoded, every value written here is zero.
        json.put("AverageAmbientTemperature", getTemperatureAvg());
        json.put("TotalDoorOpenings", getOpeningCount());
        json.put("LastCoolerTemperature", getTemperature());
        json.put("TemperatureUnits", "degC");
    }

    @Override
    public boolean isHistoryRead() {
        return descriptor.isHistoryRead();
    }

    public boolean isEncrypted() {  return descriptor.isEncrypted();  }
    public byte[] getRawData() {  return rawData; }
    public byte getCrc() {   return descriptor.getCrc();  }

    private int batteryLevel;
    private int openingCount;
    private float temperature;
    private float temperatureAvg, temperatureMin, temperatureMax;
    private int tempRange1;
    private int tempRange2;
    private int tempRange3;
    private int tempRange4;
    private int sequenceNumber;

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getOpeningCount() {
        return openingCount;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getTemperatureAvg() {
        return temperatureAvg;
    }

    public float getTemperatureMin() {
        return temperatureMin;
    }

    public float getTemperatureMax() {
        return temperatureMax;
    }

    public int getTempRange1() {
        return tempRange1;
    }

    public int getTempRange2() {
        return tempRange2;
    }

    public int getTempRange3() {
        return tempRange3;
    }

    public int getTempRange4() {
        return tempRange4;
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
        // Rebuilds the CRC-first 16-byte block, matching the one BeaconFrameParser hands to
        // decryption.
        byte[] buf = new byte[16];
        buf[0] = descriptor.getCrc();
        System.arraycopy(rawData, 0, buf, 1, 15);
        return buf;
    }

    /**
     * Parses SYOS-style beacon frame.
     *
     * @param payload     - a 15 bytes of manufacturer data payload to decode
     * @param descriptor  - a SYOS descriptor already decoded
     * @throws ParseException if the frame is not compliant to the known beacon data format
     * @return the decoded frame data
     */
    static BeaconFrame parse(byte[] payload, SyosDescriptor descriptor) throws ParseException {
        BeaconFrame bf = new BeaconFrame();
        bf.descriptor = descriptor;
        bf.rawData = payload;
        // The descriptor and raw bytes are kept, but every decoded field stays 0.
        if (descriptor.isEncrypted()) {
            return bf;
        }
        byte crc = descriptor.getCrc();
        byte[] macAddrBinary = descriptor.getMacBytes();
        if (crc != (Util.crc8(macAddrBinary) ^ Util.crc8(payload))) {
            throw new ParseException("Bad CRC check");
        }

        ByteBuffer bb = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        bf.batteryLevel = (bb.get() & 0xFF) * 8 + 1630;
        // Bytes 1 to 4 as one little-endian int: the top 20 bits are the opening count, and the
        // low 12 bits are the current temperature.
        int x = bb.getInt();
        bf.openingCount = (x >> 12) & 0xFFFFF;
        // Bytes 5 to 7 are signed steps of 0.5 from 20.0: raw -4 gives 18.0, and raw 10 gives
        // 25.0.
        bf.temperatureAvg = (float)bb.get() / 2.0f + 20.0f;
        bf.temperatureMin = (float)bb.get() / 2.0f + 20.0f;
        bf.temperatureMax = (float)bb.get() / 2.0f + 20.0f;
        // 12-bit signed temperature, sign-extended to 16 bits
        short s = (short)(x & 0xFFF);
        // Bit 11 is the sign. Adding 0xF000 fills the upper bits, so raw 0xFFF becomes -1 and
        // gives -0.05, while raw 100 gives 5.0.
        if ((x & 0x0800) != 0) {
            s += 0xF000;
        }
        bf.temperature = (float)s * 0.05f;
        // Rejects the frame unless min <= avg <= max.
        if (bf.temperatureAvg > bf.temperatureMax || bf.temperatureAvg < bf.temperatureMin || bf.temperatureMin > bf.temperatureMax) {
            throw new ParseException("Wrong temperature");
        }
        // Bytes 8 to 13 pack four 12-bit values; range 1 is byte 8 plus the low nibble of byte 9.
        bf.tempRange1 = 0xFFF & bb.getShort();
        ((Buffer) bb).position(bb.position()-1);
        // Stepping back one byte rereads bytes 9 and 10. The shift drops the nibble that range 1
        // used, and the mask clears the sign bits of the signed short.
        bf.tempRange2 = (bb.getShort() >> 4) & 0xFFF;
        // The same overlapping pattern covers bytes 11 to 13.
        bf.tempRange3 = 0xFFF & bb.getShort();
        ((Buffer) bb).position(bb.position()-1);
        bf.tempRange4 = (bb.getShort() >> 4) & 0xFFF;
        // Byte 14, the last of the 15, leaves the buffer fully read.
        bf.sequenceNumber = bb.get() & 0xFF;

        return bf;
    }

}
