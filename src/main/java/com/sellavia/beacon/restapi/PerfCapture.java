/*
 * Named timing session that gathers per-step millisecond counters and reports them to Analytics
 * and the log. start() is idempotent and assigns a process-wide id from a class-locked counter.
 * The static stop() ends a started, not yet stopped capture once, ignoring null.
 */
package com.sellavia.beacon.restapi;

import com.zaldaro.syossdk.Logger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PerfCapture {

    PerfCapture(String name) {
        this.name  = name;
    }
    private String name;
    private boolean started = false;
    private boolean stopped = false;

    /**
     * LinkedHashMap keeps counters in first-insertion order for the log line.
     */
    private HashMap<String,Long> metrics = new LinkedHashMap<>();
    private long start = 0;

    private static long ID = 0;
    private long id = 0;

    public synchronized PerfCapture start(){
        if(started) return this;
        started = true;
        start = System.currentTimeMillis();
        synchronized (PerfCapture.class) {
            id = ++ID;
        }
        Analytics.startPerfCapture(name, id);
        return this;
    }

    private synchronized PerfCapture stop(){
        // Stopping is reported only once, and only after start().
        if(stopped || (!stopped && !started)) return this;
        long timeTTaken = System.currentTimeMillis() - start;
        stopped = true;
        StringBuilder sb = new StringBuilder();
        if(metrics.size() > 0) {
            for (Map.Entry<String, Long> entry : metrics.entrySet()) {
                sb.append(entry.getKey());
                sb.append(" - ");
                sb.append(entry.getValue());
                sb.append("ms");
                sb.append(", ");
                Analytics.addPerfMeasurement(id, entry.getKey(), entry.getValue());
            }
            // Drops the trailing ", ", leaving for example "login - 120ms, feed - 40ms".
            sb.setLength(sb.length() - 2);
        }
        Analytics.stopPerfCapture(id, timeTTaken);
        Logger.d("PERF", String.format("%s finished in %dms (%s)", name, timeTTaken, sb.toString()));
        return this;
    }

    public static PerfCapture stop(PerfCapture instance){
        if(instance == null) return null;
        return instance.stop();
    }

    public synchronized PerfCapture addCounter(String name,long counter){
        Long oldCounter = metrics.get(name);
        if(oldCounter == null){
            metrics.put(name, counter);
            return this;
        }
        // Repeated names accumulate: adding 30 then 20 under "feed" stores 50.
        metrics.put(name, oldCounter + counter);
        return this;
    }

    public synchronized PerfCapture addCounter(String name){
        // Adds the milliseconds elapsed since start() rather than a supplied value.
        long diff = System.currentTimeMillis() - start;
        Long oldCounter = metrics.get(name);
        if(oldCounter == null){
            metrics.put(name, diff);
            return this;
        }
        metrics.put(name, oldCounter + diff);
        return this;
    }
}
