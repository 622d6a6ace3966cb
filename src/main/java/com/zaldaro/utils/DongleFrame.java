package com.zaldaro.utils;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Frame of the dongle on a refrigeration controller. Payload (15 bytes, little-endian):
 * <pre>
 * byte 0     alarms: bit 0 low temperature, 1 high temperature, 2 low voltage, 3 high voltage,
 *            4 sensor error, 5 open door, 6 prolonged compressor use
 * byte 1     status: bit 0 defrost, 1 compressor, 2 open door, 3 external power supply;
 *            bits 4-6 active set point
 * byte 2-3   set point temperature, signed, 0.1 degC a step
 * byte 4     temperature differential, 0.1 degC a step
 * byte 5     defrost interval, hours
 * byte 6     defrost duration, minutes
 * byte 7     delay of the first defrost after power on, minutes
 * byte 8-9   defrost end temperature, signed, 0.1 degC a step
 * byte 10-11 evaporator temperature, signed, 0.05 degC a step
 * byte 12    compressor delay after defrost, minutes
 * byte 13    reserved
 * byte 14    sequence number
 * </pre>
 */
public class DongleFrame implements DeviceFrame {
    public static final int FRAME_MARKER = 0xA4;

    private SyosDescriptor descriptor;
    private byte[] rawData;
    private int alarms;
    private int status;
    private float setPointTemperature;
    private float temperatureDifferential;
    private int defrostInterval;
    private int defrostDuration;
    private int delayFirstDefrostAfterPowerOn;
    private float defrostEndTemperature;
    private float currentEvaporatorTemperature;
    private int compressorDelayAfterDefrost;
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
        json.put("LastCoolerTemperature", currentEvaporatorTemperature);
        json.put("TemperatureUnits", "degC");
    }

    public boolean isLowTemperatureAlarm() {
        return (alarms & 0x01) != 0;
    }

    public boolean isHighTemperatureAlarm() {
        return (alarms & 0x02) != 0;
    }

    public boolean isLowVoltageAlarm() {
        return (alarms & 0x04) != 0;
    }

    public boolean isHighVoltageAlarm() {
        return (alarms & 0x08) != 0;
    }

    public boolean isSensorErrorAlarm() {
        return (alarms & 0x10) != 0;
    }

    public boolean isOpenDoorAlarm() {
        return (alarms & 0x20) != 0;
    }

    public boolean isProlongedCompressorUseAlarm() {
        return (alarms & 0x40) != 0;
    }

    public boolean isDefrostStatus() {
        return (status & 0x01) != 0;
    }

    public boolean isCompressorStatus() {
        return (status & 0x02) != 0;
    }

    public boolean isOpenDoorStatus() {
        return (status & 0x04) != 0;
    }

    public boolean isExternalPowerSupplyStatus() {
        return (status & 0x08) != 0;
    }

    public int getActiveSetPoint() {
        return (status >> 4) & 0x07;
    }

    public float getSetPointTemperature() {
        return setPointTemperature;
    }

    public float getTemperatureDifferential() {
        return temperatureDifferential;
    }

    public int getDefrostInterval() {
        return defrostInterval;
    }

    public int getDefrostDuration() {
        return defrostDuration;
    }

    public int getDelayFirstDefrostAfterPowerOn() {
        return delayFirstDefrostAfterPowerOn;
    }

    public float getDefrostEndTemperature() {
        return defrostEndTemperature;
    }

    public float getCurrentEvaporatorTemperature() {
        return currentEvaporatorTemperature;
    }

    public int getCompressorDelayAfterDefrost() {
        return compressorDelayAfterDefrost;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    static DongleFrame parse(byte[] payload, SyosDescriptor descriptor) throws ParseException {
        DongleFrame f = new DongleFrame();
        f.descriptor = descriptor;
        f.rawData = payload;
        ByteBuffer bb = descriptor.plainPayload(payload);
        if (bb == null) {
            return f;
        }
        f.alarms = bb.get() & 0xFF;
        f.status = bb.get() & 0xFF;
        f.setPointTemperature = bb.getShort() / 10f;
        f.temperatureDifferential = (bb.get() & 0xFF) / 10f;
        f.defrostInterval = bb.get() & 0xFF;
        f.defrostDuration = bb.get() & 0xFF;
        f.delayFirstDefrostAfterPowerOn = bb.get() & 0xFF;
        f.defrostEndTemperature = bb.getShort() / 10f;
        f.currentEvaporatorTemperature = bb.getShort() * 0.05f;
        f.compressorDelayAfterDefrost = bb.get() & 0xFF;
        f.sequenceNumber = payload[14] & 0xFF;
        return f;
    }
}
