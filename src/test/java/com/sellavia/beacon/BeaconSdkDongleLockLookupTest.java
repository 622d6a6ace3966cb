/*
 * Robolectric tests that drive the beacon SDK through its public calls. They cover scanning
 * through a simulated USB dongle, the history lock that apps share over ConcurrentService, and the
 * SYOSApi and BesashiApi look-ups. Each test signs in first through BeaconTestEnvironment, whose
 * Events lists record lookup starts and stops and history loads. await() then polls until the
 * asynchronous SDK reaches the expected state. OtherApp installs a second package that exports
 * ConcurrentService and records the questions this SDK sends it, while askThisApp binds to this
 * app's own service the way another app would.
 */
package com.sellavia.beacon;

import static com.sellavia.beacon.BeaconSdkJobsTest.found;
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
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.sellavia.beacon.exception.BluetoothManagerException;
import com.zaldaro.utils.BeaconStandIn;
import com.zaldaro.utils.UsbDongleStandIn;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The beacon SDK's USB dongle scanning, its cross-app history lock and its store, module
 * and device look-ups, as a caller runs them, against the backend stand-in (stubs/backend,
 * running) and the beacon and dongle stand-ins (stubs/robolectric); then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {UsbDongleStandIn.Connection.class, UsbDongleStandIn.Host.class})
public class BeaconSdkDongleLockLookupTest {
    // Shared by the beacons built here, the GATT link check and the lock questions.
    private static final String MAC = "C4:7F:51:0A:50:01";
    // Package name under which OtherApp installs its service; the refusal message in the lock test
    // names it.
    private static final String OTHER_APP = "com.zaldaro.syosadmin";

    @Test
    public void scansThroughTheUsbDongleOnceTheUserAllowsIt() throws Exception {
        BeaconTestEnvironment.Events events = BeaconTestEnvironment.signedIn("ana", "ana@12345");
        Application app = RuntimeEnvironment.getApplication();
        BeaconStandIn plain = beacon(MAC, PLAIN, null).measure(System.currentTimeMillis(), 4.5f);
        // Built with false, the dongle keeps the lookup idle until answerPermission is called. The
        // one built with true at the replug lets the lookup start without an answer.
        UsbDongleStandIn dongle = new UsbDongleStandIn(app, false);

        BeaconSDK.startBeaconLookup(false, false);
        // the SDK asks for the dongle and starts once the user allows it
        assertFalse(BeaconSDK.isLookingForBeacons());
        // The lookup starts asynchronously after the grant, hence the await.
        dongle.answerPermission(true);
        await("the lookup", () -> !events.lookupStarts.isEmpty());
        assertTrue(BeaconSDK.isLookingForBeacons());
        // a frame of line noise (a header for five bytes, which no Base64 text is) is dropped alone
        dongle.send(new byte[]{4, 'B', 'Q', 'A', '=', 'A', 'A', 'A', 'A', 'A', 0});
        // Hearing the beacon inside the poll repeats the frame until the SDK lists a beacon, so no
        // single frame has to arrive at the right moment.
        await("the beacon", () -> {
            dongle.hear(plain);
            return BeaconSDK.getBeacons().length > 0;
        });
        Beacon found = BeaconSDK.getBeacons()[0];
        // The MAC and instance id come from the frame's header and the temperature from measure().
        assertEquals(MAC, found.getProperty(TelemetryProperty.macAddress));
        assertEquals("A05001", found.getProperty(TelemetryProperty.instance_id));
        assertEquals(4.5f, found.<Float>getProperty(TelemetryProperty.temperature), 1e-4);
        assertEquals(Integer.valueOf(-60), found.getProperty(TelemetryProperty.rssi));
        // not through the phone's radio
        assertTrue(shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner())
                .getActiveScans().isEmpty());
        // Android 14 refuses a receiver of an app's own broadcasts that says neither exported nor not
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            // Only the receiver for the USB grant intent is checked, and its flags must name one
            // of the two export choices.
            if (receiver.intentFilter.hasAction(UsbBluetoothManager.INTENT_ACTION_GRANT_USB)) {
                assertTrue("registered without RECEIVER_NOT_EXPORTED",
                        (receiver.flags & (Context.RECEIVER_EXPORTED | Context.RECEIVER_NOT_EXPORTED)) != 0);
            }
        }

        // pulled out, the dongle fails the stop's control requests; put back, it scans again
        dongle.unplug();
        // Stopping must still clear the looking state even though the unplugged dongle fails its
        // requests.
        BeaconSDK.stopBeaconLookup();
        assertFalse(BeaconSDK.isLookingForBeacons());
        // A second dongle object is plugged in and needs no permission answer.
        new UsbDongleStandIn(app, true);
        BeaconSDK.startBeaconLookup(false, false);
        // Events keeps both starts, so the second start shows as a list size of 2.
        await("the second lookup", () -> events.lookupStarts.size() == 2);
        assertTrue(BeaconSDK.isLookingForBeacons());
        BeaconSDK.stopBeaconLookup();
    }

    @Test
    public void oneAppAtATimeLoadsABeaconsHistory() throws Exception {
        BeaconTestEnvironment.Events events = BeaconTestEnvironment.signedIn("ana", "ana@12345");
        // A beacon with history created now; the 3 comes back as the third element of the history
        // load event.
        Beacon beacon = found(beacon(MAC, PLAIN, null, 3, System.currentTimeMillis()));
        // With a null result, the other app holds every question until answer() is called.
        OtherApp other = new OtherApp(null);
        // The id the SDK sends in its question: the MAC followed by the namespace and instance
        // ids.
        String beaconId = MAC + "0E01A05001";
        // This app's service answers 1 before and after the load and 0 while its own load is
        // asking, so 0 is the answer that the beacon is held.
        assertEquals(1, askThisApp(MAC, beaconId));

        BeaconSDK.loadBeaconHistory(beacon);
        // before it connects, the SDK asks the other app, and this app answers that it holds the beacon
        await("the other app's question", () -> !other.questions.isEmpty());
        assertEquals(beaconId, other.questions.get(0).getData().getString("beaconID"));
        assertEquals(MAC, other.questions.get(0).getData().getString("mac"));
        // No GATT link exists yet, because the SDK waits for the other app's answer before
        // connecting.
        assertTrue(gattLinks().isEmpty());
        assertEquals(0, askThisApp(MAC, beaconId));

        // Releasing the held question with 1 lets the SDK connect and load.
        other.answer(1);
        await("the history load", () -> !events.historyLoads.isEmpty());
        // Element 1 of the history load event is the error, which is null on success.
        assertNull(events.historyLoads.get(0)[1]);
        assertEquals(3, events.historyLoads.get(0)[2]);
        assertEquals(1, askThisApp(MAC, beaconId));
    }

    @Test
    public void looksUpStores() throws Exception {
        BeaconTestEnvironment.signedIn("ana", "ana@12345");
        assertEquals(Set.of("10", "11", "12"), column(SYOSApi.getAllStores().execute(), "store_id"));
        // A lower-case code finds the store whose code is upper-case.
        assertEquals(Set.of("BP-011"), column(SYOSApi.getStoreListByCode("bp-011").execute(), "code"));
        Map<String, String> store = SYOSApi.getStoreInfoByCode("10").execute();
        assertEquals("Loja Centro", store.get("name"));
        assertEquals("Bom Preço Supermercados", store.get("company_name"));
        Map<String, String> report = SYOSApi.getStoreReport("10").execute();
        // Report values come back as strings.
        assertEquals("4", report.get("things"));
        assertEquals("1", report.get("break"));
        assertEquals(Set.of("Frios - balcão"), column(SYOSApi.getStoreSummary("11").execute(), "nickname"));
    }

    @Test
    public void looksUpModulesThingsAndProducts() throws Exception {
        BeaconTestEnvironment.signedIn("ana", "ana@12345");
        assertEquals(Set.of("101", "102", "103"), column(SYOSApi.getAllModules().execute(), "module_id"));
        // The things field is a JSON array inside a string, parsed again below.
        Map<String, String> withThings = SYOSApi.getAllModulesWithThings().execute().stream()
                .filter(m -> m.get("module_id").equals("103")).findFirst().get();
        assertEquals(1005, new JSONArray(withThings.get("things")).getJSONObject(0).getInt("thing_id"));
        assertEquals(Set.of("101", "102"), column(SYOSApi.getModulesNames("10").execute(), "module_id"));
        assertEquals("Câmara de carnes", SYOSApi.getModuleByThing("001003").execute().get("nickname"));
        assertEquals(Set.of("Laticínios - sensor", "Laticínios - porta"), column(SYOSApi.getThingsNames("101").execute(), "nickname"));
        assertEquals("A05002", SYOSApi.getThing("1002").execute().get("device_instance_id"));
        assertEquals(Set.of("Iogurtes", "Carnes resfriadas", "Frios fatiados"), column(SYOSApi.getProductNames().execute(), "name"));
    }

    @Test
    public void looksUpAndInstallsDevices() throws Exception {
        BeaconTestEnvironment.signedIn("ana", "ana@12345");
        assertEquals("1001", SYOSApi.getBeaconByInstanceId("A05001").execute().get("thing_id"));
        assertEquals("1003", SYOSApi.getBeaconByNamespaceInstanceId("0E01", "A05003").execute().get("thing_id"));
        assertEquals("5003", SYOSApi.getBeaconDataByInstanceId("A05003").execute().get("device_id"));
        assertEquals("A05001", SYOSApi.getSensorInfoByThingId("1001").execute().get("device_instance_id"));
        // The day before today in UTC, used as the chart day and as the start of the history
        // range.
        String yesterday = LocalDate.now(ZoneOffset.UTC).minusDays(1).toString();
        // A full day's chart holds 24 entries.
        assertEquals(24, new JSONArray(SYOSApi.getChartData("5001", yesterday).execute().get("data")).length());
        JSONObject history = new JSONObject(SYOSApi.getTemperatureHistory("5001", yesterday, yesterday + "T01:00:00").execute().get("data"));
        // The history is keyed by device id, and the one-hour range holds 7 readings.
        assertEquals(7, history.getJSONArray("5001").length());

        Map<String, String> installed = SYOSApi.installDevice(new JSONObject().put("namespace_id", "0E01").put("instance_id", "A05009")
                .put("thing_id", 1002)).execute();
        assertEquals("1002", installed.get("thing_id"));
        // Reading the install back shows the new instance id now maps to thing 1002.
        assertEquals("1002", SYOSApi.getBeaconByNamespaceInstanceId("0E01", "A05009").execute().get("thing_id"));
    }

    @Test
    public void registersAPhoneNodeAndReportsAndUploadsForABeacon() throws Exception {
        BeaconTestEnvironment.signedIn("ana", "ana@12345");
        String phone = "02:00:5E:10:00:01";
        // Null before the phone node is registered, and the push token afterwards.
        assertNull(BesashiApi.checkIsActivatedPhoneNode("0E05", "F00001", phone).execute());
        assertTrue(BesashiApi.sendPushPhoneNodeToken("0E05", "F00001", "push-1", phone, "android", "1.0").execute());
        assertEquals("push-1", BesashiApi.checkIsActivatedPhoneNode("0E05", "F00001", phone).execute());
        // Only checked not to throw; its result is not asserted.
        BesashiApi.shouldPerformUpdateApp(120, 7, "0E05", "F00001", phone).execute();

        DeviceInfo info = BesashiApi.getDeviceInfo("0E01", "A05001").execute();
        assertEquals("Mercado Bom Preço", info.getClientName());
        assertEquals("Loja Centro", info.getStoreName());
        assertEquals("Balcão de laticínios", info.getModuleName());
        assertEquals("1.4.2", info.getManufacturingInfo().getFirmwareVersion());
        assertEquals("-4", info.getManufacturingInfo().getConfiguration().getTxPowerString());
        assertEquals("BT-100", info.getManufacturingInfo().getReleaseInfo().getOrderCode());
        // The last detection must fall within ten minutes (600000 ms) of now.
        assertEquals(System.currentTimeMillis(), info.getLastData().getDetectTime(), 600_000.0);

        Beacon beacon = found(beacon(MAC, PLAIN, null));
        HashMap<String, byte[]> files = new HashMap<>();
        files.put("acc.bin", new byte[10]);
        files.put("gyro.bin", new byte[0]);
        BesashiApi.uploadMotionHistory(beacon, files, 1500).execute();
        JSONArray motion = uploaded(PLAIN).getJSONArray("motion");
        // The empty file is left out of the upload, so only acc.bin with its 10 bytes is reported.
        assertEquals(1, motion.length());
        assertEquals("acc.bin", motion.getJSONObject(0).getString("name"));
        assertEquals(10, motion.getJSONObject(0).getInt("size"));
    }

    // the rules they rest on: the user's refusal of the dongle, another app's hold on a beacon

    @Test
    public void aDongleRefusedByTheUserEndsTheLookupWithTheSdkError() throws Exception {
        BeaconTestEnvironment.Events events = BeaconTestEnvironment.signedIn("ana", "ana@12345");
        UsbDongleStandIn dongle = new UsbDongleStandIn(RuntimeEnvironment.getApplication(), false);
        BeaconSDK.startBeaconLookup(false, false);
        // A refusal stops the lookup with a BluetoothManagerException, shows the same text as a
        // toast, and never counts as a start.
        dongle.answerPermission(false);
        await("the lookup's end", () -> !events.lookupStops.isEmpty());
        assertEquals("USB permission denied", ((BluetoothManagerException) events.lookupStops.get(0)).getMessage());
        assertEquals("USB permission denied", ShadowToast.getTextOfLatestToast());
        assertTrue(events.lookupStarts.isEmpty());
        assertFalse(BeaconSDK.isLookingForBeacons());
    }

    @Test
    public void aBeaconThatAnotherAppLoadsIsNotConnectedTo() throws Exception {
        BeaconTestEnvironment.Events events = BeaconTestEnvironment.signedIn("ana", "ana@12345");
        Beacon beacon = found(beacon(MAC, PLAIN, null, 3, System.currentTimeMillis()));
        // Answering 0 at once to each question means the other app holds the beacon.
        OtherApp other = new OtherApp(0);
        BeaconSDK.loadBeaconHistory(beacon);
        await("the history load", () -> !events.historyLoads.isEmpty());
        // Element 1 now carries the refusal, which names the other package.
        assertEquals("History is being loaded by " + OTHER_APP, ((Exception) events.historyLoads.get(0)[1]).getMessage());
        // asked before each of the three tries
        assertEquals(3, other.questions.size());
        // Refused every time, the SDK never opens a GATT link.
        assertTrue(gattLinks().isEmpty());
    }

    // Collects one field across rows into a set, so row order and duplicates don't matter.
    private static Set<String> column(Collection<Map<String, String>> rows, String key) {
        return rows.stream().map(row -> row.get(key)).collect(Collectors.toSet());
    }

    // The GATT links Robolectric recorded for the beacon's device; an empty list means the SDK
    // never connected.
    private static List<?> gattLinks() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(MAC))
                .getBluetoothGatts();
    }

    /** Binds to this app's ConcurrentService, as another app with the SDK does, and asks about a beacon. */
    private static int askThisApp(String mac, String beaconId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setComponent(new ComponentName(app, ConcurrentService.class));
        // The service must be exported for another app to bind to it.
        assertTrue(app.getPackageManager().resolveService(intent, 0).serviceInfo.exported);
        // Calls onBind directly instead of going through bindService.
        Messenger service = new Messenger(Robolectric.buildService(ConcurrentService.class, intent).create().get().onBind(intent));
        // Holds -1 until the reply arrives; await stops on a non-negative result.
        AtomicInteger result = new AtomicInteger(-1);
        // Uses the same what code, 1, as OtherApp's replies.
        Message question = Message.obtain(null, 1);
        question.getData().putString("beaconID", beaconId);
        question.getData().putString("mac", mac);
        // The reply handler on the main looper stores the result that the service sent back.
        question.replyTo = new Messenger(new Handler(Looper.getMainLooper(), reply -> {
            result.set(reply.getData().getInt("result"));
            return true;
        }));
        service.send(question);
        await("the answer", () -> result.get() >= 0);
        return result.get();
    }

    /**
     * Another app with the SDK, installed and bound to as the system does: its ConcurrentService
     * answers each question with the given result, or holds them until answer() when there is none.
     */
    private static class OtherApp {
        final List<Message> questions = new ArrayList<>();
        private Integer result;

        OtherApp(Integer result) {
            this.result = result;
            Application app = RuntimeEnvironment.getApplication();
            ServiceInfo service = new ServiceInfo();
            service.name = "com.sellavia.beacon.ConcurrentService";
            service.packageName = OTHER_APP;
            service.exported = true;
            PackageInfo info = new PackageInfo();
            info.packageName = OTHER_APP;
            info.services = new ServiceInfo[]{service};
            shadowOf(app.getPackageManager()).installPackage(info);
            ComponentName component = new ComponentName(OTHER_APP, service.name);
            Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), question -> {
                // Message.obtain(question) copies the message, because the looper recycles the
                // original after the handler returns.
                questions.add(Message.obtain(question));
                // With a result set, each question is answered as soon as it arrives.
                if (this.result != null) reply(questions.get(questions.size() - 1));
                return true;
            }));
            // Binding to the other app's component now yields this messenger's binder.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component,
                    messenger.getBinder());
        }

        /**
         * Answers every question held so far and sets the result for the ones that come later.
         */
        void answer(int result) throws Exception {
            this.result = result;
            for (Message question : questions) reply(question);
        }

        private void reply(Message question) {
            // The reply echoes the question's data and adds the result.
            Bundle data = new Bundle(question.getData());
            data.putInt("result", result);
            Message reply = Message.obtain(null, 1);
            reply.setData(data);
            try {
                question.replyTo.send(reply);
            } catch (Exception e) {
                // A failed send fails the test instead of leaving the SDK waiting for an answer.
                throw new IllegalStateException(e);
            }
        }
    }
}
