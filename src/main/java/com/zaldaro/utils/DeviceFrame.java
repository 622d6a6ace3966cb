package com.zaldaro.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parsed frame of a device that keeps a history.
 */
public interface DeviceFrame {
    String getNamespaceId();

    String getInstanceId();

    int getFirmwareVersion();

    boolean isHistoryRead();

    SyosDescriptor getDescriptor();

    /**
     * The 16-byte block that decryption works on: the CRC byte, then the 15 payload bytes.
     */
    byte[] getPayload();

    void putInsCoolerInfo(JSONObject json) throws JSONException;
}
