/*
 * Reads a 24-byte dongle frame into a DongleFrame. It checks the header for the dongle marker,
 * decrypts the payload when the header marks it encrypted, and passes on the updated header.
 */
package com.zaldaro.utils;

public class DongleFrameParser {
    private final EncryptionManager encManager;

    public DongleFrameParser(EncryptionManager encManager) {
        this.encManager = encManager;
    }

    public EncryptionManager getEncryptionManager() {
        return encManager;
    }

    public DongleFrame parse(byte[] data, String macAddress) throws ParseException, EncryptionManagerException {
        SyosDescriptor descriptor = SyosDescriptor.frameParse(data, macAddress, DongleFrame.FRAME_MARKER);
        return DongleFrame.parse(descriptor.readPayload(data, encManager), descriptor);
    }
}
