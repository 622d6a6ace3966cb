/*
 * Keeps a list of callbacks of type C without duplicates. getCallbacks and setCallbacks both copy,
 * so the manager and its callers never share a list instance.
 */
package com.zaldaro.syossdk.restapi;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MCCBManager<C> { //multicast callbacksBank



    protected List<C> callbacks = new ArrayList<>();

    public List<C> getCallbacks() {
        return new ArrayList<>(callbacks);
    }

    public void clearCallbacks() {
        this.callbacks.clear();
    }

    public void setCallbacks(List<C> callbacks) {
        this.callbacks = new ArrayList<>(callbacks);
    }

    public void addCallback(C callback) {

        Log.d("MainDataManager", "add callback class = " + callback.getClass());

        // Duplicates are detected with equals, so adding the same callback twice keeps a single
        // entry.
        if (!this.callbacks.contains(callback))
            this.callbacks.add(callback);
    }

    public void removeCallback(C callback) {
        Log.d("MainDataManager", "remove callback class = " + callback.getClass());
        if (this.callbacks.contains(callback))
            this.callbacks.remove(callback);
    }

    /**
     * Removes only the first callback whose runtime class matches the argument's. It then returns
     * at once, so the loop does not continue over the modified list.
     */
    public synchronized void removeCallbackByClassName(C callback) {

        for (C c : this.callbacks) {
            if (c.getClass() == callback.getClass()) {
                this.callbacks.remove(c);
                Log.d("MainDataManager", "remove callback class = " + callback.getClass());
                return;
            }
        }
    }
}
