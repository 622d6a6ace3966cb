/*
 * Runs one app-wide Bluetooth LE scan and passes every advertisement it receives to
 * BeaconProtocol.parse. startScan checks that Bluetooth is on and LE is supported, builds
 * ScanSettings from the mode and the background flag, starts the scanner with this object as its
 * callback, and registers a receiver for adapter state changes; stopScan undoes both. A failed
 * scan, an adapter switched off, or an exception during setup stops the scan and posts an
 * ErrorEvent. isScanActive, modeType and isBackground are read and written under the instance lock
 * by the synchronized methods, while the scan callbacks only touch packetCount.
 */
package com.sellavia.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zaldaro.syossdk.Logger;
import com.sellavia.beacon.exception.BluetoothManagerException;
import com.sellavia.beacon.exception.BluetoothNotEnabledException;
import com.sellavia.beacon.exception.LeNotSupportedException;

import java.util.List;

class BluetoothManager extends ScanCallback implements IBluetoothManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile BluetoothManager instance;

    private BluetoothLeScanner scanner;
    private boolean isScanActive = false;
    private final Logger log = Logger.getLogger(this);
    private final Context ctx;
    /**
     * Together with isBackground, this records the settings of the running scan so that a repeated
     * startScan call can tell whether it must restart.
     */
    private BluetoothManagerModeType modeType;
    private boolean isBackground;
    /**
     * Counts the results delivered since the last stop. It is logged and reset in stopScan, but
     * only when a scanner was held.
     */
    private long packetCount = 0;
    /**
     * Set at the end of every startScan call that reaches the try block, whether it succeeds or
     * fails. A call that returns early because the scan already runs with the same settings does
     * not change it. stopScan uses it to count beacons seen since the start.
     */
    private long lastRestartTime = 0;

	/**
	 * Created lazily from BeaconSDKInt's context, so that context must already be available on the
	 * first call.
	 */
	public static BluetoothManager getInstance() {
		if (instance == null) {
			synchronized (BluetoothManager.class) {
				if (instance == null) {
					instance = new BluetoothManager(BeaconSDKInt.getContext());
				}
			}
		}
		return instance;
	}

	private BluetoothManager(Context ctx) {
		this.ctx = ctx;
	}

    /**
     * Returns null when the Bluetooth system service or the adapter is missing.
     * getBluetoothLeScanner itself returns null while Bluetooth is off, and startScan treats any
     * null as an error.
     */
    private BluetoothLeScanner getScanner() {
        android.bluetooth.BluetoothManager blManager = (android.bluetooth.BluetoothManager) ctx
            .getSystemService(Context.BLUETOOTH_SERVICE);
        if (blManager == null) {
            return null;
        }
        BluetoothAdapter adapter = blManager.getAdapter();
        if (adapter == null) {
            return null;
        }
        return adapter.getBluetoothLeScanner();
    }

    /**
     * Registered only after a scan starts successfully. It reacts only to STATE_OFF: it stops the
     * scan, then posts an error event.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    log.w("Bluetooth is switched off");
                    stopScan();
                    new ErrorEvent(new BluetoothManagerException(ctx.getString(R.string.bluetooth_down_error))).post();
                }
            }
        }

    };

    @Override
    public synchronized boolean isScanActive() {
        return isScanActive;
    }

    @Override
    public synchronized void startScan(BluetoothManagerModeType modeType, boolean isBackground, Runnable runnable) {
		log.v("Start scan request");
		// If a scan is running with the same mode and background flag, the call does nothing and
		// the runnable is not run. Different settings stop the current scan first, then start a
		// new one.
		if (isScanActive) {
			if (modeType != this.modeType || this.isBackground != isBackground) {
				log.v("Already in scan mode. Restarting with different settings.");
				stopScan();
			} else {
				log.v("Already in scan mode.");
				return;
			}
		}
		try {
			if (!Utils.isBluetoothEnabled()) {
				throw new BluetoothNotEnabledException(ctx);
			}
			if (!ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				throw new LeNotSupportedException(ctx);
			}
            // With a report delay of 0, each result arrives through onScanResult. In the
            // background a 28000 ms delay batches the results, and they arrive through
            // onBatchScanResults.
            ScanSettings.Builder builder = new ScanSettings.Builder()
                .setReportDelay(0);
            if (isBackground) {
                builder.setReportDelay(28000L);
            }
			builder.setScanMode(modeType.getRawLevel());
			log.v("Bluetooth mode is " + modeType.name());

            // These callback and match settings exist only from API 23, so older devices use the
            // platform defaults.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setCallbackType(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                builder.setMatchMode(android.bluetooth.le.ScanSettings.MATCH_MODE_AGGRESSIVE);
                builder.setNumOfMatches(android.bluetooth.le.ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT);
            }
            scanner = getScanner();
			if (scanner == null) {
				throw new BluetoothManagerException(ctx, R.string.missing_le_scanner);
			}
			scanner.startScan(BeaconProtocol.getFilters(), builder.build(), BluetoothManager.this);
			// The state is updated only after the scanner accepted the request, so a throw before
			// this point leaves isScanActive false.
			isScanActive = true;
			this.modeType = modeType;
			this.isBackground = isBackground;
			ctx.registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
			log.v("LE scan started");
			// The runnable runs only after a successful start, and it runs while the instance lock
			// is still held.
			if (runnable != null) runnable.run();
		} catch (Exception e) {
			log.noticeError(e);
			// make sure scan is stopped. need to cleanup
			stopScan();
			new ErrorEvent(e).post();
		}
		lastRestartTime = System.currentTimeMillis();
	}


    @Override
    public synchronized void stopScan() {
		log.v("Stop scan request");
		try {
			// Unregistering comes first and is unconditional, because the receiver may not be
			// registered. The exception thrown in that case is ignored.
			ctx.unregisterReceiver(bluetoothStateReceiver);
		} catch (Exception ignored) {
		}

		if (!isScanActive) return;

		if (scanner != null) {
			if (Utils.isBluetoothEnabled()) {
				// Flushing pushes pending batched results into onBatchScanResults before the scan
				// ends. It is skipped when Bluetooth is already off.
				scanner.flushPendingScanResults(BluetoothManager.this);
			}
			try {
				scanner.stopScan(BluetoothManager.this);
			} catch (Exception e) {
				log.noticeError(e);
			}
			log.v("Le scan stopped. Total " + (BeaconManager.getInstance().getBeaconsUpdatedAfter(lastRestartTime).size()
				+ " devices. (" + packetCount + " packets)"));
			packetCount = 0;
		}
		scanner = null;
        isScanActive = false;
	}


    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        if (result == null) return;
        try {
			// The counter is incremented before parsing, so packets that fail to parse are counted
			// too. A parse error is logged and does not end delivery of later results.
			packetCount++;
            BeaconProtocol.parse(result.getScanRecord(), result.getRssi(), result.getDevice().getAddress());
		} catch (Exception e) {
			log.noticeError(e);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        String error = "UNKNOWN";

        // Maps the platform error code to its constant name for the log message. Codes not listed
        // keep the name UNKNOWN.
        switch (errorCode) {
            case SCAN_FAILED_ALREADY_STARTED:
                error = "SCAN_FAILED_ALREADY_STARTED";
                break;
            case SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                error = "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED";
                break;
            case SCAN_FAILED_INTERNAL_ERROR:
                error = "SCAN_FAILED_INTERNAL_ERROR";
                break;
            case SCAN_FAILED_FEATURE_UNSUPPORTED:
                error = "SCAN_FAILED_FEATURE_UNSUPPORTED";
                break;
            case SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES:
                error = "SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES";
                break;
            case SCAN_FAILED_SCANNING_TOO_FREQUENTLY:
                error = "SCAN_FAILED_SCANNING_TOO_FREQUENTLY";
                break;
            default:
                // error is already set to UNKNOWN
        }

        String message = String.format("Scan failed. Code %d: %s", errorCode, error);
        log.e(message);

        stopScan();
        new ErrorEvent(new BluetoothManagerException(message)).post();
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        if (results == null) return;

        // Each batched result is replayed through onScanResult with callback type 0.
        for (ScanResult result : results) onScanResult(0, result);
    }

    /**
     * Posted whenever scanning stops because of an error. It carries the exception that caused it.
     */
    public static class ErrorEvent extends BaseEvent {

        private Exception exception;

        ErrorEvent(Exception exception) {
            this.exception = exception;
        }

        public Exception getException() {
            return exception;
        }
    }
}
