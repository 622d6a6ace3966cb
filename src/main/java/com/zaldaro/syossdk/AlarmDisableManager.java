/*
 * Singleton that fetches alarm disable reasons and switches alarms on or off through SyosAPI,
 * reporting each outcome to every delegate in the inherited callbacks collection. Fetching reasons
 * is a two-step chain: the token locale is set to "pt" first, and the reasons request is sent only
 * from that call's success handler. A locale failure therefore means no reasons request is ever
 * made. Failures at either step go to onAlarmDisableManagerError, and the handler then returns the
 * base class's result.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.objects.AlarmDisableReason;
import com.zaldaro.syossdk.restapi.ApiMethod;
import com.zaldaro.syossdk.restapi.MCCBManager;
import com.zaldaro.syossdk.restapi.PartialAsyncResult;

public class AlarmDisableManager extends MCCBManager<AlarmDisableManagerDelegate> {

    private static volatile AlarmDisableManager instance;
    /**
     * Double-checked locking: the volatile field publishes a fully built instance to other
     * threads, and the recheck inside the lock stops two threads from each creating one.
     */
    public static AlarmDisableManager getInstance() {
        if (instance == null) {
            synchronized (AlarmDisableManager.class) {
                if (instance == null) {
                    instance = new AlarmDisableManager();
                }
            }
        }
        return instance;
    }

    public void getAlarmDisableReasons() {
        SyosAPI.updateTokenLocale("pt").execute(new PartialAsyncResult<Void>() {
            @Override
            public void success(Void aVoid, ApiMethod<Void> ignored) {
                SyosAPI.getAlarmDisableReasons().execute(new PartialAsyncResult<AlarmDisableReason[]>() {
                    @Override
                    public void success(AlarmDisableReason[] alarmDisableReasons, ApiMethod<AlarmDisableReason[]> method) {
                        for (AlarmDisableManagerDelegate callback : callbacks) {
                            callback.onGetAlarmDisableReasons(alarmDisableReasons);
                        }
                    }

                    @Override
                    public boolean error(Exception e, ApiMethod<AlarmDisableReason[]> method) {
                        for (AlarmDisableManagerDelegate callback : callbacks) {
                            callback.onAlarmDisableManagerError(e);
                        }
                        // Delegates are told of the failure first; the base handler's return value
                        // is then passed through unchanged.
                        return super.error(e, method);
                    }
                });
            }

            @Override
            public boolean error(Exception e, ApiMethod<Void> method) {
                for (AlarmDisableManagerDelegate callback : callbacks) {
                    callback.onAlarmDisableManagerError(e);
                }
                return super.error(e, method);
            }
        });


    }

    /**
     * All four arguments go to the request unchanged, and delegates receive the server's Boolean
     * result.
     */
    public void setAlarmsEnabled(int id, int reason, String reasonContent, String profileId) {
        SyosAPI.setAlarmsEnabled(id, reason, reasonContent, profileId).execute(new PartialAsyncResult<Boolean>() {
            @Override
            public void success(Boolean success, ApiMethod<Boolean> method) {
                // StoreManager's current store map is cleared before delegates hear of the result,
                // so a delegate reading it during onSetAlarmsEnabled sees null.
                StoreManager.getInstance().setCurrentStoreMap(null);
                for (AlarmDisableManagerDelegate callback : callbacks) {
                    callback.onSetAlarmsEnabled(success);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<Boolean> method) {
                for (AlarmDisableManagerDelegate callback : callbacks) {
                    callback.onAlarmDisableManagerError(e);
                }
                return super.error(e, method);
            }
        });
    }
}
