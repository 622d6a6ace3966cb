package com.sellavia.beacon.exception;

import android.content.Context;

/**
 * The Class LocationNotPermitedException.
 */
public class LocationNotPermitedException extends LocationManagerException {
    /**
     * Instantiates a new location not permited exception.
     *
     * @param context
     *            the context
     * @param resId
     *            the message string resource id
     */
    public LocationNotPermitedException(Context context, int resId) {
        // Only a resource-id constructor exists, so creating this always needs a Context.
        super(context, resId);
    }
}
