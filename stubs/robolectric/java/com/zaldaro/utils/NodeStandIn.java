package com.zaldaro.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for a SYOS node (a device, not to be had here), as NodeGattConnection drives it: a
 * service command written to FMW (its type, then its id) is answered by a notification of the
 * type, the id and a little-endian result; TURN_OFF (0xFF) turns the node off, with result 0.
 */
public class NodeStandIn extends GattDeviceStandIn {
    private static final UUID FMW = UUID.fromString("00001526-1212-efde-1523-785feabcd127");
    private static final byte TURN_OFF = (byte) 0xFF;

    private boolean on = true;

    public NodeStandIn(Context context, String mac, int namespaceId, int instanceId) {
        super(context, mac, 0xB3, namespaceId, instanceId);
    }

    public synchronized boolean isOn() {
        return on;
    }

    @Override
    protected BluetoothGattService service() {
        return service(CONFIG_SERVICE, FMW, AUTH);
    }

    @Override
    protected int write(BluetoothGattCharacteristic c, boolean authenticated) {
        byte[] command = c.getValue();
        if (c.getUuid().equals(FMW) && command.length == 2 && command[0] == TURN_OFF) {
            on = false;
            answer(le(6).put(TURN_OFF).put(command[1]).putInt(0).array());
        }
        return BluetoothGatt.GATT_SUCCESS;
    }
}
