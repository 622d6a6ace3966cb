/*
 * Maps each permission constant to its lowercase string value and back. fromValue does a
 * case-sensitive linear scan and returns null when no value matches, including for a null
 * argument.
 */
package com.sellavia.beacon;

public enum Permission {
    DeviceManage("device_manage"),
    DeviceManageExtended("device_manage_extended"),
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
     * The value keeps an uppercase "N", so "feature_module_thing_1xn" does not match.
     */
    FeatureModuleThing_1xN("feature_module_thing_1xN"),
    FeatureLogicTaxonomySimple("feature_logic_taxonomy_simple"),
    FeatureLogicTaxonomyFull("feature_logic_taxonomy_full"),
    /**
     * Lookups use the string value, not the constant name, so the two are spelled differently
     * without effect.
     */
    AccessNodeSeviceFunctions("access_node_service_functions"),
    ;

    private String value;

    Permission(String val) {
        this.value = val;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the first constant whose value equals val exactly, or null.
     */
    static public Permission fromValue(String val) {
        for (final Permission el : values()) {
            if (el.value.equals(val)) return el;
        }
        return null;
    }
}
