package com.sellavia.beaconhistory;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zaldaro.utils.SyncGatt;

/**
 * One transfer over an open, authenticated link; BeaconConnectionTask runs them in turn and hands
 * each the notifications that arrive while it runs.
 */
interface DownloadTask {
    void downloadData(SyncGatt gatt) throws Exception;

    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
