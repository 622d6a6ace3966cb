package com.sellavia.beacon.exception;

import android.content.Context;

/**
 * The Class BluetoothManagerException.
 */
public class BluetoothManagerException extends BeaconSDKException {
    /**
     * Instantiates a new bluetooth manager exception.
     *
     * @param context
     *            the context
     * @param resId
     *            the res id
     */
    public BluetoothManagerException(Context context, int resId) {
        // The string resource is looked up immediately in the base class.
        super(context, resId);
    }


    /**
     * Instantiates a new bluetooth manager exception.
     *
     * @param msg
     *            the message
     */
    public BluetoothManagerException(String msg) {
        // Used when the message is already text rather than a resource id.
        super(msg);
    }
}
