/*
 * Decodes one history record from a data notification's bytes and converts records to and from
 * JSON. The constructor picks one of two 20-byte layouts from the frame. BeaconFrameV2 frames with
 * marker 0xD1 use a humidity layout and set isDusunBeacon. All other frames use a door-count
 * layout that may carry two extra dongle bytes. Device seconds become a local Date through the
 * clock pair captured by the download. json() and fromJson share one key set, and fromJson
 * restores isDusunBeacon and hasDonglePayload from which keys are present, so output of json()
 * reads back into the same shape; toJson uses a separate key set.
 */
package com.sellavia.beaconhistory;

import com.zaldaro.utils.BeaconFrameV2;
import com.zaldaro.utils.DeviceFrame;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import org.json.JSONObject;

public class HistoryItem
{
    /**
     * Device time of the record in seconds, read as an unsigned 32-bit value.
     */
    private long raw_timestamp;
    private Date timestamp;
    private int event_id;
    private float humMin;
    private float humMax;
    private float humAvg;
    private float humLast;
    private float tempMin;
    private float tempMax;
    private float tempAvg;
    private float tempLast;
    private int door_event;
    private int voltage;

    /**
     * Unsigned 16-bit interval length taken straight from the record without unit conversion.
     */
    private int interval_length;

    /**
     * True only in the door-count layout when the record is longer than 20 bytes, or after
     * fromJson finds a dongle_payload object.
     */
    private boolean hasDonglePayload = false;
    private int percentageCompressorUsage;
    private boolean isLowTemperatureAlarm;
    private boolean isHighTemperatureAlarm;
    private boolean isLowVoltageAlarm;
    private boolean isHighVoltageAlarm;
    private boolean isSensorErrorAlarm;
    private boolean isOpenDoorAlarm;
    private boolean isProlongedCompressorUseAlarm;

    /**
     * Chooses humidity keys over door-count keys in both JSON writers.
     */
    private boolean isDusunBeacon = false;

    /**
     * Leaves every field at its default; fromJson fills in whatever the JSON provides.
     */
    HistoryItem() { }
    
    HistoryItem(DeviceFrame frame, byte[] data, long localTimestamp, long deviceTimestamp)
    {
        // Both layouts share bytes 0 to 13 and 18 to 19 and differ only in bytes 14 to 17, plus
        // the optional dongle bytes of the second layout.
        if (frame instanceof BeaconFrameV2 && frame.getDescriptor().getFrameMarker() == 0xD1) {
            final ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            short event_id = buffer.getShort();
            this.event_id = event_id & 0xffff;
            // raw timestamp
            raw_timestamp = buffer.getInt() & 0xffffffffL;
            // Shifts device time to local time by the offset taken at download: deviceTimestamp
            // 68400000 and raw 68316 give an age of 84000 ms, so the Date is localTimestamp minus
            // 84000.
            timestamp = new Date(localTimestamp - (deviceTimestamp - (raw_timestamp * 1000)));
            // interval length
            short duration = buffer.getShort();
            this.interval_length = duration & 0xffff;
            // temperature
            short tmin = buffer.getShort();
            // Bytes 8 to 13 hold four signed 12-bit temperatures; this one is the low 12 bits of
            // bytes 8 and 9. If bit 11 is set, the top four bits become ones, so 0xFFF becomes -1
            // and then -0.05, while 370 becomes 18.5.
            tmin = (short)(((tmin & 0x800) != 0 ? 0xF000 : 0x0000) | (tmin & 0xFFF));
            // Decoded values are stored in the order tempLast, tempAvg, tempMax, tempMin.
            this.tempLast = tmin * 0.05f;
            ((Buffer) buffer).position(buffer.position() - 1);
            // Stepping back one byte rereads byte 9 together with byte 10, and the shift by 4
            // drops byte 9's low nibble, leaving the second 12-bit value; the same two steps
            // repeat for bytes 11 to 13.
            short tavg = buffer.getShort();
            tavg = (short)(tavg >> 4);
            tavg = (short)(((tavg & 0x800) != 0 ? 0xF000 : 0x0000) | (tavg & 0xFFF));
            this.tempAvg = tavg * 0.05f;
            short tmax = buffer.getShort();
            tmax = (short)(((tmax & 0x800) != 0 ? 0xF000 : 0x0000) | (tmax & 0xFFF));
            this.tempMax = tmax * 0.05f;
            ((Buffer) buffer).position(buffer.position() - 1);
            short tlast = buffer.getShort();
            tlast = (short)(tlast >> 4);
            tlast = (short)(((tlast & 0x800) != 0 ? 0xF000 : 0x0000) | (tlast & 0xFFF));
            this.tempMin = tlast * 0.05f;
            // humidity
            int hmin = buffer.get() & 0xff;
            // Bytes 14 to 17 are unsigned humidity bytes at half a unit per step, so 91 gives
            // 45.5; they are stored in the order humLast, humAvg, humMax, humMin.
            this.humLast = hmin / 2f;
            int hmax = buffer.get() & 0xff;
            this.humAvg = hmax / 2f;
            int have = buffer.get() & 0xff;
            this.humMax = have / 2f;
            int hlast = buffer.get() & 0xff;
            this.humMin = hlast / 2f;
            // voltage
            int voltage = buffer.getShort();
            // Bytes 18 and 19, masked back into 0 to 65535 because getShort sign-extends them.
            this.voltage = voltage & 0xffff;

            this.hasDonglePayload = false;

            // Marks the record for humidity keys in JSON output; door_event and the dongle fields
            // stay zero or false.
            this.isDusunBeacon = true;

        } else {
            final ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            short event_id = buffer.getShort();
            this.event_id = event_id & 0xffff;

            // raw timestamp
            raw_timestamp = buffer.getInt() & 0xffffffffL;
            timestamp = new Date(localTimestamp - (deviceTimestamp - (raw_timestamp * 1000)));
            // interval length
            short duration = buffer.getShort();
            this.interval_length = duration & 0xffff;
            // temperature
            short tmin = buffer.getShort();
            tmin = (short)(((tmin & 0x800) != 0 ? 0xF000 : 0x0000) | (tmin & 0xFFF));
            this.tempLast = tmin * 0.05f;
            ((Buffer) buffer).position(buffer.position() - 1);
            short tavg = buffer.getShort();
            tavg = (short)(tavg >> 4);
            tavg = (short)(((tavg & 0x800) != 0 ? 0xF000 : 0x0000) | (tavg & 0xFFF));
            this.tempAvg = tavg * 0.05f;
            short tmax = buffer.getShort();
            tmax = (short)(((tmax & 0x800) != 0 ? 0xF000 : 0x0000) | (tmax & 0xFFF));
            this.tempMax = tmax * 0.05f;
            ((Buffer) buffer).position(buffer.position() - 1);
            short tlast = buffer.getShort();
            tlast = (short)(tlast >> 4);
            tlast = (short)(((tlast & 0x800) != 0 ? 0xF000 : 0x0000) | (tlast & 0xFFF));
            this.tempMin = tlast * 0.05f;
            // door events
            int door_event = buffer.getInt();
            // Bytes 14 to 17 read as a signed 32-bit little-endian count.
            this.door_event = door_event;
            // voltage
            int voltage = buffer.getShort();
            this.voltage = voltage & 0xffff;

            // Presence of the dongle bytes is decided by length alone: bytes 20 and 21 follow the
            // voltage.
            this.hasDonglePayload = data.length > 20;

            if(this.hasDonglePayload) {
                int percentageCompressorUsage = buffer.get() & 0xff;
                this.percentageCompressorUsage = percentageCompressorUsage;
                // Bits 0 to 6 of byte 21 map one-to-one onto the seven alarm flags; bit 7 is not
                // read.
                byte alarms = buffer.get();
                this.isLowTemperatureAlarm = (alarms & 1) != 0;
                this.isHighTemperatureAlarm = (alarms & 2) != 0;
                this.isLowVoltageAlarm = (alarms & 4) != 0;
                this.isHighVoltageAlarm = (alarms & 8) != 0;
                this.isSensorErrorAlarm = (alarms & 16) != 0;
                this.isOpenDoorAlarm = (alarms & 32) != 0;
                this.isProlongedCompressorUseAlarm = (alarms & 64) != 0;
            }
        }
    }

    public int getEventId() { return this.event_id; }

    public Date getTimestamp()
    {
        return this.timestamp;
    }

    public int getIntervalLength()
    {
        return this.interval_length;
    }

    public float getTemperatureMin()
    {
        return this.tempMin;
    }

    public float getTemperatureMax()
    {
        return this.tempMax;
    }

    public float getTemperatureAvg()
    {
        return this.tempAvg;
    }

    public float getTemperatureLast()
    {
        return this.tempLast;
    }

    public int getDoorEventCount()
    {
        return this.door_event;
    }

    public long getRawTimestamp() { return this.raw_timestamp; }

    public int getVoltage() { return this.voltage; }

    // JSON

    /**
     * Returns history item as:
     * {
     *      "EventID": 5552,
     *      "UtcTimestamp": 1553566537000,
     *      "IntervalLength": 2,
     *      "MinimumAmbientTemperature": 18.45,
     *      "MaximumAmbientTemperature": 20.15,
     *      "AverageAmbientTemperature": 19.43,
     *      "TemperatureLast": 18.6,
     *      "DoorOpenings": 1,
     *      "BatteryVoltage": 4082,
     *      "RawTimestamp": 68316000
     * }
     * or null if it cannot be built
     */
    JSONObject toJson() {
        // Builds the object in an instance initializer of an anonymous JSONObject subclass. Any
        // exception from put, such as a NaN value, is swallowed and null is returned. Unlike
        // json(), it never writes the last humidity reading or the dongle fields.
        try {
             return new JSONObject() {
                {
                    put("UtcTimestamp", timestamp.getTime());
                    // Seconds are multiplied back to milliseconds; fromJson divides by 1000 to
                    // reverse this.
                    put("RawTimestamp", raw_timestamp * 1000);
                    put("MinimumAmbientTemperature", tempMin);
                    put("MaximumAmbientTemperature", tempMax);
                    put("AverageAmbientTemperature", tempAvg);
                    put("TemperatureLast", tempLast);
                    put("EventID", event_id);
                    if(isDusunBeacon) {
                        put("MinimumAmbientHumidity", humMin);
                        put("MaximumAmbientHumidity", humMax);
                        put("AverageAmbientHumidity", humAvg);
                    } else {
                        put("DoorOpenings", door_event);
                    }
                    put("BatteryVoltage", voltage);
                    put("IntervalLength", interval_length);
                }
            };
        } catch(Exception e) {
        }
        return null;
    }

    /**
     * Returns history item as:
     * {
     *      "start_time": {"$tson": "date", "v": 1557658600000},
     *      "raw_timestamp": 68316000,
     *      "temperature_min": 18.45,
     *      "temperature_max": 20.15,
     *      "temperature_avg": 19.43,
     *      "temperature": 18.6,
     *      "opening_count": 1,
     *      "battery": 4082,
     *      "event_id": 5552,
     *      "interval_len": 2,
     *      "dongle_payload": {
     *         "percentage_compressor_usage": 1,
     *         "is_low_temperature_alarm": false,
     *         "is_high_temperature_alarm": false,
     *         "is_low_voltage_alarm": false,
     *         "is_high_voltage_alarm": false,
     *         "is_sensor_error_alarm": false,
     *         "is_open_door_alarm": false,
     *         "is_prolonged_compressor_use_alarm": false
     *     }
     * }
     */
    public JSONObject json() {
        try {
             // Same anonymous-subclass construction as toJson, returning null if any put throws;
             // start_time wraps the local millisecond time in a $tson date object.
             return new JSONObject() {
                {
                    put("start_time", new JSONObject() {
                        {
                            put("$tson", "date");
                            put("v", timestamp.getTime());
                        }
                    });
                    put("raw_timestamp", raw_timestamp * 1000);
                    put("temperature_min", tempMin);
                    put("temperature_max", tempMax);
                    put("temperature_avg", tempAvg);
                    put("temperature", tempLast);
                    put("event_id", event_id);
                    put("battery", voltage);

                    // Humidity records write four humidity keys; others write opening_count and,
                    // only when dongle bytes were present, the nested dongle_payload.
                    if(isDusunBeacon) {
                        put("humidity_min", humMin);
                        put("humidity_max", humMax);
                        put("humidity_avg", humAvg);
                        put("humidity", humLast);
                    } else {
                        put("opening_count", door_event);
                        if(hasDonglePayload) {
                            put("dongle_payload", new JSONObject() {
                                {
                                    put("percentage_compressor_usage", percentageCompressorUsage);
                                    put("is_low_temperature_alarm", isLowTemperatureAlarm);
                                    put("is_high_temperature_alarm", isHighTemperatureAlarm);
                                    put("is_low_voltage_alarm", isLowVoltageAlarm);
                                    put("is_high_voltage_alarm", isHighVoltageAlarm);
                                    put("is_sensor_error_alarm", isSensorErrorAlarm);
                                    put("is_open_door_alarm", isOpenDoorAlarm);
                                    put("is_prolonged_compressor_use_alarm", isProlongedCompressorUseAlarm);
                                }
                            });
                        }
                    }
                    put("interval_len", interval_length);
                }
            };
        } catch(Exception e) {
        }
        return null;
    }

    /**
     * Expects JSON model as:
     *  {
     *                   "start_time": {"$tson": "date", "v": 1557658600000},
     *                   "raw_timestamp": 68316000,
     *                   "temperature_min": 18.45,
     *                   "temperature_max": 20.15,
     *                   "temperature_avg": 19.43,
     *                   "temperature": 18.6,
     *                   "opening_count": 1,
     *                   "battery": 4082,
     *                   "event_id": 5552,
     *                   "interval_len": 2,
     *                   "dongle_payload": {
     *                      "percentage_compressor_usage": 1,
     *                      "is_low_temperature_alarm": false,
     *                      "is_high_temperature_alarm": false,
     *                      "is_low_voltage_alarm": false,
     *                      "is_high_voltage_alarm": false,
     *                      "is_sensor_error_alarm": false,
     *                      "is_open_door_alarm": false,
     *                      "is_prolonged_compressor_use_alarm": false
     *                  }
     *              }
     * @return HistoryItem
     */
    public static HistoryItem fromJson(JSONObject json) {
        // start_time is expected as an object holding v. Missing or null numeric keys leave the
        // matching field at zero, through the isNull guards and the opt defaults.
        HistoryItem item = new HistoryItem();
        item.timestamp = new Date(json.optJSONObject("start_time").optLong("v"));
        // Integer division drops any sub-second part, so 68316999 becomes 68316.
        item.raw_timestamp = json.optLong("raw_timestamp") / 1000;

        // isNull is true both for a missing key and for JSON null, so either leaves the
        // temperature at 0.
        if(!json.isNull("temperature_min"))
            item.tempMin = (float) json.optDouble("temperature_min");
        
        if(!json.isNull("temperature_max"))
            item.tempMax = (float) json.optDouble("temperature_max");

        if(!json.isNull("temperature_avg"))
            item.tempAvg = (float) json.optDouble("temperature_avg");
        
        if(!json.isNull("temperature"))
            item.tempLast = (float) json.optDouble("temperature");

        if(!json.isNull("humidity_min"))
            item.humMin = (float) json.optDouble("humidity_min");

        if(!json.isNull("humidity_max"))
            item.humMax = (float) json.optDouble("humidity_max");

        if(!json.isNull("humidity_avg"))
            item.humAvg = (float) json.optDouble("humidity_avg");

        if(!json.isNull("humidity"))
            item.humLast = (float) json.optDouble("humidity");

        item.event_id = json.optInt("event_id");

        item.voltage = json.optInt("battery");

        // isDusunBeacon is set when humidity keys are present, so json() writes them back
        // instead of opening_count.
        item.isDusunBeacon = json.has("humidity_min");
        // opening_count is read for every record; humidity records get 0 unless the key is
        // present.
        item.door_event = json.optInt("opening_count");

        item.interval_length = json.optInt("interval_len");

        JSONObject donglePayloadJson = json.optJSONObject("dongle_payload");
        // Any dongle_payload object, even an empty one, turns the payload on; absent boolean keys
        // read as false and the percentage as 0.
        item.hasDonglePayload = donglePayloadJson != null;
        if(donglePayloadJson != null) {
            item.percentageCompressorUsage = donglePayloadJson.optInt("percentage_compressor_usage");
            item.isLowTemperatureAlarm = donglePayloadJson.optBoolean("is_low_temperature_alarm");
            item.isHighTemperatureAlarm = donglePayloadJson.optBoolean("is_high_temperature_alarm");
            item.isLowVoltageAlarm = donglePayloadJson.optBoolean("is_low_voltage_alarm");
            item.isHighVoltageAlarm = donglePayloadJson.optBoolean("is_high_voltage_alarm");
            item.isSensorErrorAlarm = donglePayloadJson.optBoolean("is_sensor_error_alarm");
            item.isOpenDoorAlarm = donglePayloadJson.optBoolean("is_open_door_alarm");
            item.isProlongedCompressorUseAlarm = donglePayloadJson.optBoolean("is_prolonged_compressor_use_alarm");
        }
        return item;
    }
}
