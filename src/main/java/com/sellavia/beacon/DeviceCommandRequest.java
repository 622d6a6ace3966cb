/*
 * A DeviceMessage for one command to a device, ordered by its lastCommandId and carrying a
 * payload, an encryption flag, a relevance time and a one-way transmitted flag. Its setters return
 * this so they can be chained.
 */
package com.sellavia.beacon;

public class DeviceCommandRequest extends DeviceMessage {
    private final int lastCommandId;
    /**
     * Becomes true only through setPayload, so a request counts as loaded once any payload is set,
     * even an empty one.
     */
    private boolean isLoaded = false;
    private byte[] payload;
    private boolean isEncrypted;
    private int relevanceLossTime;
    /**
     * Only ever changed to true, by setIsTransmitted.
     */
    private boolean isTransmittedToDevice = false;

    public DeviceCommandRequest(String namespaceId, String instanceId, String macAddress, int lastCommandId) {
        super(namespaceId, instanceId, macAddress);
        this.lastCommandId = lastCommandId;
    }

    public int getLastCommandId() {
        return lastCommandId;
    }

    public DeviceCommandRequest setPayload(byte[] payload) {
        isLoaded = true;
        this.payload = payload;
        return this;
    }

    public DeviceCommandRequest setIsEncrypted(boolean isEncrypted) {
        this.isEncrypted = isEncrypted;
        return this;
    }

    public DeviceCommandRequest setRelevanceLossTime(int relevanceLossTime) {
        this.relevanceLossTime = relevanceLossTime;
        return this;
    }

    public byte[] getPayload() {
        return payload;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public int getRelevanceLossTime() {
        return relevanceLossTime;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isTransmittedToDevice() {
        return isTransmittedToDevice;
    }

    public void setIsTransmitted() {
        isTransmittedToDevice = true;
    }

    /**
     * Builds the request sent to a beacon that has notifications. Its ids and MAC come from the
     * beacon's telemetry and lastCommandId is 0. It is unencrypted, and its empty payload still
     * marks it as loaded.
     */
    public static DeviceCommandRequest createNotificationsRequest(Beacon beacon){
        DeviceCommandRequest result = new DeviceCommandRequest(
                (String) beacon.getProperty(TelemetryProperty.namespace_id),
                (String) beacon.getProperty(TelemetryProperty.instance_id),
                (String) beacon.getProperty(TelemetryProperty.macAddress),
                0
        );
        result.setIsEncrypted(false);
            result.setPayload(new byte[]{});

        return result;
    }
}
