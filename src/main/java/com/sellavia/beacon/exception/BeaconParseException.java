package com.sellavia.beacon.exception;

/**
 * This exception should be throw when some error with parsing beacon occurs.
 *
 */
public class BeaconParseException extends  BeaconSDKException {
    /**
     * Instantiates a new beacon parse exception.
     *
     * @param msg
     *            the message
     */
    public BeaconParseException(String msg) {
        // Checked exception, so callers must catch or declare parse failures.
        super(msg);
    }
}
