/*
 * Base for device messages, holding the namespace id, instance id and MAC address that identify a
 * device; two messages are equal only when all three values and the exact runtime class match.
 */
package com.sellavia.beacon;

public abstract class DeviceMessage {

    protected final String namespaceId;
    protected final String instanceId;
    protected final String macAddress;

    /**
     * Package-private, so only classes in this package can call it; the values are stored as
     * given, with no checks.
     */
    DeviceMessage(String namespaceId, String instanceId, String macAddress) {
        this.instanceId = instanceId;
        this.namespaceId = namespaceId;
        this.macAddress = macAddress;
    }

    public String getNamespaceId() {
        return namespaceId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getMacAddress() { return macAddress; }


    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            //checking if obj is of same type else immediate false, before casting obj
            return false;
        } else {
            DeviceMessage other = (DeviceMessage) obj;
            // This object's three ids must be non-null or the call throws NullPointerException,
            // while a null id on other just yields false; because the class check runs first, a
            // success and a timeout response with the same ids are never equal.
            return instanceId.equals(other.instanceId) &&
                    namespaceId.equals(other.namespaceId) &&
                    macAddress.equals(other.macAddress);
        }

    }
}
