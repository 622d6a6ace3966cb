/*
 * Converts one stored beacon history record between a database cursor row and ContentValues for
 * writing. The cursor constructor takes id and last time from columns 0 and 1. It unpacks column 2
 * as JSON holding the MAC, namespace id, instance id and a "history" array of HistoryItem objects.
 * toContentValues packs the same fields back into that JSON shape under "history_items", and the
 * accessors let callers change fields in between.
 */
package com.sellavia.beacon;

import android.content.ContentValues;
import android.database.Cursor;

import com.sellavia.beaconhistory.HistoryItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBHistoryElement {

    private String id;
    private String mac;
    private long lastTime;
    private ArrayList<HistoryItem> items;
    private String namespaceId;
    private String instanceId;

    /**
     * Set only by the cursor constructor; the setters never update it, so getJson can differ from
     * what toContentValues writes.
     */
    JSONObject json;

    DBHistoryElement(){

    }

    DBHistoryElement(Cursor cursor){
        id = cursor.getString(0);
        lastTime = cursor.getLong(1);

        // Created before parsing so items is an empty list, not null, even when the JSON fails to
        // parse or has no "history" array.
        items = new ArrayList<>();

        try {
            json = new JSONObject(cursor.getString(2));
            // optString returns an empty string for a missing key, so absent ids become "" rather
            // than null.
            mac = json.optString("mac_address");
            namespaceId = json.optString("namespace_id");
            instanceId = json.optString("instance_id");


            JSONArray historyArray = json.optJSONArray("history");

            if(historyArray != null){
                for(int i = 0; i < historyArray.length(); i++){
                    items.add(HistoryItem.fromJson(historyArray.optJSONObject(i)));
                }
            }

        } catch (Exception e) {
            // A parse failure is only printed; fields assigned before it keep their values and
            // json may stay null.
            e.printStackTrace();
        }
    }

    public ContentValues toContentValues(){
        ContentValues res = new ContentValues();
            res.put("_id", id);
        res.put("last_time", lastTime);
        // The anonymous JSONObject's instance initializer builds the payload; JSONObject.put
        // removes a key whose value is null, so unset ids are left out.
        res.put("history_items", new JSONObject(){
            {
                try {
                    put("mac_address", mac);
                    put("namespace_id", namespaceId);
                    put("instance_id", instanceId);

                    JSONArray ar = new JSONArray();
                    // An element built with the no-arg constructor needs setItems first; otherwise
                    // the exception thrown here is caught and "history" is left out.
                    for( HistoryItem item : items){
                        ar.put(item.json());
                    }
                    put("history", ar);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.toString());

        return  res;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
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

    public ArrayList<HistoryItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<HistoryItem> items) {
        this.items = items;
    }

    public JSONObject getJson() {
        return json;
    }


    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getNamespaceId() {
        return namespaceId;
    }

    public void setNamespaceId(String namespaceId) {
        this.namespaceId = namespaceId;
    }
}
