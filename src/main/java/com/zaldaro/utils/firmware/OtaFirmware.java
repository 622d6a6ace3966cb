package com.zaldaro.utils.firmware;

import android.database.Cursor;
import android.util.Base64;

import com.zaldaro.utils.firmware.BaseFWUpdater.ImageType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * A firmware from the server: an application image and a bootloader image, either of them may be
 * absent. An image is its 16-byte description (the narrow layout of FirmwareDescription), then the
 * init packet, then the firmware itself.
 */
public class OtaFirmware {

    /**
     * What a device is told of an image before the upload and reports of it back. 16 bytes,
     * little-endian: image type (1), version (1), init packet size (2) and, in the wide layout of
     * the node bootloader, version (2) and init packet size (1); then the init packet's CRC32,
     * the firmware size and the firmware's CRC32 (4 each).
     */
    public static class FirmwareDescription {
        public ImageType firmware_type;
        public int version;
        public int init_packet_size;
        public long init_packet_crc;
        public long fw_size;
        public long fw_crc;
        public byte[] initPacketData;
        public byte[] fwData;

        public static FirmwareDescription fromDesc(byte[] desc, boolean wide) {
            ByteBuffer buf = ByteBuffer.wrap(desc).order(ByteOrder.LITTLE_ENDIAN);
            FirmwareDescription d = new FirmwareDescription();
            d.firmware_type = ImageType.fromRaw(buf.get());
            d.version = wide ? buf.getShort() & 0xFFFF : buf.get() & 0xFF;
            d.init_packet_size = wide ? buf.get() & 0xFF : buf.getShort() & 0xFFFF;
            d.init_packet_crc = buf.getInt() & 0xFFFFFFFFL;
            d.fw_size = buf.getInt() & 0xFFFFFFFFL;
            d.fw_crc = buf.getInt() & 0xFFFFFFFFL;
            return d;
        }

        public byte[] serialize(boolean wide) {
            ByteBuffer buf = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
            buf.put(firmware_type.raw);
            if (wide) {
                buf.putShort((short) version).put((byte) init_packet_size);
            } else {
                buf.put((byte) version).putShort((short) init_packet_size);
            }
            buf.putInt((int) init_packet_crc).putInt((int) fw_size).putInt((int) fw_crc);
            return buf.array();
        }

        /**
         * The same image: the data are left out, as a device reports no data.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof FirmwareDescription)) return false;
            FirmwareDescription d = (FirmwareDescription) o;
            return firmware_type == d.firmware_type && version == d.version && init_packet_size == d.init_packet_size
                    && init_packet_crc == d.init_packet_crc && fw_size == d.fw_size && fw_crc == d.fw_crc;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(fw_crc);
        }
    }

    private final long firmwareId;
    private final byte[] appImage;
    private final byte[] blImage;

    /**
     * @param appFile the application image in Base64, empty when there is none
     * @param blFile  the bootloader image in Base64, empty when there is none
     */
    public OtaFirmware(long firmwareId, String appFile, String blFile) {
        this.firmwareId = firmwareId;
        this.appImage = Base64.decode(appFile, Base64.DEFAULT);
        this.blImage = Base64.decode(blFile, Base64.DEFAULT);
    }

    /**
     * A row of the firmware table.
     */
    public OtaFirmware(Cursor cursor) {
        this.firmwareId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        this.appImage = cursor.getBlob(cursor.getColumnIndexOrThrow("app_image"));
        this.blImage = cursor.getBlob(cursor.getColumnIndexOrThrow("bl_image"));
    }

    public long getFirmwareId() {
        return firmwareId;
    }

    public byte[] getAppImage() {
        return appImage;
    }

    public byte[] getBlImage() {
        return blImage;
    }

    public FirmwareDescription getAppDescription() {
        return describe(appImage);
    }

    public FirmwareDescription getBlDescription() {
        return describe(blImage);
    }

    private static FirmwareDescription describe(byte[] image) {
        if (image == null || image.length < 16) {
            return null;
        }
        FirmwareDescription d = FirmwareDescription.fromDesc(Arrays.copyOf(image, 16), false);
        int fwStart = 16 + d.init_packet_size;
        d.initPacketData = Arrays.copyOfRange(image, 16, fwStart);
        d.fwData = Arrays.copyOfRange(image, fwStart, fwStart + (int) d.fw_size);
        return d;
    }
}
