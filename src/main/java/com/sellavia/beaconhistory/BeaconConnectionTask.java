/*
 * Runs one Bluetooth LE session with a beacon on a worker thread and reports progress and results
 * through Callback. run connects through SyncGatt, finds the history service, reads the auth
 * characteristic, signs that value with EncryptionManager and writes it back. It then raises
 * connection priority and MTU and pulls DownloadTasks from the callback until it returns null,
 * with each task using the same SyncGatt. Characteristic notifications that reach this class, as
 * SyncGatt's callback, are forwarded to whichever task is current.
 */
package com.sellavia.beaconhistory;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.zaldaro.utils.EncryptionManager;
import com.zaldaro.utils.SyncGatt;
import com.zaldaro.utils.SyosDescriptor;

import java.util.ArrayList;
import java.util.UUID;

class BeaconConnectionTask extends BluetoothGattCallback implements Runnable {

    private static final UUID HIST_SERVICE_UUID = UUID.fromString("00001623-1212-efde-1623-785feabcd127");
    private static final UUID AUTH_CHAR_UUID = UUID.fromString("00001627-1212-efde-1623-785feabcd127");
    private SyosDescriptor descriptor;
    /**
     * Written by run and read by onCharacteristicChanged; it is null before the first task and
     * after the last one, and notifications are dropped during those times.
     */
    private DownloadTask currentTask;
    private Callback callback;
    private String mac;
    private Context ctx;
    private EncryptionManager encManager;
    private SyncGatt mGatt;

    interface Callback {
        DownloadTask getNextTask();

        void onLogMessage(String message);

        void onDownloadComplete();

        void onDownloadError(Exception e);

        void onConnectionStarted();
    }

    void interrupt() {
        mGatt.interrupt();
    }

    String getMac() {
        return mac;
    }

    BeaconConnectionTask(SyosDescriptor beacon, EncryptionManager encManager, Context ctx, String mac, Callback callback) {
        this.callback = callback;
        mGatt = new SyncGatt(ctx, mac, this);
        descriptor = beacon;
        this.encManager = encManager;
        this.ctx = ctx;
        this.mac = mac;
    }

    public void run() {
        try {
            updateState("Connecting");
            callback.onConnectionStarted();
            // Runs before connecting, so any exception it throws skips the connection and goes
            // straight to onDownloadError.
            ConcurrentResolver.checkDownloadPossible(ctx, mac, descriptor);
            mGatt.connect(40000);
            updateState("Discovering services");
            mGatt.discoverServices();
            BluetoothGattService service = mGatt.getGatt().getService(HIST_SERVICE_UUID);
            if (service == null) {
                throw new SyncGatt.Exception("Service not found", null);
            }
            BluetoothGattCharacteristic chr = service.getCharacteristic(AUTH_CHAR_UUID);
            if (chr == null) {
                throw new SyncGatt.Exception("Characteristic not found", null);
            }
            updateState("Authenticating");
            mGatt.readCharacteristic(chr);
            // Signs the value just returned by the read, so the read must complete before this
            // write.
            chr.setValue(encManager.signData(descriptor, chr.getValue()));
            mGatt.writeCharacteristic(chr);
            updateState("Changing priority");
            mGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, 40000);
            updateState("Updating MTU");
            // 517 is the largest MTU Android lets an app request.
            mGatt.requestMtu(517);
            currentTask = callback.getNextTask();
            ArrayList<Exception> exceptions = new ArrayList<>();
            // A failing task does not stop the loop; its exception is kept and the next task is
            // still fetched, so every queued task gets a chance.
            while (currentTask != null) {
                try {
                    currentTask.downloadData(mGatt);
                } catch (Exception e) {
                    exceptions.add(e);
                }
                currentTask = callback.getNextTask();
            }
            if (exceptions.isEmpty()) {
                mGatt.close();
                callback.onDownloadComplete();

            } else {
                // Only the first failure is reported; rethrowing it sends it through the outer
                // catch, which closes the connection and calls onDownloadError once.
                throw exceptions.get(0);
            }
        } catch (Exception e) {
            // The exception message, which may be null, is also logged as the final state.
            updateState(e.getMessage());
            mGatt.close();
            callback.onDownloadError(e);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // Copied to a local so the null check and the call use the same task even if run moves on
        // to the next one in between.
        DownloadTask task = currentTask;
        if (task == null) return;
        task.onCharacteristicChanged(gatt, characteristic);
    }

    private void updateState(String message) {
        callback.onLogMessage(message);
    }
}
