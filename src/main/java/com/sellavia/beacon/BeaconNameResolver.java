/*
 * Fetches display names for beacons. On a new beacon it applies any name DBHelper already stored,
 * queues the beacon, and records the beacon's update time. Later update events queue it again once
 * five minutes of beacon update time have passed. doRequest feeds a single-thread executor. Each
 * task waits one second so that queued beacons share a batch, then drains the queue and asks
 * BesashiApi for names. It applies each name with an update event, saves the names, and schedules
 * another doRequest ten seconds later on the main thread. A failed batch goes back into the queue.
 */
package com.sellavia.beacon;

import android.os.Handler;
import android.os.Looper;

import com.zaldaro.syossdk.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BeaconNameResolver {
    /**
     * 300000 ms, compared against beacon update times, not wall-clock time.
     */
    private static final int NAME_UPDATE_PERIOD = 1000 * 60 * 5;

    private static volatile BeaconNameResolver instance;

    /**
     * Guarded by its own monitor. Duplicates are avoided with contains, which relies on Beacon
     * equality.
     */
    private final ArrayList<Beacon> toResolve = new ArrayList<>();
    /**
     * Update time at which each beacon was last queued. Beacons absent from this map are never
     * queued again by update events.
     */
    private final HashMap<String, Long> nameRequestTime = new HashMap<>();

    private final ThreadPoolExecutor nameRequestExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Logger log = Logger.getLogger(this);


    static BeaconNameResolver getInstance(){
        if (instance == null){
            synchronized (BeaconNameResolver.class) {
                if (instance == null)
                    instance = new BeaconNameResolver();
            }
        }

        return instance;
    }

    BeaconNameResolver(){
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Runs on a background thread, so the database read stays off the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onNewBeaconEvent(BeaconManager.NewBeaconEvent e){
        String name = DBHelper.getBeaconName(BeaconSDKInt.getContext(), e.getBeacon());

        if (name != null){
            Telemetry t = new Telemetry();
            t.put(TelemetryProperty.name, name);
            e.getBeacon().update(t);
            // This event reaches the update handler below before nameRequestTime holds the key, so
            // that handler ignores it.
            new BeaconManager.BeaconUpdatedEvent(e.getBeacon(), new HashSet<>(t.keySet())).post();
        }

        synchronized (toResolve) {
            if (toResolve.contains(e.getBeacon())){
                return;
            }

            toResolve.add(e.getBeacon());
        }

        synchronized (nameRequestTime) {
            nameRequestTime.put(e.getBeacon().getUniqString(), e.getBeacon().getUpdateTime());
        }

        doRequest();
    }

    @Subscribe
    public void onNewBeaconEvent(BeaconManager.BeaconUpdatedEvent e) {
        boolean shouldUpdate = false;


        synchronized (nameRequestTime) {
            if (!nameRequestTime.containsKey(e.getBeacon().getUniqString())) {
                return;
            }

            if (e.getBeacon().getUpdateTime() - nameRequestTime.get(e.getBeacon().getUniqString()) >= NAME_UPDATE_PERIOD){
                nameRequestTime.put(e.getBeacon().getUniqString(), e.getBeacon().getUpdateTime());
                shouldUpdate = true;
            }
        }

        if (shouldUpdate) {
            synchronized (toResolve) {
                if (toResolve.contains(e.getBeacon())){
                    return;
                }

                toResolve.add(e.getBeacon());
            }

            doRequest();
        }
    }

    private void doRequest(){
        synchronized (toResolve) {
            if (toResolve.size() == 0){
                return;
            }

            // With one worker thread, more than one waiting task means a pending task will drain
            // the list anyway, so no more are added.
            if (nameRequestExecutor.getQueue().size() > 1){
                return;
            }

            nameRequestExecutor.submit(() -> {
                ArrayList<Beacon> currPage = new ArrayList<>();
                try {
                    // Beacons queued during this second join the same batch.
                    Thread.sleep(1000);

                    synchronized (toResolve) {
                        currPage = new ArrayList<>(toResolve);
                        toResolve.clear();
                    }

                    if (currPage.isEmpty()) {
                        return;
                    }

                    log.d(String.format("Requesting names for %d beacons", currPage.size()));

                    // names[i] is applied to currPage.get(i), so the reply must match the page
                    // order and length.
                    String[] names = BesashiApi.getDevicesName(currPage).execute();

                    for (int i = 0; i < currPage.size(); i++){
                        Telemetry t = new Telemetry();
                        t.put(TelemetryProperty.name, names[i]);
                        currPage.get(i).update(t);
                        new BeaconManager.BeaconUpdatedEvent(currPage.get(i), new HashSet<>(t.keySet())).post();
                    }

                    DBHelper.saveBeaconNames(BeaconSDKInt.getContext(), currPage);
                } catch (Exception e) {
                    log.noticeError(e);
                    // The whole page is re-queued. It is still empty if the exception came before
                    // the copy, for example an interrupt during the sleep.
                    synchronized (toResolve) {
                        toResolve.addAll(currPage);
                    }
                }

                // Runs after success or failure, but not after the empty-page return. doRequest
                // exits at once when nothing is queued, so the ten-second loop stops on its own.
                mainHandler.postDelayed(this::doRequest, 10 * 1000);
            });
        }
    }
}
