/*
 * Runs a firmware upgrade of a beacon over a BLE GATT connection, writing a bootloader image and
 * an app image and then telling the device to apply them. doUpgrade connects, finds the service,
 * authenticates, enables notifications and then, for each image, resumes or restarts the upload.
 * It sends the image in blocks and checks the device's reported progress. Each control command is
 * serialized by a DfuCommand subclass and written to the fmw characteristic. executeCommand then
 * waits on dfuCommandLock until onCharacteristicChanged stores the matching DfuCommandResponse in
 * lastDfuResponse. Data bytes and the progress state go through the separate dfu characteristic.
 * The three characteristic fields are set only in doUpgrade, so the command methods work only
 * after it has reached them.
 */
package com.sellavia.beacon;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Base64;
import android.util.Log;

import com.zaldaro.syossdk.Logger;
import com.zaldaro.utils.RepeaterFrame;
import com.zaldaro.utils.SyncGatt;
import com.zaldaro.utils.firmware.BaseFWUpdater;
import com.zaldaro.utils.firmware.OtaFirmware;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

public class BgOtaUpdaterRepeater extends BluetoothGattCallback {
    private static final UUID SERVICE_UUID = UUID.fromString("00001523-1212-efde-1523-785feabcd127");
    private static final UUID FMW_CHAR_UUID = UUID.fromString("00001526-1212-efde-1523-785feabcd127");
    private static final UUID DFU_CHAR_UUID = UUID.fromString("0000152C-1212-efde-1523-785feabcd127");
    private static final UUID AUTH_CHAR_UUID = UUID.fromString("0000152A-1212-efde-1523-785feabcd127");
    private static final UUID CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private Logger log = Logger.getLogger(this);

    private OtaFirmware firmware;
    private SyncGatt mGatt;
    private Beacon device;

    private BluetoothGattCharacteristic fmwCharacteristic;
    private BluetoothGattCharacteristic dfuCharacteristic;
    private BluetoothGattCharacteristic authCharacteristic;

    /**
     * Per-connection command id, starting at 1 and incremented once per command; only its low byte
     * goes on the wire, so ids repeat after 256 commands.
     */
    private int commandCounter = 1;
    /**
     * When true, doUpgrade skips the resume check and restarts each image's upload from block 0.
     */
    private boolean clean = false;

    /**
     * Guards lastDfuResponse; the notification callback writes it and executeCommand waits on it.
     */
    private final Object dfuCommandLock = new Object();
    private DfuCommandResponse lastDfuResponse = null;

    public BgOtaUpdaterRepeater(Beacon device, OtaFirmware firmware, boolean clean) {
        this.device = device;
        this.firmware = firmware;
        this.clean = clean;

		// Passing this as the callback is what routes characteristic notifications into
		// onCharacteristicChanged; the device's MAC address property picks the peripheral.
		mGatt = new SyncGatt(BeaconSDKInt.getContext(), (String) device.getProperty(TelemetryProperty.macAddress), this);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Only notifications from the fmw characteristic are command responses; all others are
        // ignored.
        if (characteristic == fmwCharacteristic) {
            Log.v("dfu", "notification");
            synchronized (dfuCommandLock) {
                // Each notification replaces the previous response, so only the most recent one is
                // kept for executeCommand to match.
                lastDfuResponse = new DfuCommandResponse(fmwCharacteristic.getValue());
                dfuCommandLock.notifyAll();
            }
        }
    }

    /**
     * Writes the command, then waits up to 10 s in all for a notification whose id matches it.
     * Any other outcome throws, so callers never see an unmatched response.
     */
    DfuCommandResponse executeCommand(DfuCommand command) throws Exception {
        fmwCharacteristic.setValue(command.serialize());
        mGatt.writeCharacteristic(fmwCharacteristic);

        synchronized (dfuCommandLock) {
            long deadline = System.currentTimeMillis() + 10000;
            // The response id is an unsigned byte (0–255) while the counter is an int, so it is
            // masked before comparing; counter 257 is sent as byte 1 and matches a response id of
            // 1.
            while (lastDfuResponse == null || lastDfuResponse.commandId != (command.commandId & 0xFF)) {
                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0) {
                    break;
                }
                // Waiting again with the time still left keeps the 10 s limit overall, whether the
                // wake-up came from a non-matching response or was spurious.
                dfuCommandLock.wait(remaining);
            }
        }

        if (lastDfuResponse == null || lastDfuResponse.commandId != (command.commandId & 0xFF))
            throw new Exception("Response is not received");

        return this.lastDfuResponse;
    }

    DfuProgressState readProgress(BaseFWUpdater.ImageType imageType) throws Exception {
        log.v("Requesting device DFU state");
        int commandId = commandCounter++;
        DfuCommandResponse response = executeCommand(new DfuReadProgressCommand(imageType, commandId));

        if (response.result != 0) {
            String message = String.format("readProgress error: %d", response.result);
            throw new Exception(message);
        }

        // The progress data is not carried in the notification. It is read from the dfu
        // characteristic after the command succeeds, and getValue on the next line depends on that
        // read having finished.
        mGatt.readCharacteristic(dfuCharacteristic);
        byte[] data = dfuCharacteristic.getValue();

        DfuProgressState state = new DfuProgressState(data);
        log.v(String.format("Received DFU state: blocks_ready - %d (%s), fw_crc - %d, init_crc - %d, orig_desc - (type - %s, version - %d, init_size - %d, init_crc - %d, fw_size - %d, fw_crc - %d)",
                state.progressFlash.blocksReady(), Base64.encodeToString(state.progressFlash.block_status, Base64.NO_WRAP), state.fw_crc, state.init_packet_crc,
                state.progressFlash.description.firmware_type.name(), state.progressFlash.description.version, state.progressFlash.description.init_packet_size,
                state.progressFlash.description.init_packet_crc, state.progressFlash.description.fw_size, state.progressFlash.description.fw_crc));

        return state;
    }

    void startUpload(OtaFirmware.FirmwareDescription description) throws Exception {
        Logger.v("Reseting upload state for %s type", description.firmware_type.name());
        int commandId = commandCounter++;
        DfuCommandResponse response = executeCommand(new DfuStartUploadCommand(description, commandId));

        if (response.result != 0) {
            String message = String.format("startUpload error: %d", response.result);
            throw new Exception(message);
        }
    }

    void applyUpdate(boolean updateBl, boolean updateApp) throws Exception {
        log.v(String.format("Applying update app %d, bl %d", updateApp ? 1 : 0, updateBl ? 1 : 0));
        int commandId = commandCounter++;
        DfuCommandResponse response = executeCommand(new ApplyUpdateCommand(updateBl, updateApp, commandId));

        if (response.result != 0) {
            String message = String.format("applyUpdate error: %d", response.result);
            throw new Exception(message);
        }
    }

    void uploadBlock(BaseFWUpdater.ImageType imageType, int blockNumberInt, byte[] block) throws Exception {
        ByteBuffer byteBuffer = ByteBuffer.wrap(block);
        while (byteBuffer.position() < block.length) {
            // Each write carries at most the current MTU minus the 3-byte ATT header. With an MTU
            // of 247, a 256-byte block goes as 244 bytes then 12 bytes.
            byte[] blockPart = new byte[Math.min(mGatt.getCurrentMtu() - 3, block.length - byteBuffer.position())];
            byteBuffer.get(blockPart);

            dfuCharacteristic.setValue(blockPart);
            mGatt.writeCharacteristic(dfuCharacteristic);
        }

        // After the raw bytes are streamed, the upload command gives the block number, size and
        // CRC32, so the device can check what it received before answering.
        UploadArgument arg = new UploadArgument(imageType, blockNumberInt, block);
        log.v(String.format("sending block #%d, size %d, crc %d", blockNumberInt, block.length, arg.blockCrc));
        int commandId = commandCounter++;
        DfuCommandResponse response = executeCommand(new DfuUploadCommand(arg, commandId));

        if (response.result != 0) {
            String message = String.format("uploadBlock error: %d", response.result);
            throw new Exception(message);
        }
    }

    /**
     * Linear rescale with integer division, which truncates; map(3, 0, 7, 0, 100) gives 300/7 =
     * 42. Callers pass blocks.size() as in_max, which is at least 1 because the init packet is
     * always a block, so in_max never equals in_min.
     */
    private long map(long x, long in_min, long in_max, long out_min, long out_max) {
        return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;
    }

    /**
     * Throws on any failed step; the finally block closes the connection on both success and
     * failure.
     */
    public void doUpgrade(ProgressHandler progressHandler) throws Exception {
        try {
            List<OtaFirmware.FirmwareDescription> descriptionList = new ArrayList<>();

            OtaFirmware.FirmwareDescription app = firmware.getAppDescription();
            OtaFirmware.FirmwareDescription bootloader = firmware.getBlDescription();

            // The bootloader is added before the app so that it is uploaded first when both are
            // present.
            if (bootloader != null)
                descriptionList.add(bootloader);

            if (app != null)
                descriptionList.add(app);

            mGatt.connect(20000);
            log.v("Connected");
            mGatt.discoverServices();
            log.v("SD complete");

            // Services must be discovered first, or getService finds nothing.
            BluetoothGattService gattService = mGatt.getGatt().getService(SERVICE_UUID);
            if (gattService == null)
                throw new SyncGatt.Exception("Service not found", null);

            fmwCharacteristic = gattService.getCharacteristic(FMW_CHAR_UUID);
            if (fmwCharacteristic == null)
                throw new SyncGatt.Exception("Charactecristic not found", null);

            dfuCharacteristic = gattService.getCharacteristic(DFU_CHAR_UUID);
            if (dfuCharacteristic == null)
                throw new SyncGatt.Exception("Charactecristic not found", null);

            authCharacteristic = gattService.getCharacteristic(AUTH_CHAR_UUID);
            if (authCharacteristic == null)
                throw new SyncGatt.Exception("Charactecristic not found", null);

            log.v("Authenticating");
            // Reads the auth characteristic's value and signs it with the device key over the
            // descriptor of the beacon's raw frame. The signature is written back before any DFU
            // command is sent.
            mGatt.readCharacteristic(authCharacteristic);
            SyosEncryptionManager encryptionManager = device.getProperty(TelemetryProperty.encryptionManager);
            authCharacteristic.setValue(encryptionManager.signDataDeviceKey(((RepeaterFrame) device.getProperty(TelemetryProperty.rawFrame)).getDescriptor(), authCharacteristic.getValue()).getData());
            mGatt.writeCharacteristic(authCharacteristic);

            log.v("Enabling notifications");
            // Writing the client configuration descriptor turns notifications on at the device,
            // and setCharacteristicNotification routes them to this callback locally. Without
            // both, executeCommand would time out on every command.
            BluetoothGattDescriptor descriptor = fmwCharacteristic.getDescriptor(CONFIG_DESCRIPTOR);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mGatt.writeDescriptor(descriptor);
            mGatt.getGatt().setCharacteristicNotification(fmwCharacteristic, true);

            log.v("Updating connection priority");
            mGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, 30000);
            log.v("Updating MTU");
            // 517 is the largest ATT MTU; uploadBlock sizes its writes from whatever MTU was
            // actually negotiated.
            mGatt.requestMtu(517);
            log.v("Connected");
            // Block data is streamed without per-write acknowledgement; integrity is checked
            // afterwards through the CRC in the upload command.
            dfuCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

            boolean bl = false;
            boolean app_ = false;
            for (OtaFirmware.FirmwareDescription description : descriptionList) {
                log.v(String.format("Uploading firmware: type - %s, version - %d, init_size - %d, init_crc - %d, fw_size - %d, fw_crc - %d",
                        description.firmware_type.name(), description.version, description.init_packet_size,
                        description.init_packet_crc, description.fw_size, description.fw_crc));

                List<byte[]> blocks = new ArrayList<>();
                // Block 0 is always the init packet and firmware blocks follow, so the indexes
                // match the device's block numbering. For example, 1000 bytes of firmware give
                // chunks of 256, 256, 256 and 232, which is 5 blocks in all.
                blocks.add(description.initPacketData);

                ByteBuffer byteBuffer = ByteBuffer.wrap(description.fwData);
                CRC32 crc32 = new CRC32();
                crc32.update(description.fwData);
                crc32.getValue();

                while (byteBuffer.position() < description.fwData.length) {
                    byte[] blockPart = new byte[Math.min(256, description.fwData.length - byteBuffer.position())];
                    byteBuffer.get(blockPart);

                    blocks.add(blockPart);
                }
                log.v(String.format("Total %d blocks", blocks.size()));

                // Stays 0 when the catch path runs, because the assignment at the end of the try
                // is then never reached.
                int skipBlocks = 0;
                try {
                    // Throwing here sends the clean case through the same catch as a failed resume
                    // check, so startUpload resets the device state.
                    if (clean) {
                        throw new Exception("Clean upload requested");
                    }

                    DfuProgressState dfuState = readProgress(description.firmware_type);

                    // Resume only counts if the device is storing this same image description;
                    // otherwise its partial progress belongs to another image.
                    if (!dfuState.progressFlash.description.equals(description)) {
                        throw new Exception("Beacon have a different fw");
                    }

                    // A complete upload whose CRCs don't match cannot be resumed, so it is
                    // restarted. A partial upload with a matching description resumes at
                    // blocksReady.
                    if (dfuState.progressFlash.blocksReady() == blocks.size()) {
                        if (dfuState.fw_crc != description.fw_crc || dfuState.init_packet_crc != description.init_packet_crc) {
                            throw new Exception("Beacon have a broken fw");
                        }
                    }

                    skipBlocks = dfuState.progressFlash.blocksReady();
                } catch (Exception e) {
                    log.noticeError(e);
                    // Any failure in the check, including a failed readProgress, ends here and
                    // resets the device's progress for this image before uploading from block 0.
                    startUpload(description);
                }

                if (progressHandler != null)
                    progressHandler.onProgressChanged((int) map(skipBlocks, 0, blocks.size(), 0, 100));
                log.v(String.format("Starting from block #%d", skipBlocks));
                for (int i = skipBlocks; i < blocks.size(); i++) {
                    if (progressHandler != null)
                        progressHandler.onProgressChanged((int) map(i, 0, blocks.size(), 0, 100));

                    log.v(String.format("Selecting block #%d", i));

                    // Each block gets up to 3 attempts; the third failure rethrows its exception
                    // and aborts the whole upgrade.
                    int repeats = 3;
                    while (repeats > 0) {
                        try {
                            uploadBlock(description.firmware_type, i, blocks.get(i));
                            break;

                        } catch (Exception caughtException) {
                            log.noticeError(caughtException);

                            if (--repeats == 0)
                                throw caughtException;
                        }
                    }
                }

                // Checks the device's final state: it must report every block ready and CRCs
                // matching the description before the image is marked for applying.
                DfuProgressState dfuState = readProgress(description.firmware_type);

                if (!dfuState.progressFlash.description.equals(description)) {
                    throw new Exception("Beacon have a different fw");
                }

                if (dfuState.progressFlash.blocksReady() == blocks.size()) {
                    if (dfuState.fw_crc != description.fw_crc || dfuState.init_packet_crc != description.init_packet_crc) {
                        // Resets the device's progress so a later attempt starts this image from
                        // scratch instead of resuming onto bad data.
                        startUpload(description);
                        throw new Exception("Firmware is corrupted. Please try again.");
                    }

                    // These flags tell applyUpdate which images were fully verified; an image type
                    // absent from the firmware leaves its flag false.
                    if (description.firmware_type == BaseFWUpdater.ImageType.bootloader) bl = true;
                    if (description.firmware_type == BaseFWUpdater.ImageType.app) app_ = true;
                } else {
                    throw new Exception("Beacon have a broken fw");
                }
            }

            // Sent once, after every listed image has passed verification.
            applyUpdate(bl, app_);
            // Only the low 8 bits of the advertisement CRC are written, as a single byte on the
            // command characteristic.
            fmwCharacteristic.setValue(new byte[]{(byte) device.getAdvertisementCRC()});
            mGatt.writeCharacteristic(fmwCharacteristic);

            if (progressHandler != null)
                progressHandler.onProgressChanged(100);

            mGatt.close();
        } finally {
            mGatt.close();
        }
    }

    /**
     * The raw value is the first byte of every command and response frame.
     */
    enum DfuCommandType {
        READ_PROGRESS((byte) 0),
        START_UPLOAD((byte) 1),
        UPLOAD_DATA((byte) 2),
        APPLY_UPDATE((byte) 3);

        byte raw;

        DfuCommandType(byte raw) {
            this.raw = raw;
        }

        public static DfuCommandType fromRaw(byte raw) {
            for (DfuCommandType type : values()) {
                if (type.raw == raw) {
                    return type;
                }
            }

            // An unknown type byte gives null, not an exception, so a response's commandType may
            // be null.
            return null;
        }
    }

    static class DfuCommandResponse {
        DfuCommandType commandType;
        int commandId;
        int result;

        /**
         * Layout: type byte, unsigned id byte, then a 4-byte little-endian result. Fewer than 6
         * bytes makes the ByteBuffer read throw a BufferUnderflowException.
         */
        DfuCommandResponse(byte[] rawData) {
            ByteBuffer wrap = ByteBuffer.wrap(rawData);
            wrap.order(ByteOrder.LITTLE_ENDIAN);

            commandType = DfuCommandType.fromRaw(wrap.get());
            commandId = wrap.get() & 0XFF;
            result = wrap.getInt();
        }
    }

    static class DfuCommand {
        DfuCommandType type;
        int commandId;

        DfuCommand(DfuCommandType type, int commandId) {
            this.type = type;
            this.commandId = commandId;
        }

        /**
         * The 2-byte header shared by all commands: type byte, then the low byte of commandId.
         * Subclasses append their arguments after it.
         */
        public byte[] serialize() {
            ByteBuffer buffer = ByteBuffer.allocate(2);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(type.raw);
            buffer.put((byte) commandId);

            return buffer.array();
        }
    }

    static class DfuReadProgressCommand extends DfuCommand {
        BaseFWUpdater.ImageType imageType;

        DfuReadProgressCommand(BaseFWUpdater.ImageType imageType, int commandId) {
            super(DfuCommandType.READ_PROGRESS, commandId);
            this.imageType = imageType;
        }

        @Override
        public byte[] serialize() {
            byte[] prefix = super.serialize();
            ByteBuffer result = ByteBuffer.allocate(prefix.length + 1);
            result.order(ByteOrder.LITTLE_ENDIAN);
            result.put(prefix);
            result.put(imageType.raw.byteValue());

            return result.array();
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
            byte[] descriptionBytes = description.serialize(false);

            byte[] prefix = super.serialize();
            ByteBuffer buffer = ByteBuffer.allocate(prefix.length + descriptionBytes.length);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(prefix);
            buffer.put(descriptionBytes);

            return buffer.array();
        }
    }

    static class ApplyUpdateCommand extends DfuCommand {
        boolean updateBl;
        boolean updateApp;

        ApplyUpdateCommand(boolean updBl, boolean updApp, int commandId) {
            super(DfuCommandType.APPLY_UPDATE, commandId);
            updateBl = updBl;
            updateApp = updApp;
        }

        @Override
        public byte[] serialize() {
            byte[] prefix = super.serialize();
            ByteBuffer buffer = ByteBuffer.allocate(prefix.length + 1);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(prefix);

            byte flags = 0;
            if (updateBl)
                flags += 1;
            if (updateApp)
                flags += 2;

            buffer.put(flags);

            return buffer.array();
        }
    }

    static class UploadArgument {
        BaseFWUpdater.ImageType imageType;
        byte blockNumber;
        int blockSize;
        int blockCrc;

        UploadArgument(BaseFWUpdater.ImageType imageType, int blockNumber, byte[] data) {
            this.imageType = imageType;
            // Only the low 8 bits of the block number are kept; block 300 would go as 44.
            this.blockNumber = (byte) blockNumber;
            blockSize = data.length;

            CRC32 crc32 = new CRC32();
            crc32.update(data);
            // CRC32 gives an unsigned 32-bit value in a long; the cast keeps the same bits in an
            // int for the 4-byte field.
            blockCrc = (int) (crc32.getValue() & 0xffffffffL);
        }

        /**
         * 8 bytes: image type, block number, 16-bit block size, then the 32-bit CRC, all
         * little-endian. Block sizes here are at most 256 and fit the 16-bit field.
         */
        public byte[] serialize() {
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.put(imageType.raw.byteValue());
            buffer.put(blockNumber);

            buffer.putShort((short) (blockSize & 0xffff));

            buffer.putInt(blockCrc);

            return buffer.array();
        }
    }

    static class DfuUploadCommand extends DfuCommand {
        UploadArgument argument;

        DfuUploadCommand(UploadArgument argument, int commandId) {
            super(DfuCommandType.UPLOAD_DATA, commandId);
            this.argument = argument;
        }

        @Override
        public byte[] serialize() {
            byte[] serialized = argument.serialize();
            byte[] prefix = super.serialize();
            ByteBuffer result = ByteBuffer.allocate(prefix.length + serialized.length);
            result.order(ByteOrder.LITTLE_ENDIAN);

            result.put(prefix);
            result.put(serialized);

            return result.array();
        }
    }

    static class DfuProgressFlash {
        OtaFirmware.FirmwareDescription description;
        long description_crc;

        byte[] block_status;

        /**
         * Expects 52 bytes: a 16-byte description, a 4-byte description CRC and 32 bytes of block
         * status. These match the slice cut by DfuProgressState.
         */
        public DfuProgressFlash(byte[] rawData) {
            ByteBuffer wrap = ByteBuffer.wrap(rawData);
            wrap.order(ByteOrder.LITTLE_ENDIAN);

            byte[] desc = new byte[16];
            wrap.get(desc);
            description = OtaFirmware.FirmwareDescription.fromDesc(desc, false);

            // Masking with 0xffffffffL reads the CRC as unsigned, so values with the top bit set
            // stay positive.
            description_crc = wrap.getInt() & 0xffffffffL;
            block_status = new byte[32];
            wrap.get(block_status);
        }

        // Counts the cleared bits of block_status
        public int blocksReady() {
            // Each byte is inverted and masked to 8 bits before counting; 0xF0 counts 4 and 0xFF
            // counts 0. With 32 status bytes the count can reach at most 256, and doUpgrade
            // compares it against the number of blocks.
            int res = 0;
            for (byte b : block_status) {
                res += Integer.bitCount((~b) & 0xff);
            }

            return res;
        }
    }

    static class DfuProgressState {
        DfuProgressFlash progressFlash;
        long init_packet_crc;
        long fw_crc;

        /**
         * Expects at least 60 bytes: the 52-byte flash progress, then the device's init packet CRC
         * and firmware CRC as little-endian unsigned 32-bit values.
         */
        DfuProgressState(byte[] rawData) {
            ByteBuffer wrap = ByteBuffer.wrap(rawData);
            wrap.order(ByteOrder.LITTLE_ENDIAN);

            byte[] flash_state = new byte[52];
            wrap.get(flash_state);

            progressFlash = new DfuProgressFlash(flash_state);

            init_packet_crc = wrap.getInt() & 0xffffffffL;
            fw_crc = wrap.getInt() & 0xffffffffL;
        }
    }

    /**
     * Receives a percentage from 0 to 100. During the block loop it reports the share of blocks
     * already sent before each block, and it reports 100 only after the update is applied.
     */
    public interface ProgressHandler {
        void onProgressChanged(int percent);
    }
}
