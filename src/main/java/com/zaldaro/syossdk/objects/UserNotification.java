/*
 * Holds one notification, either a mention or an alarm, with its store, section, module, ticket
 * and time, mapped to the JSON keys in its annotations. The display helpers format the time in the
 * default time zone and fall back from the module nickname to the formatted instance id. Other
 * helpers sort the notification by age into today, yesterday, or older than a week. Equality
 * depends only on id and type.
 */
package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.Utils;
import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Represents an user notification (mention or alarm).
 */
public class UserNotification extends StorableObject<UserNotification> {
    @JsonValue(jsonName = "client_id")
    private long clientId;
    @JsonValue(jsonName = "alarm_id")
    private int alarmId;
    @JsonValue(jsonName = "id")
    private int id;
    @JsonValue(jsonName = "thing_id")
    private int thingId;
    @JsonValue(jsonName = "store_id")
    private int storeId;
    @JsonValue(jsonName = "store_name")
    private String storeName;
    @JsonValue(jsonName = "section_name")
    private String sectionName;
    @JsonValue(jsonName = "module_instance_id")
    private String moduleInstanceId;
    @JsonValue(jsonName = "module_nickname")
    private String moduleNickname;
    @JsonValue(jsonName = "type")
    private String type;
    @JsonValue(jsonName = "is_checked")
    private Boolean isChecked;

    @JsonValue(jsonName = "mention_by_name")
    private String mentionByName;
    @JsonValue(jsonName = "ticket_id")
    private int ticketId;

    @JsonValue(jsonName = "time")
    private StoreMap.SMDate time;

    public long getClientId() {
        return clientId;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public int getId() {
        return id;
    }

    public int getThingId() {
        return thingId;
    }

    public String getMentionByName() {
        return mentionByName;
    }

    public String getModuleInstanceId() {
        return moduleInstanceId;
    }

    public String getFormattedModuleInstanceId() {
        return Utils.addSymbolsToInstance(moduleInstanceId,"-");
    }

    /**
     * A null or empty nickname falls back to the instance id after Utils.addSymbolsToInstance has
     * processed it with a dash.
     */
    public String getFormattedModuleNickname() {
        if(moduleNickname == null || moduleNickname.isEmpty()) {
            return getFormattedModuleInstanceId();
        }
        return moduleNickname;
    }

    public String getSectionName() {
        return sectionName;
    }

    public int getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public int getTicketId() {
        return ticketId;
    }

    /**
     * Returns only hours and minutes, or null when there is no time; getDate below also includes
     * the day, month and year.
     */
    public String getTime() {
        if(time == null)
            return null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        TimeZone tz = TimeZone.getDefault();
        simpleDateFormat.setTimeZone(tz);
        return simpleDateFormat.format(time.getTimestamp());
    }

    public String getDate() {
        if(time == null)
            return null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        TimeZone tz = TimeZone.getDefault();
        simpleDateFormat.setTimeZone(tz);
        return simpleDateFormat.format(time.getTimestamp());
    }

    public String getType() {
        return type;
    }

    /**
     * Compares without regard to case, so MENTION also matches; type must be non-null.
     */
    public boolean isMention() {
        return type.equalsIgnoreCase("mention");
    }

    public boolean isToday() {
        if(time == null)
            return false;
        return Utils.isToday(new Date(time.getTimestamp()));
    }

    public boolean isYesterday() {
        if(time == null)
            return false;
        return Utils.isYesterday(new Date(time.getTimestamp()));
    }

    /**
     * Unlike isToday and isYesterday, this needs time to be non-null. A week is 24 * 60 * 60 *
     * 1000 * 7 = 604,800,000 ms, which still fits in an int before the long comparison. A
     * notification exactly one week old does not count as old yet.
     */
    public boolean isOld() {
        long oneWeek = 24 * 60 * 60 * 1000 * 7;
        return new Date().getTime() - time.getTimestamp() > oneWeek;
    }

    /**
     * A missing is_checked value reads as unchecked.
     */
    public boolean isChecked() {
        return isChecked == null ? false : isChecked;
    }

    /**
     * Marks the notification as checked in local state; it only ever sets true.
     */
    public void setChecked() { this.isChecked = true; }

    /**
     * Two notifications are equal when both id and type match, so an alarm and a mention that
     * share an id stay distinct. hashCode uses the same two fields so the two methods stay
     * consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserNotification that = (UserNotification) o;
        return id == that.id && Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, type);
    }
}
