package com.zaldaro.utils;

/**
 * Decrypts the payloads of encrypted frames and signs the challenges of a beacon's authentication,
 * with the keys of the beacon that the descriptor names.
 */
public interface EncryptionManager {

    /**
     * Tells whether a block decrypted with one key is the frame's plain data.
     */
    interface KeyValidCheck {
        boolean checkValidity(byte[] decryptedData);
    }

    /**
     * @return the decrypted block, or null when no key passes the check
     */
    byte[] decryptData(SyosDescriptor descriptor, byte[] data, KeyValidCheck keyValidCheck) throws EncryptionManagerException;

    byte[] signData(SyosDescriptor descriptor, byte[] data) throws EncryptionManagerException;

    long getUserId();
}
