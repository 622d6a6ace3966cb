package com.zaldaro.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Stand-in for what a SYOS temperature beacon or node (devices, not to be had here) lets a phone
 * change over its config service, as DeviceCommandsTransmitter and the OTA updaters drive it. Device commands
 * come in a bidirectional session on 00001527-..., spoken as the SyBiDi stand-in speaks it (HELLO
 * 0x01 answered by 0x81; a request DATA 0x02 answered by its answers, each a DATA that the phone
 * acknowledges with 0x82, then by its own acknowledgement 0x82). A command's body starts with its
 * sequence number (4 bytes, little-endian), as the backend stand-in queues it: the beacon answers
 * that number and status 0, and answers the empty request with the notifications it holds (number
 * 0), which its second-generation frame (marker 0xD3) flags. Its firmware comes block by block:
 * commands on FMW (type, id, argument) answered by a notification of the type, the id and a
 * little-endian result; block data on DFU, whose read gives the progress of the image last asked
 * for; a node or a repeater takes them only from a phone that answered its challenge (AUTH). An
 * application image applied with the CRCs of its description gives the version it advertises.
 */
public class BeaconUpdateStandIn extends GattDeviceStandIn {
    private static final UUID FMW = UUID.fromString("00001526-1212-efde-1523-785feabcd127");
    private static final UUID BIDIRECTIONAL = UUID.fromString("00001527-1212-efde-1523-785feabcd127");
    private static final UUID DFU = UUID.fromString("0000152C-1212-efde-1523-785feabcd127");
    private static final byte HELLO = 0x01, DATA = 0x02, ACK = (byte) 0x80;
    private static final int READ_PROGRESS = 0, START_UPLOAD = 1, UPLOAD_DATA = 2, APPLY_UPDATE = 3;
    private static final int APP = 1;
    private static final int SECOND_GENERATION = 0xD3, NODE = 0xB3, REPEATER = 0xC3;

    private int firmware = 1;
    /** the images in flash by image type: their description, then block n at n + 1 */
    private final Map<Integer, byte[][]> images = new HashMap<>();
    private int progressOf;
    private final ByteArrayOutputStream block = new ByteArrayOutputStream();
    private int blocksTaken;
    private final List<byte[]> commands = new ArrayList<>();
    private final Deque<byte[]> notifications = new ArrayDeque<>();
    private final Deque<byte[]> answers = new ArrayDeque<>();
    private boolean requestOpen;

    /** @param marker the frames that it advertises: 0xA3 a beacon's, 0xD3 a second-generation beacon's, 0xB3 a node's, 0xC3 a repeater's */
    public BeaconUpdateStandIn(Context context, String mac, int marker, int namespaceId, int instanceId) {
        super(context, mac, marker, namespaceId, instanceId);
    }

    @Override
    public synchronized int firmware() {
        return firmware;
    }

    /** The image blocks that it took. */
    public synchronized int blocksTaken() {
        return blocksTaken;
    }

    /** The command bodies that it ran, in order. */
    public synchronized List<byte[]> commands() {
        return new ArrayList<>(commands);
    }

    /** Something it has to tell the phone: it flags that it holds notifications until asked. */
    public synchronized void raise(byte[] notification) {
        notifications.add(le(4 + notification.length).putInt(0).put(notification).array());
    }

    @Override
    protected synchronized byte[] payload() {
        byte[] payload = super.payload();
        if (marker != SECOND_GENERATION) return payload;
        // battery level present; bit 7: notifications waiting
        return le(15).put((byte) (notifications.isEmpty() ? 0x01 : 0x81)).put(payload[0]).array();
    }

    @Override
    protected BluetoothGattService service() {
        return service(CONFIG_SERVICE, FMW, BIDIRECTIONAL, AUTH, DFU);
    }

    @Override
    protected int read(BluetoothGattCharacteristic c, boolean authenticated) {
        if (c.getUuid().equals(DFU)) c.setValue(progress(images.get(progressOf)));
        return BluetoothGatt.GATT_SUCCESS;
    }

    @Override
    protected int write(BluetoothGattCharacteristic c, boolean authenticated) {
        byte[] value = c.getValue();
        if (c.getUuid().equals(DFU)) block.writeBytes(value);
        if (c.getUuid().equals(FMW) && value.length >= 2) answer(dfu(le(value), authenticated || marker != NODE && marker != REPEATER));
        if (c.getUuid().equals(BIDIRECTIONAL) && value.length > 0) session(value);
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** A command on FMW; its answer: the type, the id and the result (0: done, 3: not allowed). */
    private byte[] dfu(ByteBuffer command, boolean allowed) {
        int type = command.get();
        int id = command.get() & 0xFF;
        int result = 0;
        byte[] data = block.toByteArray();
        block.reset();
        if (!allowed) {
            result = 3;
        } else if (type == READ_PROGRESS) {
            progressOf = command.get();
        } else if (type == START_UPLOAD) {
            byte[][] image = new byte[257][];
            image[0] = new byte[16];
            command.get(image[0]);
            images.put((int) image[0][0], image);
        } else if (type == UPLOAD_DATA) {
            byte[][] image = images.get((int) command.get());
            int n = command.get() & 0xFF;
            int size = command.getShort() & 0xFFFF;
            if (image == null || data.length != size || crc(data) != command.getInt()) {
                result = 1;
            } else {
                image[n + 1] = data;
                blocksTaken++;
            }
        } else if (type == APPLY_UPDATE) {
            // the application image is applied when its init packet and firmware have the CRCs of its description
            byte[][] app = images.get(APP);
            ByteBuffer state = le(progress(app));
            if ((command.get() & 0x02) == 0 || app == null || state.getInt(52) != le(app[0]).getInt(4) || state.getInt(56) != le(app[0]).getInt(12)) {
                result = 2;
            } else {
                firmware = app[0][1] & 0xFF;
            }
        }
        return le(6).put((byte) type).put((byte) id).putInt(result).array();
    }

    /**
     * The progress of an image as the updater reads it from DFU: its description and the
     * description's CRC, the blocks taken (a cleared bit each), then the CRCs of the init packet
     * (block 0) and of the firmware blocks that follow it.
     */
    private static byte[] progress(byte[][] image) {
        byte[] status = new byte[32];
        Arrays.fill(status, (byte) 0xFF);
        if (image == null) return le(60).put(new byte[20]).put(status).array();
        CRC32 code = new CRC32();
        for (int n = 0; n < 256 && image[n + 1] != null; n++) {
            status[n / 8] &= (byte) ~(1 << (n % 8));
            if (n > 0) code.update(image[n + 1]);
        }
        return le(60).put(image[0]).putInt(crc(image[0])).put(status)
                .putInt(image[1] == null ? 0 : crc(image[1])).putInt((int) code.getValue()).array();
    }

    private static int crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return (int) crc.getValue();
    }

    /** Its side of the session: each packet that it sends answers one that the phone wrote. */
    private void session(byte[] packet) {
        if (packet[0] == HELLO) {
            answer(new byte[]{(byte) (HELLO | ACK)});
            return;
        }
        if (packet[0] == DATA) {
            answers.addAll(execute(Arrays.copyOfRange(packet, 1, packet.length)));
            requestOpen = true;
        } else if (packet[0] != (byte) (DATA | ACK)) {
            return;
        }
        byte[] next = answers.poll();
        if (next != null) {
            answer(le(next.length + 1).put(DATA).put(next).array());
        } else if (requestOpen) {
            requestOpen = false;
            answer(new byte[]{(byte) (DATA | ACK)});
        }
    }

    private List<byte[]> execute(byte[] request) {
        if (request.length == 0) {
            List<byte[]> held = new ArrayList<>(notifications);
            notifications.clear();
            return held;
        }
        commands.add(request);
        return List.of(le(5).putInt(le(request).getInt()).put((byte) 0).array());
    }
}
