/*
 * Public entry point for downloading a device's history and event log. downloadHistory and
 * downloadLogs pass a task factory to enqueue, which first parses the advertisement into a
 * DeviceFrame. enqueue then appends the built task to the device's Connection, or creates a
 * Connection and runs a BeaconConnectionTask for it on a cached thread pool. The worker pulls
 * tasks through getNextTask, and an empty queue also removes the Connection from the static
 * connections map. That map, guarded by its own monitor, is the state shared between callers and
 * worker threads, and results, progress and log lines go to every registered Callback.
 */
package com.sellavia.beaconhistory;

import android.bluetooth.le.ScanRecord;
import android.content.Context;

import com.zaldaro.utils.BatteryFrameParser;
import com.zaldaro.utils.BeaconFrameParser;
import com.zaldaro.utils.BeaconFrameV2Parser;
import com.zaldaro.utils.DeviceFrame;
import com.zaldaro.utils.DongleFrameParser;
import com.zaldaro.utils.EncryptionManager;
import com.zaldaro.utils.ParseException;
import com.zaldaro.utils.ProtocolType;
import com.zaldaro.utils.SyosDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Downloads the history and the event log of devices in range. Downloads asked for one device
 * share one connection: a download asked for while the device's connection runs is queued on it.
 * Everything is reported to the registered callbacks, keyed by the device's MAC address.
 */
public class HistoryManager {
    /**
     * Manufacturer id under which the scan record carries the device frame, both for
     * checkBLEPacket and parseFrame.
     */
    private static final int MANUFACTURER_ID = 0x59;

    public interface Callback {
        void onHistoryLoadProgress(String deviceMac, int current, int total);

        void onLogLoadProgress(String deviceMac, int current, int total);

        void onHistoryLoadComplete(String deviceMac, ArrayList<HistoryItem> historyItems, String token);

        void onLogLoadComplete(String deviceMac, ArrayList<LogItem> logItems, String token);

        /** every download of the connection has ended */
        void onLoadComplete(String deviceMac);

        void onLoadError(String deviceMac, Exception e);

        void onFwUpdateEvent(String deviceMac, String event, String message);

        void onFwUpdateComplete(String deviceMac, DeviceInfo deviceInfo);

        void onFwUpdateProgress(String deviceMac, int progress);

        void onLogEvent(String tag, String message);
    }

    /**
     * What a device reports of itself after a firmware update. This library runs no firmware
     * update, so it reports none.
     */
    public static class DeviceInfo {
    }

    /**
     * Copy-on-write, so callbacks can be added while worker threads are iterating over the list.
     */
    private static final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * One Connection per MAC; every access to this map and to a Connection's tasks list happens
     * while holding this map's lock.
     */
    private static final HashMap<String, Connection> connections = new HashMap<>();
    private static final Executor executor = Executors.newCachedThreadPool();

    /**
     * One device's link and the downloads waiting for it.
     */
    private static class Connection implements BeaconConnectionTask.Callback {
        private final String mac;
        private final LinkedList<DownloadTask> tasks = new LinkedList<>();
        /**
         * Assigned in enqueue before the Connection is put in the map, both under the lock, so
         * interrupt never reads it as null.
         */
        private BeaconConnectionTask task;

        Connection(String mac) {
            this.mac = mac;
        }

        @Override
        public DownloadTask getNextTask() {
            // Taking the next task and removing the entry happen under one lock. A download
            // enqueued at the same time therefore either lands in this queue before the check or
            // finds no entry and starts a new Connection, never one that has already ended.
            synchronized (connections) {
                if (tasks.isEmpty()) {
                    connections.remove(mac);
                    return null;
                }
                return tasks.removeFirst();
            }
        }

        @Override
        public void onLogMessage(String message) {
            log(mac, message);
        }

        @Override
        public void onDownloadComplete() {
            for (Callback cb : callbacks) cb.onLoadComplete(mac);
        }

        @Override
        public void onDownloadError(Exception e) {
            synchronized (connections) {
                // Removes only its own entry, so an error on an ended link doesn't drop a newer
                // Connection for the same MAC.
                if (connections.get(mac) == this) connections.remove(mac);
            }
            for (Callback cb : callbacks) cb.onLoadError(mac, e);
        }

        @Override
        public void onConnectionStarted() {
            log(mac, "Connection started");
        }
    }

    public static void addCallback(Callback callback) {
        // addIfAbsent keeps one registration per callback object, so each event reaches it once.
        callbacks.addIfAbsent(callback);
    }

    private static void log(String mac, String message) {
        for (Callback cb : callbacks) cb.onLogEvent(mac, message);
    }

    /**
     * Downloads the history records from sinceMs on, at most maxRecords of them when given.
     */
    public static void downloadHistory(Context ctx, ScanRecord scanRecord, int rssi, String mac, String token, long sinceMs,
                                       EncryptionManager encManager, Integer maxRecords) {
        // The lambda runs inside enqueue only after the frame has parsed; a parse error reaches
        // onLoadError and no task is built.
        enqueue(ctx, scanRecord, mac, encManager, frame -> new HistoryDownloadTask(frame, maxRecords, sinceMs, new HistoryDownloadTask.Callback() {
            @Override
            public void onDownloadStarted() {
                log(mac, "History download started");
            }

            @Override
            public void onLogMessage(String message) {
                log(mac, message);
            }

            @Override
            public void onDownloadProgress(int current, int total) {
                for (Callback cb : callbacks) cb.onHistoryLoadProgress(mac, current, total);
            }

            @Override
            public void onDownloadComplete(ArrayList<HistoryItem> history, HistoryItem lastItem) {
                // The caller's token is passed back unchanged with the result; lastItem is not
                // forwarded.
                for (Callback cb : callbacks) cb.onHistoryLoadComplete(mac, history, token);
            }
        }));
    }

    /**
     * Downloads the event log records from sinceMs on.
     */
    public static void downloadLogs(Context ctx, ScanRecord scanRecord, int rssi, String mac, String token, long sinceMs,
                                    EncryptionManager encManager, Integer maxRecords) {
        // LogDownloadTask takes only sinceMs, as a start time in phone milliseconds; the frame is
        // parsed for the connection, not for the task.
        enqueue(ctx, scanRecord, mac, encManager, frame -> new LogDownloadTask(sinceMs, new LogDownloadTask.Callback() {
            @Override
            public void onLogMessage(String message) {
                log(mac, message);
            }

            @Override
            public void onDownloadProgress(int current, int total) {
                for (Callback cb : callbacks) cb.onLogLoadProgress(mac, current, total);
            }

            @Override
            public void onDownloadComplete(ArrayList<LogItem> logs) {
                for (Callback cb : callbacks) cb.onLogLoadComplete(mac, logs, token);
            }
        }));
    }

    /**
     * Queues the task made for the device's frame on the device's connection, and starts the
     * connection when none runs.
     */
    private static void enqueue(Context ctx, ScanRecord scanRecord, String mac, EncryptionManager encManager,
                                Function<DeviceFrame, DownloadTask> newTask) {
        DeviceFrame frame;
        try {
            frame = parseFrame(scanRecord, mac, encManager);
        } catch (Exception e) {
            for (Callback cb : callbacks) cb.onLoadError(mac, e);
            return;
        }
        // Built outside the lock, so constructing a task doesn't hold up other callers or the
        // worker's getNextTask.
        DownloadTask task = newTask.apply(frame);
        synchronized (connections) {
            Connection connection = connections.get(mac);
            // A running link takes the task at the end of its queue; the descriptor and encManager
            // from the call that created the Connection stay in use, not this call's.
            if (connection != null) {
                connection.tasks.add(task);
                return;
            }
            connection = new Connection(mac);
            connection.tasks.add(task);
            // The Connection is the task's callback, which is how the worker reaches the queue and
            // the callbacks.
            connection.task = new BeaconConnectionTask(frame.getDescriptor(), encManager, ctx, mac, connection);
            connections.put(mac, connection);
            executor.execute(connection.task);
        }
    }

    /**
     * Ends the device's connection; its downloads end with SyncGatt.InterruptedException.
     */
    public static void interrupt(String mac) {
        synchronized (connections) {
            Connection connection = connections.get(mac);
            // Only signals the task; the entry leaves the map later, when the worker reports an
            // error or finds the queue empty.
            if (connection != null) connection.task.interrupt();
        }
    }

    public static boolean isLoadInProgress(String mac) {
        synchronized (connections) {
            // True from enqueue until the queue runs dry or an error is reported, including while
            // the link is still being set up.
            return connections.containsKey(mac);
        }
    }

    /**
     * Reads the history flag of a device's advertisement, without decrypting it.
     */
    public static PacketType checkBLEPacket(ScanRecord scanRecord, String mac) {
        byte[] data = scanRecord == null ? null : scanRecord.getManufacturerSpecificData(MANUFACTURER_ID);
        // Only 24-byte frames of the four protocols that keep a history are judged; anything else,
        // including a missing record, is unknown.
        if (data == null || data.length != 24 || !hasHistory(ProtocolType.valueOf(data))) {
            return PacketType.unknown;
        }
        // A frame whose history flag is set means a phone has read everything, so noNewData;
        // otherwise newDataAvailable.
        return SyosDescriptor.advParse(data, mac).isHistoryRead() ? PacketType.noNewData : PacketType.newDataAvailable;
    }

    private static boolean hasHistory(ProtocolType type) {
        return type == ProtocolType.SYOS_BEACON || type == ProtocolType.SYOS_BEACON_V2
                || type == ProtocolType.SYOS_DONGLE || type == ProtocolType.SYOS_BATTERY;
    }

    private static DeviceFrame parseFrame(ScanRecord scanRecord, String mac, EncryptionManager encManager) throws Exception {
        byte[] data = scanRecord == null ? null : scanRecord.getManufacturerSpecificData(MANUFACTURER_ID);
        // The length is checked before ProtocolType.valueOf sees the data; missing or shorter data
        // is reported as no device frame.
        if (data == null || data.length < 4) {
            throw new ParseException("No device frame");
        }
        ProtocolType type = ProtocolType.valueOf(data);
        // The same four protocols as hasHistory, each with its own parser taking the caller's
        // EncryptionManager.
        if (type == ProtocolType.SYOS_BEACON) return new BeaconFrameParser(encManager).parse(data, mac);
        if (type == ProtocolType.SYOS_BEACON_V2) return new BeaconFrameV2Parser(encManager).parse(data, mac);
        if (type == ProtocolType.SYOS_DONGLE) return new DongleFrameParser(encManager).parse(data, mac);
        if (type == ProtocolType.SYOS_BATTERY) return new BatteryFrameParser(encManager).parse(data, mac);
        throw new ParseException("The device keeps no history");
    }
}
