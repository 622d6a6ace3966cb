package com.zaldaro.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * Stand-in for the USB Bluetooth dongle (a CDC-ACM device 0x1915:0x521A, a device not to be had
 * here), plugged in through Robolectric's USB shadows: it forwards each advertisement it hears from a
 * beacon stand-in as the zero-delimited frame that UsbBluetoothManager reads, through the bulk-in
 * transfers of the connection that the phone opens to it. The tests that use it name its two shadows
 * in @Config: Connection serves those transfers, Host asks the user for the app's permission.
 */
public class UsbDongleStandIn {
    private static volatile UsbDongleStandIn plugged;

    private final Context context;
    private final UsbDevice device;
    private final UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
    /** serial bytes sent and not yet read by the phone */
    private final LinkedBlockingDeque<byte[]> serial = new LinkedBlockingDeque<>();
    private PendingIntent permissionAnswer;
    private volatile boolean unplugged;

    public UsbDongleStandIn(Context context, boolean permitted) {
        this.context = context;
        UsbInterface control = new UsbInterface(0, 0, "CDC control", UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new Parcelable[]{new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_INT, 16, 10)});
        UsbInterface data = new UsbInterface(1, 0, "CDC data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0), in});
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{control, data});
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1915, 0x521A, UsbConstants.USB_CLASS_COMM, 0, 0,
                "Nordic", "BLE dongle", "1.00", new UsbConfiguration[]{configuration}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        plugged = this;
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, permitted);
    }

    /** Forwards one advertisement of the beacon as heard at -60 dBm: address (least significant byte first), RSSI, a spare byte, the scan record. */
    public void hear(BeaconStandIn beacon) {
        byte[] record = beacon.advertisement();
        byte[] payload = ByteBuffer.allocate(8 + record.length).put(Util.macToArray(beacon.getMac())).put((byte) -60).put((byte) 0)
                .put(record).array();
        byte[] text = Base64.getEncoder().encode(payload);
        byte[] header = Base64.getEncoder().encode(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) text.length).array());
        ByteBuffer frame = ByteBuffer.allocate(2 + header.length + text.length);
        serial.add(frame.put((byte) header.length).put(header).put(text).put((byte) 0).array());
    }

    /** Bytes on the serial line as they come, such as line noise. */
    public void send(byte[] bytes) {
        serial.add(bytes);
    }

    /** Pulls the dongle out: the connections opened to it fail from now on. */
    public void unplug() {
        unplugged = true;
        shadowOf(usbManager()).removeUsbDevice(device);
    }

    /** The user's answer to the app's request for the dongle, sent as the system sends it. */
    public void answerPermission(boolean granted) throws PendingIntent.CanceledException {
        if (permissionAnswer == null) throw new IllegalStateException("the app asked for no permission");
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, granted);
        permissionAnswer.send(context, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        permissionAnswer = null;
    }

    private UsbManager usbManager() {
        return (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /** A bulk-in transfer: what the dongle has sent, up to length bytes, waiting at most the timeout for it. */
    private int read(byte[] buffer, int length, int timeout) {
        try {
            byte[] chunk = serial.poll(timeout, TimeUnit.MILLISECONDS);
            if (chunk == null) return 0;
            int n = Math.min(length, chunk.length);
            System.arraycopy(chunk, 0, buffer, 0, n);
            if (n < chunk.length) serial.addFirst(Arrays.copyOfRange(chunk, n, chunk.length));
            return n;
        } catch (InterruptedException e) {
            return -1;
        }
    }

    /** The phone's connection to a device: the dongle answers reads from its bulk-in endpoint. */
    @Implements(UsbDeviceConnection.class)
    public static class Connection extends ShadowUsbDeviceConnection {
        /** the dongle that this connection was opened to */
        private UsbDongleStandIn opened;

        @Implementation
        @Override
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            if (opened == null) opened = plugged;
            return opened != null && opened.unplugged ? -1 : super.controlTransfer(requestType, request, value, index, buffer, length, timeout);
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            UsbDongleStandIn dongle = plugged;
            return dongle != null && endpoint == dongle.in ? dongle.read(buffer, length, timeout)
                    : super.bulkTransfer(endpoint, buffer, length, timeout);
        }
    }

    /** The phone's USB host: a permission request waits for the user's answer. */
    @Implements(UsbManager.class)
    public static class Host extends ShadowUsbManager {
        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent answer) {
            UsbDongleStandIn dongle = plugged;
            if (dongle != null && device.getDeviceName().equals(dongle.device.getDeviceName())) dongle.permissionAnswer = answer;
        }
    }
}
