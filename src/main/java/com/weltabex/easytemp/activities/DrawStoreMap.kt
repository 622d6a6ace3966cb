/*
 * Renders a store floor plan onto the activity's Google Map: it downloads the tile image, lays it
 * down as a ground overlay, draws each module as a coloured polygon and places a marker for every
 * thing in that module. Image pixels become lat/lng degrees by dividing by 1000. Module outlines
 * are offset from a scaled tile origin, and thing markers are offset from the centre of their
 * module polygon. Each marker's icon comes from a StoreMapBeaconState map chosen from the device's
 * alarm, motion and online status, and its tag carries an InfoWindowData. The function reads mMap
 * and thingId from the activity, and clears isMapLoading and the loading overlay when it ends.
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
import com.weltabex.easytemp.databinding.ActivityStoreMapBinding
import com.weltabex.easytemp.objects.StoreMapBeaconState
import com.weltabex.easytemp.utils.AppUtils
import com.zaldaro.syossdk.objects.StoreMap

suspend fun StoreMapActivity.drawStoreMap(maps: StoreMap.SMMaps, modules: Array<StoreMap.SMModule>, binding: ActivityStoreMapBinding) {
    // tileAddress must be non-null, because the !! throws otherwise.
    val urlString = maps.tileAddress!!
    val bitmap = AppUtils.getBitmapFromURL(urlString)
    if (bitmap != null) {
        // The same divisor is used for module outline points and for thing offsets. For example, a
        // scaleCalc of 500 gives 1000, so a point x of 300 moves latitude by 0.3.
        val scale = 2 * maps.scaleCalc
        val img_width_km = bitmap.width/1000.0
        val img_height_km = bitmap.height/1000.0
        // A 2000×1500 pixel bitmap gives bounds from (0,0) to (1.5, 2.0), so height runs along
        // latitude and width along longitude.
        val img_bounds =
            LatLngBounds(LatLng(0.0, 0.0), LatLng(img_height_km, img_width_km))
        // Tile origin coordinates are divided by 2000, which is twice the pixel divisor used for
        // the image bounds.
        val moduleTileOrigin = LatLng(
            maps.tileOrigin.x / 2000.0,
            maps.tileOrigin.y / 2000.0
        )
        // This first frames the whole image. It is replaced later by a close zoom if a marker
        // matches the activity's thingId.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(img_bounds, 0))
        mMap
            .addGroundOverlay(
                GroundOverlayOptions().image(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .positionFromBounds(img_bounds)
            )

        for (module in modules) {
            // Layers
            val polygon = PolygonOptions()
            for (moduleLocation in module.location) {
                // Each outline point's x is added to latitude and its y to longitude, both
                // relative to the tile origin.
                polygon.add(
                    LatLng(
                        moduleTileOrigin.latitude + moduleLocation.x / scale,
                        moduleTileOrigin.longitude + moduleLocation.y / scale
                    )
                )
            }
            val moduleColor = if (module.settings.moduleColor.isNullOrBlank()) "#3388ff" else module.settings.moduleColor
            polygon.strokeColor(Color.parseColor(moduleColor))
            // This prepends an alpha byte to the stroke colour to give the fill its translucency.
            // It assumes the colour is '#' followed by six hex digits.
            val moduleColorFill = "#33" + moduleColor.substring(1)
            polygon.fillColor(Color.parseColor(moduleColorFill))
            mMap.addPolygon(polygon)

            // Beacons
            val polygonBounds = LatLngBounds.builder()
            for (point in polygon.points) {
                polygonBounds.include(point)
            }
            // This is the centre of the polygon's bounding box, and every thing marker in the
            // module is offset from it. It needs at least one location point, since
            // LatLngBounds.Builder.build throws when nothing was included.
            val modulePolygonCenter = polygonBounds.build().center
            for (thing in module.things) {
                val device = thing.device
                // Online when the device was detected within the last hour
                val isOnline = device.deviceId != null && device.detectTime != null && ((device.detectTime?.timestamp?.plus(3_600_000) ?: 0L) > System.currentTimeMillis())
                // The branches are checked in priority order. A disabled alarm wins over
                // everything, then motion (door) sensors, then temperature sensors whose product
                // has both limits; anything else shows as offline.
                val beaconIconState = when {
                    device.alarmType == "alarm_disabled" -> {
                        // The shared alarmDisabled map is copied before "text" is overridden, so
                        // the common state is never mutated. An unrecognised status falls back to
                        // the generic disabled text.
                        when (thing.disableAlarmStatus) {
                            null -> StoreMapBeaconState.alarmDisabled
                            "inventory" -> StoreMapBeaconState.alarmDisabled.toMutableMap().also { it["text"] = R.string.alarms_disabled_inventory }
                            "in_cleaner" -> StoreMapBeaconState.alarmDisabled.toMutableMap().also { it["text"] = R.string.alarms_disabled_in_cleaner }
                            "disconnected" -> StoreMapBeaconState.alarmDisabled.toMutableMap().also { it["text"] = R.string.alarms_disabled_disconnected }
                            "others" -> StoreMapBeaconState.alarmDisabled.toMutableMap().also { it["text"] = R.string.alarms_disabled_others }
                            "condemned" -> StoreMapBeaconState.alarmDisabled.toMutableMap().also { it["text"] = R.string.alarms_disabled_condemned }
                            "in_reform" -> StoreMapBeaconState.alarmDisabled.toMutableMap().also { it["text"] = R.string.alarms_disabled_in_reform }
                            "awaiting_repair" -> StoreMapBeaconState.alarmDisabled.toMutableMap().also { it["text"] = R.string.alarms_disabled_awaiting_repair }
                            "fallen_beacon" -> StoreMapBeaconState.alarmDisabled.toMutableMap().also { it["text"] = R.string.alarms_disabled_fallen_beacon }
                            else -> StoreMapBeaconState.alarmDisabled.toMutableMap().also { it["text"] = R.string.alarms_disabled_status }
                        }
                    }
                    device.hasMotion() -> {
                        val alarms = device.alarms
                        // With alarms present, any single open_door alarm marks the door open. If
                        // none is open_door it shows okDoor even when the device is not online.
                        // Online status only matters when there are no alarms.
                        if (!alarms.isNullOrEmpty()) {
                            var isOpenDoor = false
                            alarms.forEach {
                                if (it.alarmType == "open_door") {
                                    isOpenDoor = true
                                }
                            }
                            if (isOpenDoor) {
                                StoreMapBeaconState.openDoor
                            } else {
                                StoreMapBeaconState.okDoor
                            }
                        } else {
                            if (isOnline) StoreMapBeaconState.okDoor
                            else StoreMapBeaconState.offline
                        }
                    }
                    device.temperature != null && thing.product?.temperatureMin != null && thing.product?.temperatureMax != null -> {
                        // An offline temperature sensor shows offline whatever alarm type it
                        // reports.
                        if (!isOnline) {
                            StoreMapBeaconState.offline
                        } else {
                            when {
                                device.alarmType == "break" -> StoreMapBeaconState.risk
                                device.alarmType == "turned_off" -> StoreMapBeaconState.turnedOff
                                device.alarmType == "defrost" || device.alarmType == "misconfigured_defrost" -> StoreMapBeaconState.defrost
                                device.alarmType == "critical_temperature" -> StoreMapBeaconState.critTemperature
                                device.alarmType == "temperature_attention" -> StoreMapBeaconState.highTemperature
                                else -> StoreMapBeaconState.ok
                            }
                        }
                    }
                    else -> StoreMapBeaconState.offline
                }
                // This falls back to the refrigerator label when the setting is off or the module
                // has no type.
                val typeName = if (module.settings.displayTypeName()) module.type ?: getString(R.string.refrigerator_text) else getString(R.string.refrigerator_text)
                // A null module instanceId is replaced by the literal "FFFFFF" before formatting.
                val instanceId = AppUtils.addSymbolsInString(module.instanceId ?: "FFFFFF", "-")
                val title = getString(R.string.display_type_name_title_format, typeName, instanceId)

                val thingDeviceName = if (module.settings.showDeviceId()) device.instanceId else thing.instanceId
                // The showDeviceId setting picks both the name source and its format string. A
                // null or empty name leaves the sensor line out.
                val sensorInstance = if (!thingDeviceName.isNullOrEmpty()) getString(
                    if (module.settings.showDeviceId()) R.string.info_content_sensor_template else R.string.detail_module_title_format,
                    AppUtils.addSymbolsInString(thingDeviceName, "-")
                ) else null
                val fridgeNickname = module.nickname
                val sectorName = getString(R.string.info_content_section_template, thing.product?.section ?: "")
                val productName = getString(R.string.info_content_product_template, thing.product?.name ?: "")
                // A reading is shown only for non-motion devices, so door sensors never display a
                // temperature.
                val temperature = if (device.temperature != null && !device.hasMotion()) getString(
                    R.string.info_content_temperature_template,
                    device.temperature.toString()
                ) else null
                // The last argument is only filled for disabled alarms, where it carries the
                // "text" string resource set in the branch above.
                val infoWindowData = StoreMapActivity.InfoWindowData(
                    title,
                    fridgeNickname,
                    sensorInstance,
                    isOnline,
                    sectorName,
                    productName,
                    temperature,
                    beaconIconState,
                    thing.thingId,
                    device.deviceId != null,
                    device.alarmType,
                    if (device.alarmType == "alarm_disabled") beaconIconState["text"] as Int? else null
                )

                // If the chosen state map has no entry for the marker shape, a yellow marker of
                // that shape is used.
                val iconResId = if (module.settings.useCircleMarker()) beaconIconState["marker_circle"] as Int? ?: R.drawable.ic_marker_yellow_circle else beaconIconState["marker_rectangle"] as Int? ?: R.drawable.ic_marker_yellow_rectangle
                val icon = AppUtils.getBitmapFromVectorDrawable(resources, iconResId)
                // Things are positioned relative to the module polygon centre with the same scale,
                // so the same thing location lands in different places in different modules.
                val thingLocation = LatLng(
                    modulePolygonCenter.latitude + thing.location.x / scale,
                    modulePolygonCenter.longitude + thing.location.y / scale
                )
                val marker = mMap.addMarker(
                    MarkerOptions()
                        .position(thingLocation)
                        .icon(icon)
                        .anchor(0.5f, 0.5f)
                )
                // The InfoWindowData rides on the marker tag so the info window can be built from
                // it when the marker is shown.
                marker?.tag = infoWindowData
                marker?.setInfoWindowAnchor(0.5f, 0.5f)
                if (thing.thingId == this@drawStoreMap.thingId) {
                    marker?.showInfoWindow()
                    // The matching thing is centred at zoom 10, overriding the earlier whole-image
                    // framing.
                    mMap.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            thingLocation,
                            10f
                        )
                    )
                }
            }
        }
    } else {
        binding.noMapTextView.visibility = View.VISIBLE
    }
    // This runs whether or not the bitmap loaded, so the loading overlay is hidden in both cases.
    isMapLoading = false
    binding.mapLoadingConstraintLayout.visibility = View.GONE
}
