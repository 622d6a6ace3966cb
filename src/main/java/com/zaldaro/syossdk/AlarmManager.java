/*
 * Singleton that issues alarm-related SyosAPI requests: a single alarm, a store map, temperature
 * histories, ticket reasons, status changes and mention users. Each result goes to the
 * AlarmManagerDelegate listeners inherited from MCCBManager. Every request method only starts its
 * call and returns, and results arrive later through a PartialAsyncResult success or error
 * handler. Store map failures go to onStoreMapLoadError and every other failure to
 * onDataLoadError, after which each handler returns the base class's result. parseCommentString is
 * the only synchronous member; it turns a JSON string into an activity log entry.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.objects.Alarm;
import com.zaldaro.syossdk.objects.MentionUser;
import com.zaldaro.syossdk.objects.StoreMap;
import com.zaldaro.syossdk.objects.ThingTemperatureHistory;
import com.zaldaro.syossdk.objects.TicketReason;
import com.zaldaro.syossdk.restapi.ApiMethod;
import com.zaldaro.syossdk.restapi.MCCBManager;
import com.zaldaro.syossdk.restapi.PartialAsyncResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmManager extends MCCBManager<AlarmManagerDelegate> {

    private static volatile AlarmManager instance;
    /**
     * Double-checked locking on a volatile field, so concurrent first calls share one instance.
     */
    public static AlarmManager getInstance() {
        if (instance == null) {
            synchronized (AlarmManager.class) {
                if (instance == null) {
                    instance = new AlarmManager();
                }
            }
        }
        return instance;
    }

    public void getAlarm(int id) {
        SyosAPI.getAlarm2(id).execute(new PartialAsyncResult<Alarm>() {
            @Override
            public void success(Alarm alarm, ApiMethod<Alarm> method) {
                // A copy: a delegate such as AlarmDirectNavigationHelper removes itself here.
                for (AlarmManagerDelegate callback : getCallbacks()) {
                    callback.onGetAlarm(alarm);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<Alarm> method) {
                for (AlarmManagerDelegate callback : getCallbacks()) {
                    callback.onDataLoadError(e);
                }
                return super.error(e, method);
            }
        });
    }

    /**
     * Returns null when the text is not valid JSON, so callers must check for null; the exception
     * is only printed. Otherwise it returns whatever Alarm.ActivityLog.load gives back.
     */
    public Alarm.ActivityLog parseCommentString(String commentString) {
        try {
            JSONObject object = new JSONObject(commentString);
            return new Alarm.ActivityLog().load(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void getStoreMap(int storeId, int mapId, int floorId) {


        SyosAPI.getStoreMap(storeId, mapId, floorId).execute(new PartialAsyncResult<StoreMap>() {
            // Store map results and failures use their own delegate methods, and this is the only
            // request here whose failure bypasses onDataLoadError.
            @Override
            public void success(StoreMap sm, ApiMethod<StoreMap> method) {
                for (AlarmManagerDelegate callback : callbacks) {
                    callback.onGetStoreMap(sm);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<StoreMap> method) {
                for (AlarmManagerDelegate callback : callbacks) {
                    callback.onStoreMapLoadError(e);
                }
                return super.error(e, method);
            }
        });
    }

    public void getTemperatureHistory(int id, String startDate, String endDate, int interval) {
        // The single id is wrapped in a one-element array and the flag is always true. Unlike the
        // array overload, an empty startDate is sent as it is.
        SyosAPI.getTemperatureHistory(new int[] { id }, startDate, endDate, true, interval).execute(new PartialAsyncResult<ThingTemperatureHistory[]>() {
            @Override
            public void success(ThingTemperatureHistory[] temperatureHistories, ApiMethod<ThingTemperatureHistory[]> method) {
                for (AlarmManagerDelegate callback : callbacks) {
                    callback.onTemperatureHistoryLoad(temperatureHistories);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<ThingTemperatureHistory[]> method) {
                for (AlarmManagerDelegate callback : callbacks) {
                    callback.onDataLoadError(e);
                }
                return super.error(e, method);
            }
        });
    }

    public void getTemperatureHistory(int[] ids, String startDate, String endDate, int interval) {
        // Only startDate is checked: when it is empty, both dates are replaced and any endDate
        // passed in is discarded. A null startDate throws NullPointerException here.
        if (startDate.isEmpty()) {
            // Default to the last 24 hours, formatted in UTC
            Date now = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(now);
            // The day is subtracted on a Calendar in the device's default zone and the result is
            // then formatted in UTC. For example, a call at 10:15:00 UTC yields a start of
            // 10:15:00 one day earlier and an end of 10:15:00 today.
            c.add(Calendar.DAY_OF_YEAR, -1);
            Date date = c.getTime();
            // Locale.US keeps the digits ASCII whatever the device locale. The output is
            // year-month-day, a literal T, then hours:minutes:seconds, with no zone designator or
            // milliseconds.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            startDate = f.format(date);
            // The end is formatted from the same captured instant as the start, so the window
            // matches now exactly.
            endDate = f.format(now);
        }
        SyosAPI.getTemperatureHistory(ids, startDate, endDate, true, interval).execute(new PartialAsyncResult<ThingTemperatureHistory[]>() {
            @Override
            public void success(ThingTemperatureHistory[] temperatureHistories, ApiMethod<ThingTemperatureHistory[]> method) {
                for (AlarmManagerDelegate callback : callbacks) {
                    callback.onTemperatureHistoryLoad(temperatureHistories);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<ThingTemperatureHistory[]> method) {
                for (AlarmManagerDelegate callback : callbacks) {
                    callback.onDataLoadError(e);
                }
                return super.error(e, method);
            }
        });
    }

    public void getTicketReasons(Alarm alarm, Boolean skipSgm) {
        // Read before any request starts, so the permission in force at call time decides the
        // path, and a null current user fails at once.
        final boolean hasFeatureServiceOrderLocal = AuthManager.getInstance().getCurrentUser().getPermission(Permission.FeatureServiceOrderLocal);
        // True only when the feedback type is waiting_for_service (ignoring case) and a local
        // service order exists with status id 10. A null anywhere in that chain, including a null
        // alarm, gives false instead of throwing.
        final boolean finalIsLocalServiceOrder = (alarm != null && alarm.getTicketStatusCustomAttributes() != null && alarm.getTicketStatusCustomAttributes().getFeedbackType() != null)
                ? alarm.getTicketStatusCustomAttributes().getFeedbackType().equalsIgnoreCase("waiting_for_service") && alarm.getLocalServiceOrder() != null && alarm.getLocalServiceOrder().getStatusId() == 10
                : false;


        // The locale change to pt comes first, and only its success handler starts a reasons
        // request. A failed locale call reports onDataLoadError and fetches no reasons.
        SyosAPI.updateTokenLocale("pt").execute(new PartialAsyncResult<Void>() {

            @Override
            public void success(Void aVoid, ApiMethod<Void> ignored) {
                // Both the permission and the local service order condition must hold; the return
                // below keeps the ticket reasons request from also running.
                if (hasFeatureServiceOrderLocal && finalIsLocalServiceOrder) {
                    SyosAPI.getLocalServiceOrderReasons().execute(new PartialAsyncResult<TicketReason[]>() {
                        @Override
                        public void success(TicketReason[] reasons, ApiMethod<TicketReason[]> method) {
                            for (AlarmManagerDelegate callback : callbacks) {
                                callback.onGetTicketReasons(reasons);
                            }
                        }

                        @Override
                        public boolean error(Exception e, ApiMethod<TicketReason[]> method) {
                            for (AlarmManagerDelegate callback : callbacks) {
                                callback.onDataLoadError(e);
                            }
                            return super.error(e, method);
                        }
                    });
                    return;

                }

                // Reached when either condition is false. The alarm's ticket id is read here, so
                // alarm must be non-null on this path.
                SyosAPI.getTicketReasons(alarm.getTicketId(), skipSgm).execute(new PartialAsyncResult<TicketReason[]>() {
                    @Override
                    public void success(TicketReason[] ticketReasons, ApiMethod<TicketReason[]> method) {
                        for (AlarmManagerDelegate callback : callbacks) {
                            callback.onGetTicketReasons(ticketReasons);
                        }
                    }

                    @Override
                    public boolean error(Exception e, ApiMethod<TicketReason[]> method) {
                        for (AlarmManagerDelegate callback : callbacks) {
                            callback.onDataLoadError(e);
                        }
                        return super.error(e, method);
                    }
                });
            }

            @Override
            public boolean error(Exception e, ApiMethod<Void> method) {
                for (AlarmManagerDelegate callback : callbacks) {
                    callback.onDataLoadError(e);
                }
                return super.error(e, method);
            }
        });

    }

    /**
     * The IDs and strings are sent unchanged; delegates get the server's Boolean result, and
     * failures go to onDataLoadError.
     */
    public void setAlarmStatus(int alarmId, int userId, String status, String reason, String tags) {
        SyosAPI.setAlarmStatus(alarmId, userId, status, reason, tags).execute(new PartialAsyncResult<Boolean>() {
            @Override
            public void success(Boolean result, ApiMethod<Boolean> method) {
                for (AlarmManagerDelegate callback : callbacks) {
                    callback.onAlarmSetStatusResult(result);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<Boolean> method) {
                for (AlarmManagerDelegate callback : callbacks) {
                    callback.onDataLoadError(e);
                }
                return super.error(e, method);
            }
        });
    }

    public void getMentionUsers(int storeId, int ticketId) {
        // The store and ticket IDs go to the request as given, and the users returned reach
        // onGetMentionUsers.
        SyosAPI.getMentionUsers(storeId, ticketId).execute(new PartialAsyncResult<MentionUser[]>() {
            @Override
            public void success(MentionUser[] mentionUsers, ApiMethod<MentionUser[]> method) {
                for (AlarmManagerDelegate callback : callbacks) {
                    callback.onGetMentionUsers(mentionUsers);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<MentionUser[]> method) {
                for (AlarmManagerDelegate callback : callbacks) {
                    callback.onDataLoadError(e);
                }
                return super.error(e, method);
            }
        });
    }
}
