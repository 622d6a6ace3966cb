/*
 * Wraps an Android GATT connection so that each request blocks until the device answers. run()
 * starts a request while holding one lock, clears the shared status, and waits until a result
 * callback stores a status through finish(), the timeout passes or interrupt() is called. Since a
 * single status field serves every operation, blocking calls must be made one after another.
 * Connection changes, service discovery and notifications are also forwarded to the caller's
 * callback. The async write and disconnect skip the wait and keep a one-shot runnable instead.
 */
package com.zaldaro.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A GATT link to one device whose operations block until the device answers, one at a time.
 * Connection changes, service discovery and notifications are handed on to the caller's callback.
 */
public class SyncGatt extends BluetoothGattCallback {
    /**
     * Ten seconds in milliseconds, used by every blocking call except connect and the priority
     * request, which take the caller's timeout.
     */
    private static final long OPERATION_TIMEOUT = 10000;

    /**
     * A failed operation; the status is the GATT status the device answered with, if any.
     */
    public static class Exception extends java.lang.Exception {
        /**
         * Null when the failure was a timeout or a refused start rather than an answer from the
         * device.
         */
        private final Integer status;

        public Exception(String message, Integer status) {
            super(status == null ? message : message + " (status " + status + ")");
            this.status = status;
        }

        public int getStatus() {
            // Falls back to GATT_FAILURE so callers always get a number, for example after a
            // timeout.
            return status == null ? BluetoothGatt.GATT_FAILURE : status;
        }
    }

    /**
     * The link was interrupted while an operation waited or before it started.
     */
    public static class InterruptedException extends Exception {
        public InterruptedException() {
            super("Interrupted", null);
        }
    }

    private final Context context;
    private final String mac;
    private final BluetoothGattCallback callback;
    private final Object lock = new Object();
    private BluetoothGatt gatt;
    /**
     * Result of the current operation, where null means it is still waiting. Guarded by lock and
     * reset by each run().
     */
    private Integer status;
    /**
     * Stays set once set: every later run() fails at once, and nothing here clears it.
     */
    private boolean interrupted;
    /**
     * 23 is the default ATT MTU before any exchange; it changes only on a successful onMtuChanged.
     */
    private int mtu = 23;
    private int latency;
    /**
     * Lets onConnectionUpdated end a wait only while a priority request runs, because parameter
     * updates can also arrive unasked.
     */
    private boolean priorityPending;
    /**
     * One-shot runnables that the callbacks read and then clear; they are not guarded by lock.
     */
    private Runnable writeDone;
    private Runnable disconnectDone;

    public SyncGatt(Context context, String mac, BluetoothGattCallback callback) {
        this.context = context;
        this.mac = mac;
        this.callback = callback;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public List<BluetoothGattService> getServices() {
        return gatt.getServices();
    }

    public int getCurrentMtu() {
        return mtu;
    }

    public int getCurrentConnectionLatency() {
        return latency;
    }

    public void connect(long timeout) throws Exception {
        BluetoothDevice device = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getRemoteDevice(mac);
        // A null from connectGatt counts as a failed start; otherwise the wait ends when
        // onConnectionStateChange reports.
        run("Connect", timeout, () -> {
            gatt = device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
            return gatt != null;
        });
    }

    public void discoverServices() throws Exception {
        run("Service discovery", OPERATION_TIMEOUT, () -> gatt.discoverServices());
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) throws Exception {
        run("Read", OPERATION_TIMEOUT, () -> gatt.readCharacteristic(characteristic));
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) throws Exception {
        run("Write", OPERATION_TIMEOUT, () -> gatt.writeCharacteristic(characteristic));
    }

    public void writeDescriptor(BluetoothGattDescriptor descriptor) throws Exception {
        run("Descriptor write", OPERATION_TIMEOUT, () -> gatt.writeDescriptor(descriptor));
    }

    public void requestMtu(int mtu) throws Exception {
        run("MTU request", OPERATION_TIMEOUT, () -> gatt.requestMtu(mtu));
    }

    /**
     * Waits for the new connection parameters; a device that keeps its parameters sends none, so
     * the time running out is no error.
     */
    public void requestConnectionPriority(int priority, long timeout) throws Exception {
        // An array so the lambda can record whether the system accepted the request.
        boolean[] started = {false};
        try {
            run("Connection priority request", timeout, () -> {
                // Set inside run()'s lock before the request, so an update that arrives at once
                // already finds the flag set.
                priorityPending = true;
                return started[0] = gatt.requestConnectionPriority(priority);
            });
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            // A timeout after an accepted request leaves status null and is swallowed, because a
            // device that keeps its parameters sends no update. A refused start or an error status
            // from the device is rethrown.
            if (status != null || !started[0]) throw e;
        } finally {
            synchronized (lock) {
                // Cleared whatever the outcome, so later parameter updates no longer end any
                // operation's wait.
                priorityPending = false;
            }
        }
    }

    /**
     * Writes without waiting; onDone, if given, runs when the device has confirmed the write.
     */
    public void writeCharacteristicAsync(BluetoothGattCharacteristic characteristic, Runnable onDone) {
        // Stored before the write so that a quick onCharacteristicWrite finds it. With no gatt
        // nothing is written and onDone stays stored.
        writeDone = onDone;
        if (gatt != null) gatt.writeCharacteristic(characteristic);
    }

    /**
     * Disconnects without waiting; onDone, if given, runs once the link is down.
     */
    public void disconnectAsync(Runnable onDone) {
        disconnectDone = onDone;
        if (gatt != null) gatt.disconnect();
    }

    public void close() {
        if (gatt != null) gatt.close();
        // Wakes any waiting run() with GATT_FAILURE so it throws at once instead of waiting out
        // its timeout.
        finish(BluetoothGatt.GATT_FAILURE);
    }

    /**
     * Ends the operation that waits now and refuses all later ones.
     */
    public void interrupt() {
        synchronized (lock) {
            interrupted = true;
            lock.notifyAll();
        }
    }

    private void run(String operation, long timeout, BooleanSupplier start) throws Exception {
        synchronized (lock) {
            // Checked before the reset so that an interrupted link never starts a new request.
            if (interrupted) throw new InterruptedException();
            // start runs while the lock is held, so a callback that answers at once blocks in
            // finish() until wait() releases the lock; the result can't be missed or erased by
            // this reset.
            status = null;
            if (!start.getAsBoolean()) throw new Exception(operation + " failed to start", null);
            // The deadline is fixed once and each wakeup recomputes what is left. With a 10000 ms
            // timeout and a wakeup after 4000 ms, the loop waits 6000 ms more.
            long end = System.currentTimeMillis() + timeout;
            while (status == null && !interrupted) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) throw new Exception(operation + " timeout", null);
                try {
                    lock.wait(left);
                } catch (java.lang.InterruptedException e) {
                    // A thread interrupt becomes the link's interrupted state, which also makes
                    // later calls fail.
                    interrupted = true;
                }
            }
            // An interrupt wins over a status that arrived at the same time.
            if (interrupted) throw new InterruptedException();
            // Comparing an Integer with an int constant unboxes it, so this compares values.
            if (status != BluetoothGatt.GATT_SUCCESS) throw new Exception(operation + " error", status);
        }
    }

    private void finish(int result) {
        synchronized (lock) {
            status = result;
            lock.notifyAll();
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            finish(status);
        } else {
            // A disconnect reported as success still fails the waiting operation, so a drop during
            // connect or a read never looks successful; an error status is passed through as it
            // is.
            finish(status == BluetoothGatt.GATT_SUCCESS ? BluetoothGatt.GATT_FAILURE : status);
            // Read and cleared so that the runnable runs at most once. It runs on any disconnect,
            // requested or not.
            Runnable done = disconnectDone;
            disconnectDone = null;
            if (done != null) done.run();
        }
        callback.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        finish(status);
        callback.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The value read stays in the characteristic object; only the status is recorded here.
        finish(status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        finish(status);
        Runnable done = writeDone;
        writeDone = null;
        if (done != null) done.run();
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        finish(status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // The negotiated MTU is kept only on success, but the status ends the wait either way.
        if (status == BluetoothGatt.GATT_SUCCESS) this.mtu = mtu;
        finish(status);
    }

    /**
     * Reported by the system when the connection parameters change (a hidden callback).
     */
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
        // Latency is kept on success even when no priority request is waiting.
        if (status == BluetoothGatt.GATT_SUCCESS) this.latency = latency;
        synchronized (lock) {
            // finish() takes the same lock again, which Java's reentrant monitors allow.
            if (priorityPending) finish(status);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications never touch status, so they can't end a waiting operation.
        callback.onCharacteristicChanged(gatt, characteristic);
    }
}
