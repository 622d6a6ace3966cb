/*
 * Receives the perf start, measurement and stop events that Analytics forwards.
 */
package com.zaldaro.syossdk.restapi;

public interface AnalyticsPlatformDelegate {
    void startPerfCapture(String category, long timestamp);
    void addPerfMeasurement(long id, String name, long timestamp);
    void stopPerfCapture(long id, long timestamp);
}
