/*
 * Keeps a foreground service alive with an ongoing notification while beacon work runs, and swaps
 * it for a dismissible warning when an SDK error event arrives. The static start and stop methods
 * send an intent with a START or STOP action, but only when isRunning's scan of the running
 * services disagrees with the request. onStartCommand stops itself on the STOP action; otherwise
 * it remembers the activity class from the extra, calls startForeground and cancels any earlier
 * warning. The service registers with the default EventBus in onCreate and unregisters in
 * onDestroy, so onSDKErrorEvent is delivered only between them. Both notification builders create
 * their channel on API 26 and later before building, and attach tap intents only when an activity
 * class is known.
 */
package com.sellavia.beacon;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zaldaro.syossdk.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ForegroundService extends Service {

    private static final String NOTIFICATION_PRIMARY_CHANNEL = "default";
    private static final String NOTIFICATION_SECONDARY_CHANNEL = "warning";
    /**
     * Separate ids let the warning be posted and cancelled on its own, and it outlives the
     * foreground notification after the service stops.
     */
    private static final int FOREGROUND_ID = 1;
    private static final int WARNING_ID = 2;
    private static final String START_SERVICE = "bethinc.ForegroundService.START";
    private static final String STOP_SERVICE = "bethinc.ForegroundService.STOP";
    private static final String ACTIVITY_EXTRA = "bethinc.ForegroundService.ACTIVITY_EXTRA";

    private final Logger log = Logger.getLogger(this);
    /**
     * Set only from a start intent that carries ACTIVITY_EXTRA; while it stays null, both
     * notifications are built with no tap or stop action.
     */
    private Class<? extends Activity> defaultActivity;

    /**
     * A no-op while the service is running, so a second call with another activity class does not
     * replace defaultActivity.
     */
    public static void start(Context context, Class<? extends Activity> activityClass) {
        if (!isRunning(context)) {
            ContextCompat.startForegroundService(context, new Intent(context, ForegroundService.class).setAction(START_SERVICE)
                    .putExtra(ACTIVITY_EXTRA, activityClass));
        }
    }

    /**
     * The STOP intent goes through startForegroundService and is handled in onStartCommand, which
     * calls stopSelf before startForeground is reached.
     */
    public static void stop(Context context) {
        if (isRunning(context)) {
            ContextCompat.startForegroundService(context, new Intent(context, ForegroundService.class).setAction(STOP_SERVICE));
        }
    }

    /**
     * Matches by class name against the system's list of running services, and returns false when
     * no ActivityManager is available.
     */
    public static boolean isRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Integer.MAX_VALUE asks for every entry, so the match does not depend on where this
            // service sits in the list.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (ForegroundService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The isRegistered check keeps a second onCreate call from registering the same instance
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.i("Start command. Intent=" + (intent == null ? "null" : intent.toString()));

        if (intent != null && STOP_SERVICE.equals(intent.getAction())) {
            log.i("Stop foreground");
            stopSelf();
            // START_NOT_STICKY keeps the system from recreating the service after this explicit
            // stop.
            return START_NOT_STICKY;
        }

        // The instanceof check guards the cast; the unchecked narrowing to an Activity subclass
        // relies on callers passing an activity class through start.
        if (intent != null && intent.hasExtra(ForegroundService.ACTIVITY_EXTRA)
                && intent.getSerializableExtra(ForegroundService.ACTIVITY_EXTRA) instanceof Class) {
            defaultActivity = (Class<? extends Activity>) intent.getSerializableExtra(ForegroundService.ACTIVITY_EXTRA);
        }

        // Runs on every non-stop command, so each start rebuilds the ongoing notification with the
        // current defaultActivity.
        startForeground(FOREGROUND_ID, createOngoingNotification(this, defaultActivity));

        //clear warning
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling here removes a warning left by an earlier error once the service is started
        // again.
        if (manager != null) {
            manager.cancel(WARNING_ID);
        }

        // With START_STICKY the system may call back with a null intent; that path skips the extra
        // and builds the notification from the field as it stands.
        return START_STICKY;
    }

    /**
     * Posts the warning with the exception's message, then calls stop(this); the warning uses
     * WARNING_ID rather than the foreground id, so it stays visible after the service ends.
     */
    @Subscribe
    public synchronized void onSDKErrorEvent(BeaconSDKInt.ErrorEvent errorEvent) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(WARNING_ID, createWarningNotification(this, errorEvent.getException().getMessage(), defaultActivity));
        }

        stop(this);
    }

    /**
     * Uses a high-importance "warning" channel and a non-ongoing notification, so the user can
     * dismiss it.
     */
    private static Notification createWarningNotification(Context context, String text, Class<? extends Activity> defaultActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel mChannel = new NotificationChannel(
                        NOTIFICATION_SECONDARY_CHANNEL,
                        context.getString(R.string.secondary_notification_channel_name),
                        NotificationManager.IMPORTANCE_HIGH);

                mChannel.setLightColor(context.getColor(R.color.sellavia_colorPrimary));
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                notificationManager.createNotificationChannel(mChannel);
            }
        }

        final Bitmap launcherIconLarge = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_larger_logo);
        // The builder is first given the app name as its channel, and setChannelId then replaces
        // it with the warning channel created above.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.app_name))
                .setContentTitle("Besyos scanner is unable to work")
                .setContentText(text)
                .setLargeIcon(launcherIconLarge)
                .setSmallIcon(R.drawable.ic_notification)
                .setOngoing(false)
                .setChannelId(NOTIFICATION_SECONDARY_CHANNEL);

        if (defaultActivity != null) {
            Intent intent = new Intent(context, defaultActivity)
                    .setAction("bethinc.ForegroundService.CLICK")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // This click intent matches the ongoing notification's click intent in component,
            // action and request code 0. The two therefore resolve to one PendingIntent, which
            // FLAG_UPDATE_CURRENT refreshes.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        return builder.build();
    }

    /**
     * Public so other code can build the same ongoing notification; it uses a default-importance
     * "default" channel.
     */
    public static Notification createOngoingNotification(Context context, Class<? extends Activity> defaultActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel mChannel = new NotificationChannel(
                        NOTIFICATION_PRIMARY_CHANNEL,
                        context.getString(R.string.primary_notification_channel_name),
                        NotificationManager.IMPORTANCE_DEFAULT);

                mChannel.setLightColor(context.getColor(R.color.sellavia_colorPrimary));
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                notificationManager.createNotificationChannel(mChannel);
            }
        }

        final Bitmap launcherIconLarge = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_larger_logo);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.app_name))
                .setContentTitle("Besyos")
                .setContentText("Beacon lookup service is running")
                .setLargeIcon(launcherIconLarge)
                .setSmallIcon(R.drawable.ic_notification)
                .setOngoing(true)
                .setChannelId(NOTIFICATION_PRIMARY_CHANNEL);

        if (defaultActivity != null) {
            Intent intent = new Intent(context, defaultActivity)
                    .setAction("bethinc.ForegroundService.CLICK")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Opens the activity with a STOP_REQUEST action and leaves the stop to that activity;
            // nothing in this service reads that action.
            Intent closeIntent = new Intent(context, defaultActivity)
                    .setAction("bethinc.ForegroundService.STOP_REQUEST")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Its action differs from the tap intent's, so its PendingIntent stays separate even
            // though both use request code 0.
            builder.addAction(R.drawable.ic_close_black_24dp, context.getString(R.string.stop_service),
                    PendingIntent.getActivity(context, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        return builder.build();
    }
}
