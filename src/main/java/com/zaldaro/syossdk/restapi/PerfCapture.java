/*
 * Times a named operation and collects per-metric durations. start fixes the start time and a
 * process-wide id once and reports the capture to Analytics. Counters accumulate per metric name.
 * stop, reached through the null-tolerant static helper, reports each metric and the total time to
 * Analytics and logs a one-line summary. Methods that touch state are synchronized, so requests
 * finishing on different threads can add counters to the same capture.
 */
package com.zaldaro.syossdk.restapi;

import com.zaldaro.syossdk.Logger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PerfCapture {

    /**
     * Shared counter. The first started capture gets id 1 because the increment comes before the
     * read.
     */
    private static long ID = 0;

    private boolean started = false;
    private boolean stopped = false;
    /**
     * A linked map, so the summary lists metrics in the order they were first added.
     */
    private HashMap<String, Long> metrics = new LinkedHashMap<>();
    private long start = 0;
    private long id;
    private String name;

    PerfCapture(String name) {
        this.name = name;
    }

    public synchronized PerfCapture start() {
        // Later calls have no effect, so the start time and id are fixed by the first call.
        if (!started) {
            started = true;
            start = System.currentTimeMillis();

            synchronized (PerfCapture.class) {
                PerfCapture.ID++;

                id = PerfCapture.ID;
            }

            Analytics.startPerfCapture(name, id);

        } else {
            return this;
        }
        return this;
    }

    private synchronized PerfCapture stop() {
        // Runs at most once, and only after start; otherwise nothing is reported.
        if (!stopped && started) {

            long execTime = System.currentTimeMillis() - start;

            stopped = true;

            StringBuilder captures = new StringBuilder();

            if (metrics.size() > 0) {
                for (Map.Entry<String, Long> entry : metrics.entrySet()) {
                    captures.append(entry.getKey()).append(" - ").append(entry.getValue()).append("ms").append(", ");
                    Analytics.addPerfMeasurement(id, entry.getKey(), entry.getValue().longValue());
                }
                // Drops the trailing ", ", so two metrics log as "a - 30ms, b - 50ms".
                captures.setLength(captures.length() - 2);
            }

            Analytics.stopPerfCapture(id, execTime);
            Logger.d("PERF", String.format("%s finished in %dms (%s)", name, execTime, captures.toString()));

        } else {
            //Can't stop it. it either has been stopped or hasn't started.
            return this;
        }

        return this;
    }

    public static PerfCapture stop(PerfCapture capture) {
        if (capture != null) {
            return capture.stop();
        }
        return null;
    }

    public synchronized PerfCapture addCounter(String metricName, long metricValue) {

        // Values for the same name add up: 30 followed by 20 stores 50.
        if (metrics.get(metricName) == null) {
            metrics.put(metricName, metricValue);
        } else {
            metrics.put(metricName, metrics.get(metricName) + metricValue);
        }
        return this;
    }

    public synchronized PerfCapture addCounter(String metricName) {

        // Records the time elapsed since start instead of a given value.
        long stop = System.currentTimeMillis();
        long metricValue = stop - start;

        if (metrics.get(metricName) == null) {
            metrics.put(metricName, stop - start);
        } else {
            metrics.put(metricName, metrics.get(metricName) + metricValue);
        }
        return this;
    }
}
