/*
 * Carries a successful command response: the raw payload bytes and whether they are encrypted, on
 * top of the device ids and database fields inherited from DeviceResponse. toJson turns it into a
 * nested object with a head block and a Base64 body.
 */
package com.sellavia.beacon;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class for response messages in cases of successful command request run in the device
 */
public class DeviceResponseSuccess extends DeviceResponse {

    private final boolean isEncrypted;
    /**
     * Kept as passed, and getPayload returns this same array, so later changes by the caller show
     * through.
     */
    private final byte[] payload;


    public DeviceResponseSuccess(String namespaceId, String instanceId, String macAddress, boolean isEncrypted, byte[] payload) {
        super(namespaceId, instanceId, macAddress);
        this.isEncrypted = isEncrypted;
        this.payload = payload;
    }

    public DeviceResponseSuccess(int idInDb, String namespaceId, String instanceId, String macAddress, boolean isEncrypted, byte[] payload) {
        super(idInDb, namespaceId, instanceId, macAddress);
        this.isEncrypted = isEncrypted;
        this.payload = payload;
    }
    /**
     * Delegates to the id-taking constructor, which leaves the transmitted flag false, and then
     * overwrites it for a response whose sent state is already known.
     */
    public DeviceResponseSuccess(int idInDb, String namespaceId, String instanceId, String macAddress, boolean isEncrypted, byte[] payload,boolean isTransmittedToServer) {
        this(idInDb, namespaceId, instanceId, macAddress, isEncrypted, payload);
        super.setTransmittedToServer(isTransmittedToServer);
    }

    /**
     * Getter
     * @return is the payload of the command response is encrypted
     */
    public boolean isEncrypted() {
        return isEncrypted;
    }

    /**
     * Getter
     * @return the payload of the command response
     */
    public byte[] getPayload() {
        return payload;
    }

    @Override
    public JSONObject toJson() throws JSONException {

        JSONObject body = new JSONObject();
        JSONObject head = new JSONObject();
        head.put("namespace_id", this.namespaceId);
        head.put("instance_id", this.instanceId);
        head.put("is_encrypted", this.isEncrypted);
        body.put("head", head);
        // Base64.DEFAULT wraps long output across lines and ends it with a newline; for example, a
        // 3-byte payload becomes 4 characters plus that newline.
        body.put("body", Base64.encodeToString(this.payload, Base64.DEFAULT));
        // mac_address sits at the top level beside head, not inside it.
        body.put("mac_address",macAddress);
        return body;

    }



}
