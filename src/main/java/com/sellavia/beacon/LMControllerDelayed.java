/*
 * Runs location updates only while telemetry keeps arriving. Each tick starts updates if they are
 * off and re-arms an alarm that stops them ten minutes later. Ticks are debounced through a
 * Handler, so the alarm is rescheduled at most once per five-second window. isActive, set in
 * _start and cleared in _stop, gates ticks, the debounced runnable and alarm events. _start does
 * not begin updates itself; the first telemetry tick does.
 */
package com.sellavia.beacon;

import android.os.Handler;

import org.greenrobot.eventbus.Subscribe;

//Location manager controller
public class LMControllerDelayed extends LMController {

    /**
     * 10 × 60 × 1000 = 600000 ms, the time without a reschedule after which the alarm stops
     * updates.
     */
    private static final int DISABLE_TIMEOUT = 10 * 60 * 1000;
    private static final String ACTION_STOP_LOCATIONS_UPDATE = "LMControllerDelayed.stopLocationsUpdate";

    private boolean isActive = false;

    private Handler debouncer = new Handler();
    private boolean isDebounceScheduled = false;
    /**
     * Clears the debounce flag, pushes the stop alarm another 600000 ms out, and restarts updates
     * if they have been stopped.
     */
    private Runnable scheduleStop = () -> {
        isDebounceScheduled = false;
        if (!isActive) return;
        AlarmScheduler.schedule(DISABLE_TIMEOUT, ACTION_STOP_LOCATIONS_UPDATE);
        if (!LocationManager.isUpdatingLocation()) {
            log.v("Starting locationManager");
            LocationManager.startLocationUpdates();
        }
    };

    public LMControllerDelayed() {
    }

    @Subscribe
    public void onAlarmEvent(AlarmScheduler.AlarmEvent event) {
        // Alarms that fire after _stop are ignored.
        if (!isActive) return;

        if (ACTION_STOP_LOCATIONS_UPDATE.equals(event.getAction())) {
            if (LocationManager.isUpdatingLocation()) {
                log.v("Stopping locationManager");
                LocationManager.stopLocationUpdates();
            }
        }
    }

    @Override
    public synchronized void _start() {
        isActive = true;
        log.v("Starting");
    }

    @Override
    public synchronized void _stop() {
        isActive = false;
        log.v("Stopping");
        // Drops any pending debounced run and the alarm, so nothing restarts or stops updates
        // after this controller is gone.
        debouncer.removeCallbacksAndMessages(null);
        AlarmScheduler.cancel(ACTION_STOP_LOCATIONS_UPDATE);
        LocationManager.stopLocationUpdates();
        isDebounceScheduled = false;
    }

    @Override
    public synchronized void tick() {
        // Example: the first tick with updates off runs scheduleStop at once, which arms the alarm
        // and starts updates, and also posts a run 5 s later. Ticks in the next 5 s return early,
        // and the delayed run then pushes the alarm out again.
        if (!isActive) return;
        if (!LocationManager.isUpdatingLocation()) {
            scheduleStop.run();
        }
        if (isDebounceScheduled) {
            return;
        }
        isDebounceScheduled = true;
        debouncer.postDelayed(scheduleStop, 5 * 1000); // 5sec
    }
}
