/*
 * Draws each emitted list of equipment coordinates on the activity's Google map as a track of
 * polylines, fits the camera to it and marks the last point with a resized truck icon. Points with
 * a null or zero latitude or longitude split the track into separate polylines and are left out of
 * the camera bounds. It draws on activity.mMap, which onMapReady assigns before it starts the
 * collection. After every emission the loading layout is hidden, and the no-data layout shows only
 * when no polyline was drawn.
 */
package com.weltabex.easytemp.activities.details

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.weltabex.easytemp.R
import com.zaldaro.syossdk.objects.EquipmentCoordinates
import kotlinx.coroutines.flow.FlowCollector

class CoordinatesCollector(private val activity: DetailsActivity) :
    FlowCollector<List<EquipmentCoordinates>> {
    override suspend fun emit(coordinates: List<EquipmentCoordinates>) {
        // An empty list returns before mMap.clear(), so the previous track and marker stay on the
        // map while the no-data layout appears.
        if (coordinates.isEmpty()) {
            val mapLoadingLayout = activity.binding.mapLoadingLayout
            if (mapLoadingLayout != null) {
                mapLoadingLayout.visibility = View.GONE
            }

            val mapNoDataLayout = activity.binding.mapNoDataLayout
            if (mapNoDataLayout != null) {
                mapNoDataLayout.visibility = View.VISIBLE
            }

            return
        }

        // Each non-empty emission replaces the whole drawing, including the marker.
        activity.mMap.clear()

        // Create a polyline options object and set its properties
        val polylineOptions: PolylineOptions = PolylineOptions()
        polylineOptions.color(
            ContextCompat.getColor(
                activity,
                R.color.new_primary_color
            )
        )
        polylineOptions.width(5f)

        // Create a builder to build the bounds of the polyline
        val builder: LatLngBounds.Builder = LatLngBounds.builder()

        // Becomes true once any polyline is added; it gates the camera move and the marker and
        // decides the final no-data visibility.
        var hasLocationData = false
        for (location in coordinates) {
            // A missing or zero coordinate ends the current polyline segment
            if (location.locationX == null || location.locationX == 0.0 || location.locationY == null || location.locationY == 0.0) {
                if (polylineOptions.points.isNotEmpty()) {
                    activity.mMap.addPolyline(polylineOptions)
                    // The same options object goes on after being added, and clearing its points
                    // starts the next segment. Example: points A, B, (0, 0), C give a polyline A–B
                    // and, after the loop, one holding only C.
                    polylineOptions.points.clear()
                    hasLocationData = true
                }
                continue
            }

            val latLng = LatLng(location.locationX!!, location.locationY!!)
            polylineOptions.add(latLng)

            builder.include(latLng)
        }

        // Adds the last segment, which the loop only flushes when a gap follows it.
        if (polylineOptions.points.isNotEmpty()) {
            activity.mMap.addPolyline(polylineOptions)
            hasLocationData = true
        }

        if (hasLocationData) {
            val bounds = builder.build()
            // Move the camera to the zoomed-in location
            if (bounds.northeast == bounds.southwest) {
                val zoomLevel = 15f

                activity.mMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        bounds.getCenter(),
                        zoomLevel
                    )
                )
            } else {
                // newLatLngBounds with 100 px padding throws when the map view has not been sized
                // yet; the catch then centres on the bounds at zoom 15, as for a single point.
                try {
                    // Move the camera to the bounds and zoom in
                    activity.mMap.moveCamera(
                        CameraUpdateFactory.newLatLngBounds(
                            bounds,
                            100
                        )
                    )
                } catch (e: Exception) {
                    val zoomLevel = 15f

                    activity.mMap.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            bounds.getCenter(),
                            zoomLevel
                        )
                    )
                }
            }

            // Only a usable final coordinate gets the marker: a list ending in a gap draws the
            // track but no icon.
            val lastCoordinate = coordinates[coordinates.size - 1]
            if (lastCoordinate.locationX != null && lastCoordinate.locationX != 0.0 && lastCoordinate.locationY != null && lastCoordinate.locationY != 0.0) {
                val vanIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.truck_vehicle_icon)

                val desiredWidth = 100
                val desiredHeight = 100
                val resizedIcon = Bitmap.createScaledBitmap(vanIcon, desiredWidth, desiredHeight, false)

                // Convert the resized Bitmap to BitmapDescriptor
                val resizedIconDescriptor = BitmapDescriptorFactory.fromBitmap(resizedIcon)
                val lastCoordinateLatLng = LatLng(lastCoordinate.locationX!!, lastCoordinate.locationY!!)
                activity.mMap.addMarker(MarkerOptions().position(lastCoordinateLatLng).icon(resizedIconDescriptor))
            }

        }

        val mapNoDataLayout = activity.binding.mapNoDataLayout
        if (mapNoDataLayout != null) {
            mapNoDataLayout.visibility =
                if (hasLocationData) View.GONE else View.VISIBLE
        }

        val mapLoadingLayout = activity.binding.mapLoadingLayout
        if (mapLoadingLayout != null) {
            mapLoadingLayout.visibility = View.GONE
        }

    }
}
