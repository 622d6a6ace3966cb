package com.weltabex.easytemp.recycler_view

import com.zaldaro.syossdk.objects.BeaconState

/**
 * SensorsModule class holding data to display in sensor list recycler view
 * It contains class Sensor which holds information about sensor
 */
class SensorsModule(val instanceId: String, val nickname: String, val storeId: Int, val moduleType: String) {
    /**
     * The list starts empty.
     */
    val sensors: MutableList<Sensor> = ArrayList()
    var count = 0

    var percent = 0

    /**
     * Defaults describe a non-door sensor with no alarm data and no state.
     */
    class Sensor(val id: Int, val description: String, val instanceId: String, val namespace: String, val alarmType: String? = null, val isDoor: Boolean = false, val alarmDisabledType: String? = null, val beaconState: BeaconState? = null)
}
