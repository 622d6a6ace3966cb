package com.sellavia.beacon.exception;

import android.content.Context;

import com.sellavia.beacon.R;

/**
 * The Class LeNotSupportedException.
 */
public class LeNotSupportedException extends BluetoothManagerException {
    /**
     * Instantiates a new le not supported exception.
     *
     * @param context
     *            needed for getting error message
     */
    public LeNotSupportedException(Context context) {
        // Message comes from a fixed string resource, so context must be non-null to resolve it.
        super(context, R.string.bluetooth_not_supported);
    }


    /**
     * Instantiates a new le not supported exception.
     *
     * @param msg
     *            the message
     */
    public LeNotSupportedException(String msg) {
        super(msg);
    }
}
