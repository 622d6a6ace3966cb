package com.zaldaro.syossdk.restapi;

/**
 * A backend environment: its type and the base URL that method paths are appended to.
 * The app saves the type's ordinal, so the order of EndPointType must stay as it is.
 */
public class ApiEndPoint extends StorableObject<ApiEndPoint> {

    public enum EndPointType {
        PROD,
        DEV,
        STAGE,
        CUSTOM
    }

    @JsonValue(jsonName = "name")
    private EndPointType name;

    @JsonValue(jsonName = "endpoint")
    private String endpoint;

    public ApiEndPoint(EndPointType name, String endpoint) {
        this.name = name;
        this.endpoint = endpoint;
    }

    public EndPointType getName() {
        return name;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
