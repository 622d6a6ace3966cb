/*
 * Carries one HTTP response: the parsed JSON body alongside its raw text, whether it came from
 * cache, optional response headers, and write and total network times. The timings are set after
 * construction through setters that return this, so they can be chained onto the constructor call.
 */
package com.zaldaro.syossdk.restapi;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HttpResult {

    private JSONObject body;
    private String rawBody;
    private boolean isFromCache;
    private HashMap<String, List<String>> headers;

    /**
     * Both timings stay 0 unless set.
     */
    private long writeTime = 0;
    private long totalNetworkTime = 0;

    public HashMap<String, List<String>> getHeaders() {
        return headers;
    }

    public JSONObject getBody() {
        return body;
    }

    public String getRawBody() {
        return rawBody;
    }

    public boolean isFromCache() {
        return isFromCache;
    }

    public HttpResult(JSONObject body, String rawBody, boolean isFromCache) {
        this.body = body;
        this.rawBody = rawBody;
        this.isFromCache = isFromCache;
    }

    /**
     * Headers stay null when the three-argument constructor is used.
     */
    public HttpResult(JSONObject body, String rawBody, boolean isFromCache, HashMap<String, List<String>> headers) {
        this(body, rawBody, isFromCache);
        this.headers = headers;
    }

    public long getWriteTime() {
        return writeTime;
    }

    public long getTotalNetworkTime() {
        return totalNetworkTime;
    }

    public HttpResult setWriteTime(long writeTime) {
        this.writeTime = writeTime;
        return this;
    }

    public HttpResult setTotalNetworkTime(long totalNetworkTime) {
        this.totalNetworkTime = totalNetworkTime;
        return this;
    }
}
