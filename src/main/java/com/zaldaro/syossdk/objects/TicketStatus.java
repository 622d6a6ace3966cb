package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

/**
 * Ticket status, contains its id, name and the custom attributes that tell how it is shown.
 */
public class TicketStatus extends StorableObject<TicketStatus> {

    @JsonValue(jsonName = "id")
    private int id;
    @JsonValue(jsonName = "name")
    private String name;
    @JsonValue(jsonName = "custom_attributes")
    private CustomAttributes customAttributes;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public CustomAttributes getCustomAttributes() {
        return customAttributes;
    }
}
