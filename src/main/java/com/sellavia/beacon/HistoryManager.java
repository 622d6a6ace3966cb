/*
 * Drives history and log downloads from beacons through the beaconhistory library's HistoryManager
 * and forwards the results to the server. A main-thread EventBus subscriber starts a load when a
 * scanned packet reports new data. loadHistory runs on a single-thread executor: it fetches the
 * last sync times from the server, falling back to DBHelper, then asks the library to download
 * history and logs from those times. The library answers through the Callback methods. The two
 * complete callbacks save items and drain the database queues to the server on their own
 * single-thread executors. onLoadComplete and onLoadError remove the entry and post a
 * HistoryDownloadedEvent, and onLoadError may instead queue a retry. currentLoads, keyed by MAC
 * address and locked on itself, is the shared record of which beacons have a load in progress.
 */
package com.sellavia.beacon;

import android.bluetooth.le.ScanRecord;

import com.zaldaro.utils.EncryptionManager;
import com.zaldaro.syossdk.Logger;
import com.zaldaro.utils.SyncGatt;
import com.sellavia.beaconhistory.HistoryItem;
import com.sellavia.beaconhistory.LogItem;
import com.sellavia.beaconhistory.PacketType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryManager implements com.sellavia.beaconhistory.HistoryManager.Callback {

    /**
     * Per-load state: the beacon, the attempts left, the history item count from the latest
     * history completion, and the last error.
     */
    private static class Holder {
        private Beacon beacon;
        private int tries;
        private int items;
        private Exception ex;

        Holder(Beacon beacon) {
            this.beacon = beacon;
            // onDownloadError decrements and then tests, so the count goes 3 to 2 (retry), 2 to 1
            // (retry), 1 to 0 (give up). A load therefore gets at most two retries after its first
            // failure.
            this.tries = 3;
            this.items = 0;
        }

        boolean onDownloadError(Exception ex) {
            this.ex = ex;
            tries--;
            return tries > 0;
        }
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile HistoryManager instance;
    private final Logger log = Logger.getLogger(this);

    /**
     * Declared as HashMap but backed by LinkedHashMap, which keeps insertion order; every access
     * is made while holding the map's own lock.
     */
    private final HashMap<String, Holder> currentLoads = new LinkedHashMap<>();
    /**
     * Each pool has one thread, so load starts run one at a time, and history uploads and log
     * uploads are each sent in order on their own queue.
     */
    private static Executor startExecutor = Executors.newFixedThreadPool(1);
    private static Executor sendExecutor = Executors.newFixedThreadPool(1);
    private static Executor sendLogsExecutor = Executors.newFixedThreadPool(1);

    public static HistoryManager getInstance() {
        if (instance == null) {
            synchronized (HistoryManager.class) {
                if (instance == null) {
                    instance = new HistoryManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registers as the library's callback and as an EventBus subscriber. The singleton keeps both
     * registrations for the life of the process.
     */
    private HistoryManager() {
        com.sellavia.beaconhistory.HistoryManager.addCallback(this);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * True from the moment the executor task puts the MAC in the map until onLoadComplete or a
     * final onLoadError removes it. It is not yet true right after loadHistory is called.
     */
    public  boolean isHistoryLoading(Beacon beacon) {
        synchronized (currentLoads) {
            return currentLoads.containsKey((String) beacon.getProperty(TelemetryProperty.macAddress));
        }
    }

    public void loadHistory(final Beacon beacon) {
        startExecutor.execute(() -> {
            Holder t = new Holder(beacon);
            try {
                // A 300 ms pause before the checks; if the sleep is interrupted, the trace is
                // printed and the load goes on.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Returns before any map entry is made, so a beacon under firmware update is not
            // marked as loading.
            if (OtaUpdateManager.getInstance().isFirmwareUpdating(beacon)) {
                return;
            }
            // The check and the insert share one lock, so the callbacks, which read and remove
            // entries under the same lock, never see a half-registered load.
            synchronized (currentLoads) {
                if (currentLoads.containsKey((String) beacon.getProperty(TelemetryProperty.macAddress))) {
                    return;
                }

                currentLoads.put((String) beacon.getProperty(TelemetryProperty.macAddress), t);
            }

            // Index 0 holds the history start time and index 1 the logs start time.
            Date[] dates = new Date[2];
            try {
                // The server's times are stored locally so the catch branch below has the latest
                // known values.
                dates = BesashiApi.getLastHistoryTime(beacon).execute();
                DBHelper.setLastHistoryTime(BeaconSDKInt.getContext(), beacon, dates[0]);
                DBHelper.setLastLogsTime(BeaconSDKInt.getContext(), beacon, dates[1]);
            } catch (Exception ex) {
                log.e(ex);

                dates[0] = DBHelper.getLastHistoryTime(BeaconSDKInt.getContext(), beacon);
                dates[1] = DBHelper.getLastLogsTime(BeaconSDKInt.getContext(), beacon);
            }

            android.bluetooth.le.ScanRecord scanRecord = beacon.getProperty(TelemetryProperty.rawScanRecord);

            String token = null;

            // Both downloads are started; the library reports progress, completion and errors per
            // MAC through the Callback methods below.
            com.sellavia.beaconhistory.HistoryManager.downloadHistory(BeaconSDKInt.getContext(), scanRecord, (int) beacon.getProperty(TelemetryProperty.rssi),
            (String) beacon.getProperty(TelemetryProperty.macAddress), token, dates[0].getTime(), (EncryptionManager) beacon.getProperty(TelemetryProperty.encryptionManager), null);

            com.sellavia.beaconhistory.HistoryManager.downloadLogs(BeaconSDKInt.getContext(), scanRecord, (int) beacon.getProperty(TelemetryProperty.rssi),
            (String) beacon.getProperty(TelemetryProperty.macAddress), token, dates[1].getTime(), (EncryptionManager) beacon.getProperty(TelemetryProperty.encryptionManager), null);
        });
    }

    /**
     * Retry path. A non-null retryHolder is already in currentLoads, so the duplicate check is skipped and
     * its remaining tries carry over. There is no delay or firmware check here.
     */
    void loadHistory(Beacon beacon, Holder retryHolder) {
        startExecutor.execute(() -> {
            Holder holder = retryHolder;
            if (retryHolder == null) {
                holder = new Holder(beacon);

                synchronized (currentLoads) {
                    if (currentLoads.containsKey((String) beacon.getProperty(TelemetryProperty.macAddress))) {
                        return;
                    }

                    currentLoads.put((String) beacon.getProperty(TelemetryProperty.macAddress), holder);
                }
            }

            Date[] dates = new Date[2];
            try {
                dates = BesashiApi.getLastHistoryTime(beacon).execute();
                DBHelper.setLastHistoryTime(BeaconSDKInt.getContext(), beacon, dates[0]);
                DBHelper.setLastLogsTime(BeaconSDKInt.getContext(), beacon, dates[1]);
            } catch (Exception ex) {
                log.e(ex);

                dates[0] = DBHelper.getLastHistoryTime(BeaconSDKInt.getContext(), beacon);
                dates[1] = DBHelper.getLastLogsTime(BeaconSDKInt.getContext(), beacon);
            }

            android.bluetooth.le.ScanRecord scanRecord = beacon.getProperty(TelemetryProperty.rawScanRecord);

            String token = null;

            com.sellavia.beaconhistory.HistoryManager.downloadHistory(BeaconSDKInt.getContext(), scanRecord, (int) beacon.getProperty(TelemetryProperty.rssi),
                    (String) beacon.getProperty(TelemetryProperty.macAddress), token, dates[0].getTime(), (EncryptionManager) beacon.getProperty(TelemetryProperty.encryptionManager), null);

            com.sellavia.beaconhistory.HistoryManager.downloadLogs(BeaconSDKInt.getContext(), scanRecord, (int) beacon.getProperty(TelemetryProperty.rssi),
                    (String) beacon.getProperty(TelemetryProperty.macAddress), token, dates[1].getTime(), (EncryptionManager) beacon.getProperty(TelemetryProperty.encryptionManager), null);
        });
    }

    /**
     * onLoadError treats a SyncGatt.InterruptedException as final and posts the event without
     * retrying.
     */
    void interrupt(Beacon beacon) {
        com.sellavia.beaconhistory.HistoryManager.interrupt((String) beacon.getProperty(TelemetryProperty.macAddress));
    }

    /*******************************************************************************************************************************************************************************
     *                                                               Implementation
     ******************************************************************************************************************************************************************************/

    @Override
    public void onHistoryLoadProgress(String deviceMac, int current, int total) {
        //pass
    }

    @Override
    public void onLogLoadProgress(String deviceMac, int current, int total) {
        //pass
    }

    /**
     * Ignores MACs with no entry, and records the item count that onLoadComplete later puts in the
     * event.
     */
    @Override
    public void onHistoryLoadComplete(String deviceMac, ArrayList<HistoryItem> historyItems, String token) {
        Holder t;
        synchronized (currentLoads) {
            if (!currentLoads.containsKey(deviceMac)) return;
            t = currentLoads.get(deviceMac);
            t.items = historyItems.size();
        }

        // Saves the new items, then sends queued records one at a time. Each record is cleared
        // only after its send returns, so an exception stops the loop and leaves the rest queued
        // for the next completion.
        sendExecutor.execute(() -> {
            try {
                DBHelper.saveHistory(BeaconSDKInt.getContext(), t.beacon, historyItems);
                DBHistoryElement history = DBHelper.getHistoryToSend(BeaconSDKInt.getContext());
                while (history != null) {
                    BesashiApi.sendHistory(history).execute();
                    DBHelper.clearHistory(BeaconSDKInt.getContext(), history);
                    history = DBHelper.getHistoryToSend(BeaconSDKInt.getContext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    @Override
    public void onLogLoadComplete(String deviceMac, ArrayList<LogItem> logItems, String token) {
        Holder t;
        synchronized (currentLoads) {
            if (!currentLoads.containsKey(deviceMac)) return;
            t = currentLoads.get(deviceMac);
        }

        // Same save-then-drain pattern as history, on a separate executor so log uploads never
        // wait behind history uploads.
        sendLogsExecutor.execute(() -> {
            try {
                DBHelper.saveLogs(BeaconSDKInt.getContext(), t.beacon, logItems);
                DBLogElement logElement = DBHelper.getLogsToSend(BeaconSDKInt.getContext());
                while (logElement != null) {
                    BesashiApi.sendLog(logElement).execute();
                    DBHelper.clearLogs(BeaconSDKInt.getContext(), logElement);
                    logElement = DBHelper.getLogsToSend(BeaconSDKInt.getContext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Removes the entry and posts a success event with a null exception. items stays 0 if no
     * history completion came for this load.
     */
    @Override
    public void onLoadComplete(String deviceMac) {
        Holder t;
        synchronized (currentLoads) {
            if (!currentLoads.containsKey(deviceMac)) return;
            t = currentLoads.remove(deviceMac);
        }

        new HistoryDownloadedEvent(t.beacon, null, t.items).post();
    }

    @Override
    public void onLoadError(String deviceMac, Exception e) {
        Holder t;
        boolean retry;
        synchronized (currentLoads) {
            if (!currentLoads.containsKey(deviceMac)) return;
            t = currentLoads.get(deviceMac);

            // An interrupted load ends at once, with the entry removed and the error event posted,
            // and no try is spent.
            if (e instanceof SyncGatt.InterruptedException) {
                new HistoryDownloadedEvent(t.beacon, e, t.items).post();
                currentLoads.remove(deviceMac);
                return;
            }

            // Uses up one try. The entry is removed only when no tries are left, so
            // isHistoryLoading stays true across retries.
            retry = t.onDownloadError(e);
            if (!retry) {
                currentLoads.remove(deviceMac);
            }
        }

        // The retry is queued outside the lock and reuses this Holder, so its remaining tries
        // carry into the next attempt.
        if (retry) { //try again
            loadHistory(t.beacon, t);
        } else {
            // Final failure: the event carries the last exception and whatever item count was
            // recorded.
            new HistoryDownloadedEvent(t.beacon, e, t.items).post();
        }
    }

    @Override
    public void onFwUpdateEvent(String deviceMac, String event, String message) {
        //pass
    }

    @Override
    public void onFwUpdateComplete(String deviceMac, com.sellavia.beaconhistory.HistoryManager.DeviceInfo deviceInfo) {
        //pass
    }

    @Override
    public void onFwUpdateProgress(String deviceMac, int progress) {
        //pass
    }

    @Override
    public void onLogEvent(String tag, String msg) {
        log.d(tag + ": " + msg);
    }

    /**
     * Acts only on updates that came from scanning rather than from the server, and only for
     * beacons with auto history enabled in Settings.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBeaconUpdatedEvent(BeaconManager.BeaconUpdatedEvent event) {
        if (!event.isFromServer()) {
            if (!Settings.isDeviceAutoHistoryEnabled(event.getBeacon())) return;
            // history check
            PacketType packetType = com.sellavia.beaconhistory.HistoryManager.checkBLEPacket((android.bluetooth.le.ScanRecord) event.getBeacon().getProperty(TelemetryProperty.rawScanRecord),
                    (String) event.getBeacon().getProperty(TelemetryProperty.macAddress));
            if (packetType == PacketType.newDataAvailable) {
                // Repeated packets are absorbed by the duplicate check in loadHistory.
                loadHistory(event.getBeacon());
            }
        }
    }

    /*******************************************************************************************************************************************************************************
     *                                                               Event
     ******************************************************************************************************************************************************************************/

    public static class HistoryDownloadedEvent extends BaseEvent {
        /**
         * ex is null on success; items is the history count from the latest history completion for
         * that load.
         */
        private Beacon beacon;
        private Exception ex;
        private int items;

        /**
         * The constructor is package-private, so these events are created only within this
         * package.
         */
        HistoryDownloadedEvent(Beacon beacon, Exception e, int items) {
            this.beacon = beacon;
            this.ex = e;
            this.items = items;
        }

        public Beacon getBeacon() {
            return beacon;
        }

        public Exception getException() {
            return ex;
        }

        public int getItems() {
            return items;
        }
    }

}
