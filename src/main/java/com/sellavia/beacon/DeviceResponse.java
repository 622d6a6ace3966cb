package com.sellavia.beacon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class including a parameters that are common to every response messages.
 * We define two kinds of devices responses - success answer and execute timeout notification.
 */
public abstract class DeviceResponse extends DeviceMessage {

    /**
     * Stays null until the response has an id in the database.
     */
    private Integer idInDb;
    private boolean isTransmittedToServer;

    /**
     * C'tor for cases where the response has no id in the database yet
     * @param namespaceId - the namespace id of the device
     * @param instanceId - the instance id of the device
     * @param macAddress - the mac address of the device
     */
    DeviceResponse(String namespaceId, String instanceId, String macAddress) {
        super(namespaceId, instanceId, macAddress);
        this.idInDb = null;
        // Both constructors start untransmitted; subclasses that restore the flag must set it
        // after calling super.
        this.isTransmittedToServer = false;
    }

    /**
     * C'tor for cases where we know the id of the response in the database
     */
    DeviceResponse(Integer idInDb, String namespaceId, String instanceId, String macAddress) {
        super(namespaceId, instanceId, macAddress);
        this.isTransmittedToServer = false;
        this.idInDb = idInDb;
    }

    /**
     * @return - The id of the response in the database. If the response wasn't inserted to the
     * database yet, we return null.
     */
    public Integer getDBId() {
        return idInDb;
    }


    public boolean isTransmittedToServer() {
        return isTransmittedToServer;
    }

    public void setTransmittedToServer(boolean isTransmittedToServer) {
        this.isTransmittedToServer = isTransmittedToServer;
    }

    /**
     * Package-private here; subclasses widen it to public.
     */
    abstract JSONObject toJson() throws JSONException;

}
