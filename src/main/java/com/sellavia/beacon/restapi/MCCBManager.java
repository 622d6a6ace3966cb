/*
 * Keeps a duplicate-free list of callbacks, matched by equals(), and hands out copies so callers
 * can iterate while others add or remove.
 */
package com.sellavia.beacon.restapi;

import java.util.ArrayList;
import java.util.List;

public class MCCBManager <C>{

    protected List<C> callbacks = new ArrayList<C>();

    public List<C> getCallbacks() {
        return new ArrayList<C>(callbacks);
    }

    public void clearCallbacks(){
        callbacks.clear();
    }

    public void setCallbacks(List<C> callbacks){
        // Copies the given list, so later changes to the caller's list have no effect here.
        this.callbacks = new ArrayList<C>(callbacks);
    }

    public void addCallback(C cb){
        if(!callbacks.contains(cb))callbacks.add(cb);
    }
    public void removeCallback(C cb){
        if(callbacks.contains(cb))callbacks.remove(cb);
    }

}
