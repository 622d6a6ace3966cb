/*
 * Throttles beacon telemetry updates into serialized records and writes them to the database on a
 * background thread. A lazily created singleton subscribes to the default EventBus. Each
 * non-server update that carries a sequence number is checked against the last saved capture for
 * its beacon, with dongle updates and other protocols kept in separate maps, and accepted updates
 * are appended to a shared byte buffer. The save routine moves that buffer into one background
 * job. After each job the main thread posts a saved event and calls the save routine again 300 ms
 * later, so entries left behind get another try.
 */
package com.sellavia.beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PersistentManager {
    /**
     * Time and sequence number of the last record saved for one beacon, used as the baseline for
     * the next save decision.
     */
    private class Capture {
        public Long updateTime;
        public Integer sequenceNumber;

        public Capture(Long updateTime, Integer sequenceNumber) {
            this.updateTime = updateTime;
            this.sequenceNumber = sequenceNumber;
        }
    }

    private final static int DONGLE_SEQUENCE_NUMBER_PERIOD = 2550000; //ms
    private final static int DONGLE_SAVE_MAX_PERIOD = 40000; //ms

    private final Context ctx;
    private static volatile PersistentManager instance;
    /**
     * Last saved capture per beacon, for non-dongle and dongle updates respectively; both are only
     * touched inside the synchronized event handler.
     */
    private final LinkedHashMap<Beacon, Capture> beaconCaptures = new LinkedHashMap<>();
    private final LinkedHashMap<Beacon, Capture> dongleCaptures = new LinkedHashMap<>();
    /**
     * Pending serialized records, shared with the executor thread, so every access locks on the
     * list itself.
     */
    private final ArrayList<byte[]> toWrite = new ArrayList<>();
    /**
     * A single worker thread means batches are written one after another in submission order.
     */
    private final ThreadPoolExecutor dbSaveExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(1);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static PersistentManager getInstance() {
        if (instance == null) {
            synchronized (PersistentManager.class) {
                if (instance == null) {
                    instance = new PersistentManager(BeaconSDKInt.getContext());
                }
            }
        }
        return instance;
    }

    private PersistentManager(Context ctx) {
        this.ctx = ctx;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    public static class BeaconsSavedEvent extends BaseEvent {}

    @Subscribe
    public synchronized void onBeaconUpdatedEvent(BeaconManager.BeaconUpdatedEvent event) {
        if (event.isFromServer()) {
            return;
        }
        Beacon beacon = event.getBeacon();
        Messages.ProtocolType pt = event.getProtocolId();
        Telemetry telemetry = beacon.getTelemetryOfProtocol(pt);
        if (telemetry == null) {
            return;
        }
        Integer seqNum = telemetry.get(TelemetryProperty.sequence);
        if (seqNum == null) {
            return;
        }

        // True when global capture is on and applies either to all devices or to this beacon's
        // realtime setting; it bypasses every throttle below.
        boolean allPacketsCaptureEnabled = Settings.isAllPacketsCaptureEnabled() && (Settings.isAllPacketsForAllDevicecsEnabled() || Settings.isDeviceRealtimeEnabled(beacon));
        // Example: beacon capture at 1000 ms with sequence 7, last dongle capture at 5000 ms with
        // sequence 6, dongle update at 10000 ms with sequence 7; the 5000 ms gap is under 40000,
        // but 9000 ms is within the period and 7 matches the beacon's sequence and not the
        // dongle's, so it is saved.
        if (pt == Messages.ProtocolType.SYOS_DONGLE) {
            // Also save when the dongle reports the beacon's recent sequence number for the first time.
            if (allPacketsCaptureEnabled || !dongleCaptures.containsKey(beacon) || beacon.getUpdateTime() - dongleCaptures.get(beacon).updateTime >= DONGLE_SAVE_MAX_PERIOD ||
                    beaconCaptures.containsKey(beacon) && dongleCaptures.containsKey(beacon) &&
                    beacon.getUpdateTime() - beaconCaptures.get(beacon).updateTime <= DONGLE_SEQUENCE_NUMBER_PERIOD && seqNum.equals(beaconCaptures.get(beacon).sequenceNumber) &&
                    !seqNum.equals(dongleCaptures.get(beacon).sequenceNumber)) {
                Capture dongleCapture = new Capture(beacon.getUpdateTime(), seqNum);
                dongleCaptures.put(beacon, dongleCapture);
                synchronized (toWrite) {
                    toWrite.add(beacon.serialize(pt).toByteArray());
                }
                doSave();
            }
        }
        else {
            // A beacon with no capture yet is always saved once; after that only when the
            // configured period has elapsed since its last save.
            if (allPacketsCaptureEnabled || !beaconCaptures.containsKey(beacon) || beacon.getUpdateTime() - beaconCaptures.get(beacon).updateTime >= Settings.getBeaconSavePeriod()) {
                Capture capture = new Capture(beacon.getUpdateTime(), seqNum);
                beaconCaptures.put(beacon, capture);
                synchronized (toWrite) {
                    toWrite.add(beacon.serialize(pt).toByteArray());
                }
                doSave();
            }
        }
    }

    private void doSave() {
        synchronized (toWrite) {
            if (toWrite.size() == 0) {
                return;
            }
            // Records skipped here stay in the buffer until a later call, such as the delayed
            // retry, drains them.
            if (dbSaveExecutor.getQueue().size() > 3) {
                return; // too many saves already queued
            }
            // Copying and clearing under the lock lets new records keep arriving while the job
            // writes this batch.
            final ArrayList<byte[]> toSave = new ArrayList(toWrite);
            toWrite.clear();
            dbSaveExecutor.submit(() -> {
                try {
                    DBHelper.addMessages(ctx, toSave);
                } catch (Exception e) {
                    // A failed batch goes back into the buffer so the rescheduled call below
                    // retries it.
                    synchronized (toWrite) {
                        toWrite.addAll(toSave);
                    }
                }
                // Runs after success or failure, posting the event and the delayed retry on the
                // main looper.
                mainHandler.post(() -> {
                    new BeaconsSavedEvent().post();
                    mainHandler.postDelayed(this::doSave, 300);
                });
            });
        }
    }
}
