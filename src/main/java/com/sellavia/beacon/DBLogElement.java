package com.sellavia.beacon;

import android.content.ContentValues;
import android.database.Cursor;

import com.sellavia.beaconhistory.LogItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row model for a beacon's event log, laid out as DBHistoryElement: the id and last time are
 * columns, the device's ids and the records one JSON text column.
 */
public class DBLogElement {

    private String id;
    private String mac;
    private long lastTime;
    private ArrayList<LogItem> items;
    private String namespaceId;
    private String instanceId;

    DBLogElement() {
    }

    /**
     * Column 0 is the id, column 1 the last time and column 2 the JSON text.
     */
    DBLogElement(Cursor cursor) {
        id = cursor.getString(0);
        lastTime = cursor.getLong(1);
        items = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(cursor.getString(2));
            mac = json.optString("mac_address");
            namespaceId = json.optString("namespace_id");
            instanceId = json.optString("instance_id");
            JSONArray logs = json.optJSONArray("logs");
            for (int i = 0; logs != null && i < logs.length(); i++) {
                items.add(LogItem.fromJson(logs.optJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The form that is stored and sent: the device's ids and its records.
     */
    public JSONObject getJson() {
        try {
            JSONArray logs = new JSONArray();
            for (LogItem item : items) {
                logs.put(item.json());
            }
            return new JSONObject()
                    .put("mac_address", mac)
                    .put("namespace_id", namespaceId)
                    .put("instance_id", instanceId)
                    .put("logs", logs);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public ContentValues toContentValues() {
        ContentValues res = new ContentValues();
        res.put("_id", id);
        res.put("last_time", lastTime);
        res.put("history_items", getJson().toString());
        return res;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public ArrayList<LogItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<LogItem> items) {
        this.items = items;
    }

    public void setNamespaceId(String namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }
}
