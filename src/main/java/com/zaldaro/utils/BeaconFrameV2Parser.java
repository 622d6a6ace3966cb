/*
 * Decodes a BeaconFrameV2 from raw bytes and a MAC address, passing both markers of
 * BeaconFrameV2.FRAME_MARKER to frameParse.
 */
package com.zaldaro.utils;

public class BeaconFrameV2Parser {
    private final EncryptionManager encManager;

    public BeaconFrameV2Parser(EncryptionManager encManager) {
        this.encManager = encManager;
    }

    public EncryptionManager getEncryptionManager() {
        return encManager;
    }

    public BeaconFrameV2 parse(byte[] data, String macAddress) throws ParseException, EncryptionManagerException {
        SyosDescriptor descriptor = SyosDescriptor.frameParse(data, macAddress, BeaconFrameV2.FRAME_MARKER);
        // An EncryptionManagerException from readPayload reaches the caller, so no frame is built
        // when readPayload throws it.
        return BeaconFrameV2.parse(descriptor.readPayload(data, encManager), descriptor);
    }
}
