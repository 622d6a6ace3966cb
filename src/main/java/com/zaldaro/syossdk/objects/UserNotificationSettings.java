/*
 * Holds four on/off notification preferences mapped to JSON keys; setSetting can change each one
 * by its JSON key name.
 */
package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

public class UserNotificationSettings extends StorableObject<UserNotificationSettings> {

    @JsonValue(jsonName = "ticket_mention")
    private boolean ticketMention;
    @JsonValue(jsonName = "break_ticket")
    private boolean breakTicket;
    @JsonValue(jsonName = "open_door_alarm")
    private boolean openDoorAlarm;
    @JsonValue(jsonName = "gateway_nodata")
    private boolean gatewayNodata;

    /**
     * Public no-argument constructor; every flag stays false until it is set.
     */
    public UserNotificationSettings() { }

    public boolean isTicketMentionEnabled() {
        return ticketMention;
    }

    public boolean isBreakTicketEnabled() {
        return breakTicket;
    }

    public boolean isOpenDoorAlarmEnabled() {
        return openDoorAlarm;
    }

    public boolean isGatewayNodata() {
        return gatewayNodata;
    }

    /**
     * Matches setting against the same key strings the JSON annotations use and updates that flag.
     * An unrecognized key changes nothing, and a null key throws when equals is called on it.
     */
    public void setSetting(String setting, boolean val){
        if(setting.equals("ticket_mention")){
            ticketMention = val;
        }else if(setting.equals("break_ticket")){
            breakTicket = val;
        }else if(setting.equals("open_door_alarm")){
            openDoorAlarm = val;
        }else if(setting.equals("gateway_nodata")){
            gatewayNodata = val;
        }
    }

}
