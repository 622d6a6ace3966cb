/*
 * Manages one Bluetooth LE GATT session per beacon: connecting, authenticating with a signed
 * challenge, reading and writing the device's 20-byte configuration pages, sending fixed command
 * pages, and decoding notification frames into motion event captures that are queued for upload.
 * getConnection hands out one pooled instance per beacon key. connect or preAuthenticate sets
 * shouldBeConnected and starts a background thread that runs connect, service discovery and
 * authentication as blocking steps, retrying after one second while shouldBeConnected stays true.
 * After a full connect, readSettings fills the configuration objects. Their setters write their
 * page back on AsyncTask's serial executor, the same one that reads and commands use, so the
 * page-select and page-transfer pairs of those tasks do not interleave. Every listener event is
 * posted to the main looper.
 */
package com.sellavia.beacon;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.zaldaro.utils.DeviceFrame;
import com.zaldaro.syossdk.Logger;
import com.zaldaro.utils.SyncGatt;
import com.sellavia.beacon.restapi.ApiException;
import com.sellavia.beacon.restapi.ApiMethod;
import com.sellavia.beacon.restapi.JsonValue;
import com.sellavia.beacon.restapi.PartialAsyncResult;
import com.sellavia.beacon.restapi.StorableObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconGattConnection extends BluetoothGattCallback {

    /**
     * UUIDs of the vendor service and its characteristics, looked up after discovery in _connect
     * and _preAuthenticate; a characteristic the device lacks is left null.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("00001523-1212-efde-1523-785feabcd127");
    private static final UUID ACC_CHAR_UUID = UUID.fromString("00001524-1212-efde-1523-785feabcd127");
    private static final UUID CFG_CHAR_UUID = UUID.fromString("00001525-1212-efde-1523-785feabcd127");
    private static final UUID FMW_CHAR_UUID = UUID.fromString("00001526-1212-efde-1523-785feabcd127");
    private static final UUID TIME_CHAR_UUID = UUID.fromString("00001528-1212-efde-1523-785feabcd127");
    private static final UUID DFU_CHAR_UUID = UUID.fromString("0000152C-1212-efde-1523-785feabcd127");
    private static final UUID CONFIG_SELECT_CHAR_UUID = UUID.fromString("00001529-1212-efde-1523-785feabcd127");
    private static final UUID AUTH_CHAR_UUID = UUID.fromString("0000152A-1212-efde-1523-785feabcd127");
    /**
     * Written with ENABLE_NOTIFICATION_VALUE to switch on notifications for the motion
     * characteristic; this is the standard Client Characteristic Configuration descriptor UUID.
     */
    private static final UUID CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * One connection per beacon, keyed by Beacon.getUniqString(); all access locks on the map
     * itself. closeConnection removes the entry, so the next getConnection builds a new instance
     * with a new SyncGatt.
     */
    private static final LinkedHashMap<String, BeaconGattConnection> pool = new LinkedHashMap<>();
    private final Beacon dev;
    /**
     * Used as a series of blocking steps: a characteristic's value is read right after
     * readCharacteristic returns, and failures arrive as exceptions, some of them
     * SyncGatt.Exception with a status code.
     */
    private final SyncGatt gatt;
    /**
     * Posts every listener callback to the main thread, whatever thread raised the event.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Listeners, guarded by their own lock for add, remove and each dispatch loop.
     */
    private final ArrayList<StateChangeListener> callbacks = new ArrayList<>();
    /**
     * Upload queue of finished captures as JSON; the head is the item being sent. Guarded by
     * locking the list itself, which also guards isSending.
     */
    private final ArrayList<JSONObject> toSend = new ArrayList<>();
    /**
     * Characteristic handles are filled during service discovery and stay null until then.
     * readSettings and readMagneticField return early while they are null; the command methods and
     * enterDFU need them set.
     */
    private BluetoothGattCharacteristic accCharacteristic;
    private BluetoothGattCharacteristic cfgCharacteristic;
    private BluetoothGattCharacteristic fmwCharacteristic;
    private BluetoothGattCharacteristic configSelectCharacteristic;
    private BluetoothGattCharacteristic authCharacteristic;
    private BluetoothGattCharacteristic timeCharacteristic;
    private BluetoothGattCharacteristic dfuCharacteristic;
    /**
     * Set by connect and read by the connect thread when it gets there. allowUnattached decides
     * whether a stored response with client id 0 is accepted and is passed to the signing call;
     * subscribeMotionEvents decides whether notifications are enabled.
     */
    private boolean allowUnattached;
    private boolean subscribeMotionEvents;
    /**
     * Configuration pages from readSettings, built once per connection object and then refreshed
     * in place, so references held by callers keep seeing current values.
     */
    private MotionConfiguration motionConfiguration;
    private BeaconConfiguration beaconConfiguration;
    private EddystoneConfiguration eddystoneConfiguration;
    private IBeaconConfiguration iBeaconConfiguration;
    /**
     * Last result of readMagneticField, null until it succeeds once.
     */
    private MagneticFieldState fieldState;
    /**
     * Capture being filled from notification frames; replaced by a new one when a sample frame
     * arrives after it was marked complete.
     */
    private EventCapture capt = null;
    private boolean isSending = false;
    /**
     * True while the caller wants a live session. The retry paths and the disconnect handler check
     * it before scheduling another attempt; closeConnection, a finished pre-authentication and a
     * failed settings or field read clear it.
     */
    private boolean shouldBeConnected = false;
    /**
     * Guarded by the instance lock; stops a second connect thread from starting while one runs, so
     * a retry posted from the error path and one from onConnectionStateChange do not run side by
     * side.
     */
    private boolean isConnecting = false;
    /**
     * SDK time minus beacon time from the last settings read; stays 0 until the time
     * characteristic has been read.
     */
    private long beaconAbsoluteTimeDiff = 0;
    private Logger log = Logger.getLogger(this);

    /**
     * Private, so instances come only from getConnection. Passes this object as the GATT callback
     * together with the beacon's MAC address property.
     */
    private BeaconGattConnection(Context context, Beacon sim) {
        dev = sim;
        gatt = new SyncGatt(context, (String) sim.getProperty(TelemetryProperty.macAddress), this);
    }

    /**
     * Returns the pooled connection for the beacon or creates and stores one. The context is used
     * only when a new instance is built; a later call with another context gets the existing
     * object.
     */
    public static BeaconGattConnection getConnection(Context context, Beacon dev) {
        BeaconGattConnection conn;

        synchronized (pool) {
            conn = pool.get(dev.getUniqString());

            if (conn == null) {
                conn = new BeaconGattConnection(context, dev);

                pool.put(dev.getUniqString(), conn);
            }

            return conn;
        }
    }

    /**
     * Adding the same listener twice makes it receive each event twice; removeCallback removes one
     * occurrence per call.
     */
    public BeaconGattConnection addCallback(StateChangeListener callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }

        return this;
    }

    public BeaconGattConnection removeCallback(StateChangeListener callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }

        return this;
    }

    /**
     * These getters return null until readSettings has read the matching page.
     */
    public MotionConfiguration getMotionConfiguration() {
        return motionConfiguration;
    }

    public BeaconConfiguration getBeaconConfiguration() {
        return beaconConfiguration;
    }

    public EddystoneConfiguration getEddystoneConfiguration() {
        return eddystoneConfiguration;
    }

    public IBeaconConfiguration getIBeaconConfiguration() {
        return iBeaconConfiguration;
    }

    /**
     * Null until readMagneticField has succeeded once.
     */
    public MagneticFieldState getFieldState() {
        return fieldState;
    }

    /**
     * Gets a signed authentication response ahead of time and stores it on the beacon without
     * writing it to the device, then disconnects. A later _connect uses the stored response
     * instead of reading a fresh challenge. Returns at once if no session is wanted or a connect
     * thread is already running.
     */
    private synchronized void _preAuthenticate() {
        if (!shouldBeConnected) return;

        if (isConnecting) return;
        isConnecting = true;

        Thread thread = new Thread(() -> {
            try {
                log.v("Connecting to " + dev.getProperty(TelemetryProperty.macAddress));

                onStateChange("Connecting...");
                gatt.connect(30000);

                log.v("Discovering services");

                onStateChange("Discovering device...");
                gatt.discoverServices();

                // A missing vendor service aborts the attempt through the catch block.
                BluetoothGattService service = gatt.getGatt().getService(SERVICE_UUID);
                if (service == null) throw new Exception("Service not found");
                accCharacteristic = service.getCharacteristic(ACC_CHAR_UUID);
                cfgCharacteristic = service.getCharacteristic(CFG_CHAR_UUID);
                fmwCharacteristic = service.getCharacteristic(FMW_CHAR_UUID);
                configSelectCharacteristic = service.getCharacteristic(CONFIG_SELECT_CHAR_UUID);
                authCharacteristic = service.getCharacteristic(AUTH_CHAR_UUID);
                timeCharacteristic = service.getCharacteristic(TIME_CHAR_UUID);
                dfuCharacteristic = service.getCharacteristic(DFU_CHAR_UUID);

                onStateChange("Authenticating");
                // Reads the challenge from the authentication characteristic; its value is then
                // signed with the device key from the beacon's encryption manager and the
                // descriptor of its last raw frame, with unattached access always allowed here.
                gatt.readCharacteristic(authCharacteristic);

                AuthResponse resp = ((SyosEncryptionManager) dev.getProperty(TelemetryProperty.encryptionManager)).signDataDeviceKey(((DeviceFrame) dev.getProperty(TelemetryProperty.rawFrame)).getDescriptor(), authCharacteristic.getValue(), true);

                // The client id of this response is checked against allowUnattached only later, in
                // _connect.
                dev.savePreAuthenticationData(resp);

                onStateChange("Authenticated");
                onAuthenticated(null);

                // Cleared before disconnecting so that onConnectionStateChange does not start a
                // reconnect for this planned disconnect.
                shouldBeConnected = false;

                onDisconnected(null);

                gatt.disconnectAsync(null);
            } catch (Exception ex) {
                // Listeners get the message plus both onAuthenticated and onDisconnected carrying
                // the exception.
                log.e(ex.getMessage());

                onStateChange(ex.getMessage());
                onAuthenticated(ex);
                onDisconnected(ex);

                gatt.disconnectAsync(null);

                // shouldBeConnected is still true on this path, so a later pre-authentication
                // attempt is scheduled.
                if (shouldBeConnected) {
                    Handler h = new Handler(Looper.getMainLooper());
                    h.postDelayed(this::_preAuthenticate, 1000);
                }
            } finally {
                // Cleared under the instance lock that _preAuthenticate and _connect hold when
                // they test it.
                synchronized (BeaconGattConnection.this) {
                    isConnecting = false;
                }
            }
        });
        thread.start();
    }

    /**
     * Runs one full connection attempt on a new thread: connect, discover, authenticate,
     * optionally enable motion notifications, raise priority and MTU, then read settings. Each
     * step blocks; any exception ends the attempt, disconnects and, while shouldBeConnected is
     * true, schedules another attempt one second later on the main looper.
     */
    private synchronized void _connect() {
        if (!shouldBeConnected) return;

        if (isConnecting) return;
        isConnecting = true;

        Thread thread = new Thread(() -> {
            try {
                log.v("Connecting to " + dev.getProperty(TelemetryProperty.macAddress));

                onStateChange("Connecting...");
                gatt.connect(30000);

                log.v("Discovering services");

                onStateChange("Discovering device...");
                gatt.discoverServices();

                BluetoothGattService service = gatt.getGatt().getService(SERVICE_UUID);
                if (service == null) throw new Exception("Service not found");
                accCharacteristic = service.getCharacteristic(ACC_CHAR_UUID);
                cfgCharacteristic = service.getCharacteristic(CFG_CHAR_UUID);
                fmwCharacteristic = service.getCharacteristic(FMW_CHAR_UUID);
                configSelectCharacteristic = service.getCharacteristic(CONFIG_SELECT_CHAR_UUID);
                authCharacteristic = service.getCharacteristic(AUTH_CHAR_UUID);
                timeCharacteristic = service.getCharacteristic(TIME_CHAR_UUID);
                dfuCharacteristic = service.getCharacteristic(DFU_CHAR_UUID);

                onStateChange("Authenticating");

                AuthResponse resp = null;

                // A stored response from preAuthenticate is reused. If unattached access is not
                // allowed and its client id is 0, the stored data is discarded and the attempt
                // fails with Access denied.
                if (dev.isPreAuthenticated()) {
                    resp = dev.getPreAuthenticationData();

                    if (!allowUnattached && resp.getClientId() == 0) {
                        dev.clearPreAuthenticationData();

                        throw new Exception("Access denied");
                    }
                }

                // Without stored data a challenge is read and signed now, passing allowUnattached
                // through to the signing call.
                if (resp == null) {
                    gatt.readCharacteristic(authCharacteristic);

                    resp = ((SyosEncryptionManager) dev.getProperty(TelemetryProperty.encryptionManager)).signDataDeviceKey(((DeviceFrame) dev.getProperty(TelemetryProperty.rawFrame)).getDescriptor(), authCharacteristic.getValue(), allowUnattached);
                }

                // Either response is written back to the authentication characteristic before any
                // other characteristic is used.
                authCharacteristic.setValue(resp.getData());
                gatt.writeCharacteristic(authCharacteristic);

                if (subscribeMotionEvents) {
                    log.v("Enabling notifications");

                    onStateChange("Enabling notifications");

                    // Notifications need both the descriptor write on the device and the local
                    // setCharacteristicNotification call; without the local call Android does not
                    // deliver onCharacteristicChanged for this characteristic.
                    BluetoothGattDescriptor descriptor = accCharacteristic.getDescriptor(CONFIG_DESCRIPTOR);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);

                    gatt.getGatt().setCharacteristicNotification(accCharacteristic, true);
                }

                onStateChange("Updating connection priority");

                log.v("Updating connection priority");

                // Requests high connection priority, then an MTU of 517, the largest value
                // Android's requestMtu accepts.
                gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, 30000);

                onStateChange("Updating MTU");

                gatt.requestMtu(517);

                onStateChange("Connected");

                // onConnected reaches listeners before readSettings has run, so the configuration
                // getters may still return null or old values at that point.
                onConnected();

                readSettings();
            } catch (Exception ex) {
                // A status of 2 or 3 while a stored response was in use clears that response, so
                // it is not used again.
                if (ex instanceof SyncGatt.Exception && dev.isPreAuthenticated() && (((SyncGatt.Exception) ex).getStatus() == 2 || ((SyncGatt.Exception) ex).getStatus() == 3))
                    dev.clearPreAuthenticationData();

                log.e(ex.getMessage());

                onStateChange(ex.getMessage());
                onDisconnected(ex);

                gatt.disconnectAsync(null);

                // Retry after one second while a session is still wanted.
                if (shouldBeConnected) {
                    Handler h = new Handler(Looper.getMainLooper());
                    h.postDelayed(this::_connect, 1000);
                }
            } finally {
                synchronized (BeaconGattConnection.this) {
                    isConnecting = false;
                }
            }
        });
        thread.start();
    }

    /**
     * Records the connection options and starts an attempt. Calling it again while an attempt runs
     * only updates the options, which that attempt reads when it reaches authentication and
     * notification setup.
     */
    public void connect(boolean allowUnattached, boolean subscribe) {
        this.allowUnattached = allowUnattached;
        this.subscribeMotionEvents = subscribe;

        shouldBeConnected = true;

        _connect();
    }

    /**
     * Shares isConnecting with connect, so whichever attempt starts first makes the other return
     * at once until it ends.
     */
    public void preAuthenticate() {
        shouldBeConnected = true;

        _preAuthenticate();
    }

    /**
     * Stops retries, closes the GATT client and drops the pooled instance. Listeners stay
     * registered on this object, which getConnection no longer returns.
     */
    public void closeConnection() {
        log.v("Close connection command");

        shouldBeConnected = false;

        gatt.close();

        synchronized (pool) {
            pool.remove(dev.getUniqString());
        }
    }

    /**
     * Reads every configuration page and publishes them through onSettingsUpdated. Page 0 goes
     * into motionConfiguration; without a page selector the read stops there. Otherwise pages 1, 4
     * and 3 are each selected and read, and last the time characteristic. Does nothing before
     * discovery has found the configuration characteristic.
     */
    public void readSettings() {
        if (cfgCharacteristic == null) return;

        log.v("Reading settings");

        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    // One configuration characteristic carries whichever page was last selected,
                    // so the selector is written before each read or write of it.
                    if (configSelectCharacteristic != null) {
                        configSelectCharacteristic.setValue(new byte[]{0});
                        gatt.writeCharacteristic(configSelectCharacteristic);
                    }

                    gatt.readCharacteristic(cfgCharacteristic);

                    // The first read creates the object with a write-back handler; later reads
                    // call update, which sets fields directly and so never triggers a write.
                    if (motionConfiguration == null) {
                        // Each setter on the object runs this handler. It writes the whole page,
                        // as it stands then, on the executor that the reads and commands take, so
                        // every setter call causes its own BLE write and pages never interleave.
                        motionConfiguration = new MotionConfiguration(cfgCharacteristic.getValue(), () -> {
                            onSettingsSaving();

                            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                                try {
                                    if (configSelectCharacteristic != null) {
                                        configSelectCharacteristic.setValue(new byte[]{0});
                                        gatt.writeCharacteristic(configSelectCharacteristic);
                                    }

                                    cfgCharacteristic.setValue(motionConfiguration.serialize());
                                    gatt.writeCharacteristic(cfgCharacteristic);
                                    onSettingsSaved(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onSettingsSaved(e);
                                }
                            });
                        });
                    } else {
                        motionConfiguration.update(cfgCharacteristic.getValue());
                    }

                    // Without a page selector, returning null here counts as success: the time
                    // read is skipped and beaconAbsoluteTimeDiff keeps its old value.
                    if (configSelectCharacteristic == null) return null;

                    configSelectCharacteristic.setValue(new byte[]{0x01}); // Beacon config

                    gatt.writeCharacteristic(configSelectCharacteristic);
                    gatt.readCharacteristic(cfgCharacteristic);

                    if (beaconConfiguration == null) {
                        // The handlers for pages 1, 4 and 3 skip the selector null check used for
                        // page 0, since they are only created after the early return above has
                        // found a selector.
                        beaconConfiguration = new BeaconConfiguration(cfgCharacteristic.getValue(), () -> {
                            onSettingsSaving();

                            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                                try {
                                    // Re-selecting is needed because a settings read, a command or
                                    // another page's write may have left another page selected.
                                    configSelectCharacteristic.setValue(new byte[]{0x01}); // Beacon config

                                    gatt.writeCharacteristic(configSelectCharacteristic);
                                    cfgCharacteristic.setValue(beaconConfiguration.serialize());
                                    gatt.writeCharacteristic(cfgCharacteristic);
                                    onSettingsSaved(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onSettingsSaved(e);
                                }
                            });
                        });
                    } else {
                        beaconConfiguration.update(cfgCharacteristic.getValue());
                    }

                    configSelectCharacteristic.setValue(new byte[]{0x04}); // Eddystone config

                    gatt.writeCharacteristic(configSelectCharacteristic);
                    gatt.readCharacteristic(cfgCharacteristic);

                    if (eddystoneConfiguration == null) {
                        eddystoneConfiguration = new EddystoneConfiguration(cfgCharacteristic.getValue(), () -> {
                            onSettingsSaving();

                            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                                try {
                                    configSelectCharacteristic.setValue(new byte[]{0x04}); // Eddystone config

                                    gatt.writeCharacteristic(configSelectCharacteristic);
                                    cfgCharacteristic.setValue(eddystoneConfiguration.serialize());
                                    gatt.writeCharacteristic(cfgCharacteristic);
                                    onSettingsSaved(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onSettingsSaved(e);
                                }
                            });
                        });
                    } else {
                        eddystoneConfiguration.update(cfgCharacteristic.getValue());
                    }

                    configSelectCharacteristic.setValue(new byte[]{0x03}); // iBeacon config

                    gatt.writeCharacteristic(configSelectCharacteristic);
                    gatt.readCharacteristic(cfgCharacteristic);

                    if (iBeaconConfiguration == null) {
                        iBeaconConfiguration = new IBeaconConfiguration(cfgCharacteristic.getValue(), () -> {
                            onSettingsSaving();

                            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                                try {
                                    configSelectCharacteristic.setValue(new byte[]{0x03}); // iBeacon config

                                    gatt.writeCharacteristic(configSelectCharacteristic);
                                    cfgCharacteristic.setValue(iBeaconConfiguration.serialize());
                                    gatt.writeCharacteristic(cfgCharacteristic);
                                    onSettingsSaved(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onSettingsSaved(e);
                                }
                            });
                        });
                    } else {
                        iBeaconConfiguration.update(cfgCharacteristic.getValue());
                    }

                    // The time value holds two little-endian 64-bit fields and only the second is
                    // used; a value shorter than 16 bytes throws and fails the whole settings
                    // read.
                    gatt.readCharacteristic(timeCharacteristic);

                    ByteBuffer bb = ByteBuffer.wrap(timeCharacteristic.getValue()).order(ByteOrder.LITTLE_ENDIAN);

                    bb.getLong(); // Skip the first field

                    long beaconTime = bb.getLong();

                    // Example: SDK time 1000060 and beacon time 1000000 give a diff of 60, in the
                    // unit both clocks share.
                    beaconAbsoluteTimeDiff = BeaconSDK.getTime() - beaconTime;
                }catch (Exception ex) {
                    return ex;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Runs on the main thread. A status of 2 or 3 discards the stored
                // pre-authentication response, as in _connect.
                if(result instanceof SyncGatt.Exception && dev.isPreAuthenticated())
                    if(((SyncGatt.Exception) result).getStatus() == 2 ||
                            ((SyncGatt.Exception) result).getStatus() == 3)
                        dev.clearPreAuthenticationData();

                // Any failure ends the session for good: shouldBeConnected is cleared before
                // disconnecting, so neither this path nor onConnectionStateChange retries.
                if(result instanceof Exception) {
                    Exception exc = (Exception) result;

                    shouldBeConnected = false;

                    onStateChange(exc.getMessage());
                    onDisconnected(exc);

                    gatt.disconnectAsync(null);
                }
                else {
                    onSettingsUpdated();
                }
            }
        }.execute();
    }

    /**
     * Selects page 3, reads it into fieldState and runs callback on the main thread. Returns
     * without calling callback if the characteristics are not known yet; a read failure ends the
     * session as a failed readSettings does, and callback is not run.
     */
    public void readMagneticField(Runnable callback) {
        if (cfgCharacteristic == null || configSelectCharacteristic == null) return;

        log.v("Reading magnetic field");

        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    configSelectCharacteristic.setValue(new byte[]{0x03});

                    gatt.writeCharacteristic(configSelectCharacteristic);
                    gatt.readCharacteristic(cfgCharacteristic);

                    // Created on first success, then updated in place so a held reference sees new
                    // values.
                    if (fieldState == null) {
                        fieldState = new MagneticFieldState(cfgCharacteristic.getValue());
                    } else {
                        fieldState.update(cfgCharacteristic.getValue());
                    }
                }catch (Exception ex) {
                    return ex;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if(result instanceof Exception) {
                    Exception exc = (Exception) result;

                    shouldBeConnected = false;

                    onStateChange(exc.getMessage());
                    onDisconnected(exc);

                    gatt.disconnectAsync(null);
                }
                else {
                    callback.run();
                }
            }
        }.execute();
    }

    /**
     * Selects page 2 and writes a 20-byte page whose first byte is 8 and the rest zero. Settings
     * are not re-read afterwards.
     */
    public void forceRecalibration(Runnable callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    configSelectCharacteristic.setValue(new byte[]{0x02});

                    gatt.writeCharacteristic(configSelectCharacteristic);

                    // ByteBuffer.allocate zero-fills, so only the first of the 20 bytes is
                    // non-zero; the other page 2 commands use the same shape with a different
                    // first byte.
                    cfgCharacteristic.setValue(ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x08).array());

                    gatt.writeCharacteristic(cfgCharacteristic);
                } catch (Exception e) {
                    // Failures, including a NullPointerException when no characteristics were
                    // discovered, are printed and reported through onSettingsSaved. The callback
                    // still runs.
                    e.printStackTrace();
                    onSettingsSaved(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                callback.run();
            }
        }.execute();
    }

    /**
     * Reacts only to disconnects. Listeners hear onDisconnected with no exception; if a session is
     * still wanted a new _connect is posted after one second, which returns at once if another
     * attempt is running.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        // Disconnected
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            onDisconnected(null);

            if (shouldBeConnected) {
                log.v("Disconnected unexpectedly");

                Handler h = new Handler(Looper.getMainLooper());
                h.postDelayed(this::_connect, 1000);
            }
        }
    }

    /**
     * Decodes notification frames from the motion characteristic: byte 0 is the frame type, byte 1
     * the payload length. Types 1, 3 and 4 stream samples into the current capture, starting a new
     * one if there is none or the last is complete; type 2 closes the capture with its result.
     * Exceptions, such as a frame shorter than its length claims, are printed and the rest of the
     * frame is dropped.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
        if (characteristic != accCharacteristic) return;

        ByteBuffer bb = ByteBuffer.wrap(accCharacteristic.getValue());

        byte type = bb.get();
        // len is a signed byte, so a declared length of 128 or more reads as negative and the
        // sample loops below run zero times.
        byte len = bb.get();

        try {
            if (type == 1) {
                // A finished capture is queued for upload when the next capture starts, not when
                // it completes. The new capture copies the current motion configuration.
                if (capt == null || capt.isComplete) {
                    if (capt != null) {
                        sendToServer(capt.toJSON());
                    }

                    capt = new EventCapture(motionConfiguration);

                    log.v("Event capture started");

                    onAccEventStarted();
                }

                // Checked after the capture has started, so a corrupted first frame still opens a
                // capture and raises onAccEventStarted.
                if ((len % 3) != 0) return; // Corrupted frame

                ArrayList<Vector> elems = new ArrayList<>();

                // Each 3-byte sample packs two 12-bit values, the first byte with the high nibble
                // of the second and the low nibble of the second with the third byte, each offset
                // by 2047. Example: 0x80 0x08 0x00 gives 2048-2047 = 1 and 0x800-2047 = 1; all
                // 0x00 gives -2047, all 0xFF gives 2048.
                for (int i = 0; i < (len / 3); i++) {
                    byte[] bbx = new byte[3];
                    bb.get(bbx);

                    int[] ubbx = ByteUtils.toUnsignedIntArray(bbx);

                    int raw00 = (ubbx[0] << 4);
                    int rawx0 = (ubbx[1] >> 4);
                    int raw0x = (ubbx[1] & 15);

                    int rawxx = (raw00 | rawx0);
                    rawxx -= 2047;

                    int raw0xx = (raw0x << 8 | ubbx[2]);
                    raw0xx -= 2047;

                    // The two values become x and z with y always 0, and toJSON writes only x and
                    // z for acceleration.
                    elems.add(new Vector(rawxx, 0d, raw0xx));
                }

                // Listeners get the same list whose elements are then copied into the capture.
                onAccValueUpdate(elems);
                capt.addFrames(elems);
            } else if (type == 2) {
                // Result frame: a type byte, then a 4-byte int and three 2-byte shorts, read
                // big-endian because this buffer's order is not changed on this path. An unknown
                // type byte becomes noise; with no capture open the values are read and dropped.
                EventCapture.EventType vtype = EventCapture.EventType.getFromRaw(bb.get());
                int rint = bb.getInt();
                short yaw = bb.getShort();
                short iters = bb.getShort();
                short mag = bb.getShort();

                if (capt != null) {
                    capt.setType(vtype);
                    capt.addExtraValue("radius", rint);
                    capt.addExtraValue("angle", yaw);
                    capt.addExtraValue("count", iters);
                    capt.addExtraValue("mag_angle", mag);

                    // Marking it complete makes the next sample frame queue this capture for
                    // upload and start a new one.
                    capt.isComplete = true;

                    onAccEventFinished(capt);

                    log.v("Event capture complete");
                }
            } else if (type == 3) {
                if (capt == null || capt.isComplete) {
                    if (capt != null) {
                        sendToServer(capt.toJSON());
                    }

                    capt = new EventCapture(motionConfiguration);

                    log.v("Event capture started");

                    onAccEventStarted();
                }

                // Each payload byte is an unsigned magnitude doubled, e.g. 0xFF gives 510 and 0x10
                // gives 32; there is no length check on this path.
                ArrayList<Integer> elems = new ArrayList<>();

                for (int i = 0; i < len; i++) {
                    elems.add((0xff & bb.get()) * 2);
                }

                onMagValueUpdate(elems);
                capt.addMagFrames(elems);
            } else if (type == 4) {
                if (capt == null || capt.isComplete) {
                    if (capt != null) {
                        sendToServer(capt.toJSON());
                    }

                    capt = new EventCapture(motionConfiguration);

                    log.v("Event capture started");

                    onAccEventStarted();
                }

                // Each 7-byte sample is a doubled unsigned magnitude byte followed by x, y and z
                // as little-endian signed shorts. Example: 05 10 00 20 00 FF FF gives magnitude 10
                // and vector (16, 32, -1). The loop steps i by 7 up to len.
                if ((len % 7) != 0) return; // Corrupted frame

                // The switch affects only the sample fields; the header bytes were read before it.
                bb.order(ByteOrder.LITTLE_ENDIAN);

                ArrayList<Integer> magnitudes = new ArrayList<>();
                ArrayList<Vector> rawVectors = new ArrayList<>();

                for (int i = 0; i < len; i += 7) {
                    int mag = (0xff & bb.get()) * 2;

                    short x = bb.getShort();
                    short y = bb.getShort();
                    short z = bb.getShort();

                    magnitudes.add(mag);
                    rawVectors.add(new Vector(x, y, z));
                }

                onMagValueUpdate(magnitudes);
                onMagRawValueUpdate(rawVectors);
                capt.addMagFrames(magnitudes);
                capt.addMagRawFrames(rawVectors);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of these becomes true once readSettings has read that page. The objects are never set
     * back to null, so they stay true after a disconnect.
     */
    public boolean canChangeMotionSettings() {
        return motionConfiguration != null;
    }

    public boolean canChangeBeaconSettings() {
        return beaconConfiguration != null;
    }

    public boolean canChangeEddystoneSettings() {
        return eddystoneConfiguration != null;
    }

    public boolean canChangeIBeaconSettings() {
        return iBeaconConfiguration != null;
    }

    /**
     * Writes one byte, taken from the beacon's getAdvertisementCRC, to the firmware characteristic
     * without waiting for completion; no listener event reports the outcome.
     */
    public void enterDFU() {
        log.v("Write DFU magic");

        fmwCharacteristic.setValue(new byte[]{dev.getAdvertisementCRC()});

        gatt.writeCharacteristicAsync(fmwCharacteristic, null);
    }

    /**
     * Page 2 command with first byte 1. callback runs on the main thread after the attempt, failed
     * or not, and settings are not re-read.
     */
    public void wipeHistory(Runnable callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    configSelectCharacteristic.setValue(new byte[]{0x02});

                    gatt.writeCharacteristic(configSelectCharacteristic);

                    cfgCharacteristic.setValue(ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x01).array());

                    gatt.writeCharacteristic(cfgCharacteristic);
                } catch (Exception e) {
                    e.printStackTrace();
                    onSettingsSaved(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                callback.run();
            }
        }.execute();
    }

    /**
     * Page 2 command with first byte 2. readSettings is only queued before callback runs, so
     * callback sees the old configuration values; the refreshed ones arrive with
     * onSettingsUpdated.
     */
    public void wipeSettings(Runnable callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    configSelectCharacteristic.setValue(new byte[]{0x02});

                    gatt.writeCharacteristic(configSelectCharacteristic);

                    cfgCharacteristic.setValue(ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x02).array());

                    gatt.writeCharacteristic(cfgCharacteristic);
                } catch (Exception e) {
                    e.printStackTrace();
                    onSettingsSaved(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                readSettings();

                callback.run();
            }
        }.execute();
    }

    /**
     * Page 2 command with first byte 3, followed by a queued settings re-read and then callback,
     * as in wipeSettings.
     */
    public void resetStats(Runnable callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    configSelectCharacteristic.setValue(new byte[]{0x02});

                    gatt.writeCharacteristic(configSelectCharacteristic);

                    cfgCharacteristic.setValue(ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x03).array());

                    gatt.writeCharacteristic(cfgCharacteristic);
                } catch (Exception e) {
                    e.printStackTrace();
                    onSettingsSaved(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                readSettings();

                callback.run();
            }
        }.execute();
    }

    /**
     * Difference recorded by the last readSettings; 0 before any time read.
     */
    public long getBeaconTimeDiff() {
        return beaconAbsoluteTimeDiff;
    }

    /**
     * Writes the page selector, then the time characteristic with 0 and the current SDK time as
     * two little-endian longs, then the page 2 command with first byte 4, and reads the time back.
     * The command page is prepared before the selector write but sent after the time value, so the
     * time reaches the device before the command byte. onSettingsSaved reports the result.
     */
    public void syncTime() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    onSettingsSaving();

                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, 30000);

                    configSelectCharacteristic.setValue(new byte[]{0x02});

                    cfgCharacteristic.setValue(ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x04).array());

                    gatt.writeCharacteristic(configSelectCharacteristic);

                    timeCharacteristic.setValue(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putLong(0).putLong(BeaconSDK.getTime()).array());

                    gatt.writeCharacteristic(timeCharacteristic);
                    gatt.writeCharacteristic(cfgCharacteristic);

                    gatt.readCharacteristic(timeCharacteristic);

                    onSettingsSaved(null);
                } catch (Exception e) {
                    onSettingsSaved(e);

                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs even after a failed sync and recomputes beaconAbsoluteTimeDiff from the
                // device's clock.
                readSettings();
            }
        }.execute();
    }

    /**
     * Page 2 command with first byte 5, then a queued settings re-read and callback, as in
     * wipeSettings.
     */
    public void enableMG(Runnable callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    configSelectCharacteristic.setValue(new byte[]{0x02});

                    gatt.writeCharacteristic(configSelectCharacteristic);

                    cfgCharacteristic.setValue(ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x05).array());

                    gatt.writeCharacteristic(cfgCharacteristic);
                } catch (Exception e) {
                    e.printStackTrace();
                    onSettingsSaved(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                readSettings();

                callback.run();
            }
        }.execute();
    }

    /**
     * Page 2 command with first byte 7, then a queued settings re-read and callback, as in
     * wipeSettings.
     */
    public void resetCalibration(Runnable callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    configSelectCharacteristic.setValue(new byte[]{0x02});

                    gatt.writeCharacteristic(configSelectCharacteristic);

                    cfgCharacteristic.setValue(ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x07).array());

                    gatt.writeCharacteristic(cfgCharacteristic);
                } catch (Exception e) {
                    e.printStackTrace();
                    onSettingsSaved(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                readSettings();

                callback.run();
            }
        }.execute();
    }

    /**
     * Each dispatcher posts one Runnable per listener to the main looper while holding the
     * listener lock. Listeners therefore run later on the main thread, in registration order, and
     * a listener removed after posting still gets that event.
     */
    private void onStateChange(String msg) {
        synchronized (callbacks) {
            for (StateChangeListener c : callbacks) mainHandler.post(() -> c.onStateChange(msg));
        }
    }

    private void onAuthenticated(Exception ex) {
        synchronized (callbacks) {
            for (StateChangeListener c : callbacks) mainHandler.post(() -> c.onAuthenticated(ex));
        }
    }

    private void onConnected() {
        synchronized (callbacks) {
            for (StateChangeListener c : callbacks) mainHandler.post(c::onConnected);
        }
    }

    private void onDisconnected(Exception ex) {
        synchronized (callbacks) {
            for (StateChangeListener c : callbacks) mainHandler.post(() -> c.onDisconnected(ex));
        }
    }

    private void onSettingsUpdated() {
        synchronized (callbacks) {
            for (StateChangeListener c : callbacks) mainHandler.post(c::onSettingsUpdated);
        }
    }

    private void onAccEventStarted() {
        synchronized (callbacks) {
            for (StateChangeListener c : callbacks) mainHandler.post(c::onAccEventStarted);
        }
    }

    private void onAccEventFinished(EventCapture capt) {
        synchronized (callbacks) {
            for (StateChangeListener c : callbacks) mainHandler.post(() -> c.onAccEventFinished(capt));
        }
    }

    private void onAccValueUpdate(ArrayList<Vector> vals) {
        synchronized (callbacks) {
            for (StateChangeListener c : callbacks) mainHandler.post(() -> c.onAccValueUpdate(vals));
        }
    }

    private void onMagValueUpdate(ArrayList<Integer> mags) {
        synchronized (callbacks) {
            for (StateChangeListener c : callbacks) mainHandler.post(() -> c.onMagValueUpdate(mags));
        }
    }

    private void onMagRawValueUpdate(ArrayList<Vector> mags) {
        synchronized (callbacks) {
            for (StateChangeListener c : callbacks) mainHandler.post(() -> c.onMagRawValueUpdate(mags));
        }
    }

    private void onSettingsSaving() {
        synchronized (callbacks) {
            for (StateChangeListener c : callbacks) mainHandler.post(c::onSettingsSaving);
        }
    }

    private void onSettingsSaved(Exception ex) {
        synchronized (callbacks) {
            for (StateChangeListener c : callbacks) mainHandler.post(() -> c.onSettingsSaved(ex));
        }
    }

    /**
     * Queues a finished capture and sends the queue head if nothing is in flight;
     * sendToServer(null) only resumes sending. Success removes the item and moves on. An
     * ApiException drops the item, while any other error keeps it at the head; after either error
     * a retry is posted two seconds later. Example: with two queued captures and a network error,
     * the head is retried after 2 seconds and the second follows its success.
     */
    private void sendToServer(JSONObject json) {
        synchronized (toSend) {
            if (json != null) toSend.add(json);

            if (toSend.isEmpty()) return;
            // While a request is in flight, new items only join the queue; the success handler
            // picks them up.
            if (isSending) return;

            isSending = true;

            JSONObject obj = toSend.get(0);

            // The request's object is captured so success and error act on the entry that was
            // sent, even if more items were queued meanwhile.
            BesashiApi.sendAccEvent(obj).execute(new PartialAsyncResult<Void>() {
                @Override
                public void success(Void result, ApiMethod<Void> method) {
                    synchronized (toSend) {
                        toSend.remove(obj);
                        isSending = false;

                        // Called while holding the queue lock; Java locks are reentrant, so the
                        // nested call takes it again.
                        if (!toSend.isEmpty()) {
                            sendToServer(null);
                        }
                    }
                }

                @Override
                public boolean error(Exception ex, ApiMethod<Void> method) {
                    synchronized (toSend) {
                        isSending = false;

                        if (ex instanceof ApiException) {
                            toSend.remove(obj);
                        }

                        // Posted even after an ApiException dropped the item; if the queue is then
                        // empty the call returns at once.
                        mainHandler.postDelayed(() -> sendToServer(null), 2000);
                    }

                    return super.error(ex, method);
                }
            });
        }
    }

    /**
     * Events from the connection, each delivered on the main thread. onAuthenticated and
     * onDisconnected carry null on success or planned disconnects; onSettingsSaved carries the
     * failure, if any, of a page write, command or time sync.
     */
    public interface StateChangeListener {
        void onStateChange(String message);

        void onAuthenticated(Exception ex);

        void onConnected();

        void onDisconnected(Exception ex);

        void onSettingsUpdated();

        void onAccEventStarted();

        void onAccEventFinished(EventCapture capt);

        void onAccValueUpdate(ArrayList<Vector> n);

        void onMagValueUpdate(ArrayList<Integer> n);

        void onMagRawValueUpdate(ArrayList<Vector> n);

        void onSettingsSaving();

        void onSettingsSaved(Exception ex);
    }

    /**
     * Codes 0 to 7 as stored in byte 0 of page 0; fromRaw returns null for any other byte, e.g.
     * 0x03 gives ODR_25_HZ and 0x09 gives null.
     */
    public enum ODRMode {
        ODR_UNKNOWN(0),
        ODR_1_HZ(1),
        ODR_10_HZ(2),
        ODR_25_HZ(3),
        ODR_50_HZ(4),
        ODR_100_HZ(5),
        ODR_200_HZ(6),
        ODR_400_HZ(7);

        private byte raw;

        ODRMode(int n) {
            raw = (byte) n;
        }

        public static ODRMode fromRaw(byte value) {
            for (ODRMode m : values()) {
                if (m.raw == (value & 0xFF)) return m;
            }

            return null;
        }
    }

    /**
     * Each raw value is the constructor argument cast to a signed byte, e.g. -20 is stored as
     * 0xEC.
     */
    public enum RFPower {
        POWER_20DBM(-20),
        POWER_16DBM(-16),
        POWER_12DBM(-12),
        POWER_8DBM(-8),
        POWER_4DBM(-4),
        POWER_0DBM(0),
        POWER_P4DBM(4),
        POWER_P8DBM(8);

        private byte raw;

        RFPower(int n) {
            raw = (byte) n;
        }

        /**
         * Example: 0xF8 reads as -8 and matches POWER_8DBM; 0x03 matches nothing and yields null.
         */
        public static RFPower fromRaw(byte value) {
            for (RFPower m : values()) {
                // Signed comparison, so that negative powers are found too
                if (m.raw == value) return m;
            }

            return null;
        }
    }

    /**
     * Page 0 as an object: update parses the first 11 bytes, serialize writes them into a
     * zero-filled 20-byte page, and every setter runs the write-back handler given by the
     * connection. The copy constructor leaves the handler null, so a copy, such as the one each
     * EventCapture keeps, never writes to the device.
     */
    public static class MotionConfiguration extends StorableObject<MotionConfiguration> {
        @JsonValue(jsonName = "odr")
        private ODRMode odr; // 1 byte in

        @JsonValue(jsonName = "interruptThreshold")
        private int interruptThreshold; // 2 byte in LE

        @JsonValue(jsonName = "interruptDuration")
        private int interruptDuration; // 1 byte in

        @JsonValue(jsonName = "maxEventTime")
        private int maxEventTime; // 1 byte in

        @JsonValue(jsonName = "minOpenPercent")
        private int minOpenPercent; // 1 byte in

        @JsonValue(jsonName = "maxZeroReset")
        private int maxZeroReset; // 1 byte in

        @JsonValue(jsonName = "mgStartDelay")
        private int mgStartDelay; // 1 byte in 10 * {delay}

        @JsonValue(jsonName = "slSwitchTh")
        private int slSwitchTh; // 1 byte in

        @JsonValue(jsonName = "slCalibTry")
        private int slCalibTry; // 1 byte in

        @JsonValue(jsonName = "calibration_time")
        private int calibration_time; // 1 byte in

        private Runnable updateHandler;

        /**
         * update runs before the handler is stored, and it assigns fields directly, so parsing
         * never triggers a write.
         */
        MotionConfiguration(byte[] buf, Runnable updateHandler) {
            update(buf);

            this.updateHandler = updateHandler;
        }

        MotionConfiguration(MotionConfiguration conf) {
            // A null source leaves every field at its default, including a null odr.
            if (conf == null) return;

            odr = conf.odr;
            interruptThreshold = conf.interruptThreshold;
            interruptDuration = conf.interruptDuration;
            maxEventTime = conf.maxEventTime;
            minOpenPercent = conf.minOpenPercent;
            maxZeroReset = conf.maxZeroReset;
            mgStartDelay = conf.mgStartDelay;
            slSwitchTh = conf.slSwitchTh;
            slCalibTry = conf.slCalibTry;
            calibration_time = conf.calibration_time;
        }

        /**
         * Layout: byte 0 rate code, bytes 1 and 2 a little-endian signed short, then eight
         * unsigned single bytes. Example: 2C 01 gives 300, while FF FF gives -1, not 65535. A
         * buffer shorter than 11 bytes throws BufferUnderflowException.
         */
        void update(byte[] buf) {
            ByteBuffer bb = ByteBuffer.wrap(buf);
            bb.order(ByteOrder.LITTLE_ENDIAN);

            odr = ODRMode.fromRaw(bb.get());
            interruptThreshold = (int) bb.getShort();
            interruptDuration = (int) (bb.get() & 0xFF);
            maxEventTime = (int) (bb.get() & 0xFF);
            minOpenPercent = (int) (bb.get() & 0xFF);
            maxZeroReset = (int) (bb.get() & 0xFF);
            mgStartDelay = (int) (bb.get() & 0xFF);
            slSwitchTh = (int) (bb.get() & 0xFF);
            slCalibTry = (int) (bb.get() & 0xFF);
            calibration_time = (int) (bb.get() & 0xFF);
        }

        /**
         * odr must be non-null here. Values wider than their field are cut by the casts, e.g. a
         * threshold of 70000 is sent as 4464 and a byte field of 300 as 44.
         */
        byte[] serialize() {
            ByteBuffer bb = ByteBuffer.allocate(20);
            bb.order(ByteOrder.LITTLE_ENDIAN);

            bb.put(odr.raw);
            bb.putShort((short) interruptThreshold);
            bb.put((byte) interruptDuration);
            bb.put((byte) maxEventTime);
            bb.put((byte) minOpenPercent);
            bb.put((byte) maxZeroReset);
            bb.put((byte) mgStartDelay);
            bb.put((byte) slSwitchTh);
            bb.put((byte) slCalibTry);
            bb.put((byte) calibration_time);

            return bb.array();
        }

        public ODRMode getOdr() {
            return odr;
        }

        public void setOdr(ODRMode odr) {
            this.odr = odr;

            if (updateHandler != null) updateHandler.run();
        }

        public int getInterruptThreshold() {
            return interruptThreshold;
        }

        /**
         * No range check is done; the value is cut to 16 bits only when the page is serialized,
         * and the object keeps returning the uncut value until the next read.
         */
        public void setInterruptThreshold(int interruptThreshold) {
            this.interruptThreshold = interruptThreshold;

            if (updateHandler != null) updateHandler.run();
        }

        public int getInterruptDuration() {
            return interruptDuration;
        }

        public void setInterruptDuration(int interruptDuration) {
            this.interruptDuration = interruptDuration;

            if (updateHandler != null) updateHandler.run();
        }

        public int getMaxEventTime() {
            return maxEventTime;
        }

        public void setMaxEventTime(int maxEventTime) {
            this.maxEventTime = maxEventTime;

            if (updateHandler != null) updateHandler.run();
        }

        public int getMinOpenPercent() {
            return minOpenPercent;
        }

        public void setMinOpenPercent(int minOpenPercent) {
            this.minOpenPercent = minOpenPercent;

            if (updateHandler != null) updateHandler.run();
        }

        public int getMaxZeroReset() {
            return maxZeroReset;
        }

        public void setMaxZeroReset(int maxZeroReset) {
            this.maxZeroReset = maxZeroReset;

            if (updateHandler != null) updateHandler.run();
        }

        public int getMgStartDelay() {
            return mgStartDelay;
        }

        /**
         * Stored as the raw byte; toString shows it multiplied by 10, so a stored 5 prints as
         * mgDelay-50.
         */
        public void setMgStartDelay(int mgStartDelay) {
            this.mgStartDelay = mgStartDelay;

            if (updateHandler != null) updateHandler.run();
        }

        public int getSlSwitchTh() {
            return slSwitchTh;
        }

        public void setSlSwitchTh(int slSwitchTh) {
            this.slSwitchTh = slSwitchTh;

            if (updateHandler != null) updateHandler.run();
        }

        public int getSlCalibTry() {
            return slCalibTry;
        }

        public void setSlCalibTry(int slCalibTry) {
            this.slCalibTry = slCalibTry;

            if (updateHandler != null) updateHandler.run();
        }

        public int getCalibrationTime() {
            return calibration_time;
        }

        public void setCalibrationTime(int calibration_time) {
            this.calibration_time = calibration_time;

            if (updateHandler != null) updateHandler.run();
        }

        @Override
        public String toString() {
            // odr must be non-null; slSwitchTh, slCalibTry and calibration_time are not printed.
            return String.format("%s, iThs-%d, iDur-%d, maxEvTime-%d, minOpen-%d, maxZeroRes-%d, mgDelay-%d", odr.name(), interruptThreshold, interruptDuration, maxEventTime, minOpenPercent, maxZeroReset, mgStartDelay * 10);
        }
    }

    /**
     * Page 1 as an object, decoded and written like MotionConfiguration: 8 of the 20 bytes are
     * used, and setters write the page back through the handler.
     */
    public static class BeaconConfiguration extends StorableObject<BeaconConfiguration> {
        @JsonValue(jsonName = "hist_commit_interval")
        private int hist_commit_interval; // 1 byte

        @JsonValue(jsonName = "adv_interval")
        private int adv_interval; // 2 byte in LE

        @JsonValue(jsonName = "rf_power")
        private RFPower rf_power;

        @JsonValue(jsonName = "temp_range_1")
        private int temp_range_1;

        @JsonValue(jsonName = "temp_range_2")
        private int temp_range_2;

        @JsonValue(jsonName = "temp_range_3")
        private int temp_range_3;

        @JsonValue(jsonName = "motion_log")
        private boolean is_motion_log_enabled;

        @JsonValue(jsonName = "is_tmp117_enabled")
        private boolean is_tmp117_enabled;

        @JsonValue(jsonName = "is_hall_enabled")
        private boolean is_hall_enabled;

        @JsonValue(jsonName = "is_xlmg_enabled")
        private boolean is_xlmg_enabled;

        @JsonValue(jsonName = "is_led_enabled")
        private boolean is_led_enabled;

        @JsonValue(jsonName = "is_ibeacon_enabled")
        private boolean is_ibeacon_enabled;

        @JsonValue(jsonName = "is_eddystone_enabled")
        private boolean is_eddystone_enabled;

        private Runnable updateHandler;

        BeaconConfiguration(byte[] buf, Runnable updateHandler) {
            update(buf);

            this.updateHandler = updateHandler;
        }

        /**
         * Copies every field but leaves the handler null, so the copy never writes to the device.
         */
        BeaconConfiguration(BeaconConfiguration conf) {
            if (conf == null) return;

            hist_commit_interval = conf.hist_commit_interval;
            adv_interval = conf.adv_interval;
            rf_power = conf.rf_power;
            is_motion_log_enabled = conf.is_motion_log_enabled;
            is_tmp117_enabled = conf.is_tmp117_enabled;
            is_hall_enabled = conf.is_hall_enabled;
            is_xlmg_enabled = conf.is_xlmg_enabled;
            is_led_enabled = conf.is_led_enabled;
            temp_range_1 = conf.temp_range_1;
            temp_range_2 = conf.temp_range_2;
            temp_range_3 = conf.temp_range_3;
            is_ibeacon_enabled = conf.is_ibeacon_enabled;
            is_eddystone_enabled = conf.is_eddystone_enabled;
        }

        /**
         * Layout: byte 0 unsigned, bytes 1 and 2 a little-endian signed short, byte 3 an RFPower
         * code, bytes 4 to 6 signed bytes in -128 to 127, byte 7 flag bits 0 to 6 in field order.
         * Example: flags 0x23 sets motion log, tmp117 and iBeacon and clears the rest; bit 7 is
         * ignored.
         */
        void update(byte[] buf) {
            ByteBuffer bb = ByteBuffer.wrap(buf);
            bb.order(ByteOrder.LITTLE_ENDIAN);

            hist_commit_interval = (int) (bb.get() & 0xFF);
            adv_interval = (int) bb.getShort();
            // An unknown power byte leaves rf_power null; serialize and toString need it non-null.
            rf_power = RFPower.fromRaw(bb.get());
            temp_range_1 = (int) bb.get();
            temp_range_2 = (int) bb.get();
            temp_range_3 = (int) bb.get();

            byte flags = bb.get();

            is_motion_log_enabled = (flags & 1) != 0;
            is_tmp117_enabled = (flags & 2) != 0;
            is_hall_enabled = (flags & 4) != 0;
            is_xlmg_enabled = (flags & 8) != 0;
            is_led_enabled = (flags & 16) != 0;
            is_ibeacon_enabled = (flags & 32) != 0;
            is_eddystone_enabled = (flags & 64) != 0;
        }

        byte[] serialize() {
            ByteBuffer bb = ByteBuffer.allocate(20);
            bb.order(ByteOrder.LITTLE_ENDIAN);

            bb.put((byte) hist_commit_interval);
            bb.putShort((short) adv_interval);
            bb.put(rf_power.raw);
            bb.put((byte) temp_range_1);
            bb.put((byte) temp_range_2);
            bb.put((byte) temp_range_3);

            // Rebuilt from the booleans, so bit 7 is always written as 0.
            byte flags = 0;

            flags |= is_motion_log_enabled ? 1 : 0;
            flags |= is_tmp117_enabled ? 2 : 0;
            flags |= is_hall_enabled ? 4 : 0;
            flags |= is_xlmg_enabled ? 8 : 0;
            flags |= is_led_enabled ? 16 : 0;
            flags |= is_ibeacon_enabled ? 32 : 0;
            flags |= is_eddystone_enabled ? 64 : 0;

            bb.put(flags);

            return bb.array();
        }

        public int getHistoryCommitInterval() {
            return hist_commit_interval;
        }

        public void setHistoryCommitInterval(int hist_commit_interval) {
            this.hist_commit_interval = hist_commit_interval;

            if (updateHandler != null) updateHandler.run();
        }

        public int getAdvertisingInterval() {
            return adv_interval;
        }

        public void setAdvertisingInterval(int adv_interval) {
            this.adv_interval = adv_interval;

            if (updateHandler != null) updateHandler.run();
        }

        public RFPower getRfPower() {
            return rf_power;
        }

        public void setRfPower(RFPower rf_power) {
            this.rf_power = rf_power;

            if (updateHandler != null) updateHandler.run();
        }

        public boolean isMotionLogEnabled() {
            return is_motion_log_enabled;
        }

        public void setMotionLogEnabled(boolean v) {
            is_motion_log_enabled = v;

            if (updateHandler != null) updateHandler.run();
        }

        public boolean isTmp117Rnabled() {
            return is_tmp117_enabled;
        }

        public void setTmp117Enabled(boolean v) {
            is_tmp117_enabled = v;

            if (updateHandler != null) updateHandler.run();
        }

        public boolean isHallEnabled() {
            return is_hall_enabled;
        }

        public void setHallEnabled(boolean v) {
            is_hall_enabled = v;

            if (updateHandler != null) updateHandler.run();
        }

        public boolean isXlmgEnabled() {
            return is_xlmg_enabled;
        }

        public void setXlmgEnabled(boolean v) {
            is_xlmg_enabled = v;

            if (updateHandler != null) updateHandler.run();
        }

        public boolean isLedEnabled() {
            return is_led_enabled;
        }

        public void setLedEnabled(boolean v) {
            is_led_enabled = v;

            if (updateHandler != null) updateHandler.run();
        }

        public int getTempRange1() {
            return temp_range_1;
        }

        public void setTempRange1(int v) {
            temp_range_1 = v;

            if (updateHandler != null) updateHandler.run();
        }

        public int getTempRange2() {
            return temp_range_2;
        }

        public void setTempRange2(int v) {
            temp_range_2 = v;

            if (updateHandler != null) updateHandler.run();
        }

        public int getTempRange3() {
            return temp_range_3;
        }

        public void setTempRange3(int v) {
            temp_range_3 = v;

            if (updateHandler != null) updateHandler.run();
        }

        public boolean isIBeaconEnabled() {
            return is_ibeacon_enabled;
        }

        public void setIBeaconEnabled(boolean v) {
            is_ibeacon_enabled = v;

            if (updateHandler != null) updateHandler.run();
        }

        public boolean isEddystoneEnabled() {
            return is_eddystone_enabled;
        }

        public void setEddystoneEnabled(boolean v) {
            is_eddystone_enabled = v;

            if (updateHandler != null) updateHandler.run();
        }

        @Override
        public String toString() {
            return String.format("cInt-%d, aInt-%d, %s, {%d-%d-%d}", hist_commit_interval, adv_interval, rf_power.name(), temp_range_1, temp_range_2, temp_range_3);
        }
    }

    /**
     * One motion event: acceleration samples, magnitudes and raw magnetic vectors gathered from
     * notification frames, plus result values, a copy of the motion settings at start and the
     * start date. Annotated fields go through StorableObject.toJSON; toJSON here adds the sample
     * lists and reads the namespace and instance ids from the device given to setDevice.
     */
    public static class EventCapture extends StorableObject<EventCapture> {
        private Beacon dev;
        private ArrayList<Vector> frames = new ArrayList<>();
        private ArrayList<Integer> magFrames = new ArrayList<>();
        private ArrayList<Vector> magRawFrames = new ArrayList<>();

        @JsonValue(jsonName = "type")
        private EventType type = EventType.noise;

        @JsonValue(jsonName = "extra")
        private LinkedHashMap<String, Integer> extraValues = new LinkedHashMap<>();
        /**
         * Set by the connection when a type 2 frame arrives; the next sample frame then starts a
         * new capture and queues this one.
         */
        private boolean isComplete = false;

        @JsonValue(jsonName = "config")
        private MotionConfiguration sessionConf;

        @JsonValue(jsonName = "startTime")
        private Date start;

        @JsonValue(jsonName = "comment")
        private String comment;

        /**
         * The settings copy has no write-back handler, so it keeps the values in force when the
         * capture began.
         */
        EventCapture(MotionConfiguration conf) {
            sessionConf = new MotionConfiguration(conf);
            start = new Date();
        }

        void addFrames(ArrayList<Vector> elems) {
            frames.addAll(elems);
        }

        void addMagFrames(ArrayList<Integer> elems) {
            magFrames.addAll(elems);
        }

        void addMagRawFrames(ArrayList<Vector> elems) {
            magRawFrames.addAll(elems);
        }

        public void setType(EventType type) {
            this.type = type;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setDevice(Beacon dev) {
            this.dev = dev;
        }

        public void addExtraValue(String key, int value) {
            extraValues.put(key, value);
        }

        public EventType getType() {
            return type;
        }

        public LinkedHashMap<String, Integer> getExtraValues() {
            return extraValues;
        }

        /**
         * Adds device ids, acceleration as [x, z] pairs under frames.acc, raw magnetic vectors as
         * [x, y, z] under frames.mag, and the extra values. Magnitude samples are not written. Any
         * exception while adding is printed and the object is returned with the keys added up to
         * that point.
         */
        @Override
        public JSONObject toJSON() {
            JSONObject obj = super.toJSON();

            try {
                obj.put("namespace_id", dev.getProperty(TelemetryProperty.namespace_id));
                obj.put("instance_id", dev.getProperty(TelemetryProperty.instance_id));

                obj.put("frames", new JSONObject() {{
                    JSONArray arr = new JSONArray();

                    for (final Vector v : frames) {
                        arr.put(new JSONArray() {{
                            put(v.getX());
                            put(v.getZ());
                        }});
                    }

                    put("acc", arr);

                    arr = new JSONArray();

                    for (final Vector v : magRawFrames) {
                        arr.put(new JSONArray() {{
                            put(v.getX());
                            put(v.getY());
                            put(v.getZ());
                        }});
                    }

                    put("mag", arr);
                }});

                // Replaces the annotated extra value with a plain JSONObject of name to integer.
                obj.put("extra", new JSONObject() {{
                    for (Map.Entry<String, Integer> item : extraValues.entrySet()) {
                        put(item.getKey(), item.getValue());
                    }
                }});
            } catch (Exception e) {
                e.printStackTrace();
            }

            return obj;
        }

        public enum EventType {
            open(1),
            close(2),
            noise(0);

            private int raw;

            EventType(int n) {
                raw = n;
            }

            /**
             * Example: 1 gives open, 2 gives close; 0 or any other value gives noise.
             */
            static EventType getFromRaw(int value) {
                for (EventType en : values()) {
                    if (en.raw == value) return en;
                }

                return noise;
            }
        }
    }

    /**
     * Magnetic field reading parsed from 16 bytes of the page readMagneticField selects; it has no
     * setters and is never written back.
     */
    public static class MagneticFieldState {
        private int resultCode;
        private Vector field;
        protected long compField;
        private int measureDiffTime;
        private boolean isSlidingMode;

        MagneticFieldState(byte[] buf) {
            update(buf);
        }

        /**
         * Layout, little-endian: 4-byte signed result code, 4-byte unsigned value widened to long,
         * three signed shorts for the field vector, one unsigned byte times 100, and a flag byte
         * whose bit 0 is sliding mode. Example: FF FF FF FF in the second field gives 4294967295;
         * a time byte of 5 gives 500.
         */
        void update(byte[] buf) {
            ByteBuffer bb = ByteBuffer.wrap(buf);
            bb.order(ByteOrder.LITTLE_ENDIAN);

            resultCode = bb.getInt();
            compField = bb.getInt() & 0xFFFFFFFFL;

            field = new Vector(bb.getShort(), bb.getShort(), bb.getShort());

            measureDiffTime = (int) (bb.get() & 0xFF) * 100;

            isSlidingMode = (bb.get() & 1) != 0;
        }

        public int getResultCode() {
            return resultCode;
        }

        public Vector getField() {
            return field;
        }

        public long getCompField() {
            return compField;
        }

        public int getMeasureDiffTime() {
            return measureDiffTime;
        }

        public boolean isSlidingMode() {
            return isSlidingMode;
        }
    }

    /**
     * Page 4 as an object: 10 bytes of namespace id, then 6 bytes of instance id, 16 of the 20
     * bytes; setters write the page back through the handler.
     */
    public static class EddystoneConfiguration extends StorableObject<EddystoneConfiguration> {
        @JsonValue(jsonName = "namespace_id")
        private byte[] namespace_id;

        @JsonValue(jsonName = "instance_id")
        private byte[] instance_id;

        private Runnable updateHandler;

        EddystoneConfiguration(byte[] buf, Runnable updateHandler) {
            update(buf);

            this.updateHandler = updateHandler;
        }

        /**
         * Copies the array references, not their contents; update later replaces the arrays, so
         * the copy keeps the old ones.
         */
        EddystoneConfiguration(EddystoneConfiguration conf) {
            if (conf == null) return;

            namespace_id = conf.namespace_id;
            instance_id = conf.instance_id;
        }

        void update(byte[] buf) {
            ByteBuffer bb = ByteBuffer.wrap(buf);
            bb.order(ByteOrder.LITTLE_ENDIAN);

            namespace_id = new byte[10];
            bb.get(namespace_id, 0, namespace_id.length);

            instance_id = new byte[6];
            bb.get(instance_id, 0, instance_id.length);
        }

        /**
         * Arrays are written back to back with no length check: other lengths shift the following
         * bytes, more than 20 bytes in total throws BufferOverflowException, and a null array
         * throws NullPointerException.
         */
        byte[] serialize() {
            ByteBuffer bb = ByteBuffer.allocate(20);
            bb.order(ByteOrder.LITTLE_ENDIAN);

            bb.put(namespace_id);
            bb.put(instance_id);

            return bb.array();
        }

        public byte[] getNamespaceId() {
            return namespace_id;
        }

        /**
         * The array is stored as given, so later changes to it by the caller change this object
         * without running the handler.
         */
        public void setNamespaceId(byte[] namespace_id) {
            this.namespace_id = namespace_id;

            if (updateHandler != null) updateHandler.run();
        }

        public byte[] getInstanceId() {
            return instance_id;
        }

        public void setInstanceId(byte[] instance_id) {
            this.instance_id = instance_id;

            if (updateHandler != null) updateHandler.run();
        }

        @Override
        public String toString() {
            return String.format("instanceId-%s, namespaceId-%s", ByteUtils.arrayToHexString(instance_id), ByteUtils.arrayToHexString(namespace_id));
        }
    }

    /**
     * Page 3 as an object: a 16-byte UUID, 2-byte major and 2-byte minor filling all 20 bytes.
     * Major and minor stay raw byte arrays in the order read; no integer conversion is done.
     */
    public static class IBeaconConfiguration extends StorableObject<IBeaconConfiguration> {
        @JsonValue(jsonName = "uuid")
        private byte[] uuid;

        @JsonValue(jsonName = "major")
        private byte[] major;

        @JsonValue(jsonName = "minor")
        private byte[] minor;

        private Runnable updateHandler;

        IBeaconConfiguration(byte[] buf, Runnable updateHandler) {
            update(buf);

            this.updateHandler = updateHandler;
        }

        IBeaconConfiguration(IBeaconConfiguration conf) {
            if (conf == null) return;

            uuid = conf.uuid;
            major = conf.major;
            minor = conf.minor;
        }

        void update(byte[] buf) {
            ByteBuffer bb = ByteBuffer.wrap(buf);
            bb.order(ByteOrder.LITTLE_ENDIAN);

            uuid = new byte[16];
            bb.get(uuid, 0, uuid.length);

            major = new byte[2];
            bb.get(major, 0, major.length);

            minor = new byte[2];
            bb.get(minor, 0, minor.length);
        }

        /**
         * Fills exactly 20 bytes with the read lengths; any longer array throws
         * BufferOverflowException, and a shorter one moves the following bytes and leaves trailing
         * zeros.
         */
        byte[] serialize() {
            ByteBuffer bb = ByteBuffer.allocate(20);
            bb.order(ByteOrder.LITTLE_ENDIAN);

            bb.put(uuid);
            bb.put(major);
            bb.put(minor);

            return bb.array();
        }

        public byte[] getUUID() {
            return uuid;
        }

        public void setUUID(byte[] v) {
            uuid = v;

            if (updateHandler != null) updateHandler.run();
        }

        public byte[] getMajor() {
            return major;
        }

        public void setMajor(byte[] v) {
            major = v;

            if (updateHandler != null) updateHandler.run();
        }

        public byte[] getMinor() {
            return minor;
        }

        public void setMinor(byte[] v) {
            minor = v;

            if (updateHandler != null) updateHandler.run();
        }

        @Override
        public String toString() {
            // Prints minor before major.
            return String.format("UUID-%s, minor-%s, major-%s", ByteUtils.arrayToHexString(uuid), ByteUtils.arrayToHexString(minor), ByteUtils.arrayToHexString(major));
        }
    }
}
