package com.sellavia.beaconhistory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One record of a device's event log. A record is little-endian: event id (2), device time in
 * seconds (4), event code (2), event value (4).
 */
public class LogItem {
    private long eventId;
    private long rawTimestamp;
    private Date timestamp;
    private int code;
    private long value;

    private LogItem() { }

    LogItem(byte[] data, long localTimestamp, long deviceTimestamp) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        eventId = buffer.getShort() & 0xFFFF;
        rawTimestamp = buffer.getInt() & 0xFFFFFFFFL;
        // as for history records: how far the record lies behind the device clock, from the local time
        timestamp = new Date(localTimestamp - (deviceTimestamp - rawTimestamp * 1000));
        code = buffer.getShort() & 0xFFFF;
        value = buffer.getInt() & 0xFFFFFFFFL;
    }

    public long getEventId() {
        return eventId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public JSONObject json() throws JSONException {
        return new JSONObject()
                .put("start_time", new JSONObject().put("$tson", "date").put("v", timestamp.getTime()))
                .put("raw_timestamp", rawTimestamp * 1000)
                .put("event_id", eventId)
                .put("code", code)
                .put("value", value);
    }

    public static LogItem fromJson(JSONObject json) {
        LogItem item = new LogItem();
        item.timestamp = new Date(json.optJSONObject("start_time").optLong("v"));
        item.rawTimestamp = json.optLong("raw_timestamp") / 1000;
        item.eventId = json.optLong("event_id");
        item.code = json.optInt("code");
        item.value = json.optLong("value");
        return item;
    }
}
