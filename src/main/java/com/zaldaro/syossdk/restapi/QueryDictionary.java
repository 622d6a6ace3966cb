package com.zaldaro.syossdk.restapi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Query parameters. put stores encoded values, and putRaw stores values as given.
 */
public class QueryDictionary extends HashMap<String, String> {

    public String putRaw(String name, String value) {
        return super.put(name, value);
    }

    // this method uriencodes strings
    @Override
    public String put(String name, String value) {
        // "a b&c" is stored as "a+b%26c". If UTF-8 encoding is unavailable, nothing is stored and
        // null is returned.
        try {
            return super.put(name, URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public QueryDictionary() {
        super();
    }

    //This constructor copies the non-empty json keys and values to the dictionary. If the notEncodedParams parameter
    //is false the parameter value will be uriencoded. Use notEncodedParams = true when passing nested jsons for example.
    public QueryDictionary(JSONObject parameters, boolean notEncodedParams) {
        this();

        if (parameters != null) {
            Iterator<String> keys = parameters.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                // optString gives an empty string for a missing key, so empty values are skipped.
                // Non-string values are stored in their string form.
                if (parameters.optString(key) != null && !parameters.optString(key).isEmpty()) {
                    if (notEncodedParams) {
                        this.putRaw(key, parameters.optString(key));
                    } else {
                        this.put(key, parameters.optString(key));
                    }
                }
            }
        }
    }
}
