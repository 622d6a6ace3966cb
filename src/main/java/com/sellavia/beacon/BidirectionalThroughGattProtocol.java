package com.sellavia.beacon;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zaldaro.syossdk.Logger;
import com.zaldaro.utils.SyncGatt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Carries one message at a time over a single characteristic, split into numbered blocks. Block 0
 * starts with three header bytes (sequence 0, last block index, type code). Every later block
 * starts with its sequence byte only.
 */
public class BidirectionalThroughGattProtocol {

    /**
     * Bytes of each write taken by the ATT header. They are subtracted from the MTU to get the
     * block size.
     */
    private static final int COUNT_UNUSED_BYTES_MTU = 3;

    private SyncGatt mGatt;
    private final Logger log = Logger.getLogger(this);

    Handler handler = new Handler(Looper.getMainLooper());

    private Map<Integer, byte[]> resultMap = new HashMap<>();
    private byte lastBlockSequenceNumber = 0;
    private GattWriteType messageType = GattWriteType.WRITE_COMMAND;
    private BluetoothGattCharacteristic bidirectionalMessagesChar;

    public BidirectionalThroughGattProtocol(SyncGatt syncGatt, BluetoothGattCharacteristic bidirectionalMessagesChar){
        this.mGatt = syncGatt;
        this.bidirectionalMessagesChar = bidirectionalMessagesChar;
    }

    public void writeToGattCharacteristic(byte[] data)  throws SyncGatt.Exception {
        writeData(data, GattWriteType.WRITE_COMMAND);
    }

    /**
     * Main method for writing data to GATT characteristic. All data is passed
     * through this method.
     * <p>
     * Data is separated in blocks for further support of cases when data
     * length exceeds size of single GATT communication operation.
     *
     * @param data Byte array contains application level packet data.
     * @param type Type of operation
     * @throws SyncGatt.Exception Throws if some problem during operation occurs
     */
    private void writeData(byte[] data, GattWriteType type) throws SyncGatt.Exception {
        // Every outgoing message resets reception, so blocks received before this call are
        // dropped.
        resultMap.clear();
        log.v("Write data. Type:" + type);
        // With an MTU of 23 each block holds 20 bytes: 17 data bytes in block 0 and 19 in each
        // later block.
        int payloadSize = mGatt.getCurrentMtu() - COUNT_UNUSED_BYTES_MTU;
        int lastBlockIndex = calculateGattLastBlockIndex(payloadSize, data.length);
        ByteBuffer buffer = ByteBuffer.wrap(data);
        for (int i = 0; i <= lastBlockIndex; i++) {
            //adding data itself
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            //adding header
            if (i == 0) {
                // Header fields are single bytes; ByteArrayOutputStream.write(int) keeps only the
                // low 8 bits.
                out.write(i);
                out.write(lastBlockIndex);
                out.write(type.getCode());
            } else {
                out.write(i);
            }

            //first block is service, so it can have a smaller payload.
            int len = Math.min(payloadSize - (i == 0 ? 3 : 1), data.length - buffer.position());

            // Zero for empty data, and for a trailing block with nothing left. That block then
            // goes out as its header alone.
            if (len > 0) {
                byte[] chunk = new byte[len];
                buffer.get(chunk);
                try {
                    out.write(chunk);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            byte[] blockData = out.toByteArray();
            bidirectionalMessagesChar.setValue(blockData);
            mGatt.writeCharacteristic(bidirectionalMessagesChar);
        }
    }

    /**
     * Counts the data plus the two extra header bytes of block 0 against payloadSize - 1 bytes per
     * block. With payloadSize 20, 40 bytes give 42 / 19 = 2, so blocks hold 17, 19 and 4 bytes. 17
     * bytes give 19 / 19 = 1, so the second block is header only.
     */
    private int calculateGattLastBlockIndex(int payloadSize, int dataLength) {
        //+2 - is always added for service blocks
        return (dataLength + 2) / (payloadSize-1);
    }

    /**
     * Sends a single header-only block of type OK.
     */
    private void confirmReceipt() throws SyncGatt.Exception {
        writeData(new byte [0], GattWriteType.OK);
    }

    /**
     * This method is called if there is some lost block in packet received.
     * Each bit in array corresponds to block sequence number, if bit = 0
     * this block was received, otherwise it should be resent by sender.
     *
     * @throws SyncGatt.Exception
     */
    private void requestResendLostBlocks() throws SyncGatt.Exception {
        // Builds a bitmap of eight blocks per byte, high bit first, where a set bit marks a block
        // not received. With last index 4 and blocks 0, 1, 3 and 4 present, the byte is 0x27,
        // because indices 5 to 7 past the end are absent too.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Without block 0 the bitmap stays empty and an empty RESEND_COMMAND is sent.
        if (resultMap.containsKey(0)) {
            for (int i = 0; i <= (lastBlockSequenceNumber & 0xFF); i += 8) {
                byte b = 0;
                for (int j = 0; j <= 8; j++) {
                    if (!resultMap.containsKey(i + j)) {
                        b = (byte) (b | (1 << (8 - j - 1)));
                    }
                }
                baos.write(b);
            }
        }
        byte[] bytes = baos.toByteArray();
        // writeData clears resultMap, so the blocks already received are kept and put back.
        Map<Integer, byte[]> received = new HashMap<>(resultMap);
        writeData(bytes, GattWriteType.RESEND_COMMAND);
        resultMap.putAll(received);
    }

    /**
     * Handler for each message received
     *
     * @param value Received byte array from device
     * @return Pair which first value is boolean flag of complete operation and second byte array is result of operation
     * @throws SyncGatt.Exception if some exception during sending write command occured
     */
    public Pair<Boolean, byte[]> handleNotification(byte[] value) throws SyncGatt.Exception, InvalidProtocolBufferException {
        // reset pending handlers
        handler.removeCallbacksAndMessages(null);

        //catch interruption of response
        handler.postDelayed(() -> {
            try {
                // Runs on the main looper 3 s after the latest notification; every notification
                // restarts this timer.
                if (!isFullyReceived())
                    requestResendLostBlocks();
            } catch (SyncGatt.Exception e) {
                e.printStackTrace();
            }
        }, 3000);

        // add response
        addBlockResponse(value);

        // ok means request completed
        boolean isOk = false;

        // messageType comes from the most recent block 0 and starts as WRITE_COMMAND.
        if (isFullyReceived()) {
            log.v("Message full received. Type:" + messageType);
            byte[] result = null;
            // Any other type returns (false, null).
            switch (messageType) {
                case WRITE_COMMAND:
                    // getResult must run before confirmReceipt, whose writeData clears resultMap.
                    result = getResult();
                    confirmReceipt();
                    handler.removeCallbacksAndMessages(null);
                    // A received data message returns (false, payload); only an OK message returns
                    // true.
                    return new Pair<>(isOk, result);
                case OK:
                    isOk = true;
                    // The exchange is finished, so the timer set above is dropped.
                    handler.removeCallbacksAndMessages(null);
                    return new Pair<>(isOk, null);
            }

        }
        //todo handle errors

        return new Pair<>(isOk, null);
    }

    /**
     * Adds incoming block to a general packet
     * Each incoming array of data contains header with sequence number of the block
     *
     * @param data Result received from device
     */
    private void addBlockResponse(byte[] data) {
        // Throws BufferUnderflowException on an empty array or on a block 0 shorter than three
        // bytes.
        ByteBuffer buffer = ByteBuffer.wrap(data);
        byte sequenceNumber = buffer.get();
        if (sequenceNumber == 0) {
            lastBlockSequenceNumber = buffer.get();
            // valueOf returns null for a code outside 0..2.
            messageType = GattWriteType.valueOf(buffer.get());
        }
        byte[] value = new byte[(data.length - buffer.position())];
        buffer.get(value);
        // Keys are the sequence byte read as unsigned, 0 to 255. A repeated
        // sequence number replaces the earlier payload.
        resultMap.put(sequenceNumber & 0xFF, value);
    }

    /**
     * Checks whether all data received successfully
     *
     * @return true if every block from 0 to the last one is present
     */
    private boolean isFullyReceived() {
        // Complete when the key count is last index + 1 and the sorted keys are exactly 0..last.
        // With last index 2, {0,1,2} passes and {0,2,3} fails. Before block 0 arrives,
        // lastBlockSequenceNumber keeps its previous value.
        boolean result = resultMap.keySet().size() - 1 == (lastBlockSequenceNumber & 0xFF);
        int current = 0;
        if (result) {
            List<Integer> list = new ArrayList<>(resultMap.keySet());
            Collections.sort(list);
            for (int sequence : list) {
                if (sequence == current++) continue;
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * @return full result of application data delivered through GATT
     */
    private byte[] getResult() {
        if (!isFullyReceived()) {
            return null;
        }
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Headers were stripped in addBlockResponse, so joining the blocks in ascending
            // sequence order yields the message body.
            List<Integer> list = new ArrayList<>(resultMap.keySet());
            Collections.sort(list);
            int current = 0;
            for (int sequence : list) {
                current = sequence;
                byte[] bytes = resultMap.get(current);
                outputStream.write(bytes);
            }
            return outputStream.toByteArray();
        } catch (IOException ex) {
            return null;
        }

    }

    /**
     * Codes are the wire values of the type byte in block 0.
     */
    private enum GattWriteType {
        WRITE_COMMAND(0),
        OK(1),
        RESEND_COMMAND(2);

        private final int code;

        private GattWriteType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Overloads the built-in valueOf(String) and returns null for unknown codes.
         */
        static GattWriteType valueOf(int code) {
            for (GattWriteType e : values()) {
                if (e.code == code) return e;
            }
            return null;
        }
    }
}
