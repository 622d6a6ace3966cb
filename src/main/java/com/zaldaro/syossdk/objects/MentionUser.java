/*
 * Describes a user who can be mentioned in a ticket comment, with ids, login, email, phone and
 * display name read from JSON.
 */
package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

public class MentionUser extends StorableObject<MentionUser> {
    @JsonValue(jsonName = "user_id")
    private int id;
    @JsonValue(jsonName = "client_id")
    private int clientId;
    @JsonValue(jsonName = "login")
    private String login;
    @JsonValue(jsonName = "email")
    private String email;
    @JsonValue(jsonName = "phone")
    private String phone;
    @JsonValue(jsonName = "name")
    private String name;

    public int getId() {
        return id;
    }

    public int getClientId() {
        return clientId;
    }

    public String getLogin() {
        return login;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }
}
