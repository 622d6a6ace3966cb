/*
 * Holds one process-wide instance with an analytics-enabled flag and a list of
 * AnalyticsPlatformDelegate callbacks. Every method is static and goes through the lazily created
 * instance. Performance-capture events are passed to each registered callback in list order.
 */
package com.sellavia.beacon.restapi;

public class Analytics extends MCCBManager<AnalyticsPlatformDelegate> {
    /**
     * volatile is required for the double-checked locking in getInstance, so another thread cannot
     * see a partly built instance.
     */
    private static volatile Analytics instance = null;
    private boolean isAnalyticsEnabled = true;

    private Analytics() {
        super();
    }

    /**
     * The first check skips the lock once the instance exists; the second, under the lock, ensures
     * two threads racing on first use create only one instance.
     */
    private static Analytics getInstance() {
        if (instance == null) {
            synchronized (Analytics.class) {
                if (instance == null) {
                    instance = new Analytics();
                }
            }
        }
        return instance;
    }

    public static boolean isAnalyticsEnabled() {
        return getInstance().isAnalyticsEnabled;
    }

    public static void setAnalyticsEnabled(boolean isAnalyticsEnabled) {
        getInstance().isAnalyticsEnabled = isAnalyticsEnabled;
    }

    /* internal only interface */
    public static void _addCallback(AnalyticsPlatformDelegate callback) {
        Analytics manager = getInstance();
        // The contains check keeps a delegate from being registered twice, which would make it
        // receive each event twice.
        if (!manager.callbacks.contains(callback)) {
            manager.callbacks.add(callback);
        }
    }

    public static void _removeCallback(AnalyticsPlatformDelegate callback) {
        Analytics manager = getInstance();
        if (manager.callbacks.contains(callback)) {
            manager.callbacks.remove(callback);
        }
    }

    /* functions meant for internal use while profiling */
    static void startPerfCapture(String tag, long startCaptureTimestamp) {
        Analytics manager = getInstance();
        for (final AnalyticsPlatformDelegate callbackRef : manager.callbacks) {
            callbackRef.startPerfCapture(tag, startCaptureTimestamp);
        }
    }

    static void addPerfMeasurement(long captureId, String tag, long data) {
        Analytics manager = getInstance();
        for (final AnalyticsPlatformDelegate callbackRef : manager.callbacks) {
            callbackRef.addPerfMeasurement(captureId, tag, data);
        }
    }

    static void stopPerfCapture(long captureId, long endCaptureTimestamp) {
        Analytics manager = getInstance();
        for (final AnalyticsPlatformDelegate callbackRef : manager.callbacks) {
            callbackRef.stopPerfCapture(captureId, endCaptureTimestamp);
        }
    }
}
