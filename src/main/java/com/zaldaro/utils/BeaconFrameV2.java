package com.zaldaro.utils;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second-generation beacon frame, whose readings are each optional. Payload (15 bytes, little-endian):
 * <pre>
 * byte 0     flags: bit 0 battery level, bit 1 temperature, bit 2 opening count and bit 3 humidity
 *            present; bit 7 device commands waiting for the phone (SBD notifications)
 * byte 1     battery level, (raw * 8 + 1630) mV
 * byte 2-3   temperature, signed, 0.05 degC a step
 * byte 4-7   opening count
 * byte 8     humidity, 0.5 % a step
 * byte 9-13  reserved
 * byte 14    sequence number
 * </pre>
 * Marker 0xD1 is the variant that also logs humidity in its history.
 */
public class BeaconFrameV2 implements DeviceFrame {
    public static final int[] FRAME_MARKER = {0xD3, 0xD1};

    private SyosDescriptor descriptor;
    private byte[] rawData;
    private int flags;
    private int batteryLevel;
    private float temperature;
    private int openingCount;
    private float humidity;
    private int sequenceNumber;

    @Override
    public SyosDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public byte[] getRawData() {
        return rawData;
    }

    @Override
    public void putInsCoolerInfo(JSONObject json) throws JSONException {
        if (hasOpeningCount()) json.put("TotalDoorOpenings", openingCount);
        if (hasTemperature()) json.put("LastCoolerTemperature", temperature);
        json.put("TemperatureUnits", "degC");
    }

    public boolean hasBatteryLevel() {
        return (flags & 0x01) != 0;
    }

    public boolean hasTemperature() {
        return (flags & 0x02) != 0;
    }

    public boolean hasOpeningCount() {
        return (flags & 0x04) != 0;
    }

    public boolean hasHumidity() {
        return (flags & 0x08) != 0;
    }

    public boolean hasSBDNotifications() {
        return (flags & 0x80) != 0;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public float getTemperature() {
        return temperature;
    }

    public int getOpeningCount() {
        return openingCount;
    }

    public float getHumidity() {
        return humidity;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    static BeaconFrameV2 parse(byte[] payload, SyosDescriptor descriptor) throws ParseException {
        BeaconFrameV2 f = new BeaconFrameV2();
        f.descriptor = descriptor;
        f.rawData = payload;
        ByteBuffer bb = descriptor.plainPayload(payload);
        if (bb == null) {
            return f;
        }
        f.flags = bb.get() & 0xFF;
        f.batteryLevel = (bb.get() & 0xFF) * 8 + 1630;
        f.temperature = bb.getShort() * 0.05f;
        f.openingCount = bb.getInt();
        f.humidity = (bb.get() & 0xFF) / 2f;
        f.sequenceNumber = payload[14] & 0xFF;
        return f;
    }
}
