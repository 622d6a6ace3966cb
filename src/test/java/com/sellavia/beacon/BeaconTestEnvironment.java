package com.sellavia.beacon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.medavox.library.mutime.MuTime;
import com.sellavia.beaconhistory.HistoryManager;
import com.weltabex.easytemp.TestEasyTempApplication;
import com.zaldaro.utils.BeaconStandIn;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * What the beacon SDK's tests share. Each test gets an SDK as a fresh process has it (its
 * singletons outlive a Robolectric test, so they are dropped), a phone with Bluetooth LE, GPS and
 * the permissions that the SDK checks, and the backend stand-in as its data file has it. The SDK
 * starts as HistoryLoadingActivity starts it.
 */
public final class BeaconTestEnvironment {
    static final String BACKEND = "https://api.service.example";
    /** a plain beacon and an encrypted one of data.json's devices, with the encrypted one's key */
    static final int NAMESPACE = 0x0E01;
    static final int PLAIN = 0xA05001;
    static final int ENCRYPTED = 0xA05003;
    static final byte[] KEY = "easytemp-beacon3".getBytes(StandardCharsets.US_ASCII);

    private static final String[] SINGLETONS = {"BeaconSDKInt", "TimeManager", "BeaconManager", "PersistentManager",
            "AuthManager", "BeaconNameResolver", "OtaUpdateManager", "DeviceCommandsUpdateManager", "HistoryManager",
            "Connectivity", "Settings", "DBHelper", "BMController", "BluetoothManager", "LMController", "LocationManager",
            "AlarmScheduler", "BesashiApi", "BeaconProtocol", "UsbBluetoothManager"};

    private BeaconTestEnvironment() {
    }

    /** The SDK started, with a listener that records what it is told. */
    static Events start() throws Exception {
        forgetSdk();
        // the last test's threads end and what they posted is dropped, as the app's tests have it
        TestEasyTempApplication.Companion.newProcess();
        call("POST", "/stand-in/reset");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return launch();
    }

    /** The SDK started on this phone as HistoryLoadingActivity starts it, with a listener that records what it is told. */
    static Events launch() {
        Application app = RuntimeEnvironment.getApplication();
        SyosEncryptionManager keys = new SyosEncryptionManager();
        BeaconSDK.init(app, Activity.class, new SellaviaProtocol(keys), new SellaviaV2Protocol(keys), new SellaviaDFUProtocol(),
                new RepeaterProtocol(keys), new NodeProtocol(keys), new DongleProtocol(keys), new BatteryProtocol(keys));
        Events events = new Events();
        BeaconSDK.addListener(events);
        return events;
    }

    static Events signedIn(String login, String password) throws Exception {
        Events events = start();
        BeaconSDK.login(login, password);
        await("sign-in", () -> !events.loggedIn.isEmpty());
        return events;
    }

    static BeaconStandIn beacon(String mac, int instance, byte[] key) {
        return new BeaconStandIn(RuntimeEnvironment.getApplication(), mac, NAMESPACE, instance, key);
    }

    /** A beacon whose history holds a record every 10 minutes up to 10 minutes ago: record i at 3 + i / 2 °C. */
    static BeaconStandIn beacon(String mac, int instance, byte[] key, int records, long now) {
        BeaconStandIn beacon = beacon(mac, instance, key);
        for (int i = 0; i < records; i++) beacon.measure(now - (records - i) * 600_000L, 3.0f + i / 2f);
        return beacon;
    }

    /** Runs the main looper, as the phone would, until the condition holds; fails after 20 s. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            Thread.sleep(10);
        }
    }

    /** A request to the backend stand-in's helpers (/stand-in/...), answered as JSON. */
    static JSONObject call(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + path).openConnection();
        c.setRequestMethod(method);
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The history records and log events that the backend stand-in got for a beacon. */
    static JSONObject uploaded(int instance) throws Exception {
        return call("GET", String.format("/stand-in/beacon-records?namespace_id=%04X&instance_id=%06X", NAMESPACE, instance));
    }

    /** Drops the SDK's singletons and shared lists, the event bus that they are registered on and MuTime's clock. */
    public static void forgetSdk() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName(BeaconTestEnvironment.class.getPackage().getName() + "." + name);
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                if (!Modifier.isFinal(f.getModifiers()) && f.getType().isAssignableFrom(c)) {
                    stopWork(f.get(null));
                    f.set(null, null);
                } else if (Modifier.isFinal(f.getModifiers()) && f.get(null) instanceof Collection) ((Collection<?>) f.get(null)).clear();
            }
        }
        for (String name : new String[]{"callbacks", "connections"}) {
            Field f = HistoryManager.class.getDeclaredField(name);
            f.setAccessible(true);
            Object value = f.get(null);
            if (value instanceof Map) ((Map<?, ?>) value).clear();
            else ((Collection<?>) value).clear();
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field synced = MuTime.class.getDeclaredField("synced");
        synced.setAccessible(true);
        synced.set(null, false);
    }

    /**
     * Stops a dropped singleton's own thread pools and waits for them: their queued work (a name
     * look-up a second later) or a request in flight would reach the next SDK.
     */
    private static void stopWork(Object singleton) throws Exception {
        if (singleton == null) return;
        for (Field f : singleton.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || !ExecutorService.class.isAssignableFrom(f.getType())) continue;
            f.setAccessible(true);
            ((ExecutorService) f.get(singleton)).shutdownNow();
            ((ExecutorService) f.get(singleton)).awaitTermination(10, TimeUnit.SECONDS);
        }
    }

    /** What the SDK's listeners are told, in the order they are told it. */
    static class Events implements BeaconSDKEventHandler {
        final List<Object> loggedIn = new ArrayList<>();
        final List<Exception> loginErrors = new ArrayList<>();
        final List<Object> loggedOut = new ArrayList<>();
        final List<Beacon> newBeacons = new ArrayList<>();
        final List<HashSet<TelemetryProperty>> updates = new ArrayList<>();
        final List<Object> lookupStarts = new ArrayList<>();
        final List<Object> lookupStops = new ArrayList<>();
        final List<Object[]> historyLoads = new ArrayList<>();

        @Override
        public void onLookupStarted() {
            lookupStarts.add(true);
        }

        @Override
        public void onLookupStopped(Exception error) {
            lookupStops.add(error == null ? "" : error);
        }

        @Override
        public void onNewBeaconFound(Beacon beacon) {
            newBeacons.add(beacon);
        }

        @Override
        public void onBeaconUpdated(Beacon beacon, HashSet<TelemetryProperty> updatedProps) {
            updates.add(updatedProps);
        }

        @Override
        public void onUserLoggedIn(AppUser user) {
            loggedIn.add(user);
        }

        @Override
        public void onUserLoginError(Exception e) {
            loginErrors.add(e);
        }

        @Override
        public void onUserLoggedOut() {
            loggedOut.add(true);
        }

        @Override
        public void onHistoryLoadComplete(Beacon beacon, Exception error, int loadedCount) {
            historyLoads.add(new Object[]{beacon, error, loadedCount});
        }
    }
}
