/*
 * Loads device ("thing") details from SyosAPI and hands each result to every delegate in the
 * inherited callbacks collection. Entry by thing id or by scanned code resolves a store and module
 * id, then the four-argument getThingModuleData uses StoreManager's cached store map or downloads
 * one. After that, parseStoreMapForThingModuleData finds the module and reports it. Defrost stats,
 * store alarms, temperature history and favorite status run as independent requests with their own
 * delegate methods. The class is used through a lazily created process-wide instance.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.objects.Alarm;
import com.zaldaro.syossdk.objects.DefrostWeeklyStats;
import com.zaldaro.syossdk.objects.Fridge;
import com.zaldaro.syossdk.objects.StoreData;
import com.zaldaro.syossdk.objects.StoreMap;
import com.zaldaro.syossdk.objects.ThingData;
import com.zaldaro.syossdk.objects.ThingTemperatureHistory;
import com.zaldaro.syossdk.restapi.ApiException;
import com.zaldaro.syossdk.restapi.ApiMethod;
import com.zaldaro.syossdk.restapi.MCCBManager;
import com.zaldaro.syossdk.restapi.PartialAsyncResult;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public class DeviceDetailsManager extends MCCBManager<DeviceDetailsManagerDelegate> {

    /**
     * volatile makes a fully constructed instance visible to threads that read it outside the lock
     * in getInstance.
     */
    private static volatile DeviceDetailsManager instance = null;

    public static DeviceDetailsManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both passed the outer check from creating two
        // instances.
        if (instance == null) {
            synchronized (DeviceDetailsManager.class) {
                if (instance == null) {
                    instance = new DeviceDetailsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Gets the {@link ThingData} of a thing and loads the module data for its store and module.
     */
    public void getThingData(int thingId) {
        // ThingData itself is not passed to delegates; it only supplies the store, module and
        // thing ids for the module lookup.
        SyosAPI.getThingData(thingId).execute(new PartialAsyncResult<ThingData>() {
            @Override
            public void success(ThingData data, ApiMethod<ThingData> apiMethod) {
                getThingModuleData(data.getStoreId(), Integer.valueOf(data.getModuleId()), data.getThingId());
            }

            @Override
            public boolean error(Exception error, ApiMethod<ThingData> apiMethod) {
                for (final DeviceDetailsManagerDelegate callback : callbacks) {
                    callback.onDataLoadError(error);
                }
                // Delegates are notified first, then the base class error handling runs and its
                // result is returned.
                return super.error(error, apiMethod);
            }
        });
    }

    /**
     * Looks up a scanned code. Two dash-separated parts load the {@link ThingData} and report its
     * thingId; three parts starting with "0100" report the things of the module as a list.
     */
    public void getThingModuleData(String truckSensorOrMac) {
        // Example: "A-B" gives two parts and looks up the thing, and "0100-X-Y" gives three parts
        // and looks up the module. Any other shape, such as "A-B-C-D" or "0200-X-Y", starts no
        // request and notifies no delegate.
        String[] truckOrMacSplit = truckSensorOrMac.split("-");
        if (truckOrMacSplit.length == 2) {
            SyosAPI.getThingData(truckOrMacSplit[0], truckOrMacSplit[1], false).execute(new PartialAsyncResult<ThingData>() {
                @Override
                public void success(ThingData data, ApiMethod<ThingData> apiMethod) {
                    for (final DeviceDetailsManagerDelegate callback : callbacks) {
                        // The scanned thingId is reported before the module lookup starts, so
                        // delegates learn which thing was scanned before onGetThingModuleData
                        // arrives.
                        callback.onGetScannedThingId(data.getThingId());
                    }

                    getThingModuleData(data.getStoreId(), Integer.valueOf(data.getModuleId()), data.getThingId());
                }

                @Override
                public boolean error(Exception error, ApiMethod<ThingData> apiMethod) {
                    for (final DeviceDetailsManagerDelegate callback : callbacks) {
                        callback.onDataLoadError(error);
                    }
                    return super.error(error, apiMethod);
                }
            });
        } else if (truckOrMacSplit.length == 3 && truckOrMacSplit[0].equals("0100")) {
            SyosAPI.getModuleData(truckOrMacSplit[1], truckOrMacSplit[2]).execute(new PartialAsyncResult<Fridge>() {
                @Override
                public void success(Fridge fridge, ApiMethod<Fridge> apiMethod) {
                    // A deleted module ends the flow with error code "fridge_is_deleted", and no
                    // store map is requested.
                    if (fridge.isDeleted()) {
                        for (final DeviceDetailsManagerDelegate callback : callbacks) {
                            callback.onDataLoadError(new ApiException("Fridge is deleted", "fridge_is_deleted"));
                        }
                        return;
                    }
                    // The map is fetched from the API directly, not from StoreManager's cache.
                    // Neither this request nor the module request overrides error.
                    SyosAPI.getStoreMap(fridge.getStoreId()).execute(new PartialAsyncResult<StoreMap>() {
                        @Override
                        public void success(StoreMap storeMap, ApiMethod<StoreMap> apiMethod) {
                            StoreMap.SMModule[] modules = storeMap.getModules();
                            // The result is a '|'-separated list whose entries have the form
                            // "namespace-instance~state~label", for example "N-I~offline~Módulo:
                            // ... • ... • --|N-J~no_alarms~...".
                            StringBuilder scannedThingsBuilder = new StringBuilder();

                            // Loop to find the result fridge module
                            for (StoreMap.SMModule module : modules) {
                                // Objects.equals compares the two ids by value and tolerates
                                // nulls. If no module matches, the builder stays empty and
                                // delegates receive "".
                                if (Objects.equals(module.getModuleId(), fridge.getModuleId())) {
                                    // The same setting picks the label prefix here and, further
                                    // down, whether the device's or the thing's instance id is
                                    // shown.
                                    boolean showModuleDeviceIdSetting = module.getSettings().showDeviceId();
                                    String fridgeStringFormat = showModuleDeviceIdSetting ? "Sensor: %s • %s • %s" : "Módulo: %s • %s • %s";
                                    // Loop to iterate all devices/thing data from the module
                                    for (StoreMap.SMThing thing : module.getThings()) {
                                        StoreMap.SMDevice device = thing.getDevice();

                                        // A null state means no rule has decided it yet.
                                        String finalState = null;

                                        // An "open_door" alarm on a motion device overrides anything else
                                        if (device.hasMotion() && device.getAlarms() != null && device.getAlarms().length != 0) {
                                            StoreMap.SMAlarm[] alarmItem = device.getAlarms();
                                            for (StoreMap.SMAlarm storeMapAlarm : alarmItem) {
                                                String alarmType = storeMapAlarm.getAlarmType();
                                                if (alarmType.equals("open_door")) {
                                                    finalState = "open_door";
                                                    break;
                                                }
                                            }
                                        }

                                        // If there is a registered open_door, then don't do any other checks and advance
                                        if (finalState == null) {
                                            // The device was detected within the last hour
                                            boolean isFinishedState = device.getDeviceId() != null && device.getDetectTime() != null && device.getDetectTime().getTimestamp() + (60 * 60 * 1000) > System.currentTimeMillis();

                                            // A device counts as recently detected when detectTime
                                            // plus 3,600,000 ms is later than now. Seen 30 minutes
                                            // ago, it counts; seen 61 minutes ago, or with no
                                            // device id or detect time, it does not.
                                            List<String> alarmsNoTemperatureOrOffline = Arrays.asList("break", "critical_temperature",
                                                    "temperature_attention", "open_door", "turned_off", "alarm_disabled");
                                            // Store the current alarm
                                            String currentAlarm = null;
                                            // A temperature of exactly 0 is treated as no reading.
                                            // In this branch a motion device detected within the
                                            // hour gets "no_alarms", and every other device,
                                            // including any non-motion one, gets "offline".
                                            if (device.getTemperature().doubleValue() == 0 || thing.getProduct().getTemperatureMin() == null || thing.getProduct().getTemperatureMax() == null) {
                                                // There is no temperature or temperature limits. Just calculate online-offline state
                                                finalState = device.hasMotion() && isFinishedState ? "no_alarms" : "offline";
                                            } else {
                                                currentAlarm = device.getAlarmType();
                                                // The order matters. A stale device reports
                                                // "offline" even with a defrost alarm.
                                                // "alarm_disabled" skips the staleness check and
                                                // keeps its own name through the list, both defrost
                                                // variants collapse to "defrost", and any alarm type
                                                // not in the list becomes "no_alarms".
                                                if (!isFinishedState && !currentAlarm.equals("alarm_disabled")) {
                                                    // The device was not detected recently and the alarm is not disabled
                                                    finalState = "offline";
                                                } else if (currentAlarm.equals("defrost") || currentAlarm.equals("misconfigured_defrost")) {
                                                    // If there was an alarm & it was defrost, set it as defrost.
                                                    finalState = "defrost";
                                                } else if (alarmsNoTemperatureOrOffline.contains(currentAlarm)) {
                                                    // A known alarm keeps its own state
                                                    finalState = currentAlarm;
                                                } else {
                                                    finalState = "no_alarms";
                                                }
                                            }
                                        }

                                        String deviceIdOrInstanceIdToAddSymbol = showModuleDeviceIdSetting ? device.getInstanceId() : thing.getInstanceId();
                                        deviceIdOrInstanceIdToAddSymbol = Utils.addSymbolsToInstance(deviceIdOrInstanceIdToAddSymbol, "-");
                                        // Motion devices are labelled "Porta" with temperature
                                        // "--". Non-motion devices also show "--" when their
                                        // temperature is 0.
                                        String sectionString = !device.hasMotion() ? thing.getProduct().getSection() : "Porta";
                                        String temperatureString = !device.hasMotion() && device.getTemperature() != 0 ? String.format("%s°C", device.getTemperature()) : "--";
                                        // Example: formatted id X, section S, temperature 3.5
                                        // without the device-id setting gives "Módulo: X • S •
                                        // 3.5°C".
                                        String humanDeviceType = String.format(fridgeStringFormat, deviceIdOrInstanceIdToAddSymbol, sectionString, temperatureString);

                                        // The separator goes only between entries, so the string
                                        // never starts with '|'.
                                        if (!scannedThingsBuilder.toString().isEmpty()) {
                                            scannedThingsBuilder.append("|");
                                        }
                                        scannedThingsBuilder.append(String.format("%s~%s~%s",
                                                thing.getNamespaceId() + "-" + thing.getInstanceId(),
                                                finalState,
                                                humanDeviceType));
                                    }
                                    // Only the first module with a matching id is used.
                                    break;
                                }
                            }

                            // Delegates receive the list even when it is empty.
                            for (final DeviceDetailsManagerDelegate callback : callbacks) {
                                callback.onGetScannedThingsList(String.valueOf(scannedThingsBuilder));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * With no store or module hint, the module is found by searching every module of the map for
     * this thing.
     */
    public void getThingModuleData(int thingId) {
        getThingModuleData(null, null, thingId);
    }

    /**
     * Defrost stats are requested first and report on their own, whatever happens to the module
     * lookup. The flag forces a download instead of using the cached map.
     */
    public void getThingModuleData(Integer storeId, Integer moduleId, int thingId, boolean ignoreModuleAndDownloadFromApi) {
        getDefrostWeeklyStats(thingId);
        StoreMap storeMap = ignoreModuleAndDownloadFromApi ? null : StoreManager.getInstance().getCurrentStoreMap();
        StoreData currentStoreData = StoreManager.getInstance().getCurrentStore();
        if (storeMap == null) {
            // A store id of 0 stands for "no store known".
            int currentStoreId = currentStoreData == null ? 0 : currentStoreData.getStoreId();
            // A requested store that differs from the current one replaces it in StoreManager, but
            // only if a current store already exists. Either way the requested id is the one
            // downloaded.
            if (storeId != null && currentStoreId != storeId) {
                if (currentStoreData != null) {
                    StoreManager.getInstance().setCurrentStore(storeId);
                }
                currentStoreId = storeId;
            }
            // Example: no current store and a null storeId leave 0, so delegates get the
            // "no_store" error and nothing is downloaded.
            if (currentStoreId == 0) {
                for (final DeviceDetailsManagerDelegate callback : callbacks) {
                    callback.onDataLoadError(new ApiException("Cannot find store!", "no_store"));
                }
                return;
            }
            checkStoreTypeAndGetMapOrList(currentStoreId, new DownloadCallbackInterface<StoreMap>() {
                @Override
                public void onDownloadFinished(StoreMap data) {
                    parseStoreMapForThingModuleData(data, storeId, moduleId, thingId);
                }

                @Override
                public void onDownloadError(Exception error) {
                    for (final DeviceDetailsManagerDelegate callback : callbacks) {
                        callback.onDataLoadError(error);
                    }
                }
            });

            // This return keeps the cached-map path below from also running after a download was
            // started.
            return;
        }
        // The cached map belongs to a different store, so that store's map is downloaded instead.
        // intValue avoids comparing two Integer objects by identity.
        if (storeId != null && storeMap.getStoreId().intValue() != storeId.intValue()) {
            if (currentStoreData != null) {
                StoreManager.getInstance().setCurrentStore(storeId);
            }
            checkStoreTypeAndGetMapOrList(storeId, new DownloadCallbackInterface<StoreMap>() {
                @Override
                public void onDownloadFinished(StoreMap data) {
                    parseStoreMapForThingModuleData(data, storeId, moduleId, thingId);
                }

                @Override
                public void onDownloadError(Exception error) {
                    for (final DeviceDetailsManagerDelegate callback : callbacks) {
                        callback.onDataLoadError(error);
                    }
                }
            });
            return;
        }
        // The cached map is for the right store, so store data is reported straight from
        // StoreManager. When there is no current store, it is reported only if storeId lets it be
        // fetched.
        if (currentStoreData != null) {
            for (final DeviceDetailsManagerDelegate callback : callbacks) {
                callback.onStoreDataLoad(currentStoreData);
            }
        } else {
            if (storeId != null) {
                StoreManager.getInstance().getStoreData(storeId, new DownloadCallbackInterface<StoreData>() {
                    @Override
                    public void onDownloadFinished(StoreData data) {
                        for (final DeviceDetailsManagerDelegate callback : callbacks) {
                            callback.onStoreDataLoad(data);
                        }
                    }

                    @Override
                    public void onDownloadError(Exception error) {

                    }
                });
            }
        }

        // This runs without waiting for the store data request, so onGetThingModuleData can reach
        // delegates before onStoreDataLoad.
        parseStoreMapForThingModuleData(storeMap, storeId, moduleId, thingId);
    }

    public void getThingModuleData(Integer storeId, Integer moduleId, int thingId) {
        getThingModuleData(storeId, moduleId, thingId, false);
    }

    /**
     * Dynamic-position stores are loaded as a list through apiGetStoreList, and they alone trigger
     * onStoreDataLoad here. All other stores, including a null StoreData, use apiGetStoreMap. A
     * store data error is passed to responseCallback.
     */
    private void checkStoreTypeAndGetMapOrList(int storeId, DownloadCallbackInterface<StoreMap> responseCallback) {
        StoreManager.getInstance().getStoreData(storeId, new DownloadCallbackInterface<StoreData>() {
            @Override
            public void onDownloadFinished(StoreData data) {
                if (data != null && data.getTypeSettings() != null && data.getTypeSettings().isDynamicPosition()) {
                    for (final DeviceDetailsManagerDelegate callback : callbacks) {
                        callback.onStoreDataLoad(data);
                    }
                    StoreManager.getInstance().apiGetStoreList(storeId, responseCallback);
                } else {
                    StoreManager.getInstance().apiGetStoreMap(storeId, responseCallback);
                }
            }

            @Override
            public void onDownloadError(Exception error) {
                responseCallback.onDownloadError(error);
            }
        });
    }

    private void parseStoreMapForThingModuleData(StoreMap data, Integer storeId, Integer moduleId, int thingId) {
        // The alarm request for this thing starts before the module search, so it runs even if the
        // module is not found.
        getStoreAlarms(data.getStoreId(), thingId);

        StoreMap.SMModule module = null;
        for (StoreMap.SMModule mod : data.getModules()) {
            // With no moduleId, the module holding the thing is searched for. Example: thingId 7
            // in the second module's things selects that module. With a moduleId, only the module
            // ids are compared.
            if (moduleId == null) {
                for (StoreMap.SMThing thing : mod.getThings()) {
                    if (thing.getThingId() == thingId) {
                        module = mod;
                        break;
                    }
                }
                // The inner break only leaves the thing loop, so the module loop needs its own
                // break.
                if (module != null) {
                    break;
                }
            } else {
                if (mod.getModuleId().intValue() == moduleId.intValue()) {
                    module = mod;
                    break;
                }
            }
        }
        if (module == null) {
            for (final DeviceDetailsManagerDelegate callback : callbacks) {
                callback.onDataLoadError(new Exception("Device not found!"));
            }
            return;
        }

        // An explicit storeId takes precedence over the map's id. This write changes the module
        // object itself, which on the cached path belongs to StoreManager's current map.
        module.storeId = storeId == null ? data.getStoreId() : storeId;
        for (final DeviceDetailsManagerDelegate callback : callbacks) {
            callback.onGetThingModuleData(module);
        }
    }

    public void getTemperatureHistory(int thingId, String fromTime, String toTime, int maxPoints) {
        getTemperatureHistory(new int[]{thingId}, fromTime, toTime, maxPoints);
    }

    public void getTemperatureHistory(int[] thingIds, String fromTime, String toTime, int maxPoints) {
        // Times are formatted in UTC with no zone suffix.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // An empty fromTime replaces both bounds with one calendar day back, counted in the
        // default time zone, up to now. Any supplied toTime is then discarded.
        if (fromTime.isEmpty()) {
            Date currentDate = new Date();

            Calendar prevDate = Calendar.getInstance();
            prevDate.setTime(currentDate);
            prevDate.add(Calendar.DAY_OF_YEAR, -1);

            fromTime = sdf.format(prevDate.getTime());
            toTime = sdf.format(currentDate);
        }
        SyosAPI.getTemperatureHistory(thingIds, fromTime, toTime, true, maxPoints).execute(new PartialAsyncResult<ThingTemperatureHistory[]>() {
            @Override
            public void success(ThingTemperatureHistory[] data, ApiMethod<ThingTemperatureHistory[]> apiMethod) {
                for (final DeviceDetailsManagerDelegate callback : callbacks) {
                    callback.onThingTemperatureHistoryLoad(data);
                }
            }

            @Override
            public boolean error(Exception error, ApiMethod<ThingTemperatureHistory[]> apiMethod) {
                for (final DeviceDetailsManagerDelegate callback : callbacks) {
                    // The failure is rewrapped with code "no_temp_history" and keeps only the
                    // localized message.
                    callback.onDataLoadError(new ApiException(error.getLocalizedMessage(), "no_temp_history"));
                }
                return super.error(error, apiMethod);
            }
        });

        // Vehicle clients also request the equipment path for the first id only, using the same
        // window. This requires at least one id and runs whatever the history request returns.
        if (AuthManager.getInstance().checkIsVehicleClientType()) {
            EquipmentManager.getInstance().getEquipmentPath(thingIds[0], fromTime, toTime);
        }
    }

    private void getDefrostWeeklyStats(int thingId) {
        SyosAPI.getDefrostWeeklyStats(new int[]{thingId}).execute(new PartialAsyncResult<Map<String, DefrostWeeklyStats>>() {
            @Override
            public void success(Map<String, DefrostWeeklyStats> data, ApiMethod<Map<String, DefrostWeeklyStats>> apiMethod) {
                // The response map is keyed by the thing id in decimal. If the id is missing,
                // delegates receive null.
                DefrostWeeklyStats defrostWeekly = data.get(Integer.toString(thingId));
                for (final DeviceDetailsManagerDelegate callback : callbacks) {
                    callback.onDefrostWeeklyStatsLoad(defrostWeekly);
                }
            }

            @Override
            public boolean error(Exception error, ApiMethod<Map<String, DefrostWeeklyStats>> apiMethod) {
                for (final DeviceDetailsManagerDelegate callback : callbacks) {
                    callback.onDataLoadError(error);
                }
                return super.error(error, apiMethod);
            }
        });
    }

    /**
     * Without a cached store map this returns false.
     */
    public boolean getAppSolveAlarmFlow() {
        StoreMap storeMap = StoreManager.getInstance().getCurrentStoreMap();
        return storeMap != null && storeMap.isAppSolveAlarmFlow();
    }

    public void getStoreAlarms(int storeId) {
        // An empty thing-id array is sent alongside the store id.
        getStoreAlarmsApi(new int[] {storeId}, new int[] {});
    }

    public void getStoreAlarms(int storeId, int thingId) {
        getStoreAlarmsApi(new int[] {storeId}, new int[] {thingId});
    }

    private void getStoreAlarmsApi(int[] storeIds, int[] thingIds) {
        SyosAPI.getAlarms2(storeIds, thingIds).execute(new PartialAsyncResult<Alarm[]>() {
            @Override
            public void success(Alarm[] data, ApiMethod<Alarm[]> apiMethod) {
                for (final DeviceDetailsManagerDelegate callback : callbacks) {
                    callback.onStoreAlarmsGet(data);
                }
            }

            @Override
            public boolean error(Exception error, ApiMethod<Alarm[]> apiMethod) {
                for (final DeviceDetailsManagerDelegate callback : callbacks) {
                    callback.onDataLoadError(error);
                }
                return super.error(error, apiMethod);
            }
        });
    }

    public void getFavoriteStatus(int altThingId) {
        SyosAPI.getFavoriteStatus(altThingId).execute(new PartialAsyncResult<Boolean>() {
            @Override
            public void success(Boolean data, ApiMethod<Boolean> apiMethod) {
                for (final DeviceDetailsManagerDelegate callback : callbacks) {
                    callback.onGetFavoriteStatus(data);
                }
            }

            @Override
            public boolean error(Exception error, ApiMethod<Boolean> apiMethod) {
                // Favorite status errors go only to the base class handling; delegates get no
                // onDataLoadError.
                return super.error(error, apiMethod);
            }
        });
    }

    public void setFavorite(int altThingId, boolean favorite) {
        SyosAPI.setFavoriteStatus(altThingId, favorite).execute(new PartialAsyncResult<Boolean>() {
            @Override
            public void success(Boolean data, ApiMethod<Boolean> apiMethod) {
                for (final DeviceDetailsManagerDelegate callback : callbacks) {
                    // Success carries no value; the returned Boolean is not passed on.
                    callback.onSetFavoriteStatus();
                }
            }

            @Override
            public boolean error(Exception error, ApiMethod<Boolean> apiMethod) {
                for (final DeviceDetailsManagerDelegate callback : callbacks) {
                    callback.onDataLoadError(error);
                }
                return super.error(error, apiMethod);
            }
        });
    }
}
