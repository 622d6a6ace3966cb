package com.zaldaro.utils;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Stand-in for a SYOS temperature beacon (a device, not to be had here), played through
 * Robolectric's Bluetooth shadows. It advertises 24-byte frames of marker 0xA3 as SyosDescriptor
 * and BeaconFrame read them (Speck128-encrypted when it has a key, the key that the backend
 * stand-in's device.getEncryptionKeys gives), and serves over GATT the history service (auth, total,
 * current, data, seqread, readflag, search) and the config service's time, with the temperature
 * records and log events that a run gives it, in the layouts HistoryItem and LogItem read.
 */
public class BeaconStandIn {
    private static final UUID HISTORY_SERVICE = UUID.fromString("00001623-1212-efde-1623-785feabcd127");
    private static final UUID TOTAL = UUID.fromString("00001624-1212-efde-1623-785feabcd127");
    private static final UUID CURRENT = UUID.fromString("00001625-1212-efde-1623-785feabcd127");
    private static final UUID DATA = UUID.fromString("00001626-1212-efde-1623-785feabcd127");
    private static final UUID AUTH = UUID.fromString("00001627-1212-efde-1623-785feabcd127");
    private static final UUID SEQREAD = UUID.fromString("00001628-1212-efde-1623-785feabcd127");
    private static final UUID READFLAG = UUID.fromString("00001629-1212-efde-1623-785feabcd127");
    private static final UUID SEARCH = UUID.fromString("0000162A-1212-efde-1623-785feabcd127");
    private static final UUID CONFIG_SERVICE = UUID.fromString("00001523-1212-efde-1523-785feabcd127");
    private static final UUID TIME = UUID.fromString("00001528-1212-efde-1523-785feabcd127");
    private static final UUID NOTIFY_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int FIRMWARE = 1;
    private static final int BATTERY_MV = 3030;
    private static final int GATT_CONN_TIMEOUT = 8;

    private final Context context;
    private final String mac;
    private final int namespaceId;
    private final int instanceId;
    private final byte[] key;
    /** the device clock counts from its power-on, a year before the stand-in was made */
    private final long poweredOnAt = System.currentTimeMillis() - 365L * 24 * 3600 * 1000;
    /** records of type 0 (temperature history) and type 1 (event log), oldest first */
    private final List<List<byte[]>> records = Arrays.asList(new ArrayList<>(), new ArrayList<>());
    private float temperature;
    private int sequence;
    private boolean historyRead;
    private Integer dropAfterRecords;

    /**
     * @param key the beacon's Speck128 key, or null for a beacon that advertises in the clear
     */
    public BeaconStandIn(Context context, String mac, int namespaceId, int instanceId, byte[] key) {
        this.context = context;
        this.mac = mac;
        this.namespaceId = namespaceId;
        this.instanceId = instanceId;
        this.key = key;
        shadowOf(adapter().getRemoteDevice(mac)).setGattConnectionInterceptor(this::connected);
    }

    public String getMac() {
        return mac;
    }

    /** Measures a temperature at a wall-clock time: a history record, and what it advertises now. */
    public synchronized BeaconStandIn measure(long time, float celsius) {
        List<byte[]> history = records.get(0);
        long packed = temperature12(celsius) * 0x001001001001L; // last, avg, max and min: 12 bits each
        history.add(le(20).putShort((short) (history.size() + 1))
                .putInt(deviceSeconds(time)).putShort((short) 600).putShort((short) packed).putInt((int) (packed >>> 16))
                .putInt(0).putShort((short) BATTERY_MV).array());
        temperature = celsius;
        historyRead = false;
        return this;
    }

    /** Logs an event at a wall-clock time. */
    public synchronized BeaconStandIn logEvent(long time, int code, int value) {
        List<byte[]> log = records.get(1);
        log.add(le(12).putShort((short) (log.size() + 1))
                .putInt(deviceSeconds(time)).putShort((short) code).putInt(value).array());
        return this;
    }

    /** From now on every link drops after sending this many records of a requested batch. */
    public synchronized void dropLinkAfter(int records) {
        dropAfterRecords = records;
    }

    /** Sends one advertisement to each running scan whose filters it passes. */
    public void advertise() {
        ScanResult result = new ScanResult(adapter().getRemoteDevice(mac), ScanRecord.parseFromBytes(advertisement()), -60,
                System.nanoTime());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter().getBluetoothLeScanner());
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            List<ScanFilter> filters = scan.scanFilters();
            if (scan.scanCallback() != null && (filters == null || filters.isEmpty() || filters.stream().anyMatch(f -> f.matches(result)))) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private int deviceSeconds(long time) {
        return (int) ((time - poweredOnAt) / 1000);
    }

    private static int temperature12(float celsius) {
        return Math.round(celsius / 0.05f) & 0xFFF;
    }

    /** Flags, then the manufacturer data of Nordic (0x0059): the 9-byte header and 15-byte payload. */
    synchronized byte[] advertisement() {
        int marker = 0xA3;
        byte half = (byte) Math.round((temperature - 20) * 2);
        byte[] payload = le(15).put((byte) ((BATTERY_MV - 1630) / 8))
                .putInt(temperature12(temperature)).put(half).put(half).put(half).put(new byte[6]).put((byte) sequence++).array();
        byte crc = (byte) (Util.crc8(Util.macToArray(mac)) ^ Util.crc8(payload));
        if (key != null) {
            byte[] block = new byte[16];
            block[0] = crc;
            System.arraycopy(payload, 0, block, 1, 15);
            block = Util.encryptData(block, key);
            crc = block[0];
            payload = Arrays.copyOfRange(block, 1, 16);
        }
        return le(31).put(new byte[]{2, 0x01, 0x06, 27, (byte) 0xFF})
                .putShort((short) 0x59)
                .put((byte) ((marker & 0x03) | (key != null ? 0x04 : 0) | (historyRead ? 0x08 : 0) | ((FIRMWARE >> 2) & 0xF0)))
                .put((byte) (marker & 0x3C)).put(crc).put((byte) ((marker & 0xC0) | (FIRMWARE & 0x3F)))
                .putShort((short) namespaceId).put((byte) instanceId).putShort((short) (instanceId >> 8)).put(payload).array();
    }

    /** A phone opens a link: it gets the services and, a moment later as over the air, the connection. */
    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        Link link = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(link);
        shadow.addDiscoverableService(link.history);
        shadow.addDiscoverableService(link.config);
        shadow.allowCharacteristicNotification(link.history.getCharacteristic(DATA));
        new Thread(() -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            shadow.notifyConnection(mac);
        }).start();
    }

    /**
     * One link's device side: the shadow hands each operation of the phone here first; the device
     * updates its characteristics and answers the phone's callback.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback phone;
        final BluetoothGattService history = new BluetoothGattService(HISTORY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattService config = new BluetoothGattService(CONFIG_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        private final byte[] challenge = new byte[8];
        private boolean authenticated;
        private boolean notifying;
        private boolean down;
        private List<byte[]> selected = records.get(0);
        private int start;

        Link(BluetoothGatt gatt, BluetoothGattCallback phone) {
            this.gatt = gatt;
            this.phone = phone;
            ThreadLocalRandom.current().nextBytes(challenge);
            int rw = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;
            int perm = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
            for (UUID uuid : new UUID[]{TOTAL, CURRENT, DATA, AUTH, SEQREAD, READFLAG, SEARCH}) {
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                        uuid == DATA ? BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY : rw, perm);
                c.setValue(new byte[0]);
                if (uuid == DATA) c.addDescriptor(new BluetoothGattDescriptor(NOTIFY_CONFIG, perm));
                history.addCharacteristic(c);
            }
            BluetoothGattCharacteristic time = new BluetoothGattCharacteristic(TIME, rw, perm);
            time.setValue(new byte[0]);
            config.addCharacteristic(time);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            phone.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(gatt, down ? BluetoothGatt.GATT_FAILURE : status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            phone.onMtuChanged(gatt, mtu, down ? BluetoothGatt.GATT_FAILURE : status);
        }

        @Override
        public void onConnectionUpdated(BluetoothGatt g, int interval, int latency, int timeout, int status) {
            phone.onConnectionUpdated(gatt, interval, latency, timeout, down ? BluetoothGatt.GATT_FAILURE : status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            phone.onDescriptorWrite(gatt, descriptor, answer(status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            UUID uuid = c.getUuid();
            synchronized (BeaconStandIn.this) {
                if (uuid.equals(AUTH)) c.setValue(challenge);
                if (uuid.equals(TIME)) c.setValue(le(8).putLong(System.currentTimeMillis() - poweredOnAt).array());
                if (uuid.equals(DATA)) c.setValue(selected.isEmpty() ? new byte[20] : selected.get(selected.size() - 1));
            }
            phone.onCharacteristicRead(gatt, c, c.getValue(), uuid.equals(AUTH) || uuid.equals(TIME) ? answer(status) : guarded(status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            UUID uuid = c.getUuid();
            List<byte[]> batch = new ArrayList<>();
            synchronized (BeaconStandIn.this) {
                ByteBuffer value = ByteBuffer.wrap(c.getValue()).order(ByteOrder.LITTLE_ENDIAN);
                if (uuid.equals(AUTH)) {
                    byte[] answer = key == null ? c.getValue() : Util.decryptData(c.getValue(), key);
                    authenticated = Arrays.equals(Arrays.copyOf(answer, 8), challenge);
                } else if (authenticated && uuid.equals(TOTAL)) {
                    selected = records.get(value.get() == 1 ? 1 : 0);
                    c.setValue(le(2).putShort((short) selected.size()).array());
                } else if (authenticated && uuid.equals(SEARCH)) {
                    // the records from the first one at or after the given device second
                    long since = value.getInt() & 0xFFFFFFFFL;
                    start = 0;
                    while (start < selected.size() && (le(selected.get(start)).getInt(2) & 0xFFFFFFFFL) < since) start++;
                    c.setValue(le(4).putInt(selected.size() - start).array());
                } else if (authenticated && uuid.equals(CURRENT)) {
                    start = value.getShort() & 0xFFFF;
                } else if (authenticated && uuid.equals(SEQREAD) && notifying) {
                    int count = value.getShort() & 0xFFFF;
                    batch.addAll(selected.subList(Math.min(start, selected.size()), Math.min(start + count, selected.size())));
                } else if (authenticated && uuid.equals(READFLAG)) {
                    historyRead = value.get() == 1;
                }
            }
            phone.onCharacteristicWrite(gatt, c, guarded(status));
            // the records asked for follow the write's confirmation as notifications
            BluetoothGattCharacteristic data = history.getCharacteristic(DATA);
            for (int i = 0; i < batch.size() && !down; i++) {
                if (dropAfterRecords != null && i == dropAfterRecords) {
                    down = true;
                    phone.onConnectionStateChange(gatt, GATT_CONN_TIMEOUT, BluetoothProfile.STATE_DISCONNECTED);
                    return;
                }
                data.setValue(batch.get(i));
                phone.onCharacteristicChanged(gatt, data, batch.get(i));
            }
        }

        /** the status of an operation that any connected phone may ask for */
        private int answer(int status) {
            return down ? BluetoothGatt.GATT_FAILURE : status;
        }

        /** the status of an operation on the history, which only an authenticated phone may ask for */
        private int guarded(int status) {
            return authenticated ? answer(status) : BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION;
        }
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer le(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
