/*
 * Lazily created singleton that fetches an equipment's movement path, optionally with its alarms
 * first, through SyosAPI, and broadcasts the results to every delegate in the inherited callbacks.
 * The alarm variant chains the two requests: whether the alarm call succeeds or fails, the path
 * request follows with the same dates. Delegates therefore get onStoreAlarmsGet before
 * onGetEquipmentPath, and a failed alarm load is not reported to them.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.objects.Alarm;
import com.zaldaro.syossdk.objects.EquipmentCoordinates;
import com.zaldaro.syossdk.restapi.ApiMethod;
import com.zaldaro.syossdk.restapi.MCCBManager;
import com.zaldaro.syossdk.restapi.PartialAsyncResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EquipmentManager extends MCCBManager<EquipmentManagerDelegate> {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile EquipmentManager sSoleInstance;

    public static EquipmentManager getInstance(){
        if (sSoleInstance == null){ //if there is no instance available... create new one
            synchronized (EquipmentManager.class) {
                if (sSoleInstance == null) sSoleInstance = new EquipmentManager();
            }
        }

        return sSoleInstance;
    }

    /**
     * When startDate is empty, a given endDate is discarded and replaced by the default window; a
     * null startDate throws NullPointerException at isEmpty.
     */
    public void getEquipmentPath(int thingId, String startDate, String endDate) {
        if(startDate.isEmpty()){
            // Default to the last 24 hours in UTC
            Date today = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(today);
            // Moves back one calendar day at the same wall-clock time in the default zone, rolling
            // over month and year boundaries.
            c.add(Calendar.DAY_OF_YEAR, -1);
            Date yesterday = c.getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            startDate = formatter.format(yesterday);
            endDate = formatter.format(today);
        }

        SyosAPI.getEquipmentPath(thingId, startDate, endDate).execute(new PartialAsyncResult<EquipmentCoordinates[]>() {
            @Override
            public void success(EquipmentCoordinates[] result, ApiMethod<EquipmentCoordinates[]> request) {
                for(EquipmentManagerDelegate delegate: callbacks) delegate.onGetEquipmentPath(result);
            }

            @Override
            public boolean error(Exception e, ApiMethod<EquipmentCoordinates[]> request) {
                for(EquipmentManagerDelegate delegate: callbacks) delegate.onEquipmentManagerLoadError(e);
                return super.error(e, request);
            }
        });
    }

    public void getEquipmentPathWithAlarms(int clientId, int thingId, String startDate, String endDate) {
        SyosAPI.getAlarms2(new int[]{clientId}, new int[]{thingId}).execute(new PartialAsyncResult<Alarm[]>() {
            @Override
            public void success(Alarm[] result, ApiMethod<Alarm[]> request) {
                for(EquipmentManagerDelegate delegate: callbacks) delegate.onStoreAlarmsGet(result);
                // Passes the caller's original dates, so an empty startDate still gets its default
                // window inside getEquipmentPath.
                getEquipmentPath(thingId, startDate, endDate);
            }

            @Override
            public boolean error(Exception e, ApiMethod<Alarm[]> request) {
                // Load the path even when the alarms could not be loaded
                getEquipmentPath(thingId, startDate, endDate);
                return super.error(e, request);
            }
        });
    }
}
