/*
 * Keeps one GATT link per beacon in a static pool keyed by the beacon's unique string, and drives
 * the link from a background thread. That thread connects, discovers services, checks that the
 * service and both characteristics exist, turns on notifications for the firmware characteristic,
 * then raises the connection priority and the MTU. A failed attempt or an unexpected disconnect
 * schedules a new attempt one second later on the main looper for as long as connect() has been
 * requested and closeConnection() has not. A command is written to the firmware characteristic,
 * and the caller blocks on lockObj until the notification callback parses a response with the same
 * id or ten seconds pass. Listener events are always posted to the main thread.
 */
package com.sellavia.beacon;

import android.annotation.SuppressLint;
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

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.UUID;

@SuppressLint("MissingPermission")
public class NodeGattConnection extends BluetoothGattCallback {
    /**
     * Service that must hold both characteristics; if discovery does not find it, the connect
     * attempt fails and is retried.
     */
    private final static UUID SERVICE_UUID = UUID.fromString("00001523-1212-efde-1523-785feabcd127");
    /**
     * Command bytes are written to this characteristic, and responses come back as notifications
     * from it.
     */
    private final static UUID FMW_CHAR_UUID = UUID.fromString("00001526-1212-efde-1523-785feabcd127");
    /**
     * Only its presence is checked during connect; a missing one aborts the attempt like a missing
     * service.
     */
    private final static UUID AUTH_CHAR_UUID = UUID.fromString("0000152A-1212-efde-1523-785feabcd127");
    /**
     * Standard Bluetooth client characteristic configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the peripheral send notifications.
     */
    private final static UUID CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * One instance per getUniqString() key, guarded by locking the map itself; entries leave only
     * through closeConnection().
     */
    private final static LinkedHashMap<String, NodeGattConnection> pool = new LinkedHashMap<>();
    private final Beacon device;
    private final SyncGatt gatt;
    private final ArrayList<StateChangeListener> callbacks = new ArrayList<>();
    /**
     * Set by connect() and cleared by closeConnection(); both retry paths read it to decide
     * whether to reconnect.
     */
    private boolean shouldBeConnected = false;
    /**
     * Read and written only while holding this object's monitor, so at most one connect thread
     * runs at a time.
     */
    private boolean isConnecting = false;
    private final Logger log = Logger.getLogger(this);
    private BluetoothGattCharacteristic fmwCharacteristic;
    private BluetoothGattCharacteristic authCharacteristic;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Pre-incremented before use, so the first TURN_OFF gets id 2; ServiceCommand keeps only the
     * low 8 bits, so ids wrap from 255 to 0.
     */
    private int commandCounter = 1;
    /**
     * Id of the most recent response, written only by onCharacteristicChanged.
     */
    int commandExecuted = 0;
    /**
     * Latest parsed response, shared between the Bluetooth callback thread and a caller waiting in
     * commandExecute.
     */
    private ServiceCommandResponse commandResult;
    /**
     * Monitor for the wait/notify handshake between commandExecute and onCharacteristicChanged.
     */
    final Object lockObj = new Object();

    /**
     * Private: instances come only from getConnection(). SyncGatt gets the beacon's MAC address
     * property and this object as its callback.
     */
    private NodeGattConnection(Context context, Beacon device) {
        super();
        this.device = device;
        this.gatt = new SyncGatt(context, (String) device.getProperty(TelemetryProperty.macAddress), this);
    }

    /**
     * Returns the pooled connection or creates one. The context is used only on creation, so a
     * later caller's context is ignored for an existing entry.
     */
    public static NodeGattConnection getConnection(Context context, Beacon device) {
        synchronized (pool) {
            NodeGattConnection res = pool.get(device.getUniqString());
            if (res == null) {
                res = new NodeGattConnection(context, device);
                pool.put(device.getUniqString(), res);
            }
            return res;
        }
    }

    /**
     * Listeners are added under the same lock the notify helpers hold while iterating. Returns
     * this for chaining.
     */
    public NodeGattConnection addCallback(StateChangeListener callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
        return this;
    }

    public NodeGattConnection removeCallback(StateChangeListener connection) {
        synchronized (callbacks) {
            callbacks.remove(connection);
        }
        return this;
    }

    /**
     * Synchronized so that the check and the setting of isConnecting happen atomically. The steps
     * then run on a new thread, so both connect() and the main-looper retry return at once.
     */
    private synchronized void _connect() {
        if (!shouldBeConnected) return;
        if (isConnecting) return;
        isConnecting = true;
        new Thread(() -> {
            try {
                log.v("Connecting to " + device.getProperty(TelemetryProperty.macAddress));

                onStateChange("Connecting...");
                gatt.connect(30000);

                log.v("Discovering services");
                onStateChange("Discovering device...");

                // After discovery, the service is read from the underlying BluetoothGatt object.
                gatt.discoverServices();
                BluetoothGattService service = gatt.getGatt().getService(SERVICE_UUID);
                if (service == null) {
                    throw new Exception("Service is not found");
                }

                fmwCharacteristic = service.getCharacteristic(FMW_CHAR_UUID);
                if (fmwCharacteristic == null) {
                    throw new Exception("Characteristic is not found");
                }

                authCharacteristic = service.getCharacteristic(AUTH_CHAR_UUID);
                if (authCharacteristic == null) {
                    throw new SyncGatt.Exception("Charactecristic not found", null);
                }

                // Both steps are needed for onCharacteristicChanged to fire: this one routes
                // notifications locally, and the descriptor write asks the device to send them.
                gatt.getGatt().setCharacteristicNotification(fmwCharacteristic, true);
                BluetoothGattDescriptor configDescriptor = fmwCharacteristic.getDescriptor(CONFIG_DESCRIPTOR);
                configDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.getGatt().writeDescriptor(configDescriptor);

                onStateChange("Updating connection priority");
                log.v("Updating connection priority");

                gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, 30000);

                onStateChange("Updating MTU");
                // Requests a 517-byte MTU; the device may grant a smaller one.
                gatt.requestMtu(517);

                onStateChange("Connected");
                onConnected();
            } catch (Exception e) {
                // On any failure, listeners get the message and onDisconnected with the exception.
                // The link is dropped, and a new attempt is posted one second later if the
                // connection is still wanted.
                log.e(e.getMessage());
                onStateChange(e.getMessage());
                onDisconnected(e);
                gatt.disconnectAsync(null);
                if (shouldBeConnected) {
                    new Handler(Looper.getMainLooper()).postDelayed(this::_connect, 1000);
                }
            } finally {
                // Clears the flag on the same monitor on every path, so a later _connect call is
                // not turned away.
                synchronized (NodeGattConnection.this) {
                    isConnecting = false;
                }
            }
        }).start();
    }

    /**
     * Records the intent before starting; calls made while an attempt is running return without
     * starting another thread.
     */
    public void connect() {
        shouldBeConnected = true;
        _connect();
    }

    /**
     * Clears the intent before closing, so the disconnect callback does not schedule a reconnect.
     * Removing the pool entry makes the next getConnection build a fresh instance.
     */
    public void closeConnection() {
        log.v("Close connection command");
        shouldBeConnected = false;
        gatt.close();
        synchronized (pool) {
            pool.remove(device.getUniqString());
        }
    }

    /**
     * Only TURN_OFF is mapped; any other type returns null without writing anything. Example: with
     * the counter at 1, the command gets id 2.
     */
    public ServiceCommandResponse commandExecute(ServiceCommandType cmdType) throws Exception {
        if (cmdType == ServiceCommandType.TURN_OFF) {
            TurnOffCommand cmd = new TurnOffCommand(++commandCounter);
            return commandExecute(cmd);
        }
        return null;
    }

    /**
     * Synchronized, so one command is in flight per connection. Returns null until connect has
     * found the firmware characteristic. Otherwise it writes the serialized bytes, then waits on
     * lockObj for a matching response for at most 10000 ms in total.
     */
    public synchronized ServiceCommandResponse commandExecute(ServiceCommand cmd) throws Exception {
        if (fmwCharacteristic == null) return null; //TODO тут два варианта: 1-вернуть null 2-кидать ошибку
        fmwCharacteristic.setValue(cmd.serialize());
        gatt.writeCharacteristic(fmwCharacteristic);

        synchronized (lockObj) {
            long deadline = System.currentTimeMillis() + 10000;
            long remaining = 10000;
            // The remaining time is recomputed after each wake-up, so a response for another id or
            // a spurious wake-up does not extend the deadline. Example: waking at 4000 ms with a
            // stale id leaves 6000 ms.
            while ((commandResult == null || commandResult.commandId != cmd.commandId) && remaining > 0) {
                lockObj.wait(remaining);
                remaining = deadline - System.currentTimeMillis();
            }
        }

        // A leftover response from an earlier command with a different id counts as no response.
        if (commandResult == null || commandResult.commandId != cmd.commandId) {
            throw new Exception("Response is not received");
        }

        // A result of 0 means success; any other value is thrown with its code.
        if (commandResult.result != 0) {
            throw new Exception("Error with code " + commandResult.result);
        }

        return commandResult;
    }

    /**
     * Only disconnection is handled. Listeners hear of it even after closeConnection, but a
     * reconnect is scheduled only while shouldBeConnected is true.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            onDisconnected(null);
            if (shouldBeConnected) {
                log.v("Disconnected unexpectedly");
                new Handler(Looper.getMainLooper()).postDelayed(this::_connect, 1000);
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic _characteristic) {
        // Reference comparison drops notifications from any characteristic other than the one
        // found during connect.
        if (_characteristic != fmwCharacteristic) return;

        Log.d("NodeGattConnection", "--> onCharacteristicChanged");
        Log.d("NodeGattConnection", Arrays.toString(fmwCharacteristic.getValue()));

        // The response is stored before notifyAll, so a waiter sees it when it wakes and compares
        // its commandId.
        commandResult = new ServiceCommandResponse(fmwCharacteristic.getValue());
        commandExecuted = commandResult.commandId;

        synchronized (lockObj) {
            lockObj.notifyAll();
        }
        Log.d("NodeGattConnection", "5. command executed " + Integer.toHexString(commandExecuted));
    }

    /**
     * Each listener is called on the main thread; the list is locked only while the calls are
     * posted.
     */
    private void onStateChange(final String message) {
        synchronized (callbacks) {
            for (final StateChangeListener callback : callbacks) {
                mainHandler.post(() -> callback.onStateChange(message));
            }
        }
    }

    private void onConnected() {
        synchronized (callbacks) {
            for (final StateChangeListener callback : callbacks) {
                mainHandler.post(callback::onConnected);
            }
        }
    }

    private void onDisconnected(final Exception e) {
        synchronized (callbacks) {
            for (final StateChangeListener callback : callbacks) {
                mainHandler.post(() -> callback.onDisconnected(e));
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // Logs the discovered services and characteristics.
        printGattTable(gatt);
    }

    /**
     * Writes one log entry per service, with each characteristic UUID on its own line prefixed by
     * "|--".
     */
    private void printGattTable(BluetoothGatt gatt) {
        if (gatt.getServices().isEmpty()) {
            Log.i("printGattTable", "No service and characteristic available, call discoverServices() first?");
            return;
        }

        for (BluetoothGattService service : gatt.getServices()) {
            String characteristicsTable = "";
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                characteristicsTable += "\n|--" +
                        characteristic.getUuid().toString();
            }
            Log.d("printGattTable", "\nService " + service.getUuid() +
                    "\nCharacteristics:\n" + characteristicsTable);
        }
    }

    /**
     * Maps each command type to its one-byte wire code. fromRaw scans the values and returns null
     * for an unknown byte.
     */
    public enum ServiceCommandType {
        TURN_OFF((byte) 0xFF);
        byte raw;

        ServiceCommandType(byte raw) {
            this.raw = raw;
        }

        public static ServiceCommandType fromRaw(byte raw) {
            for (ServiceCommandType el : ServiceCommandType.values()) {
                if (el.raw == raw) return el;
            }
            return null;
        }
    }

    static class TurnOffCommand extends ServiceCommand {
        TurnOffCommand(int commandId) {
            super(ServiceCommandType.TURN_OFF, commandId);
        }

        @Override
        public byte[] serialize() {
            // Copies the base two bytes into a buffer of the same length, so the output equals the
            // base serialization.
            byte[] rawCmd = super.serialize();
            ByteBuffer bb = ByteBuffer.allocate(rawCmd.length);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(rawCmd);
            return bb.array();
        }
    }

    static class ServiceCommand {
        ServiceCommandType type;
        int commandId;

        ServiceCommand(ServiceCommandType type, int commandId) {
            this.type = type;
            // Masked to 0..255 to match the single id byte that is sent; for example, 256 becomes
            // 0. The response id is masked the same way, so the two compare equal.
            this.commandId = commandId & 0xFF;
        }

        /**
         * Wire format: type byte, then id byte.
         */
        public byte[] serialize() {
            ByteBuffer bb = ByteBuffer.allocate(2);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(type.raw);
            bb.put((byte) commandId);

            return bb.array();
        }
    }

    public static class ServiceCommandResponse {
        ServiceCommandType commandType;
        int commandId;
        int result;

        /**
         * Layout: type byte, id byte, then a 4-byte little-endian result. Data shorter than 6
         * bytes makes ByteBuffer throw BufferUnderflowException.
         */
        ServiceCommandResponse(byte data[]) {
            ByteBuffer bb = ByteBuffer.wrap(data);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            commandType = ServiceCommandType.fromRaw(bb.get());
            commandId = bb.get() & 0xFF;
            result = bb.getInt();
        }
    }

    /**
     * All three methods are invoked on the main thread through mainHandler.
     */
    public interface StateChangeListener {
        void onStateChange(String state);

        void onConnected();

        void onDisconnected(Exception e);
    }
}
