/*
 * Fetches store alarm information through SyosAPI and StoreManager, and reports the result or
 * failure of each request by looping over the inherited callbacks delegates. The store-map path
 * first resolves feature permissions and downloads a StoreMap. It then sorts each sensor into one
 * of the nine buckets of the shared static alarmData array, drops buckets whose feature flag is
 * denied, and sends both the buckets and the map. The count path instead works on StoreManager's
 * current store map and builds fresh buckets, while the list path refills one bucket with
 * per-module sensor rows. Module types, permissions and a running flag persist as instance state
 * between calls.
 */
package com.zaldaro.syossdk;

import android.util.Log;

import com.zaldaro.syossdk.cache.SensorCacheManager;
import com.zaldaro.syossdk.objects.ClientModuleType;
import com.zaldaro.syossdk.objects.StoreData;
import com.zaldaro.syossdk.objects.StoreEquipmentData;
import com.zaldaro.syossdk.objects.StoreMap;
import com.zaldaro.syossdk.restapi.ApiException;
import com.zaldaro.syossdk.restapi.ApiMethod;
import com.zaldaro.syossdk.restapi.MCCBManager;
import com.zaldaro.syossdk.restapi.PartialAsyncResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * MainDataManager: download alarm data, alarm count, store map.
 */
public class MainDataManager extends MCCBManager<MainDataManagerDelegate> {

    /**
     * One sensor row for display, with its fields written directly by the enclosing manager while
     * it walks a store map, since the class has no setters. sensorId, sectionName, temperature,
     * isHasHumidity and humidity are filled only by parseStoreMapForAlarmsList, so rows built by
     * getStoreMap leave them null or false.
     */
    public static class SensorAlarmData {
        private int id;
        private String description;
        private String instanceId;
        private String deviceInstanceId;
        private String alarmType;
        private boolean _isDoor;
        private String disableAlarmStatus;
        private String sensorId;
        private String sectionName;
        private String temperature;
        private boolean isHasHumidity;
        private String humidity;

        public int getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }

        public String getInstanceId() {
            return instanceId;
        }

        public String getDeviceInstanceId() { return deviceInstanceId; }

        public String getAlarmType() {
            return alarmType;
        }

        public boolean isDoor() {
            return _isDoor;
        }

        public String getDisableAlarmStatus() {
            return disableAlarmStatus;
        }

        /**
         * The color is derived from the stored alarm type on every call rather than kept as a
         * field.
         */
        public String getAlarmColor() {
            return Utils.getAlarmColor(alarmType);
        }

        public String getSensorId() { return sensorId; }

        public String getSectionName() { return sectionName; }

        public String getTemperature() { return temperature; }

        public boolean isHasHumidity() { return isHasHumidity; }

        public String getHumidity() { return humidity; }
    }

    /**
     * Groups the sensors of one store module that fall into the same alarm bucket; a module with
     * sensors in several buckets gets one of these in each bucket. moduleNickname is set only on
     * the list path.
     */
    public static class ModuleAlarmsData {
        private String instanceId;
        private int storeId;
        private String moduleNickname;
        private String moduleType;
        private ArrayList<SensorAlarmData> sensors;

        public String getInstanceId() {
            return instanceId;
        }

        public String getModuleType() {
            return moduleType;
        }

        public String getModuleNickname() {
            return moduleNickname;
        }

        /**
         * Returns a new array on each call, so changing it leaves the stored list alone; both
         * places that create an instance set sensors to a new list first.
         */
        public SensorAlarmData[] getSensors() {
            return sensors.toArray(new SensorAlarmData[0]);
        }
    }

    /**
     * One alarm bucket: a fixed type key and display color, an optional featureName that gates it
     * behind a permission, a sensor count and the modules that hold its sensors. An empty
     * featureName means the bucket is shown whatever the permissions say.
     */
    public static class AlarmData {
        private final String type;
        private final String color;
        private String featureName = "";
        private int count = 0;
        private ModuleAlarmsData[] modulesAlarmData = new ModuleAlarmsData[0];

        public AlarmData(String type, String color) {
            this.type = type;
            this.color = color;
        }

        public AlarmData(String type, String color, String featureName) {
            this.type = type;
            this.color = color;
            this.featureName = featureName;
        }

        public String getType() {
            return type;
        }

        public String getColor() {
            return color;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int value) {
            count = value;
        }

        /**
         * Private, so counting happens only while the manager parses a store map; outside callers
         * can still overwrite the value through setCount.
         */
        private void increment() {
            count++;
        }

        public ModuleAlarmsData[] getModulesAlarmData() {
            return modulesAlarmData;
        }

        /**
         * Replaces the whole array with the working list the parser rebuilt; the parser copies the
         * old array into a list, appends, and writes it back after every sensor.
         */
        private void updateModulesAlarmData(ArrayList<ModuleAlarmsData> data) {
            modulesAlarmData = data.toArray(new ModuleAlarmsData[0]);
        }

        /**
         * Clears count and modules before a new parse so sensors from the previous store map are
         * not counted twice.
         */
        private void resetData() {
            count = 0;
            modulesAlarmData = new ModuleAlarmsData[0];
        }
    }

    /**
     * Shared buckets filled by getStoreMap and, one entry at a time, by
     * parseStoreMapForAlarmsList. Every lookup scans this array by type and stops at the first
     * match, and this order is the order in which delegates receive the buckets. Being static, its
     * contents persist across calls.
     */
    public static final AlarmData[] alarmData = new AlarmData[] {
            new AlarmData("break", "#F20606"),
            new AlarmData("critical_temperature", "#914800", "feature_critical_temperature_alarm"),
            new AlarmData("defrost", "#D97616", "feature_misconfigured_defrost_alarm"),
            new AlarmData("temperature_attention", "#FBBD08", "feature_temperature_attention_alarm"),
            new AlarmData("open_door", "#C9A129"),
            new AlarmData("turned_off", "#000000", "feature_turned_off_alarm"),
            new AlarmData("offline", "#ABABB1"),
            new AlarmData("no_alarms", "#21BA45"),
            new AlarmData("alarm_disabled", "#F20606"),
    };

    private ClientFeature[] clientFeatures = null;
    private Map<String, Boolean> clientFeaturesMap = new HashMap<>();
    /**
     * Feature-permission flags keyed by feature name, replaced whenever permissions are fetched
     * and read by both filters; a name with no entry does not hide a bucket.
     */
    private Map<String, Boolean> permissions = new HashMap<>();
    /**
     * Set by each successful getClientModuleTypes request and read by getModuleTypeURLString; null
     * until the first such request succeeds.
     */
    public ClientModuleType[] moduleTypes = null;
    /**
     * Set while a getStoreMap request is in flight, so a second call returns at once instead of
     * resetting the shared buckets mid-parse; the success, lookup-failure and error paths clear
     * it.
     */
    private boolean isRunningGetStoreMap = false;

    // SINGLETON
    private static volatile MainDataManager instance = null;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads that both saw null from
     * creating two managers.
     */
    public static MainDataManager getInstance() {
        if (instance == null) {
            synchronized (MainDataManager.class) {
                if (instance == null) {
                    instance = new MainDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears every shared bucket, dropping the previous store's counts and module lists.
     */
    private void resetAlarmData() {
        for (AlarmData data: alarmData) {
            data.resetData();
        }
    }

    /**
     * Adds one to the first bucket whose type equals alarmType; an unknown type changes nothing.
     */
    private void incrementAlarmsCount(String alarmType) {
        for (AlarmData data: alarmData) {
            if (data.type.equals(alarmType)) {
                data.increment();
                break;
            }
        }
    }

    private void updateAlarmsData(String alarmType) {
        for (AlarmData data: alarmData) {
            if (data.type.equals(alarmType)) {
                data.increment();
                break;
            }
        }
    }

    /**
     * Loads the full store map for one store once feature permissions are known. If the current
     * user's permission map lacks the FeatureCriticalTemperatureAlarm value, permissions are
     * fetched first and the map is requested only after they arrive. If that fetch fails, only the
     * stack trace is printed and the delegates are not called here.
     */
    public synchronized void getMainData(final long start_timestamp, final int store_id) {
        permissions = AuthManager.getInstance().getCurrentUser().getAlarmFeaturesPermissions();
        if (!permissions.containsValue(Permission.FeatureCriticalTemperatureAlarm)) {
            SyosAPI.getPermissions(Permission.values()).execute(new PartialAsyncResult<HashMap<Permission, Boolean>>() {
                @Override
                public void success(HashMap<Permission, Boolean> result, ApiMethod<HashMap<Permission, Boolean>> method) {
                    // The permissions derived from the server reply are stored before the map is
                    // loaded, so the filter at the end of getStoreMap sees them.
                    permissions = AuthManager.getInstance().getCurrentUser().getAlarmFeaturesPermissions(result);
                    getStoreMap(store_id);
                }

                @Override
                public boolean error(Exception e, ApiMethod<HashMap<Permission, Boolean>> method) {
                    e.printStackTrace();

                    return super.error(e, method);
                }
            });
        } else {
            getStoreMap(store_id);
        }
    }


    /**
     * Same permission step as the single-store overload, but it ends in an alarm-count request for
     * the given stores instead of a store map.
     */
    public synchronized void getMainData(final int[] storeIds) {
        permissions = AuthManager.getInstance().getCurrentUser().getAlarmFeaturesPermissions();
        if (!permissions.containsValue(Permission.FeatureCriticalTemperatureAlarm)) {
            SyosAPI.getPermissions(Permission.values()).execute(new PartialAsyncResult<HashMap<Permission, Boolean>>() {
                @Override
                public void success(HashMap<Permission, Boolean> result, ApiMethod<HashMap<Permission, Boolean>> method) {
                    permissions = AuthManager.getInstance().getCurrentUser().getAlarmFeaturesPermissions(result);
                    getAlarmsCount(storeIds);
                }

                @Override
                public boolean error(Exception e, ApiMethod<HashMap<Permission, Boolean>> method) {
                    e.printStackTrace();

                    return super.error(e, method);
                }
            });
        } else {
            getAlarmsCount(storeIds);
        }
    }

    /**
     * Counts arrive as a map from string key to count and go to every delegate unchanged; a
     * failure goes to onMainDataError before the base handler runs.
     */
    public void getAlarmsCount(int[] storeIds) {
        SyosAPI.getAlarmsCount(storeIds).execute(new PartialAsyncResult<Map<String, Integer>>() {
            @Override
            public void success(Map<String, Integer> result, ApiMethod<Map<String, Integer>> method) {
                for (MainDataManagerDelegate callback: callbacks) {
                    callback.onGetAlarmsCount(result);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<Map<String, Integer>> method) {
                for (MainDataManagerDelegate callback: callbacks) {
                    callback.onMainDataError(e);
                }

                return super.error(e, method);
            }
        });
    }

    /**
     * Asks the server for a store-map report only when userPlatform equals "iOS"; for any other
     * value it returns with no request and no callback, and a null userPlatform throws.
     */
    public void getStoreMap(int storeId, String userPlatform) {
        if (!userPlatform.equals("iOS")) {
            return;
        }

        SyosAPI.reportGetStoreMap(storeId).execute(new PartialAsyncResult<String>() {
            @Override
            public void success(String result, ApiMethod<String> method) {
                for (MainDataManagerDelegate callback: callbacks) {
                    callback.onStoreMapLoad(result);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<String> method) {
                for (MainDataManagerDelegate callback: callbacks) {
                    callback.onMainDataError(e);
                }

                return super.error(e, method);
            }
        });
    }

    /**
     * Returns the image URL of the first module type whose typeId matches, built by prefixing
     * Utils.HOST_URL, or null when none matches. moduleTypes must already be set by one of the
     * getClientModuleTypes requests, because the loop does not check it for null.
     */
    public String getModuleTypeURLString(int typeId) {
        for (ClientModuleType item: moduleTypes) {
            if (item.getTypeId() == typeId) {
                return Utils.HOST_URL + item.getImageAddress();
            }
        }

        return null;
    }

    /**
     * Loads module types first so icon URLs can be resolved through getModuleTypeURLString, then
     * starts the normal getStoreMap(int) flow; if the type request fails, no delegate is told and
     * no map is loaded.
     */
    public void getStoreMapWithFridgeIcons(final int storeId) {
        SyosAPI.getClientModuleTypes().execute(new PartialAsyncResult<ClientModuleType[]>() {
            @Override
            public void success(ClientModuleType[] result, ApiMethod<ClientModuleType[]> method) {
                moduleTypes = result;
                getStoreMap(storeId);
            }

            @Override
            public boolean error(Exception e, ApiMethod<ClientModuleType[]> method) {
                return super.error(e, method);
            }
        });
    }

    /**
     * Chains two requests: module types, then health data for the stores, alarm type filter and
     * deviceOnly flag. The health request starts only after the types arrive, so moduleTypes is
     * current when delegates get onGetEquipmentsHealthData; a failure in either step is logged and
     * sent to onMainDataError.
     */
    public void getEquipmentsHealthData(int[] storeIds, final String alarmType, final boolean deviceOnly) {
        SyosAPI.getClientModuleTypes().execute(new PartialAsyncResult<ClientModuleType[]>() {
            @Override
            public void success(ClientModuleType[] result, ApiMethod<ClientModuleType[]> method) {
                moduleTypes = result;
                SyosAPI.getEquipmentsHealthData(storeIds, alarmType, deviceOnly).execute(new PartialAsyncResult<StoreEquipmentData[]>() {
                    @Override
                    public void success(StoreEquipmentData[] result, ApiMethod<StoreEquipmentData[]> method) {
                        for (MainDataManagerDelegate callback: callbacks) {
                            callback.onGetEquipmentsHealthData(result, alarmType);
                        }
                    }

                    @Override
                    public boolean error(Exception e, ApiMethod<StoreEquipmentData[]> method) {
                        Log.d("MainDataManager", "getEquipmentsHealthData error: " + e.getLocalizedMessage());
                        for (MainDataManagerDelegate callback: callbacks) {
                            callback.onMainDataError(e);
                        }

                        return super.error(e, method);
                    }
                });
            }

            @Override
            public boolean error(Exception e, ApiMethod<ClientModuleType[]> method) {
                Log.d("MainDataManager", "getClientModuleTypes error: " + e.getLocalizedMessage());
                for (MainDataManagerDelegate callback: callbacks) {
                    callback.onMainDataError(e);
                }

                return super.error(e, method);
            }
        });
    }

    /**
     * Same two-step chain as getEquipmentsHealthData, but backed by SensorCacheManager with the
     * same three arguments as the key, and reported through onGetAlarmsCountAndHealthData.
     */
    public void getAlarmsCountAndHealthData(int[] storeIds, final String alarmType, final boolean deviceOnly) {
        // FIRST: try to get cached data
        StoreEquipmentData[] cachedData = SensorCacheManager.getInstance()
                .getCachedSensorData(storeIds, alarmType, deviceOnly);
        // On a cache hit the delegates are called at once, before this method returns, and
        // moduleTypes keeps whatever value it had.
        if (cachedData != null) {
            Log.d("MainDataManager", "Using cached sensor data - stores: " + storeIds.length);
            
            // Return cached data immediately
            for (MainDataManagerDelegate callback : callbacks) {
                callback.onGetAlarmsCountAndHealthData(cachedData, alarmType);
            }
            return;
        }
        
        // SECOND: no cache, fetch from API
        SyosAPI.getClientModuleTypes().execute(new PartialAsyncResult<ClientModuleType[]>() {
            @Override
            public void success(ClientModuleType[] result, ApiMethod<ClientModuleType[]> method) {
                moduleTypes = result;
                SyosAPI.getEquipmentsHealthData(storeIds, alarmType, deviceOnly).execute(new PartialAsyncResult<StoreEquipmentData[]>() {
                    @Override
                    public void success(StoreEquipmentData[] result, ApiMethod<StoreEquipmentData[]> method) {
                        // CACHE the result
                        SensorCacheManager.getInstance().cacheSensorData(storeIds, alarmType, deviceOnly, result);
                        
                        // The result has just been cached under the same stores, type and flag
                        // that the lookup at the top uses, before any delegate runs.
                        for (MainDataManagerDelegate callback: callbacks) {
                            callback.onGetAlarmsCountAndHealthData(result, alarmType);
                        }
                    }

                    @Override
                    public boolean error(Exception e, ApiMethod<StoreEquipmentData[]> method) {
                        Log.d("MainDataManager", "getEquipmentsHealthData error: " + e.getLocalizedMessage());
                        for (MainDataManagerDelegate callback: callbacks) {
                            callback.onMainDataError(e);
                        }

                        return super.error(e, method);
                    }
                });
            }

            @Override
            public boolean error(Exception e, ApiMethod<ClientModuleType[]> method) {
                Log.d("MainDataManager", "getClientModuleTypes error: " + e.getLocalizedMessage());
                for (MainDataManagerDelegate callback: callbacks) {
                    callback.onMainDataError(e);
                }

                return super.error(e, method);
            }
        });
    }

    /**
     * Downloads one store's map, rebuilds the shared buckets from it, then sends the permitted
     * buckets through onMainDataLoad and the map through onMapDataLoad. A call made while the
     * running flag is set is dropped, not queued. The buckets are reset before the request goes
     * out, so readers of alarmData see empty buckets until the reply is parsed.
     */
    public void getStoreMap(final int store_id) {
        if (isRunningGetStoreMap) {
            return;
        }
        isRunningGetStoreMap = true;

        // A store_id of -137 is replaced with the current store's id; any other value, 0 included,
        // is used as given.
        final int storeId = store_id == -137 ? StoreManager.getInstance().getCurrentStore().getStoreId() : store_id;
        resetAlarmData();
        SyosAPI.getStoreList(storeId).execute(new PartialAsyncResult<StoreMap>() {

            @Override
            public void success(StoreMap result, ApiMethod<StoreMap> method) {
                StoreMap storeMap = result;
                StoreMap.SMModule[] modules = storeMap.getModules();
                // Types in this list are kept as they are; any other type of an online device
                // becomes "defrost" if it is "misconfigured_defrost" and "no_alarms" otherwise.
                List<String> importantAlarmTypes = Arrays.asList("break", "critical_temperature", "temperature_attention", "defrost", "open_door", "turned_off", "alarm_disabled");
                // Indices are counted by hand because setThingAlarmType addresses a thing by its
                // position in the arrays from getModules and getThings.
                int moduleIndex = -1;
                for (StoreMap.SMModule module: modules) {
                    moduleIndex++;
                    StoreMap.SMThing[] things = module.getThings();
                    int thingIndex = -1;
                    for (StoreMap.SMThing thing: things) {
                        thingIndex++;
                        StoreMap.SMDevice device = thing.getDevice();

                        // Online means a device id and a detect time exist and the detect
                        // timestamp is less than an hour (3,600,000 ms) old. Example: detected at
                        // 1,000,000 ms and checked at 4,500,000 ms gives 4,600,000 > 4,500,000, so
                        // online; checked at 4,700,000 ms the same device is offline.
                        boolean isDeviceOnline = device.getDeviceId() != null && device.getDetectTime() != null &&
                                device.getDetectTime().getTimestamp() + 60 * 60 * 1000 > System.currentTimeMillis();
                        String alarmType = device.getAlarmType();
                        // A device that is not online counts as "offline" unless its type is
                        // "alarm_disabled", which is kept even without a recent detection; the
                        // device's alarm type must not be null here. Example: online with
                        // "misconfigured_defrost" ends as "defrost", online with an unlisted type
                        // ends as "no_alarms".
                        if (isDeviceOnline || alarmType.equals("alarm_disabled")) {
                            if (!importantAlarmTypes.contains(alarmType)) {
                                if (alarmType.equals("misconfigured_defrost")) {
                                    alarmType = "defrost";
                                } else {
                                    alarmType = "no_alarms";
                                }
                            }
                        } else {
                            alarmType = "offline";
                        }
                        // The classified type is written back into the map, so delegates given the
                        // map through onMapDataLoad see the same type that was counted.
                        storeMap.setThingAlarmType(moduleIndex, thingIndex, alarmType);
                        incrementAlarmsCount(alarmType);

                        SensorAlarmData alarm = new SensorAlarmData();
                        alarm.id = thing.getThingId();
                        // The description shows the device instance id when the module setting
                        // showDeviceId is on and the thing instance id otherwise; doors get the
                        // literal "Porta" as section, and temperature shows "--" for doors and for
                        // a reading of exactly 0.
                        String descriptionFormat = module.getSettings().showDeviceId() ? "Sensor: %s • %s • %s" : "Módulo: %s • %s • %s";
                        String sensorId = Utils.addSymbolsToInstance(module.getSettings().showDeviceId() ? device.getInstanceId() : thing.getInstanceId(), "-");
                        String sectionName = device.hasMotion() ? "Porta" : thing.getProduct().getSection();
                        String temperature = device.hasMotion() || device.getTemperature() == 0 ? "--" : String.format("%s°C", device.getTemperature());
                        alarm.description = String.format(descriptionFormat, sensorId, sectionName, temperature);
                        alarm.instanceId = thing.getInstanceId();
                        alarm.deviceInstanceId = device.getInstanceId();
                        alarm.alarmType = alarmType;
                        alarm.disableAlarmStatus = thing.getDisableAlarmStatus();
                        alarm._isDoor = device.hasMotion();
                        // Finds the position of the bucket for the classified type; if none
                        // matches, every delegate gets an error, the running flag is cleared and
                        // the rest of the map is not parsed.
                        int alarmIndex = -1;
                        int i = -1;
                        for (AlarmData ad: alarmData) {
                            ++i;
                            if (ad.type.equals(alarmType)) {
                                alarmIndex = i;
                                break;
                            }
                        }
                        if (alarmIndex == -1) {
                            for (MainDataManagerDelegate callback: callbacks) {
                                callback.onMainDataError(new Exception("No alarm data!"));
                            }
                            isRunningGetStoreMap = false;
                            return;
                        }

                        // Copies the bucket's module array into a list, adds this sensor to the
                        // entry with the same module instance id or appends a new entry, then
                        // writes the list back. A module therefore appears once per bucket, placed
                        // where its first sensor was met.
                        ArrayList<ModuleAlarmsData> moduleData = new ArrayList<>(Arrays.asList(alarmData[alarmIndex].modulesAlarmData));
                        int foundIndex = -1;
                        int ii = -1;
                        for (ModuleAlarmsData mad: moduleData) {
                            ++ii;
                            if (mad.instanceId.equals(module.getInstanceId())) {
                                foundIndex = ii;
                                break;
                            }
                        }
                        if (foundIndex == -1) {
                            ModuleAlarmsData data = new ModuleAlarmsData();
                            data.instanceId = module.getInstanceId();
                            data.storeId = storeMap.getStoreId();
                            // The module's type name is used only when displayTypeName is set;
                            // otherwise the literal "Balcão" is shown.
                            data.moduleType = module.getSettings().displayTypeName() ? module.getType() : "Balcão";
                            data.sensors = new ArrayList<>();
                            data.sensors.add(alarm);
                            moduleData.add(data);
                        } else {
                            moduleData.get(foundIndex).sensors.add(alarm);
                        }
                        alarmData[alarmIndex].updateModulesAlarmData(moduleData);
                    }
                }

                // A bucket is kept when it has no featureName, when permissions has no entry for
                // it, or when the entry is true. Example: with feature_turned_off_alarm mapped to
                // false, "turned_off" is dropped while "break" and "offline" stay. A null entry
                // throws on unboxing, and after the catch the buckets collected up to that point
                // are sent.
                List<AlarmData> filteredAlarmData = new ArrayList<>();
                if (permissions != null) {
                    try {
                        for (AlarmData data: alarmData) {
                            if (data.featureName.isEmpty()
                                    || !permissions.containsKey(data.featureName)
                                    || permissions.get(data.featureName)) {
                                filteredAlarmData.add(data);
                            }
                        }
                    }
                    catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without any permission map every bucket is sent, as a fixed-size list view
                    // over the shared array.
                    filteredAlarmData = Arrays.asList(alarmData);
                }

                storeMap.getMaps();
                // Each delegate receives the buckets and then the map before the next delegate is
                // called.
                for (MainDataManagerDelegate callback: callbacks) {
                    callback.onMainDataLoad(filteredAlarmData.toArray(new AlarmData[0]));
                    callback.onMapDataLoad(storeMap);
                }

                // Cleared only after all delegates have run, so a getStoreMap call made from
                // inside a delegate callback returns without effect.
                isRunningGetStoreMap = false;
            }

            @Override
            public boolean error(Exception e, ApiMethod<StoreMap> method) {
                for (MainDataManagerDelegate callback: callbacks) {
                    callback.onMainDataError(e);
                }

                isRunningGetStoreMap = false;

                return super.error(e, method);
            }
        });
    }

    /**
     * Forwards the unread notification count from NotificationsManager to every delegate, or its
     * error to onMainDataError.
     */
    public void getNewNotificationsCount() {
        NotificationsManager.getInstance().loadNewNotificationsCount(new DownloadCallbackInterface<Integer>() {
            @Override
            public void onDownloadFinished(Integer result) {
                for (MainDataManagerDelegate callback: callbacks) {
                    callback.onGetNewNotificationsCount(result);
                }
            }

            @Override
            public void onDownloadError(Exception e) {
                for (MainDataManagerDelegate callback: callbacks) {
                    callback.onMainDataError(e);
                }
            }
        });
    }

    /**
     * Counts the sensors of StoreManager's current store map into a fresh set of nine buckets,
     * leaving the shared alarmData untouched; the current map must not be null. Unlike getStoreMap
     * it writes nothing back into the map and builds no module lists.
     */
    private AlarmData[] parseStoreMapForAlarmsCount() {
        StoreMap storeMap = StoreManager.getInstance().getCurrentStoreMap();
        AlarmData[] alarmsCount = {
                new AlarmData("break", "#F20606"),
                new AlarmData("critical_temperature", "#914800", "feature_critical_temperature_alarm"),
                new AlarmData("defrost", "#D97616", "feature_misconfigured_defrost_alarm"),
                new AlarmData("temperature_attention", "#FBBD08", "feature_temperature_attention_alarm"),
                new AlarmData("open_door", "#C9A129"),
                new AlarmData("turned_off", "#000000", "feature_turned_off_alarm"),
                new AlarmData("offline", "#ABABB1"),
                new AlarmData("no_alarms", "#21BA45"),
                new AlarmData("alarm_disabled", "#F20606"),
        };

        // "defrost" is absent here because its own branch below handles it together with
        // "misconfigured_defrost".
        List<String> importantAlarmTypes = Arrays.asList("break", "critical_temperature", "temperature_attention", "open_door", "turned_off", "alarm_disabled");
        for (StoreMap.SMModule module: storeMap.getModules()) {
            StoreMap.SMThing[] things = module.getThings();
            for (StoreMap.SMThing thing: things) {
                StoreMap.SMDevice device = thing.getDevice();
                boolean isDeviceOnline = device.getDeviceId() != null && device.getDetectTime() != null &&
                        device.getDetectTime().getTimestamp() + 60 * 60 * 1000 > System.currentTimeMillis();
                String alarmType = device.getAlarmType();
                if (isDeviceOnline || alarmType.equals("alarm_disabled")) {
                    if (alarmType.equals("defrost") || alarmType.equals("misconfigured_defrost")) {
                        alarmType = "defrost";
                    } else if (!importantAlarmTypes.contains(alarmType)) {
                        alarmType = "no_alarms";
                    }
                } else {
                    alarmType = "offline";
                }
                // The bound 9 equals the number of buckets above, and each type the classification
                // can produce matches one of them.
                for (int i = 0; i < 9; ++i) {
                    AlarmData ad = alarmsCount[i];
                    if (ad.type.equals(alarmType)) {
                        ad.increment();
                        break;
                    }
                }
            }
        }

        return alarmsCount;
    }

    /**
     * Makes storeId the current store and, when the switch reports true, counts alarms from a
     * freshly downloaded map; when it reports false no delegate is called.
     */
    public void getAlarmsCountForStore(final int storeId) {
        if (AuthManager.getInstance().getCurrentUser() == null) {
            for (MainDataManagerDelegate callback: callbacks) {
                callback.onMainDataError(new ApiException("No current user", "custom"));
            }
            return;
        }

        StoreManager.getInstance().changeCurrentStoreById(storeId, new DownloadCallbackInterface<Boolean>() {
            @Override
            public void onDownloadFinished(Boolean result) {
                if (result) {
                    getAlarmsCount(true);
                }
            }

            @Override
            public void onDownloadError(Exception e) {
                for (MainDataManagerDelegate callback: callbacks) {
                    callback.onMainDataError(e);
                }
            }
        });
    }

    /**
     * Passing true clears the current store map so getAlarmsCountFromStore downloads it again; a
     * null argument throws when unboxed. Without a current store it asks StoreManager for the
     * stores and counts for the store that call returns.
     */
    public void getAlarmsCount(Boolean loadStoreMap) {
        if (AuthManager.getInstance().getCurrentUser() == null) {
            for (MainDataManagerDelegate callback: callbacks) {
                callback.onMainDataError(new ApiException("No current user", "custom"));
            }
            return;
        }

        if (loadStoreMap) {
            StoreManager.getInstance().setCurrentStoreMap(null);
        }

        StoreData store = StoreManager.getInstance().getCurrentStore();
        if (store == null) {
            StoreManager.getInstance().getStores(new DownloadCallbackInterface<StoreData>() {
                @Override
                public void onDownloadFinished(StoreData result) {
                    getMainViewAlarmsCount(result.getStoreId());
                }

                @Override
                public void onDownloadError(Exception e) {
                    for (MainDataManagerDelegate callback: callbacks) {
                        callback.onMainDataError(e);
                    }
                }
            });
        } else {
            getMainViewAlarmsCount(store.getStoreId());
        }
    }

    /**
     * Permissions are fetched on every call before counting, and counting starts only after that
     * fetch succeeds; the public entry points have already checked that a current user exists.
     */
    private synchronized void getMainViewAlarmsCount(int storeId) {
        // retrieve features permissions
        apiGetPermissions(new DownloadCallbackInterface<HashMap<Permission, Boolean>>() {
            @Override
            public void onDownloadFinished(HashMap<Permission, Boolean> result) {
                permissions = AuthManager.getInstance().getCurrentUser().getAlarmFeaturesPermissions(result);
                getAlarmsCountFromStore(storeId);
            }

            @Override
            public void onDownloadError(Exception e) {
                for (MainDataManagerDelegate callback: callbacks) {
                    callback.onMainDataError(e);
                }
            }
        });
    }

    /**
     * Counts straight from the current store map when one exists; otherwise it downloads the map
     * for storeId, and a download error goes to onMainDataError.
     */
    public void getAlarmsCountFromStore(int storeId) {
        if (StoreManager.getInstance().getCurrentStoreMap() != null) {
            returnAlarmsCount();
        }
        else {
            // get store map data
            StoreManager.getInstance().apiGetStoreMap(storeId, new DownloadCallbackInterface<StoreMap>() {
                @Override
                public void onDownloadFinished(StoreMap result) {
                    // A reply for a store that is no longer current is not cached; that store's own request answers.
                    if (StoreManager.getInstance().getCurrentStoreMap() != null) returnAlarmsCount();
                }

                @Override
                public void onDownloadError(Exception e) {
                    for (MainDataManagerDelegate callback: callbacks) {
                        callback.onMainDataError(e);
                    }
                }
            });
        }
    }

    /**
     * Counts the current map into fresh buckets and filters them as getStoreMap does, except that
     * Boolean.TRUE.equals treats a null entry as denied instead of throwing; only onMainDataLoad
     * is called, without a map.
     */
    private void returnAlarmsCount() {
        AlarmData[] alarms = parseStoreMapForAlarmsCount();

        List<AlarmData> filteredAlarmData = new ArrayList<>();
        if (permissions != null) {
            try {
                for (AlarmData data: alarms) {
                    if (data.featureName.isEmpty()
                            || !permissions.containsKey(data.featureName)
                            || Boolean.TRUE.equals(permissions.get(data.featureName))) {
                        filteredAlarmData.add(data);
                    }
                }
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            filteredAlarmData = Arrays.asList(alarms);
        }

        for (MainDataManagerDelegate callback: callbacks) {
            callback.onMainDataLoad(filteredAlarmData.toArray(new AlarmData[0]));
        }
    }

    /**
     * Adapts the API's result interface to a DownloadCallbackInterface; callback may be null, in
     * which case the request still runs and an error only prints its stack trace.
     */
    public void apiGetPermissions(final DownloadCallbackInterface<HashMap<Permission, Boolean>> callback) {
        SyosAPI.getPermissions(Permission.values()).execute(new PartialAsyncResult<HashMap<Permission, Boolean>>() {
            @Override
            public void success(HashMap<Permission, Boolean> result, ApiMethod<HashMap<Permission, Boolean>> method) {
                if (callback != null) {
                    callback.onDownloadFinished(result);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<HashMap<Permission, Boolean>> method) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onDownloadError(e);
                }
                return super.error(e, method);
            }
        });
    }

    /**
     * Reports the sensors of one alarm type, or of all types when type is null, through
     * onAlarmsListLoad. A missing current map is downloaded first for the current store or else
     * the first store; with no store at all an ApiException with code "no_stores" is sent.
     */
    public void getAlarmsList(String type) {
        if (StoreManager.getInstance().getCurrentStoreMap() != null) {
            returnAlarmsList(type);
        }
        else {
            StoreData store = StoreManager.getInstance().getCurrentOrFirstStore();
            if (store == null) {
                for (MainDataManagerDelegate callback: callbacks) {
                    callback.onMainDataError(new ApiException("No stores!", "no_stores"));
                }
                return;
            }
            StoreManager.getInstance().apiGetStoreList(store.getStoreId(), new DownloadCallbackInterface<StoreMap>() {
                @Override
                public void onDownloadFinished(StoreMap result) {
                    // result is not read: the parse uses StoreManager's current map, and if none
                    // is current the delegates receive null.
                    returnAlarmsList(type);
                }

                @Override
                public void onDownloadError(Exception e) {
                    for (MainDataManagerDelegate callback: callbacks) {
                        callback.onMainDataError(e);
                    }
                }
            });
        }
    }

    /**
     * The bucket is null for an unknown type or a missing map and is passed on as it is.
     */
    private void returnAlarmsList(String alarmType) {
        AlarmData alarms = parseStoreMapForAlarmsList(alarmType);

        for (MainDataManagerDelegate callback: callbacks) {
            callback.onAlarmsListLoad(alarms);
        }
    }

    /**
     * With a known alarmType the matching shared bucket is reset and refilled with sensors of that
     * type only, so that same object, also built by getStoreMap, changes too. With null a new
     * untyped bucket collects every sensor and its count stays 0. An unknown type or a missing
     * current map gives null.
     */
    private AlarmData parseStoreMapForAlarmsList(String alarmType) {
        AlarmData alarms = null;
        if (alarmType != null) {
            for (AlarmData ad: alarmData) {
                if (ad.type.equals(alarmType)) {
                    alarms = ad;
                    break;
                }
            }
            if (alarms == null) {
                return null;
            }
        }
        else  {
            alarms = new AlarmData("", "");
        }

        StoreMap storeMap = StoreManager.getInstance().getCurrentStoreMap();
        if (storeMap == null) {
            return null;
        }

        alarms.resetData();
        StoreMap.SMModule[] modules = storeMap.getModules();
        // Modules are sorted by instance id in string order, so "M10" comes before "M2"; the sort
        // acts on the arrays returned by getModules and getThings.
        Arrays.sort(modules, (m1, m2) -> m1.getInstanceId().compareTo(m2.getInstanceId()));

        for (StoreMap.SMModule module: modules) {
            StoreMap.SMThing[] things = module.getThings();
            // Things are ordered by the device instance id when showDeviceId is set and by the
            // thing instance id otherwise, following the same setting that picks the identity
            // shown in the row.
            Arrays.sort(things, (t1, t2) -> {
                String id1 = module.getSettings().showDeviceId() ? t1.getDevice().getInstanceId() : t1.getInstanceId();
                String id2 = module.getSettings().showDeviceId() ? t2.getDevice().getInstanceId() : t2.getInstanceId();
                return id1.compareTo(id2);
            });
            for (StoreMap.SMThing thing: things) {
                boolean isOpenDoor = false;
                String sensorAlarmType = "";
                StoreMap.SMDevice device = thing.getDevice();
                // A door with any "open_door" entry in its alarm list is classed as open door
                // before the online check, so this holds even when the device is offline.
                if (device.hasMotion() && device.getAlarms().length > 0) {
                    for (StoreMap.SMAlarm alarm: device.getAlarms()) {
                        if (alarm.getAlarmType().equals("open_door")) {
                            isOpenDoor = true;
                            sensorAlarmType = "open_door";
                            break;
                        }
                    }
                }
                if (!isOpenDoor) {
                    boolean isDeviceOnline = device.getDeviceId() != null && device.getDetectTime() != null &&
                            device.getDetectTime().getTimestamp() + 60 * 60 * 1000 > System.currentTimeMillis();
                    List<String> importantAlarmTypes = Arrays.asList("break", "critical_temperature", "temperature_attention", "open_door", "turned_off", "alarm_disabled");
                    // Full classification needs a temperature and both product limits and follows
                    // parseStoreMapForAlarmsCount, mapping "misconfigured_defrost" to "defrost"
                    // and unlisted types to "no_alarms".
                    if (device.getTemperature() != null && thing.getProduct().getTemperatureMin() != null && thing.getProduct().getTemperatureMax() != null) {
                        String deviceAlarmType = device.getAlarmType();
                        if (isDeviceOnline || deviceAlarmType.equals("alarm_disabled")) {
                            if (deviceAlarmType.equals("defrost") || deviceAlarmType.equals("misconfigured_defrost")) {
                                sensorAlarmType = "defrost";
                            } else if (!importantAlarmTypes.contains(deviceAlarmType)) {
                                sensorAlarmType = "no_alarms";
                            } else {
                                sensorAlarmType = deviceAlarmType;
                            }
                        } else {
                            sensorAlarmType = "offline";
                        }
                    } else {
                        // no temperature data: online doors have no alarms, everything else is offline
                        if (device.hasMotion() && isDeviceOnline) {
                            sensorAlarmType = "no_alarms";
                        } else {
                            sensorAlarmType = "offline";
                        }
                    }
                }

                // With a type filter, sensors of other types are skipped before any row is built,
                // and only matches are counted.
                if (alarmType != null) {
                    if (sensorAlarmType.equals(alarmType)) {
                        alarms.increment();
                    }
                    else {
                        continue;
                    }
                }

                SensorAlarmData alarm = new SensorAlarmData();
                alarm.id = thing.getThingId();
                // showDeviceId picks the identity shown: the thing's nickname or instance under
                // the module label, or the device's formatted namespace and instance ids under the
                // sensor label.
                String sensorIdFormat = !module.getSettings().showDeviceId() ? "Módulo: %s" : "Sensor: %s";
                String descriptionFormat = !module.getSettings().showDeviceId() ? "Módulo: %s • %s • %s" : "Sensor: %s • %s • %s";
                String innerSensorId = !module.getSettings().showDeviceId()
                        ? thing.getNicknameOrInstance()
                        : device.getFormattedNamespaceId() + " " + device.getFormattedInstanceId();
                String sectionName = !device.hasMotion() ? thing.getProduct().getSection() : "Porta";
                // Example: a non-door reading of 4.5 gives "4.5°C"; a door or a null reading gives
                // "--".
                String innerTemperature = device.hasMotion() || device.getTemperature() == null ? "--" : String.format("%s°C", device.getTemperature());
                alarm.description = String.format(descriptionFormat, innerSensorId, sectionName, innerTemperature);
                alarm.instanceId = thing.getInstanceId();
                alarm.deviceInstanceId = device.getInstanceId();
                alarm.alarmType = sensorAlarmType;
                alarm.disableAlarmStatus = thing.getDisableAlarmStatus();
                alarm._isDoor = device.hasMotion();

                alarm.sensorId = String.format(sensorIdFormat, innerSensorId);
                alarm.sectionName = sectionName;
                // Temperature and humidity are filled only for non-door devices, and temperature
                // stays null when there is no reading.
                if (!device.hasMotion()) {
                    if (device.getTemperature() != null) {
                        alarm.temperature = String.format("%s°C", device.getTemperature());
                    }
                    alarm.isHasHumidity = device.isHasHumidity();
                    if (device.isHasHumidity()) {
                        // Two decimals in the device's default locale: a reading of 45.5 gives
                        // "45.50%", with a comma as separator in locales that use one.
                        alarm.humidity = String.format(Locale.getDefault(), "%.2f%%", device.getHumidityLast());
                    }
                }

                // Same grouping as in getStoreMap, but new entries also carry the module nickname;
                // because modules were sorted, entries follow instance id order.
                ArrayList<ModuleAlarmsData> moduleData = new ArrayList<>(Arrays.asList(alarms.modulesAlarmData));
                int foundIndex = -1;
                int ii = -1;
                for (ModuleAlarmsData mad: moduleData) {
                    ++ii;
                    if (mad.instanceId.equals(module.getInstanceId())) {
                        foundIndex = ii;
                        break;
                    }
                }
                if (foundIndex == -1) {
                    ModuleAlarmsData data = new ModuleAlarmsData();
                    data.instanceId = module.getInstanceId();
                    data.storeId = storeMap.getStoreId();
                    data.moduleType = module.getSettings().displayTypeName() ? module.getType() : "Balcão";
                    data.moduleNickname = module.getNickname();
                    data.sensors = new ArrayList<>();
                    data.sensors.add(alarm);
                    moduleData.add(data);
                } else {
                    moduleData.get(foundIndex).sensors.add(alarm);
                }
                alarms.updateModulesAlarmData(moduleData);
            }
        }

        return alarms;
    }

    /**
     * Returns null when no store map is current, so callers can tell an unknown status apart from
     * online or offline.
     */
    public Boolean getStoreOfflineStatus() {
        StoreMap storeMap = StoreManager.getInstance().getCurrentStoreMap();
        if (storeMap != null) {
            return storeMap.isOffline();
        }
        return null;
    }
}
