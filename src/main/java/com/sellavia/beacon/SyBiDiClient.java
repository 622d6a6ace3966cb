/*
 * Connects the native SyBiDi library to one GATT characteristic. Frames the library emits are
 * written to the characteristic, incoming BLE bytes are fed back to the library, decoded messages
 * go to the caller's Callback, and library timers are scheduled with a main-looper Handler.
 * Writes, received data and timer completions run on one background thread, and each library call
 * after construction is made holding this object's monitor. connectSync and sendDataSync block the
 * caller on operationLock until the library signals readiness or 60 seconds pass, then throw
 * unless the reported status is OK.
 */
package com.sellavia.beacon;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import com.zaldaro.bidirectional.ContextNotInitiatedException;
import com.zaldaro.bidirectional.StatusCode;
import com.zaldaro.bidirectional.SyBiDiCallback;
import com.zaldaro.bidirectional.SyBiDiJNI;
import com.zaldaro.syossdk.Logger;
import com.zaldaro.utils.SyncGatt;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SyBiDiClient {
  /**
   * Upper bound in milliseconds for each wait on operationLock: 60000, or 60 seconds.
   */
  private static final int LIB_CRASH_TIMEOUT = 60000;
  private final Logger log = Logger.getLogger(SyBiDiClient.class);

  private final SyncGatt mGatt;
  private final BluetoothGattCharacteristic bidirectionalMessagesChar;
  private final SyBiDiJNI jni;
  private final Callback externCallback;
  /**
   * One thread, so characteristic writes, library input and caller callbacks run one at a time in
   * the order queued.
   */
  private final Executor executor = Executors.newSingleThreadExecutor();
  /**
   * Timers are posted on the main looper and only move onto the executor when they fire.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private StatusCode sendStatus;
  private StatusCode handshakeStatus;

  /**
   * Notified by onReadySendData; connectSync and sendDataSync wait on it for their status.
   */
  private final Object operationLock = new Object();

  public interface Callback {
    void receivedData(byte[] data, boolean formatted);

    void fatalError(StatusCode status);
  }

  /**
   * Pending timer runnables by library timer ID, so a rearmed timer replaces the old one.
   */
  private final Map<Integer, Runnable> timers = new HashMap<>();
  SyBiDiCallback callback = new SyBiDiCallback() {
    @Override
    public void sendData(byte[] data) {
      log.i("-> " + Arrays.toString(data));
      executor.execute(() -> {
        // Cloned so later changes to the library's buffer cannot alter what is written; a write
        // failure is only printed, not reported back to the library.
        bidirectionalMessagesChar.setValue(data.clone());
        try {
          mGatt.writeCharacteristic(bidirectionalMessagesChar);
        } catch (SyncGatt.Exception e) {
          e.printStackTrace();
        }
      });
    }

    @Override
    public boolean receivedData(byte[] data, boolean formatted) {
      // Copied at once because the forward to the caller happens later on the executor thread.
      byte[] dataCopy = data.clone();
      log.i("receivedData " + formatted + " " + Arrays.toString(dataCopy));
      executor.execute(() -> externCallback.receivedData(dataCopy, formatted));
      return false;
    }

    @Override
    public void handshakeStatus(StatusCode status) {
      log.i("handshakeStatus " + status);
      // Only stored; the waiter in connectSync wakes on onReadySendData or the timeout, not on
      // this call.
      handshakeStatus = status;
    }

    @Override
    public void initiativeStatusUpdated(boolean initiative) {
      log.i("initiative: " + initiative);
    }

    @Override
    public void onReadySendData() {
      log.i("onReadySendData");
      // Wakes every thread blocked in connectSync or sendDataSync.
      synchronized (operationLock) {
        operationLock.notifyAll();
      }
    }

    @Override
    public void sendStatus(StatusCode status) {
      log.i("sendStatus " + status);
      sendStatus = status;
    }

    @Override
    public void invokeAfterDelay(long timer, long ms) {
      log.i("invokeAfterDelay timer:" + timer + " ms:" + ms);
      // The long timer ID is narrowed to int for the map key; a repeat request with the same ID
      // cancels the pending runnable before rescheduling.
      Integer timerID = (int)timer;
      if (timers.containsKey(timerID))
        handler.removeCallbacks(timers.get(timerID));

      // When it fires, timerComplete runs on the executor under this object's monitor, like every
      // other library call.
      Runnable timerRunnable = () -> {
        log.i("invokeAfterDelay process");
        executor.execute(() -> {
          synchronized (SyBiDiClient.this) {
            try {
              jni.timerComplete();
            } catch (ContextNotInitiatedException e) {
              e.printStackTrace();
            }
          }
        });
      };

      timers.put(timerID, timerRunnable);
      handler.postDelayed(timerRunnable, ms);
    }

    @Override
    public void fatalError(StatusCode status) {
      log.i("fatalError " + status.toString());
      // Passed straight through on the library's calling thread, not through the executor.
      externCallback.fatalError(status);
    }
  };

  SyBiDiClient(SyncGatt mGatt, BluetoothGattCharacteristic bidirectionalMessagesChar, Callback cb) {
    this.mGatt = mGatt;
    this.bidirectionalMessagesChar = bidirectionalMessagesChar;
    jni = new SyBiDiJNI();
    externCallback = cb;
  }

  public void receivedBleData(byte[] data) {
    log.i("<- " + Arrays.toString(data));
    // Queued on the executor, so received bytes reach the library in arrival order and never while
    // another library call holds the monitor.
    executor.execute(() -> {
      synchronized (SyBiDiClient.this) {
        try {
          jni.sybidiReceivedData(data);
        } catch (ContextNotInitiatedException e) {
          e.printStackTrace();
        }
      }
    });
  }

  public void connectSync(int type, int barrierTimeoutMs, int connectionAttempts, byte emergencyNonce, int transport) throws Exception {
    // Cleared first so a status from an earlier connection cannot pass the check below.
    handshakeStatus = null;
    log.i("Client init connection xor:" + emergencyNonce);

    synchronized (this) {
      // Runs on the caller's thread; the callback object passed here is the library's only way to
      // report back.
      jni.sybidiInitConnection(type, connectionAttempts, emergencyNonce, transport, barrierTimeoutMs, callback);
    }

    synchronized (operationLock) {
      // Returns on notify or after 60 s, at once if the status came before the wait. If no
      // handshake status arrived by then, the null status makes the check below throw.
      if (handshakeStatus == null) operationLock.wait(LIB_CRASH_TIMEOUT);
    }

    // Any status other than OK, including null after a timeout, throws.
    if (handshakeStatus != StatusCode.SBD_RET_CODE_OK)
      throw new Exception("Sybidi connect error " + handshakeStatus);
  }

  public void disconnect() {
    // Cancels every timer runnable still waiting on the handler before the library disconnects.
    handler.removeCallbacksAndMessages(null);
    synchronized (this) {
      try {
        jni.sybidiDisconnect();
      } catch (ContextNotInitiatedException e) {
        e.printStackTrace();
      }
    }
  }

  public void sendDataSync(byte[] data) throws Exception {
    // Reset for each send, so only a status reported for this send can pass the check below.
    sendStatus = null;
    log.i("sendDataSync " + Arrays.toString(data));
    synchronized (this) {
      jni.sybidiSendData(data, true, false);
    }
    synchronized (operationLock) {
      if (sendStatus == null) operationLock.wait(LIB_CRASH_TIMEOUT);
    }
    if (sendStatus != StatusCode.SBD_RET_CODE_OK)
      throw new Exception("Sybidi send error " + sendStatus);
  }
}
