package com.zaldaro.utils;

/**
* Custom repeater frame parser.
*/

public class RepeaterFrameParser {
    private EncryptionManager       encManager;

    /**
     * Constructor for parser.
     *
     * @param encManager Encryption manager for this parser.
     */
    public RepeaterFrameParser(EncryptionManager encManager) {
        this.encManager = encManager;
    }

    public EncryptionManager getEncryptionManager() {
        return encManager;
    }

    /**
     * Parse manufacturer data from DeviceFound packet.
     *
     * @param rawData Raw bytes.
     * @param address Device address.
     * @return Parsed object.
     * @throws ParseException             Raises on wrong frame or encrypted frame.
     * @throws EncryptionManagerException Declared for encryption errors.
     */
    public RepeaterFrame parse(byte[] rawData, final String address) throws ParseException,
            EncryptionManagerException {

        if (null == rawData) {
            throw new ParseException("Data is null");
        }

        if (rawData.length != 24) {
            throw new ParseException(String.format("Bad frame length - %d", rawData.length));
        }

        // These masked bits equal those of FRAME_MARKER 0xC3.
        if ((rawData[ 0 ] & 0x3) != 0x3
                || (rawData[ 1 ] & 0x3C) != 0x00
                || (rawData[ 3 ] & 0xC0) != 0xC0) {
            throw new ParseException("Bad frame marker");
        }

        SyosDescriptor descriptor = SyosDescriptor.advParse(rawData, address);

        byte[] halfData = new byte[15];
        System.arraycopy(rawData, 9, halfData, 0, 15);

        // Encrypted frames are always rejected here, before any key is tried.
        if (descriptor.isEncrypted()) {
            throw new ParseException("Encrypted repeaters are not supported");
        }

        return RepeaterFrame.parse(halfData, descriptor);
    }
}
