/*
 * Describes a ticket reason: its id, name and type and the status values it leads to, all mapped
 * to JSON keys, plus observations, which have no annotation and are set only locally.
 */
package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

/**
 * Ticket reason, contains name, type, id and the statuses it leads to.
 */
public class TicketReason extends StorableObject<TicketReason> {

    @JsonValue(jsonName = "reason_id")
    private int id;
    @JsonValue(jsonName = "name")
    private String name;
    @JsonValue(jsonName = "reason_type")
    private String type;
    @JsonValue(jsonName = "new_status")
    private int newStatus;
    @JsonValue(jsonName = "new_local_service_order_status")
    private int newLocalServiceOrderStatus;
    private String observations;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNewStatus() {
        return newStatus;
    }

    /**
     * Overwrites the status that came from JSON, so getNewStatus returns this value from then on.
     */
    public void setNewStatus(int newStatus) {
        this.newStatus = newStatus;
    }

    public String getType() {
        return type;
    }

    public int getNewLocalServiceOrderStatus() {
        return newLocalServiceOrderStatus;
    }

    public String getObservations() {
        return observations;
    }

    /**
     * Observations have no JSON key, so they stay null until this is called.
     */
    public void setObservations(String observations) {
        this.observations = observations;
    }
}
