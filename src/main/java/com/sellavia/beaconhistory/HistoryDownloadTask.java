/*
 * Downloads a beacon's stored history records through a synchronous GATT wrapper and reports
 * progress through a Callback. downloadData runs the whole exchange on the calling thread. It
 * reads the device clock and the record count, optionally searches for a start point, writes the
 * start position, subscribes to notifications and requests a sequential read. Each record then
 * arrives in onCharacteristicChanged, which appends a HistoryItem to the shared history list and
 * refreshes lastReceiveMillis. Meanwhile downloadData polls that list until it holds toLoad items
 * or ten seconds pass without a notification.
 */
package com.sellavia.beaconhistory;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.zaldaro.utils.DeviceFrame;
import com.zaldaro.utils.SyncGatt;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.UUID;

public class HistoryDownloadTask implements DownloadTask
{
    /**
     * Receives log lines, progress counts and the final list; lastItem is the newest record
     * received, or, after a search with no matches, a record read directly from the data
     * characteristic.
     */
    interface Callback
    {
        void onDownloadStarted();
        void onLogMessage(String message);
        void onDownloadProgress(int current, int total);
        void onDownloadComplete(ArrayList<HistoryItem> history, HistoryItem lastItem);
    }

    private static final UUID HIST_SERVICE_UUID = UUID.fromString("00001623-1212-efde-1623-785feabcd127");
    private static final UUID CFG_SERVICE_UUID = UUID.fromString("00001523-1212-efde-1523-785feabcd127");

    private static final UUID TIME_CHAR_UUID = UUID.fromString("00001528-1212-efde-1523-785feabcd127");
    private static final UUID TOTAL_CHAR_UUID = UUID.fromString("00001624-1212-efde-1623-785feabcd127");
    private static final UUID CURRENT_CHAR_UUID = UUID.fromString("00001625-1212-efde-1623-785feabcd127");
    private static final UUID DATA_CHAR_UUID = UUID.fromString("00001626-1212-efde-1623-785feabcd127");

    private static final UUID SEQREAD_CHAR_UUID = UUID.fromString("00001628-1212-efde-1623-785feabcd127");
    private static final UUID READFLAG_CHAR_UUID = UUID.fromString("00001629-1212-efde-1623-785feabcd127");
    private static final UUID SEARCH_CHAR_UUID = UUID.fromString("0000162A-1212-efde-1623-785feabcd127");

    private static final UUID CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Start time in local clock milliseconds; null downloads from the first record on the device.
     */
    private Long startTimestamp;
    /**
     * Upper bound on records requested; null, zero or a negative value means no limit.
     */
    private Integer maxRecords;
    /**
     * Device clock in milliseconds, truncated to whole seconds; paired with localTimestamp it
     * gives the offset every HistoryItem uses to turn device time into local time.
     */
    private long deviceTimestamp;
    private long localTimestamp;

    private BluetoothGattCharacteristic dataChar;

    private Callback callback;
    private DeviceFrame frame;

    /**
     * Number of records expected: first set to the total, then replaced by the search result, then
     * possibly clamped by maxRecords before the sequential read is written.
     */
    private int toLoad;
    /**
     * Written by onCharacteristicChanged and read by the polling loop, hence volatile; the
     * ten-second timeout is measured from it.
     */
    private volatile long lastReceiveMillis = 0;
    /**
     * Shared between the notification handler and the polling loop; adds and the completion check
     * both lock on this list.
     */
    private final ArrayList<HistoryItem> history = new ArrayList<>();

    HistoryDownloadTask(DeviceFrame frame, Integer maxRecords, Long startTimestamp, Callback callback)
    {
        this.startTimestamp = startTimestamp;
        this.maxRecords = maxRecords;
        this.callback = callback;
        this.frame = frame;
    }

    @Override
    public void downloadData(SyncGatt gatt) throws Exception
    {
        BluetoothGattService histService = gatt.getGatt().getService(HIST_SERVICE_UUID);
        BluetoothGattService cfgService = gatt.getGatt().getService(CFG_SERVICE_UUID);
        if (histService == null || cfgService == null) {
            throw new SyncGatt.Exception("Service not found", null);
        }
        // Characteristics
        final BluetoothGattCharacteristic timeChar = cfgService.getCharacteristic(TIME_CHAR_UUID);
        final BluetoothGattCharacteristic totalChar = histService.getCharacteristic(TOTAL_CHAR_UUID);
        final BluetoothGattCharacteristic currentChar = histService.getCharacteristic(CURRENT_CHAR_UUID);
        this.dataChar = histService.getCharacteristic(DATA_CHAR_UUID);
        final BluetoothGattCharacteristic seqReadChar = histService.getCharacteristic(SEQREAD_CHAR_UUID);
        final BluetoothGattCharacteristic readFlagChar = histService.getCharacteristic(READFLAG_CHAR_UUID);
        final BluetoothGattCharacteristic searchChar = histService.getCharacteristic(SEARCH_CHAR_UUID);
        if ((timeChar == null) || (totalChar == null) || (currentChar == null) || (dataChar == null) || (seqReadChar == null) || (readFlagChar == null) || (searchChar == null)) {
            throw new SyncGatt.Exception("Characteristic not found", null);
        }
        // Get device time
        this.updateState("Reading time");
        gatt.readCharacteristic(timeChar);
        // Reads an 8-byte little-endian clock, divides by 1000, keeps the low 32 bits of the
        // seconds and scales back, so 68316123 ms becomes 68316 s and then 68316000 ms.
        deviceTimestamp = BigInteger
                .valueOf(ByteBuffer.wrap(timeChar.getValue()).order(ByteOrder.LITTLE_ENDIAN).getLong())
                .and(BigInteger.valueOf(0xFFFFFFFFFFFFFFFFl))
                .divide(BigInteger.valueOf(1000))
                .and(BigInteger.valueOf(0xFFFFFFFFl))
                .multiply(BigInteger.valueOf(1000))
                .longValue();
        // Captured right after the device clock so the two values form one offset pair.
        localTimestamp = System.currentTimeMillis();
        // Write type
        this.updateState("Writing type");
        // Writes two zero bytes to the total characteristic before reading it back.
        byte val[] = new byte[2];
        val[0] = 0x00;
        totalChar.setValue(val);
        gatt.writeCharacteristic(totalChar);
        // Get record count
        this.updateState("Reading total");
        gatt.readCharacteristic(totalChar);
        // Unsigned 16-bit count, 0 to 65535; an empty history ends the task with an exception and
        // no completion callback.
        final int total = ByteBuffer.wrap(totalChar.getValue()).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
        if (total == 0) {
            throw new SyncGatt.Exception("Beacon history is empty", null);
        }
        this.updateState("Total " + total + " values");
        this.toLoad = total;
        // Get start position from timestamp
        if (startTimestamp != null) {
            this.updateState("Searching for provided timestamp");
            // Converts the local start time to device time by subtracting its age from the device
            // clock: localTimestamp 500000, startTimestamp 440000 and deviceTimestamp 68316000
            // give diff 60000 and target 68256000, so 68256 seconds is written; a negative target
            // is sent as 0.
            long diff = localTimestamp - startTimestamp;
            long target = deviceTimestamp - diff;
            searchChar.setValue(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(target < 0 ? 0 : (int)(target / 1000)).array());
            gatt.writeCharacteristic(searchChar);
            gatt.readCharacteristic(searchChar);
            // The search characteristic answers with how many records remain from the matching
            // point.
            this.toLoad = ByteBuffer.wrap(searchChar.getValue()).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if (this.toLoad == 0) {
                // No matching records: reads the data characteristic once so the callback still
                // gets a lastItem, alongside an empty history list.
                gatt.readCharacteristic(dataChar);
                this.updateState("No records matching provided timestamp");
                this.callback.onDownloadComplete(this.history, new HistoryItem(frame, dataChar.getValue(), this.localTimestamp, this.deviceTimestamp));
                return;
            }
        }
        // Write current: start position
        currentChar.setValue(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)(total - this.toLoad)).array());
        this.updateState("Setting start element");
        gatt.writeCharacteristic(currentChar);
        // Subscribe
        this.updateState("Subscribing for data notifications");
        // Enables notifications on the device through the configuration descriptor and locally
        // through setCharacteristicNotification, both before the sequential read is requested, so
        // the records it produces reach onCharacteristicChanged.
        final BluetoothGattDescriptor descriptor = dataChar.getDescriptor(CONFIG_DESCRIPTOR);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
        gatt.getGatt().setCharacteristicNotification(dataChar, true);
        // Write sequential read: read only as many records as we were asked for
        if (maxRecords != null && maxRecords > 0) {
            // If the beacon has more entries than we were asked to download, only get 'maxRecords' entries
            this.toLoad = Math.min(this.toLoad, maxRecords);
        }
        // The clamp happens after the start index was written, so it shortens the run without
        // moving its start: total 100, search result 30 and maxRecords 10 keep index 70 and
        // request 10 records.
        this.updateState("Requesting " + this.toLoad + " history elements");
        // The short cast keeps the low 16 bits, which holds any count up to 65535.
        seqReadChar.setValue(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)this.toLoad).array());
        gatt.writeCharacteristic(seqReadChar);
        // Wait for responses
        this.callback.onDownloadStarted();
        lastReceiveMillis = System.currentTimeMillis();
        boolean timeout = false;
        boolean done = false;
        // Polls every 500 ms and ends when history reaches toLoad, or when more than 10000 ms pass
        // since the last notification; a steady trickle of records can therefore keep it running
        // well past ten seconds in total.
        while (!timeout && !done) {
            synchronized (this.history) {
                done = this.history.size() >= this.toLoad;
            }
            this.updateState("Received " + this.history.size() + " of " + this.toLoad + " items");
            timeout = System.currentTimeMillis() - lastReceiveMillis > 10000;
            if (timeout) {
                break;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Stop waiting and end the task
                Thread.currentThread().interrupt();
                // Restores the interrupt flag before rethrowing so callers further up can still
                // see it.
                throw e;
            }
        }
        // On timeout
        if (timeout) {
            // A timeout still hands any partial history to the callback, with its newest entry as
            // lastItem, before failing; if nothing was received, only the exception is thrown.
            if (this.history.size() > 0) {
                this.callback.onDownloadComplete(this.history, this.history.get(this.history.size() - 1));
            }
            throw new SyncGatt.Exception("Read timeout", null);
        }
        // Clear read flag
        this.updateState("Clearing read flag");
        // The read flag is written only after a complete download; a timeout or the empty-search
        // return leaves it unwritten.
        readFlagChar.setValue(new byte[] { 0x01 });
        gatt.writeCharacteristic(readFlagChar);
        // Done
        this.updateState("Successfully received " + this.history.size() + " items!");
        this.callback.onDownloadComplete(this.history, this.history.get(this.history.size() - 1));
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Matches by object identity against the characteristic fetched in downloadData; until
        // that runs, dataChar is null and notifications are ignored. Every item reuses the clock
        // pair captured at the start.
        if (characteristic == this.dataChar) {
            synchronized (this.history) {
                this.history.add(new HistoryItem(this.frame, this.dataChar.getValue(), this.localTimestamp, this.deviceTimestamp));
            }
            this.callback.onDownloadProgress(this.history.size(), this.toLoad);
            lastReceiveMillis = System.currentTimeMillis();
        }
    }

    private void updateState(String message)
    {
        this.callback.onLogMessage(message);
    }
}
