/*
 * Fetches device, thing, alarm, temperature, favourite and store data through SyosAPI requests,
 * and hands each result to every registered DeviceManagerDelegate in the inherited callbacks
 * collection. Each public method starts one asynchronous request, or a chain of them, and returns
 * at once. Results arrive later through a PartialAsyncResult: on success a specific delegate
 * method is called, and on failure most requests call onDataLoadError before deferring to the base
 * error handling. Several requests can be in flight at once, and the shown code does not fix the
 * order in which their results reach delegates. Callers reach one shared instance through
 * getInstance.
 */
package com.zaldaro.syossdk;

import android.util.Log;

import com.zaldaro.syossdk.objects.Alarm;
import com.zaldaro.syossdk.objects.DefrostWeeklyStats;
import com.zaldaro.syossdk.objects.Occurrence;
import com.zaldaro.syossdk.objects.OpenDoorAlarm;
import com.zaldaro.syossdk.objects.StoreData;
import com.zaldaro.syossdk.objects.StoreMap;
import com.zaldaro.syossdk.objects.TemperatureHistory;
import com.zaldaro.syossdk.objects.ThingData;
import com.zaldaro.syossdk.objects.ThingTemperatureHistory;
import com.zaldaro.syossdk.restapi.ApiMethod;
import com.zaldaro.syossdk.restapi.MCCBManager;
import com.zaldaro.syossdk.restapi.PartialAsyncResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DeviceManager extends MCCBManager<DeviceManagerDelegate> {

    /**
     * Lazily created shared instance; volatile so the double-checked locking in getInstance
     * publishes a fully constructed object to other threads.
     */
    private static volatile DeviceManager _instance = null;
    public DeviceManager() {
        super();
    }

    /**
     * Returns a singleton instance of the class
     *
     * @return instance of the class
     */
    public static DeviceManager getInstance() {
        // The first null check skips locking once the instance exists; the second, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (_instance == null) {
            synchronized (DeviceManager.class) {
                if (_instance == null) {
                    _instance = new DeviceManager();
                }
            }
        }
        return _instance;
    }

    /**
     * Gets thing data.
     *
     * @param thingId   the thing id
     */
    public void getThingData(int thingId) {
        // Delegates receive the loaded ThingData through onThingDataLoad, or the exception through
        // onDataLoadError.
        SyosAPI.getThingData(thingId).execute(new PartialAsyncResult<ThingData>() {
            @Override
            public void success(ThingData result, ApiMethod<ThingData> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onThingDataLoad(result);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<ThingData> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onDataLoadError(e);
                }
                return super.error(e, sender);
            }
        });
    }

    /**
     * Gets thing data.
     *
     * @param moduleId     the module id
     * @param thingerrorId the thingerror id
     */
    public void getThingData(String moduleId, String thingerrorId) {
        // Two-step lookup: this request only resolves the thing id from the module id and
        // thingerrorId, then thingGet runs a second request for it.
        SyosAPI.getThingData(moduleId, thingerrorId, false).execute(new PartialAsyncResult<ThingData>() {
            @Override
            public void success(ThingData result, ApiMethod<ThingData> sender) {
                // On success delegates get onThingGet with the raw string from the second request,
                // not onThingDataLoad; an error in the second request is reported through
                // thingGet's own handler.
                thingGet(result.getThingId());
            }

            @Override
            public boolean error(Exception e, ApiMethod<ThingData> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onDataLoadError(e);
                }
                return super.error(e, sender);
            }
        });
    }

    /**
     * Thing get base.
     *
     * @param thingId the thing id
     */
    public void thingGet(int thingId) {
        // Returns the thing as an unparsed string, so delegates must parse it themselves.
        SyosAPI.thingGet(thingId).execute(new PartialAsyncResult<String>() {
            @Override
            public void success(String result, ApiMethod<String> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onThingGet(result);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<String> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onDataLoadError(e);
                }
                return super.error(e, sender);
            }
        });
    }

    /**
     * Gets alarm.
     *
     * @param device_id the device id
     */
    public void getAlarm(int device_id) {
        // The alarm is delivered to onAlarmGet as an unparsed string.
        SyosAPI.getAlarmString(device_id).execute(new PartialAsyncResult<String>() {
            @Override
            public void success(String result, ApiMethod<String> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onAlarmGet(result);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<String> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onDataLoadError(e);
                }
                return super.error(e, sender);
            }
        });
    }

    /**
     * Send alarm disable.
     *
     * @param device_id    the device id
     * @param reasonId     the reason id
     * @param reasonDetail the reason id free text
     * @param attachment   the attachment
     * @param alarm_id     the alarm id
     */
    public void setAlarmStatus(int device_id, int reasonId, String reasonDetail, String attachment, String alarm_id) {
        // onAlarmSetStatusResult receives the Boolean from the server as is, so delegates must
        // check its value as well as the absence of an error.
        SyosAPI.setAlarmStatus(device_id, reasonId, reasonDetail, attachment, alarm_id).execute(new PartialAsyncResult<Boolean>() {
            @Override
            public void success(Boolean result, ApiMethod<Boolean> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onAlarmSetStatusResult(result);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<Boolean> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onDataLoadError(e);
                }
                return super.error(e, sender);
            }
        });
    }

    /**
     * Chains two requests: the token locale is first set to "pt", and the ticket reasons are
     * requested only after that succeeds. A failure at either step reaches delegates through
     * onDataLoadError, and onGetTicketReasons then never fires.
     */
    public void getTicketReasons(int productId, Boolean skipSgm){
        SyosAPI.updateTokenLocale("pt").execute(new PartialAsyncResult<Void>() {
            @Override
            public void success(Void result, ApiMethod<Void> sender) {
                SyosAPI.getAllTicketReasons(productId, skipSgm).execute(new PartialAsyncResult<String>() {
                    @Override
                    public void success(String result, ApiMethod<String> sender) {
                        for (DeviceManagerDelegate m : callbacks) {
                            m.onGetTicketReasons(result);
                        }
                    }

                    @Override
                    public boolean error(Exception e, ApiMethod<String> sender) {
                        for (DeviceManagerDelegate m : callbacks) {
                            m.onDataLoadError(e);
                        }
                        return super.error(e, sender);
                    }
                });

            }

            @Override
            public boolean error(Exception e, ApiMethod<Void> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onDataLoadError(e);
                }
                return super.error(e, sender);
            }
        });

    }

    /**
     * Works out one alarm type string and its display colour for a thing from its store map, then
     * passes both to onAlarmTypeLoad. Integer.parseInt throws NumberFormatException here, before
     * any request starts, if the module id is not a decimal number.
     */
    private void getAlarmType(ThingData data) {
        int storeId = data.getStoreId();
        final int moduleId = Integer.parseInt(data.getModuleId());
        final int thingId = data.getThingId();

        SyosAPI.getStoreMap(storeId).execute(new PartialAsyncResult<StoreMap>() {
            @Override
            public void success(StoreMap result, ApiMethod<StoreMap> sender) {
                // Stays empty when no module or thing in the map matches; the colour lookup then
                // falls back to the default unless alarmData has an entry whose type is the empty
                // string.
                String alarmType = "";

                for(StoreMap.SMModule module: result.getModules()) {
                    if(module.getModuleId() == moduleId) {

                        for(StoreMap.SMThing thing: module.getThings()) {
                            if(thing.getThingId() == thingId) {
                                StoreMap.SMDevice device = thing.getDevice();

                                boolean hasOpenDoor = false;

                                // An open_door entry among the device alarms wins only when the
                                // device has motion; without motion the alarms are not scanned and
                                // the type comes from the checks below.
                                if(device.hasMotion() && device.getAlarms().length > 0){
                                    for(StoreMap.SMAlarm alarm: device.getAlarms()) {
                                        if(alarm.getAlarmType().equals("open_door")) {
                                            hasOpenDoor = true;
                                            alarmType = "open_door";
                                            break;
                                        }
                                    }
                                }

                                // Do not try to guess the alarm if an open_door alarm has already been found
                                if(!hasOpenDoor) {
                                    // Counts as connected only when the device id and detect time
                                    // are present and the last detection is less than 3600000 ms,
                                    // one hour, old. A detection at 10:00:00 still counts at
                                    // 10:59:59 but not at 11:00:01.
                                    boolean hasConnection = device.getDeviceId() != null && device.getDetectTime() != null && device.getDetectTime().getTimestamp() + 3600000 > System.currentTimeMillis();

                                    // Device alarm types outside this list, other than the defrost
                                    // variants, are reported as no_alarms.
                                    List<String> alarmTypeList = Arrays.asList("break", "critical_temperature", "temperature_attention", "open_door", "turned_off", "alarm_disabled");

                                    // A reading of exactly 0 or a product without min and max
                                    // limits makes the temperature unusable; the result then
                                    // depends only on motion and connection.
                                    if (device.getTemperature() == 0 || thing.getProduct().getTemperatureMin() == null || thing.getProduct().getTemperatureMax() == null) {
                                        if (!device.hasMotion() || !hasConnection) {
                                            alarmType = "offline";
                                        } else {
                                            alarmType = "no_alarms";
                                        }
                                    } else if (hasConnection || device.getAlarmType().equals("alarm_disabled")) {
                                        alarmType = device.getAlarmType();

                                        // Both defrost variants collapse to the single type
                                        // defrost.
                                        if (alarmType.equals("defrost") || alarmType.equals("misconfigured_defrost")) {
                                            alarmType = "defrost";
                                        } else if (!alarmTypeList.contains(alarmType)) {
                                            alarmType = "no_alarms";
                                        }
                                    } else {
                                        alarmType = "offline";
                                    }
                                }

                                // Stops at the first matching thing inside the matching module.
                                break;
                            }
                        }

                        // Only the first matching module is looked at
                        break;
                    }
                }

                // Fallback colour when alarmType has no entry in MainDataManager.alarmData;
                // otherwise the first entry with an equal type supplies the colour.
                String alarmColor = "#ABABB1";
                for(MainDataManager.AlarmData alarm : MainDataManager.alarmData) {
                    if(alarm.getType().equals(alarmType)) {
                        alarmColor = alarm.getColor();
                        break;
                    }
                }

                for (DeviceManagerDelegate m : callbacks) {
                    m.onAlarmTypeLoad(alarmType, alarmColor);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<StoreMap> sender) {
                // A failed store map request notifies no delegate, so onAlarmTypeLoad never fires
                // in that case.
                return super.error(e, sender);
            }
        });
    }

    /**
     * Sends a one-element id array and picks this thing's stats out of the map by its decimal id
     * string, for example key "42" for thingId 42.
     */
    public void getDefrostWeeklyStats(int thingId) {
        int[] thingArray = {thingId};
        SyosAPI.getDefrostWeeklyStats(thingArray).execute(new PartialAsyncResult<Map<String, DefrostWeeklyStats>>() {
            @Override
            public void success(Map<String, DefrostWeeklyStats> result, ApiMethod<Map<String, DefrostWeeklyStats>> sender) {
                // Null when the response map has no entry for this id, and delegates then receive
                // null.
                DefrostWeeklyStats data = result.get(Integer.toString(thingId));

                for (DeviceManagerDelegate m : callbacks) {
                    m.onDefrostWeeklyStatsLoad(data);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<Map<String, DefrostWeeklyStats>> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onDataLoadError(e);
                }
                return super.error(e, sender);
            }
        });
    }

    /**
     * Starts two independent requests: defrost weekly stats and the detailed occurrences of the
     * last seven days. Their results reach delegates separately and in no fixed order.
     */
    public void additionalThingData(int thingId) {
        getDefrostWeeklyStats(thingId);

        // The seven days are subtracted in the default time zone calendar, while both bounds are
        // formatted as UTC dates, so the range covers the UTC date seven days back up to the
        // current UTC date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        String endDate = getOccurrencesFormatDate(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, -7);

        String startDate = getOccurrencesFormatDate(calendar.getTime());

        SyosAPI.getOccurrencesDetailed(thingId, startDate, endDate).execute(new PartialAsyncResult<Occurrence[]>() {

            @Override
            public void success(Occurrence[] result, ApiMethod<Occurrence[]> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onOccurrencesDetailedLoad(result);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<Occurrence[]> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onDataLoadError(e);
                }
                return super.error(e, sender);
            }

        });
    }

    /**
     * Sorts alarms newest first by start timestamp before delivery. On failure every delegate
     * first gets an empty array, so a list view can clear itself, and then the error.
     */
    public void getOpenDoorAlarms(int storeId) {
        SyosAPI.getAlarmList(storeId).execute(new PartialAsyncResult<OpenDoorAlarm[]>() {
            @Override
            public void success(OpenDoorAlarm[] result, ApiMethod<OpenDoorAlarm[]> sender) {
                Log.d("DeviceManager", "has result");

                // Comparing b to a gives descending order: timestamps 300, 100 and 200 become 300,
                // 200, 100.
                Arrays.sort(result, (a, b) -> Long.compare(b.getStartTime().getTimestamp(), a.getStartTime().getTimestamp()));

                for (DeviceManagerDelegate m : callbacks) {
                    m.onOpenDoorAlarmLoad(result);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<OpenDoorAlarm[]> sender) {
                Log.d("DeviceManager", String.valueOf(e.getLocalizedMessage()));

                for (DeviceManagerDelegate m : callbacks) {
                    m.onOpenDoorAlarmLoad(new OpenDoorAlarm[0]);
                    m.onDataLoadError(e);
                }
                return super.error(e, sender);
            }
        });
    }

    /**
     * An id of 0 is rejected locally: delegates get an error and no request is sent.
     */
    public void getTemperatureHistory(int deviceId, String startDate, String endDate, int chartType) {
        if (deviceId == 0) {
            for (DeviceManagerDelegate m : callbacks) {
                m.onDataLoadError(new Exception("device id is 0"));
            }
            return;
        }

        // An empty start date selects the last 24 hours ending now, and then endDate is
        // overwritten as well. A non-empty startDate leaves endDate exactly as the caller passed
        // it. A null startDate throws NullPointerException here.
        if (startDate.isEmpty()) {
            Date currDate = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(currDate);
            cal.add(Calendar.DAY_OF_YEAR, -1);

            Date sDate = cal.getTime();

            // Both bounds are sent as UTC timestamps without zone suffix, for example 13:30:00
            // local time in a UTC+2 zone is sent as T11:30:00.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            startDate = dateFormat.format(sDate);
            endDate = dateFormat.format(currDate);
        }

        SyosAPI.getTemperatureHistory(deviceId, startDate, endDate, true, chartType).execute(new PartialAsyncResult<TemperatureHistory[]>() {
            @Override
            public void success(TemperatureHistory[] result, ApiMethod<TemperatureHistory[]> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onTemperatureHistoryLoad(result);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<TemperatureHistory[]> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onDataLoadError(e);
                }
                return super.error(e, sender);
            }
        });
    }

    /**
     * Multi-thing variant with the same default window as the device variant, but its errors carry
     * the "getTemperatureHistory" tag in a two-argument onDataLoadError.
     */
    public void getTemperatureHistory(int[] thingIds, String startDate, String endDate, int chartType){
        if (startDate.isEmpty()) {
            Date currDate = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(currDate);
            cal.add(Calendar.DAY_OF_YEAR, -1);

            Date sDate = cal.getTime();

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            startDate = dateFormat.format(sDate);
            endDate = dateFormat.format(currDate);
        }

        SyosAPI.getTemperatureHistory(thingIds, startDate, endDate, true, chartType).execute(new PartialAsyncResult<ThingTemperatureHistory[]>() {
            @Override
            public void success(ThingTemperatureHistory[] result, ApiMethod<ThingTemperatureHistory[]> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onThingTemperatureHistoryLoad(result);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<ThingTemperatureHistory[]> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onDataLoadError(e, "getTemperatureHistory");
                }
                return super.error(e, sender);
            }
        });
    }

    /**
     * Wraps one thing id in an array and reuses the multi-thing request. It reports through the
     * same onThingTemperatureHistoryLoad callback, so delegates cannot tell which method a result
     * came from. Its errors use the one-argument onDataLoadError.
     */
    public void getThingTemperatureHistory(int thingId, String startDate, String endDate, int chartType) {
        if (startDate.isEmpty()) {
            Date currDate = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(currDate);
            cal.add(Calendar.DAY_OF_YEAR, -1);

            Date sDate = cal.getTime();

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            startDate = dateFormat.format(sDate);
            endDate = dateFormat.format(currDate);
        }

        SyosAPI.getTemperatureHistory(new int[] { thingId }, startDate, endDate, true, chartType).execute(new PartialAsyncResult<ThingTemperatureHistory[]>() {
            @Override
            public void success(ThingTemperatureHistory[] result, ApiMethod<ThingTemperatureHistory[]> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onThingTemperatureHistoryLoad(result);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<ThingTemperatureHistory[]> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onDataLoadError(e);
                }
                return super.error(e, sender);
            }
        });
    }

    /**
     * Gets alarms
     */
    public void getStoreAlarms(int storeId) { getStoreAlarmsApi(new int[]{storeId}, new int[0]); }

    /**
     * Both overloads wrap their ids in arrays for getStoreAlarmsApi; the one-argument form sends
     * an empty thing array.
     */
    public void getStoreAlarms(int storeId, int thingId) { getStoreAlarmsApi(new int[]{storeId}, new int[]{thingId}); }

    /**
     * Only a successful result reaches delegates; on failure onGetFavoriteStatus is not called and
     * no error callback fires.
     */
    public void getFavoriteStatus(int deviceId) {
        SyosAPI.getFavoriteStatus(deviceId).execute(new PartialAsyncResult<Boolean>() {
            @Override
            public void success(Boolean result, ApiMethod<Boolean> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onGetFavoriteStatus(result);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<Boolean> sender) {
                return super.error(e, sender);
            }
        });
    }

    /**
     * Delegates are told only that the call completed; the Boolean the server returns is not
     * passed on.
     */
    public void setFavorite(int deviceId, boolean isFavorite){
        SyosAPI.setFavoriteStatus(deviceId, isFavorite).execute(new PartialAsyncResult<Boolean>() {
            @Override
            public void success(Boolean result, ApiMethod<Boolean> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onSetFavoriteStatus();
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<Boolean> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onDataLoadError(e);
                }
                return super.error(e, sender);
            }
        });
    }

    /**
     * Goes through StoreManager rather than SyosAPI directly; a download error is ignored and
     * reaches no delegate.
     */
    public void getStoreTypeAndData(int storeId){
        StoreManager.getInstance().getStoreData(storeId, new DownloadCallbackInterface<StoreData>() {
            @Override
            public void onDownloadFinished(StoreData result) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onGetStoreData(result);
                }
            }

            @Override
            public void onDownloadError(Exception e) {
            }
        });
    }

    /**
     * Shared by both getStoreAlarms overloads; results and errors fan out to every delegate.
     */
    private void getStoreAlarmsApi(int[] storeId, int[] thingId) {
        SyosAPI.getAlarms2(storeId, thingId).execute(new PartialAsyncResult<Alarm[]>() {
            @Override
            public void success(Alarm[] result, ApiMethod<Alarm[]> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onStoreAlarmsGet(result);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<Alarm[]> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onDataLoadError(e);
                }
                return super.error(e, sender);
            }
        });
    }

    /**
     * Produces a UTC calendar date without time, the form used for the occurrences range.
     */
    private String getOccurrencesFormatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf.format(date);
    }

    /**
     * Turns an instant into midnight of its UTC calendar day as seen in the default time zone,
     * expressed as a UTC timestamp. For an instant at 01:00 UTC on day D with a UTC+2 default
     * zone, sdf2 gives D, parsing D in UTC+2 yields 22:00 UTC on the day before D, and the result
     * is that day at T22:00:00. Declares ParseException because the reparse could fail.
     */
    private String getTemperatureHistoryFormatDate(Date date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));

        String dateString = sdf2.format(date);

        // The zone must change between format and parse; without this the round trip would return
        // the same UTC midnight.
        sdf2.setTimeZone(TimeZone.getDefault());

        Date newDate = sdf2.parse(dateString);

        return sdf.format(newDate);
    }

    /**
     * An empty start date defaults to 14 days before now, formatted in UTC. No end date is sent,
     * only the start, the chart type and the ids, and delegates receive the returned map through
     * onGetMediaTemp.
     */
    public void getMediaTemp(int[] thingIds, String startDate, int chartType) {
        if(startDate.isEmpty()) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_YEAR, -14);
            Date sDate = cal.getTime();

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            startDate = dateFormat.format(sDate);
        }

        SyosAPI.getMediaTemp(thingIds, startDate, chartType, true).execute(new PartialAsyncResult<Map<String, Double>>() {
            @Override
            public void success(Map<String, Double> result, ApiMethod<Map<String, Double>> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onGetMediaTemp(result);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<Map<String, Double>> sender) {
                for (DeviceManagerDelegate m : callbacks) {
                    m.onDataLoadError(e);
                }
                return super.error(e, sender);
            }
        });
    }
}
