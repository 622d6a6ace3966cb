/*
 * Holds one user's account data as a StorableObject whose fields are tagged with JSON names, along
 * with checks derived from that data. Every permission check goes through getPermission, while
 * isMaintainer scans the roles array instead. Client ids have two sources: clientId, tagged for
 * JSON and set by setSsoData, and preferredClientId, which has no tag and changes only through its
 * setter. The two client-id getters combine these in different ways.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class AppUser extends StorableObject<AppUser> {

    @JsonValue(jsonName = "user_id")
    private long id;

    @JsonValue(jsonName = "name")
    private String name;

    @JsonValue(jsonName = "login")
    private String login;

    @JsonValue(jsonName = "token")
    private String token;

    @JsonValue(jsonName = "role")
    private String role;

    @JsonValue(jsonName = "roles")
    private int[] roles;

    @JsonValue(jsonName = "password")
    private String password;

    @JsonValue(jsonName = "namespace_id")
    private String namespaceId;

    @JsonValue(jsonName = "client_name")
    private String clientName;

    @JsonValue(jsonName = "permissions")
    private LinkedHashMap<Permission, Boolean> permissions;

    @JsonValue(jsonName = "client_id")
    private long clientId;
    /**
     * Null means no preference has been set.
     */
    private Long preferredClientId;

    @JsonValue(jsonName = "password_expired")
    private boolean passwordExpired;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogin() {
        return login;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRole() {
        return role;
    }

    public int[] getRoles() {
        return roles;
    }

    public void setRoles(int[] roles) {
        this.roles = roles;
    }

    /**
     * A null or empty roles array gives false; otherwise the scan returns true at the first
     * matching entry.
     */
    public boolean isMaintainer() {
        if (roles == null) return false;
        for (int i : roles) {
            // 13 is the maintainer role id
            if (i == 13) return true;
        }
        return false;
    }

    public boolean canDisableAlarms() {
        return getPermission(Permission.ThingManage);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * A null or empty name falls back to login, which may itself be null.
     */
    public String getNameOrLogin() {
        return (name == null || name.isEmpty()) ? login : name;
    }

    public String getNamespaceId() {
        return namespaceId;
    }

    public String getClientName() {
        return clientName;
    }

    /**
     * The result is false when the map is null, the key is absent or the stored value is null;
     * these checks stop the final unboxing from throwing NullPointerException.
     */
    public boolean getPermission(Permission permission) {

        if (permissions == null) return false;
        if (!permissions.containsKey(permission) || permissions.get(permission) == null){
            return false;
        }
        return permissions.get(permission);
    }

    /**
     * Copies the argument, so later changes to the caller's map do not reach this user; a null
     * argument throws NullPointerException.
     */
    public void setPermissions(HashMap<Permission, Boolean> permissions) {
        this.permissions = new LinkedHashMap<>(permissions);
    }

    /**
     * Prefers the preferred id whenever it is set: with no preference and clientId 42 the result
     * is 42, and with preferred 7 it is 7 whatever clientId holds.
     */
    public long getPreferredClientId() {
        if (preferredClientId == null) return clientId;
        else return preferredClientId;
    }

    public void setPreferredClientId(Long clientId) {
        preferredClientId = clientId;
    }

    /**
     * With clientId 0 and preferred 7 this gives 7; with clientId 42 and preferred 7 it gives 42;
     * with clientId 0 and no preference it gives 0.
     */
    public long getClientId() {
        // A clientId of 0 is taken to mean no client id was given, so the preferred id is returned
        // instead when one has been set.
        return clientId == 0 && preferredClientId != null ? preferredClientId : clientId;
    }

    /**
     * userId and passwordExpired are unboxed into primitive fields, so null for either throws
     * NullPointerException after clientName, name and login are already set.
     */
    public void setSsoData(String clientName, String name, String login, Long userId, String namespaceId, Boolean passwordExpired, long clientId) {

        this.clientName = clientName;
        this.name = name;
        this.login = login;
        this.id = userId;
        this.namespaceId = namespaceId;
        this.passwordExpired = passwordExpired;
        this.clientId = clientId;

        SyosAPI.log.i("Client name: "+this.clientName);
        SyosAPI.log.i("User login: "+this.login);
        SyosAPI.log.i("User id: "+this.id);
        SyosAPI.log.i("User namespaceid: "+this.namespaceId);
        SyosAPI.log.i("User passEx: "+this.passwordExpired);
        SyosAPI.log.i("Client Id: "+this.clientId);
    }

    /**
     * Uses an empty map when no permissions are set, so every feature then maps to null; the
     * stored LinkedHashMap fits the HashMap parameter as it is.
     */
    public HashMap<String, Boolean> getAlarmFeaturesPermissions() { return getAlarmFeaturesPermissions(this.permissions == null ? new HashMap<Permission, Boolean>() : this.permissions); }
    /**
     * Keys come from each permission's getValue(). A permission missing from perm maps to null
     * rather than false, unlike getPermission.
     */
    public HashMap<String, Boolean> getAlarmFeaturesPermissions(HashMap<Permission, Boolean> perm) {
        Permission[] alarmFeaturePermissions = {Permission.FeatureCriticalTemperatureAlarm,Permission.FeatureMisconfiguredDefrostAlarm, Permission.FeatureTurnedOffAlarm, Permission.FeatureTemperatureAttentionAlarm, Permission.FeatureOpenDoorAlarm };
        HashMap<String, Boolean> featuresPerm = new HashMap<>();
        for (Permission p : alarmFeaturePermissions) {
            featuresPerm.put(p.getValue(), perm.get(p));
        }
        return featuresPerm;
    }

    public boolean isPasswordExpired() {
        return passwordExpired;
    }

    public boolean isAverageLastValueHighPriority(){
        return getPermission(Permission.FeatureAverageLastValueHighPriority);
    }

    public boolean isAverageLastValuePermission(){
        return getPermission(Permission.FeatureAverageLastValue);
    }

    public boolean isVehicles() {return getPermission(Permission.FeatureVehicles); }
}
