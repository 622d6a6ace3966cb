/*
 * Query-parameter map whose put() stores values URL-encoded as UTF-8, for example "a b&c" becomes
 * "a+b%26c". putRaw() stores values unchanged. The JSON constructor copies each key whose
 * optString value is non-empty, so empty values are skipped, and uses raw or encoded storage as
 * addRaw selects.
 */
package com.sellavia.beacon.restapi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class QueryDictionary extends HashMap<String, String>{
	public QueryDictionary() {
		super();
	}
	public QueryDictionary(JSONObject json,boolean addRaw) {
		this();
		if(json != null){
			@SuppressWarnings("unchecked")
			Iterator<String> keys = json.keys();
			while(keys.hasNext()){
				String key = keys.next();
				if(json.optString(key) != null && !json.optString(key).isEmpty()){
					if(addRaw) this.putRaw(key, json.optString(key));
					else this.put(key, json.optString(key));
				}
			}
		}
	}

    public String putRaw(String key,String value){
        return super.put(key, value);
    }
	
	@Override
	public String put(String key, String value) {
		try {
			return super.put(key, URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only when the encoding is unsupported; nothing is stored then.
		return null;
	}
}
