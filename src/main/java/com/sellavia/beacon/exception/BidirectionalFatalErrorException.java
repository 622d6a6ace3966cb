package com.sellavia.beacon.exception;

/**
 * If the request can't be correctly send to the beacon this exception is thrown.
 */
public class BidirectionalFatalErrorException extends BeaconSDKException {
    public BidirectionalFatalErrorException() {
        // Fixed message with no cause attached, so the underlying failure is not carried.
        super("Bidirectional execute fatal error");
    }
}
