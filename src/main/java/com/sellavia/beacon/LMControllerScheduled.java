/*
 * Cycles location updates on alarms. Starting turns updates on and arms a STOP alarm 300000 ms (5
 * minutes) out. A STOP alarm turns updates off and arms a START alarm 30 minutes out, and a START
 * alarm turns them back on with a new 5-minute STOP. tick() ends an off phase early: it cancels
 * the START, arms a STOP 10 minutes out and restarts updates, debouncing repeated calls by 5
 * seconds. isActive gates every path, so alarms or runnables firing after _stop() do nothing.
 */
package com.sellavia.beacon;

import android.content.IntentFilter;
import android.os.Handler;

import org.greenrobot.eventbus.Subscribe;

/**
 * Turns on Location Manager in scheduled mode:
 * Location manager is turned on for 5 minutes, then turned off for 30 minutes.
 */
public class LMControllerScheduled extends LMController {

    private static final int ENABLED_TIME = 1000 * 60 * 5;
    private static final int DISABLED_TIME = 1000 * 60 * 30;
    private static final String ACTION_START_LOCATIONS_UPDATE = "LMControllerScheduled.startLocationsUpdate";
    private static final String ACTION_STOP_LOCATIONS_UPDATE = "LMControllerScheduled.stopLocationsUpdate";
    private static final int DELAY_TIMEOUT = 1000 * 60 * 10;

    private boolean isActive = false;
    private Handler debouncer = new Handler();
    private boolean isDebounceScheduled = false;
    /**
     * Runs either straight from tick() or through the debouncer after 5000 ms. It clears the
     * debounce flag first so the next tick() can post again. It then cancels the START alarm so
     * the 30-minute off phase cannot restart updates on its own.
     */
    private Runnable scheduleStop = () -> {
        isDebounceScheduled = false;

        if (!isActive) {
            return;
        }

        AlarmScheduler.cancel(ACTION_START_LOCATIONS_UPDATE);
        AlarmScheduler.schedule(DELAY_TIMEOUT, ACTION_STOP_LOCATIONS_UPDATE);

        if (!LocationManager.isUpdatingLocation()) {
            log.v("Starting locationManager");
            LocationManager.startLocationUpdates();
        }
    };

    @Subscribe
    public void onAlarmEvent(AlarmScheduler.AlarmEvent event) {
        if (!isActive) {
            return;
        }

        // Each branch also checks the current update state, so a STOP while updates are already
        // off, or a START while they are on, is ignored and arms no follow-up alarm.
        if (ACTION_STOP_LOCATIONS_UPDATE.equals(event.getAction()) && LocationManager.isUpdatingLocation()) {
            LocationManager.stopLocationUpdates();
            AlarmScheduler.schedule(DISABLED_TIME, ACTION_START_LOCATIONS_UPDATE);
        } else if (ACTION_START_LOCATIONS_UPDATE.equals(event.getAction()) && !LocationManager.isUpdatingLocation()) {
            LocationManager.startLocationUpdates();
            AlarmScheduler.schedule(ENABLED_TIME, ACTION_STOP_LOCATIONS_UPDATE);
        }
    }

    @Override
    public synchronized void _start() {
        isActive = true;
        log.v("Starting");

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_STOP_LOCATIONS_UPDATE);
        filter.addAction(ACTION_START_LOCATIONS_UPDATE);

        log.v("Starting locationManager");
        LocationManager.startLocationUpdates();
        AlarmScheduler.schedule(ENABLED_TIME, ACTION_STOP_LOCATIONS_UPDATE);
    }

    @Override
    public synchronized void _stop() {
        isActive = false;
        log.v("Stopping");

        // Drops any queued debounced run so it cannot fire after stopping; the flag is then reset
        // for the next start.
        debouncer.removeCallbacksAndMessages(null);

        AlarmScheduler.cancel(ACTION_STOP_LOCATIONS_UPDATE);
        AlarmScheduler.cancel(ACTION_START_LOCATIONS_UPDATE);

        LocationManager.stopLocationUpdates();
        isDebounceScheduled = false;
    }

    @Override
    public synchronized void tick() {
        if (!isActive) {
            return;
        }

        // When updates are off, the restart happens at once rather than after the debounce. That
        // run resets isDebounceScheduled, so a debounced run is still posted below.
        if (!LocationManager.isUpdatingLocation()) {
            scheduleStop.run();
        }

        if (isDebounceScheduled) {
            return;
        }

        isDebounceScheduled = true;
        debouncer.postDelayed(scheduleStop, 5000);
    }
}
