/*
 * Callbacks that an API instance calls for each request, plus notices when overall network
 * activity starts or stops.
 */
package com.sellavia.beacon.restapi;

public interface ApiActivityDelegate {
    void apiCallBegin(ApiMethod apiMethod);
    void apiCallDone(ApiMethod apiMethod);
    void apiCallSuccess(ApiMethod apiMethod, Object parsedResponse);
    void apiCallError(ApiMethod apiMethod, Exception e, boolean willRetry);
    void startNetworkActivity();
    void endNetworkActivity();
}
