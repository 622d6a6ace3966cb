/*
 * Describes one thing through the JSON keys named in its annotations: its identity and store,
 * temperature and humidity readings, defrost figures, product limits, its device and module,
 * display settings and related things. Most getters return fields unchanged. The others turn
 * numeric flags into booleans, cut product limits down to whole numbers, give fallback text for
 * missing values, or render the detection time. Temperatures are kept as strings and humidities as
 * Double, so a humidity can be null, while an int field that is never set stays 0.
 */
package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Represents the data of a single device/thing.
 */
public class ThingData extends StorableObject<ThingData> {

    @JsonValue(jsonName = "thing_id")
    private int thingId;
    @JsonValue(jsonName = "namespace_id")
    private String namespaceId;
    @JsonValue(jsonName = "instance_id")
    private String instanceId;
    @JsonValue(jsonName = "store_id")
    private int storeId;
    @JsonValue(jsonName = "temperature")
    private String temperature;
    @JsonValue(jsonName = "temperature_last")
    private String temperatureLast;
    @JsonValue(jsonName = "temperature_min")
    private String temperatureMin;
    @JsonValue(jsonName = "temperature_max")
    private String temperatureMax;
    @JsonValue(jsonName = "temperature_avg")
    private String temperatureAvg;
    @JsonValue(jsonName = "humidity_last")
    private Double humidityLast;
    @JsonValue(jsonName = "humidity")
    private Double humidity;
    @JsonValue(jsonName = "detect_time")
    private StoreMap.SMDate detectTime;
    @JsonValue(jsonName = "defrost_standard_frequency")
    private int defrostStandardFrequency;
    @JsonValue(jsonName = "defrost_average_duration")
    private int defrostAverageDuration;
    @JsonValue(jsonName = "product_temperature_min")
    private float productTemperatureMin;
    @JsonValue(jsonName = "product_temperature_max")
    private float productTemperatureMax;
    @JsonValue(jsonName = "product_humidity_min")
    private Double productHumidityMin;
    @JsonValue(jsonName = "product_humidity_max")
    private Double productHumidityMax;
    @JsonValue(jsonName = "product_name")
    private String productName;
    @JsonValue(jsonName = "product_range_name")
    private String productRangeName;
    @JsonValue(jsonName = "product_section")
    private String productSection;
    @JsonValue(jsonName = "device_id")
    private int deviceId;
    @JsonValue(jsonName = "device_namespace_id")
    private String deviceNamespaceId;
    @JsonValue(jsonName = "device_instance_id")
    private String deviceInstanceId;
    @JsonValue(jsonName = "settings")
    private Settings settings;
    /**
     * Kept as an int; isDeviceHasMotion treats only the value 1 as true.
     */
    @JsonValue(jsonName = "device_has_motion")
    private int deviceHasMotion;
    @JsonValue(jsonName = "other_things")
    private OtherThing[] otherThings;
    /**
     * Held as a string, unlike the int ids above.
     */
    @JsonValue(jsonName = "module_id")
    private String moduleId;
    @JsonValue(jsonName = "module_nickname")
    private String moduleNickname;
    @JsonValue(jsonName = "module_namespace_id")
    private String moduleNamespaceId;
    @JsonValue(jsonName = "module_instance_id")
    private String moduleInstanceId;
    @JsonValue(jsonName = "module_type")
    private String moduleType;

    public int getThingId() {
        return thingId;
    }

    public String getNamespaceId() {
        return namespaceId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public int getStoreId() {
        return storeId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getModuleInstanceId() {
        return moduleInstanceId;
    }

    public String getModuleType() {
        return moduleType;
    }

    /**
     * Uses the module nickname when one is present; otherwise joins the module namespace and
     * instance ids with a space. setModuleNickname changes what this returns.
     */
    public String getModuleNicknameOrInstance() {
        if(moduleNickname == null || moduleNickname.isEmpty()) {
            return moduleNamespaceId + " " + moduleInstanceId;
        }
        return moduleNickname;
    }

    public void setModuleNickname(String moduleNickname) {
        this.moduleNickname = moduleNickname;
    }

    public String getProductName() {
        return productName;
    }

    public float getProductTemperatureMin() {
        return productTemperatureMin;
    }

    public float getProductTemperatureMax() {
        return productTemperatureMax;
    }

    /**
     * The int cast truncates toward zero, so -2.7 gives -2 and 4.9 gives 4.
     */
    public String getProductTemperatureMinString() {
        return String.valueOf((int)productTemperatureMin);
    }

    public String getProductTemperatureMaxString() {
        return String.valueOf((int)productTemperatureMax);
    }


    public Double getProductHumidityMin() {
        return productHumidityMin;
    }

    public Double getProductHumidityMax() {
        return productHumidityMax;
    }

    /**
     * Returns a dash when no humidity limit is known; otherwise intValue truncates the value, so
     * 65.8 gives 65.
     */
    public String getProductHumidityMinString() {
        if(productHumidityMin == null) {
            return "-";
        }
        return String.valueOf(productHumidityMin.intValue());
    }

    public String getProductHumidityMaxString() {
        if(productHumidityMax == null) {
            return "-";
        }
        return String.valueOf(productHumidityMax.intValue());
    }


    public String getProductRangeName() {
        return productRangeName;
    }

    public String getProductSection() {
        return productSection;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getDeviceNamespaceId() {
        return deviceNamespaceId;
    }

    public String getDeviceInstanceId() {
        return deviceInstanceId;
    }

    public boolean isDeviceHasMotion() {
        return deviceHasMotion == 1;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getTemperatureLast() {
        return temperatureLast;
    }

    public String getTemperatureMin() {
        return temperatureMin;
    }

    public String getTemperatureMax() {
        return temperatureMax;
    }

    public String getTemperatureAvg() {
        return temperatureAvg;
    }

    /**
     * Returns 0 when no detection time is set, instead of failing.
     */
    public long getDetectTime() {
        if(detectTime == null)
            return 0;
        return detectTime.getTimestamp();
    }

    /**
     * Returns null when there is no detection time. Otherwise it measures the seconds from
     * detection until now. Below 60 it returns the bare count, so a detection 42 seconds ago gives
     * 42, and a detection time in the future gives a negative count. From 60 seconds on it returns
     * the full date and time in the default locale.
     */
    public String getFormattedDetectTime() {
        if(detectTime == null)
            return null;
        Date detectDate = new Date(detectTime.getTimestamp());
        Date nowDate = new Date();
        // Integer division drops the leftover milliseconds, so 59,999 ms counts as 59 seconds.
        long detectTime_s = (nowDate.getTime() - detectDate.getTime()) / 1000;
        if(detectTime_s < 60) { // Show seconds if detection time is too short
            return Long.toString(detectTime_s);
        }
        SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        return fmt.format(detectDate);
    }


    public int getDefrostStandardFrequency() {
        return defrostStandardFrequency;
    }

    public int getDefrostAverageDuration() {
        return defrostAverageDuration;
    }

    public Settings getSettings() {
        return settings;
    }

    public Double getHumidity() {
        return humidity;
    }

    public Double getHumidityLast() {
        return humidityLast;
    }

    /**
     * Display flags for the thing, each received as an int.
     */
    public static class Settings extends StorableObject<Settings> {

        @JsonValue(jsonName = "show_device_id")
        private int showDeviceId;
        @JsonValue(jsonName = "display_type_name")
        private int displayTypeName;
        @JsonValue(jsonName = "can_has_doors")
        private int canHasDoors;

        /**
         * Only 1 counts as true; 0 or any other value is false.
         */
        public boolean isShowDeviceId() {
            return showDeviceId == 1;
        }

        public boolean isDisplayTypeName() {
            return displayTypeName == 1;
        }

        /**
         * Unlike the other two flags, this one is returned as the raw int.
         */
        public int getCanHasDoors() {
            return canHasDoors;
        }
    }

    /**
     * A related thing listed under other_things, with its id and a motion-sensor flag in which
     * only 1 counts as true.
     */
    public static class OtherThing extends StorableObject<OtherThing> {

        @JsonValue(jsonName = "has_motion_sensor")
        private int hasMotionSensor;
        @JsonValue(jsonName = "thing_id")
        private int thingId;

        public int getThingId() {
            return thingId;
        }

        public boolean hasMotionSensor() {
            return hasMotionSensor == 1;
        }
    }

    /**
     * Returns the array as stored; null stays null, so callers must check before they loop over
     * it.
     */
    public OtherThing[] getOtherThings() {
        if(otherThings == null) {
            return null;
        }
        return otherThings;
    }


}
