package com.sellavia.beacon.exception;

/**
 * Thrown when communication via bidirectional channel takes longer than
 * timeout
 */
public class BidirectionalTimeoutException extends BeaconSDKException {
    /**
     * Instantiates a new bidirectional timeout exception.
     */
    public BidirectionalTimeoutException() {
        // Fixed message; neither the timeout value nor a cause is attached.
        super("Bidirectional execute timeout");
    }
}
