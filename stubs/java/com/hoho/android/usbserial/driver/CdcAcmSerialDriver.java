/*
 * Drives a CDC-ACM device as its one serial port: open claims the communication and data
 * interfaces and keeps the bulk input endpoint, and the line coding, control line and read calls
 * then go over the stored connection.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for usb-serial-for-android (not served by the registries here): a USB CDC-ACM device,
 * driven with the class requests SET_LINE_CODING and SET_CONTROL_LINE_STATE and bulk reads.
 */
public class CdcAcmSerialDriver implements UsbSerialDriver {
    private final UsbDevice device;
    private final UsbSerialPort port = new AcmPort();

    public CdcAcmSerialDriver(UsbDevice device) {
        this.device = device;
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }

    private class AcmPort implements UsbSerialPort {
        private static final int REQUEST_TYPE = UsbConstants.USB_TYPE_CLASS | 0x01;
        private static final int SET_LINE_CODING = 0x20;
        private static final int SET_CONTROL_LINE_STATE = 0x22;

        private UsbDeviceConnection connection;
        private UsbInterface control;
        private UsbInterface data;
        private UsbEndpoint in;
        private boolean dtr;
        private boolean rts;

        /**
         * Opening an open port is not refused here, unlike the library, which throws IOException
         * when the port is already open; the interfaces are found and claimed again.
         */
        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) control = usbInterface;
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) data = usbInterface;
            }
            if (control == null || data == null
                    || !connection.claimInterface(control, true) || !connection.claimInterface(data, true)) {
                throw new IOException("No CDC-ACM interfaces to claim");
            }
            for (int i = 0; i < data.getEndpointCount(); i++) {
                UsbEndpoint endpoint = data.getEndpoint(i);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                }
            }
            if (in == null) throw new IOException("No bulk input endpoint");
            this.connection = connection;
        }

        @Override
        public void close() throws IOException {
            if (connection == null) throw new IOException("Port not open");
            connection.releaseInterface(data);
            connection.releaseInterface(control);
            connection.close();
            connection = null;
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // line coding: baud rate (4, little-endian), stop bits (0 = 1 bit), parity, data bits
            byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    (byte) (stopBits == STOPBITS_1 ? 0 : 2), (byte) parity, (byte) dataBits};
            controlRequest(SET_LINE_CODING, 0, coding);
        }

        @Override
        public void setDTR(boolean value) throws IOException {
            dtr = value;
            controlRequest(SET_CONTROL_LINE_STATE, (dtr ? 1 : 0) | (rts ? 2 : 0), null);
        }

        @Override
        public void setRTS(boolean value) throws IOException {
            rts = value;
            controlRequest(SET_CONTROL_LINE_STATE, (dtr ? 1 : 0) | (rts ? 2 : 0), null);
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            if (connection == null) throw new IOException("Port not open");
            int n = connection.bulkTransfer(in, dest, dest.length, timeoutMillis);
            return Math.max(n, 0);
        }

        private void controlRequest(int request, int value, byte[] buffer) throws IOException {
            if (connection == null) throw new IOException("Port not open");
            int n = connection.controlTransfer(REQUEST_TYPE, request, value, control.getId(), buffer,
                    buffer == null ? 0 : buffer.length, 5000);
            if (n < 0) throw new IOException("Control request " + request + " failed");
        }
    }
}
