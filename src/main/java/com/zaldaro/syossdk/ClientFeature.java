/*
 * Named feature flag for a client whose nullable status reads as true only when explicitly true,
 * so null reads as false.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

public class ClientFeature extends StorableObject<ClientFeature> {

    @JsonValue(jsonName = "feature")
    private String feature;
    @JsonValue(jsonName = "status")
    private Boolean status;

    public String getFeature() {
        return feature;
    }

    public boolean getStatus() {
        return Boolean.TRUE.equals(status);
    }

}
