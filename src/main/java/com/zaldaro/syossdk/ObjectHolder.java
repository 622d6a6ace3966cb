package com.zaldaro.syossdk;

/**
 * Holds one value handed between callbacks, such as the result or the error of one of several
 * parallel calls. Access is synchronized because the callbacks may run on different threads.
 */
public class ObjectHolder<T> {
    private T object;

    public synchronized T getObject() {
        return object;
    }

    public synchronized void setObject(T object) {
        this.object = object;
    }
}
