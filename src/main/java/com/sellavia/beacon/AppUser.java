/*
 * Holds the signed-in user's account data as mapped from JSON fields, plus two in-memory extras:
 * the password kept for token recovery and a client chosen locally. Permission lookups fall back
 * to false and the effective client id falls back to the account's own client when data is absent.
 */
package com.sellavia.beacon;

import com.sellavia.beacon.restapi.JsonValue;
import com.sellavia.beacon.restapi.StorableObject;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class AppUser extends StorableObject<AppUser> {

    @JsonValue(jsonName = "user_id")
    private long id;

    @JsonValue(jsonName = "name")
    private String name;

    @JsonValue(jsonName = "login")
    private String login;

    @JsonValue(jsonName = "role")
    private String role;

    @JsonValue(jsonName = "token")
    private String token;

    @JsonValue(jsonName = "namespace_id")
    private String namespaceId;

    @JsonValue(jsonName = "permissions")
    private LinkedHashMap<Permission, Boolean> permissions;

    @JsonValue(jsonName = "password")
    private String password;

    @JsonValue(jsonName = "client_id")
    private long clientId;

    @JsonValue(jsonName = "client_name")
    private String clientName;

    /**
     * Has no JsonValue mapping; while null, getPreferredClientId uses clientId instead.
     */
    private Long preferredClientId;

    public long getId() {
        return id;
    }

    public String getName() {
        return this.name;
    }

    public String getLogin() {
        return login;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRole() {
        return this.role;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNameOrLogin() {
        // An empty name counts as missing, so the login is returned instead.
        if (this.name != null && !this.name.isEmpty()) {
            return this.name;
        }

        return this.login;
    }

    public String getNamespaceId() {
        return this.namespaceId;
    }

    public String getClientName() {
        return this.clientName;
    }

    /**
     * Returns false when the map is absent, the permission is not listed, or its value is null;
     * only a stored true grants it.
     */
    public boolean getPermission(Permission p) {
        if (this.permissions == null) {
            return false;
        }

        if (!this.permissions.containsKey(p) || this.permissions.get(p) == null) {
            return false;
        }

        return this.permissions.get(p);
    }

    public void setPermissions(HashMap<Permission, Boolean> permissions) {
        // Copies into a new map, so later changes to the caller's map do not affect this user; a
        // null argument throws.
        this.permissions = new LinkedHashMap<>(permissions);
    }

    public long getPreferredClientId() {
        // Example: with preferredClientId null and clientId 7 this gives 7; after
        // setPreferredClientId(12) it gives 12.
        return this.preferredClientId == null ? this.clientId : this.preferredClientId;
    }

    public void setPreferredClientId(Long clientId) {
        this.preferredClientId = clientId;
    }

    public long getClientId() {
        return this.clientId;
    }
}
