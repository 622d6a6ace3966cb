package com.zaldaro.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for a SYOS repeater (a device, not to be had here), as RepeaterGattConnection drives
 * it: an authenticated phone reads and writes its 26-byte configuration on CFG (five beacons of 5
 * bytes, then the power in the low 3 bits and the interval / 300 s in the high 5), and a 7-byte
 * write there (namespace, instance, seconds, little-endian) drops the link to one beacon for a time.
 */
public class RepeaterStandIn extends GattDeviceStandIn {
    private static final UUID CFG = UUID.fromString("00001545-1212-efde-1523-785feabcd127");

    private byte[] configuration = new byte[26];
    private final Map<String, Integer> disconnected = new HashMap<>();

    public RepeaterStandIn(Context context, String mac, int namespaceId, int instanceId) {
        super(context, mac, 0xC3, namespaceId, instanceId);
        // no beacons yet (FFFF FFFFFF), 0 dBm, every 900 s
        Arrays.fill(configuration, 0, 25, (byte) 0xFF);
        configuration[25] = 3 << 3 | 1;
    }

    /** The seconds for which the repeater was told to leave a beacon ("0E01A05001"), or null. */
    public synchronized Integer disconnectedFor(String beacon) {
        return disconnected.get(beacon);
    }

    @Override
    protected BluetoothGattService service() {
        return service(CONFIG_SERVICE, AUTH, CFG);
    }

    @Override
    protected int read(BluetoothGattCharacteristic c, boolean authenticated) {
        if (!authenticated) return BluetoothGatt.GATT_READ_NOT_PERMITTED;
        if (c.getUuid().equals(CFG)) c.setValue(configuration.clone());
        return BluetoothGatt.GATT_SUCCESS;
    }

    @Override
    protected int write(BluetoothGattCharacteristic c, boolean authenticated) {
        if (!authenticated) return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
        byte[] value = c.getValue();
        if (value.length == 26) {
            configuration = value.clone();
        } else if (value.length == 7) {
            ByteBuffer order = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
            String beacon = String.format("%04X%06X", order.getShort() & 0xFFFF, order.getInt(2) & 0xFFFFFF);
            disconnected.put(beacon, order.getShort(5) & 0xFFFF);
        } else {
            return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH;
        }
        return BluetoothGatt.GATT_SUCCESS;
    }
}
