/*
 * Holds a company record read from JSON, its name, an icon address and a deleted flag, each
 * returned by a getter without derivation or checks.
 */
package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

public class Company extends StorableObject<Company> {
    @JsonValue(jsonName = "name")
    private String name;
    @JsonValue(jsonName = "icon_address")
    private String iconAddress;
    @JsonValue(jsonName = "deleted")
    private boolean deleted;

    public String getName() {
        return name;
    }

    public String getIconAddress() {
        return iconAddress;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
