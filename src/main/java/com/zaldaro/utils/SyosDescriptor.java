package com.zaldaro.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * The 9-byte header that starts every 24-byte SYOS advertisement frame (manufacturer data):
 * <pre>
 * byte 0   bits 0-1 frame marker bits 0-1, bit 2 encrypted, bit 3 history read,
 *          bits 4-7 firmware version bits 6-9
 * byte 1   bits 2-5 frame marker bits 2-5
 * byte 2   CRC: crc8(MAC) ^ crc8(15-byte payload), taken over the plain payload
 * byte 3   bits 0-5 firmware version bits 0-5, bits 6-7 frame marker bits 6-7
 * byte 4-5 namespace id, little-endian, shown as 4 hex digits
 * byte 6-8 instance id, little-endian, shown as 6 hex digits
 * </pre>
 */
public class SyosDescriptor {
    private String namespaceId;
    private String instanceId;
    private int firmwareVersion;
    private int frameMarker;
    private boolean encrypted;
    private boolean wasEncrypted;
    private boolean historyRead;
    private byte crc;
    private String macAddress;

    public static SyosDescriptor advParse(byte[] data, String macAddress) {
        SyosDescriptor d = new SyosDescriptor();
        d.macAddress = macAddress;
        d.frameMarker = (data[0] & 0x03) | (data[1] & 0x3C) | (data[3] & 0xC0);
        d.encrypted = (data[0] & 0x04) != 0;
        d.wasEncrypted = d.encrypted;
        d.historyRead = (data[0] & 0x08) != 0;
        d.crc = data[2];
        d.firmwareVersion = (data[3] & 0x3F) | ((data[0] & 0xF0) << 2);
        d.namespaceId = String.format("%04X", (data[4] & 0xFF) | (data[5] & 0xFF) << 8);
        d.instanceId = String.format("%06X", (data[6] & 0xFF) | (data[7] & 0xFF) << 8 | (data[8] & 0xFF) << 16);
        return d;
    }

    /**
     * Reads the header of a 24-byte frame whose marker is one of the given ones.
     */
    static SyosDescriptor frameParse(byte[] data, String macAddress, int... markers) throws ParseException {
        if (data == null) {
            throw new ParseException("Data is null");
        }
        if (data.length != 24) {
            throw new ParseException(String.format("Bad frame length - %d", data.length));
        }
        SyosDescriptor d = advParse(data, macAddress);
        for (int marker : markers) {
            if (d.frameMarker == marker) {
                return d;
            }
        }
        throw new ParseException("Bad frame marker");
    }

    /**
     * The 15 payload bytes of the frame, decrypted when this header marks them encrypted and the
     * manager has a key whose result passes the CRC check. The CRC then becomes the decrypted one.
     */
    byte[] readPayload(byte[] data, EncryptionManager encManager) throws EncryptionManagerException {
        final byte[] payload = new byte[15];
        System.arraycopy(data, 9, payload, 0, 15);
        if (!encrypted || encManager == null) {
            return payload;
        }
        byte[] block = new byte[16];
        block[0] = crc;
        System.arraycopy(payload, 0, block, 1, 15);
        final byte[] mac = getMacBytes();
        byte[] plain = encManager.decryptData(this, block, decrypted ->
                decrypted[0] == (Util.crc8(mac) ^ Util.crc8(Arrays.copyOfRange(decrypted, 1, 16))));
        if (plain == null) {
            return payload;
        }
        crc = plain[0];
        setDecrypted();
        return Arrays.copyOfRange(plain, 1, 16);
    }

    /**
     * The payload to read little-endian, or null while it is encrypted.
     *
     * @throws ParseException when the CRC of this header doesn't match the payload
     */
    ByteBuffer plainPayload(byte[] payload) throws ParseException {
        if (encrypted) {
            return null;
        }
        if (crc != (Util.crc8(getMacBytes()) ^ Util.crc8(payload))) {
            throw new ParseException("Bad CRC check");
        }
        return ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * A copy of this header for the frame decrypted elsewhere, with the CRC that came with it.
     */
    public SyosDescriptor copyDecrypted(byte crc) {
        SyosDescriptor d = new SyosDescriptor();
        d.namespaceId = namespaceId;
        d.instanceId = instanceId;
        d.firmwareVersion = firmwareVersion;
        d.frameMarker = frameMarker;
        d.wasEncrypted = wasEncrypted;
        d.historyRead = historyRead;
        d.macAddress = macAddress;
        d.crc = crc;
        return d;
    }

    public void setDecrypted() {
        encrypted = false;
    }

    public String getNamespaceId() {
        return namespaceId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    public int getFrameMarker() {
        return frameMarker;
    }

    /**
     * True while the payload is still encrypted.
     */
    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * True when the frame came encrypted, decrypted since or not.
     */
    public boolean wasEncrypted() {
        return wasEncrypted;
    }

    public boolean isHistoryRead() {
        return historyRead;
    }

    public byte getCrc() {
        return crc;
    }

    public void setCrc(byte crc) {
        this.crc = crc;
    }

    public byte[] getMacBytes() {
        return Util.macToArray(macAddress);
    }
}
