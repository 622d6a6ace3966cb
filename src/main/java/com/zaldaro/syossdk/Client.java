/*
 * Read-only data holder for a client, with fields tagged by JSON name. It has no setters, so any
 * values must come in through StorableObject.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

public class Client extends StorableObject<Client> {

    @JsonValue(jsonName = "client_id")
    private long id;
    @JsonValue(jsonName = "name")
    private String name;
    @JsonValue(jsonName = "icon_address")
    private String iconAddress;
    @JsonValue(jsonName = "type")
    private String type;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconAddress() {
        return iconAddress;
    }

    public String getType() {
        return type;
    }
}
