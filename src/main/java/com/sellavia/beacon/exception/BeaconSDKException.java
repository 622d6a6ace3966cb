package com.sellavia.beacon.exception;

import android.content.Context;

/**
 * The base class for SDK exceptions.
 */
public class BeaconSDKException extends Exception {
    /**
     * Instantiates a new sDK exception.
     *
     * @param msg
     *            the message
     */
    BeaconSDKException(String msg) {
        // Package-private, so only classes in this package can create or subclass this type.
        super(msg);
    }


    /**
     * Instantiates a new sDK exception.
     *
     * @param context
     *            needed for loading string value
     * @param resId
     *            the resource identifier of string value for exception message
     */
    BeaconSDKException(Context context, int resId) {
        // The message is resolved now; a null context throws NullPointerException.
        this(context.getString(resId));
    }
}
