/*
 * Turns a raw battery frame into a BatteryFrame. SyosDescriptor.frameParse reads the descriptor
 * using BatteryFrame.FRAME_MARKER, the descriptor reads the payload through encManager, and
 * BatteryFrame.parse decodes the result.
 */
package com.zaldaro.utils;

import java.util.Arrays;

public class BatteryFrameParser {
    private final EncryptionManager encManager;

    public BatteryFrameParser(EncryptionManager encManager) {
        this.encManager = encManager;
    }

    public EncryptionManager getEncryptionManager() {
        return encManager;
    }

    /**
     * A frame whose keys can't be had stays encrypted, for the server to decrypt.
     */
    public BatteryFrame parse(byte[] data, String macAddress) throws ParseException {
        SyosDescriptor descriptor = SyosDescriptor.frameParse(data, macAddress, BatteryFrame.FRAME_MARKER);
        byte[] payload;
        try {
            payload = descriptor.readPayload(data, encManager);
        } catch (EncryptionManagerException e) {
            // Bytes 9 through 23 of data, the 15 payload bytes that DeviceFrame.getRawData
            // describes.
            payload = Arrays.copyOfRange(data, 9, 24);
        }
        return BatteryFrame.parse(payload, descriptor);
    }
}
