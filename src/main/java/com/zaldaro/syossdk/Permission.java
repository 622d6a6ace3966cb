/*
 * Pairs each permission and feature flag constant with its string value. getValue returns the
 * string, and fromValue finds the constant for a given string.
 */
package com.zaldaro.syossdk;

public enum Permission {

    DeviceManage("device_manage"),
    ClientManage("client_manage"),
    CompanyManage("company_manage"),
    InstallManage("install_manage"),
    ModuleManage("module_manage"),
    ProductManage("product_manage"),
    RegionManage("region_manage"),
    SectionManage("section_manage"),
    StoreManage("store_manage"),
    TemprangeManage("temprange_manage"),
    ThingManage("thing_manage"),
    UserEdit("user_edit"),
    UserList("user_list"),
    UserCreate("user_create"),
    FeatureStoreType("feature_store_type"),
    FeatureStoreMap("feature_store_map"),
    FeatureCompanyTaxonomy("feature_company_taxonomy"),
    FeatureRegionTaxonomy("feature_region_taxonomy"),
    FeatureModuleThing_1x1("feature_module_thing_1x1"),
    /**
     * This value contains an uppercase N, unlike the others; fromValue matching is case-sensitive,
     * so only this exact spelling maps to the constant.
     */
    FeatureModuleThing_1xN("feature_module_thing_1xN"),
    FeatureLogicTaxonomySimple("feature_logic_taxonomy_simple"),
    FeatureLogicTaxonomyFull("feature_logic_taxonomy_full"),
    AccessNodeServiceFunctions("access_node_service_functions"),
    FeatureServiceOrderLocal("feature_service_order_local"),
    FeatureCriticalTemperatureAlarm("feature_critical_temperature_alarm"),
    FeatureMisconfiguredDefrostAlarm("feature_misconfigured_defrost_alarm"),
    FeatureTurnedOffAlarm("feature_turned_off_alarm"),
    FeatureTemperatureAttentionAlarm("feature_temperature_attention_alarm"),
    FeatureOpenDoorAlarm("feature_open_door_alarm"),
    FeatureAverageLastValue("feature_average_last_value"),
    FeatureAverageLastValueHighPriority("feature_average_last_value_high_priority"),
    FeatureGrossHistoryReport("feature_gross_history_report"),
    FeatureVehicles("feature_vehicles");

    /**
     * Exact string for the constant and the only thing fromValue compares against.
     */
    private final String value;

    Permission(String value){
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Scans all constants in declaration order using String.equals. An unknown, differently cased
     * or null value returns null instead of throwing, so callers must check the result.
     */
    public static Permission fromValue(String value) {
        for (Permission permission: Permission.values()) {
            if (permission.value.equals(value)) {
                return permission;
            }
        }

        return null;
    }
}
