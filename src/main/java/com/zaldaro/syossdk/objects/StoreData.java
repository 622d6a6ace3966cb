/*
 * Holds a store's id, name, deleted flag, company id, company name, company icon and nested type
 * settings, with each field tagged with a JSON key name. The icon is the only field with a setter.
 */
package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

public class StoreData extends StorableObject<StoreData> {

    @JsonValue(jsonName = "type_settings")
    private TypeSettings typeSettings;

    /**
     * The -1 start value remains whenever no id is assigned, so it can be told apart from a real
     * id of 0.
     */
    @JsonValue(jsonName = "store_id")
    private int storeId = -1;

    @JsonValue(jsonName = "name")
    private String name;

    @JsonValue(jsonName = "deleted")
    private boolean isDeleted;

    @JsonValue(jsonName = "company_id")
    private int companyId;

    @JsonValue(jsonName = "company_name")
    private String companyName;

    /**
     * Starts as an empty string, so getCompanyIcon returns "" rather than null until a value is
     * assigned.
     */
    @JsonValue(jsonName = "company_icon")
    private String company_icon = "";


    public TypeSettings getTypeSettings() { return typeSettings; }

    public int getStoreId() {
        return storeId;
    }

    public String getName() { return name; }

    public boolean isDeleted() {
        return isDeleted;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyIcon() {
        return company_icon;
    }

    public void setCompanyIcon(String icon) {
        this.company_icon = icon;
    }

    public static class TypeSettings extends StorableObject<TypeSettings> {
        @JsonValue(jsonName = "dynamic_position")
        private Boolean dynamicPosition;

        /**
         * dynamicPosition is a boxed Boolean so a missing value can stay null; null reads as
         * false, which StoreEquipmentData.isVehicle depends on.
         */
        public boolean isDynamicPosition() { return (dynamicPosition == null ? false : dynamicPosition); }
    }

}
