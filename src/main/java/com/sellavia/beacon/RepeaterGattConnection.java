/*
 * Manages one GATT session per repeater beacon and exposes its configuration characteristic as an
 * editable object. getConnection hands out a pooled instance per device key. connect() and
 * preAuthenticate() set a keep-connected flag and start a worker thread that runs blocking
 * SyncGatt steps in order: connect, discover services, answer the authentication challenge, then
 * either read the settings or save the signed answer and disconnect. Failures and unexpected
 * disconnects post a retry after one second on the main looper while the flag stays set. All
 * progress reaches registered listeners through posts to the main looper.
 */
package com.sellavia.beacon;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.zaldaro.syossdk.Logger;
import com.zaldaro.utils.RepeaterFrame;
import com.zaldaro.utils.SyncGatt;
import com.zaldaro.utils.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;

public class RepeaterGattConnection extends BluetoothGattCallback {
    private static final UUID SERVICE_UUID =
            UUID.fromString("00001523-1212-efde-1523-785feabcd127");
    private static final UUID AUTH_CHAR_UUID =
            UUID.fromString("0000152A-1212-efde-1523-785feabcd127");
    private static final UUID CFG_CHAR_UUID =
            UUID.fromString("00001545-1212-efde-1523-785feabcd127");

    private final Beacon dev;
    private final SyncGatt gatt;
    /**
     * Set by connect() and preAuthenticate(). Cleared by closeConnection(), a finished
     * pre-authentication or a failed settings read. Every retry path checks it before starting
     * another attempt.
     */
    private boolean shouldBeConnected = false;
    /**
     * Stops two attempts from running at once. The synchronized start methods set it under the
     * instance lock, and each worker's finally block clears it under the same lock.
     */
    private boolean isConnecting = false;
    private BluetoothGattCharacteristic authCharacteristic;
    private BluetoothGattCharacteristic cfgCharacteristic;
    private RepeaterConfiguration repeaterConfiguration;

    private Logger log = Logger.getLogger(this);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shared by all instances and keyed by the beacon's getUniqString(), so callers asking for the
     * same device get the same object until closeConnection() removes it.
     */
    private static final LinkedHashMap<String, RepeaterGattConnection> pool =
            new LinkedHashMap<>();

    private final ArrayList<StateChangeListener> callbacks = new ArrayList<>();

    private RepeaterGattConnection(Context context, Beacon dev) {
        this.dev = dev;
        this.gatt = new SyncGatt(
                context,
                (String) dev.getProperty(TelemetryProperty.macAddress),
                this
        );
    }

    /**
     * Returns the pooled instance for this device, or creates and stores one. The context and
     * beacon are used only at creation, so later calls for the same key keep the first ones.
     */
    @SuppressWarnings("WeakerAccess")
    public static RepeaterGattConnection getConnection(Context context, Beacon dev) {
        synchronized (pool) {
            RepeaterGattConnection connection = pool.get(dev.getUniqString());
            if (connection == null) {
                connection = new RepeaterGattConnection(context, dev);
                pool.put(dev.getUniqString(), connection);
            }

            return connection;
        }
    }

    public RepeaterGattConnection addCallback(StateChangeListener callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
            return this;
        }
    }

    public RepeaterGattConnection removeCallback(StateChangeListener callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
            return this;
        }
    }

    /**
     * Runs one authentication round only to get signed data and store it on the beacon, then drops
     * the link, so a later connect() can reuse that data instead of reading the challenge. Returns
     * at once if no connection is wanted or an attempt is already running.
     */
    private synchronized void startPreAuthentication() {
        if (!shouldBeConnected) return;
        if (isConnecting) return;

        isConnecting = true;

        new Thread(() -> {
            try {
                log.v("Connecting to " + dev.getProperty(TelemetryProperty.macAddress));
                onStateChange("Connecting...");
                gatt.connect(30000);

                log.v("Discovering services");
                onStateChange("Discovering device...");
                gatt.discoverServices();

                BluetoothGattService srv = gatt.getGatt().getService(SERVICE_UUID);
                if (srv == null)
                    throw new Exception("Service not found");

                cfgCharacteristic = srv.getCharacteristic(CFG_CHAR_UUID);
                authCharacteristic = srv.getCharacteristic(AUTH_CHAR_UUID);

                onStateChange("Authenticating");
                // The read leaves the device's challenge in the characteristic's value, which is
                // signed together with the frame descriptor. The third argument true is not passed
                // by the matching call in startConnecting.
                gatt.readCharacteristic(authCharacteristic);

                AuthResponse response = dev.<SyosEncryptionManager>getProperty(TelemetryProperty.encryptionManager)
                        .signDataDeviceKey(
                                dev.<RepeaterFrame>getProperty(TelemetryProperty.rawFrame).getDescriptor(),
                                authCharacteristic.getValue(),
                                true
                        );

                dev.savePreAuthenticationData(response);

                onStateChange("Authenticated");
                onAuthenticated(null);

                // Clearing the flag before disconnecting stops onConnectionStateChange and the
                // catch block from scheduling a reconnect once this round is done.
                shouldBeConnected = false;
                onDisconnected(null);
                gatt.disconnectAsync(null);
            } catch (Exception ex) {
                log.e(ex.getMessage());
                onStateChange(ex.getMessage());
                onAuthenticated(ex);
                onDisconnected(ex);
                gatt.disconnectAsync(null);

                // The retry runs after 1 s on the main looper. It goes through startPreAuthentication(),
                // so the same isConnecting and shouldBeConnected checks apply.
                if (shouldBeConnected)
                    new Handler(Looper.getMainLooper())
                        .postDelayed(this::startPreAuthentication, 1000);
            } finally {
                // Uses the instance monitor, the same one the synchronized start methods hold
                // while they check the flag, so the reset cannot interleave with that check.
                synchronized (RepeaterGattConnection.this) {
                    isConnecting = false;
                }
            }
        }).start();
    }

    /**
     * Runs the full connection sequence on a worker thread. After discovery both characteristics
     * must exist; then the auth answer is written, and priority and MTU are requested before
     * listeners get onConnected and the settings are read. A throw at any step ends the attempt in
     * the catch block.
     */
    private synchronized void startConnecting() {
        if (!shouldBeConnected) return;
        if (isConnecting) return;

        isConnecting = true;


        new Thread(() -> {
            try {
                log.v("Connecting to " + dev.getProperty(TelemetryProperty.macAddress));
                onStateChange("Connecting...");
                gatt.connect(30000);

                log.v("Discovering services");
                onStateChange("Discovering device...");
                gatt.discoverServices();

                BluetoothGattService srv = gatt.getGatt().getService(SERVICE_UUID);
                if (srv == null)
                    throw new Exception("Service is not found");

                cfgCharacteristic = srv.getCharacteristic(CFG_CHAR_UUID);
                authCharacteristic = srv.getCharacteristic(AUTH_CHAR_UUID);

                if (cfgCharacteristic == null || authCharacteristic == null)
                    throw new Exception("Characteristic is not found");

                onStateChange("Authenticating");

                // Stored data from preAuthenticate() is written unchanged. Only when none exists
                // is the challenge read and signed here, which costs an extra read.
                AuthResponse authResponse = (dev.isPreAuthenticated() ? dev.getPreAuthenticationData() : null);

                if (authResponse == null) {
                    gatt.readCharacteristic(authCharacteristic);
                    authResponse = dev.<SyosEncryptionManager>getProperty(TelemetryProperty.encryptionManager)
                            .signDataDeviceKey(
                                    dev.<RepeaterFrame>getProperty(TelemetryProperty.rawFrame).getDescriptor(),
                                    authCharacteristic.getValue()
                            );
                }

                // Writing the signed answer back to the auth characteristic must come before the
                // priority, MTU and settings steps that follow.
                authCharacteristic.setValue(authResponse.getData());
                gatt.writeCharacteristic(authCharacteristic);

                onStateChange("Updating connection priority");
                log.v("Updating connection priority");
                gatt.requestConnectionPriority(
                        BluetoothGatt.CONNECTION_PRIORITY_HIGH,
                        30000
                );

                onStateChange("Updating MTU");
                gatt.requestMtu(517);

                onStateChange("Connected");
                onConnected();

                // Continues on an AsyncTask, so this thread's attempt ends here and its finally
                // block resets isConnecting.
                readSettings();
            } catch (Exception ex) {
                // A SyncGatt failure with status 2 or 3 while stored data exists discards that
                // data. The next retry then reads and signs a fresh challenge instead of resending
                // the same answer.
                if (ex instanceof SyncGatt.Exception && dev.isPreAuthenticated() &&
                        (((SyncGatt.Exception) ex).getStatus() == 0x02 || ((SyncGatt.Exception) ex).getStatus() == 0x03))
                    dev.clearPreAuthenticationData();

                log.e(ex.getMessage());
                onStateChange(ex.getMessage());
                onDisconnected(ex);
                gatt.disconnectAsync(null);

                if (shouldBeConnected)
                    new Handler(Looper.getMainLooper())
                        .postDelayed(this::startConnecting, 1000);
            } finally {
                synchronized (RepeaterGattConnection.this) {
                    isConnecting = false;
                }
            }
        }).start();
    }

    @SuppressWarnings("WeakerAccess")
    public void connect() {
        shouldBeConnected = true;
        startConnecting();
    }

    @SuppressWarnings("WeakerAccess")
    public void preAuthenticate() {
        shouldBeConnected = true;
        startPreAuthentication();
    }

    /**
     * Clearing the flag first makes pending retries and the disconnect callback stop instead of
     * reconnecting. Removing the instance from the pool means the next getConnection for this
     * device builds a new one.
     */
    @SuppressWarnings("WeakerAccess")
    public void closeConnection() {
        log.v("Close connection command");
        shouldBeConnected = false;
        gatt.close();
        synchronized (pool) {
            pool.remove(dev.getUniqString());
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Only disconnects are handled here; other states are ignored. While a connection is still
        // wanted, startConnecting is posted after one second, and it returns early if an attempt
        // is already running.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            onDisconnected(null);

            if (shouldBeConnected) {
                log.v("Disconnected unexpectedly");
                new Handler(Looper.getMainLooper()).postDelayed(this::startConnecting, 1000);
            }
        }
    }

    /**
     * Reads the configuration characteristic on an AsyncTask background thread. Returns at once if
     * discovery has not found the characteristic yet.
     */
    @SuppressWarnings("WeakerAccess")
    public void readSettings() {
        if (cfgCharacteristic == null) return;
        log.v("Reading settings");

        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... nothing) {
                try {
                    gatt.readCharacteristic(cfgCharacteristic);
                    // The first read builds the configuration with a write-back handler. Each
                    // setter call serializes the whole object into the characteristic and writes
                    // it on a new thread, reporting onSettingsSaving before and onSettingsSaved
                    // with null or the error after.
                    if (repeaterConfiguration == null) {
                        repeaterConfiguration = new RepeaterConfiguration(cfgCharacteristic.getValue(), () -> {
                            onSettingsSaving();
                            cfgCharacteristic.setValue(repeaterConfiguration.serialize());
                            new Thread(() -> {
                                try {
                                    gatt.writeCharacteristic(cfgCharacteristic);
                                    onSettingsSaved(null);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    onSettingsSaved(ex);
                                }
                            }).start();
                        });
                    } else {
                        // Later reads refresh the existing object in place, so a reference taken
                        // from getRepeaterConfiguration() keeps showing current values.
                        repeaterConfiguration.update(cfgCharacteristic.getValue());
                    }

                    return null;
                } catch (Exception ex) {
                    return ex;
                }
            }

            @Override
            protected void onPostExecute(Object ex) {
                if (ex instanceof SyncGatt.Exception && dev.isPreAuthenticated()) {
                    SyncGatt.Exception exception = (SyncGatt.Exception)ex;
                    if (exception.getStatus() == 0x02 || exception.getStatus() == 0x03) {
                        dev.clearPreAuthenticationData();
                    }
                }

                // Runs on the main thread. A failed read stops reconnecting and disconnects; a
                // successful one tells listeners the settings were updated.
                if (ex instanceof Exception) {
                    shouldBeConnected = false;
                    onStateChange(((Exception)ex).getMessage());
                    onDisconnected((Exception)ex);
                    gatt.disconnectAsync(null);
                } else {
                    onSettingsUpdated();
                }
            }
        }.execute();
    }

    /**
     * Writes a 7-byte command to the configuration characteristic: the namespace as 2
     * little-endian bytes, the low 3 bytes of the instance in little-endian order, then timeSec as
     * 2 little-endian bytes. Example: namespace "1234", instance "AABBCC" and timeSec 60 give 34
     * 12 CC BB AA 3C 00.
     */
    @SuppressWarnings("WeakerAccess")
    public void disconnectBeacon(String namespace, String instance, int timeSec, Runnable callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                try {
                    ByteBuffer b = ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN);
                    b.put(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).
                            putShort((short) Long.parseLong(namespace, 16)).array());
                    b.put(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).
                            putInt((int) Long.parseLong(instance, 16)).array(), 0, 3);
                    b.putShort((short) timeSec);
                    cfgCharacteristic.setValue(b.array());
                    gatt.writeCharacteristic(cfgCharacteristic);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    onSettingsSaved(ex);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                // Runs after the background step whether the write worked or not. Failures are
                // reported only through onSettingsSaved.
                callback.run();
            }
        }.execute();
    }

    public RepeaterConfiguration getRepeaterConfiguration() {
        return repeaterConfiguration;
    }

    /**
     * Like the other notify helpers, it posts one task per listener to the main looper. The list
     * lock is held only while posting, so each listener runs later on the main thread.
     */
    private void onStateChange(String state) {
        synchronized (callbacks) {
            for (StateChangeListener cb : callbacks) {
                mainHandler.post(() -> cb.onStateChange(state));
            }
        }
    }

    private void onConnected() {
        synchronized (callbacks) {
            for (StateChangeListener cb : callbacks) {
                mainHandler.post(cb::onConnected);
            }
        }
    }

    private void onDisconnected(Exception ex) {
        synchronized (callbacks) {
            for (StateChangeListener cb : callbacks) {
                mainHandler.post(() -> cb.onDisconnected(ex));
            }
        }
    }

    private void onAuthenticated(Exception ex) {
        synchronized (callbacks) {
            for (StateChangeListener cb : callbacks) {
                mainHandler.post(() -> cb.onAuthenticated(ex));
            }
        }
    }

    private void onSettingsUpdated() {
        synchronized (callbacks) {
            for (StateChangeListener cb : callbacks) {
                mainHandler.post(cb::onSettingsUpdated);
            }
        }
    }

    private void onSettingsSaving() {
        synchronized (callbacks) {
            for (StateChangeListener cb : callbacks) {
                mainHandler.post(cb::onSettingsSaving);
            }
        }
    }

    private void onSettingsSaved(Exception ex) {
        synchronized (callbacks) {
            for (StateChangeListener cb : callbacks) {
                mainHandler.post(() -> cb.onSettingsSaved(ex));
            }
        }
    }

    /**
     * Each method is delivered on the main looper. The Exception arguments are null when no error
     * was caught.
     */
    @SuppressWarnings("WeakerAccess")
    public interface StateChangeListener {
        void onStateChange(String state);
        void onConnected();
        void onDisconnected(Exception ex);
        void onAuthenticated(Exception ex);
        void onSettingsSaving();
        void onSettingsSaved(Exception ex);
        void onSettingsUpdated();
    }

    @SuppressWarnings("WeakerAccess")
    public enum RFPower {
        POWER_20DB(0x06),
        POWER_16DBM(0x05),
        POWER_12DBM(0x04),
        POWER_8DBM(0x03),
        POWER_4DBM(0x02),
        POWER_0DBM(0x01),
        POWER_P4DBM(0x00);

        private byte raw;

        RFPower(int value) {
            raw = (byte)value;
        }

        /**
         * Compares the byte's unsigned value with each constant's raw code. Returns null when none
         * matches, for example for 0x07.
         */
        public static RFPower fromRaw(byte raw) {
            for (RFPower power : values()) {
                if (power.raw == (raw & 0xFF))
                    return power;
            }

            return null;
        }
    }

    /**
     * In-memory copy of the configuration characteristic: five beacon IDs, then one byte holding
     * the RF power in bits 0 to 2 and the advertising interval in bits 3 to 7. Each setter applies
     * its change locally and then calls the write-back handler, so chaining two setters causes two
     * writes.
     */
    public static class RepeaterConfiguration {
        private SyosID[] beacons = {
                new SyosID("FFFF", "FFFFFF"),
                new SyosID("FFFF", "FFFFFF"),
                new SyosID("FFFF", "FFFFFF"),
                new SyosID("FFFF", "FFFFFF"),
                new SyosID("FFFF", "FFFFFF")
        };
        private RFPower rf_power;
        private int adv_interval;
        private Runnable updateHandler;

        /**
         * Parses the data before storing the handler. update replaces all of the placeholder IDs
         * in beacons.
         */
        RepeaterConfiguration(byte[] data, Runnable handler) {
            update(data);
            updateHandler = handler;
        }

        /**
         * Expects at least 26 bytes: five 5-byte IDs, then the packed byte. A shorter array makes
         * ByteBuffer.get throw BufferUnderflowException.
         */
        void update(byte[] data) {
            ByteBuffer src = ByteBuffer.wrap(data);
            src.order(ByteOrder.LITTLE_ENDIAN);

            for (int i = 0; i < beacons.length; i++) {
                byte[] d = new byte[5];
                src.get(d);
                beacons[i] = new SyosID(d);
            }

            // Example: raw 0x53 has low bits 3, which gives POWER_8DBM. Its upper field is 0x53 >>
            // 3 = 10, which gives an interval of 10 × 300 = 3000.
            byte raw = src.get();
            rf_power = RFPower.fromRaw((byte)(raw & 0x07));
            adv_interval = (raw & 0xFF)>>3;
            adv_interval *= 300;
        }

        byte[] serialize() {
            ByteBuffer dst = ByteBuffer.allocate(26);
            dst.order(ByteOrder.LITTLE_ENDIAN);

            // Each ID adds 5 bytes, filling the first 25 of the 26.
            for (SyosID beacon: beacons)
                dst.put(beacon.serialize());

            // Reverses update: 3000 / 300 = 10, shifted left by 3 gives 0x50, and OR with power
            // code 0x03 gives 0x53.
            dst.put((byte)((adv_interval/300)<<3 | rf_power.raw));

            return dst.array();
        }

        @SuppressWarnings("WeakerAccess")
        public RFPower getRfPower() {
            return rf_power;
        }

        @SuppressWarnings("WeakerAccess")
        public RepeaterConfiguration setRfPower(RFPower rf_power) {
            this.rf_power = rf_power;
            updateHandler.run();
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        public SyosID getBeacon(int n) {
            return beacons[n];
        }

        @SuppressWarnings("WeakerAccess")
        public RepeaterConfiguration setBeacon(SyosID beacon, int n) {
            beacons[n] = beacon;
            updateHandler.run();
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        public int getAdvInterval() {
            return adv_interval;
        }

        /**
         * The value is stored unchanged, and serialize divides it by 300 with truncation. So 1000
         * is written as field 3 and reads back as 900; only multiples of 300 survive a round trip.
         */
        @SuppressWarnings("WeakerAccess")
        public RepeaterConfiguration setAdvInterval(int interval_sec) {
            adv_interval = interval_sec;
            updateHandler.run();
            return this;
        }

        public static class SyosID {
            private String namespaceId;
            private String instanceId;

            @SuppressWarnings("WeakerAccess")
            public SyosID(String namespaceId, String instanceId) {
                super();
                this.namespaceId = namespaceId;
                this.instanceId = instanceId;
            }

            /**
             * Reads 5 bytes. The first little-endian short becomes the namespace and the next 3
             * bytes become the instance, and each is passed to Util.arrayToHexString as a
             * big-endian array. Example: 34 12 CC BB AA gives the arrays 12 34 and AA BB CC.
             */
            public SyosID(byte[] data) {
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

                this.namespaceId = Util.arrayToHexString(
                        ByteBuffer.allocate(2)
                        .putShort((short)(b.getShort() & 0xFFFF)).array());

                // step back one byte: the instance id's 3 bytes are read as the top of a 4-byte int
                b.position(b.position() - 1);

                // getInt covers bytes 1 to 4 in little-endian order. Shifting right by 8 drops
                // byte 1, the namespace's second byte, and leaves bytes 4, 3 and 2 as the last
                // three bytes of the big-endian array that are kept.
                this.instanceId = Util.arrayToHexString(
                        ByteBuffer.allocate(4)
                        .putInt((int)((b.getInt() & 0xFFFFFFFFL) >> 8)).array(), 1, 3);
            }

            /**
             * Parses both IDs as base 16 and writes them little-endian, the reverse of the byte
             * constructor. "1234" and "AABBCC" give 34 12 CC BB AA, and only the low 3 bytes of
             * the instance are kept.
             */
            byte[] serialize() {
                ByteBuffer b = ByteBuffer.allocate(5);
                b.order(ByteOrder.LITTLE_ENDIAN);

                b.put(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).
                        putShort((short) Long.parseLong(namespaceId, 16)).array());
                b.put(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).
                        putInt((int) Long.parseLong(instanceId, 16)).array(), 0, 3);

                return b.array();
            }

            @SuppressWarnings("WeakerAccess")
            public String getNamespaceId() {
                return namespaceId;
            }

            @SuppressWarnings("WeakerAccess")
            public String getInstanceId() {
                return instanceId;
            }
        }
    }
}
