/*
 * Checks that a 24-byte advertisement carries the node marker, builds a SyosDescriptor from it,
 * and passes the last 15 bytes to NodeFrame.parse. When the descriptor is encrypted and a manager
 * is set, those bytes are decrypted first. The decrypted bytes are used only if the callback's CRC
 * test accepts them; otherwise the original bytes go through unchanged.
 */
package com.zaldaro.utils;

/**
 * Custom node frame parser.
 */

public class NodeFrameParser {
    /**
     * May be null, in which case encrypted frames are passed on without decryption.
     */
    private EncryptionManager encManager;
    /**
     * Constructor for parser.
     *
     * @param encManager Encryption manager used to decrypt encrypted frames.
     */
    public NodeFrameParser(EncryptionManager encManager) {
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
     * @throws ParseException             Raises on wrong frame.
     * @throws EncryptionManagerException Raises when decryption fails.
     */
    public NodeFrame parse(byte[] rawData, final String address) throws ParseException,
            EncryptionManagerException {

        if (null == rawData) {
            throw new ParseException("Data is null");
        }

        if (rawData.length != 24) {
            throw new ParseException(String.format("Bad frame length - %d", rawData.length));
        }

        // Only three masked bit fields are tested: the low two bits of byte 0, bits 2–5 of byte 1
        // and the top two bits of byte 3.
        if ((rawData[ 0 ] & 0x3) != 0x3
                || (rawData[ 1 ] & 0x3C) != 0x30
                || (rawData[ 3 ] & 0xC0) != 0x80) {
            throw new ParseException("Bad frame marker");
        }

        SyosDescriptor descriptor = SyosDescriptor.advParse(rawData, address);

        byte[] halfData = new byte[15];
        System.arraycopy(rawData, 9, halfData, 0, 15);
        final byte[] mac  = descriptor.getMacBytes();

        if (descriptor.isEncrypted() && encManager != null) {
            // The block is the descriptor CRC followed by the 15 payload bytes, the same layout
            // RepeaterFrame.getPayload builds.
            byte[] fullData = new byte[16];
            fullData[0] = descriptor.getCrc();
            System.arraycopy(rawData, 9, fullData, 1, 15);

            final byte[] tmp = new byte[15];
            byte[] decryptedRaw = encManager.decryptData(descriptor, fullData,
                    new EncryptionManager.KeyValidCheck() {
                        @Override
                        public boolean checkValidity(byte[] rawData) {
                            System.arraycopy(rawData, 1, tmp, 0, 15);
                            // A key is accepted when the first decrypted byte equals crc8(MAC) XOR
                            // crc8 of the other 15 bytes, the same test RepeaterFrame.parse
                            // applies to clear frames.
                            return rawData[0] == (Util.crc8(mac) ^ Util.crc8(tmp));
                        }
                    });

            // On null, halfData keeps the ciphertext and the descriptor is not marked decrypted.
            if (decryptedRaw != null) {

                System.arraycopy(decryptedRaw, 1, halfData, 0, 15);

                descriptor.setCrc(decryptedRaw[0]);
                descriptor.setDecrypted();
            }

        }

        return NodeFrame.parse(halfData, descriptor);
    }
}
