package com.zaldaro.utils;

import java.nio.ByteBuffer;

/**
 * Frame of a LoRa node. Payload (15 bytes, little-endian):
 * <pre>
 * byte 0     battery voltage, (raw * 8 + 1630) mV
 * byte 1-4   bits 12-31 opening count, bits 0-11 temperature (signed, 0.05 degC a step)
 * byte 5     external supply voltage, 100 mV a step
 * byte 6     bit 0 joined to the LoRa network, bits 1-2 power state
 * byte 7     LoRa RSSI, signed dBm
 * byte 8     LoRa SNR, signed dB
 * byte 9-13  RSSI chart: five counters
 * byte 14    sequence number
 * </pre>
 */
public class NodeFrame {
    public enum PowerState {
        BATTERY(0),
        EXTERNAL(1),
        CHARGING(2);

        private final int raw;

        PowerState(int raw) {
            this.raw = raw;
        }

        public int getRaw() {
            return raw;
        }

        /**
         * Null for a value that no state has.
         */
        public static PowerState fromRaw(byte raw) {
            for (PowerState state : values()) {
                if (state.raw == raw) return state;
            }
            return null;
        }
    }

    private SyosDescriptor descriptor;
    private byte[] rawData;
    private int batteryVoltage;
    private int openingCount;
    private float temperature;
    private int extVoltage;
    private boolean loraJoined;
    private PowerState powerState;
    private int loraRssi;
    private int loraSnr;
    private int[] rssiChart;
    private int sequenceNumber;

    public String getNamespaceId() {
        return descriptor.getNamespaceId();
    }

    public String getInstanceId() {
        return descriptor.getInstanceId();
    }

    public int getFirmwareVersion() {
        return descriptor.getFirmwareVersion();
    }

    public boolean isHistoryRead() {
        return descriptor.isHistoryRead();
    }

    public boolean isEncrypted() {
        return descriptor.isEncrypted();
    }

    public byte getCrc() {
        return descriptor.getCrc();
    }

    public byte[] getRawData() {
        return rawData;
    }

    public SyosDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * The 16-byte block that decryption works on: the CRC byte, then the 15 payload bytes.
     */
    public byte[] getPayload() {
        byte[] buf = new byte[16];
        buf[0] = descriptor.getCrc();
        System.arraycopy(rawData, 0, buf, 1, 15);
        return buf;
    }

    public int getBatteryVoltage() {
        return batteryVoltage;
    }

    public int getOpeningCount() {
        return openingCount;
    }

    public float getTemperature() {
        return temperature;
    }

    public int getExtVoltage() {
        return extVoltage;
    }

    public boolean isLoraJoined() {
        return loraJoined;
    }

    public PowerState getPowerState() {
        return powerState;
    }

    public int getLoraRssi() {
        return loraRssi;
    }

    public int getLoraSnr() {
        return loraSnr;
    }

    public int[] getRssiChart() {
        return rssiChart;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    static NodeFrame parse(byte[] payload, SyosDescriptor descriptor) throws ParseException {
        NodeFrame f = new NodeFrame();
        f.descriptor = descriptor;
        f.rawData = payload;
        ByteBuffer bb = descriptor.plainPayload(payload);
        if (bb == null) {
            return f;
        }
        f.batteryVoltage = (bb.get() & 0xFF) * 8 + 1630;
        int x = bb.getInt();
        f.openingCount = (x >> 12) & 0xFFFFF;
        // the low 12 bits, sign-extended
        f.temperature = ((x << 20) >> 20) * 0.05f;
        f.extVoltage = (bb.get() & 0xFF) * 100;
        int state = bb.get();
        f.loraJoined = (state & 0x01) != 0;
        f.powerState = PowerState.fromRaw((byte) ((state >> 1) & 0x03));
        f.loraRssi = bb.get();
        f.loraSnr = bb.get();
        f.rssiChart = new int[5];
        for (int i = 0; i < 5; i++) {
            f.rssiChart[i] = bb.get() & 0xFF;
        }
        f.sequenceNumber = bb.get() & 0xFF;
        return f;
    }
}
