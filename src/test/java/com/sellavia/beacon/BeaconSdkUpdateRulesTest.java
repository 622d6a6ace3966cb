/*
 * Checks the rules behind device commands and firmware updates, using the operator, query, reports
 * and offeredAndRestarted helpers of BeaconSdkUpdateJobsTest. Each test signs in and sets up the
 * server side (a queued command, a firmware offer, or a user with less access). It then drives a
 * beacon or a push and reads the outcome from the SDK's database tables, the backend's reports,
 * the beacon object's block and firmware counters, and the notifications. The node and repeater
 * tests share one routine that differs only in MAC, marker, instance and expected protocol class.
 */
package com.sellavia.beacon;

import static com.sellavia.beacon.BeaconSdkScanJobsTest.messagesLeft;
import static com.sellavia.beacon.BeaconSdkUpdateJobsTest.MAC;
import static com.sellavia.beacon.BeaconSdkUpdateJobsTest.beacon;
import static com.sellavia.beacon.BeaconSdkUpdateJobsTest.notifications;
import static com.sellavia.beacon.BeaconSdkUpdateJobsTest.offeredAndRestarted;
import static com.sellavia.beacon.BeaconSdkUpdateJobsTest.operator;
import static com.sellavia.beacon.BeaconSdkUpdateJobsTest.query;
import static com.sellavia.beacon.BeaconSdkUpdateJobsTest.reports;
import static com.sellavia.beacon.BeaconTestEnvironment.NAMESPACE;
import static com.sellavia.beacon.BeaconTestEnvironment.PLAIN;
import static com.sellavia.beacon.BeaconTestEnvironment.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaldaro.utils.BeaconUpdateStandIn;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules that device commands and firmware updates rest on: how a push names the waiting
 * commands, the empty request of a beacon that holds notifications, a node's and a repeater's own
 * updaters, which sign the device's challenge on the server, and the back-off after the server
 * refuses an update.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeaconSdkUpdateRulesTest {
    /** a node of data.json, in store 10 */
    static final int NODE = 0xB05301;
    /** a repeater of data.json, in store 10 */
    static final int REPEATER = 0xC05201;

    /**
     * A push must carry new_sequence_number as a decimal number, and a missing or non-numeric
     * value throws NumberFormatException before anything is stored.
     */
    @Test
    public void aPushNamesTheWaitingCommandByANumericSequenceNumberOnly() throws Exception {
        BeaconTestEnvironment.signedIn("ana", "ana@12345");
        operator(PLAIN, "body=AQ%3D%3D");
        // The map is copied into a HashMap because Map.of is immutable and the test adds the
        // sequence number later. "0E01" and "A05001" are NAMESPACE and PLAIN in hex, so the push
        // names the beacon whose command was just queued.
        Map<String, String> push = new HashMap<>(Map.of("namespace_id", "0E01", "instance_id", "A05001", "mac_address", MAC));
        assertThrows(NumberFormatException.class, () -> BeaconSDK.onNewBidirectionalCommand(push));
        push.put("new_sequence_number", "first");
        assertThrows(NumberFormatException.class, () -> BeaconSDK.onNewBidirectionalCommand(push));

        // a push is heard with no beacon near: the command is loaded for its next update
        push.put("new_sequence_number", "1");
        BeaconSDK.onNewBidirectionalCommand(push);
        // Every stored command row must have its payload filled in, with none left null, even
        // though no beacon was near to take it.
        await("the command loaded", () -> "1".equals(query("select count(*) from device_commands where payload is not null")));
        assertEquals("0", query("select count(*) from device_commands where payload is null"));
    }

    /**
     * A beacon that advertises pending notifications is answered with a request numbered 0, and no
     * command is written to it.
     */
    @Test
    public void aBeaconThatHoldsNotificationsIsAskedForThemWithTheEmptyRequest() throws Exception {
        BeaconTestEnvironment.signedIn("ana", "ana@12345");
        BeaconUpdateStandIn beacon = beacon(0xD3);
        // The two raised bytes are what the beacon holds as its notification, and they come back
        // as the report's answer.
        beacon.raise(new byte[]{0x42, 0x43});
        BeaconSDK.startBeaconLookup(false, false);
        beacon.advertise();
        assertTrue(BeaconSDK.getBeacons()[0].hasSBDNotifications());

        await("the notification at the server", () -> reports(PLAIN).length() == 1 && messagesLeft() == 0);
        JSONObject report = reports(PLAIN).getJSONObject(0);
        // Sequence 0 marks the empty request rather than a command queued by the operator.
        assertEquals(0, report.getInt("sequence"));
        // The answer is the base64 of the two raised bytes 0x42 0x43.
        assertEquals("QkM=", report.getString("answer"));
        assertTrue(beacon.commands().isEmpty());
        beacon.advertise();
        // After the notification has been read, the next advertisement no longer shows the flag.
        assertFalse(BeaconSDK.getBeacons()[0].hasSBDNotifications());
        await("the answer marked as sent", () -> "0".equals(query("select count(*) from device_messages where is_transmitted = 0")));
    }

    @Test
    public void aNodeIsFlashedByItsOwnUpdaterOnceItTookTheChallengeThatTheServerSigned() throws Exception {
        flashedByTheUpdaterOfItsProtocol("C4:7F:51:0B:53:01", 0xB3, NODE, NodeProtocol.class);
    }

    @Test
    public void aRepeaterIsFlashedByItsOwnUpdaterOnceItTookTheChallengeThatTheServerSigned() throws Exception {
        flashedByTheUpdaterOfItsProtocol("C4:7F:51:0B:52:01", 0xC3, REPEATER, RepeaterProtocol.class);
    }

    /**
     * A refused update is not flashed, and it is scheduled again 60 seconds later with its try
     * count raised to 1.
     */
    @Test
    public void anUpdateThatTheServerRefusesIsTriedAgainAMinuteLater() throws Exception {
        // bruno may not manage devices
        BeaconTestEnvironment.signedIn("bruno", "bruno@123");
        BeaconUpdateStandIn beacon = beacon(0xA3);
        offeredAndRestarted(beacon, PLAIN);
        // The time is taken before the advertisement, so it is a lower bound for when the refusal
        // could be stored.
        long seen = System.currentTimeMillis();
        beacon.advertise();
        Beacon heard = BeaconSDK.getBeacons()[0];
        await("the refusal", () -> "1".equals(query("select try_count from ota_updates"))
                && !OtaUpdateManager.getInstance().isFirmwareUpdating(heard) && messagesLeft() == 0);
        long next = Long.parseLong(query("select next_try from ota_updates"));
        // next_try must lie between seen + 60 000 and now + 60 000. For example, with seen at 1
        // 000 and now at 3 000, any value from 61 000 to 63 000 passes.
        assertTrue(next >= seen + 60_000 && next <= System.currentTimeMillis() + 60_000);
        // No blocks taken, firmware still at 1 and no notification all show that nothing was
        // flashed.
        assertEquals(0, beacon.blocksTaken());
        assertEquals(1, beacon.firmware());
        assertTrue(notifications().isEmpty());
    }

    /**
     * A device of data.json, which takes firmware only from a phone that answered its challenge,
     * is offered firmware and flashed on its next update.
     */
    private static void flashedByTheUpdaterOfItsProtocol(String mac, int marker, int instance, Class<?> protocol) throws Exception {
        // Each device has its own MAC, marker and instance, and the instance is also what the
        // firmware offer goes to.
        BeaconTestEnvironment.signedIn("ana", "ana@12345");
        BeaconUpdateStandIn device = new BeaconUpdateStandIn(RuntimeEnvironment.getApplication(), mac, marker, NAMESPACE, instance);
        offeredAndRestarted(device, instance);
        device.advertise();
        Beacon heard = BeaconSDK.getBeacons()[0];
        // The protocol property tells which protocol class decoded the device, and so which
        // updater it gets.
        assertEquals(protocol, heard.getProperty(TelemetryProperty.protocol));
        // All three conditions must hold together: the notification posted, the update no longer
        // running, and no messages left to send.
        await("the update's notification", () -> !notifications().isEmpty()
                && !OtaUpdateManager.getInstance().isFirmwareUpdating(heard) && messagesLeft() == 0);
        // Five blocks, the same count as the plain beacon's update, and firmware 2 show the image
        // was fully flashed.
        assertEquals(5, device.blocksTaken());
        assertEquals(2, device.firmware());
    }
}
