/*
 * Tracks every constructed API in a static list and keeps one static counter of calls in progress,
 * shared by all instances. When the counter rises from zero, each registered instance tells its
 * callbacks that network activity started. When it falls back to zero, each instance tells them it
 * ended. Increments and decrements must be paired for these notifications to balance. Instance
 * methods forward per-call events to each callback of that instance.
 */
package com.zaldaro.syossdk.restapi;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of all API instances and notifies their callbacks about API calls and network activity.
 */
public class API extends MCCBManager<ApiActivityDelegate> {
    private static int callCounter = 0;
    private static List<API> instances = new ArrayList<API>();

    /**
     * Returns a fresh list without null entries, so callers can iterate it after the lock is
     * released.
     */
    public static ArrayList<API> getAllInstances() {
        synchronized (API.class) {
            ArrayList<API> ret = new ArrayList<API>();
            for (API api : instances) {
                if (api != null)
                    ret.add(api);
            }
            return ret;
        }
    }

    // Clears the callbacks of an API that is no longer needed and forgets it
    public static void removeInstance(API api) {
        synchronized (API.class) {
            api.clearCallbacks();
            instances.remove(api);
        }
    }

    public API() {
        synchronized (API.class) {
            instances.add(this);
        }
    }

    /**
     * True while any counted call has not yet been decremented.
     */
    public static boolean isExecuting()
    {
        return callCounter != 0;
    }

    /**
     * For example, the first call moves 0 to 1 and notifies, and a second call moves 1 to 2
     * silently.
     */
    static void incrementCallCounter()
    {
        if(callCounter == 0) {
            for (API api : getAllInstances()) {
                api.startNetworkActivity();
            }
        }
        ++callCounter;
    }

    static void decrementCallCounter()
    {
        // Going from 2 to 1 is silent. Only the step from 1 to 0 sends the end notification.
        --callCounter;
        if(callCounter == 0) {
            for(API api : getAllInstances()) {
                api.endNetworkActivity();
            }
        }
    }

    protected void apiCallBegin(ApiMethod method) {
        for (ApiActivityDelegate d : callbacks)
            d.apiCallBegin(method);
    }

    protected void apiCallDone(ApiMethod method){
        for (ApiActivityDelegate d : callbacks)
            d.apiCallDone(method);
    }

    protected void apiCallSuccess(ApiMethod method, Object result){
        for (ApiActivityDelegate d : callbacks)
            d.apiCallSuccess(method, result);
    }

    protected void apiCallError(ApiMethod method, Exception err, boolean wasRetryRequested) {
        for (ApiActivityDelegate d : callbacks)
            d.apiCallError(method, err, wasRetryRequested);
    }

    protected void startNetworkActivity(){
        for (ApiActivityDelegate d : callbacks)
            d.startNetworkActivity();
    }

    protected void endNetworkActivity(){
        for (ApiActivityDelegate d : callbacks)
            d.endNetworkActivity();
    }

    public enum ErrorLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR
    }
}
