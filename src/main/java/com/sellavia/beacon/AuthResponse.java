/*
 * Holds an authentication answer: a client id, a Base64 data blob and a list of Base64 keys, each
 * readable raw or decoded to bytes.
 */
package com.sellavia.beacon;

import android.util.Base64;

import com.sellavia.beacon.restapi.JsonValue;
import com.sellavia.beacon.restapi.StorableObject;

import java.util.ArrayList;

public class AuthResponse extends StorableObject<AuthResponse> {

    @JsonValue(jsonName = "client_id")
    private long client_id;

    @JsonValue(jsonName = "data")
    private String data;

    @JsonValue(jsonName = "keys")
    private String[] keys;

    public AuthResponse() {
    }

    /**
     * keys is a comma-separated string; null or empty leaves the array null, and e.g. "a,b"
     * becomes two keys.
     */
    public AuthResponse(long client_id, String data, String keys) {
        this.client_id = client_id;
        this.data = data;
        if (keys != null && !keys.isEmpty()) {
            this.keys = keys.split(",");
        }
    }

    public long getClientId() {
        return client_id;
    }

    /**
     * Decodes the Base64 text without line wrapping.
     */
    public byte[] getData() {
        return Base64.decode(this.data, Base64.NO_WRAP);
    }

    public String getDataRaw() {
        return this.data;
    }

    /**
     * Joins the keys back with commas and drops the trailing one, so "a,b" round-trips; no keys
     * gives an empty string.
     */
    public String getKeysRaw() {
        if (this.keys == null || this.keys.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (String k : this.keys) {
            sb.append(k).append(",");
        }
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    public ArrayList<byte[]> getKeys() {
        ArrayList<byte[]> myKeys = new ArrayList<>();

        if (this.keys == null) {
            return myKeys;
        }

        for (String k : this.keys) {
            myKeys.add(Base64.decode(k, Base64.NO_WRAP));
        }

        return myKeys;
    }
}
