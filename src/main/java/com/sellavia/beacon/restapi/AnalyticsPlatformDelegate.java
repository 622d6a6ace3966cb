package com.sellavia.beacon.restapi;

/**
 * Provides a set of functions used with Analytics class to implement
 * performance timers of Rest API calls.
 */
public interface AnalyticsPlatformDelegate {
    /**
     * Analytics invokes these synchronously for every registered delegate.
     */
    void startPerfCapture(String tag, long startCaptureTimestamp);
    void addPerfMeasurement(long captureId, String tag, long data);
    void stopPerfCapture(long captureId, long endCaptureTimestamp);
}
