/*
 * Reports that a command request was not run in the device, keeping the device ids and the last
 * command id taken from that request. toJson builds a head with the two ids, sets execute_timeout
 * to true and adds the sequence number and MAC address.
 */
package com.sellavia.beacon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class for response messages which notify that a given command request wasn't run in the device
 */
public class DeviceResponseTimeout  extends DeviceResponse {

    private final int lastCommandId;

    public DeviceResponseTimeout(DeviceCommandRequest command) {
        // Reads the request's id fields directly, which compiles because both classes are in this
        // package.
        super(command . namespaceId, command . instanceId , command . macAddress);
        this.lastCommandId = command.getLastCommandId();
    }

    public DeviceResponseTimeout(Integer idInDb, DeviceCommandRequest command) {
        super(idInDb, command . namespaceId, command . instanceId , command . macAddress);
        this.lastCommandId = command.getLastCommandId();
    }

    /**
     * lastCommandId is unboxed into the int field, so passing null throws NullPointerException.
     */
    public DeviceResponseTimeout(int idInDb, String namespaceId, String instanceId, String macAddress, Integer lastCommandId, boolean isTransmittedToServer) {
        super(idInDb, namespaceId, instanceId, macAddress);
        this.lastCommandId = lastCommandId;
        super.setTransmittedToServer(isTransmittedToServer);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject body = new JSONObject();
        JSONObject head = new JSONObject();
        head.put("namespace_id", this.namespaceId);
        head.put("instance_id", this.instanceId);
        body.put("head", head);
        body.put("execute_timeout", true);
        // The field goes out under the key last_sequence_number, and this head carries no
        // is_encrypted entry, unlike the success response.
        body.put("last_sequence_number", this.lastCommandId);
        body.put("mac_address", macAddress);

        return body;
    }
}
