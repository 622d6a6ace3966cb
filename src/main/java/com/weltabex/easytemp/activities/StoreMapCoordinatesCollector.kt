/*
 * Draws each emitted list of equipment coordinates on the activity's map as a colored track,
 * per-point markers and one truck marker. First it walks the list and cuts it into polyline
 * segments wherever a point has a missing or zero coordinate. Each point's color comes from the
 * view model's alarm check on its detect time, and the camera is fitted to the kept points. Then
 * it thins out repeated or closely timed points and marks the rest. The first kept point instead
 * gets a scaled truck icon. The loading layout is hidden on both the empty and the drawn path.
 */
package com.weltabex.easytemp.activities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.StyleSpan
import com.weltabex.easytemp.R
import com.weltabex.easytemp.utils.AppUtils
import com.zaldaro.syossdk.objects.EquipmentCoordinates

import kotlinx.coroutines.flow.FlowCollector

internal class StoreMapCoordinatesCollector(private val activity: StoreMapActivity): FlowCollector<List<EquipmentCoordinates>> {
    override suspend fun emit(value: List<EquipmentCoordinates>) {
        // Calculate the bounds of the path and add it to all markers
        if(value.isEmpty()) {
            // An empty list only hides the loading layout and leaves the map as it was.
            activity.binding.appBarStoreMap.activityStoreMap.mapLoadingConstraintLayout.visibility = View.GONE
            return
        }
        val polylineOptions = PolylineOptions()
        polylineOptions.width(5f)

        val builder = LatLngBounds.builder()

        var hasCoordinates = false

        val truckCoordinates = mutableListOf<EquipmentCoordinates>()

        for (coordinate in value) {
            // A point counts only if both coordinates are non-null and non-zero, so (0.0, 12.3)
            // acts as a gap that ends the current segment.
            if (coordinate.locationX != null && coordinate.locationX != 0.0 && coordinate.locationY != null && coordinate.locationY != 0.0) {
                truckCoordinates.add(coordinate)
                polylineOptions.add(LatLng(coordinate.locationX!!, coordinate.locationY!!))
                // Each kept point adds one span. It is break_alarms when its detect time passes
                // checkAlarmTime, otherwise colorPrimary. A detectTime whose timestamp is null
                // throws here.
                polylineOptions.addSpan(
                    StyleSpan(
                        ContextCompat.getColor(
                            activity,
                            if((coordinate.detectTime != null)&&(activity.mapViewModel.checkAlarmTime(
                                    coordinate.detectTime!!.timestamp!!)
                                    )) {
                                R.color.break_alarms
                            } else {
                                R.color.colorPrimary
                            }
                        )
                    )
                )
                // Only kept points enter the bounds, so gap points never move the camera.
                builder.include(LatLng(coordinate.locationX!!, coordinate.locationY!!))
            } else {
                // A gap flushes the current segment, and the same options object is reused for the
                // next one, its spans cleared with its points.
                if(polylineOptions.points.isNotEmpty()) {
                    activity.mMap.addPolyline(polylineOptions)
                    polylineOptions.points.clear()
                    polylineOptions.spans.clear()
                    hasCoordinates = true
                }
            }
        }
        // The last segment has no gap after it, so it is flushed here.
        if(polylineOptions.points.isNotEmpty()) {
            activity.mMap.addPolyline(polylineOptions)
            hasCoordinates = true
        }
        if (hasCoordinates) {
            // hasCoordinates is only true once a point was included, so build() always has at
            // least one point.
            val bounds = builder.build()
            // A single point has no extent, so zoom to it instead
            if(bounds.northeast == bounds.southwest) {
                activity.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.center, 15f))
            } else {
                // newLatLngBounds with 100 px padding can throw if the map view has no size yet,
                // so the catch falls back to a zoom-15 view of the center.
                try {
                    activity.mMap.moveCamera(
                        CameraUpdateFactory.newLatLngBounds(
                            bounds,
                            100
                        )
                    )
                } catch (e: Exception) {
                    activity.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.center, 15f))
                }
            }
        }

        // The first kept point becomes the truck and gets no dot. With kept points A, B and C, A
        // is the truck and only B and C go through the loop.
        val truck = truckCoordinates.removeFirstOrNull()

        // previousCoordinate is the last drawn marker, not the last point seen, because skipped
        // points never update it. If the last marker is at 1,000,000 ms, then a point at 1,300,000
        // is skipped (1,600,000 > 1,300,000) and one at 1,700,000 is drawn.
        var previousCoordinate: EquipmentCoordinates? = null
        var previousBreakAlarmTime = false

        // Set coordinates markers
        for (res in truckCoordinates) {
            val breakAlarmTime = if(res.detectTime != null)
                activity.mapViewModel.checkAlarmTime(res.detectTime!!.timestamp!!)
            else false
            // && binds tighter than ||. A point is skipped if it repeats the position and alarm
            // state, or falls within 10 min (600000 ms) of the last drawn marker when both have a
            // detect time. A detectTime without a timestamp throws.
            if((previousCoordinate != null)&&
                (
                        (previousCoordinate.locationX == res.locationX) &&
                                (previousCoordinate.locationY == res.locationY) &&
                                (previousBreakAlarmTime == breakAlarmTime) ||
                                ((previousCoordinate.detectTime != null) && (res.detectTime != null) &&
                                (previousCoordinate.detectTime!!.timestamp!! + 10 * 60 * 1000) > res.detectTime!!.timestamp!!)
                        )
            ) {
                continue
            }
            previousCoordinate = res
            previousBreakAlarmTime = breakAlarmTime
            // The dot is red when the alarm check passed. Its title uses the local formatted
            // detect time and its snippet the temperature.
            activity.mMap.addMarker(
                MarkerOptions()
                    .position(LatLng(res.locationX!!, res.locationY!!))
                    .icon(
                        AppUtils.getBitmapFromVectorDrawable(
                            activity.resources,
                            if(breakAlarmTime) R.drawable.circle_10_red
                            else R.drawable.baseline_circle_10
                        )
                    )
                    .title("Tempo: ${res.localFormattedDetectTime}")
                    .snippet("Temperatura: ${res.temperature}ºC")
                    .anchor(0.5f, 0.5f)
            )
        }

        // Set truck marker (the first one)
        if (truck != null && truck.locationX != null && truck.locationX != 0.0 && truck.locationY != null && truck.locationY != 0.0) {
            val b = BitmapFactory.decodeResource(activity.resources, R.drawable.truck_vehicle_icon)
            // The truck drawable is decoded and scaled to 100×100 px. Its title uses
            // formattedDetectTime rather than the local form used by the dots.
            val smallMarker = Bitmap.createScaledBitmap(b, 100, 100, false)
            val markerIconBitmap: BitmapDescriptor = BitmapDescriptorFactory.fromBitmap(smallMarker)

            val myMarker = MarkerOptions()
                .position(LatLng(truck.locationX!!, truck.locationY!!))
                .icon(markerIconBitmap)
                .title("Tempo: ${truck.formattedDetectTime}")
                .anchor(0.5f, 0.5f)
            activity.mMap.addMarker(myMarker)
        }
        // Also reached when no point was valid, so the loading layout never stays shown after a
        // non-empty list.
        activity.binding.appBarStoreMap.activityStoreMap.mapLoadingConstraintLayout.visibility = View.GONE
    }
}
