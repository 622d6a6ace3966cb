package com.sellavia.beacon.exception;

import android.content.Context;

import com.sellavia.beacon.R;

/**
 * The Class BluetoothNotEnabledException.
 */
public class BluetoothNotEnabledException extends BluetoothManagerException {
    /**
     * Instantiates a new bluetooth not enabled exception.
     *
     * @param context
     *            needed for getting error message
     */
    public BluetoothNotEnabledException(Context context) {
        // Message comes from a fixed string resource, so context must be non-null to resolve it.
        super(context, R.string.bluetooth_down_error);
    }


    /**
     * Instantiates a new bluetooth not enabled exception.
     *
     * @param msg
     *            the message
     */
    public BluetoothNotEnabledException(String msg) {
        super(msg);
    }
}
