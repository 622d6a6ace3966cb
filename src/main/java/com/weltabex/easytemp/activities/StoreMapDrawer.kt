/*
 * Draws a store floor plan on the map. It downloads the tile image, lays it as a ground overlay in
 * a plain coordinate space and fits the camera to it. It then draws each module as a colored
 * polygon and each of its things as a marker placed around that polygon's center. Image pixels
 * become lat/lng by dividing by 1000, and module points are offsets from the tile origin divided
 * by 2000. A marker whose thing matches the activity's thingId is clicked once. In both branches
 * isMapLoading is cleared and the loading layout is hidden, and a failed download shows
 * noMapTextView instead.
 */
package com.weltabex.easytemp.activities

import android.graphics.Color
import android.view.View

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.weltabex.easytemp.R
import com.weltabex.easytemp.databinding.ActivityStoreMapBinding
import com.weltabex.easytemp.utils.AppUtils
import com.zaldaro.syossdk.objects.StoreMapData

suspend fun StoreMapActivity.drawStoreMap(binding: ActivityStoreMapBinding, storeMap: StoreMapData, modules: Array<StoreMapData.Module>) {
    // tileAddress!! throws if it is null, while a null bitmap takes the else branch.
    val tileBitmap = AppUtils.getBitmapFromURL(storeMap.tileAddress!!)
    if (tileBitmap != null) {
        val multiplier = 1000.0
        val scale: Double = storeMap.scaleCalc
        // Height goes to latitude and width to longitude. A bitmap 2000 px wide and 1000 px high
        // gives northEast (1.0, 2.0).
        val scaleWidth: Double = tileBitmap.height / multiplier
        val scaleHeight: Double = tileBitmap.width / multiplier
        // newLatLngBounds boundary - southwest (0.0) + northeast (bitmap size / multiplier)
        val southWest = LatLng(0.0, 0.0)
        val northEast = LatLng(scaleWidth, scaleHeight)
        val bounds = LatLngBounds(southWest, northEast)

        val wgsMult = 2000.0
        // Value for tileOrigin in wgs
        val ovLatSW: Double = storeMap.tileOrigin.x / wgsMult
        val ovLngSW = storeMap.tileOrigin.y / wgsMult
        val tileSouthWest = LatLng(ovLatSW, ovLngSW)

        // Clearing first removes any earlier overlay, polygons and markers before the redraw.
        mMap.clear()

        // Padding 0 fits the camera exactly to the image bounds.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0))

        // Adding an Ground overlay to the mMap and auto scaling the image.
        val imageOverlayOptions = GroundOverlayOptions()
            .image(BitmapDescriptorFactory.fromBitmap(tileBitmap))
            .positionFromBounds(bounds)

        mMap.addGroundOverlay(imageOverlayOptions)

        for (module in modules) {
            val polygonOptions = PolygonOptions()

            for (point in module.location) {
                // Module points are offsets from the scaled tile origin. With origin x = 400,
                // latitudes start at 0.2 plus point.x.
                val latLng = LatLng(tileSouthWest.latitude + point.x,
                    tileSouthWest.longitude + point.y)
                polygonOptions.add(latLng)
            }

            // Adding the polygon to the map; the fill is the stroke color with alpha 0x33
            polygonOptions.apply {
                // The color is taken as "#RRGGBB", and stripping '#' and prefixing "#33" makes the
                // fill. The default "#3388ff" gives a fill of "#333388ff".
                val color = if (module.colorString.isNullOrBlank()) "#3388ff" else module.colorString!!
                val argb = color.substring(1)
                strokeColor(Color.parseColor(color))
                fillColor(Color.parseColor("#33$argb"))
            }
            mMap.addPolygon(polygonOptions)

            // Creating marker only in center
            // Count polygon center
            val builder = LatLngBounds.builder()
            // The center is the middle of the polygon's bounding box, not the average of its
            // points.
            for (item in polygonOptions.points) {
                builder.include(item)
            }
            val bounds = builder.build()
            val center = bounds.center

            for (thing in module.things) {
                // Things with a disabled alarm get a fixed icon. Otherwise doors are triangles,
                // modules with isUseCircleMarker give circles, and the rest are rectangles, each
                // tinted with the thing's colorString.
                val markerBitmap: BitmapDescriptor = if(thing.alarmType == "alarm_disabled") {
                    AppUtils.getBitmapFromVectorDrawable(
                        resources,
                        R.drawable.ic_alarm_disabled
                    )
                } else {
                    AppUtils.getBitmapFromVectorDrawable(
                        resources,
                        if(thing.isDoor) R.drawable.ic_marker_triangle_template
                        else if (module.isUseCircleMarker) R.drawable.ic_marker_circle_template
                        else R.drawable.ic_marker_rectangle_template,
                        if(thing.isDoor) R.drawable.ic_marker_triangle_border
                        else if (module.isUseCircleMarker) R.drawable.ic_marker_circle_border
                        else R.drawable.ic_marker_rectangle_border,
                        thing.colorString
                    )
                }
                // Thing locations are offsets from the module's center, not from the tile origin.
                val latLng = LatLng(center.latitude + thing.location.x, center.longitude + thing.location.y)
                val marker = mMap.addMarker(
                    MarkerOptions()
                        .position(latLng)
                        .icon(markerBitmap)
                        .anchor(0.5f, 0.5f)
                )
                // The tag carries the thing so the marker click handling can read it back.
                marker?.tag = thing
                marker?.setInfoWindowAnchor(0.5f, 0.5f)
                // thingId is reset before the click, so the preselected thing opens only on this
                // draw and not on later redraws.
                if(thingId == thing.id && marker != null) {
                    thingId = 0
                    onMarkerClick(marker)
                }
            }
        }
    } else {
        binding.noMapTextView.visibility = View.VISIBLE
    }
    // Reached in both branches, so loading ends even when the tile fails to load.
    isMapLoading = false
    binding.mapLoadingConstraintLayout.visibility = View.GONE
}
