/*
 * Maps a module type entry read from JSON: a type id, an image address and a separate real type
 * id, all exposed read-only through getters.
 */
package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

public class ClientModuleType extends StorableObject<ClientModuleType> {
    @JsonValue(jsonName = "type_id")
    private int typeId;
    @JsonValue(jsonName = "image_address")
    private String imageAddress;
    @JsonValue(jsonName = "real_type_id")
    private int realTypeId;

    public int getRealTypeId() {
        return realTypeId;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getImageAddress() {
        return imageAddress;
    }
}
