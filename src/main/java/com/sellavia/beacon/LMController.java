/*
 * Chooses and runs one location-update policy at a time, based on the location manager mode in
 * Settings. start() first stops any existing controller, then creates the always-on base class or
 * a scheduled or delayed subclass, registers it with EventBus and calls _start. stop() reverses
 * this and clears the static field. Telemetry events call tick(), which subclasses override, and
 * an SDK error event stops the current controller.
 */
package com.sellavia.beacon;

import com.zaldaro.syossdk.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//Location manager controller
public class LMController {
    protected final Logger log = Logger.getLogger(this);

    /**
     * The single active controller; start and stop are synchronized on the class, so they never
     * swap it concurrently.
     */
    private static LMController controller;

    public static synchronized void start() {
        // Stopping first unregisters the old controller, so only one controller receives events at
        // a time.
        stop();
        if (Settings.getLocationManagerMode() == LocationManagerModeType.alwaysOn) {
            controller = new LMController();
        } else if (Settings.getLocationManagerMode() == LocationManagerModeType.scheduled) {
            controller = new LMControllerScheduled();
        } else {
            controller = new LMControllerDelayed();
        }

        if (!EventBus.getDefault().isRegistered(controller)) {
            EventBus.getDefault().register(controller);
        }

        controller._start();
    }

    public static synchronized void stop() {
        if (controller == null) return;

        controller._stop();

        if (EventBus.getDefault().isRegistered(controller)) {
            EventBus.getDefault().unregister(controller);
        }
        controller = null;
    }

    protected void _start() {
        log.v("Starting");
        LocationManager.startLocationUpdates();
    }

    protected void _stop() {
        log.v("Stopping");
        LocationManager.stopLocationUpdates();
    }

    @Subscribe
    public void onTelemetryReceivedEvent(BeaconProtocol.TelemetryReceivedEvent event) {
        tick();
    }

    @Subscribe
    public void onSDKErrorEvent(BeaconSDKInt.ErrorEvent event) {
        stop();
    }

    /**
     * Empty in the always-on policy, where updates run from _start until _stop.
     */
    protected void tick() {
    }
}
