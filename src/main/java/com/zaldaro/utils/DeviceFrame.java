package com.zaldaro.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parsed frame of a device that keeps a history.
 */
public interface DeviceFrame {
    SyosDescriptor getDescriptor();

    /**
     * The 15 payload bytes as received, or as decrypted when they were.
     */
    byte[] getRawData();

    void putInsCoolerInfo(JSONObject json) throws JSONException;

    default String getNamespaceId() {
        return getDescriptor().getNamespaceId();
    }

    default String getInstanceId() {
        return getDescriptor().getInstanceId();
    }

    default int getFirmwareVersion() {
        return getDescriptor().getFirmwareVersion();
    }

    default boolean isHistoryRead() {
        return getDescriptor().isHistoryRead();
    }

    default boolean isEncrypted() {
        return getDescriptor().isEncrypted();
    }

    default byte getCrc() {
        return getDescriptor().getCrc();
    }

    /**
     * The 16-byte block that decryption works on: the CRC byte, then the 15 payload bytes.
     */
    default byte[] getPayload() {
        byte[] buf = new byte[16];
        buf[0] = getCrc();
        System.arraycopy(getRawData(), 0, buf, 1, 15);
        return buf;
    }
}
