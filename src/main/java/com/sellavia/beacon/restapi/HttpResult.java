/*
 * Immutable-body holder for one HTTP response: the parsed JSON, the raw text, whether it came from
 * cache, and the optional headers. Write time and total network time start at zero and are set
 * afterward through chaining setters.
 */
package com.sellavia.beacon.restapi;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HttpResult {

	public HashMap<String, List<String>> getHeaders() {
		return headers;
	}

	/**
	 * Null when the three-argument constructor was used.
	 */
	private HashMap<String, List<String>> headers;

	public JSONObject getBody() {
		return body;
	}

	private JSONObject body;
	private String rawBody;

	public String getRawBody() {
		return rawBody;
	}

	public boolean isFromCache() {
		return isFromCache;
	}

	private boolean isFromCache;

	public HttpResult(JSONObject body,String rawBody,boolean isFromCache){
		this.body = body;
		this.rawBody = rawBody;
		this.isFromCache = isFromCache;
	}

	public HttpResult(JSONObject body,String rawBody,boolean isFromCache,HashMap<String, List<String>> headers){
		this(body,rawBody,isFromCache);
		this.headers = headers;
	}

	public long getWriteTime() {
		return writeTime;
	}

	public long getTotalNetworkTime() {
		return totalNetworkTime;
	}

	private long writeTime = 0l;
	private long totalNetworkTime = 0l;

    /**
     * Returns this so timings can be chained onto construction.
     */
    public HttpResult setWriteTime(long writeTime) {
        this.writeTime = writeTime;
        return this;
    }

    public HttpResult setTotalNetworkTime(long totalNetworkTime) {
        this.totalNetworkTime = totalNetworkTime;
        return this;
    }

}
