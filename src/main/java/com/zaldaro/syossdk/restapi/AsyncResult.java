package com.zaldaro.syossdk.restapi;

/**
 * Callbacks for an asynchronous call. All of them are skipped when shouldExecuteCallbacks returns
 * false.
 */
public interface AsyncResult<T> {
    boolean shouldExecuteCallbacks(ApiMethod<T> origin);

    /***
     * <p>
     * Executed in the background thread
     */
    void beforeSuccess(T res, ApiMethod<T> origin);

    /***
     * <p>
     * Executed in the UI Thread
     */
    void success(T res, ApiMethod<T> origin);

    /***
     * <p>
     * Executed in the UI Thread.
     */
    boolean error(Exception e, ApiMethod<T> origin);

    /***
     * <p>
     * Executed in the UI Thread.
     */
    void postExecute(ApiMethod<T> origin);
}
