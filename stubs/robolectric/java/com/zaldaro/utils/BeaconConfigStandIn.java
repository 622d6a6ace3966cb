package com.zaldaro.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for a SYOS door beacon's configuration service (a device, not to be had here), as
 * BeaconGattConnection drives it: a byte written to CONFIG_SELECT picks the page that CFG reads and
 * writes (0 motion, 1 beacon, 3 iBeacon, 4 Eddystone: 20 raw bytes each, kept as written), and a
 * write to CFG on page 2 runs the command in its first byte (1 wipe history, 2 wipe settings, 3
 * reset stats, 4 set the clock to what TIME was given, 5 enable the magnetometer, 7 reset and 8
 * force the calibration). TIME reads the milliseconds since power-on and the clock; FMW takes the
 * advertisement's CRC to enter DFU; ACC notifies the accelerometer's frames of a door's swing.
 */
public class BeaconConfigStandIn extends GattDeviceStandIn {
    private static final UUID ACC = UUID.fromString("00001524-1212-efde-1523-785feabcd127");
    private static final UUID CFG = UUID.fromString("00001525-1212-efde-1523-785feabcd127");
    private static final UUID FMW = UUID.fromString("00001526-1212-efde-1523-785feabcd127");
    private static final UUID TIME = UUID.fromString("00001528-1212-efde-1523-785feabcd127");
    private static final UUID CONFIG_SELECT = UUID.fromString("00001529-1212-efde-1523-785feabcd127");
    private static final UUID DFU = UUID.fromString("0000152C-1212-efde-1523-785feabcd127");
    private static final int COMMANDS = 2;
    private static final int WIPE_SETTINGS = 2;
    private static final int SET_CLOCK = 4;

    private final long poweredOnAt = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
    /** its clock runs an hour behind until it is set */
    private long clockOffset = -3_600_000L;
    private long timeToSet;
    private long timeGivenAt;
    private int selected;
    private byte[][] pages = factoryPages();
    private final List<Integer> commands = new ArrayList<>();
    private boolean inDfu;

    public BeaconConfigStandIn(Context context, String mac, int namespaceId, int instanceId) {
        super(context, mac, 0xA3, namespaceId, instanceId);
    }

    /** The motion, beacon, (commands), iBeacon and Eddystone pages as the beacon leaves the factory. */
    private static byte[][] factoryPages() {
        return new byte[][]{
                le(20).put((byte) 2).putShort((short) 250).put(new byte[]{3, 30, 20, 5, 5, 10, 3, 60}).array(),
                le(20).put((byte) 10).putShort((short) 1000).put(new byte[]{0, 2, 8, 12, 0x11}).array(),
                new byte[20],
                le(20).putLong(0x5359_4F53_4245_4143L).putLong(0x4F4E_0000_0000_0001L).putShort((short) 0x0100).putShort((short) 0x0200).array(),
                le(20).put("SYOS-BEACN".getBytes()).put(new byte[]{0, 0, 0, 0, 0, 1}).array()};
    }

    /** The commands run on page 2, oldest first. */
    public synchronized List<Integer> commands() {
        return new ArrayList<>(commands);
    }

    public synchronized boolean isInDfu() {
        return inDfu;
    }

    /** The page of a selector, as the beacon keeps it. */
    public synchronized byte[] page(int selector) {
        return pages[selector].clone();
    }

    /**
     * The door swings open or shut by some degrees: to a phone that asked for them, the
     * accelerometer's samples (x and z, 12 bits each from -2047, one every 30 degrees), then the
     * event (its type, radius, angle, sample count and magnetic angle, big-endian).
     */
    public void swingDoor(boolean open, int degrees) {
        int count = degrees / 30 + 1;
        ByteBuffer samples = ByteBuffer.allocate(2 + 3 * count).put((byte) 1).put((byte) (3 * count));
        for (int i = 0; i < count; i++) {
            int x = (int) Math.round(1000 * Math.cos(Math.toRadians(30 * i))) + 2047;
            int z = (int) Math.round(1000 * Math.sin(Math.toRadians(30 * i))) + 2047;
            samples.put((byte) (x >> 4)).put((byte) ((x & 0xF) << 4 | z >> 8)).put((byte) z);
        }
        byte[] event = ByteBuffer.allocate(13).put((byte) 2).put((byte) 11).put((byte) (open ? 1 : 2))
                .putInt(1000).putShort((short) degrees).putShort((short) count).putShort((short) degrees).array();
        notifyPhone(ACC, samples.array(), event);
    }

    @Override
    protected BluetoothGattService service() {
        return service(CONFIG_SERVICE, ACC, CFG, FMW, TIME, CONFIG_SELECT, AUTH, DFU);
    }

    @Override
    protected int read(BluetoothGattCharacteristic c, boolean authenticated) {
        if (!authenticated) return BluetoothGatt.GATT_READ_NOT_PERMITTED;
        long now = System.currentTimeMillis();
        if (c.getUuid().equals(CFG)) c.setValue(pages[selected].clone());
        if (c.getUuid().equals(TIME)) c.setValue(le(16).putLong(now - poweredOnAt).putLong(now + clockOffset).array());
        return BluetoothGatt.GATT_SUCCESS;
    }

    @Override
    protected int write(BluetoothGattCharacteristic c, boolean authenticated) {
        if (!authenticated) return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
        byte[] value = c.getValue();
        UUID uuid = c.getUuid();
        if (uuid.equals(CONFIG_SELECT)) {
            selected = value[0];
        } else if (uuid.equals(CFG) && selected == COMMANDS) {
            commands.add((int) value[0]);
            if (value[0] == WIPE_SETTINGS) pages = factoryPages();
            if (value[0] == SET_CLOCK) clockOffset = timeToSet - timeGivenAt;
        } else if (uuid.equals(CFG)) {
            pages[selected] = Arrays.copyOf(value, 20);
        } else if (uuid.equals(TIME)) {
            timeToSet = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getLong(8);
            timeGivenAt = System.currentTimeMillis();
        } else if (uuid.equals(FMW)) {
            inDfu = value.length == 1 && value[0] == advertisementCrc();
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** The DFU magic: the sum of the manufacturer data's bytes. */
    private byte advertisementCrc() {
        byte[] advertisement = advertisement();
        byte sum = 0;
        for (int i = 7; i < advertisement.length; i++) sum += advertisement[i];
        return sum;
    }
}
