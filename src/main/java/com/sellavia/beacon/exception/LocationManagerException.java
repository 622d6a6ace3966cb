package com.sellavia.beacon.exception;

import android.content.Context;

/**
 * The Class LocationManagerException.
 */
public class LocationManagerException extends BeaconSDKException {
    /**
     * Instantiates a new location manager exception.
     *
     * @param context
     *            the context
     * @param resId
     *            the message string resource id
     */
    public LocationManagerException(Context context, int resId) {
        // The resource is resolved at construction, so a null context throws here.
        super(context, resId);
    }


    /**
     * Instantiates a new location manager exception.
     *
     * @param msg
     *            the message
     */
    public LocationManagerException(String msg) {
        // Used when the message is already text rather than a resource id.
        super(msg);
    }
}
