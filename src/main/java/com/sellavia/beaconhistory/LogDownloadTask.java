/*
 * Runs one log download on an open link. downloadData resolves the characteristics and reads the
 * device clock. It writes record type 1 to the total characteristic, reads back the count and,
 * with a start time, asks the search characteristic how many records lie after it. It then sets
 * the read position, enables notifications and starts a sequential read. Records arrive through
 * onCharacteristicChanged into the shared logs list while downloadData polls its size.
 */
package com.sellavia.beaconhistory;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.zaldaro.utils.SyncGatt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Downloads a device's event log over the history service: record type 1 selects the log where
 * HistoryDownloadTask selects type 0, then the records from the start time on arrive as
 * notifications on the data characteristic.
 */
class LogDownloadTask implements DownloadTask {
    interface Callback {
        void onLogMessage(String message);

        void onDownloadProgress(int current, int total);

        void onDownloadComplete(ArrayList<LogItem> logs);
    }

    private static final UUID HIST_SERVICE = UUID.fromString("00001623-1212-efde-1623-785feabcd127");
    private static final UUID CFG_SERVICE = UUID.fromString("00001523-1212-efde-1523-785feabcd127");
    private static final UUID TIME_CHAR = UUID.fromString("00001528-1212-efde-1523-785feabcd127");
    private static final UUID TOTAL_CHAR = UUID.fromString("00001624-1212-efde-1623-785feabcd127");
    private static final UUID CURRENT_CHAR = UUID.fromString("00001625-1212-efde-1623-785feabcd127");
    private static final UUID DATA_CHAR = UUID.fromString("00001626-1212-efde-1623-785feabcd127");
    private static final UUID SEQREAD_CHAR = UUID.fromString("00001628-1212-efde-1623-785feabcd127");
    private static final UUID SEARCH_CHAR = UUID.fromString("0000162A-1212-efde-1623-785feabcd127");
    private static final UUID NOTIFY_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte LOG_RECORDS = 0x01;

    private final Long startTimestamp;
    private final Callback callback;
    private final ArrayList<LogItem> logs = new ArrayList<>();
    private BluetoothGattCharacteristic dataChar;
    private long localTimestamp;
    private long deviceTimestamp;
    private int toLoad;
    /**
     * Volatile because onCharacteristicChanged writes it while downloadData reads it in its
     * polling loop.
     */
    private volatile long lastReceiveMillis;

    LogDownloadTask(Long startTimestamp, Callback callback) {
        this.startTimestamp = startTimestamp;
        this.callback = callback;
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid) throws SyncGatt.Exception {
        BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(uuid);
        // A missing service and a missing characteristic fail the same way, before anything is
        // written to the device.
        if (c == null) throw new SyncGatt.Exception("Characteristic not found", null);
        return c;
    }

    private static ByteBuffer le(byte[] value) {
        return ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    public void downloadData(SyncGatt gatt) throws Exception {
        BluetoothGattService hist = gatt.getGatt().getService(HIST_SERVICE);
        BluetoothGattCharacteristic timeChar = characteristic(gatt.getGatt().getService(CFG_SERVICE), TIME_CHAR);
        BluetoothGattCharacteristic totalChar = characteristic(hist, TOTAL_CHAR);
        BluetoothGattCharacteristic searchChar = characteristic(hist, SEARCH_CHAR);
        BluetoothGattCharacteristic currentChar = characteristic(hist, CURRENT_CHAR);
        BluetoothGattCharacteristic seqReadChar = characteristic(hist, SEQREAD_CHAR);
        dataChar = characteristic(hist, DATA_CHAR);

        callback.onLogMessage("Reading log time");
        gatt.readCharacteristic(timeChar);
        // whole device seconds, wrapped to the 32 bits of the records' stamps
        deviceTimestamp = (Long.divideUnsigned(le(timeChar.getValue()).getLong(), 1000) & 0xFFFFFFFFL) * 1000;
        // Taken right after the clock read, pairing device time with phone time for LogItem's
        // dating. For the 32-bit wrap: 4_294_968_296_500 ms gives 4_294_968_296 s, masked to 1000
        // s, so 1_000_000 ms.
        localTimestamp = System.currentTimeMillis();

        // Type 1 and a zero byte select the log; the read that follows returns the log's record
        // count.
        totalChar.setValue(new byte[]{LOG_RECORDS, 0});
        gatt.writeCharacteristic(totalChar);
        gatt.readCharacteristic(totalChar);
        // Read as unsigned, so 0xFFFF counts as 65535 records rather than -1.
        int total = le(totalChar.getValue()).getShort() & 0xFFFF;
        toLoad = total;
        // target moves the start time onto the device clock. With device 1_000_000 ms, phone
        // 1_600_000 ms and start 1_300_000 ms it is 700_000, sent as 700 s; a start before the
        // device's zero is sent as 0.
        if (startTimestamp != null && total > 0) {
            long target = deviceTimestamp - (localTimestamp - startTimestamp);
            searchChar.setValue(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(target < 0 ? 0 : (int) (target / 1000)).array());
            gatt.writeCharacteristic(searchChar);
            gatt.readCharacteristic(searchChar);
            // The search answer replaces the total as the number of most recent records to fetch.
            toLoad = le(searchChar.getValue()).getInt();
        }
        callback.onLogMessage("Requesting " + toLoad + " log records");
        if (toLoad > 0) {
            // Reading starts at index total - toLoad: with 50 records and 20 to load, at record
            // 30, so the last 20 are sent.
            currentChar.setValue(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) (total - toLoad)).array());
            gatt.writeCharacteristic(currentChar);
            BluetoothGattDescriptor notify = dataChar.getDescriptor(NOTIFY_DESCRIPTOR);
            notify.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The remote descriptor and the local notification flag are both set before the read
            // count is written to the sequential read characteristic.
            gatt.writeDescriptor(notify);
            gatt.getGatt().setCharacteristicNotification(dataChar, true);
            seqReadChar.setValue(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) toLoad).array());
            gatt.writeCharacteristic(seqReadChar);
            // waits while records come, until 10 s pass without one
            lastReceiveMillis = System.currentTimeMillis();
            // Each arriving record resets lastReceiveMillis, so a long download fails only when it
            // stalls, not when it is slow.
            while (size() < toLoad) {
                if (System.currentTimeMillis() - lastReceiveMillis > 10000) {
                    throw new SyncGatt.Exception("Read timeout", null);
                }
                Thread.sleep(500);
            }
        }
        callback.onLogMessage("Successfully received " + size() + " log records!");
        synchronized (logs) {
            // A copy is handed over while holding the lock, so later notifications can't change
            // the delivered list.
            callback.onDownloadComplete(new ArrayList<>(logs));
        }
    }

    private int size() {
        synchronized (logs) {
            return logs.size();
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications from other characteristics are ignored, as are any that arrive before
        // dataChar is resolved.
        if (characteristic != dataChar) return;
        synchronized (logs) {
            // Each record is dated with the clock pair read at the start of the download.
            logs.add(new LogItem(characteristic.getValue(), localTimestamp, deviceTimestamp));
        }
        lastReceiveMillis = System.currentTimeMillis();
        callback.onDownloadProgress(size(), toLoad);
    }
}
