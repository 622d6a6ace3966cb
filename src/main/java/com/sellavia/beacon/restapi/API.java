/*
 * Keeps a static registry of every API instance and a shared count of calls in progress; each
 * instance passes call events on to its own ApiActivityDelegate callbacks. incrementCallCounter
 * and decrementCallCounter are meant to be called in pairs around each request: the step from 0 to
 * 1 sends startNetworkActivity to all registered instances, and the step back to 0 sends
 * endNetworkActivity. An instance joins the registry when it is constructed and stays in it until
 * removeInstance is called.
 */
package com.sellavia.beacon.restapi;

import java.util.ArrayList;
import java.util.List;

/**
 * This class can be used to subscribe for callbacks from API requests. To use it
 * you have to create API class instance and use addCallback to subscribe
 * for it. Available callbacks are defined in {@link ApiActivityDelegate}
 */
public class API extends MCCBManager<ApiActivityDelegate> {
    /**
     * Number of requests in progress across all instances; isExecuting reports true while it is
     * nonzero.
     */
    private static int callCounter = 0;
    private static List<API> instances = new ArrayList<>();

    /**
     * Returns a new list, so callers can loop over it outside the lock while instances are added
     * or removed; null entries are left out.
     */
    public static ArrayList<API> getAllInstances(){
        synchronized (API.class) {
            ArrayList<API> ret = new ArrayList<>();
            for (API i : instances) {
                if (i != null) {
                    ret.add(i);
                }
            }
            return ret;
        }
    }

    /**
     * Calls clearCallbacks on the instance before dropping it from the registry.
     */
    public static void removeInstance(API _i) {
        synchronized (API.class) {
            _i.clearCallbacks();
            instances.remove(_i);
        }
    }

    public API() {
        synchronized (API.class) {
            instances.add(this);
        }
    }

    public enum ErrorLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR
    }

    public static boolean isExecuting() {
        return callCounter != 0;
    }

    static void incrementCallCounter() {
        // The check comes before the increment, so only the first of overlapping requests sends
        // startNetworkActivity: 0 to 1 notifies, 1 to 2 does not.
        if (callCounter == 0) {
            for (API i : getAllInstances()) {
                i.startNetworkActivity();
            }
        }
        ++callCounter;
    }

    static void decrementCallCounter() {
        // The decrement comes first, so only the request that brings the count back to zero sends
        // endNetworkActivity: 2 to 1 stays silent, 1 to 0 notifies.
        --callCounter;
        if (callCounter == 0 ) {
            for (API i : getAllInstances()) {
                i.endNetworkActivity();
            }
        }
    }

    /**
     * This and the methods below pass one event to each callback of this instance only, in list
     * order.
     */
    protected void apiCallBegin(ApiMethod apiMethod) {
        for (final ApiActivityDelegate callbackRef : callbacks) {
            callbackRef.apiCallBegin(apiMethod);
        }
    }

    protected void apiCallDone(ApiMethod apiMethod) {
        for (final ApiActivityDelegate callbackRef : callbacks) {
            callbackRef.apiCallDone(apiMethod);
        }
    }

    protected void apiCallSuccess(ApiMethod apiMethod, Object data) {
        for (final ApiActivityDelegate callbackRef : callbacks) {
            callbackRef.apiCallSuccess(apiMethod, data);
        }
    }

    protected void apiCallError(ApiMethod apiMethod, Exception e, boolean willRetry) {
        for (final ApiActivityDelegate callbackRef : callbacks) {
            callbackRef.apiCallError(apiMethod, e, willRetry);
        }
    }

    protected void startNetworkActivity() {
        for (final ApiActivityDelegate callbackRef : callbacks) {
            callbackRef.startNetworkActivity();
        }
    }

    protected void endNetworkActivity() {
        for (final ApiActivityDelegate callbackRef : callbacks) {
            callbackRef.endNetworkActivity();
        }
    }
}
