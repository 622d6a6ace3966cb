/*
 * Keeps one shared Bluetooth LE GATT link per beacon and runs Modbus-style register reads and
 * writes over a single characteristic. getConnection hands out pooled instances keyed by the
 * beacon's unique string. connect starts a background thread that connects, discovers services,
 * enables notifications and tunes the link; while shouldBeConnected stays true it retries 1 s
 * after a failure or an unexpected disconnect. Each command writes a request, then blocks on
 * lockObj until onCharacteristicChanged stores the reply in commandResult and sets
 * isCommandCompleted, or until 1 s passes. Async variants run the blocking call on a throwaway
 * executor and post the outcome to the main thread.
 */
package com.sellavia.beacon;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zaldaro.syossdk.Logger;
import com.zaldaro.utils.SyncGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Also acts as the callback handed to SyncGatt, so link events and notifications for this beacon
 * arrive in this same object.
 */
public class DongleGattConnection extends BluetoothGattCallback {
    private final ArrayList<StateChangeListener> callbacks = new ArrayList<>();
    /**
     * Intent flag read by both retry paths; closeConnection clears it to stop reconnect attempts.
     */
    private boolean shouldBeConnected = false;
    /**
     * Keeps at most one connect thread running; it is set and cleared only under the instance
     * monitor.
     */
    private boolean isConnecting = false;
    private Logger log = Logger.getLogger(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Beacon dev;
    private final SyncGatt gatt;
    /**
     * Last reply parsed from a notification, shared by reads and writes and overwritten by every
     * notification.
     */
    private ModbusCommand commandResult;

    // Modbus service and characteristics UUIDs
    private static final UUID MODBUS_SERVICE_UUID = UUID.fromString("3eb95271-59d7-4ebf-9103-b7038f06f830");
    private static final UUID MODBUS_COMMAND_UUID = UUID.fromString("3eb95272-59d7-4ebf-9103-b7038f06f830");

    /**
     * Null until a connect attempt finds it; the command methods return null instead of sending
     * while it is null.
     */
    private BluetoothGattCharacteristic modbusCmdCharacteristic;

    /**
     * Maps a beacon's unique string to its connection; guarded by synchronizing on the map itself.
     */
    private static final LinkedHashMap<String, DongleGattConnection> pool = new LinkedHashMap<>();

    private DongleGattConnection(Context context, Beacon dev) {
        this.dev = dev;
        this.gatt = new SyncGatt(context, (String) dev.getProperty(TelemetryProperty.macAddress), this);
    }

    /**
     * Returns the stored instance or creates one; the context is used only when creating, so later
     * calls with another context reuse the first SyncGatt.
     */
    public static DongleGattConnection getConnection(Context context, Beacon dev) {
        synchronized (pool) {
            DongleGattConnection con = pool.get(dev.getUniqString());
            if (con == null) {
                con = new DongleGattConnection(context, dev);
                pool.put(dev.getUniqString(), con);
            }
            return con;
        }
    }

    public DongleGattConnection addCallback(StateChangeListener cb) {
        synchronized (callbacks) {
            callbacks.add(cb);
        }
        return this;
    }

    public DongleGattConnection removeCallback(StateChangeListener cb) {
        synchronized (callbacks) {
            callbacks.remove(cb);
        }
        return this;
    }

    /**
     * Synchronized so the check-and-set of isConnecting is atomic; this also runs from main-thread
     * retry posts, and returns quietly when no link is wanted or an attempt is already running.
     */
    synchronized private void _connect() {
        if (!shouldBeConnected)
            return;

        if (isConnecting)
            return;

        isConnecting = true;

        Thread thread = new Thread(() -> {
            try {
                log.v("Connecting to " + dev.getProperty(TelemetryProperty.macAddress));

                onStateChange("Connecting...");
                // Timeout given in milliseconds, 30 s.
                gatt.connect(30 * 1000);
                log.v("Discovering services");

                onStateChange("Discovering device...");
                gatt.discoverServices();
                BluetoothGattService service = gatt.getGatt().getService(MODBUS_SERVICE_UUID);

                // A missing service or characteristic is treated like any other failure: the catch
                // block reports it and schedules a retry.
                if (service == null)
                    throw new Exception("Service is not found");

                modbusCmdCharacteristic = service.getCharacteristic(MODBUS_COMMAND_UUID);

                if (modbusCmdCharacteristic == null)
                    throw new Exception("Characteristic is not found");

                // Turns on local notification delivery and writes ENABLE_NOTIFICATION_VALUE to the
                // descriptor so replies come back as notifications; command methods depend on this
                // to see their replies.
                gatt.getGatt().setCharacteristicNotification(modbusCmdCharacteristic, true);
                BluetoothGattDescriptor descriptor = modbusCmdCharacteristic.
                        getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.getGatt().writeDescriptor(descriptor);

                onStateChange("Updating connection priority");
                log.v("Updating connection priority");
                gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, 30 * 1000);
                onStateChange("Updating MTU");
                gatt.requestMtu(517);
                onStateChange("Connected");
                // Listeners hear onConnected only after every setup step has returned.
                onConnected();
            } catch (Exception e) {
                // Listeners get the message first as a step, then onDisconnected(e). The retry
                // posted 1 s later normally finds isConnecting already reset by the finally block.
                log.e(e.getMessage());
                onStateChange(e.getMessage());
                onDisconnected(e);
                gatt.disconnectAsync(null);
                if (shouldBeConnected) {
                    new Handler(Looper.getMainLooper()).
                            postDelayed(this::_connect, 1000);
                }
            } finally {
                // Reset under the same monitor _connect uses, so a retry can start a new thread.
                synchronized (DongleGattConnection.this) {
                    isConnecting = false;
                }
            }
        });
        thread.start();
    }

    /**
     * The flag is set first so _connect passes its first check; calls made while an attempt is
     * running are ignored.
     */
    public void connect() {
        shouldBeConnected = true;
        _connect();
    }

    /**
     * Clears intent before closing so the disconnect callback schedules no reconnect. Dropping the
     * pool entry makes the next getConnection build a new instance, and listeners added to this
     * one are not carried over.
     */
    public void closeConnection() {
        log.v("Close connection command");
        shouldBeConnected = false;
        gatt.close();
        // Remove DongleGatt instance from pool, next time a new instance of gatt will be constructed
        synchronized (pool) {
            pool.remove(dev.getUniqString());
        }
    }

    // Synchronously execute command to read registers
    synchronized public ModbusCommand readCommandExecute(int address) throws Exception {
        ModbusCommand cmd;

        // Not connected yet: returns null, which the async wrapper reports as onError with a null
        // exception.
        if (modbusCmdCharacteristic == null)
            return null;

        cmd = new ModbusCommand(address);
        byte[] data = cmd.getMessage();
        modbusCmdCharacteristic.setValue(data);
        // Cleared before the write so an earlier reply is not taken for this one. If the
        // notification lands before lockObj is taken, the wait is skipped.
        isCommandCompleted = false;
        gatt.writeCharacteristic(modbusCmdCharacteristic);
        synchronized (lockObj) {
            if (!isCommandCompleted)
                lockObj.wait(1000);
            if (!isCommandCompleted)
                throw new Exception("Read command execution error");
        }
        // The reply must echo the request's command code, otherwise the read counts as failed.
        if (commandResult.getCommand() != cmd.getCommand())
            throw new Exception("Read command execution error");
        return commandResult;
    }

    /**
     * Creates a single-thread executor per call and shuts it down after submitting, so its thread
     * ends when the task finishes. Exactly one of onComplete or onError runs on the main thread.
     * Calls still run one at a time because readCommandExecute is synchronized.
     */
    public void readCommandExecuteAsync(int address, Callback<ModbusCommand> cb) {
        ExecutorService newExecutor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        newExecutor.execute( () -> {
            ModbusCommand cmd = null;
            Exception exception = null;
            try {
                cmd = this.readCommandExecute(address);
            } catch (Exception s) {
                exception = s;
                s.printStackTrace();
            }
            final ModbusCommand savedCmd = cmd;
            final Exception savedException = exception;
            handler.post(() ->
            {
                // Deliver the result on the main thread
                if (savedCmd != null)
                    cb.onComplete(savedCmd);
                else
                    cb.onError(savedException);
            });
        });
        newExecutor.shutdown();
    }

    /**
     * Other registers get val as two big-endian bytes keeping only the low 16 bits: 300 gives
     * {0x01, 0x2C}, and 70000 (0x11170) gives {0x11, 0x70}. For the mode register, values outside
     * 1..5 return null and send nothing.
     */
    public ModbusCommand writeCommandExecute(int address, int val) throws Exception {

        // 24584: speed mode register, mapped to the register of the selected mode
        if (address == ModbusCommand.ACTIVE_SET_POINT_NUMBER) {
            switch (val) {
                case 1:
                    address = ModbusCommand.SP1_MODE_ON_OFF; // SP1
                    break;
                case 2:
                    address = ModbusCommand.SP2_MODE_ON_OFF; // SP2
                    break;
                case 3:
                    address = ModbusCommand.SP3_MODE_ON_OFF; // SP3
                    break;
                case 4:
                    address = ModbusCommand.ECO_MODE_ON_OFF; // ECO
                    break;
                case 5:
                    address = ModbusCommand.TURBO_CYCLE_START_STOP; // TURBO
                    break;
                default:
                    return null;
            }

            // Writes the value 1 to the chosen mode's register rather than writing to the mode
            // register itself.
            return writeCommandExecute(address, new byte[]{0, 1});
        } else {
            return writeCommandExecute(address, new byte[]{ (byte) ((val >> 8) & 0xFF), (byte) (val & 0xFF) });
        }
    }

    /**
     * Same mode mapping as the int overload, keyed by label text. An unknown label returns null
     * and sends nothing. Any other register takes the text as a number, as the int overload does.
     */
    public ModbusCommand writeCommandExecute(int address, String val) throws Exception {

        // 24584: speed mode register, mapped to the register of the selected mode
        if (address == ModbusCommand.ACTIVE_SET_POINT_NUMBER) {
            // A switch on a String throws NullPointerException when val is null.
            switch (val) {
                case "TURBO (SPH)":
                    address = ModbusCommand.TURBO_CYCLE_START_STOP;
                    break;
                case "ECO (SPE)":
                    address = ModbusCommand.ECO_MODE_ON_OFF;
                    break;
                case "SP1":
                    address = ModbusCommand.SP1_MODE_ON_OFF;
                    break;
                case "SP2":
                    address = ModbusCommand.SP2_MODE_ON_OFF;
                    break;
                case "SP3":
                    address = ModbusCommand.SP3_MODE_ON_OFF;
                    break;
                default:
                    return null;
            }

            return writeCommandExecute(address, new byte[]{0, 1});
        } else {
            // Non-numeric text throws NumberFormatException, which reaches the caller or onError.
            return writeCommandExecute(address, Integer.parseInt(val));
        }
    }

    /**
     * Set by the notification callback and cleared before each write; it is read under lockObj
     * after the wait.
     */
    boolean isCommandCompleted = false;
    /**
     * Same write-then-wait handshake as readCommandExecute, with the same 1 s timeout but no check
     * of the reply's command code.
     */
    synchronized public ModbusCommand writeCommandExecute(int address, byte[] data) throws Exception {
        ModbusCommand cmd;

        if (modbusCmdCharacteristic == null)
            return null;

        cmd = new ModbusCommand(address, data);
        byte[] msg = cmd.getMessage();
        modbusCmdCharacteristic.setValue(msg);
        isCommandCompleted = false;
        gatt.writeCharacteristic(modbusCmdCharacteristic);
        synchronized (lockObj) {
            if (!isCommandCompleted) //Called before got command response from notification
                lockObj.wait(1000);
            if (!isCommandCompleted)
                throw new Exception("Write command execution error");
        }
        return commandResult;
    }

    /**
     * Same executor-and-main-thread pattern as readCommandExecuteAsync, sending the given bytes
     * unchanged.
     */
    public void writeCommandExecuteAsync(int address, byte[] val, Callback<ModbusCommand> cb) {
        ExecutorService newExecutor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        newExecutor.execute( () -> {
            ModbusCommand cmd = null;
            Exception exception = null;
            try {
                cmd = this.writeCommandExecute(address, val);
            } catch (Exception s) {
                exception = s;
                s.printStackTrace();
            }
            final ModbusCommand savedCmd = cmd;
            final Exception savedException = exception;
            handler.post(() ->
            {
                // Deliver the result on the main thread
                if (savedCmd != null)
                    cb.onComplete(savedCmd);
                else
                    cb.onError(savedException);
            });
        });
        newExecutor.shutdown();
    }

    /**
     * Same pattern, going through the int overload and its mode mapping.
     */
    public void writeCommandExecuteAsync(int address, int val, Callback<ModbusCommand> cb) {
        ExecutorService newExecutor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        newExecutor.execute( () -> {
            ModbusCommand cmd = null;
            Exception exception = null;
            try {
                cmd = this.writeCommandExecute(address, val);
            } catch (Exception s) {
                exception = s;
                s.printStackTrace();
            }
            final ModbusCommand savedCmd = cmd;
            final Exception savedException = exception;
            handler.post(() ->
            {
                // Deliver the result on the main thread
                if (savedCmd != null)
                    cb.onComplete(savedCmd);
                else
                    cb.onError(savedException);
            });
        });
        newExecutor.shutdown();
    }

    /**
     * Same pattern, going through the String overload, so parse errors arrive in onError.
     */
    public void writeCommandExecuteAsync(int address, String val, Callback<ModbusCommand> cb) {
        ExecutorService newExecutor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        newExecutor.execute( () -> {
            ModbusCommand cmd = null;
            Exception exception = null;
            try {
                cmd = this.writeCommandExecute(address, val);
            } catch (Exception s) {
                exception = s;
                s.printStackTrace();
            }
            final ModbusCommand savedCmd = cmd;
            final Exception savedException = exception;
            handler.post(() ->
            {
                // Deliver the result on the main thread
                if (savedCmd != null)
                    cb.onComplete(savedCmd);
                else
                    cb.onError(savedException);
            });
        });
        newExecutor.shutdown();
    }

    /**
     * Handles only the disconnected state: listeners get onDisconnected(null), and a reconnect is
     * posted after 1 s if a link is still wanted.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            onDisconnected(null);
            if (shouldBeConnected) {
                log.v("Disconnected unexpectedly");
                new Handler(Looper.getMainLooper()).
                        postDelayed(this::_connect, 1000);
            }
        }
    }

    /**
     * Command code of the last reply; used only for logging here.
     */
    private int commandExecuted = 0;
    /**
     * Command threads wait on it and the notification thread notifies it. Because wait releases
     * only lockObj, the instance monitor stays held, which keeps other commands blocked until the
     * current one ends.
     */
    final Object lockObj = new Object();

    @Override
    public void onCharacteristicChanged(final BluetoothGatt gatt,
                                        final BluetoothGattCharacteristic characteristic) {
        // Identity comparison: only the characteristic object stored during connect counts as a
        // reply.
        if (characteristic == modbusCmdCharacteristic) {
            Log.d("DongleGattConnection", "--> onCharacteristicChanged");
            Log.d("DongleGattConnection", Arrays.toString(modbusCmdCharacteristic.getValue()));
            commandResult = new ModbusCommand(modbusCmdCharacteristic.getValue());
            commandExecuted = commandResult.getCommand();
            // The flag is set before notifyAll, so a woken waiter sees true; a waiter that had not
            // yet entered the lock sees it too and skips waiting.
            isCommandCompleted = true;
            synchronized (lockObj) {
                lockObj.notifyAll();
            }
            Log.d("DongleGattConnection", "5. command executed " + Integer.toHexString(commandExecuted));
        }
    }

    /**
     * Each dispatcher posts one task per listener while holding the list lock, so listeners run
     * later on the main thread in registration order.
     */
    private void onStateChange(String step) {
        synchronized (callbacks) {
            for (StateChangeListener cb : callbacks) {
                mainHandler.post(() -> cb.onStateChange(step));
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

    private void onDisconnected(Exception e) {
        synchronized (callbacks) {
            for (StateChangeListener cb : callbacks) {
                mainHandler.post(() -> cb.onDisconnected(e));
            }
        }
    }

    private void onSettingsUpdate() {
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

    private void onSettingsSaved(Exception e) {
        synchronized (callbacks) {
            for (StateChangeListener cb : callbacks) {
                mainHandler.post(() -> cb.onSettingsSaved(e));
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        printGattTable(gatt);
    }

    /**
     * Logs each discovered service UUID followed by its characteristic UUIDs, one per line.
     */
    private void printGattTable(BluetoothGatt gatt) {
        if (gatt.getServices().isEmpty()) {
            Log.i("printGattTable", "No service and characteristic available, call discoverServices() first?");
            return;
        }
        for (android.bluetooth.BluetoothGattService service : gatt.getServices()) {
            String characteristicsTable = "";
            for (android.bluetooth.BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                characteristicsTable += "\n|--" + characteristic.getUuid().toString();
            }
            Log.d("printGattTable", "\nService " + service.getUuid() + "\nCharacteristics:\n" + characteristicsTable);
        }
    }

    /**
     * Every method is invoked through mainHandler, so it runs on the main thread.
     */
    public interface StateChangeListener {
        void onStateChange(String step);
        void onConnected();
        void onDisconnected(Exception e);
        void onSettingsUpdated();

        void onSettingsSaving();
        void onSettingsSaved(Exception error);
    }

    /**
     * Each async call invokes exactly one of these on the main thread; onError may receive null
     * when no connection was ready.
     */
    public interface Callback<T> {
        void onComplete(T item);
        void onError(Exception s);
    }
}
