/*
 * Singleton hub of the beacon SDK: init creates the other managers once, scanning is started and
 * stopped through static calls, and EventBus events are passed on to the registered handlers in
 * the inherited callbacks collection. Most subscribers run on the main thread. The upload
 * subscriber runs on a background thread and drives a loop: each BeaconsSavedEvent sends up to
 * 1024 stored messages with a phone-state snapshot, then posts the same event again after a delay
 * set by the server. init must run before getContext, stopBeaconLookup or isLookingForBeacons,
 * which otherwise throw a RuntimeException.
 */
package com.sellavia.beacon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

import com.sellavia.beacon.restapi.MCCBManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BeaconSDKInt extends MCCBManager<BeaconSDKEventHandler> {

    /**
     * Volatile so the double-checked locking in getInstance never sees a half-built instance.
     */
    private static volatile BeaconSDKInt instance = null;


    /**
     * Main-looper handler that re-posts BeaconsSavedEvent later; it also serves as the lock that
     * serializes uploads.
     */
    private Handler sendHandler;
    /**
     * Wall-clock millis before which no upload is made; 0 lets the first event send at once.
     */
    private long nextSendTime = 0;

    private Context ctx;
    /**
     * Passed to ForegroundService.start; replaced on every init call, even after the context is
     * set.
     */
    private Class<? extends Activity> defaultActivity;

    private BeaconSDKInt() {
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        sendHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Checks once without the lock for speed and again inside it, so concurrent first calls create
     * one instance.
     */
    static BeaconSDKInt getInstance() {
        if (instance == null) {
            synchronized (BeaconSDKInt.class) {
                if (instance == null) {
                    instance = new BeaconSDKInt();
                }
            }
        }

        return instance;
    }

    /**
     * The activity is stored on every call, but the rest runs only on the first call. Protocols
     * are added before BeaconManager is created. Scanning is resumed if the saved SDK state is not
     * idle.
     */
    static void init(Context ctx, Class<? extends Activity> activity, BeaconProtocol... protocols) {
        getInstance().defaultActivity = activity;

        // A repeat call keeps the first context and does not add the protocols a second time.
        if (getInstance().ctx != null)
            return;

        getInstance().ctx = ctx;

        TimeManager.getInstance();
        BeaconProtocol.addProtocol(protocols);
        BeaconManager.getInstance();
        PersistentManager.getInstance();
        AuthManager.getInstance();
        BeaconNameResolver.getInstance();
        OtaUpdateManager.getInstance();
        DeviceCommandsUpdateManager.getInstance();
        HistoryManager.getInstance();
        Connectivity.getInstance();

        Settings.SDKStateType sdkState = Settings.getSdkState();

        if ( sdkState != Settings.SDKStateType.idle && !isLookingForBeacons()) {
            // Example: a saved state of scanInService restarts scanning with the foreground
            // service and the saved background flag.
            startBeaconLookup(Settings.isBackgroundScanEnabled(), sdkState == Settings.SDKStateType.scanInService);
        }
    }

    static void init(Context ctx, Class<? extends Activity> activity) {
        // Default protocol set used when the caller supplies none.
        init(ctx, activity, new SellaviaProtocol(null), new SellaviaDFUProtocol());
    }

    /**
     * The state is saved before anything starts, so the requested mode is kept across restarts.
     * Handlers hear onLookupStarted only when BMController runs the completion lambda.
     */
    static void startBeaconLookup(boolean isInBackground, boolean isInForeground) {
        Settings.setSdkState(isInForeground ? Settings.SDKStateType.scanInService : Settings.SDKStateType.scan);

        if (isInForeground)
            ForegroundService.start(getContext(), getInstance().defaultActivity);

        LMController.start();
        Settings.setBackgroundScanEnabled(isInBackground);
        BMController.start(isInBackground, () -> {
            for (BeaconSDKEventHandler cb : getInstance().callbacks)
                cb.onLookupStarted();
        });

    }

    static void stopBeaconLookup() {
        // The result is discarded; the call only makes an uninitialized SDK throw before any state
        // changes.
        getContext();
        Settings.setSdkState(Settings.SDKStateType.idle);
        ForegroundService.stop(getContext());
        LMController.stop();
        BMController.stop();
        for (BeaconSDKEventHandler cb : getInstance().callbacks)
            cb.onLookupStopped(null);

    }

    static boolean isLookingForBeacons() {
        // Same initialization guard as in stopBeaconLookup.
        getContext();
        return BMController.isScanActive();
    }

    static Context getContext() {
        if ( instance == null || instance.ctx == null )
            throw new RuntimeException("BeaconSDKInt not initialized");

        return getInstance().ctx;
    }

    /**
     * Bluetooth and location failures both go through onStartScanError.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothErrorEvent(BluetoothManager.ErrorEvent event) {
        onStartScanError(event.getException());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationErrorEvent(LocationManager.ErrorEvent event) {
        onStartScanError(event.getException());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoggedOutEvent(AuthManager.LoggedOutEvent event) {
        // Scanning is stopped before handlers hear of the logout.
        stopBeaconLookup();
        for (BeaconSDKEventHandler cb : this.callbacks) {
            cb.onUserLoggedOut();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoggedInEvent(AuthManager.LoggedInEvent event) {
        for(BeaconSDKEventHandler cb : this.callbacks) {
            // Each handler gets either the user or the login error, depending on the event's
            // success flag.
            if ( event.isSuccessful() )
                cb.onUserLoggedIn(event.getUser());

            else
                cb.onUserLoginError(event.getError());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBeaconUpdatedEvent(BeaconManager.BeaconUpdatedEvent event) {
        for (BeaconSDKEventHandler cb : this.callbacks) {
            cb.onBeaconUpdated(event.getBeacon(), event.getUpdatedProps());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewBeaconEvent(BeaconManager.NewBeaconEvent event) {
        for (BeaconSDKEventHandler cb : this.callbacks)
            cb.onNewBeaconFound(event.getBeacon());
    }


    public long getTime() {
        return TimeManager.getInstance().getTime();
    }

    // Sends pending beacon messages with the phone state, throttled by the server's transmit delay
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onBeaconsSavedEvent(PersistentManager.BeaconsSavedEvent event) {
        // Cancelling all pending posts leaves at most one scheduled re-post, whatever thread
        // delivered this event.
        synchronized (sendHandler) {
            sendHandler.removeCallbacksAndMessages(null);

            // Still inside the throttle window: the event is re-posted after the remaining wait,
            // capped at 500 ms. With 20 s left, it retries every half second until the window has
            // passed.
            if ( System.currentTimeMillis() < nextSendTime) {
                sendHandler.postDelayed(event::post, Math.min(nextSendTime - System.currentTimeMillis(), 500));
                return;
            }

            // At most 1024 messages are taken per round.
            List<DBHelper.Message> messages = DBHelper.getMessagesToSend(getContext(), 1024);

            // Nothing to send: no re-post is scheduled, so the loop pauses until a new
            // BeaconsSavedEvent arrives.
            if ( messages.isEmpty() )
                return;

            Messages.PhoneState.Builder builder = Messages.PhoneState.newBuilder();

            builder.setConnectionType(Connectivity.getInstance().getConnectionType().getIndex());
            builder.setRssi(Connectivity.getInstance().getRSSI());
            builder.setAppVersion(Utils.getAppBuildVersion());
            builder.setAdminAppVersion(Utils.getAppBuildVersion("com.zaldaro.syosadmin"));

            // A null receiver returns the sticky battery intent without registering anything.
            Intent batteryIntent = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if(batteryIntent != null) {
                int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // The percentage is level divided by scale; for example 3 of 4 gives 75.
                builder.setBatteryLevel(Math.round(((float)level/(float)scale)*100));
                // Status values not matched below leave the battery state unset on the builder.
                int stateStatus = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                if(stateStatus == BatteryManager.BATTERY_STATUS_UNKNOWN) {
                    builder.setBatteryState(Messages.BatteryState.BATTERY_STATE_UNKNOWN);
                } else if(stateStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                    builder.setBatteryState(Messages.BatteryState.BATTERY_STATE_CHARGING);
                } else if(stateStatus == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                    builder.setBatteryState(Messages.BatteryState.BATTERY_STATE_DISCHARGING);
                } else if(stateStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                    builder.setBatteryState(Messages.BatteryState.BATTERY_STATE_NOT_CHARGING);
                } else if(stateStatus == BatteryManager.BATTERY_STATUS_FULL) {
                    builder.setBatteryState(Messages.BatteryState.BATTERY_STATE_FULL);
                }
                int stateHealth = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
                if(stateHealth == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
                    builder.setBatteryHealth(Messages.BatteryHealth.BATTERY_HEALTH_UNKNOWN);
                } else if(stateHealth == BatteryManager.BATTERY_HEALTH_GOOD) {
                    builder.setBatteryHealth(Messages.BatteryHealth.BATTERY_HEALTH_GOOD);
                } else if(stateHealth == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                    builder.setBatteryHealth(Messages.BatteryHealth.BATTERY_HEALTH_OVERHEAT);
                } else if(stateHealth == BatteryManager.BATTERY_HEALTH_DEAD) {
                    builder.setBatteryHealth(Messages.BatteryHealth.BATTERY_HEALTH_DEAD);
                } else if(stateHealth == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                    builder.setBatteryHealth(Messages.BatteryHealth.BATTERY_HEALTH_OVER_VOLTAGE);
                } else if(stateHealth == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
                    builder.setBatteryHealth(Messages.BatteryHealth.BATTERY_HEALTH_UNSPECIFIED_FAILURE);
                } else if(stateHealth == BatteryManager.BATTERY_HEALTH_COLD) {
                    builder.setBatteryHealth(Messages.BatteryHealth.BATTERY_HEALTH_COLD);
                }
                // A value other than AC, USB or wireless leaves the charge state unset.
                int chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                if(chargePlug == BatteryManager.BATTERY_PLUGGED_AC) {
                    builder.setChargeState(Messages.ChargeState.CHARGE_STATE_AC);
                }else if(chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
                    builder.setChargeState(Messages.ChargeState.CHARGE_STATE_USB);
                }else if(chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                    builder.setChargeState(Messages.ChargeState.CHARGE_STATE_WIRELESS);
                }
            }

            // The call blocks this background thread until the result returns.
            SendBeaconEventsResult res =
                    BesashiApi.sendBeaconEvents(messages, builder.build());

            DBHelper.unmarkOrDeleteMessages(getContext(), messages);

            // The largest next-transmit delay across all responses wins, and each returned frame
            // is posted as a ServerDecodedEvent.
            long delay = 0;
            for (Messages.UdpResponse udpResponse: res.udpResponses) {
                delay = Math.max(delay, udpResponse.getNextTransmitDelay());

                for (Messages.Frame msg : udpResponse.getFrameList())
                    new ServerDecodedEvent(msg).post();
            }

            for (DBHelper.BeaconOtaRequest req : res.otaRequests)
                new OtaUpdateManager.OtaUpdateRequestEvent(req).post();

            // Posted every round, even when there are no command requests.
            new DeviceCommandsUpdateManager.CommandToDeviceRequestEvent(res.commandRequests).post();

            // A non-zero id starts a firmware download; success posts DeviceFwUpdateEvent and the
            // error callback returns false.
            if ( res.deviceFvUpdate != 0L ) {
                BesashiApi.getApkFirmware(res.deviceFvUpdate)
                        .execute(new AsyncDownloadResult<ApkFirmware>() {
                            @Override
                            public void success(ApkFirmware apkFirmware, DownloadTask<ApkFirmware> task) {
                                new DeviceFwUpdateEvent(apkFirmware).post();
                            }

                            @Override
                            public boolean error(Exception e, DownloadTask<ApkFirmware> task) {
                                return false;
                            }
                        });
            }

            // A server delay is raised to at least 30 s, so 5000 becomes 30000 while 45000 stays;
            // no delay means 1 s.
            if ( delay != 0)
                delay = Math.max(delay, 30 * 1000);
            else
                delay = 1 * 1000;

            // The window is stored and the event is re-posted, so the loop keeps going while
            // messages remain.
            nextSendTime = System.currentTimeMillis() + delay;
            sendHandler.postDelayed(event::post, delay);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryDownloadedEvent(HistoryManager.HistoryDownloadedEvent event) {
        for (BeaconSDKEventHandler cb : callbacks) {
            cb.onHistoryLoadComplete(event.getBeacon(), event.getException(), event.getItems());
        }
    }

    /**
     * Only one firmware handler is held; each add replaces the previous one.
     */
    private BeaconSDKFwUpdateEventHandler fwUpdateCallback;
    public void addFwUpdateCallback(BeaconSDKFwUpdateEventHandler cb ) {
        this.fwUpdateCallback = cb;
    }

    public void removeFwUpdateCallback() {
        this.fwUpdateCallback = null;
    }

    /**
     * EventBus picks subscribers by parameter type, so this overload of onNewBeaconEvent handles
     * only DeviceFwUpdateEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewBeaconEvent(DeviceFwUpdateEvent event) {
        if (fwUpdateCallback != null)
            fwUpdateCallback.onDeviceFwUpdate(event.getApkFirmware());
    }

    /**
     * The idle state is saved so the next init will not resume scanning; the error then goes to
     * both the bus and the handlers.
     */
    private void onStartScanError(Exception e) {
        Settings.setSdkState(Settings.SDKStateType.idle);

        new ErrorEvent(e).post();

        for (BeaconSDKEventHandler cb : callbacks)
            cb.onLookupStopped(e);
    }

    /**
     * Carries one frame from a server response, posted for each frame after an upload.
     */
    public static class ServerDecodedEvent extends BaseEvent {
        private Messages.Frame frame;

        ServerDecodedEvent(Messages.Frame frm) {
            this.frame = frm;
        }

        public Messages.Frame getFrame() {
            return this.frame;
        }
    }

    /**
     * Wraps a Bluetooth or location failure raised while starting a scan.
     */
    public static class ErrorEvent extends BaseEvent {
        private Exception exception;

        ErrorEvent(Exception exception) {
            this.exception = exception;
        }

        public Exception getException() {
            return exception;
        }
    }
}
