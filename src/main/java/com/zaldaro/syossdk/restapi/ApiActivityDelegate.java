package com.zaldaro.syossdk.restapi;

/**
 * Callback used by an instance of API to perform specific actions when requests made to the API
 * succeed, fail, begin, and end.
 */
public interface ApiActivityDelegate {
    /**
     * Called when an API call begins.
     */
    void apiCallBegin(ApiMethod method);

    /**
     * Called when an API call is done.
     */
    void apiCallDone(ApiMethod method);

    /**
     * Called when an API call succeeds.
     * @param resultObject The object that the API call returned.
     */
    void apiCallSuccess(ApiMethod method, Object resultObject);

    /***
     * Called when an error occurs while performing an API call.
     * @param err The Exception that was encountered.
     * @param hasRetry Indicates whether the call can be retried.
     */
    void apiCallError(ApiMethod method, Exception err, boolean hasRetry);

    /**
     *  Called when network activity starts.
     */

    void startNetworkActivity();
    /**
     *  Called when network activity ends.
     */

    void endNetworkActivity();

}
