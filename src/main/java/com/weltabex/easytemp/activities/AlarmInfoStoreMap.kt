/*
 * Draws a store floor plan into AlarmInfoActivity's map. The tile image goes in as a ground
 * overlay in a space where 1000 image pixels make one degree, each module becomes a coloured
 * polygon, and each thing becomes a marker whose icon and info data follow its device state. It
 * reads mMap and thingId from the activity. When finished, it resets isMapLoading and the loading
 * views whether or not the image loaded.
 */
package com.weltabex.easytemp.activities

import android.graphics.Color
import android.view.View
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.weltabex.easytemp.R
import com.weltabex.easytemp.databinding.ActivityAlarmInfoBinding
import com.weltabex.easytemp.objects.StoreMapBeaconState
import com.weltabex.easytemp.utils.AppUtils
import com.zaldaro.syossdk.objects.StoreMap

/**
 * Needs mMap to be set, because every drawing call is skipped while it is null; tileAddress is
 * asserted non-null, which initStoreMap checks before calling.
 */
suspend fun drawStoreMap(
    mapData: StoreMap.SMMaps,
    activity: AlarmInfoActivity,
    moduleList: Array<StoreMap.SMModule>,
    binding: ActivityAlarmInfoBinding
) {
    val bitmapTmp = AppUtils.getBitmapFromURL(mapData.tileAddress!!)
    if (bitmapTmp != null) {
        // Layout points use units where pixelSize of them make one degree: with scaleCalc 50,
        // pixelSize is 100, and a point (300, 200) lands 3 degrees of latitude and 2 of longitude
        // from mapOrigin. x always maps to latitude and y to longitude.
        val pixelSize = mapData.scaleCalc * 2
        val northEastLatLng = LatLng(0.0, 0.0)

        // Image height and width over 1000 give the far corner, so a 2000 by 3000 image spans 2 by
        // 3 degrees from (0, 0).
        val southWestLatLng = LatLng(bitmapTmp.height.toDouble() / 1000, bitmapTmp.width / 1000.0)
        val mapFormBound = LatLngBounds(northEastLatLng, southWestLatLng)
        // The tile origin uses half that scale, 2000 per degree.
        val mapOrigin = LatLng(mapData.tileOrigin.x / 2000, mapData.tileOrigin.y / 2000.0)
        activity.mMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(mapFormBound, 0))
        activity.mMap?.addGroundOverlay(
            GroundOverlayOptions().image(BitmapDescriptorFactory.fromBitmap(bitmapTmp))
                .positionFromBounds(mapFormBound)
        )
        activity.mMap?.setInfoWindowAdapter(StoreMapActivity.CustomInfoWindowAdapter(activity))

        moduleList.forEach { module ->
            val polygonOptions = PolygonOptions()
            module.location.forEach { point ->
                val pLat = mapOrigin.latitude + (point.x / pixelSize)
                val pLng = mapOrigin.longitude + (point.y / pixelSize)
                polygonOptions.add(LatLng(pLat, pLng))
            }

            // A module colour must be #RRGGBB. Prefixing alpha 33 hex gives the fill, e.g. #3388ff
            // becomes #333388ff at about 20% opacity, while a colour that carries its own alpha
            // makes parseColor throw.
            val moduleColor = if (module.settings.moduleColor.isNullOrBlank()) "#3388ff" else {
                module.settings.moduleColor
            }
            val opacity = "33"
            val opacityColor = "#${opacity}${moduleColor.substring(1)}"

            polygonOptions.strokeColor(Color.parseColor(moduleColor)).fillColor(
                Color.parseColor(opacityColor)
            )

            activity.mMap?.addPolygon(polygonOptions)

            // Things are placed relative to the centre of the polygon's bounding box, not to the
            // map origin.
            val boundsBuilder = LatLngBounds.builder()
            polygonOptions.points.forEach { boundsBuilder.include(it) }
            val center = boundsBuilder.build().center

            module.things.forEach { thing ->
                val deviceData = thing.device
                // A device counts as online if it was detected within the last hour
                val isOnline = if (deviceData.deviceId != null && deviceData.detectTime != null) {
                    val detectTime = deviceData.detectTime
                    val timestamp = detectTime?.timestamp
                    val detectTimestamp = if (detectTime != null && timestamp != null) {
                        timestamp + 3600000
                    } else 0L
                    detectTimestamp > System.currentTimeMillis()
                } else false

                // A disabled alarm wins over every other state. A copy of alarmDisabled gets the
                // text resource for the disable reason, and unknown reasons get the generic one,
                // so the shared map stays unchanged.
                val beaconState = if (deviceData.alarmType == "alarm_disabled")
                    if (thing.disableAlarmStatus != null) {
                        StoreMapBeaconState.alarmDisabled.toMutableMap().apply {
                            this["text"] = when (thing.disableAlarmStatus) {
                                "inventory" -> R.string.alarms_disabled_inventory
                                "in_cleaner" -> R.string.alarms_disabled_in_cleaner
                                "disconnected" -> R.string.alarms_disabled_disconnected
                                "others" -> R.string.alarms_disabled_others
                                "condemned" -> R.string.alarms_disabled_condemned
                                "in_reform" -> R.string.alarms_disabled_in_reform
                                "awaiting_repair" -> R.string.alarms_disabled_awaiting_repair
                                "fallen_beacon" -> R.string.alarms_disabled_fallen_beacon
                                else -> R.string.alarms_disabled_status
                            }
                        }
                    } else {
                        StoreMapBeaconState.alarmDisabled
                    }
                else
                    when {
                        // Door sensors: any open_door alarm means open, other alarms still count
                        // as closed, and no alarms means closed only while online.
                        deviceData.hasMotion() -> {
                            val alarms = deviceData.alarms
                            if (!alarms.isNullOrEmpty()) {
                                var isDoorOpen = false
                                alarms.forEach {
                                    if (it.alarmType == "open_door") {
                                        isDoorOpen = true
                                    }
                                }
                                if (isDoorOpen) StoreMapBeaconState.openDoor else StoreMapBeaconState.okDoor
                            } else {
                                if (isOnline) StoreMapBeaconState.okDoor else StoreMapBeaconState.offline
                            }
                        }
                        // Temperature sensors: missing product limits or no detection in the last
                        // hour show as offline before any alarm type is checked; unlisted types
                        // count as ok.
                        deviceData.temperature != null -> {
                            when {
                                thing.product?.temperatureMin == null || thing.product?.temperatureMax == null -> StoreMapBeaconState.offline
                                !isOnline -> StoreMapBeaconState.offline
                                deviceData.alarmType == "break" -> StoreMapBeaconState.risk
                                deviceData.alarmType == "turned_off" -> StoreMapBeaconState.turnedOff
                                deviceData.alarmType in arrayOf("defrost", "misconfigured_defrost") -> StoreMapBeaconState.defrost
                                deviceData.alarmType == "critical_temperature" -> StoreMapBeaconState.critTemperature
                                deviceData.alarmType == "temperature_attention" -> StoreMapBeaconState.highTemperature
                                else -> StoreMapBeaconState.ok
                            }
                        }
                        else -> StoreMapBeaconState.offline
                    }

                val nameSensor = if (module.settings.displayTypeName())
                    module.type ?: activity.getString(R.string.refrigerator_text)
                else activity.getString(R.string.refrigerator_text)

                // A null instanceId uses the literal "FFFFFF".
                val macAddress = AppUtils.addSymbolsInString(module.instanceId ?: "FFFFFF", "-")
                val serialNumber = if (module.settings.showDeviceId())
                    deviceData.instanceId
                else thing.instanceId
                val serialNumberText = if (!serialNumber.isNullOrEmpty()) activity.getString(
                    if (module.settings.showDeviceId()) R.string.info_content_sensor_template
                    else R.string.detail_module_title_format,
                    AppUtils.addSymbolsInString(serialNumber, "-")
                ) else null
                val infoWindowData = StoreMapActivity.InfoWindowData(
                    activity.getString(R.string.display_type_name_title_format, nameSensor, macAddress),
                    module.nickname,
                    serialNumberText,
                    isOnline,
                    activity.getString(R.string.info_content_section_template, thing.product?.section ?: ""),
                    activity.getString(R.string.info_content_product_template, thing.product?.name ?: ""),
                    if (deviceData.temperature != null && !deviceData.hasMotion()) {
                        activity.getString(R.string.info_content_temperature_template, deviceData.temperature.toString())
                    } else null,
                    beaconState,
                    thing.thingId,
                    deviceData.deviceId != null,
                    deviceData.alarmType,
                    if (deviceData.alarmType == "alarm_disabled") beaconState["text"] as Int? else null
                )

                // The icon comes from the state map's marker_circle or marker_rectangle entry,
                // chosen by the module setting, with yellow drawables when the entry is missing.
                val vectorDrawableId = if (module.settings.useCircleMarker()) beaconState["marker_circle"] as Int?
                    ?: R.drawable.ic_marker_yellow_circle else {
                    beaconState["marker_rectangle"] as Int? ?: R.drawable.ic_marker_yellow_rectangle
                }
                val markerIcon =
                    AppUtils.getBitmapFromVectorDrawable(activity.resources, vectorDrawableId)
                val markerPos =
                    LatLng(
                        center.latitude + (thing.location.x / pixelSize),
                        center.longitude + (thing.location.y / pixelSize)
                    )

                // The marker tag carries its InfoWindowData.
                activity.mMap?.addMarker(
                    MarkerOptions()
                        .position(markerPos)
                        .icon(markerIcon)
                        .anchor(0.5f, 0.5f)
                )?.tag = infoWindowData

                // The marker of the alarm's own thing gets the camera at zoom 10, replacing the
                // whole-plan view set earlier.
                if (thing.thingId == activity.thingId)
                    activity.mMap?.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(markerPos, 10.0f)
                    )
            }
        }

    } else binding.noMapTextView.visibility = View.VISIBLE
    // Runs on both paths and clears the flag that getStoreMap checks, so a later reload can start.
    activity.isMapLoading = false
    binding.mapLoadingConstraintLayout.visibility = View.GONE
    binding.detailLoadingLayout.visibility = View.GONE

}
