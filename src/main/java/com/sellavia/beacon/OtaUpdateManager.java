/*
 * Singleton registered on EventBus that coordinates firmware downloads and OTA upgrades. A request
 * event is saved to the database and starts a download if its firmware is missing locally. Beacon
 * update events are checked at most every 30 s per MAC address. When a pending request and its
 * firmware are found, the MAC is claimed in currentUpgrades and the upgrade runs on a
 * single-thread executor with an updater chosen by protocol. Success posts a notification; failure
 * records a growing retry delay in the database. Fixed pools bound how much of each kind of work
 * runs at once.
 */
package com.sellavia.beacon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import com.zaldaro.syossdk.Logger;
import com.zaldaro.utils.firmware.BgOtaUpdater;
import com.zaldaro.utils.firmware.OtaFirmware;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtaUpdateManager {
    /**
     * Milliseconds between update checks for one beacon.
     */
    private static final Integer BEACON_UPDATE_CHECK_INTERVAL = 30 * 1000;
    /**
     * Volatile so that double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile OtaUpdateManager instance;
    private static final String NOTIFICATION_CHANNEL = "ota";

    private static Executor requestSaveExecutor = Executors.newFixedThreadPool(3);
    private static Executor requestCheckExecutor = Executors.newFixedThreadPool(3);
    private static Executor fwDownloadExecutor = Executors.newFixedThreadPool(2);
    /**
     * Single thread, so upgrades run one after another.
     */
    private static Executor fwUpdateExecutor = Executors.newFixedThreadPool(1);

    private final Logger log = Logger.getLogger(this);
    /**
     * Firmware ids being downloaded; stops the same id from being fetched twice at once.
     */
    private final HashSet<Long> currentFirmwareDownloads = new HashSet<>();
    /**
     * Keyed by MAC; an entry marks a beacon as upgrading from its claim in onBeaconUpdatedEvent
     * until the update task ends.
     */
    private final LinkedHashMap<String, Pair<Beacon, DBHelper.BeaconOtaRequest>> currentUpgrades = new LinkedHashMap<>();

    /**
     * Earliest time, in epoch milliseconds, at which each MAC may be checked again.
     */
    private final LinkedHashMap<String, Long> updateCheckDelay = new LinkedHashMap<>();

    /**
     * Registers with EventBus only if not already registered.
     */
    private OtaUpdateManager() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public static OtaUpdateManager getInstance() {
        if (instance == null) {
            synchronized (OtaUpdateManager.class) {
                if (instance == null) {
                    instance = new OtaUpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * True while the beacon's MAC is claimed for an upgrade.
     */
    public boolean isFirmwareUpdating(final Beacon b) {
        synchronized (currentUpgrades) {
            return currentUpgrades.containsKey(b.getProperty(TelemetryProperty.macAddress));
        }
    }

    /**
     * The duplicate check runs inside the task, so a second request for an id already being
     * fetched returns at once. Removing the id in finally allows a later retry after a failure.
     */
    private void downloadFirmware(final long fwId) {
        fwDownloadExecutor.execute(() -> {
            synchronized (currentFirmwareDownloads) {
                if (currentFirmwareDownloads.contains(fwId)) return;
                currentFirmwareDownloads.add(fwId);
            }
            try {
                OtaFirmware res = BesashiApi.getFirmware(fwId).execute();
                DBHelper.saveFirmware(BeaconSDKInt.getContext(), res);
            } catch (Exception e) {
                log.noticeError(e);
            } finally {
                synchronized (currentFirmwareDownloads) {
                    currentFirmwareDownloads.remove(fwId);
                }
            }
        });
    }

    /**
     * Reports the start to the server, runs a blocking upgrade with an updater picked by the
     * protocol class and an empty progress callback, then posts a completion notification.
     */
    private void updateFirmware(final Beacon beacon, final Pair<DBHelper.BeaconOtaRequest, OtaFirmware> fw) {
        fwUpdateExecutor.execute(() -> {
            try {
                Log.d("fwOtaReq", String.format("Starting update for %s-%s", fw.first.getNamespaceId(), fw.first.getInstanceId()));
                BesashiApi.shouldPerformOta(beacon, fw.first).execute();
                // The protocol property holds a class object, compared with the protocol classes.
                if (beacon.getDecryptedProperty(TelemetryProperty.protocol).equals(RepeaterProtocol.class)) {
                    new BgOtaUpdaterRepeater(beacon, fw.second, false).doUpgrade(p -> {
                    });
                } else if (beacon.getDecryptedProperty(TelemetryProperty.protocol).equals(NodeProtocol.class)) {
                    new BgOtaUpdaterNode(beacon, fw.second, false).doUpgrade(p -> {
                    });
                } else {
                    new BgOtaUpdater((ScanRecord) beacon.getProperty(TelemetryProperty.rawScanRecord), (String) beacon.getProperty(TelemetryProperty.macAddress), BeaconSDKInt.getContext(), fw.second, false).doUpgrade(p -> {
                    });
                }
                NotificationManager notificationManager =
                        (NotificationManager) BeaconSDKInt.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // Notification id: namespace and instance strings are joined, parsed as hex,
                    // and cut to an int. Example: "0A" + "01" gives 0x0A01 = 2561.
                    notificationManager.notify(
                            (int) Long.parseLong((String) beacon.getProperty(TelemetryProperty.namespace_id) + (String) beacon.getProperty(TelemetryProperty.instance_id), 16),
                            getUpdatedNotification(beacon)
                    );
                }
            } catch (Exception e) {
                log.noticeError(e);
                // Backoff: tryCount is capped at 10, and the next try is tryCount minutes away.
                // The first failure waits 1 min, the third 3 min, and at most 10 min.
                fw.first.setTryCount(Math.min(fw.first.getTryCount() + 1, 10));
                fw.first.setNextTryTime(System.currentTimeMillis() + fw.first.getTryCount() * 60000);
                try {
                    DBHelper.updateOtaRequest(BeaconSDKInt.getContext(), fw.first);
                } catch (Exception e1) {
                    log.noticeError(e1);
                }
            } finally {
                // The MAC is always released, so a later check can start again.
                synchronized (currentUpgrades) {
                    currentUpgrades.remove(beacon.getProperty(TelemetryProperty.macAddress));
                }
            }
        });
    }

    /**
     * On Android O and later it creates the "ota" channel before building. The builder gets the
     * app name as its channel id, but setChannelId then replaces it with "ota".
     */
    private Notification getUpdatedNotification(Beacon beacon) {
        final Context context = BeaconSDKInt.getContext();
        final String channelId = NOTIFICATION_CHANNEL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        context.getString(R.string.ota_channel_name), NotificationManager.IMPORTANCE_HIGH);
                channel.setLightColor(context.getColor(R.color.sellavia_colorPrimary));
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(channel);
            }
        }

        final Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_larger_logo);
        return new NotificationCompat.Builder(context, context.getString(R.string.app_name))
                .setContentTitle("Acme OTA complete")
                .setContentText(String.format("Beacon %s-%s is updated to the new firmware version!", beacon.getProperty(TelemetryProperty.namespace_id), beacon.getProperty(TelemetryProperty.instance_id)))
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.drawable.ic_notification)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setChannelId(channelId)
                .build();
    }

    /**
     * EventBus runs this on a background thread, and the work is handed on to requestSaveExecutor.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onOtaUpdateRequestEvent(final OtaUpdateRequestEvent ev) {
        Log.d("fwOtaReq", String.format("%s-%s (%s) from v%d to %d", ev.request.getNamespaceId(), ev.request.getInstanceId(), ev.request.getMacAddress(), ev.request.getCurrentFwVersion(), ev.request.getNewFwId()));
        requestSaveExecutor.execute(() -> {
            try {
                // Only a positive firmware id triggers a download, and that download is queued
                // without waiting. The request is saved either way.
                if (ev.request.getNewFwId() > 0) {
                    if (!DBHelper.isFirmwareExists(BeaconSDKInt.getContext(), ev.request.getNewFwId()))
                        downloadFirmware(ev.request.getNewFwId());
                }
                DBHelper.saveOtaRequest(BeaconSDKInt.getContext(), ev.request);
            } catch (Exception e) {
                log.noticeError(e);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onBeaconUpdatedEvent(final BeaconManager.BeaconUpdatedEvent ev) {
        requestCheckExecutor.execute(() -> {
            try {
                // Skips the check while history for this beacon is loading.
                if (HistoryManager.getInstance().isHistoryLoading(ev.getBeacon())) return;

                final String bkey = ev.getBeacon().getProperty(TelemetryProperty.macAddress);
                // The first sighting records the next allowed time and goes ahead; later ones
                // before that time return. Example: first event at t=0 sets 30000, an event at
                // 12000 returns, and one at 31000 goes ahead and sets 61000.
                synchronized (updateCheckDelay) {
                    if (!updateCheckDelay.containsKey(bkey)) {
                        updateCheckDelay.put(bkey, System.currentTimeMillis() + BEACON_UPDATE_CHECK_INTERVAL);
                    } else {
                        if (System.currentTimeMillis() < updateCheckDelay.get(bkey)) return;
                        updateCheckDelay.put(bkey, System.currentTimeMillis() + BEACON_UPDATE_CHECK_INTERVAL);
                    }
                }

                Log.d("fwOtaReq", String.format("checking for update for %s-%s", ev.getBeacon().getProperty(TelemetryProperty.namespace_id), ev.getBeacon().getProperty(TelemetryProperty.instance_id)));
                Pair<DBHelper.BeaconOtaRequest, OtaFirmware> fw;
                // Lookup and claim happen under one lock, so two concurrent checks for the same
                // MAC cannot both start an upgrade.
                synchronized (currentUpgrades) {
                    if (currentUpgrades.containsKey(bkey)) return;
                    fw = DBHelper.getOtaRequest(BeaconSDKInt.getContext(), ev.getBeacon());
                    // With no firmware in the result there is nothing to flash yet, so it waits
                    // for a later check.
                    if (fw.second == null) return;
                    currentUpgrades.put(bkey, new Pair<>(ev.getBeacon(), fw.first));
                }
                updateFirmware(ev.getBeacon(), fw);
            } catch (Exception e) {
                log.noticeError(e);
            }
        });
    }

    /**
     * Event that carries an OTA request; its constructor is package-private, so only this package
     * can create it.
     */
    public static class OtaUpdateRequestEvent extends BaseEvent {
        private DBHelper.BeaconOtaRequest request;

        OtaUpdateRequestEvent(final DBHelper.BeaconOtaRequest request) {
            this.request = request;
        }

        public DBHelper.BeaconOtaRequest getRequest() {
            return request;
        }
    }
}
