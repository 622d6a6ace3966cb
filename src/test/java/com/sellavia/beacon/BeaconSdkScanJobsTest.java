/*
 * Checks the work the SDK does in the background while it scans: uploading telemetry over UDP with
 * decryption done by the server, attaching the last location fix to each event, running the
 * foreground service, handling the scan-restart alarm, and taking the time from the time server.
 * Where Android would act, the test acts through Robolectric's shadows. It simulates location
 * fixes, fires scheduled alarms, starts the service the SDK asked for and hands it later commands,
 * then idles the main looper so posted work runs. The static helpers read the scanner and alarm
 * shadows and count the rows left in the SDK's messages table. runStartedService must come before
 * runStartedCommand, since the latter drives the controller the former builds.
 */
package com.sellavia.beacon;

import static com.sellavia.beacon.BeaconTestEnvironment.ENCRYPTED;
import static com.sellavia.beacon.BeaconTestEnvironment.KEY;
import static com.sellavia.beacon.BeaconTestEnvironment.PLAIN;
import static com.sellavia.beacon.BeaconTestEnvironment.await;
import static com.sellavia.beacon.BeaconTestEnvironment.beacon;
import static com.sellavia.beacon.BeaconTestEnvironment.uploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;

import com.zaldaro.utils.BeaconStandIn;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The beacon SDK's jobs that run while it scans, as a caller starts them, against the
 * backend stand-in (stubs/backend, running: REST, the UDP telemetry link and SNTP) and the beacon
 * stand-in; the test plays the phone's system where it delivers alarms, locations and services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeaconSdkScanJobsTest {

    @Test
    public void uploadsTheTelemetryOverUdpAndTakesTheServersDecryption() throws Exception {
        // bruno may not fetch the beacon's keys: the server decrypts its frames
        BeaconTestEnvironment.signedIn("bruno", "bruno@123");
        BeaconStandIn encrypted = beacon("C4:7F:51:0A:50:03", ENCRYPTED, KEY).measure(System.currentTimeMillis(), -2.5f);
        BeaconSDK.startBeaconLookup(false, false);
        encrypted.advertise();
        // The beacon is read right after one advertisement with no wait, so it is listed before
        // advertise returns.
        Beacon beacon = BeaconSDK.getBeacons()[0];

        await("the server's decryption", () -> Boolean.TRUE.equals(beacon.getProperty(TelemetryProperty.isServerDecrypted)));
        // Only once the server has decrypted the frame do the decrypted properties hold the
        // reading: -2.5 and battery 3030.
        assertEquals(-2.5f, beacon.<Float>getDecryptedProperty(TelemetryProperty.temperature), 1e-4);
        assertEquals(Integer.valueOf(3030), beacon.getDecryptedProperty(TelemetryProperty.batteryLevel));
        // The first uploaded event's frame carries the beacon's MAC in its header and the
        // temperature -2.5 in its payload.
        JSONObject frame = uploaded(ENCRYPTED).getJSONArray("events").getJSONObject(0).getJSONObject("frame");
        assertEquals("C4:7F:51:0A:50:03", frame.getJSONObject("frameHeader").getString("macAddress"));
        assertEquals(-2.5, frame.getJSONObject("payload").getDouble("temperature"), 1e-4);
        // After the upload no row is left in the SDK's messages table.
        assertEquals(0, messagesLeft());
    }

    @Test
    public void eachUploadedEventCarriesTheLastLocationFix() throws Exception {
        BeaconTestEnvironment.signedIn("ana", "ana@12345");
        BeaconStandIn plain = beacon("C4:7F:51:0A:50:01", PLAIN, null).measure(System.currentTimeMillis(), 4.5f);
        BeaconSDK.startBeaconLookup(false, false);
        // A GPS fix with set coordinates, an accuracy of 8 and the current time.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.5505);
        fix.setLongitude(-46.6333);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(fix);
        // Idling the main looper hands the simulated fix to its listeners before the beacon
        // advertises, so the next event can carry it.
        shadowOf(Looper.getMainLooper()).idle();

        plain.advertise();
        await("the upload", () -> uploaded(PLAIN).getJSONArray("events").length() == 1);
        JSONObject location = uploaded(PLAIN).getJSONArray("events").getJSONObject(0).getJSONObject("location");
        // The uploaded location matches the fix field by field: coordinates within 1e-9, accuracy
        // within 1e-6 and the time exactly.
        assertEquals(-23.5505, location.getDouble("latitude"), 1e-9);
        assertEquals(-46.6333, location.getDouble("longitude"), 1e-9);
        assertEquals(8.0, location.getDouble("accuracy"), 1e-6);
        assertEquals(fix.getTime(), location.getLong("time"));
    }

    @Test
    public void aLookupInTheForegroundRunsTheServiceUntilItsStopAction() throws Exception {
        BeaconTestEnvironment.signedIn("ana", "ana@12345");
        // With true as the second argument, the lookup starts the ForegroundService that
        // runStartedService then expects.
        BeaconSDK.startBeaconLookup(false, true);
        ServiceController<ForegroundService> service = runStartedService();
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
        Notification ongoing = shadowOf(service.get()).getLastForegroundNotification();
        // The service shows its notification under id 1, marked ongoing so the user can't swipe it
        // away.
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Beacon lookup service is running", ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Notification.Action stop = ongoing.actions[0];
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.stop_service), stop.title.toString());

        // Sending the stop action's PendingIntent opens an activity with the SERVICE_CLICK_STOP
        // action and does not stop the service itself.
        stop.actionIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BeaconSDK.SERVICE_CLICK_STOP, opened.getAction());
        // the caller's activity does what the action asks
        BeaconSDK.stopBeaconLookup();
        // stopBeaconLookup sends the service one more command; delivering it as start id 2 makes
        // the service stop itself.
        runStartedCommand(service);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(BeaconSDK.isLookingForBeacons());
    }

    @Test
    public void theRestartAlarmReachesItsReceiverAndRestartsTheScan() throws Exception {
        BeaconTestEnvironment.signedIn("ana", "ana@12345");
        BeaconStandIn plain = beacon("C4:7F:51:0A:50:01", PLAIN, null).measure(System.currentTimeMillis(), 4.5f);
        BeaconSDK.startBeaconLookup(false, false);
        // The scan running before the alarm is kept for comparison.
        ShadowBluetoothLeScanner.ScanParams scan = scanner().getActiveScans().get(0);

        fire("BMController.restartScan");
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The alarm's receiver takes a wake lock tagged bethinc:AlarmReceiver and still holds it
        // after the looper has idled.
        assertEquals("bethinc:AlarmReceiver", shadowOf(lock).getTag());
        assertTrue(lock.isHeld());
        assertEquals(1, scanner().getActiveScans().size());
        // Still exactly one scan, but with a different ScanParams object, so the scan was stopped
        // and started again.
        assertNotSame(scan, scanner().getActiveScans().get(0));
        assertTrue(BeaconSDK.isLookingForBeacons());
        plain.advertise();
        // The restarted scan still takes in the beacon's advertisement.
        assertEquals(1, BeaconSDK.getBeacons().length);
        // and the next restart is due
        assertEquals(1, alarms("BMController.restartScan"));
    }

    @Test
    public void theTimeComesFromTheTimeServer() throws Exception {
        BeaconTestEnvironment.start();
        await("the time server's answer", () -> RuntimeEnvironment.getApplication()
                .getSharedPreferences("mutime", Context.MODE_PRIVATE).contains("true_boot_time"));
        // The synced time is within 1 s of the phone's clock.
        assertEquals(System.currentTimeMillis(), BeaconSDK.getTime(), 1000.0);
        // the synced time runs on with the phone's uptime clock, whatever the phone's own clock says
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // After the shadow clock moves one hour on, the SDK's time is expected to be 3,600,000 ms
        // ahead of the currentTimeMillis read here, within 1 s.
        assertEquals(System.currentTimeMillis() + 3_600_000L, BeaconSDK.getTime(), 1000.0);
    }

    /** The rows of the SDK's database that are still to be sent. */
    static long messagesLeft() {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("besashi").getPath();
        // Opens the SDK's besashi database read-only; try-with-resources closes it after the
        // count.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(db, "messages");
        }
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static ShadowBluetoothLeScanner scanner() {
        BluetoothManager bluetooth = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        // The shadow of the default adapter's LE scanner, which lists the active scans.
        return shadowOf(bluetooth.getAdapter().getBluetoothLeScanner());
    }

    private static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** How many alarms of this action are scheduled. */
    static long alarms(String action) {
        // Counts the scheduled alarms whose PendingIntent holds an Intent with this action; alarms
        // for other actions are ignored.
        return alarmManager().getScheduledAlarms().stream()
                .filter(a -> action.equals(shadowOf(a.operation).getSavedIntent().getAction())).count();
    }

    /** The system fires the scheduled alarm of this action: its broadcast goes out. */
    static void fire(String action) {
        // Takes the first matching alarm; orElseThrow throws NoSuchElementException, failing the
        // test, if none is scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmManager().getScheduledAlarms().stream()
                .filter(a -> action.equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().orElseThrow();
        alarmManager().fireAlarm(alarm);
        // Idling the main looper delivers the fired broadcast to its receiver before the caller
        // checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system runs the service that the SDK started, and lists it as running. */
    static ServiceController<ForegroundService> runStartedService() {
        // Takes the next started-service Intent from the shadow application, which consumes it,
        // and requires that it targets ForegroundService.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), start.getComponent().getClassName());
        // Builds the service from that Intent, creates it and runs onStartCommand with flags 0 and
        // start id 1.
        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class, start).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = start.getComponent();
        running.foreground = true;
        // Registers the service with the ActivityManager shadow as running in the foreground, so a
        // query for running services lists it.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        return service;
    }

    /** The system hands the service the next command that the SDK sent it. */
    static void runStartedCommand(ServiceController<ForegroundService> service) {
        // Takes the next started-service Intent, the command sent after the first start, and again
        // requires that it targets ForegroundService.
        Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), command.getComponent().getClassName());
        // Delivers it to the same service instance with start id 2.
        service.withIntent(command).startCommand(0, 2);
    }
}
