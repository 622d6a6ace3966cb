/*
 * Callbacks that AlarmDisableManager calls on each registered listener with the disable reasons,
 * the result of enabling or disabling alarms, or a request error.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.objects.AlarmDisableReason;

public interface AlarmDisableManagerDelegate {
    void onAlarmDisableManagerError(Exception e);

    void onGetAlarmDisableReasons(AlarmDisableReason[] alarmDisableReasons);

    void onSetAlarmsEnabled(Boolean success);
}
