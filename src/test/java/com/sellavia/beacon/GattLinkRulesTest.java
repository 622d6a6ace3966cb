/*
 * Checks three rules of the GATT links under Robolectric, with each beacon link taken from
 * BeaconGattConnection.getConnection. Every beacon link shares one GattLinkJobsTest.Events
 * recorder, which keeps each callback as a text line, and the steps advance by awaiting those
 * lines. The first test shows that an answer obtained with preAuthenticate serves one link only,
 * and that the next link after a refusal signs again. The second test checks that values written
 * to two configuration pages, one right after the other, are both stored. The third test checks
 * that a dongle link sends nothing for set-point values it rejects.
 */
package com.sellavia.beacon;

import static com.sellavia.beacon.BeaconTestEnvironment.NAMESPACE;
import static com.sellavia.beacon.BeaconTestEnvironment.await;
import static com.sellavia.beacon.GattLinkJobsTest.DOOR;
import static com.sellavia.beacon.GattLinkJobsTest.found;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.zaldaro.utils.BeaconConfigStandIn;
import com.zaldaro.utils.DongleStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules that the GATT links rest on: a beacon's answer signed ahead is used once, and a
 * dongle's speed modes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GattLinkRulesTest {

    @Test
    public void anAnswerSignedAheadThatTheBeaconRefusesIsDroppedSoTheNextLinkSignsAnew() throws Exception {
        BeaconTestEnvironment.signedIn("ana", "ana@12345");
        Context app = RuntimeEnvironment.getApplication();
        Beacon beacon = found(new BeaconConfigStandIn(app, "C4:7F:51:0A:50:02", NAMESPACE, DOOR));
        GattLinkJobsTest.Events events = new GattLinkJobsTest.Events();
        // preAuthenticate runs on a link of its own, and the "authenticated null" line, whose null
        // error marks success, shows that the answer is now held before any settings link is made.
        BeaconGattConnection ahead = BeaconGattConnection.getConnection(app, beacon).addCallback(events);
        ahead.preAuthenticate();
        await("the pre-authentication", () -> events.has("authenticated null"));
        // This link is closed before the first settings link is opened, so the answer is carried
        // by the beacon and not by this connection.
        ahead.closeConnection();
        BeaconGattConnection first = BeaconGattConnection.getConnection(app, beacon).addCallback(events);
        // This first link uses the answer signed ahead, and settingsUpdated shows that it got as
        // far as reading the settings.
        first.connect(false, false);
        await("the first link", () -> events.has("settingsUpdated"));
        first.closeConnection();

        // the beacon took that answer once: it refuses it on the next link
        BeaconGattConnection refused = BeaconGattConnection.getConnection(app, beacon).addCallback(events);
        refused.connect(false, false);
        // The refusal is matched on the whole disconnect text, exception class and message
        // included, so any change to that message makes this wait time out.
        await("the refusal", () -> events.has("disconnected com.zaldaro.utils.SyncGatt$Exception: Write error (status 3)"));
        // Once the answer has been refused, the beacon no longer counts as pre-authenticated, so
        // the next connect has to sign on its own.
        assertFalse(beacon.isPreAuthenticated());
        refused.closeConnection();
        BeaconGattConnection.getConnection(app, beacon).addCallback(events).connect(false, false);
        // Because one recorder gathers every link, the count is 2: one settingsUpdated from the
        // first link and one from this link.
        await("the link with a fresh answer", () -> events.count("settingsUpdated") == 2);
    }

    @Test
    public void settingsOfTwoPagesSetOneAfterTheOtherAreBothKept() throws Exception {
        BeaconTestEnvironment.signedIn("ana", "ana@12345");
        Context app = RuntimeEnvironment.getApplication();
        GattLinkJobsTest.Events events = new GattLinkJobsTest.Events();
        BeaconGattConnection link = BeaconGattConnection.getConnection(app, found(new BeaconConfigStandIn(app, "C4:7F:51:0A:50:02", NAMESPACE, DOOR)))
                .addCallback(events);
        link.connect(false, false);
        await("the settings", () -> events.has("settingsUpdated"));

        // Both setters are called back to back without waiting, and they touch two different
        // pages, motion and beacon configuration.
        link.getMotionConfiguration().setInterruptThreshold(400);
        link.getBeaconConfiguration().setAdvertisingInterval(2000);
        // Two "settingsSaved null" lines, each with a null error, show that both writes finished
        // and that neither was lost to the other.
        await("both saved", () -> events.count("settingsSaved null") == 2);
        // The values are checked only after readSettings has run through the read helper, not
        // straight after the setters.
        GattLinkJobsTest.read(events, link::readSettings);
        assertEquals(400, link.getMotionConfiguration().getInterruptThreshold());
        assertEquals(2000, link.getBeaconConfiguration().getAdvertisingInterval());
    }

    @Test
    public void aSpeedModeThatTheControllerLacksSendsNothing() throws Exception {
        // This test calls start instead of signing a user in.
        BeaconTestEnvironment.start();
        Context app = RuntimeEnvironment.getApplication();
        DongleStandIn dongle = new DongleStandIn(app, "C4:7F:51:0D:54:01", NAMESPACE, 0xD05401);
        DongleGattConnection link = GattLinkJobsTest.connected(dongle);

        // The numeric value 6 and the string "SP4" both give null, and the empty register map
        // shows that neither reached the dongle.
        assertNull(link.writeCommandExecute(ModbusCommand.ACTIVE_SET_POINT_NUMBER, 6));
        assertNull(link.writeCommandExecute(ModbusCommand.ACTIVE_SET_POINT_NUMBER, "SP4"));
        assertTrue(dongle.registers().isEmpty());
    }
}
