/*
 * Holds one alarm-disable reason read from JSON, a string id and a display title, each exposed
 * through a getter.
 */
package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

public class AlarmDisableReason extends StorableObject<AlarmDisableReason> {
    @JsonValue(jsonName = "id")
    private String id;
    @JsonValue(jsonName = "title")
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
