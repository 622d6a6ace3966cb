package com.sellavia.beacon;

import static com.sellavia.beacon.BeaconSdkScanJobsTest.messagesLeft;
import static com.sellavia.beacon.BeaconTestEnvironment.BACKEND;
import static com.sellavia.beacon.BeaconTestEnvironment.NAMESPACE;
import static com.sellavia.beacon.BeaconTestEnvironment.PLAIN;
import static com.sellavia.beacon.BeaconTestEnvironment.await;
import static com.sellavia.beacon.BeaconTestEnvironment.call;
import static com.sellavia.beacon.BeaconTestEnvironment.uploaded;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.zaldaro.utils.BeaconUpdateStandIn;
import com.zaldaro.utils.GattDeviceStandIn;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The beacon SDK's jobs that the server's UDP replies start, as a caller runs the SDK,
 * against the backend stand-in (its operator door queues commands and offers firmware) and the
 * beacon stand-in that takes commands and firmware over GATT.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeaconSdkUpdateJobsTest {
    static final String MAC = "C4:7F:51:0A:50:01";

    @Test
    public void theCommandsWaitingForABeaconReachItAndItsAnswerReachesTheServer() throws Exception {
        BeaconTestEnvironment.signedIn("ana", "ana@12345");
        operator(PLAIN, "body=ESI%3D"); // 0x11 0x22
        BeaconUpdateStandIn beacon = beacon(0xA3);
        BeaconSDK.startBeaconLookup(false, false);

        // the UDP reply names the command; an update of the beacon after its download brings it over
        awaitAdvertising("the beacon's answer at the server", beacon, () -> reports(PLAIN).length() == 1);
        assertArrayEquals(new byte[]{1, 0, 0, 0, 0x11, 0x22}, beacon.commands().get(0));
        JSONObject report = reports(PLAIN).getJSONObject(0);
        assertEquals(1, report.getInt("sequence"));
        assertFalse(report.getBoolean("timeout"));
        assertEquals("AA==", report.getString("answer"));
        assertTrue(uploaded(PLAIN).getJSONArray("commands").getJSONObject(0).getBoolean("done"));
        await("the answer marked as sent", () -> "0".equals(query("select count(*) from device_messages where is_transmitted = 0")));
    }

    @Test
    public void theFirmwareOfferedToABeaconIsFlashedOnItsNextUpdate() throws Exception {
        BeaconTestEnvironment.signedIn("ana", "ana@12345");
        BeaconUpdateStandIn beacon = beacon(0xA3);
        offeredAndRestarted(beacon, PLAIN);
        beacon.advertise();
        await("the update's notification", () -> !notifications().isEmpty() && messagesLeft() == 0);
        Notification done = notifications().get(0);
        assertEquals("Acme OTA complete", done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Beacon 0E01-A05001 is updated to the new firmware version!", done.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(5, beacon.blocksTaken()); // the init packet and 1000 bytes in blocks of 256
        beacon.advertise();
        Beacon updated = BeaconSDK.getBeacons()[0];
        assertEquals(Integer.valueOf(2), updated.getProperty(TelemetryProperty.fwVersion));
        await("the update's end", () -> !OtaUpdateManager.getInstance().isFirmwareUpdating(updated));
    }

    @Test
    public void thePhoneAppFirmwareOfferedIsDownloadedAndHandedToTheListener() throws Exception {
        BeaconTestEnvironment.signedIn("ana", "ana@12345");
        call("POST", "/stand-in/apk-firmware?firmware_id=7");
        List<ApkFirmware> offered = new ArrayList<>();
        BeaconSDK.addFwUpdateListener(offered::add);
        BeaconUpdateStandIn beacon = beacon(0xA3);
        BeaconSDK.startBeaconLookup(false, false);
        beacon.advertise();

        await("the firmware offered", () -> !offered.isEmpty());
        ApkFirmware firmware = offered.get(0);
        assertEquals(7, firmware.getFirmwareId());
        Uri uri = firmware.getUri(RuntimeEnvironment.getApplication());
        assertEquals("content://com.sellavia.beacon.SDKFileProvider/sdkcache/app7.apk", uri.toString());
        byte[] served;
        try (InputStream in = new URL(BACKEND + "/" + AuthManager.getInstance().getApiToken() + "/firmware?firmware_id=7").openStream()) {
            served = in.readAllBytes();
        }
        // the file in the cache, which the provider names and sizes
        assertArrayEquals(served, Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdkcache/app7.apk").toPath()));
        try (Cursor file = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("app7.apk", file.getString(file.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(served.length, file.getLong(file.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }

    /** The plain beacon of data.json, advertising frames of this marker, as its update service's stand-in plays it. */
    static BeaconUpdateStandIn beacon(int marker) {
        return new BeaconUpdateStandIn(RuntimeEnvironment.getApplication(), MAC, marker, NAMESPACE, PLAIN);
    }

    /** What an operator does on the server for a beacon: queues a command (body=...) or offers it a firmware. */
    static void operator(int instance, String what) throws Exception {
        call("POST", String.format("/stand-in/beacon-records?namespace_id=%04X&instance_id=%06X&%s", NAMESPACE, instance, what));
    }

    /** What the phone reported to the server of a beacon's answers. */
    static JSONArray reports(int instance) throws Exception {
        return uploaded(instance).getJSONArray("reports");
    }

    /** Waits while the beacon advertises, five times a second, until the condition holds. */
    static void awaitAdvertising(String what, BeaconUpdateStandIn beacon, Callable<Boolean> condition) throws Exception {
        long[] next = {0};
        await(what, () -> {
            if (System.nanoTime() >= next[0]) {
                beacon.advertise();
                next[0] = System.nanoTime() + 200_000_000L;
            }
            return condition.call();
        });
    }

    /**
     * Firmware 41 offered to the device: the phone that hears it keeps the image and the request,
     * and is started again later (a new process, which looks for beacons again) for its next update.
     */
    static void offeredAndRestarted(GattDeviceStandIn device, int instance) throws Exception {
        operator(instance, "ota_firmware_id=41");
        BeaconSDK.startBeaconLookup(false, false);
        device.advertise();
        await("the image and the request kept", () -> "1".equals(query("select count(*) from ota_firmwares"))
                && "1".equals(query("select count(*) from ota_updates")));
        BeaconSDK.stopBeaconLookup();
        BeaconTestEnvironment.forgetSdk();
        BeaconTestEnvironment.launch();
        BeaconSDK.startBeaconLookup(false, false);
    }

    /** An answer of the SDK's database; "0" before the SDK has made its tables. */
    static String query(String sql) {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("besashi").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.stringForQuery(db, sql, null);
        } catch (SQLiteException e) {
            return "0";
        }
    }

    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }
}
