package com.zaldaro.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for a SYOS dongle on a refrigeration controller (a device, not to be had here), as
 * DongleGattConnection drives it: Modbus frames written to its command characteristic (0x02,
 * length, operation 1 read or 2 write, the register's address high byte first, the register
 * count, the value) read or set the controller's 16-bit registers, and each is answered by a
 * notification of the frame with the register's value.
 */
public class DongleStandIn extends GattDeviceStandIn {
    private static final UUID MODBUS_SERVICE = UUID.fromString("3eb95271-59d7-4ebf-9103-b7038f06f830");
    private static final UUID MODBUS_COMMAND = UUID.fromString("3eb95272-59d7-4ebf-9103-b7038f06f830");
    private static final int READ = 1;
    private static final int WRITE = 2;

    private final Map<Integer, byte[]> registers = new HashMap<>();

    public DongleStandIn(Context context, String mac, int namespaceId, int instanceId) {
        super(context, mac, 0xA4, namespaceId, instanceId);
    }

    /** The registers written so far, by address. */
    public synchronized Map<Integer, byte[]> registers() {
        return new HashMap<>(registers);
    }

    /** No alarms, and the controller's status and values all 0. */
    @Override
    protected byte[] payload() {
        return new byte[15];
    }

    @Override
    protected BluetoothGattService service() {
        return service(MODBUS_SERVICE, MODBUS_COMMAND);
    }

    @Override
    protected int write(BluetoothGattCharacteristic c, boolean authenticated) {
        byte[] frame = c.getValue();
        if (frame.length < 6 || frame[0] != 0x02) return BluetoothGatt.GATT_SUCCESS;
        int address = (frame[3] & 0xFF) << 8 | (frame[4] & 0xFF);
        if (frame[2] == WRITE && frame.length == 8) registers.put(address, new byte[]{frame[6], frame[7]});
        if (frame[2] == READ || frame[2] == WRITE) {
            byte[] value = registers.getOrDefault(address, new byte[2]);
            answer(new byte[]{0x02, 6, frame[2], frame[3], frame[4], 1, value[0], value[1]});
        }
        return BluetoothGatt.GATT_SUCCESS;
    }
}
