/*
 * Drives an over-the-air firmware update of a BLE device through one GATT service, using a small
 * request and response protocol. Commands are serialized into little-endian frames and written to
 * one characteristic. The device answers by notification on that same characteristic;
 * onCharacteristicChanged stores the answer in a shared slot, and executeCommand waits on that
 * slot under a lock. Image bytes travel separately on a second characteristic in MTU-sized writes,
 * and progress state is read back from it. doUpgrade runs the whole sequence: connect and
 * discover, enable notifications, resume or restart each image block by block, verify CRCs, apply,
 * and finally send a one-byte checksum of the scan record.
 */
package com.zaldaro.utils.firmware;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.zaldaro.syossdk.Logger;
import com.zaldaro.utils.SyncGatt;
import com.zaldaro.utils.firmware.BaseFWUpdater.ImageType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Extends the GATT callback so one object both receives notifications and runs the upgrade; the
 * command methods need the characteristic fields that doUpgrade's connect phase fills in.
 */
public class BgOtaUpdater extends BluetoothGattCallback {

    private static final UUID SERVICE_UUID = UUID.fromString("00001523-1212-efde-1523-785feabcd127");
    private static final UUID FMW_CHAR_UUID = UUID.fromString("00001526-1212-efde-1523-785feabcd127");
    private static final UUID DFU_CHAR_UUID = UUID.fromString("0000152C-1212-efde-1523-785feabcd127");
    private static final UUID AUTH_CHAR_UUID = UUID.fromString("0000152A-1212-efde-1523-785feabcd127");

    private static final UUID CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Read only by getAdvertisementCRC, after the update has been applied.
     */
    private ScanRecord scanRecord;
    private String mac;
    private Context ctx;
    private OtaFirmware firmware;
    private SyncGatt mGatt;
    private BluetoothGattCharacteristic fmwCharacteristic;
    private BluetoothGattCharacteristic dfuCharacteristic;
    private BluetoothGattCharacteristic authCharacteristic;
    private Logger log = Logger.getLogger(this);

    /**
     * Passes this updater to SyncGatt as its callback; the connection itself is opened later, in
     * doUpgrade.
     */
    public BgOtaUpdater(ScanRecord scanRecord, String mac, Context ctx, OtaFirmware firmware, boolean clean) {
        this.scanRecord = scanRecord;
        this.mac = mac;
        this.firmware = firmware;
        this.ctx = ctx;
        this.clean = clean;
        mGatt = new SyncGatt(ctx, mac, this);
    }

    /**
     * Shared sequence number for every command: each call takes the current value and then
     * increments it, so ids run 1, 2, 3 and so on. Only the low byte goes on the wire, so id 257
     * is sent and matched as 1.
     */
    private int commandCounter = 1;
    /**
     * Field initializers run before the constructor body, so the constructor's argument replaces
     * this default; true makes doUpgrade skip resuming and always reset the device's upload state.
     */
    private boolean clean = false;

    /**
     * First byte of every command frame and of every response; fromRaw returns null for any byte
     * not listed, so a parsed response can carry a null type.
     */
    enum DfuCommandType {
        READ_PROGRESS((byte) 0),
        START_UPLOAD((byte) 1),
        UPLOAD_DATA((byte) 2),
        APPLY_UPDATE((byte) 3);

        DfuCommandType(byte raw) {
            this.raw = raw;
        }

        byte raw;

        public static DfuCommandType fromRaw(byte raw) {
            for (DfuCommandType cmd : DfuCommandType.values()) {
                if (cmd.raw == raw) {
                    return cmd;
                }
            }

            return null;
        }
    }

    /**
     * Base frame of two bytes: the type byte, then the low 8 bits of the id; subclasses append
     * their arguments after these two bytes.
     */
    static class DfuCommand {
        DfuCommandType type;
        int commandId;

        DfuCommand(DfuCommandType type, int commandId) {
            this.type = type;
            this.commandId = commandId;
        }

        public byte[] serialize() {
            ByteBuffer buf = ByteBuffer.allocate(2);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.put(type.raw);
            buf.put((byte) commandId);
            return buf.array();
        }
    }

    /**
     * Parses a notification as a type byte, an unsigned id byte, then a little-endian 32-bit
     * result. Callers treat result 0 as success and any other value as an error code. A value
     * shorter than six bytes makes getInt throw BufferUnderflowException.
     */
    static class DfuCommandResponse {

        DfuCommandType commandType;
        int commandId;
        int result;

        DfuCommandResponse(byte[] bytes) {
            ByteBuffer buf = ByteBuffer.wrap(bytes);
            buf.order(ByteOrder.LITTLE_ENDIAN);

            commandType = DfuCommandType.fromRaw(buf.get());
            commandId = buf.get() & 0xFF;
            result = buf.getInt();
        }
    }

    /**
     * Written by the notification callback and read by executeCommand, both under dfuCommandLock.
     * It is never cleared, so an older response stays here until replaced, which is why waiters
     * compare ids.
     */
    private DfuCommandResponse lastDfuResponse = null;
    private final Object dfuCommandLock = new Object();

    /**
     * Compares by reference against the characteristic object found during discovery, so
     * notifications from any other characteristic are ignored; notifyAll wakes the waiter, which
     * checks the id itself.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (characteristic == fmwCharacteristic) {
            Log.v("dfu", "notification");
            synchronized (dfuCommandLock) {
                lastDfuResponse = new DfuCommandResponse(fmwCharacteristic.getValue());
                dfuCommandLock.notifyAll();
            }
        }
    }

    /**
     * Writes first and only then takes the lock; a response that lands in between is still seen,
     * because the loop checks the stored response before its first wait. Returns only a response
     * whose id matches.
     */
    DfuCommandResponse executeCommand(DfuCommand command) throws Exception {
        fmwCharacteristic.setValue(command.serialize());
        mGatt.writeCharacteristic(fmwCharacteristic);
        synchronized (dfuCommandLock) {
            // Waits up to 10 s in all; a stale response with another id, or a wakeup by an
            // unrelated notification, goes back to waiting for the time left.
            long deadline = System.currentTimeMillis() + 10000;
            while (lastDfuResponse == null || lastDfuResponse.commandId != (command.commandId & 0xFF)) {
                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0) {
                    break;
                }
                dfuCommandLock.wait(remaining);
            }

            if (lastDfuResponse != null && lastDfuResponse.commandId == (command.commandId & 0xFF)) {
                return lastDfuResponse;
            }
        }

        throw new Exception("Response is not received");
    }

    // dfu messages

    static class DfuReadProgressCommand extends DfuCommand {
        ImageType imageType;

        DfuReadProgressCommand(ImageType imageType, int commandId) {
            super(DfuCommandType.READ_PROGRESS, commandId);
            this.imageType = imageType;
        }

        /**
         * Three-byte frame: the header, then the image type code; READ_PROGRESS with id 4 gives 00
         * 04 followed by the type byte.
         */
        @Override
        public byte[] serialize() {
            byte[] serialized = super.serialize();

            ByteBuffer buf = ByteBuffer.allocate(serialized.length + 1);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.put(serialized);
            buf.put(imageType.raw.byteValue());
            return buf.array();
        }
    }

    static class DfuStartUploadCommand extends DfuCommand {
        OtaFirmware.FirmwareDescription description;
        DfuStartUploadCommand(OtaFirmware.FirmwareDescription description, int commandId) {
            super(DfuCommandType.START_UPLOAD, commandId);
            this.description = description;
        }

        @Override
        public byte[] serialize() {
            // Two-byte header followed by the description bytes from serialize(false); OtaFirmware
            // decides how long that part is.
            byte[] descData = description.serialize(false);
            byte[] serialzed = super.serialize();

            ByteBuffer buf = ByteBuffer.allocate(serialzed.length + descData.length);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.put(serialzed);
            buf.put(descData);
            return buf.array();
        }
    }

    static class DfuUploadCommand extends DfuCommand {
        UploadArgument argument;

        DfuUploadCommand(UploadArgument argument, int commandId) {
            super(DfuCommandType.UPLOAD_DATA, commandId);
            this.argument = argument;
        }

        /**
         * Ten-byte frame: the header plus the eight-byte UploadArgument describing the block just
         * written to the data characteristic.
         */
        @Override
        public byte[] serialize() {
            byte[] argData = argument.serialize();
            byte[] serialized = super.serialize();

            ByteBuffer buf = ByteBuffer.allocate(serialized.length + argData.length);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.put(serialized);
            buf.put(argData);
            return buf.array();
        }
    }

    static class ApplyUpdateCommand extends DfuCommand{
        boolean updateBl;
        boolean updateApp;

        ApplyUpdateCommand(boolean updateBl, boolean updateApp, int commandId) {
            super(DfuCommandType.APPLY_UPDATE, commandId);
            this.updateBl = updateBl;
            this.updateApp = updateApp;
        }

        @Override
        public byte[] serialize() {
            byte[] serialized = super.serialize();

            ByteBuffer buf = ByteBuffer.allocate(serialized.length + 1);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.put(serialized);

            // Bit 0 requests the bootloader and bit 1 the app; both set gives 0x03, neither gives
            // 0x00.
            byte flags = 0;
            if (updateBl) {
                flags += 0x01;
            }

            if (updateApp) {
                flags += 0x02;
            }

            buf.put(flags);
            return buf.array();
        }
    }

    static class UploadArgument {
        ImageType imageType;
        byte blockNumber;
        int blockSize;
        int blockCrc;

        /**
         * Eight bytes when serialized: type code, block number cut to its low 8 bits, size as a
         * little-endian 16-bit value, then the CRC32 little-endian.
         */
        UploadArgument(ImageType imageType, int blockNumber, byte[] data) {
            this.imageType = imageType;
            this.blockNumber = (byte) blockNumber;
            blockSize = data.length;

            // CRC32 covers the whole block, not single chunks; a CRC above 0x7FFFFFFF becomes a
            // negative int but serializes to the same four bytes.
            CRC32 crc32 = new CRC32();
            crc32.update(data);
            blockCrc = (int) (crc32.getValue() & 0xFFFFFFFFL);
        }

        public byte[] serialize() {
            ByteBuffer buf = ByteBuffer.allocate(8);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.put(imageType.raw.byteValue());
            buf.put(blockNumber);
            buf.putShort((short) (blockSize & 0xffff));
            buf.putInt(blockCrc);
            return buf.array();
        }
    }

    // responses

    static class DfuProgressFlash {
        OtaFirmware.FirmwareDescription description;
        long description_crc;
        byte[] block_status;

        /**
         * Needs at least 52 bytes: a 16-byte description, a 32-bit description CRC read as
         * unsigned, and a 32-byte block status bitmap.
         */
        public DfuProgressFlash(byte[] data) {
            ByteBuffer buf = ByteBuffer.wrap(data);
            buf.order(ByteOrder.LITTLE_ENDIAN);

            byte[] desc = new byte[16];
            buf.get(desc);
            description = OtaFirmware.FirmwareDescription.fromDesc(desc, false);
            description_crc = buf.getInt() & 0xFFFFFFFFL;
            block_status = new byte[32];
            buf.get(block_status);
        }

        /**
         * Each cleared bit counts as one ready block, over all 32 bytes, so at most 256. A status
         * byte of 0xF8 inverts to 0x07 and adds 3, while 0xFF adds nothing. The result is a total,
         * not the position of the first missing block.
         */
        public int blocksReady() {
            int sum = 0;
            for (byte status : block_status) {
                sum += Integer.bitCount(~status & 0xFF);
            }
            return sum;
        }
    }

    /**
     * Layout is the 52-byte flash part followed by two unsigned 32-bit CRCs, first the init
     * packet's and then the firmware's, 60 bytes in all; doUpgrade compares these against the
     * description.
     */
    static class DfuProgressState {
        DfuProgressFlash progressFlash;
        long init_packet_crc;
        long fw_crc;

        DfuProgressState(byte[] data) {
            ByteBuffer buf = ByteBuffer.wrap(data);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            byte[] flash = new byte[52];
            buf.get(flash);
            progressFlash = new DfuProgressFlash(flash);

            init_packet_crc = buf.getInt() & 0xFFFFFFFFL;
            fw_crc = buf.getInt() & 0xFFFFFFFFL;
        }
    }

    /**
     * Takes two steps: the command asks the device to prepare state for the given image, then a
     * plain read of the data characteristic returns that state. A nonzero result throws before the
     * read is made.
     */
    DfuProgressState readProgress(ImageType imageType) throws Exception {
        log.v("Requesting device DFU state");

        int commandId = commandCounter++;
        DfuCommandResponse response = executeCommand(new DfuReadProgressCommand(imageType, commandId));
        if (response.result != 0) {
            throw new Exception(String.format("readProgress error: %d", response.result));
        }

        mGatt.readCharacteristic(dfuCharacteristic);
        byte[] dfuProgressBytes = dfuCharacteristic.getValue();
        DfuProgressState state = new DfuProgressState(dfuProgressBytes);
        log.v(String.format("Received DFU state: blocks_ready - %d (%s), fw_crc - %d, init_crc - %d, orig_desc - (type - %s, version - %d, init_size - %d, init_crc - %d, fw_size - %d, fw_crc - %d)", state.progressFlash.blocksReady(), Base64.encodeToString(state.progressFlash.block_status, Base64.NO_WRAP),
                state.fw_crc, state.init_packet_crc, state.progressFlash.description.firmware_type.name(),
                state.progressFlash.description.version, state.progressFlash.description.init_packet_size, state.progressFlash.description.init_packet_crc,
                state.progressFlash.description.fw_size, state.progressFlash.description.fw_crc));
        return state;
    }

    /**
     * Resets the device's upload state for this image; doUpgrade calls it before uploading from
     * block 0 and after a CRC mismatch.
     */
    void startUpload(OtaFirmware.FirmwareDescription description) throws Exception {
        Logger.v("Reseting upload state for %s type", description.firmware_type.name());

        int commandId = commandCounter++;
        DfuCommandResponse response = executeCommand(new DfuStartUploadCommand(description, commandId));
        if (response.result != 0) {
            throw new Exception(String.format("startUpload error: %d", response.result));
        }
    }

    /**
     * Sent once, after every image has been uploaded and verified; the flags say which images to
     * install.
     */
    void applyUpdate(boolean updateBl, boolean updateApp) throws Exception {
        log.v(String.format("Applying update app %d, bl %d", updateApp ? 1 : 0, updateBl ? 1 : 0));

        int commandId = commandCounter++;
        DfuCommandResponse response = executeCommand(new ApplyUpdateCommand(updateBl, updateApp, commandId));
        if (response.result != 0) {
            throw new Exception(String.format("applyUpdate error: %d", response.result));
        }
    }

    void uploadBlock(ImageType imageType, int blockNumber, byte[] data) throws Exception {

        // write the block in MTU-sized chunks, then confirm it with an upload command
        ByteBuffer buf = ByteBuffer.wrap(data);
        while (buf.position() < data.length) {
            // Each chunk is the MTU minus the 3-byte ATT header. With MTU 517 a 256-byte block
            // goes in one write. With MTU 23 it takes 13 writes: twelve of 20 bytes and one of 16.
            byte[] chunk = new byte[Math.min(mGatt.getCurrentMtu() - 3, data.length - buf.position())];
            buf.get(chunk);
            dfuCharacteristic.setValue(chunk);
            mGatt.writeCharacteristic(dfuCharacteristic);
        }

        // The confirm command carries the size and CRC of the whole block, so it must follow all
        // the chunk writes.
        UploadArgument uploadArgument = new UploadArgument(imageType, blockNumber, data);
        log.v(String.format("sending block #%d, size %d, crc %d", blockNumber, data.length, uploadArgument.blockCrc));

        int commandId = commandCounter++;
        DfuCommandResponse response = executeCommand(new DfuUploadCommand(uploadArgument, commandId));
        if (response.result != 0) {
            throw new Exception(String.format("uploadBlock error: %d", response.result));
        }
    }

    /**
     * Linear rescale with truncating integer division: map(3, 0, 12, 0, 100) gives 300 / 12 = 25.
     * Callers pass the block count as in_max, and that count is at least 1 because the init packet
     * is always a block.
     */
    private long map(long x, long in_min, long in_max, long out_min, long out_max) {
        return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;
    }

    /**
     * Two hex digits per output byte, high nibble first, so "1a" becomes 0x1A, which is 26.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Blocks the calling thread through command waits and retry sleeps, and closes the connection
     * in finally whether it succeeds or throws.
     */
    public void doUpgrade(ProgressHandler progressHandler) throws Exception {

        try {
            final List<OtaFirmware.FirmwareDescription> firmwares = new ArrayList<>();
            OtaFirmware.FirmwareDescription app = firmware.getAppDescription();
            OtaFirmware.FirmwareDescription bl = firmware.getBlDescription();

            // The bootloader is uploaded before the app; an image whose description is null is
            // skipped.
            if (bl != null) {
                firmwares.add(bl);
            }

            if (app != null) {
                firmwares.add(app);
            }

            // Allows up to five attempts. Each failure closes the connection and sleeps 5 s, and
            // the last failure is rethrown after its sleep. Characteristics are looked up only
            // after discovery, and notifications are enabled before any command is sent.
            int connectRetries = 5;
            for (int i = 0; i < connectRetries; i++) {
                try {
                    mGatt.connect(20000);
                    log.v("Connected");
                    mGatt.discoverServices();
                    log.v("SD complete");

                    BluetoothGattService mainService = mGatt.getGatt().getService(SERVICE_UUID);

                    if (mainService == null) {
                        throw new SyncGatt.Exception("Service not found", null);
                    } else {
                        fmwCharacteristic = mainService.getCharacteristic(FMW_CHAR_UUID);
                        if (fmwCharacteristic == null)
                            throw new SyncGatt.Exception("Charactecristic not found", null);

                        dfuCharacteristic = mainService.getCharacteristic(DFU_CHAR_UUID);
                        if (dfuCharacteristic == null)
                            throw new SyncGatt.Exception("Charactecristic not found", null);

                        authCharacteristic = mainService.getCharacteristic(AUTH_CHAR_UUID);
                        if (authCharacteristic == null)
                            throw new SyncGatt.Exception("Charactecristic not found", null);
                    }

                    log.v("Enabling notifications");
                    // Writes the client configuration descriptor on the device and also registers
                    // for notifications locally; every executeCommand call depends on these
                    // notifications for its response.
                    BluetoothGattDescriptor descriptor = fmwCharacteristic.getDescriptor(CONFIG_DESCRIPTOR);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    mGatt.writeDescriptor(descriptor);
                    mGatt.getGatt().setCharacteristicNotification(fmwCharacteristic, true);

                    log.v("Updating connection priority");
                    mGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, 30000);

                    log.v("Updating MTU");
                    // Asks for 517; uploadBlock reads the agreed size through getCurrentMtu for
                    // every chunk, so a smaller MTU only means more writes.
                    mGatt.requestMtu(527 - 10);

                    break;
                } catch (Exception e) {
                    mGatt.close();

                    Thread.sleep(5000);

                    if (i + 1 == connectRetries) {
                        throw e;
                    }
                }
            }

            log.v("Connected");

            // Data chunks are written without response; command writes on the other characteristic
            // keep its default write type.
            dfuCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            boolean updateBl = false;
            boolean updateApp = false;

            for (OtaFirmware.FirmwareDescription description : firmwares) {

                log.v(String.format("Uploading firmware: type - %s, version - %d, init_size - %d, init_crc - %d, fw_size - %d, fw_crc - %d",
                        description.firmware_type.name(), description.version,
                        description.init_packet_size, description.init_packet_crc,
                        description.fw_size, description.fw_crc));
                // Block 0 is the init packet, followed by the firmware in 256-byte pieces. A
                // 1000-byte image gives pieces of 256, 256, 256 and 232, so five blocks in all.
                List<byte[]> blocks = new ArrayList<>();
                blocks.add(description.initPacketData);

                ByteBuffer buf = ByteBuffer.wrap(description.fwData);
                while (buf.position() < description.fwData.length) {
                    byte[] chunk = new byte[Math.min(256, description.fwData.length - buf.position())];
                    buf.get(chunk);
                    blocks.add(chunk);
                }

                log.v("Total " + blocks.size() + " blocks");

                // Resumes at the ready count when the descriptions match and the blocks are either
                // not all ready, or all ready with matching CRCs; in the second case the upload
                // loop is skipped. Any exception here, including the clean request or a failed
                // read, resets through startUpload and keeps 0.
                int blockToUpload = 0;
                try {
                    if (clean) {
                        throw new Exception("Clean upload requested");
                    }

                    DfuProgressState state = readProgress(description.firmware_type);
                    if (!state.progressFlash.description.equals(description)) {
                        throw new Exception("Beacon have a different fw");
                    } else if (state.progressFlash.blocksReady() == blocks.size() && (state.fw_crc != description.fw_crc || state.init_packet_crc != description.init_packet_crc)) {
                        throw new Exception("Beacon have a broken fw");
                    } else {
                        blockToUpload = state.progressFlash.blocksReady();
                    }
                } catch (Exception e) {
                    log.noticeError(e);

                    startUpload(description);
                }

                if (progressHandler != null)
                    progressHandler.onProgressChanged((int) map(blockToUpload, 0, (long) blocks.size(), 0, 100));

                log.v(String.format("Starting from block #%d", blockToUpload));

                // Per image, high priority is requested again at most five times, and only when
                // the link reports nonzero latency after a block.
                int updateBlocksCount = 5;
                while (blockToUpload < blocks.size()) {

                    if (progressHandler != null)
                        progressHandler.onProgressChanged((int) map(blockToUpload, 0, (long) blocks.size(), 0, 100));

                    log.v(String.format("Selecting block #%d", blockToUpload));

                    // Gives each block three attempts; every retry resends the whole block, and
                    // the third failure aborts the upgrade.
                    int retries = 3;
                    while (retries > 0) {
                        try {
                            uploadBlock(description.firmware_type, blockToUpload, blocks.get(blockToUpload));

                            if (updateBlocksCount > 0 && mGatt.getCurrentConnectionLatency() > 0) {
                                updateBlocksCount--;

                                log.v("Updating connection priority to high");
                                mGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, 30000);
                            }
                            break;
                        } catch (Exception e) {
                            log.noticeError(e);

                            retries--;
                            if (retries == 0) {
                                throw e;
                            }
                        }
                    }

                    blockToUpload++;
                }

                // A different description, or a ready count that differs from the block count,
                // throws at once. If only the CRCs differ, the device's upload state is reset
                // first so the next run starts from block 0, and then the method throws.
                DfuProgressState state = readProgress(description.firmware_type);
                if (!state.progressFlash.description.equals(description)) {
                    throw new Exception("Beacon have a different fw");
                } else if (state.progressFlash.blocksReady() != blocks.size() || state.fw_crc != description.fw_crc || state.init_packet_crc != description.init_packet_crc) {
                    if (state.progressFlash.blocksReady() != blocks.size()) {
                        throw new Exception("Beacon have a broken fw");
                    }

                    startUpload(description);

                    throw new Exception("Firmware is corrupted. Please try again.");
                }

                // Only verified images set their flag, so with no bootloader image bit 0 stays
                // clear in applyUpdate.
                if (description.firmware_type == ImageType.bootloader) {
                    updateBl = true;
                } else if (description.firmware_type == ImageType.app) {
                    updateApp = true;
                }
            }

            applyUpdate(updateBl, updateApp);

            // After the apply command, writes the one-byte scan record checksum to the command
            // characteristic, up to ten times 5 s apart; this write does not wait for a
            // notification.
            for (int i = 0; i < 10; i++) {
                try {
                    fmwCharacteristic.setValue(new byte[] { getAdvertisementCRC() });
                    mGatt.writeCharacteristic(fmwCharacteristic);
                    break;
                } catch (Exception e) {
                    Thread.sleep(5000);

                    if (i + 1 == 10) {
                        throw e;
                    }
                }
            }

            if (progressHandler != null)
                progressHandler.onProgressChanged(100);
        } finally {
            mGatt.close();
        }
    }

    /**
     * Sums the scan record bytes from index 7 onward, wrapping at 256; a record with fewer than 8
     * bytes gives 0. Bytes 0x80, 0x90 and 0x01 there sum to 0x111, which returns 0x11.
     */
    public byte getAdvertisementCRC() {
        byte crc8 = 0;
        byte[] data = scanRecord.getBytes();
        if (data == null || data.length == 0)
            return crc8;
        if (data.length < 8) {
           return crc8;
        }
        for(int i = 7; i < data.length; i++) {
            crc8 += data[i];
        }

        return crc8;
    }

    /**
     * Receives percentages from 0 to 100, computed from the index of the next block of the current
     * image, so the value starts again for each image; 100 is sent only after the apply step.
     */
    public interface ProgressHandler {
        void onProgressChanged(int progress);
    }

}
