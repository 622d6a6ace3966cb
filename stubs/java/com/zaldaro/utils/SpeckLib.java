package com.zaldaro.utils;

/**
 * Stand-in for the native libspeck-lib behind Util.encryptData/decryptData, which isn't in the
 * tree: the Speck128 block cipher (16-byte blocks; 16-, 24- or 32-byte keys; words little-endian),
 * each 16-byte block on its own, as the 16-byte frames and challenges need.
 */
class SpeckLib {

    static byte[] encryptData(byte[] data, byte[] key) {
        return crypt(data, key, true);
    }

    static byte[] decryptData(byte[] data, byte[] key) {
        return crypt(data, key, false);
    }

    private static byte[] crypt(byte[] data, byte[] key, boolean encrypt) {
        if (data.length % 16 != 0 || (key.length != 16 && key.length != 24 && key.length != 32)) {
            throw new IllegalArgumentException("Speck128 takes 16-byte blocks and a 16, 24 or 32-byte key");
        }
        long[] roundKeys = expandKey(key);
        byte[] out = new byte[data.length];
        for (int off = 0; off < data.length; off += 16) {
            long y = word(data, off);
            long x = word(data, off + 8);
            if (encrypt) {
                for (long k : roundKeys) {
                    x = (Long.rotateRight(x, 8) + y) ^ k;
                    y = Long.rotateLeft(y, 3) ^ x;
                }
            } else {
                for (int i = roundKeys.length - 1; i >= 0; i--) {
                    y = Long.rotateRight(y ^ x, 3);
                    x = Long.rotateLeft((x ^ roundKeys[i]) - y, 8);
                }
            }
            putWord(out, off, y);
            putWord(out, off + 8, x);
        }
        return out;
    }

    private static long[] expandKey(byte[] key) {
        int m = key.length / 8;
        long[] roundKeys = new long[30 + m];
        long[] l = new long[roundKeys.length + m];
        roundKeys[0] = word(key, 0);
        for (int i = 1; i < m; i++) {
            l[i - 1] = word(key, 8 * i);
        }
        for (int i = 0; i < roundKeys.length - 1; i++) {
            l[i + m - 1] = (roundKeys[i] + Long.rotateRight(l[i], 8)) ^ i;
            roundKeys[i + 1] = Long.rotateLeft(roundKeys[i], 3) ^ l[i + m - 1];
        }
        return roundKeys;
    }

    private static long word(byte[] b, int off) {
        long w = 0;
        for (int i = 7; i >= 0; i--) {
            w = (w << 8) | (b[off + i] & 0xFF);
        }
        return w;
    }

    private static void putWord(byte[] b, int off, long w) {
        for (int i = 0; i < 8; i++) {
            b[off + i] = (byte) (w >>> (8 * i));
        }
    }
}
