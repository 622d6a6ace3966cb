/*
 * Schedules exact wake-up alarms keyed by an intent action and turns each firing back into an
 * AlarmEvent on the event bus. The static methods share one lazily built instance that holds the
 * AlarmManager. Every pending intent is pointed explicitly at this receiver, so the system
 * delivers the alarm to onReceive, which posts the action for subscribers such as the scan
 * controller.
 */
package com.sellavia.beacon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zaldaro.syossdk.Logger;

public class AlarmScheduler extends BroadcastReceiver {
    private static final String TAG = "AlarmScheduler";

    private static AlarmScheduler mInstance;

    /**
     * Built on first use from the SDK context, so BeaconSDKInt must already hold a context before
     * anything is scheduled or cancelled.
     */
    private static synchronized AlarmScheduler getInstance() {
        if (mInstance == null) {
            // create singleton
            mInstance = new AlarmScheduler(BeaconSDKInt.getContext());
        }
        return mInstance;
    }

    private AlarmManager alarmManager;

    AlarmScheduler(Context mContext) {
        this.alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The system makes the receiver with this, also in a new process where the SDK has not started
     * and has no context yet; scheduling makes its own instance.
     */
    public AlarmScheduler() {
    }

    public static void schedule(long delay, String action) {
        schedule(delay, new Intent(action));
    }

    public static void schedule(long delay, Intent schedulerIntent) {
        // Clears any alarm already set for the same intent before setting the new one, so each
        // action has one pending alarm.
        cancel(schedulerIntent);

        // From API 23 the allow-while-idle variant lets the alarm fire during Doze; the delay is
        // added to wall-clock time, e.g. 60000 gives one minute from now.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getInstance().alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, getPendingIntent(schedulerIntent));
        } else {
            getInstance().alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, getPendingIntent(schedulerIntent));
        }
    }

    public static void cancel(String action) {
        AlarmScheduler.cancel(new Intent(action));
    }

    public static void cancel(Intent schedulerIntent) {
        getInstance().alarmManager.cancel(getPendingIntent(schedulerIntent));
    }

    private static PendingIntent getPendingIntent(Intent schedulerIntent) {
        // The explicit component sends the broadcast to this receiver; intents with the same
        // action and component give the same pending intent, which is how cancel finds one set
        // earlier.
        schedulerIntent.setComponent(new ComponentName(BeaconSDKInt.getContext(), AlarmScheduler.class));
        return PendingIntent.getBroadcast(BeaconSDKInt.getContext(), 0, schedulerIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "Alarm event received: " + intent.toString());
        PowerLock.acquirePowerLock("AlarmReceiver", 2000L);

        new AlarmEvent(intent.getAction()).post();
    }

    /**
     * Carries the action of the fired alarm; subscribers compare it with their own action to
     * ignore alarms meant for others.
     */
    public static class AlarmEvent extends BaseEvent {
        private String action;

        AlarmEvent(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }
    }

}
