/*
 * Defines a fixed table of display states for map beacons, one map per state. Each map pairs a
 * numeric status code, 0 to 11, with Android resource ids for a label string, a color, circle and
 * rectangle marker drawables and a temperature background drawable, all under the same string
 * keys. Callers pick a state map and read values by key; every value is an Int, so each lookup
 * yields a nullable Int.
 */
package com.weltabex.easytemp.objects

import com.weltabex.easytemp.R

/**
 * A singleton, so each state map is built once and shared by all readers.
 */
object StoreMapBeaconState {

    /**
     * Status 0; its resources are the same as okDoor's, and only the status code differs.
     */
    val ok = mapOf(
        "status" to 0,
        "text" to R.string.info_content_status_ok,
        "color" to R.color.temperatureGreenColor,
        "marker_circle" to R.drawable.marker_no_alarm_circle,
        "marker_rectangle" to R.drawable.marker_no_alarm_rectangle,
        "temp_background" to R.drawable.info_content_temp_background_green
    )

    /**
     * Status 1 carries only status, text and color, so reading marker_circle, marker_rectangle or
     * temp_background from it returns null.
     */
    val bad = mapOf(
        "status" to 1,
        "text" to R.string.info_content_status_bad,
        "color" to R.color.temperatureRedColor
    )

    /**
     * Status 2 uses grey markers and the grey temperature background.
     */
    val offline = mapOf(
        "status" to 2,
        "text" to R.string.info_content_status_offline,
        "color" to R.color.infoContentStatusOffline,
        "marker_circle" to R.drawable.ic_marker_grey_circle,
        "marker_rectangle" to R.drawable.ic_marker_grey_rectangle,
        "temp_background" to R.drawable.info_content_temp_background_grey
    )

    /**
     * Status 3 pairs yellow markers with the same grey background as offline.
     */
    val unlinked = mapOf(
        "status" to 3,
        "text" to R.string.info_content_status_unlinked,
        "color" to R.color.infoContentStatusUnlinked,
        "marker_circle" to R.drawable.ic_marker_yellow_circle,
        "marker_rectangle" to R.drawable.ic_marker_yellow_rectangle,
        "temp_background" to R.drawable.info_content_temp_background_grey
    )

    /**
     * Status 4; alarmDisabled reuses its color and background.
     */
    val risk = mapOf(
        "status" to 4,
        "text" to R.string.product_loss_risk,
        "color" to R.color.product_loss_risk,
        "marker_circle" to R.drawable.marker_risk_circle,
        "marker_rectangle" to R.drawable.marker_risk_rectangle,
        "temp_background" to R.drawable.info_content_temp_background_risk
    )

    val turnedOff = mapOf(
        "status" to 5,
        "text" to R.string.turned_off,
        "color" to R.color.turned_off,
        "marker_circle" to R.drawable.marker_turned_off_circle,
        "marker_rectangle" to R.drawable.marker_turned_off_rectangle,
        "temp_background" to R.drawable.info_content_temp_background_turned_off
    )

    /**
     * Status 6 shares its color and drawables with the maintenance resources rather than having
     * defrost-specific ones.
     */
    val defrost = mapOf(
        "status" to 6,
        "text" to R.string.misconfigured_defrost,
        "color" to R.color.maintenance_alert,
        "marker_circle" to R.drawable.marker_maintenance_circle,
        "marker_rectangle" to R.drawable.marker_maintenance_rectangle,
        "temp_background" to R.drawable.info_content_temp_background_maintenance
    )

    val highTemperature = mapOf(
        "status" to 7,
        "text" to R.string.high_temperature_alert,
        "color" to R.color.high_temperature_alert,
        "marker_circle" to R.drawable.marker_high_temp_circle,
        "marker_rectangle" to R.drawable.marker_high_temp_rectangle,
        "temp_background" to R.drawable.info_content_temp_background_high_temp
    )

    val openDoor = mapOf(
        "status" to 8,
        "text" to R.string.open_door,
        "color" to R.color.open_door_alert,
        "marker_circle" to R.drawable.marker_open_door_circle,
        "marker_rectangle" to R.drawable.marker_open_door_rectangle,
        "temp_background" to R.drawable.info_content_temp_background_open_door
    )

    val critTemperature = mapOf(
        "status" to 9,
        "text" to R.string.critical_temperature,
        "color" to R.color.critical_temperature,
        "marker_circle" to R.drawable.marker_critical_temperature_circle,
        "marker_rectangle" to R.drawable.marker_critical_temperature_rectangle,
        "temp_background" to R.drawable.info_content_temp_background_crit_temp
    )

    /**
     * Status 10 reuses every resource of ok, so only the status code tells the two apart.
     */
    val okDoor = mapOf(
        "status" to 10,
        "text" to R.string.info_content_status_ok,
        "color" to R.color.temperatureGreenColor,
        "marker_circle" to R.drawable.marker_no_alarm_circle,
        "marker_rectangle" to R.drawable.marker_no_alarm_rectangle,
        "temp_background" to R.drawable.info_content_temp_background_green
    )

    /**
     * Status 11 uses one drawable for both marker shapes, together with the risk color and
     * background.
     */
    val alarmDisabled = mapOf(
        "status" to 11,
        "text" to R.string.alarms_disabled_status,
        "color" to R.color.product_loss_risk,
        "marker_circle" to R.drawable.ic_alarm_disabled,
        "marker_rectangle" to R.drawable.ic_alarm_disabled,
        "temp_background" to R.drawable.info_content_temp_background_risk
    )

}
