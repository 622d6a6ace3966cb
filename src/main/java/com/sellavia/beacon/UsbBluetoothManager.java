/*
 * Reads BLE advertisements from a USB serial adapter and feeds them to BeaconProtocol.parse. A
 * single lazily created instance owns the port, a single-thread executor running
 * SerialInputOutputManager, and the frame buffer that the listener fills. startScan restarts from
 * scratch on each call: it closes any open port and picks the first device matching the probe
 * table. If permission is missing, it asks for it and returns, and the broadcast receiver later
 * calls startScan again with the saved callback. Setup or read errors stop the scan and post a
 * BluetoothManager.ErrorEvent.
 */
package com.sellavia.beacon;

import android.app.PendingIntent;
import android.bluetooth.le.ScanRecord;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.zaldaro.syossdk.Logger;
import com.sellavia.beacon.exception.BluetoothManagerException;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class UsbBluetoothManager implements IBluetoothManager {

    /**
     * Action of the permission-result broadcast. The receiver is registered as not exported, and
     * the PendingIntent is limited to this package.
     */
    static final String INTENT_ACTION_GRANT_USB = "com.sellavia.beacon.GRANT_USB";

    private final Context ctx;
    private UsbSerialPort port = null;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Logger log = Logger.getLogger(this);
    /**
     * Callback kept while a permission request is pending, so the retry from the receiver can run
     * it once the port opens.
     */
    private Runnable pendingCb = null;
    /**
     * Set only after the port is open and the reader is submitted. onRunError drops errors while
     * it is false.
     */
    private boolean isRunning = false;
    /**
     * Holds one frame at a time, length byte included. A frame needing more than 1024 bytes is
     * dropped.
     */
    private ByteBuffer buffer = ByteBuffer.allocate(1024);
    private int currentDataSize = 0;
    private int currentHeaderSize = 0;
    /**
     * While true, bytes are discarded until the next zero byte starts a new frame.
     */
    private boolean skipFrame = false;

    private static volatile UsbBluetoothManager instance = null;
    private SerialInputOutputManager mSerialIoManager;

    /**
     * True when at least one attached USB device matches vendor 0x1915 and product 0x521a under
     * the CDC ACM driver, the same table startScan uses.
     */
    static boolean isAdapterConnected() {
        UsbManager usbManager = (UsbManager) BeaconSDKInt.getContext().getSystemService(Context.USB_SERVICE);

        ProbeTable customTable = new ProbeTable();
        customTable.addProduct(
                0x1915,
                0x521a,
                CdcAcmSerialDriver.class);

        UsbSerialProber prober = new UsbSerialProber(customTable);
        List<UsbSerialDriver> availableDrivers = prober.findAllDrivers(usbManager);
        return !availableDrivers.isEmpty();
    }

    public static UsbBluetoothManager getInstance() {
        if (instance == null) {
            synchronized (UsbBluetoothManager.class) {
                if (instance == null) {
                    instance = new UsbBluetoothManager(BeaconSDKInt.getContext());
                }
            }
        }
        return instance;
    }

    private UsbBluetoothManager(Context ctx) {
        super();
        this.ctx = ctx;
        ContextCompat.registerReceiver(ctx, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A grant retries startScan with lowPower and append true, whatever mode the first
                // call asked for. A denial shows a toast, stops the scan and posts an ErrorEvent.
                if(intent.getAction().equals(INTENT_ACTION_GRANT_USB)) {
                    boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    if (granted) {
                        startScan(BluetoothManagerModeType.lowPower, true, pendingCb);
                    } else {
                        String toastStr = "USB permission denied";
                        Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
                        BluetoothManagerException ex = new BluetoothManagerException(toastStr);
                        log.noticeError(ex);
                        stopScan();
                        new BluetoothManager.ErrorEvent(ex).post();
                    }
                }
            }
        }, new IntentFilter(INTENT_ACTION_GRANT_USB), ContextCompat.RECEIVER_NOT_EXPORTED);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    // Frames are zero-delimited: a length byte, a Base64 header holding the payload size,
    // then a Base64 payload of address, RSSI and raw scan record.
    private final SerialInputOutputManager.Listener mListener = new SerialInputOutputManager.Listener() {

        @Override
        public void onRunError(Exception e) {
            if(isRunning) {
                log.noticeError(e);
                stopScan();
                new BluetoothManager.ErrorEvent(e).post();
            }
        }

        @Override
        public void onNewData(byte[] data) {
            for (byte b : data) {
                // Base64 text never contains a zero byte, so zero works as the frame delimiter and
                // resets all frame state.
                if(b == 0) {
                    buffer.position(0);
                    currentDataSize = 0;
                    currentHeaderSize = 0;
                    skipFrame = false;
                    continue;
                }
                if (skipFrame) {
                    continue;
                }
                // A full buffer means the frame overruns 1024 bytes, so the rest of that frame is
                // skipped.
                if (!buffer.hasRemaining()) {
                    skipFrame = true;
                    continue;
                }
                buffer.put(b);
                if(buffer.position() == 1) {
                    // The first byte is the header length, read unsigned as 0 to 255.
                    currentHeaderSize = buffer.get(0) & 0xFF;
                } else if (buffer.position() == (currentHeaderSize + 1)) {
                    // The header is complete, so it is decoded from Base64 into a little-endian
                    // unsigned 16-bit payload length. A 4-byte header decoding to 2C 00 gives
                    // currentDataSize 44, so the frame ends at position 4 + 44 + 1 = 49.
                    byte[] header = new byte[currentHeaderSize];
                    buffer.position(1);
                    buffer.get(header);
                    // Restores the write position after the reads, so the next payload byte lands
                    // right after the header.
                    buffer.position(currentHeaderSize + 1);
                    try {
                        ByteBuffer bh = ByteBuffer.wrap(Base64.decode(header, Base64.NO_WRAP));
                        bh.order(ByteOrder.LITTLE_ENDIAN);
                        currentDataSize = bh.getShort() & 0xFFFF;
                    } catch (Exception e) {
                        log.noticeError(e);
                        skipFrame = true;
                        continue;
                    }
                    // Drops a frame whose full length would not fit, before any of its payload is
                    // buffered.
                    if (currentHeaderSize + currentDataSize + 1 > buffer.capacity()) {
                        skipFrame = true;
                        continue;
                    }

                } else if (buffer.position() == (currentHeaderSize + currentDataSize + 1)) {
                    byte[] payload = new byte[currentDataSize];
                    buffer.position(currentHeaderSize + 1);
                    buffer.get(payload);
                    try {
                        // The decoded payload holds 6 address bytes, a signed RSSI byte, one byte
                        // that is not read, and then the scan record to the end.
                        byte[] decoded = Base64.decode(payload, Base64.NO_WRAP);
                        ByteBuffer bh = ByteBuffer.wrap(decoded);
                        byte[] addr = new byte[6];
                        bh.get(addr);
                        StringBuilder addrStr = new StringBuilder(18);
                        // The address arrives least significant byte first, so it is printed in
                        // reverse. Bytes 11 22 33 44 55 66 give 66:55:44:33:22:11, which is
                        // uppercased below.
                        for (int i = 5; i >= 0; i--) {
                            if (addrStr.length() > 0) {
                                addrStr.append(':');
                            }
                            addrStr.append(String.format("%02x", addr[i]));
                        }
                        byte rssi = bh.get();

                        bh.position(8);
                        // A decoded payload shorter than 8 bytes makes this size negative, which
                        // throws into the catch below and drops only this frame.
                        byte[] scanRecord = new byte[decoded.length - 8];
                        bh.get(scanRecord);
                        // parseFromBytes is looked up by reflection, and a failed lookup or call
                        // is also caught below.
                        Method m = ScanRecord.class.getMethod("parseFromBytes", byte[].class);
                        ScanRecord sr = (ScanRecord) m.invoke(null, (Object) scanRecord);
                        BeaconProtocol.parse(sr, rssi, addrStr.toString().toUpperCase());
                    } catch (Exception e) {
                        log.noticeError(e);
                    }
                    // Rewinding lets the next byte start a new frame even without a zero delimiter
                    // in between.
                    buffer.position(0);
                }
            }
        }
    };

    @Override
    public synchronized void startScan(BluetoothManagerModeType type, boolean append, Runnable cb) {
        try {
            // Closes any earlier session first, so repeated calls reopen the adapter instead of
            // stacking readers.
            if(port != null) {
                port.setDTR(false);
                port.setRTS(false);
                port.close();
                port = null;
            }
            if(mSerialIoManager != null) {
                mSerialIoManager.stop();
                mSerialIoManager = null;
            }
            UsbManager usbManager = (UsbManager) BeaconSDKInt.getContext().getSystemService(Context.USB_SERVICE);
            ProbeTable customTable = new ProbeTable();
            customTable.addProduct(
                    0x1915,
                    0x521a,
                    CdcAcmSerialDriver.class);

            UsbSerialProber prober = new UsbSerialProber(customTable);
            List<UsbSerialDriver> availableDrivers = prober.findAllDrivers(usbManager);
            // Throws when no adapter is attached, and the catch turns that into an ErrorEvent.
            UsbSerialDriver driver = availableDrivers.get(0);
            UsbDevice device = driver.getDevice();
            if(!usbManager.hasPermission(device)) {
                pendingCb = cb;
                // FLAG_MUTABLE lets the system add EXTRA_PERMISSION_GRANTED to the broadcast that
                // the receiver reads.
                PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, new Intent(INTENT_ACTION_GRANT_USB).setPackage(ctx.getPackageName()), PendingIntent.FLAG_MUTABLE);
                usbManager.requestPermission(driver.getDevice(), pi);
                return;
            }
            UsbDeviceConnection connection = usbManager.openDevice(device);
            // A null connection is handled like missing permission: permission is requested again
            // and the receiver retries.
            if(connection == null) {
                pendingCb = cb;
                PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, new Intent(INTENT_ACTION_GRANT_USB).setPackage(ctx.getPackageName()), PendingIntent.FLAG_MUTABLE);
                usbManager.requestPermission(driver.getDevice(), pi);
                return;
            }
            port = driver.getPorts().get(0);
            port.open(connection);
            // 115200 baud, 8 data bits, 1 stop bit, no parity.
            port.setParameters(115200, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
            port.setDTR(true);
            port.setRTS(true);
            mSerialIoManager = new SerialInputOutputManager(port, mListener);
            // The reader loops on mExecutor's single thread and calls mListener from it, so the
            // frame fields are touched only on that thread.
            mExecutor.submit(mSerialIoManager);
            isRunning = true;
            // The callback runs on the caller's thread while this method's lock is held, which is
            // the main thread when the receiver retries.
            if(cb != null) {
                cb.run();
            }
            pendingCb = null;
        } catch (Exception e) {
            log.noticeError(e);
            stopScan();
            new BluetoothManager.ErrorEvent(e).post();
            pendingCb = null;
        }
    }

    @Override
    public synchronized void stopScan() {
        try {
            if(port != null) {
                // An unplugged adapter throws on the control lines; the port is still closed and
                // dropped, and the reader stopped below.
                try {
                    port.setDTR(false);
                    port.setRTS(false);
                } finally {
                    // port is cleared before close, so a failing close still leaves no port
                    // behind.
                    UsbSerialPort closing = port;
                    port = null;
                    closing.close();
                }
            }
        } catch (Exception e) {
            log.noticeError(e);
        } finally {
            if(mSerialIoManager != null) {
                mSerialIoManager.stop();
                mSerialIoManager = null;
            }
        }
        isRunning = false;
    }

    @Override
    public boolean isScanActive() {
        return isRunning;
    }

}
