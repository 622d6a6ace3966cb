/*
 * Drives an over-the-air firmware update of a beacon through a custom GATT service. doUpgrade
 * connects, finds the service's three characteristics, signs the value read from the auth
 * characteristic, and turns on notifications for the command characteristic. It then uploads the
 * bootloader image and the app image, whichever are present, in that order. Raw block bytes go to
 * the data characteristic, then a command on the command characteristic asks the device to check
 * each block. executeCommand pairs each command with the notification carrying the same one-byte
 * id, which onCharacteristicChanged hands over through a shared lock and a last-response field.
 * The device keeps the upload progress, so an upload can resume from its first missing block.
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
import com.zaldaro.utils.NodeFrame;
import com.zaldaro.utils.SyncGatt;
import com.zaldaro.utils.firmware.BaseFWUpdater;
import com.zaldaro.utils.firmware.OtaFirmware;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Registered as the GATT callback of its own SyncGatt, so that notifications from the device reach
 * onCharacteristicChanged.
 */
public class BgOtaUpdaterNode extends BluetoothGattCallback {
    private static final UUID SERVICE_UUID = UUID.fromString("00001523-1212-efde-1523-785feabcd127");
    private static final UUID FMW_CHAR_UUID = UUID.fromString("00001526-1212-efde-1523-785feabcd127");
    private static final UUID DFU_CHAR_UUID = UUID.fromString("0000152C-1212-efde-1523-785feabcd127");
    private static final UUID AUTH_CHAR_UUID = UUID.fromString("0000152A-1212-efde-1523-785feabcd127");
    /**
     * The standard Client Characteristic Configuration descriptor, written here to enable
     * notifications on the command characteristic.
     */
    private static final UUID CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private Logger log = Logger.getLogger(this);

    private Beacon device;
    private SyncGatt gatt;
    private BluetoothGattCharacteristic fmwCharacteristic;
    private BluetoothGattCharacteristic dfuCharacteristic;
    private BluetoothGattCharacteristic authCharacteristic;
    private OtaFirmware firmware;

    /**
     * Source of command ids. Only the low byte goes on the wire, so ids repeat every 256 commands,
     * and the counter is shared by every image uploaded in one session.
     */
    private int commandCounter = 1;
    /**
     * When true, the stored device progress is ignored and each image restarts from block 0.
     */
    private boolean clean = false;

    public BgOtaUpdaterNode(Beacon device, OtaFirmware firmware, boolean clean) {
        this.device = device;
        this.firmware = firmware;
        this.clean = clean;
        gatt = new SyncGatt(BeaconSDKInt.getContext(), (String) device.getProperty(TelemetryProperty.macAddress),  this);
    }

    static class DfuCommandResponse {
        DfuCommandType commandType;
        int commandId;
        int result;

        /**
         * Expects at least 6 bytes: command type, command id, then a little-endian 32-bit result,
         * where 0 means success to every caller here.
         */
        DfuCommandResponse(byte[] bytes) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // fromRaw gives null for a type byte it does not know; only commandId and result are
            // read later.
            commandType = DfuCommandType.fromRaw(buffer.get());
            commandId = (buffer.get() & 0xFF);
            result = buffer.getInt();
        }
    }

    enum DfuCommandType {
        READ_PROGRESS((byte)0),
        START_UPLOAD((byte)1),
        UPLOAD_DATA((byte)2),
        APPLY_UPDATE((byte)3),
        ;

        byte raw;

        DfuCommandType(byte raw) {
            this.raw = raw;
        }

        /**
         * A linear search over the four values, returning null when no raw byte matches.
         */
        public static DfuCommandType fromRaw(byte raw) {
            for (DfuCommandType command: DfuCommandType.values())
                if (command.raw == raw)
                    return command;
            return null;
        }
    }

    static class DfuCommand {
        DfuCommandType type;
        int commandId;

        DfuCommand(DfuCommandType type, int commandId) {
            this.type = type;
            // Masked so that the id compares equal to the unsigned byte parsed back from the
            // response; for example, counter 257 becomes id 1.
            this.commandId = commandId & 0xFF;
        }

        /**
         * The two-byte header shared by every command: type byte, then id byte. Subclasses append
         * their arguments after it.
         */
        public byte[] serialize() {
            ByteBuffer buffer = ByteBuffer.allocate(2);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(type.raw);
            buffer.put((byte)commandId);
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
            byte[] header = super.serialize();
            ByteBuffer buffer = ByteBuffer.allocate(header.length + 1);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(header);
            // Three bytes in total; the device replies and then exposes its progress record on the
            // data characteristic.
            buffer.put((byte)imageType.raw.byteValue());
            return buffer.array();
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
            // The description is serialized before the header and appended after it, giving 2 +
            // description length bytes.
            byte[] desc_payload = description.serialize(true);
            byte[] header = super.serialize();
            ByteBuffer buffer = ByteBuffer.allocate(header.length + desc_payload.length);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(header);
            buffer.put(desc_payload);
            return buffer.array();
        }
    }

    static class ApplyUpdateCommand extends DfuCommand {
        boolean updateBl;
        boolean updateApp;

        ApplyUpdateCommand(boolean updateBl, boolean updateApp, int commandId) {
            super(DfuCommandType.APPLY_UPDATE, commandId);
            this.updateBl = updateBl;
            this.updateApp = updateApp;
        }

        @Override
        public byte[] serialize() {
            byte[] header = super.serialize();
            ByteBuffer buffer = ByteBuffer.allocate(header.length + 1);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(header);
            // Flag byte: bit 0 applies the bootloader and bit 1 applies the app, so both set gives
            // 0x03.
            byte b = 0;
            if (updateBl)
                b += 0x01;
            if (updateApp)
                b += 0x02;
            buffer.put(b);
            return buffer.array();
        }
    }

    static class UploadArgument {
        BaseFWUpdater.ImageType imageType;
        int blockNumber;
        int blockSize;
        int blockCrc;

        /**
         * The block CRC is a CRC-32 of the whole block, kept as an int bit pattern so that putInt
         * writes all four bytes unchanged.
         */
        UploadArgument(BaseFWUpdater.ImageType imageType, int blockNumber, byte[] block) {
            this.imageType = imageType;
            this.blockNumber = blockNumber;
            this.blockSize = block.length;
            CRC32 crc = new CRC32();
            crc.update(block);
            this.blockCrc = (int)(crc.getValue() & 0xFFFFFFFFL);
        }

        public byte[] serialize() {
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // Packs the block number's high bits above the two low bits that take the image type's
            // raw value. For example, block 300 (0x12C) gives high part 1, shifted to 0x04 and
            // ORed with the type, and the second byte is 0x2C.
            byte first = (byte)((blockNumber >>8) << 2 | imageType.raw);
            buffer.put(first);
            buffer.put((byte)(blockNumber & 0xFF));
            // Eight bytes in total: two bytes of type and block number, a 16-bit size and a 32-bit
            // CRC.
            buffer.putShort((short)(blockSize & 0xFFFF));
            buffer.putInt(blockCrc);
            return buffer.array();
        }
    }

    /**
     * Sent after a block's bytes have been written to the data characteristic, so that the device
     * can check them against the size and CRC.
     */
    static class DfuUploadCommand extends DfuCommand {
        UploadArgument argument;

        DfuUploadCommand(UploadArgument argument, int commandId) {
            super(DfuCommandType.UPLOAD_DATA, commandId);
            this.argument = argument;
        }

        @Override
        public byte[] serialize() {
            byte[] upload_input = argument.serialize();
            byte[] header = super.serialize();
            ByteBuffer buffer = ByteBuffer.allocate(header.length + upload_input.length);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(header);
            buffer.put(upload_input);
            return buffer.array();
        }
    }

    static class DfuProgressFlash {
        OtaFirmware.FirmwareDescription description;
        long description_crc;
        /**
         * 32 bytes, or 256 bits, of per-block state. In the bitmap form a cleared bit marks a
         * ready block.
         */
        byte[] block_status;

        public DfuProgressFlash(byte[] bytes) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // Layout is a 16-byte description, a 4-byte description CRC and 32 status bytes, 52
            // bytes in all.
            byte[] desc_bytes = new byte[16];
            buffer.get(desc_bytes);
            description = OtaFirmware.FirmwareDescription.fromDesc(desc_bytes, true);
            description_crc = buffer.getInt() & 0xFFFFFFFFL;
            block_status = new byte[32];
            buffer.get(block_status);
        }

        public int blocksReady() {
            // A 0x00 0xFF marker means the first two bytes hold the ready block count;
            // otherwise each cleared bit marks a ready block
            if ((block_status[3] == 0) && (block_status[4] == ((byte)0xFF))) {
                ByteBuffer b = ByteBuffer.wrap(block_status);
                b.order(ByteOrder.LITTLE_ENDIAN);
                return (b.getShort() & 0xFFFF);
            } else {
                int result = 0;
                for (byte b: block_status) {
                    // Counts cleared bits. For example, a byte 0xF0 inverts to 0x0F and adds 4
                    // ready blocks, and an all-0xFF bitmap gives 0.
                    result += Integer.bitCount(~b & 0xFF);
                }
                return result;
            }
        }
    }

    static class DfuProgressState {
        DfuProgressFlash progressFlash;
        long init_packet_crc;
        long fw_crc;

        DfuProgressState(byte[] bytes) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // The first 52 bytes are the flash record, followed by the device's computed
            // init-packet CRC and firmware CRC, so the read needs at least 60 bytes.
            byte[] desc_bytes = new byte[52];
            buffer.get(desc_bytes);
            progressFlash = new DfuProgressFlash(desc_bytes);
            init_packet_crc = buffer.getInt() & 0xFFFFFFFFL;
            fw_crc = buffer.getInt() & 0xFFFFFFFFL;
        }
    }

    /**
     * Written by the notification callback and read by executeCommand, always under
     * dfuCommandLock. It is not cleared between commands.
     */
    private DfuCommandResponse lastDfuResponse = null;
    private final Object dfuCommandLock = new Object();

    @Override
    public void onCharacteristicChanged (BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Only notifications from the command characteristic are parsed; the reference comparison
        // relies on the service lookup in doUpgrade having set the field.
        if (characteristic == fmwCharacteristic) {
            Log.v("dfu","notification");
            synchronized (dfuCommandLock) {
                lastDfuResponse = new DfuCommandResponse(fmwCharacteristic.getValue());
                // Wakes every waiter, since each waiter checks the command id itself.
                dfuCommandLock.notifyAll();
            }
        }
    }

    /**
     * Writes the command, then waits on the lock until the latest response carries the same id or
     * 10 seconds pass.
     */
    DfuCommandResponse executeCommand(DfuCommand command) throws Exception /*syncronous*/ {
        fmwCharacteristic.setValue(command.serialize());
        gatt.writeCharacteristic(fmwCharacteristic);
        DfuCommandResponse response;
        synchronized (dfuCommandLock) {
            long deadline = System.currentTimeMillis() + 10000;
            // The loop handles spurious wakeups, and also notifications for other ids, by
            // recomputing the remaining time before each wait.
            while ((lastDfuResponse == null) || (lastDfuResponse.commandId != command.commandId)) {
                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0) {
                    break;
                }
                dfuCommandLock.wait(remaining);
            }
            response = lastDfuResponse;
        }
        // A timeout leaves either no response or one for another id; both are reported as a
        // missing response.
        if ((response == null) || (response.commandId != command.commandId)) {
            throw new Exception("Response is not received");
        }

        return response;
    }

    DfuProgressState readProgress(BaseFWUpdater.ImageType type) throws Exception {
        log.v("Requesting device DFU state");
        int cmd = commandCounter++;
        DfuCommandResponse response = executeCommand(new DfuReadProgressCommand(type, cmd));

        // A nonzero result means the device refused, and the progress record is then never read.
        if (response.result != 0) {
            throw new Exception(String.format("readProgress error: %d", response.result));
        }

        // The progress record is taken from the data characteristic's value after the read call,
        // so that read must finish first.
        gatt.readCharacteristic(dfuCharacteristic);
        byte[] data = dfuCharacteristic.getValue();
        DfuProgressState state = new DfuProgressState(data);
        log.v(String.format("Received DFU state: blocks_ready - %d (%s), fw_crc - %d, init_crc - %d, orig_desc - " +
                        "(type - %s, version - %d, init_size - %d, init_crc - %d, fw_size - %d, fw_crc - %d)",
                state.progressFlash.blocksReady(), Base64.encodeToString(state.progressFlash.block_status,Base64.NO_WRAP), state.fw_crc, state.init_packet_crc,
                state.progressFlash.description.firmware_type.name(), state.progressFlash.description.version, state.progressFlash.description.init_packet_size, state.progressFlash.description.init_packet_crc,
                state.progressFlash.description.fw_size, state.progressFlash.description.fw_crc));
        return state;
    }

    void startUpload(OtaFirmware.FirmwareDescription description) throws Exception {
        Logger.v("Reseting upload state for %s type", description.firmware_type.name());
        int cmd = commandCounter++;
        // Asks the device to reset the stored progress for this image to the given description;
        // doUpgrade then uploads from block 0.
        DfuCommandResponse response = executeCommand(new DfuStartUploadCommand(description, cmd));
        if (response.result != 0) {
            throw new Exception(String.format("startUpload error: %d", response.result));
        }
    }

    void applyUpdate(boolean updateBl, boolean updateApp) throws Exception {
        log.v(String.format("Applying update app %d, bl %d", updateApp ? 1 : 0, updateBl ? 1 : 0));
        int cmd = commandCounter++;
        // Any nonzero device result aborts with the code in the message.
        DfuCommandResponse response = executeCommand(new ApplyUpdateCommand(updateBl, updateApp, cmd));
        if (response.result != 0) {
            throw new Exception(String.format("applyUpdate error: %d", response.result));
        }
    }


    /**
     * Writes the block in pieces no larger than the current MTU minus the 3-byte ATT write header,
     * then confirms the whole block with an UPLOAD_DATA command.
     */
    void uploadBlock(BaseFWUpdater.ImageType type, int blockNumber, byte[] payload) throws Exception {
        ByteBuffer data_buffer = ByteBuffer.wrap(payload);

        while (data_buffer.position() < payload.length) {
            // For example, with MTU 517 a 256-byte block goes in one write, while with MTU 23 it
            // takes twelve 20-byte writes and one 16-byte write.
            int writeSize = Math.min(gatt.getCurrentMtu() - 3, payload.length - data_buffer.position());
            byte[] data = new byte[writeSize];
            data_buffer.get(data);
            dfuCharacteristic.setValue(data);
            // These writes are of the no-response type set in doUpgrade, so the only check of the
            // bytes is the CRC in the following command.
            gatt.writeCharacteristic(dfuCharacteristic);
        }

        UploadArgument arg = new UploadArgument(type, blockNumber, payload);

        log.v(String.format("sending block #%d, size %d, crc %d", blockNumber, payload.length, arg.blockCrc));

        int cmd = commandCounter++;
        DfuCommandResponse response = executeCommand(new DfuUploadCommand(arg, cmd));
        if (response.result != 0) {
            throw new Exception(String.format("uploadBlock error: %d", response.result));
        }
    }

    /**
     * Linear rescale with truncating integer division; for example, block 2 of 5 gives (2 - 0) *
     * 100 / 5 = 40.
     */
    private long map(long x, long in_min, long in_max, long out_min, long out_max){
        return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;
    }

    public interface ProgressHandler {
        void onProgressChanged(int progress);
    }

    /**
     * Throws on any failure after the retries run out; gatt is closed in every case by the finally
     * block.
     */
    public void doUpgrade(ProgressHandler handler) throws Exception {
        try {
            List<OtaFirmware.FirmwareDescription> descriptions = new ArrayList<>();
            OtaFirmware.FirmwareDescription app = firmware.getAppDescription();
            OtaFirmware.FirmwareDescription bl = firmware.getBlDescription();

            // The bootloader is added before the app, so it is uploaded first.
            if (bl != null) {
                descriptions.add(bl);
            }
            if (app != null) {
                descriptions.add(app);
            }

            gatt.connect(20000);
            log.v("Connected");
            gatt.discoverServices();
            log.v("SD complete");

            //get characteristic
            BluetoothGattService ota_dfu_service = gatt.getGatt().getService(SERVICE_UUID);
            if (ota_dfu_service == null)
                throw new SyncGatt.Exception("Service not found", null);
            fmwCharacteristic = ota_dfu_service.getCharacteristic(FMW_CHAR_UUID);
            if (fmwCharacteristic == null)
                throw new SyncGatt.Exception("Charactecristic not found", null);
            dfuCharacteristic = ota_dfu_service.getCharacteristic(DFU_CHAR_UUID);
            if (dfuCharacteristic == null)
                throw new SyncGatt.Exception("Charactecristic not found", null);
            authCharacteristic = ota_dfu_service.getCharacteristic(AUTH_CHAR_UUID);
            if (authCharacteristic == null)
                throw new SyncGatt.Exception("Charactecristic not found", null);

            log.v("Authenticating");

            // The signature covers the frame descriptor and the value read from the auth
            // characteristic, and it must be written back before any DFU command.
            gatt.readCharacteristic(authCharacteristic);
            SyosEncryptionManager encryptionManager = device.getProperty(TelemetryProperty.encryptionManager);
            byte[] data = encryptionManager.signDataDeviceKey(((NodeFrame)device.getProperty(TelemetryProperty.rawFrame)).getDescriptor(), authCharacteristic.getValue()).getData();
            authCharacteristic.setValue(data);
            gatt.writeCharacteristic(authCharacteristic);

            log.v("Enabling notifications");
            // Notifications have to be enabled before the first command, or executeCommand would
            // time out waiting for its response.
            BluetoothGattDescriptor descriptor = fmwCharacteristic.getDescriptor(CONFIG_DESCRIPTOR);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
            gatt.getGatt().setCharacteristicNotification(fmwCharacteristic, true);

            log.v("Updating connection priority");
            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, 30000);

            log.v("Updating MTU");
            // A larger MTU lets uploadBlock send each 256-byte block in fewer writes.
            gatt.requestMtu(517);

            log.v("Connected");

            dfuCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

            boolean bootloader_done = false;
            boolean app_done = false;

            for (OtaFirmware.FirmwareDescription firmware: descriptions) {
                log.v(String.format("Uploading firmware: type - %s, version - %d, init_size - %d, init_crc - %d, fw_size - %d, fw_crc - %d",
                        firmware.firmware_type.name(), firmware.version, firmware.init_packet_size, firmware.init_packet_crc,
                        firmware.fw_size, firmware.fw_crc));

                List<byte[]> blocks = new ArrayList<byte[]>();

                // Block 0 is the init packet and the firmware follows in 256-byte blocks. For
                // example, 1000 firmware bytes give pieces of 256, 256, 256 and 232, so 5 blocks
                // in total.
                blocks.add(firmware.initPacketData);

                ByteBuffer data_buffer = ByteBuffer.wrap(firmware.fwData);
                CRC32 crc = new CRC32();
                crc.update(firmware.fwData);

                while (data_buffer.position() < firmware.fwData.length) {
                    int writeSize = Math.min(256, firmware.fwData.length - data_buffer.position());
                    byte[] block = new byte[writeSize];
                    data_buffer.get(block);
                    blocks.add(block);
                }

                log.v(String.format("Total %d blocks", blocks.size()));

                int nextBlock = 0;
                // Every exception in this block, including the forced one for a clean upload,
                // leads to startUpload with nextBlock still 0, because nextBlock is only assigned
                // at the end.
                try {
                    if (clean)
                        throw new Exception("Clean upload requested");
                    DfuProgressState state = readProgress(firmware.firmware_type);
                    if (!state.progressFlash.description.equals(firmware))
                        throw new Exception("Beacon have a different fw");
                    // A complete upload whose CRCs do not match the image is treated as broken and
                    // restarted, not resumed.
                    if (state.progressFlash.blocksReady() == blocks.size()) {
                        if ((state.fw_crc != firmware.fw_crc) || (state.init_packet_crc != firmware.init_packet_crc))
                            throw new Exception("Beacon have a broken fw");
                    }
                    // Resumes after the blocks the device already reports ready, since blocks are
                    // sent in order.
                    nextBlock = state.progressFlash.blocksReady();
                } catch (Exception e) {
                    log.noticeError(e);
                    startUpload(firmware);
                }
                if (handler != null) {
                    handler.onProgressChanged((int)map(nextBlock, 0, blocks.size(), 0, 100));
                }

                log.v(String.format("Starting from block #%d", nextBlock));
                // Caps at 5 per image the number of times the connection priority is raised again
                // when latency is seen above zero.
                int connChanges = 5;

                while (nextBlock < blocks.size()) {
                    if (handler != null) {
                        handler.onProgressChanged((int)map(nextBlock, 0, blocks.size(), 0, 100));
                    }

                    log.v(String.format("Selecting block #%d", nextBlock));

                    Exception exception = null;
                    // Each block is tried up to 3 times, and only the last failure is thrown.
                    int retryCount = 3;
                    while (retryCount-- > 0) {
                        try {
                            uploadBlock(firmware.firmware_type, nextBlock, blocks.get(nextBlock));
                            if ((connChanges > 0) && (gatt.getCurrentConnectionLatency() > 0)) {
                                connChanges--;
                                log.v("Updating connection priority to high");
                                gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, 30000);
                            }
                            exception = null;
                            break;
                        } catch (Exception e) {
                            exception = e;
                            log.noticeError(exception);
                        }
                    }
                    if (exception != null)
                        throw exception;

                    nextBlock++;
                }

                // Rereads progress after the last block, because the only end-to-end check is the
                // device's own CRCs.
                DfuProgressState state = readProgress(firmware.firmware_type);
                if (!state.progressFlash.description.equals(firmware)) {
                    throw new Exception("Beacon have a different fw");
                } else {
                    if (state.progressFlash.blocksReady() == blocks.size()) {
                        if ((state.fw_crc != firmware.fw_crc) || (state.init_packet_crc != firmware.init_packet_crc)) {
                            // The stored progress is reset before throwing, so the next attempt
                            // starts this image from block 0.
                            startUpload(firmware);
                            throw new Exception("Firmware is corrupted. Please try again.");
                        } else {
                            if (firmware.firmware_type == BaseFWUpdater.ImageType.bootloader)
                                bootloader_done = true;
                            else if (firmware.firmware_type == BaseFWUpdater.ImageType.app)
                                app_done = true;
                        }
                    } else {
                        throw new Exception("Beacon have a broken fw");
                    }
                }
            }
            // Only images that passed the CRC check are flagged, so an absent image is never
            // applied.
            applyUpdate(bootloader_done, app_done);
            // A single-byte write of the beacon's advertisement CRC, sent after the apply command
            // on the command characteristic.
            fmwCharacteristic.setValue(new byte[] {device.getAdvertisementCRC()});
            gatt.writeCharacteristic(fmwCharacteristic);

            if (handler != null) {
                handler.onProgressChanged(100);
            }
            gatt.close();
        } finally {
            gatt.close();
        }
    }
}
