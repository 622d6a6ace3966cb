/*
 * Listener for EquipmentManager: receives the path points, the thing's alarms, or a load error.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.objects.Alarm;
import com.zaldaro.syossdk.objects.EquipmentCoordinates;

public interface EquipmentManagerDelegate {
    void onGetEquipmentPath(EquipmentCoordinates[] equipmentPath);
    void onEquipmentManagerLoadError(Exception e);
    void onStoreAlarmsGet(Alarm[] alarms);
}
