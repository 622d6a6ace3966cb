/*
 * Keeps one process-wide clock that prefers server-synced time. The constructor turns on disk
 * caching for MuTime, binds a Handler to the main looper and starts the first sync. getTime reads
 * MuTime and falls back to the device clock if that throws. Each sync runs on a single background
 * thread and schedules the next one through the main handler, so syncing repeats for as long as
 * the process lives.
 */
package com.sellavia.beacon;

import android.os.Handler;
import android.os.Looper;

import com.medavox.library.mutime.MuTime;
import com.zaldaro.syossdk.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@SuppressWarnings("Convert2MethodRef")
class TimeManager {

    private static final Executor syncExecutor = Executors.newFixedThreadPool(1);
    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile TimeManager instance = null;
    private final Logger log = Logger.getLogger(this);

    private Handler syncHandler;

    public static TimeManager getInstance() {
        if (TimeManager.instance == null) {
            synchronized (TimeManager.class) {
                if (TimeManager.instance == null) {
                    TimeManager.instance = new TimeManager();
                }
            }
        }
        return TimeManager.instance;
    }

    private TimeManager() {
        MuTime.enableDiskCaching(BeaconSDKInt.getContext());
        syncHandler = new Handler(Looper.getMainLooper());
        doSync();
    }

    public long getTime() {
        long ret;
        try {
            ret = MuTime.now();
        } catch (Exception e) {
            ret = System.currentTimeMillis();
        }
        return ret;
    }

    private void doSync() {
        syncExecutor.execute(() -> {
            try {
                log.v("Starting time sync");
                MuTime.requestTimeFromServer(BesashiApi.getInstance().getEnvironment().getTimeServer());
                long time = MuTime.now();
                // The logged diff is device time minus synced time, so a positive value means the
                // device clock runs ahead.
                log.v(String.format("Time is synced, diff is %d", System.currentTimeMillis() - time));
                // On success the next sync is 1000 * 60 * 30 = 1,800,000 ms away. The posted call
                // runs on the main thread and only queues the work back onto syncExecutor.
                syncHandler.postDelayed(this::doSync, 1000 * 60 * 30); // call again every 30m
            } catch (Exception e) {
                log.e(e);
                syncHandler.postDelayed(this::doSync, 1000 * 60); // call again after 60s
            }
        });
    }

}
