/*
 * Loads the current store's map for registered delegates, converts the server's map into
 * display-ready StoreMapData, and pushes nickname edits back into that cached result. Every load
 * entry point first checks one shared busy flag, then resolves a store through StoreManager, then
 * starts a download whose success path ends in returnStoreMapData (or in onMapListLoad for the
 * list variant). The last converted map is cached in storeMapData and re-sent at once when the
 * same store is requested again, so delegates can get onMapDataLoad twice for one request. The
 * edit methods rely on that cache and update it in place after the server confirms the change.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.objects.StoreData;
import com.zaldaro.syossdk.objects.StoreMap;
import com.zaldaro.syossdk.objects.StoreMapData;
import com.zaldaro.syossdk.restapi.ApiException;
import com.zaldaro.syossdk.restapi.ApiMethod;
import com.zaldaro.syossdk.restapi.MCCBManager;
import com.zaldaro.syossdk.restapi.PartialAsyncResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Process-wide singleton; delegate notifications go to the callbacks collection it inherits from
 * MCCBManager.
 */
public class StoreMapManager extends MCCBManager<StoreMapManagerDelegate> {

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * manager.
     */
    private static volatile StoreMapManager instance;

    /**
     * Result of the last successful conversion, reused when its storeId matches the store being
     * loaded, and patched by the nickname edits.
     */
    private StoreMapData storeMapData = null;

    /**
     * One flag shared by all four load methods: while a load is in flight, any other load call
     * returns at once without notifying anyone. Every exit path (no store, download error,
     * conversion success or failure) clears it again.
     */
    private boolean isRunningGetStoreMap = false;

    public static StoreMapManager getInstance() {
        if (instance == null) {
            synchronized (StoreMapManager.class) {
                if (instance == null)
                    instance = new StoreMapManager();

            }

        }
        return instance;
    }

    /**
     * get current store map
     */
    public void getStoreMap() {
        // A repeated call during a load is dropped silently, so callers get no callback for it.
        if (isRunningGetStoreMap) {
            return;
        }

        isRunningGetStoreMap = true;

        StoreData currentStore = StoreManager.getInstance().getCurrentOrFirstStore();
        // Without a store no request can be built, so delegates get an ApiException with code
        // "no_store"; the flag is cleared first so a later call can retry.
        if (currentStore == null) {
            isRunningGetStoreMap = false;
            for (StoreMapManagerDelegate callback : callbacks) {
                callback.onDataError(new ApiException("Store load error", "no_store"));
            }
            return;
        }

        // A cached map for the same store is delivered immediately, but the download below still
        // runs and triggers a second onMapDataLoad with fresh data.
        if (storeMapData != null) {
            if (storeMapData.storeId == currentStore.getStoreId()) {
                for (StoreMapManagerDelegate callback : callbacks) {
                    callback.onMapDataLoad(storeMapData);
                }
            }
        }

        // The flag stays set here; returnStoreMapData clears it after converting, or
        // onDownloadError clears it on failure.
        StoreManager.getInstance().apiGetStoreMap(currentStore.getStoreId(), new DownloadCallbackInterface<StoreMap>() {
            @Override
            public void onDownloadFinished(StoreMap result) {
                returnStoreMapData(result);
            }

            @Override
            public void onDownloadError(Exception e) {
                isRunningGetStoreMap = false;
                for (StoreMapManagerDelegate callback : callbacks) {
                    callback.onDataError(e);
                }
            }
        });
    }

    /**
     * Same guards and cache delivery as getStoreMap(), but fetches the store list and hands the
     * unconverted StoreMap to onMapListLoad instead of building StoreMapData.
     */
    public void getStoreList() {
        if (isRunningGetStoreMap) {
            return;
        }

        isRunningGetStoreMap = true;

        StoreData currentStore = StoreManager.getInstance().getCurrentOrFirstStore();
        if (currentStore == null) {
            isRunningGetStoreMap = false;
            for (StoreMapManagerDelegate callback : callbacks) {
                callback.onDataError(new ApiException("Store load error", "no_store"));
            }
            return;
        }

        if (storeMapData != null) {
            if (storeMapData.storeId == currentStore.getStoreId()) {
                for (StoreMapManagerDelegate callback : callbacks) {
                    callback.onMapDataLoad(storeMapData);
                }
            }
        }

        SyosAPI.getStoreList(currentStore.getStoreId()).execute(new PartialAsyncResult<StoreMap>() {
            @Override
            public void success(StoreMap storeMap, ApiMethod<StoreMap> request) {
                isRunningGetStoreMap = false;

                for (StoreMapManagerDelegate callback : callbacks) {
                    callback.onMapListLoad(storeMap);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<StoreMap> request) {
                isRunningGetStoreMap = false;

                for (StoreMapManagerDelegate callback : callbacks) {
                    callback.onDataError(e);
                }

                // Delegates are told first, then the base class decides the returned value.
                return super.error(e, request);
            }
        });
    }

    /**
     * get the map from specific store
     * @param storeId
     */
    public void getStoreMap(int storeId) {
        if (isRunningGetStoreMap) {
            return;
        }

        isRunningGetStoreMap = true;

        // Switches the current store before downloading, and skips the no-store check and the
        // cache delivery the other entry points do.
        StoreManager.getInstance().setCurrentStore(storeId);

        StoreManager.getInstance().apiGetStoreMap(storeId, new DownloadCallbackInterface<StoreMap>() {
            @Override
            public void onDownloadFinished(StoreMap result) {
                returnStoreMapData(result);
            }

            @Override
            public void onDownloadError(Exception e) {
                isRunningGetStoreMap = false;
                for (StoreMapManagerDelegate callback : callbacks) {
                    callback.onDataError(e);
                }
            }
        });

    }

    /**
     * get the map modules of a store
     * @param storeId storeId or null to gather the current store
     */
    public void getStoreMapListData(Integer storeId) {
        if (isRunningGetStoreMap) {
            return;
        }

        isRunningGetStoreMap = true;

        // A null storeId keeps whatever store StoreManager already treats as current.
        if(storeId != null) {
            StoreManager.getInstance().setCurrentStore(storeId);
        }

        StoreData currentStore = StoreManager.getInstance().getCurrentOrFirstStore();
        if (currentStore == null) {
            isRunningGetStoreMap = false;
            for (StoreMapManagerDelegate callback : callbacks) {
                callback.onDataError(new ApiException("Store load error", "no_store"));
            }
            return;
        }

        // Stores whose type settings mark dynamic positions take the list path, delivered raw
        // through onMapListLoad; all others take the converted-map path below.
        if(currentStore.getTypeSettings() != null && currentStore.getTypeSettings().isDynamicPosition()) {
            SyosAPI.getStoreList(currentStore.getStoreId()).execute(new PartialAsyncResult<StoreMap>() {
                @Override
                public void success(StoreMap storeMap, ApiMethod<StoreMap> request) {
                    isRunningGetStoreMap = false;

                    for (StoreMapManagerDelegate callback : callbacks) {
                        callback.onMapListLoad(storeMap);
                    }
                }

                @Override
                public boolean error(Exception e, ApiMethod<StoreMap> request) {
                    isRunningGetStoreMap = false;

                    for (StoreMapManagerDelegate callback : callbacks) {
                        callback.onDataError(e);
                    }

                    return super.error(e, request);
                }
            });
            // Returning here keeps the map download from also running for dynamic-position stores.
            return;
        }

        if (storeMapData != null) {
            if (storeMapData.storeId == currentStore.getStoreId()) {
                for (StoreMapManagerDelegate callback : callbacks) {
                    callback.onMapDataLoad(storeMapData);
                }
            }
        }

        StoreManager.getInstance().apiGetStoreMap(currentStore.getStoreId(), new DownloadCallbackInterface<StoreMap>() {
            @Override
            public void onDownloadFinished(StoreMap result) {
                returnStoreMapData(result);
            }

            @Override
            public void onDownloadError(Exception e) {
                isRunningGetStoreMap = false;
                for (StoreMapManagerDelegate callback : callbacks) {
                    callback.onDataError(e);
                }
            }
        });

    }

    /**
     * listen to the service callback and notify the interface
     * @param result
     */
    private void returnStoreMapData(StoreMap result) {
        // Any exception thrown while converting, such as an empty maps array, lands in the catch
        // below, which clears the busy flag and reports it through onDataError.
        try {
        StoreMapData storeData = new StoreMapData();
        storeData.storeId = result.getStoreId();

        // Only the first entry of the maps array is used.
        StoreMap.SMMaps smMap = result.getMaps()[0];

        storeData.tileAddress = smMap.getTileAddress();

        StoreMap.Point tileOrigin = new StoreMap.Point();
        // The tile origin is divided by 2000 and the scale doubled; e.g. an origin x of 4000
        // becomes 2 and a scale of 1.5 becomes 3.
        tileOrigin.setX(smMap.getTileOrigin().getX() / 2000);
        tileOrigin.setY(smMap.getTileOrigin().getY() / 2000);
        storeData.tileOrigin = tileOrigin;
        storeData.scaleCalc = smMap.getScaleCalc() * 2;

        // Same doubled scale as storeData.scaleCalc, kept local for the point conversions below.
        double scaleCalc = smMap.getScaleCalc() * 2;

        // alarm types that are kept as reported
        List<String> allowedNoDoorBat = Arrays.asList(
                "break",
                "critical_temperature",
                "temperature_attention",
                "open_door",
                "turned_off",
                "alarm_disabled");

        StoreMap.SMModule[] modules = result.getModules();
        ArrayList<StoreMapData.Module> moduleArrayList = new ArrayList<>();

        for (StoreMap.SMModule module : modules) {
            StoreMapData.Module moduleData = new StoreMapData.Module();
            moduleData.moduleId = module.getModuleId();

            moduleData.namespaceId = module.getNamespaceId();
            moduleData.instanceId = module.getInstanceId();
            moduleData.nickname = module.getNickname();
            // Shows the module's own type only when its settings allow it; otherwise a fixed label
            // is used.
            moduleData.typeName = module.getSettings().displayTypeName() ? module.getType() : "Balcão";

            StoreMap.Point[] points = module.getLocation();

            ArrayList<StoreMap.Point> pointsArrayList = new ArrayList<>();
            for (StoreMap.Point point : points) {
                StoreMap.Point newPoint = new StoreMap.Point();
                // Module points are scaled and then shifted by the tile origin; with scale 3 and
                // origin x 2, a raw x of 30 becomes 30 / 3 + 2 = 12.
                newPoint.setX((point.getX() / scaleCalc) + tileOrigin.getX());
                newPoint.setY((point.getY() / scaleCalc) + tileOrigin.getY());

                pointsArrayList.add(newPoint);
            }
            moduleData.location = pointsArrayList.toArray(new StoreMap.Point[0]);

            String moduleColor = module.getSettings().getModuleColor();
            // A missing or empty color falls back to a fixed default color string.
            if(moduleColor == null || moduleColor.isEmpty()) {
                moduleColor = "#3388ff";
            }

            moduleData.colorString = moduleColor;
            moduleData.useCircleMarker = module.getSettings().useCircleMarker();
            moduleData.showDeviceIdInsteadThingId = module.getSettings().showDeviceId();

            // The module is added before its things are built; it still gets them because
            // moduleData.things is set on the same object at the end of the loop.
            moduleArrayList.add(moduleData);

            ArrayList<StoreMapData.Thing> thingArrayList = new ArrayList<>();
            for (StoreMap.SMThing storeMapThing : module.getThings()) {

                StoreMapData.Thing thing = new StoreMapData.Thing();

                StoreMap.SMDevice device = storeMapThing.getDevice();

                // Online means the device has an id and a detect time no more than one hour
                // (3,600,000 ms) old; e.g. a detection 59 minutes ago is online, one 61 minutes
                // ago is not.
                boolean isOnline = device.getDeviceId() != null && device.getDetectTime() != null &&
                        device.getDetectTime().getTimestamp() + (60 * 60 * 1000) > System.currentTimeMillis(); // 1 hour
                String status = device.getAlarmType();

                // Online devices, and devices whose alarm is disabled even when offline, keep a
                // known status: both defrost variants become "defrost", statuses in the kept list
                // stay as they are, and anything else becomes "no_alarms". All remaining devices
                // are marked "offline".
                if (isOnline || status.equals("alarm_disabled")) {
                    if (status.equals("defrost") || status.equals("misconfigured_defrost")) {
                        status = "defrost";
                    } else if (!allowedNoDoorBat.contains(status)) {
                        status = "no_alarms";
                    }
                } else {
                    status = "offline";
                }

                thing.id = storeMapThing.getThingId();
                thing.namespaceId = storeMapThing.getNamespaceId();
                thing.instanceId = storeMapThing.getInstanceId();
                thing.nickname = storeMapThing.getNickname();

                StoreMap.Point newPoint = storeMapThing.getLocation();
                // Thing positions are divided by the scale but not shifted by the tile origin,
                // unlike module points.
                newPoint.setX(newPoint.getX() / scaleCalc);
                newPoint.setY(newPoint.getY() / scaleCalc);

                thing.location = newPoint;
                thing.deviceNamespaceId = device.getNamespaceId();
                thing.deviceInstanceId = device.getInstanceId();
                // Shows "--" for motion devices and for a reading of exactly 0; other readings are
                // formatted with %s and a °C suffix.
                thing.temperature = device.hasMotion() || device.getTemperature() == 0 ? "--" : String.format("%s°C", device.getTemperature());
                thing.alarmType = status;
                thing.disabledStatus = storeMapThing.getDisableAlarmStatus();
                thing.product = storeMapThing.getProduct().getName();
                thing.section = storeMapThing.getProduct().getSection();
                // Devices with motion are treated as doors, which is also why their temperature is
                // hidden above.
                thing.isDoor = device.hasMotion();

                thingArrayList.add(thing);

            }
            moduleData.things = thingArrayList.toArray(new StoreMapData.Thing[0]);
        }

        // The cache is replaced before modules are attached; it is the same object, so it holds
        // the modules once the next line runs.
        storeMapData = storeData;

        storeData.modules = moduleArrayList.toArray(new StoreMapData.Module[0]);

        for (StoreMapManagerDelegate callback : callbacks) {
            callback.onMapDataLoad(storeData);
        }

        // The flag is cleared only after every delegate returns, so a load started from inside
        // onMapDataLoad is dropped.
        isRunningGetStoreMap = false;
        } catch (Exception e) {
            isRunningGetStoreMap = false;
            for (StoreMapManagerDelegate callback : callbacks) {
                callback.onDataError(e);
            }
        }

    }

    /**
     * Not guarded by the busy flag. Once the server confirms, StoreManager's stored map is reset
     * and the cached storeMapData is patched in place rather than downloaded again; a false result
     * becomes an ApiException with code "edit_nickname".
     */
    public void editNickname(int moduleId, String nickname) {

        SyosAPI.editNickname(moduleId, nickname).execute(new PartialAsyncResult<Boolean>() {
            @Override
            public void success(Boolean result, ApiMethod<Boolean> request) {
                if (result) {
                    StoreManager.getInstance().resetStoreMap();
                    storeMapData.updateModuleNickname(moduleId, nickname);
                    for (StoreMapManagerDelegate callback : callbacks) {
                        callback.onEditNickname(storeMapData);
                    }
                } else {
                    for (StoreMapManagerDelegate callback : callbacks) {
                        callback.onDataError(new ApiException("Nickname didn't changed!", "edit_nickname"));
                    }
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<Boolean> request) {
                for (StoreMapManagerDelegate callback : callbacks) {
                    callback.onDataError(e);
                }
                return super.error(e, request);
            }
        });

    }

    /**
     * Same flow as editNickname, patching the nickname of one thing inside the given module of the
     * cached map.
     */
    public void editThingNickname(int moduleId, int thingId, String nickname) {

        SyosAPI.editThingNickname(moduleId, thingId, nickname).execute(new PartialAsyncResult<Boolean>() {
            @Override
            public void success(Boolean result, ApiMethod<Boolean> request) {
                if (result) {
                    StoreManager.getInstance().resetStoreMap();
                    storeMapData.updateThingNickname(moduleId, thingId, nickname);
                    for (StoreMapManagerDelegate callback : callbacks) {
                        callback.onEditNickname(storeMapData);
                    }
                } else {
                    for (StoreMapManagerDelegate callback : callbacks) {
                        callback.onDataError(new ApiException("Nickname didn't changed!", "edit_nickname"));
                    }
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<Boolean> request) {
                for (StoreMapManagerDelegate callback : callbacks) {
                    callback.onDataError(e);
                }
                return super.error(e, request);
            }
        });

    }

}
