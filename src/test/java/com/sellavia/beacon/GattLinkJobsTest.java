/*
 * Drives the beacon SDK's GATT connection classes for a door beacon, a repeater, a node and a
 * dongle, each one an object in the com.zaldaro.utils package that keeps its own state. found runs
 * a lookup until the device is listed, then stops it, and each link gets an Events listener that
 * records callbacks as strings. The saved, read, done and completed helpers start an asynchronous
 * operation and wait on the main looper until a new matching event, callback or result arrives.
 * They compare event counts before and after, because told only grows, so an earlier event can't
 * satisfy a later wait.
 */
package com.sellavia.beacon;

import static com.sellavia.beacon.BeaconTestEnvironment.NAMESPACE;
import static com.sellavia.beacon.BeaconTestEnvironment.await;
import static com.sellavia.beacon.BeaconTestEnvironment.uploaded;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.sellavia.beacon.BeaconGattConnection.BeaconConfiguration;
import com.sellavia.beacon.BeaconGattConnection.MotionConfiguration;
import com.sellavia.beacon.RepeaterGattConnection.RepeaterConfiguration;
import com.zaldaro.utils.BeaconConfigStandIn;
import com.zaldaro.utils.DongleStandIn;
import com.zaldaro.utils.GattDeviceStandIn;
import com.zaldaro.utils.NodeStandIn;
import com.zaldaro.utils.RepeaterStandIn;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The beacon SDK's GATT links as a caller drives them, against the backend stand-in
 * (stubs/backend, running) and device stand-ins (stubs/robolectric) that keep their state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GattLinkJobsTest {
    /**
     * Instances of data.json's devices: the door beacon's is 0xA05002 and the repeater's is
     * 0xC05201.
     */
    static final int DOOR = 0xA05002;
    static final int REPEATER = 0xC05201;

    /**
     * Covers a door beacon's whole link: pre-authentication, reading and writing its settings,
     * time sync, calibration and wipe commands, door-event upload, DFU and closing.
     */
    @Test
    public void configuresABeaconOverItsLinkAndUploadsItsDoorEvents() throws Exception {
        BeaconTestEnvironment.signedIn("ana", "ana@12345");
        Context app = RuntimeEnvironment.getApplication();
        BeaconConfigStandIn door = new BeaconConfigStandIn(app, "C4:7F:51:0A:50:02", NAMESPACE, DOOR);
        Beacon beacon = found(door);
        Events events = new Events();
        // signed ahead by the server, the answer is kept for a later link
        BeaconGattConnection ahead = BeaconGattConnection.getConnection(app, beacon).addCallback(events);
        ahead.preAuthenticate();
        // Events writes a null exception as "null", so "authenticated null" means authentication
        // succeeded.
        await("the pre-authentication", () -> events.has("authenticated null"));
        // The beacon object keeps the pre-authenticated state after that connection is closed,
        // which is what the later link relies on.
        assertTrue(beacon.isPreAuthenticated());
        ahead.closeConnection();

        BeaconGattConnection link = BeaconGattConnection.getConnection(app, beacon).addCallback(events);
        // getConnection returns a new object after the earlier one was closed, so the later link
        // can't be reusing the first one's state.
        assertNotSame(ahead, link);
        link.connect(false, true);
        await("the settings", () -> events.has("settingsUpdated"));
        MotionConfiguration motion = link.getMotionConfiguration();
        BeaconConfiguration settings = link.getBeaconConfiguration();
        assertEquals(BeaconGattConnection.ODRMode.ODR_10_HZ, motion.getOdr());
        assertEquals(250, motion.getInterruptThreshold());
        assertEquals(1000, settings.getAdvertisingInterval());
        assertTrue(settings.isLedEnabled());
        assertEquals("SYOS-BEACN", new String(link.getEddystoneConfiguration().getNamespaceId()));
        assertArrayEquals(new byte[]{0, 2}, link.getIBeaconConfiguration().getMinor());
        // Right after connecting, the beacon's clock is about 3 600 000 ms (one hour) off the
        // phone's, allowing 2 000 ms either way.
        assertEquals(3_600_000, link.getBeaconTimeDiff(), 2000);

        // each setter writes its page, and a later read gives it back
        saved(events, () -> motion.setInterruptThreshold(400));
        saved(events, () -> settings.setAdvertisingInterval(2000));
        saved(events, () -> link.getEddystoneConfiguration().setInstanceId(new byte[]{0, 0, 0, 0, 0, 7}));
        saved(events, () -> link.getIBeaconConfiguration().setMinor(new byte[]{0, 9}));
        // Reading the settings again proves the four writes reached the device and were not only
        // held in the configuration objects.
        read(events, link::readSettings);
        assertEquals(400, motion.getInterruptThreshold());
        assertEquals(2000, settings.getAdvertisingInterval());
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 7}, link.getEddystoneConfiguration().getInstanceId());
        assertArrayEquals(new byte[]{0, 9}, link.getIBeaconConfiguration().getMinor());

        read(events, link::syncTime);
        // After syncTime, the difference must be within 2 000 ms of zero.
        assertEquals(0, link.getBeaconTimeDiff(), 2000);

        done(link::forceRecalibration);
        // read is used here, not done, because it waits for a new settingsUpdated: a reset
        // calibration must be followed by a fresh read of the settings.
        read(events, () -> link.resetCalibration(() -> { }));
        // the field's state is read on page 3, the page that the iBeacon configuration is read from too
        done(link::readMagneticField);
        // The result code must equal the first four bytes of the door's page 3, read as a
        // little-endian int.
        assertEquals(ByteBuffer.wrap(door.page(3)).order(ByteOrder.LITTLE_ENDIAN).getInt(), link.getFieldState().getResultCode());

        done(link::wipeHistory);
        read(events, () -> link.resetStats(() -> { }));
        read(events, () -> link.wipeSettings(() -> { }));
        // The door logged these six command codes in this order during the steps above.
        assertEquals(Arrays.asList(4, 8, 7, 1, 3, 2), door.commands());
        // The threshold is back at 250, the value read at connect, so wipeSettings undid the
        // earlier write of 400.
        assertEquals(250, motion.getInterruptThreshold());

        // a door event goes to the server once the next one starts, with what the caller adds to it
        door.swingDoor(true, 90);
        // The opening's capture is handed to the listener when it finishes, and setDevice is
        // called before the closing so the upload can name the beacon.
        await("the opening", () -> events.captures.size() == 1);
        events.captures.get(0).setDevice(beacon);
        door.swingDoor(false, 90);
        await("the upload", () -> uploaded(DOOR).getJSONArray("acc_events").length() == 1);
        JSONObject opening = uploaded(DOOR).getJSONArray("acc_events").getJSONObject(0);
        assertEquals("open", opening.getString("type"));
        assertEquals(90, opening.getJSONObject("extra").getInt("angle"));
        // The uploaded opening holds four acceleration frames, the second being [866,500], with
        // the beacon's slSwitchTh and slCalibTry settings included.
        assertEquals(4, opening.getJSONObject("frames").getJSONArray("acc").length());
        assertEquals("[866,500]", opening.getJSONObject("frames").getJSONArray("acc").get(1).toString());
        assertEquals(10, opening.getJSONObject("config").getInt("slSwitchTh"));
        assertEquals(3, opening.getJSONObject("config").getInt("slCalibTry"));

        link.enterDFU();
        assertTrue(door.isInDfu());
        link.closeConnection();
        // Only the most recent BluetoothGatt for the door's MAC is checked, since the earlier
        // pre-authentication link made its own.
        assertTrue(shadowOf(lastGatt(door)).isClosed());
    }

    /**
     * A repeater starts with namespace FFFF in slot 0, takes a beacon ID and an advertising
     * interval, and is then told to drop a beacon for 600.
     */
    @Test
    public void configuresARepeaterAndMakesItLeaveABeacon() throws Exception {
        BeaconTestEnvironment.signedIn("ana", "ana@12345");
        Context app = RuntimeEnvironment.getApplication();
        RepeaterStandIn repeater = new RepeaterStandIn(app, "C4:7F:51:0C:52:01", NAMESPACE, REPEATER);
        Events events = new Events();
        RepeaterGattConnection link = RepeaterGattConnection.getConnection(app, found(repeater)).addCallback(events);
        link.connect();
        await("the settings", () -> events.has("settingsUpdated"));
        RepeaterConfiguration settings = link.getRepeaterConfiguration();
        assertEquals("FFFF", settings.getBeacon(0).getNamespaceId());
        assertEquals(RepeaterGattConnection.RFPower.POWER_0DBM, settings.getRfPower());
        assertEquals(900, settings.getAdvInterval());

        // Slot 0 gets the PLAIN beacon's IDs, the same hex strings the push test uses.
        saved(events, () -> settings.setBeacon(new RepeaterConfiguration.SyosID("0E01", "A05001"), 0));
        saved(events, () -> settings.setAdvInterval(1800));
        read(events, link::readSettings);
        assertEquals("0E01", settings.getBeacon(0).getNamespaceId());
        assertEquals("A05001", settings.getBeacon(0).getInstanceId());
        assertEquals(1800, settings.getAdvInterval());

        done(callback -> link.disconnectBeacon("0E01", "A05001", 600, callback));
        // The repeater records the disconnect under the namespace and instance joined together,
        // "0E01" + "A05001".
        assertEquals(Integer.valueOf(600), repeater.disconnectedFor("0E01A05001"));
        link.closeConnection();
    }

    /**
     * Only start is called, with no sign-in, so turning the node off over its link needs no user
     * session.
     */
    @Test
    public void turnsANodeOff() throws Exception {
        BeaconTestEnvironment.start();
        Context app = RuntimeEnvironment.getApplication();
        NodeStandIn node = new NodeStandIn(app, "C4:7F:51:0B:53:01", NAMESPACE, 0xB05301);
        Events events = new Events();
        NodeGattConnection link = NodeGattConnection.getConnection(app, found(node)).addCallback(events);
        link.connect();
        await("the link", () -> events.has("connected"));

        // commandExecute returns its response directly, and a result of 0 goes with the node being
        // off.
        NodeGattConnection.ServiceCommandResponse response = link.commandExecute(NodeGattConnection.ServiceCommandType.TURN_OFF);
        assertEquals(0, response.result);
        assertFalse(node.isOn());
        link.closeConnection();
    }

    /**
     * The dongle's register writes accept an int, a mode name, a numeric string or raw bytes, and
     * each read returns the value written.
     */
    @Test
    public void readsAndWritesTheControllersRegistersThroughTheDongle() throws Exception {
        BeaconTestEnvironment.start();
        Context app = RuntimeEnvironment.getApplication();
        DongleGattConnection link = connected(new DongleStandIn(app, "C4:7F:51:0D:54:01", NAMESPACE, 0xD05401));

        link.writeCommandExecute(ModbusCommand.SET_POINT_1, -25);
        // A negative set point is read back unchanged, so the signed value passes through the
        // register.
        assertEquals(-25, link.readCommandExecute(ModbusCommand.SET_POINT_1).getIntValue());
        link.writeCommandExecute(ModbusCommand.ACTIVE_SET_POINT_NUMBER, 2);
        // Making set point 2 active sets SP2's on/off register to 1.
        assertEquals(1, link.readCommandExecute(ModbusCommand.SP2_MODE_ON_OFF).getIntValue());
        // The same kind of register can be written by a mode name, and choosing ECO turns the ECO
        // flag on.
        link.writeCommandExecute(ModbusCommand.ACTIVE_SET_POINT_NUMBER, "ECO (SPE)");
        assertEquals(1, link.readCommandExecute(ModbusCommand.ECO_MODE_ON_OFF).getIntValue());
        // Two bytes {0, 8} are read back as 8, so the high byte comes first.
        link.writeCommandExecute(ModbusCommand.DEFROST_INTERVAL, new byte[]{0, 8});
        assertEquals(8, link.readCommandExecute(ModbusCommand.DEFROST_INTERVAL).getIntValue());
        link.writeCommandExecute(ModbusCommand.DEFROST_INTERVAL, "12");
        assertEquals(12, link.readCommandExecute(ModbusCommand.DEFROST_INTERVAL).getIntValue());
        // convertIntToByteArray(5) gives bytes that the register reads back as 5.
        link.writeCommandExecute(ModbusCommand.DEFROST_INTERVAL, ModbusCommand.convertIntToByteArray(5));
        assertEquals(5, link.readCommandExecute(ModbusCommand.DEFROST_INTERVAL).getIntValue());

        // the same on a worker, each result handed to the main thread
        completed(cb -> link.writeCommandExecuteAsync(ModbusCommand.SET_POINT_2, 40, cb));
        completed(cb -> link.writeCommandExecuteAsync(ModbusCommand.ACTIVE_SET_POINT_NUMBER, "TURBO (SPH)", cb));
        completed(cb -> link.writeCommandExecuteAsync(ModbusCommand.DEFROST_DURATION, new byte[]{0, 30}, cb));
        // Each asynchronous read must return what the matching asynchronous write stored just
        // before, or the flag that mode name turns on.
        assertEquals(40, completed(cb -> link.readCommandExecuteAsync(ModbusCommand.SET_POINT_2, cb)).getIntValue());
        assertEquals(1, completed(cb -> link.readCommandExecuteAsync(ModbusCommand.TURBO_CYCLE_START_STOP, cb)).getIntValue());
        assertEquals(30, completed(cb -> link.readCommandExecuteAsync(ModbusCommand.DEFROST_DURATION, cb)).getIntValue());
        link.closeConnection();
    }

    /** The stand-in device as the SDK's scan lists it. */
    static Beacon found(GattDeviceStandIn device) throws Exception {
        // The device advertises again on each pass of await, because one advertisement could
        // arrive before the scan is ready.
        BeaconSDK.startBeaconLookup(false, false);
        await("the device", () -> {
            device.advertise();
            return BeaconSDK.getBeacons().length > 0;
        });
        // The lookup is stopped before the link is opened, and the first listed beacon is
        // returned, so exactly one device should be advertising.
        BeaconSDK.stopBeaconLookup();
        return BeaconSDK.getBeacons()[0];
    }

    /** A dongle as the scan finds it, with its link connected. */
    static DongleGattConnection connected(DongleStandIn dongle) throws Exception {
        Events events = new Events();
        // The link counts as connected only after onConnected has been recorded.
        DongleGattConnection link = DongleGattConnection.getConnection(RuntimeEnvironment.getApplication(), found(dongle)).addCallback(events);
        link.connect();
        await("the link", () -> events.has("connected"));
        return link;
    }

    static BluetoothGatt lastGatt(GattDeviceStandIn device) {
        BluetoothManager bluetooth = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        // Robolectric keeps every BluetoothGatt opened for that MAC, and the last one belongs to
        // the latest connect.
        List<BluetoothGatt> gatts = shadowOf(bluetooth.getAdapter().getRemoteDevice(device.getMac())).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    /** Runs a setter and waits until its page is written. */
    static void saved(Events events, Runnable setter) throws Exception {
        // The count taken before the setter runs means only a new successful save, recorded as
        // "settingsSaved null", ends the wait.
        int before = events.count("settingsSaved null");
        setter.run();
        await("the settings saved", () -> events.count("settingsSaved null") > before);
    }

    /** Runs an operation and waits until the settings are read again. */
    static void read(Events events, Runnable operation) throws Exception {
        // The same before-and-after count is used for settingsUpdated, since connecting already
        // recorded one.
        int before = events.count("settingsUpdated");
        operation.run();
        await("the settings read", () -> events.count("settingsUpdated") > before);
    }

    /** Runs an operation that calls back when it is done, and waits for that. */
    static void done(Consumer<Runnable> operation) throws Exception {
        List<Object> called = new ArrayList<>();
        // The callback only records that it ran, and await polls the list while running the main
        // looper.
        operation.accept(() -> called.add(true));
        await("the callback", () -> !called.isEmpty());
    }

    /** Runs an asynchronous register command and waits for its result. */
    static ModbusCommand completed(Consumer<DongleGattConnection.Callback<ModbusCommand>> operation) throws Exception {
        List<Object> results = new ArrayList<>();
        operation.accept(new DongleGattConnection.Callback<ModbusCommand>() {
            @Override
            public void onComplete(ModbusCommand item) {
                results.add(item);
            }

            @Override
            public void onError(Exception s) {
                results.add(s);
            }
        });
        await("the command's result", () -> !results.isEmpty());
        // An error delivered to onError is rethrown, so the test fails with the device's own
        // exception rather than a ClassCastException.
        if (results.get(0) instanceof Exception) throw (Exception) results.get(0);
        return (ModbusCommand) results.get(0);
    }

    /** What the links tell their listeners, in order, on the main thread. */
    static class Events implements BeaconGattConnection.StateChangeListener, RepeaterGattConnection.StateChangeListener,
            NodeGattConnection.StateChangeListener, DongleGattConnection.StateChangeListener {
        /**
         * Callbacks are recorded as strings with any exception appended, so a null exception reads
         * as "null".
         */
        final List<String> told = new ArrayList<>();
        /**
         * Finished door events are kept as objects apart from told, because the test sets their
         * device before the upload.
         */
        final List<BeaconGattConnection.EventCapture> captures = new ArrayList<>();

        boolean has(String event) {
            return told.contains(event);
        }

        int count(String event) {
            return Collections.frequency(told, event);
        }

        @Override
        public void onStateChange(String message) {
            told.add("state " + message);
        }

        @Override
        public void onAuthenticated(Exception ex) {
            told.add("authenticated " + ex);
        }

        @Override
        public void onConnected() {
            told.add("connected");
        }

        @Override
        public void onDisconnected(Exception ex) {
            told.add("disconnected " + ex);
        }

        @Override
        public void onSettingsUpdated() {
            told.add("settingsUpdated");
        }

        @Override
        public void onAccEventStarted() {
            told.add("accEventStarted");
        }

        @Override
        public void onAccEventFinished(BeaconGattConnection.EventCapture capt) {
            captures.add(capt);
        }

        @Override
        public void onAccValueUpdate(ArrayList<Vector> n) {
            // Acceleration updates are recorded only by their count, as "acc n".
            told.add("acc " + n.size());
        }

        /**
         * Magnetic updates are left out of told.
         */
        @Override
        public void onMagValueUpdate(ArrayList<Integer> n) {
        }

        /**
         * Raw magnetic updates are left out as well.
         */
        @Override
        public void onMagRawValueUpdate(ArrayList<Vector> n) {
        }

        @Override
        public void onSettingsSaving() {
            told.add("settingsSaving");
        }

        @Override
        public void onSettingsSaved(Exception ex) {
            // A failed save records its exception's text, so it is never counted as "settingsSaved
            // null".
            told.add("settingsSaved " + ex);
        }
    }
}
