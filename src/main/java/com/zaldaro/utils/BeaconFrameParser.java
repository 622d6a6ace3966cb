/*
 * Turns a 24-byte advertisement into a BeaconFrame. It checks the length and marker bits, decodes
 * the descriptor and takes bytes 9 to 23 as the payload. When the descriptor reports encryption
 * and a manager is present, it decrypts the payload, and then it hands everything to
 * BeaconFrame.parse.
 */
package com.zaldaro.utils;

public class BeaconFrameParser {
    private EncryptionManager encManager;

    public BeaconFrameParser(EncryptionManager encManager) {
        this.encManager = encManager;
    }

    public EncryptionManager getEncryptionManager() {
        return encManager;
    }

    public BeaconFrame parse(byte[] adv_data, String mac_address) throws ParseException, EncryptionManagerException {
        if (adv_data == null) {
            throw new ParseException("Data is null");
        }
        if (adv_data.length != 24) {
            throw new ParseException(String.format("Bad frame length - %d", adv_data.length));
        }
        // Only these bits of bytes 0, 1 and 3 are tested; the other bits may take any value.
        if ((adv_data[0] & 0x03) != 0x03 ||
                (adv_data[1] & 0x3C) != 0x20 ||
                (adv_data[3] & 0xC0) != 0x80) {
            throw new ParseException("Bad frame marker");
        }
        SyosDescriptor descriptor = SyosDescriptor.advParse(adv_data, mac_address);
        byte[] payload = new byte[15];
        System.arraycopy(adv_data, 9, payload, 0, 15);
        byte[] mac_addr_bin = descriptor.getMacBytes();
        if (descriptor.isEncrypted() && encManager != null) {
            byte[] encryptedData = new byte[16];
            final byte[] decryptedData = new byte[15];
            encryptedData[0] = descriptor.getCrc();
            System.arraycopy(adv_data, 9, encryptedData, 1, 15);
            // The callback accepts a candidate only when its first byte equals crc8 of the MAC XOR
            // crc8 of the 15 bytes after it.
            byte[] decr_data = encManager.decryptData(descriptor, encryptedData, decryptedBytes -> {
                System.arraycopy(decryptedBytes, 1, decryptedData, 0, 15);
                return decryptedBytes[0] == (Util.crc8(mac_addr_bin) ^ Util.crc8(decryptedData));
            });
            // If decryption yields null, the still-encrypted payload and the original CRC go to
            // BeaconFrame.parse.
            if (decr_data != null) {
                System.arraycopy(decr_data, 1, payload, 0, 15);
                descriptor.setCrc(decr_data[0]);
                descriptor.setDecrypted();
            }
        }

        return BeaconFrame.parse(payload, descriptor);
    }
}
