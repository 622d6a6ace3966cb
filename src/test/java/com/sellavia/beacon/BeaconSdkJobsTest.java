package com.sellavia.beacon;

import static com.sellavia.beacon.BeaconTestEnvironment.ENCRYPTED;
import static com.sellavia.beacon.BeaconTestEnvironment.KEY;
import static com.sellavia.beacon.BeaconTestEnvironment.PLAIN;
import static com.sellavia.beacon.BeaconTestEnvironment.await;
import static com.sellavia.beacon.BeaconTestEnvironment.beacon;
import static com.sellavia.beacon.BeaconTestEnvironment.uploaded;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.zaldaro.syossdk.Client;
import com.zaldaro.utils.BeaconStandIn;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The beacon SDK's jobs as a caller runs them, against the backend stand-in (stubs/backend, running)
 * and beacon stand-ins (stubs/robolectric).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeaconSdkJobsTest {

    @Test
    public void signsInWithTheUsersCredentialsAndOut() throws Exception {
        BeaconTestEnvironment.Events events = BeaconTestEnvironment.start();
        BeaconSDK.login("ana", "ana@12345");
        // The user, permissions and clients are read only after the first loggedIn callback has
        // fired; await polls until that list is non-empty.
        await("sign-in", () -> !events.loggedIn.isEmpty());

        assertTrue(BeaconSDK.isLoggedIn());
        AppUser user = BeaconSDK.getAppUser();
        assertEquals("Ana Souza", user.getName());
        assertEquals(1, user.getPreferredClientId());
        assertTrue(user.getPermission(Permission.DeviceManage));
        assertFalse(user.getPermission(Permission.UserCreate));
        // assertArrayEquals compares position by position, so the clients must come back in this
        // order as well as with these names.
        assertArrayEquals(new String[]{"Mercado Bom Preço", "Frio Expresso Logística"},
                Arrays.stream(BeaconSDK.getAvailableClients()).map(Client::getName).toArray());
        // the user is kept for the next start without the password
        String kept = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("besashi_user", "");
        assertTrue(kept.contains("Ana Souza"));
        assertFalse(kept.contains("ana@12345"));

        BeaconSDK.logout();
        // Sign-out is also awaited through its callback before the state is read.
        await("sign-out", () -> !events.loggedOut.isEmpty());
        assertFalse(BeaconSDK.isLoggedIn());
        assertNull(BeaconSDK.getAppUser());
        // After sign-out the client list is an empty array, not null, so callers can read its
        // length without a null check.
        assertEquals(0, BeaconSDK.getAvailableClients().length);
    }

    @Test
    public void findsTheBeaconsAndListsTheirTelemetry() throws Exception {
        BeaconTestEnvironment.Events events = BeaconTestEnvironment.signedIn("ana", "ana@12345");
        long now = System.currentTimeMillis();
        BeaconStandIn plain = beacon("C4:7F:51:0A:50:01", PLAIN, null).measure(now, 4.5f);
        BeaconStandIn encrypted = beacon("C4:7F:51:0A:50:03", ENCRYPTED, KEY).measure(now, -2.5f);

        BeaconSDK.startBeaconLookup(false, false);
        assertTrue(BeaconSDK.isLookingForBeacons());
        // This is checked with no wait, so the start callback has fired before startBeaconLookup
        // returns.
        assertEquals(1, events.lookupStarts.size());
        // the encrypted one is read once the SDK has fetched its keys
        await("both beacons read", () -> {
            plain.advertise();
            encrypted.advertise();
            Beacon b = BeaconSDK.getBeacon(encrypted.getMac() + "0E01A05003");
            return b != null && Boolean.FALSE.equals(b.getProperty(TelemetryProperty.isEncrypted));
        });
        assertEquals(2, BeaconSDK.getBeacons().length);
        // Many frames were sent while polling, but only one new-beacon event fires per beacon, two
        // in all.
        assertEquals(2, events.newBeacons.size());
        // The list is expected in this order: the plain beacon at index 0, the encrypted one at
        // index 1.
        Beacon first = BeaconSDK.getBeacons()[0];
        assertEquals("C4:7F:51:0A:50:01", first.getProperty(TelemetryProperty.macAddress));
        assertEquals("0E01", first.getProperty(TelemetryProperty.namespace_id));
        assertEquals("A05001", first.getProperty(TelemetryProperty.instance_id));
        // Temperatures come back as Float and are compared within 1e-4; the battery level comes
        // back as an Integer.
        assertEquals(4.5f, first.<Float>getProperty(TelemetryProperty.temperature), 1e-4);
        assertEquals(Integer.valueOf(3030), first.getProperty(TelemetryProperty.batteryLevel));
        Beacon second = BeaconSDK.getBeacons()[1];
        assertEquals(-2.5f, second.<Float>getProperty(TelemetryProperty.temperature), 1e-4);
        // After decryption the beacon still records through wasEncrypted that its frames were
        // encrypted.
        assertEquals(Boolean.TRUE, second.getProperty(TelemetryProperty.wasEncrypted));
        assertTrue(events.updates.stream().anyMatch(props -> props.contains(TelemetryProperty.temperature)));

        BeaconSDK.stopBeaconLookup();
        assertFalse(BeaconSDK.isLookingForBeacons());
        assertEquals(1, events.lookupStops.size());
        // Once the lookup has stopped, another advertisement must add no update event, so the
        // count taken here stays the same.
        int updates = events.updates.size();
        plain.advertise();
        assertEquals(updates, events.updates.size());
    }

    @Test
    public void newBeaconsGetTheirNamesFromTheServer() throws Exception {
        BeaconTestEnvironment.signedIn("bruno", "bruno@123");
        BeaconStandIn plain = beacon("C4:7F:51:0A:50:01", PLAIN, null).measure(System.currentTimeMillis(), 4.5f);
        BeaconSDK.startBeaconLookup(false, false);
        plain.advertise();
        // The beacon is read right after a single advertisement with no wait, so the scan takes it
        // in before advertise returns; only the name, which comes from the server, is awaited.
        Beacon beacon = BeaconSDK.getBeacons()[0];
        await("the name", () -> beacon.getProperty(TelemetryProperty.name) != null);
        assertEquals("Laticínios - sensor (0E01A05001)", beacon.getName());
    }

    @Test
    public void downloadsTheHistoryAndLogsOfABeaconAndUploadsThem() throws Exception {
        BeaconTestEnvironment.Events events = BeaconTestEnvironment.signedIn("ana", "ana@12345");
        long now = System.currentTimeMillis();
        BeaconStandIn plain = beacon("C4:7F:51:0A:50:01", PLAIN, null, 6, now);
        plain.logEvent(now - 1_800_000L, 7, 1);
        Beacon beacon = found(plain);

        BeaconSDK.loadBeaconHistory(beacon);
        await("the history load", () -> !events.historyLoads.isEmpty());
        // Index 1 of a historyLoads entry holds the load's error, null on success, and index 2 the
        // number of records read, here all 6.
        assertNull(events.historyLoads.get(0)[1]);
        assertEquals(6, events.historyLoads.get(0)[2]);
        await("the upload", () -> uploaded(PLAIN).getJSONArray("history").length() == 6
                && uploaded(PLAIN).getJSONArray("logs").length() == 1);
        JSONArray history = uploaded(PLAIN).getJSONArray("history");
        for (int i = 0; i < 6; i++) {
            JSONObject record = history.getJSONObject(i);
            assertEquals(i + 1, record.getInt("event_id"));
            // Worked values: i = 0 gives event_id 1, temperature 3.0 and a start of now −
            // 3,600,000 ms; i = 5 gives id 6, 5.5 and now − 600,000 ms. Records are 10 minutes
            // apart, and times are allowed 2000 ms of slack.
            assertEquals(3.0 + i / 2.0, record.getDouble("temperature"), 1e-4);
            assertEquals(now - (6 - i) * 600_000L, record.getJSONObject("start_time").getLong("v"), 2000.0);
        }
        assertEquals(7, uploaded(PLAIN).getJSONArray("logs").getJSONObject(0).getInt("code"));
        // Once sent, both pending lists read back as null, not as empty, so the phone keeps no
        // copy.
        await("the phone's copy cleared", () -> DBHelper.getHistoryToSend(BeaconSDKInt.getContext()) == null
                && DBHelper.getLogsToSend(BeaconSDKInt.getContext()) == null);
        // The loading flag is false again once the load and its upload are done.
        assertFalse(BeaconSDK.isHistoryLoading(beacon));
    }

    /** The stand-in beacon as the SDK's scan lists it. */
    static Beacon found(BeaconStandIn standIn) throws Exception {
        BeaconSDK.startBeaconLookup(false, false);
        await("the beacon", () -> {
            standIn.advertise();
            return BeaconSDK.getBeacons().length > 0;
        });
        BeaconSDK.stopBeaconLookup();
        return BeaconSDK.getBeacons()[0];
    }
}
