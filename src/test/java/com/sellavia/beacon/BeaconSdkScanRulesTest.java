/*
 * Checks the rules that the jobs running beside a scan must keep, each test on a fresh SDK from
 * BeaconTestEnvironment.signedIn or forgetSdk. Each test sets up a condition (a token the server
 * has already dropped, a location mode, GPS providers turned off, a receiver with no SDK, a time
 * host that can't be reached) and then starts the lookup or calls the entry point. It then waits
 * on the main looper until the result shows: an upload at the backend, GPS pending intents, the
 * listener's lookupStops, a notification, or the clock. The alarm and service helpers come from
 * BeaconSdkScanJobsTest.
 */
package com.sellavia.beacon;

import static com.sellavia.beacon.BeaconSdkScanJobsTest.alarms;
import static com.sellavia.beacon.BeaconSdkScanJobsTest.fire;
import static com.sellavia.beacon.BeaconSdkScanJobsTest.locationManager;
import static com.sellavia.beacon.BeaconSdkScanJobsTest.messagesLeft;
import static com.sellavia.beacon.BeaconSdkScanJobsTest.runStartedCommand;
import static com.sellavia.beacon.BeaconSdkScanJobsTest.runStartedService;
import static com.sellavia.beacon.BeaconTestEnvironment.PLAIN;
import static com.sellavia.beacon.BeaconTestEnvironment.await;
import static com.sellavia.beacon.BeaconTestEnvironment.beacon;
import static com.sellavia.beacon.BeaconTestEnvironment.uploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.sellavia.beacon.exception.LocationManagerException;
import com.zaldaro.syossdk.restapi.ApiEndPoint;
import com.zaldaro.utils.BeaconStandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The rules and error paths that the jobs running beside a scan rest on: the UDP link's token, the
 * location modes and the end of GPS, alarms in a new process, and the time without a time server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeaconSdkScanRulesTest {

    @Test
    public void aTokenThatTheServerDroppedIsRecoveredAndThePacketSentAgain() throws Exception {
        BeaconTestEnvironment.signedIn("ana", "ana@12345");
        String token = AuthManager.getInstance().getApiToken();
        // Logging out through the API ends the session on the server while AuthManager keeps the
        // old token, so the first upload goes out with a token the server refuses.
        BesashiApi.logout(token).execute(); // the server forgets the session, the phone doesn't know
        // One history record at the current time, 4.5 °C, gives the beacon something to upload
        // once it advertises.
        BeaconStandIn plain = beacon("C4:7F:51:0A:50:01", PLAIN, null).measure(System.currentTimeMillis(), 4.5f);
        BeaconSDK.startBeaconLookup(false, false);
        plain.advertise();

        await("the upload", () -> uploaded(PLAIN).getJSONArray("events").length() == 1);
        // The token changing shows the SDK signed in again instead of retrying with the refused
        // token.
        assertNotEquals(token, AuthManager.getInstance().getApiToken());
        assertTrue(BeaconSDK.isLoggedIn());
        await("the phone's copy cleared", () -> messagesLeft() == 0);
    }

    /**
     * Scheduled mode asks for GPS as soon as the lookup starts, and each stop alarm and start
     * alarm switches the requests off and on.
     */
    @Test
    public void theScheduledLocationModeTakesFixesFiveMinutesInThirtyFive() throws Exception {
        BeaconTestEnvironment.signedIn("ana", "ana@12345");
        Settings.setLocationMode(LocationManagerModeType.scheduled);
        BeaconSDK.startBeaconLookup(false, false);
        assertTrue(updatingLocation());

        fire("LMControllerScheduled.stopLocationsUpdate");
        assertFalse(updatingLocation());
        fire("LMControllerScheduled.startLocationsUpdate");
        assertTrue(updatingLocation());
        // After a stop and a start, exactly one stop alarm is pending, so each new start arms one
        // stop and does not pile up another.
        assertEquals(1, alarms("LMControllerScheduled.stopLocationsUpdate"));
    }

    /**
     * Delayed mode asks for no GPS fixes until a beacon is heard, and its stop alarm ends them.
     */
    @Test
    public void theDelayedLocationModeTakesFixesWhileBeaconsAreHeard() throws Exception {
        BeaconTestEnvironment.signedIn("ana", "ana@12345");
        Settings.setLocationMode(LocationManagerModeType.delayed);
        BeaconStandIn plain = beacon("C4:7F:51:0A:50:01", PLAIN, null).measure(System.currentTimeMillis(), 4.5f);
        BeaconSDK.startBeaconLookup(false, false);
        // No beacon has advertised yet, so there must be no GPS request.
        assertFalse(updatingLocation());

        plain.advertise();
        assertTrue(updatingLocation());
        fire("LMControllerDelayed.stopLocationsUpdate");
        assertFalse(updatingLocation());
    }

    @Test
    public void gpsSwitchedOffEndsTheForegroundLookupWithTheSdkErrorAndAWarning() throws Exception {
        BeaconTestEnvironment.Events events = BeaconTestEnvironment.signedIn("ana", "ana@12345");
        // The second argument set to true is the only difference from the other tests, and it
        // makes the lookup need the ForegroundService that is started next.
        BeaconSDK.startBeaconLookup(false, true);
        ServiceController<ForegroundService> service = runStartedService();

        // Both providers are turned off, not GPS alone, so the SDK has no location source at all.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        await("the lookup's end", () -> !events.lookupStops.isEmpty());
        Application app = RuntimeEnvironment.getApplication();
        // Events records a null error as "", so this cast fails unless the lookup ended with a
        // real LocationManagerException.
        LocationManagerException error = (LocationManagerException) events.lookupStops.get(0);
        assertEquals(app.getString(R.string.gps_down_error), error.getMessage());
        assertFalse(BeaconSDK.isLookingForBeacons());
        // The warning is the notification with id 2, and its text must be the same message the
        // listener got.
        Notification warning = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals(error.getMessage(), warning.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A start command delivered after the lookup has ended must make the service stop itself.
        runStartedCommand(service);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void anAlarmThatReachesANewProcessBeforeTheSdkStartsIsDropped() throws Exception {
        // With every singleton nulled, the receiver sees the SDK as a new process has it, and the
        // test passes only if onReceive returns without throwing.
        BeaconTestEnvironment.forgetSdk();
        // the system makes the manifest's receiver in the new process and hands it the alarm
        new AlarmScheduler().onReceive(RuntimeEnvironment.getApplication(), new Intent("BMController.restartScan"));
    }

    @Test
    public void withoutATimeServerTheTimeIsThePhonesClock() throws Exception {
        BeaconTestEnvironment.forgetSdk();
        // The endpoint's last argument names a time host that can't be resolved, so no time sync
        // can succeed, and forgetSdk has already reset MuTime's synced flag.
        BesashiApi.replaceInstance(new BesashiApi.BesashiApiEndPoint(ApiEndPoint.EndPointType.PROD, "https", "api.service.example",
                "/restapi", 7777, 443, "time.unknown.example"));
        BeaconSDK.init(RuntimeEnvironment.getApplication(), Activity.class);
        // The system clock moving one hour must be followed by getTime, within 1000 ms, so the SDK
        // reads the phone's clock and not a fixed offset.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        assertEquals(System.currentTimeMillis(), BeaconSDK.getTime(), 1000.0);
    }

    /**
     * GPS counts as updating only when at least one PendingIntent request is registered for the
     * GPS provider, since that is what the shadow lists here.
     */
    private static boolean updatingLocation() {
        return !shadowOf(locationManager()).getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).isEmpty();
    }
}
