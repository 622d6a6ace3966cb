/*
 * Models a device record as nested objects whose fields carry @JsonValue key names. The top level
 * holds client, store, module and type strings, a manuf_info block with its own configuration and
 * release_info blocks, a last_data block and a client_history array. Every class here extends
 * StorableObject, parameterised with itself. Timestamps are wrapped in JSONDate objects under the
 * key "v", and the date getters unwrap them, turning an absent wrapper into 0. No setters are
 * declared, so nothing in these classes writes their fields.
 */
package com.sellavia.beacon;

import com.sellavia.beacon.restapi.JsonValue;
import com.sellavia.beacon.restapi.StorableObject;

public class DeviceInfo  extends StorableObject<DeviceInfo>{

    /**
     * Holds a timestamp under the key "v" rather than as a bare number; each date getter in this
     * file calls getTimestamp on it after a null check.
     */
    public static class JSONDate extends StorableObject<JSONDate> {

        /**
         * A primitive long, so a wrapper whose "v" was never filled reads as 0.
         */
        @JsonValue(jsonName = "v")
        private long timestamp;

        public long getTimestamp() {
            return timestamp;
        }

    }

    /**
     * Holds the most recent reading reported for the device, under the top-level key last_data.
     */
    public static class LastData extends StorableObject<LastData> {

        /**
         * A primitive int, so an unfilled battery reads as 0, the same as a real zero.
         */
        @JsonValue(jsonName = "battery")
        private int battery;

        @JsonValue(jsonName = "detect_time")
        private JSONDate detectTime;

        public int getBattery() {
            return battery;
        }

        /**
         * Unwraps detectTime, giving 0L when detect_time is absent, so the boxed result is never
         * null but an absent time can't be told apart from a zero timestamp.
         */
        public Long getDetectTime() { return detectTime != null ? detectTime . getTimestamp() : 0L;
        }

    }

    @JsonValue(jsonName = "client_name")
    private String clientName;

    public String getClientName() {
        return clientName;
    }

    @JsonValue(jsonName = "store_name")
    private String storeName;

    @JsonValue(jsonName = "module_name")
    private String moduleName;

    /**
     * Stored as deviceType in Java but bound to the plain JSON key "type".
     */
    @JsonValue(jsonName = "type")
    private String deviceType;

    public String getStoreName() {
        return storeName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Groups factory data: manufacture date, factory, product type, firmware, battery level, rssi,
     * MAC address and the nested configuration and release info blocks.
     */
    public static class ManufInfo extends StorableObject<ManufInfo> {

        /**
         * Every setting is a boxed Integer, so an absent key stays null and can be told apart from
         * a value of 0.
         */
        public static class Configuration extends StorableObject<Configuration> {

            @JsonValue(jsonName = "advertisement_interval")
            private Integer advertisementInterval;

            @JsonValue(jsonName = "tx_power")
            private Integer txPower;

            @JsonValue(jsonName = "lsm303_enabled")
            private Integer lsm303Enabled;

            @JsonValue(jsonName = "tmp117_enabled")
            private Integer tmp117Enabled;

            @JsonValue(jsonName = "datalog_enabled")
            private Integer datalogEnabled;

            @JsonValue(jsonName = "encryption_enabled")
            private Integer encryptionEnabled;

            @JsonValue(jsonName = "si7060_enabled")
            private Integer si7060Enabled;

            @JsonValue(jsonName = "memory_enabled")
            private Integer memoryEnabled;

            @JsonValue(jsonName = "advertisement_power_interval")
            private Integer advertisementPowerInterval;

            @JsonValue(jsonName = "modified_door_counter")
            private Integer modifiedDoorCounter;

            @JsonValue(jsonName = "use_external_temp_sensor")
            private Integer useExternalTempSensor;

            /**
             * These raw getters return null for any setting that was not filled; unboxing the
             * result without a check throws NullPointerException.
             */
            public Integer getAdvertisementInterval() { return advertisementInterval; }

            public Integer getTxPower() { return txPower; }

            public Integer getLsm303Enabled() { return lsm303Enabled; }

            public Integer getTmp117Enabled() { return tmp117Enabled; }

            public Integer getDatalogEnabled() { return datalogEnabled; }

            public Integer getEncryptionEnabled() { return encryptionEnabled; }

            public Integer getSi7060Enabled() { return si7060Enabled; }

            public Integer getMemoryEnabled() { return memoryEnabled; }

            public Integer getAdvertisementPowerInterval() { return advertisementPowerInterval; }

            public Integer getModifiedDoorCounter() { return modifiedDoorCounter; }

            public Integer getUseExternalTempSensor() { return useExternalTempSensor; }

            /**
             * Each ...String getter maps null to "" and any value to its decimal text, for example
             * 20 gives "20", -4 gives "-4" and a missing advertisement_interval gives "".
             */
            public String getAdvertisementIntervalString() { return advertisementInterval == null ? "" : advertisementInterval.toString(); }

            public String getTxPowerString() { return txPower == null ? "" : txPower.toString(); }

            public String getLsm303EnabledString() { return lsm303Enabled == null ? "" : lsm303Enabled.toString(); }

            public String getTmp117EnabledString() { return tmp117Enabled == null ? "" : tmp117Enabled.toString(); }

            public String getDatalogEnabledString() { return datalogEnabled == null ? "" : datalogEnabled.toString(); }

            public String getEncryptionEnabledString() { return encryptionEnabled == null ? "" : encryptionEnabled.toString(); }

            public String getSi7060EnabledString() { return si7060Enabled == null ? "" : si7060Enabled.toString(); }

            public String getMemoryEnabledString() { return memoryEnabled == null ? "" : memoryEnabled.toString(); }

            public String getAdvertisementPowerIntervalString() { return advertisementPowerInterval == null ? "" : advertisementPowerInterval.toString(); }

            public String getModifiedDoorCounterString() { return modifiedDoorCounter == null ? "" : modifiedDoorCounter.toString();
            }

            public String getUseExternalTempSensorString() { return useExternalTempSensor == null ? "" : useExternalTempSensor.toString();
            }
        }

        /**
         * Holds the release date and the order identifiers under the key release_info.
         */
        public static class ReleaseInfo extends StorableObject<ReleaseInfo> {

            @JsonValue(jsonName = "released_at")
            private JSONDate releaseDate;

            @JsonValue(jsonName = "customer_order_number")
            private String customerOrderNumber;

            @JsonValue(jsonName = "production_order_number")
            private String productionOrderNumber;

            @JsonValue(jsonName = "order_code")
            private String orderCode;

            /**
             * Follows the same rule as the other date getters: 0L when released_at is absent.
             */
            public Long getReleaseDate() { return releaseDate != null ? releaseDate.getTimestamp() : 0L;
            }

            public String getCustomerOrderNumber() { return customerOrderNumber;
            }

            public String getProductionOrderNumber() { return productionOrderNumber;
            }

            public String getOrderCode() {return orderCode;
            }
        }


        /**
         * Stays null when manufacture_date is absent, which the getter below checks before
         * unwrapping.
         */
        @JsonValue(jsonName = "manufacture_date")
        private JSONDate manufactureDate;

        /**
         * Like the other date getters, this gives 0 when manufacture_date is absent.
         */
        public Long getManufactureDate() {
            return manufactureDate != null ? manufactureDate . getTimestamp() : 0L;
        }

        @JsonValue(jsonName = "factory_name")
        private String factoryName;

        public String getFactoryName() {
            return factoryName;
        }

        @JsonValue(jsonName = "product_type")
        private String productType;

        public String getProductType() {
            return productType;
        }

        @JsonValue(jsonName = "firmware_version")
        private String firmwareVersion;

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        /**
         * Both battery_level and rssi are primitive ints, so missing values read as 0 rather than
         * null.
         */
        @JsonValue(jsonName = "battery_level")
        private int batteryLevel;

        @JsonValue(jsonName = "rssi")
        private int rssi;


        public int getBatteryLevel() {
            return batteryLevel;
        }

        public int getRssi() {
            return rssi;
        }

        @JsonValue(jsonName = "mac_address")
        private String macAddress;

        public String getMacAddress() {
            return macAddress;
        }

        /**
         * May be null when the configuration key is absent, so callers must check it before using
         * its getters.
         */
        @JsonValue(jsonName = "configuration")
        private Configuration configuration;

        public Configuration getConfiguration() {
            return configuration;
        }

        @JsonValue(jsonName = "release_info")
        private ReleaseInfo releaseInfo;

        public ReleaseInfo getReleaseInfo() {
            return releaseInfo;
        }
    }

    /**
     * One entry of the device's client history: client id, client name and a date.
     */
    public static class ClientHistory extends StorableObject<ClientHistory> {

        @JsonValue(jsonName = "client_id")
        private int clientId;

        public int getClientId() {
            return clientId;
        }

        @JsonValue(jsonName = "client_name")
        private String clientName;

        public String getClientName() {
            return clientName;
        }

        /**
         * Kept as a plain String and never parsed, unlike the JSONDate timestamps elsewhere in
         * this class.
         */
        @JsonValue(jsonName = "date")
        private String date;

        public String getDate() {
            return date;
        }

    }

    /**
     * Read from manuf_info but returned by getManufacturingInfo; stays null when the block is
     * absent.
     */
    @JsonValue(jsonName = "manuf_info")
    private ManufInfo manufInfo;

    public ManufInfo getManufacturingInfo() { return manufInfo; }

    @JsonValue(jsonName = "last_data")
    private LastData lastData;

    public LastData getLastData() {
        return lastData;
    }


    /**
     * Stays null unless filled, and getClientHistory returns this same array, so edits by a caller
     * change it here too.
     */
    @JsonValue(jsonName = "client_history")
    private ClientHistory[] clientHistory;

    public ClientHistory[] getClientHistory() {
        return clientHistory;
    }

}
