package com.zaldaro.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
* Encryption manager with a set of keys.
*/

public abstract class StaticKeyEncryptionManager implements EncryptionManager {
    /**
     * Per-instance key table. The map constructor copies the caller's entries into it.
     */
    private final Map<String, byte[]> namespaceKeys    = Collections.synchronizedMap(new HashMap<>());

    /**
     * Constructor for one key manager.
     *
     * @param namespaceId Namespace id for a key.
     * @param key         Key for namespace.
     */
    public StaticKeyEncryptionManager(String namespaceId, byte[] key) {
        setKey(namespaceId, key);
    }

    /**
     * Constructor for multiple keys manager.
     *
     * @param keys Map of namespace ids and keys.
     */
    public StaticKeyEncryptionManager(Map<String, byte[]> keys) {
        namespaceKeys.putAll(keys);
    }

    public void setKey(String namespaceId, byte[] key) {
        namespaceKeys.put(namespaceId, key);
    }

    @Override
    public byte[] decryptData(SyosDescriptor descriptor, byte[] data, KeyValidCheck callback)
            throws EncryptionManagerException {
        // An unknown namespace throws. A known key that fails the check returns null instead.
        if (!namespaceKeys.containsKey(descriptor.getNamespaceId())) {
            throw new EncryptionManagerException(String.format("Unknown namespace - %s",
                    descriptor.getNamespaceId()));
        }

        byte[] decryptedData = Util.decryptData(data,
                namespaceKeys.get(descriptor.getNamespaceId()));
        if (callback.checkValidity(decryptedData)) {
            return decryptedData;
        }
        return null;
    }

    @Override
    public byte[] signData(SyosDescriptor descriptor, byte[] data)
            throws EncryptionManagerException {
        if (!namespaceKeys.containsKey(descriptor.getNamespaceId())) {
            throw new EncryptionManagerException(String.format("Unknown namespace - %s",
                    descriptor.getNamespaceId()));
        }

        byte[] key = namespaceKeys.get(descriptor.getNamespaceId());

        // Check data length
        if (data.length < 8) {
            throw new EncryptionManagerException(String.format("Bad data length - %d",
                    data.length));
        }

        // Planting signature
        ByteBuffer buffer = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(data, 0, 8);
        buffer.putInt((int) getUserId());
        buffer.putInt(ThreadLocalRandom.current().nextInt());
        return Util.encryptData(buffer.array(), key);
    }
}
