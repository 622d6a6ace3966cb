package com.sellavia.beacon;

import static com.sellavia.beacon.BeaconSdkJobsTest.found;
import static com.sellavia.beacon.BeaconTestEnvironment.ENCRYPTED;
import static com.sellavia.beacon.BeaconTestEnvironment.KEY;
import static com.sellavia.beacon.BeaconTestEnvironment.PLAIN;
import static com.sellavia.beacon.BeaconTestEnvironment.await;
import static com.sellavia.beacon.BeaconTestEnvironment.beacon;
import static com.sellavia.beacon.BeaconTestEnvironment.uploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.sellavia.beacon.exception.BluetoothManagerException;
import com.sellavia.beacon.restapi.ApiException;
import com.zaldaro.utils.BeaconStandIn;
import com.zaldaro.utils.SyncGatt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules and error paths that the beacon SDK's jobs rest on: sign-in, the lookup's end, and the
 * history load's start time, authentication and retries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeaconSdkRulesTest {

    @Test
    public void aWrongPasswordIsReportedAndLeavesTheUserSignedOut() throws Exception {
        BeaconTestEnvironment.Events events = BeaconTestEnvironment.start();
        BeaconSDK.login("ana", "wrong");
        await("the error", () -> !events.loginErrors.isEmpty());
        // The callback receives an ApiException whose message is the server's text for bad
        // credentials.
        assertEquals("Log-in, password or both is not valid", ((ApiException) events.loginErrors.get(0)).getMessage());
        assertFalse(BeaconSDK.isLoggedIn());
        // No loggedIn event arrives, so a failed sign-in can't be taken for a success.
        assertTrue(events.loggedIn.isEmpty());
    }

    @Test
    public void bluetoothSwitchedOffEndsTheLookupWithTheSdkError() throws Exception {
        BeaconTestEnvironment.Events events = BeaconTestEnvironment.signedIn("ana", "ana@12345");
        BeaconSDK.startBeaconLookup(false, false);
        Application app = RuntimeEnvironment.getApplication();
        ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().disable();
        // Besides switching the adapter off, the test sends the state-change broadcast with
        // STATE_OFF itself.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        await("the lookup's end", () -> !events.lookupStops.isEmpty());
        // The lookup-stop event carries its cause: a BluetoothManagerException whose message is
        // the SDK's bluetooth_down_error string.
        BluetoothManagerException error = (BluetoothManagerException) events.lookupStops.get(0);
        assertEquals(app.getString(R.string.bluetooth_down_error), error.getMessage());
        assertFalse(BeaconSDK.isLookingForBeacons());
    }

    @Test
    public void aSecondLoadFetchesTheRecordsFromTheLastUploadedOneOn() throws Exception {
        BeaconTestEnvironment.Events events = BeaconTestEnvironment.signedIn("ana", "ana@12345");
        long now = System.currentTimeMillis();
        // As in the jobs test, 6 records 10 minutes apart end with the last at now − 600,000 ms.
        BeaconStandIn plain = beacon("C4:7F:51:0A:50:01", PLAIN, null, 6, now);
        Beacon beacon = found(plain);
        BeaconSDK.loadBeaconHistory(beacon);
        await("the upload", () -> uploaded(PLAIN).getJSONArray("history").length() == 6);

        // Two new readings, at now − 300,000 ms and at now, both fall after the last uploaded
        // record.
        plain.measure(now - 300_000L, 5.0f).measure(now, 5.5f);
        BeaconSDK.loadBeaconHistory(beacon);
        await("the second load", () -> events.historyLoads.size() == 2);
        // the search finds the records at or after the server's last time: the last one uploaded and the new ones
        assertEquals(3, events.historyLoads.get(1)[2]);
        // 6 + 2 = 8: the record loaded again from the server's last time does not add a ninth to
        // the upload.
        await("the upload", () -> uploaded(PLAIN).getJSONArray("history").length() == 8);
    }

    @Test
    public void aBeaconThatDropsTheLinkEndsInTheErrorAfterThreeTries() throws Exception {
        BeaconTestEnvironment.Events events = BeaconTestEnvironment.signedIn("ana", "ana@12345");
        long now = System.currentTimeMillis();
        BeaconStandIn plain = beacon("C4:7F:51:0A:50:01", PLAIN, null, 6, now);
        plain.dropLinkAfter(2);
        Beacon beacon = found(plain);

        BeaconSDK.loadBeaconHistory(beacon);
        await("the history load", () -> !events.historyLoads.isEmpty());
        assertEquals(8, ((SyncGatt.Exception) events.historyLoads.get(0)[1]).getStatus()); // the link's timeout
        // The failed load reports a SyncGatt.Exception as its error and counts no records.
        assertEquals(0, events.historyLoads.get(0)[2]);
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Three GATT connections were opened to the device, one per try, before the error was
        // reported.
        assertEquals(3, shadowOf(adapter.getRemoteDevice(plain.getMac())).getBluetoothGatts().size());
        assertFalse(BeaconSDK.isHistoryLoading(beacon));
        // Nothing reaches the backend when the load fails.
        assertEquals(0, uploaded(PLAIN).getJSONArray("history").length());
    }

    @Test
    public void aUserWithoutTheBeaconsKeysAuthenticatesWithTheServersSignature() throws Exception {
        BeaconTestEnvironment.Events events = BeaconTestEnvironment.signedIn("bruno", "bruno@123");
        long now = System.currentTimeMillis();
        BeaconStandIn encrypted = beacon("C4:7F:51:0A:50:03", ENCRYPTED, KEY, 3, now);
        Beacon beacon = found(encrypted);
        // For bruno the found beacon stays encrypted, because his account does not fetch its keys.
        assertEquals(Boolean.TRUE, beacon.getProperty(TelemetryProperty.isEncrypted));

        BeaconSDK.loadBeaconHistory(beacon);
        await("the history load", () -> !events.historyLoads.isEmpty());
        // The load still succeeds with no error and reads all 3 records.
        assertNull(events.historyLoads.get(0)[1]);
        assertEquals(3, events.historyLoads.get(0)[2]);
    }
}
