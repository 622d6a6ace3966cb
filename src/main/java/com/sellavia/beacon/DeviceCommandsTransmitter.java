/*
 * Runs a batch of command requests against one beacon over a Bluetooth GATT connection and
 * collects the device's replies per request. execute connects, finds the service and
 * characteristic, turns on notifications, and raises connection priority and MTU. It then opens a
 * SyBiDiClient session and sends each request in lastCommandId order. Notifications go from
 * onCharacteristicChanged to the client, whose receivedData and fatalError callbacks fill
 * lastResponses and set the status that executeCommand checks after its blocking send. The
 * connection is closed at the end whether or not the run succeeds.
 */
package com.sellavia.beacon;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.zaldaro.bidirectional.StatusCode;
import com.zaldaro.syossdk.Logger;
import com.zaldaro.utils.SyncGatt;
import com.sellavia.beacon.exception.BidirectionalFatalErrorException;
import com.sellavia.beacon.exception.BidirectionalTimeoutException;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class DeviceCommandsTransmitter extends BluetoothGattCallback implements SyBiDiClient.Callback {

    private final Logger log = Logger.getLogger(this);

    private static final UUID CFG_SERVICE_UUID = UUID.fromString("00001523-1212-efde-1523-785feabcd127");
    private static final UUID BIDIRECTIONAL_MESSAGES_CHAR_UUID = UUID.fromString("00001527-1212-efde-1523-785feabcd127");
    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it switches notifications on.
     */
    private static final UUID CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final Beacon device;
    private final Collection<DeviceCommandRequest> deviceCommandRequests;
    private final SyncGatt mGatt;
    private final Random rand = new Random();
    private BluetoothGattCharacteristic bidirectionalMessagesChar;
    private Collection<DeviceResponseSuccess> lastResponses = new ArrayList<>();
    /**
     * Written by the client callbacks while sendDataSync runs and read by executeCommand once it
     * returns.
     */
    private ExecuteStatus executeCommandsAtCurrentRequestStatus = ExecuteStatus.NoCommandsExecuted;
    SyBiDiClient syBiDiClient;

    public DeviceCommandsTransmitter(Beacon device, Collection<DeviceCommandRequest> deviceCommandRequests) {
        this.deviceCommandRequests = deviceCommandRequests;
        this.device = device;

        String deviceAddress = device.getProperty(TelemetryProperty.macAddress);
        mGatt = new SyncGatt(BeaconSDKInt.getContext(), deviceAddress, this);

    }

    @Override
    public void receivedData(byte[] bytes, boolean isContinuous) {
        // Each chunk becomes its own success response tagged with this beacon's namespace id,
        // instance id and MAC.
        DeviceResponseSuccess response = new DeviceResponseSuccess(
                (String) device.getProperty(TelemetryProperty.namespace_id),
                (String) device.getProperty(TelemetryProperty.instance_id),
                (String) device.getProperty(TelemetryProperty.macAddress),
                true,
                bytes
        );
        lastResponses.add(response);
        // A non-continuous chunk ends the reply group; a continuous chunk only marks partial
        // progress.
        if (!isContinuous) {
            log.v("Commands group executed " + lastResponses.size());
            executeCommandsAtCurrentRequestStatus = ExecuteStatus.AllCommandsExecuted;
        } else {
            executeCommandsAtCurrentRequestStatus = ExecuteStatus.HasExecutedCommands;
        }
    }

    @Override
    public void fatalError(StatusCode statusCode) {
        log.v("Commands group executed " + lastResponses.size());
        executeCommandsAtCurrentRequestStatus = ExecuteStatus.FatalError;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // Compared by reference with the characteristic found in execute, so changes to any other
        // characteristic are ignored.
        if (characteristic == bidirectionalMessagesChar) {
            log.v("onCharacteristicChanged notification");
            try {
                // A failed read is only printed, and the characteristic's current value is still
                // forwarded.
                mGatt.readCharacteristic(characteristic);
            } catch (SyncGatt.Exception e) {
                e.printStackTrace();
            }
            syBiDiClient.receivedBleData(bidirectionalMessagesChar.getValue());
        }
    }

    public static final int ACK_TIMEOUT = 5;
    public static final int MTB = 512;

    /**
     * Must run only after execute has created syBiDiClient. The status is reset before the
     * blocking send, so if no callback fires it stays NoCommandsExecuted and becomes a timeout.
     * FatalError becomes a fatal exception, and a partial or complete group returns the responses
     * gathered so far.
     */
    Collection<DeviceResponseSuccess> executeCommand(DeviceCommandRequest deviceCommandRequest) throws Exception {
        lastResponses = new ArrayList<>();
        executeCommandsAtCurrentRequestStatus = ExecuteStatus.NoCommandsExecuted;
        syBiDiClient.sendDataSync(deviceCommandRequest.getPayload());
        if (executeCommandsAtCurrentRequestStatus == ExecuteStatus.FatalError) {
            throw new BidirectionalFatalErrorException();
        } else if (executeCommandsAtCurrentRequestStatus == ExecuteStatus.NoCommandsExecuted) {
            throw new BidirectionalTimeoutException();
        }
        return lastResponses;
    }

    public Map<DeviceCommandRequest, Collection<? extends DeviceResponse>> execute(ProgressHandler progressHandler) throws Exception {
        Map<DeviceCommandRequest, Collection<? extends DeviceResponse>> responses = new HashMap<>();
        try {
            mGatt.connect(20000);
            log.v("Connected");
            mGatt.discoverServices();
            log.v("SD complete");

            BluetoothGattService mCfgService = mGatt.getGatt().getService(CFG_SERVICE_UUID);
            if (mCfgService == null)
                throw new SyncGatt.Exception("Service not found", 0);
            bidirectionalMessagesChar = mCfgService.getCharacteristic(BIDIRECTIONAL_MESSAGES_CHAR_UUID);
            if (bidirectionalMessagesChar == null) {
                throw new SyncGatt.Exception("Charactecristic not found", 0);
            }
            log.v("Subscribing for data notifications");
            bidirectionalMessagesChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            BluetoothGattDescriptor descriptor = bidirectionalMessagesChar.getDescriptor(CONFIG_DESCRIPTOR);
            // The descriptor write asks the device to send notifications, and
            // setCharacteristicNotification makes the platform deliver them to
            // onCharacteristicChanged.
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mGatt.writeDescriptor(descriptor);
            mGatt.getGatt().setCharacteristicNotification(bidirectionalMessagesChar, true);

            log.v("Updating connection priority");
            mGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, 30000);
            log.v("Updating MTU");
            mGatt.requestMtu(517);
            log.v("Connected");

            // One random byte is passed to connectSync as a per-session value.
            byte[] sesRandom = new byte[1];
            rand.nextBytes(sesRandom);
            // The namespace and instance ids are joined and read as one hexadecimal number.
            // longValue keeps the low 64 bits and the later int cast keeps the low 32, so "00" and
            // "0A" give 10. Non-hex text, including "null" from a missing id, throws
            // NumberFormatException.
            long sesRand = new BigInteger((String) device.getProperty(TelemetryProperty.namespace_id)
                            + (String) device.getProperty(TelemetryProperty.instance_id)
                    , 16).longValue();

            syBiDiClient = new SyBiDiClient(mGatt, bidirectionalMessagesChar, this);

            syBiDiClient.connectSync((int) sesRand, mGatt.getCurrentMtu(), MTB, sesRandom[0], ACK_TIMEOUT);
            log.v("Sybidi lib connected");

            List<DeviceCommandRequest> deviceCommandRequestsSorted = new ArrayList<>(deviceCommandRequests);

            // Sorts by lastCommandId ascending; ids 7, 3 and 5 are sent as 3, 5, 7.
            Collections.sort(deviceCommandRequestsSorted,
                    (a, b) -> a.getLastCommandId() - b.getLastCommandId());

            int i = 0;
            for (DeviceCommandRequest deviceCommandRequest : deviceCommandRequestsSorted) {
                if (progressHandler != null) {
                    // The counter rises before each command runs. For three commands progress
                    // reads 33, 66 and 100, and the 100 comes before the third command finishes.
                    progressHandler.onProgressChanged((int) (((float) ++i / (float) deviceCommandRequestsSorted.size()) * 100));
                }
                try {
                    responses.put(deviceCommandRequest, executeCommand(deviceCommandRequest));
                } catch (BidirectionalTimeoutException e) {
                    Collection<DeviceResponse> deviceResponses = new ArrayList<>();
                    deviceResponses.add(new DeviceResponseTimeout(deviceCommandRequest));
                    responses.put(deviceCommandRequest, deviceResponses);
                }
            }
            // Sent after the loop, so 100 is reported even when there are no requests.
            if (progressHandler != null) {
                progressHandler.onProgressChanged(100);
            }
        } finally {
            // Still null if setup failed before the client was created.
            if (syBiDiClient != null)
                syBiDiClient.disconnect();
            mGatt.close();
        }
        return responses;
    }



    public interface ProgressHandler {
        void onProgressChanged(int progress);
    }

    /**
     * Set by the callbacks: a final chunk, a continuous chunk, nothing received yet, or a fatal
     * error.
     */
    enum ExecuteStatus {
        AllCommandsExecuted,
        HasExecutedCommands,
        NoCommandsExecuted,
        FatalError
    }
}
