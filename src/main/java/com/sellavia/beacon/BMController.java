/*
 * Runs the Bluetooth LE scan through one singleton and restarts it periodically. start registers
 * for bus events, picks the USB adapter when one is connected and the built-in manager otherwise,
 * starts the scan and schedules a restart alarm. Each matching alarm stops and starts the scan
 * again and reschedules, so restarts continue until stop cancels the alarm; an SDK error event
 * also stops everything.
 */
package com.sellavia.beacon;

import com.zaldaro.syossdk.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BMController {
    private static volatile BMController instance;

    private static final String ACTION_RESTART_SCAN = "BMController.restartScan";

    private final Logger log = Logger.getLogger(this);

    private IBluetoothManager bluetoothManager;
    private boolean isBackgroundScan = false;

    private static BMController getInstance() {
        if (instance == null) {
            synchronized (BMController.class) {
                if (instance == null) {
                    instance = new BMController();
                }
            }
        }
        return instance;
    }

    public static void start(boolean enableBackgroundScan, final Runnable callback) {
        // Registers only once, because EventBus rejects a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(BMController.getInstance())) {
            EventBus.getDefault().register(BMController.getInstance());
        }
        BMController.getInstance()._start(enableBackgroundScan, callback);
    }

    public static void stop() {
        if (EventBus.getDefault().isRegistered(BMController.getInstance())) {
            EventBus.getDefault().unregister(BMController.getInstance());
        }
        BMController.getInstance()._stop();
    }

    private synchronized void _start(boolean enableBackgroundScan, final Runnable callback) {
        this.log.d("Starting le scan");
        this.log.i("PowerStat: " + Utils.getBatteryInfo(BeaconSDKInt.getContext()));

        IBluetoothManager bm;
        if (!UsbBluetoothManager.isAdapterConnected()) {
            bm = BluetoothManager.getInstance();
        } else {
            bm = UsbBluetoothManager.getInstance();
        }

        // Switching between the USB and built-in managers stops the old scan first so only one
        // runs.
        if (this.bluetoothManager != null && this.bluetoothManager != bm) {
            this.bluetoothManager.stopScan();
        }

        this.bluetoothManager = bm;

        // Kept so the periodic restart uses the same background setting; the callback goes to this
        // first start only.
        this.isBackgroundScan = enableBackgroundScan;
        this.bluetoothManager.startScan(Settings.getBluetoothManagerMode(), this.isBackgroundScan, callback);
        AlarmScheduler.schedule(Settings.getBluetoothRestartPeriod(), ACTION_RESTART_SCAN);
    }

    private synchronized void _stop() {
        this.log.d("Stopping le scan");
        if (this.bluetoothManager == null) {
            return;
        }

        this.bluetoothManager.stopScan();
        this.bluetoothManager = null;
        AlarmScheduler.cancel(ACTION_RESTART_SCAN);
    }

    /**
     * False when no manager has been chosen, that is before start or after stop.
     */
    private synchronized boolean _isScanActive() {
        if (this.bluetoothManager == null) {
            return false;
        }

        return this.bluetoothManager.isScanActive();
    }

    public static boolean isScanActive() {
        return BMController.getInstance()._isScanActive();
    }

    @Subscribe
    public synchronized void onSDKErrorEvent(BeaconSDKInt.ErrorEvent event) {
        BMController.stop();
    }

    @Subscribe
    public synchronized void onAlarmEvent(AlarmScheduler.AlarmEvent event) {
        // Ignores other actions and alarms arriving after the scan has stopped; no reschedule
        // happens then, which ends the restart chain.
        if (!ACTION_RESTART_SCAN.equals(event.getAction()) || !isScanActive() || this.bluetoothManager == null) {
            return;
        }

        this.log.i("PowerStat: " + Utils.getBatteryInfo(BeaconSDKInt.getContext()));
        this.log.d("Restarting ble scan.");
        this.bluetoothManager.stopScan();
        this.bluetoothManager.startScan(Settings.getBluetoothManagerMode(), this.isBackgroundScan, null);
        AlarmScheduler.schedule(Settings.getBluetoothRestartPeriod(), ACTION_RESTART_SCAN);
    }

}
