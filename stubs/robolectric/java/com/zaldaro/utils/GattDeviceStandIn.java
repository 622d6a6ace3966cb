package com.zaldaro.utils;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Stand-in for the SYOS devices that the beacon SDK's GATT links drive (devices, not to be had
 * here), played through Robolectric's Bluetooth shadows: a device advertises plain 24-byte frames
 * of its marker, as SyosDescriptor reads them, so that a scan finds it, and answers each operation
 * of a phone's link from its own state. Its challenge (AUTH) stays until a phone answers it right,
 * so an answer signed ahead of the link works once. Each device class gives its service and what
 * a read or a write does.
 */
public abstract class GattDeviceStandIn {
    protected static final UUID CONFIG_SERVICE = UUID.fromString("00001523-1212-efde-1523-785feabcd127");
    protected static final UUID AUTH = UUID.fromString("0000152A-1212-efde-1523-785feabcd127");
    private static final UUID NOTIFY_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int BATTERY_MV = 3030;

    private final Context context;
    private final String mac;
    protected final int marker;
    private final int namespaceId;
    private final int instanceId;
    private byte[] challenge = newChallenge();
    private byte[] answer;
    private Link link;

    protected GattDeviceStandIn(Context context, String mac, int marker, int namespaceId, int instanceId) {
        this.context = context;
        this.mac = mac;
        this.marker = marker;
        this.namespaceId = namespaceId;
        this.instanceId = instanceId;
        shadowOf(adapter().getRemoteDevice(mac)).setGattConnectionInterceptor(this::connected);
    }

    public String getMac() {
        return mac;
    }

    /** Sends one advertisement to each running scan whose filters it passes. */
    public void advertise() {
        ScanResult result = new ScanResult(adapter().getRemoteDevice(mac), ScanRecord.parseFromBytes(advertisement()), -60,
                System.nanoTime());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter().getBluetoothLeScanner());
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            if (scan.scanCallback() != null && scan.scanFilters().stream().anyMatch(f -> f.matches(result))) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** The 15 bytes that an advertisement carries in the clear: the battery's level, then zeros. */
    protected byte[] payload() {
        byte[] payload = new byte[15];
        payload[0] = (byte) ((BATTERY_MV - 1630) / 8);
        return payload;
    }

    /** The firmware version that it advertises. */
    protected int firmware() {
        return 0;
    }

    /** Flags, then the manufacturer data of Nordic (0x0059): the 9-byte header and the payload. */
    protected byte[] advertisement() {
        byte[] payload = payload();
        int firmware = firmware();
        return le(31).put(new byte[]{2, 0x01, 0x06, 27, (byte) 0xFF}).putShort((short) 0x59)
                .put((byte) ((marker & 0x03) | ((firmware >> 2) & 0xF0))).put((byte) (marker & 0x3C))
                .put((byte) (Util.crc8(Util.macToArray(mac)) ^ Util.crc8(payload))).put((byte) ((marker & 0xC0) | (firmware & 0x3F)))
                .putShort((short) namespaceId).put((byte) instanceId).putShort((short) (instanceId >> 8)).put(payload).array();
    }

    /** The service that each new link discovers; every characteristic may notify. */
    protected static BluetoothGattService service(UUID uuid, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int perm = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
        for (UUID c : characteristics) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(c, BluetoothGattCharacteristic.PROPERTY_READ
                    | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, perm);
            characteristic.setValue(new byte[0]);
            characteristic.addDescriptor(new BluetoothGattDescriptor(NOTIFY_CONFIG, perm));
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    protected abstract BluetoothGattService service();

    /** Sets the value that the phone reads, by default the last one written; returns the GATT status. */
    protected int read(BluetoothGattCharacteristic c, boolean authenticated) {
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** Takes the value that the phone wrote; returns the GATT status. */
    protected abstract int write(BluetoothGattCharacteristic c, boolean authenticated);

    /** Called in write: the device notifies this value on the characteristic once the write is confirmed. */
    protected void answer(byte[] value) {
        answer = value;
    }

    /** Notifies values on a characteristic of the last link, if its phone asked for notifications. */
    protected void notifyPhone(UUID characteristic, byte[]... values) {
        Link current;
        synchronized (this) {
            current = link;
        }
        for (byte[] value : values) {
            if (current != null) current.notify(current.service.getCharacteristic(characteristic), value);
        }
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private static byte[] newChallenge() {
        byte[] challenge = new byte[8];
        ThreadLocalRandom.current().nextBytes(challenge);
        return challenge;
    }

    /** A phone opens a link: it gets the service and the connection. */
    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        Link opened = new Link(gatt, shadow.getGattCallback(), service());
        shadow.setGattCallback(opened);
        shadow.addDiscoverableService(opened.service);
        opened.service.getCharacteristics().forEach(shadow::allowCharacteristicNotification);
        synchronized (this) {
            link = opened;
        }
        shadow.notifyConnection(mac);
    }

    /**
     * One link's device side: the shadow hands each operation of the phone here first; the device
     * answers the phone's callback.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback phone;
        private final BluetoothGattService service;
        private final Set<UUID> notifying = new HashSet<>();
        private boolean authenticated;

        Link(BluetoothGatt gatt, BluetoothGattCallback phone, BluetoothGattService service) {
            this.gatt = gatt;
            this.phone = phone;
            this.service = service;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            phone.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            phone.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onConnectionUpdated(BluetoothGatt g, int interval, int latency, int timeout, int status) {
            phone.onConnectionUpdated(gatt, interval, latency, timeout, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            synchronized (GattDeviceStandIn.this) {
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    notifying.add(descriptor.getCharacteristic().getUuid());
                } else {
                    notifying.remove(descriptor.getCharacteristic().getUuid());
                }
            }
            phone.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            synchronized (GattDeviceStandIn.this) {
                if (c.getUuid().equals(AUTH)) c.setValue(challenge);
                status = c.getUuid().equals(AUTH) ? BluetoothGatt.GATT_SUCCESS : read(c, authenticated);
            }
            phone.onCharacteristicRead(gatt, c, c.getValue(), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] reply;
            synchronized (GattDeviceStandIn.this) {
                answer = null;
                if (c.getUuid().equals(AUTH)) {
                    authenticated = Arrays.equals(Arrays.copyOf(c.getValue(), 8), challenge);
                    if (authenticated) challenge = newChallenge();
                    status = authenticated ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
                } else {
                    status = write(c, authenticated);
                }
                reply = answer;
            }
            phone.onCharacteristicWrite(gatt, c, status);
            if (reply != null) notify(c, reply);
        }

        private void notify(BluetoothGattCharacteristic c, byte[] value) {
            synchronized (GattDeviceStandIn.this) {
                if (!notifying.contains(c.getUuid())) return;
            }
            c.setValue(value);
            phone.onCharacteristicChanged(gatt, c, value);
        }
    }

    protected static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    protected static ByteBuffer le(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
