/*
 * Keeps a single lazily created instance that holds the shared analytics delegates and an enabled
 * flag. The static methods reach that instance through getInstance. The package-level perf methods
 * forward start, measurement and stop events to each registered delegate in turn.
 */
package com.zaldaro.syossdk.restapi;

public class Analytics extends MCCBManager<AnalyticsPlatformDelegate> {
    private static volatile Analytics instance;
    private boolean isAnalyticsEnabled = true;

    private Analytics() {

    }

    /**
     * Double-checked locking on a volatile field means only one instance is created, even when
     * threads race on first use.
     */
    private static Analytics getInstance() {
        if (instance == null) {
            synchronized(Analytics.class) {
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

    public static void setAnalyticsEnabled(boolean enabled) {
        getInstance().isAnalyticsEnabled = enabled;
    }

    /**
     * Adds the delegate only if it is absent, so a delegate registered twice still receives each
     * event once.
     */
    public static void _addCallback(AnalyticsPlatformDelegate c) {
        Analytics a = getInstance();
        if (!a.callbacks.contains(c))
            a.callbacks.add(c);
    }

    /**
     * Removing a delegate that was never added does nothing.
     */
    public static void _removeCallback(AnalyticsPlatformDelegate c) {
        Analytics a = getInstance();
        if (a.callbacks.contains(c))
            a.callbacks.remove(c);
    }

    static void startPerfCapture(String category, long timestamp) {
        for (AnalyticsPlatformDelegate d : getInstance().callbacks) {
            d.startPerfCapture(category, timestamp);
        }
    }

    static void addPerfMeasurement(long id, String name, long timestamp) {
        for (AnalyticsPlatformDelegate d: getInstance().callbacks)
            d.addPerfMeasurement(id, name, timestamp);
    }

    static void stopPerfCapture(long id, long timestamp) {
        for (AnalyticsPlatformDelegate d : getInstance().callbacks) {
            d.stopPerfCapture(id, timestamp);
        }
    }
}
