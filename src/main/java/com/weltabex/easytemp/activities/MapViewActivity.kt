/*
 * Draws an equipment's travelled path as a line on a Google map. The map fragment loads
 * asynchronously. Once the map is ready, the activity collects the view model's coordinate list
 * while started and redraws the path for each new list. The view model is registered as an
 * EquipmentManager callback only between onStart and onStop, so path results reach the coordinate
 * flow during that window.
 */
package com.weltabex.easytemp.activities

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import com.weltabex.easytemp.R
import kotlinx.coroutines.launch

class MapViewActivity : AppCompatActivity(), OnMapReadyCallback {

    private val viewModel: MapViewModel by viewModels()

    /**
     * Assigned in onMapReady and read only inside the collector launched there, so it is set
     * before any use.
     */
    lateinit var mapView: GoogleMap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_view)

        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.map_view) as SupportMapFragment

        mapFragment.getMapAsync(this)
    }

    override fun onStart() {
        super.onStart()
        viewModel.addCallbacks()
    }

    override fun onStop() {
        super.onStop()
        viewModel.removeCallbacks()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mapView = googleMap

        lifecycleScope.launch {
            // Collection stops when the activity stops and resumes on each start. Because the
            // StateFlow replays its latest list, the path is redrawn on return.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // An empty list leaves the previous drawing on the map. The view model emits one
                // before each new equipment request and on load errors.
                viewModel.coordinates.collect { coordinates ->
                    if (coordinates.isEmpty()) return@collect

                    val polylineOptions = PolylineOptions().apply {
                        color(ContextCompat.getColor(this@MapViewActivity, R.color.new_primary_color))
                        width(5f)
                    }
                    var startPoint: LatLng? = null
                    for (coordinateElement in coordinates) {
                        // A point is dropped if either axis is null or exactly 0.0. locationX is
                        // passed as latitude and locationY as longitude.
                        if (coordinateElement.locationX == null ||
                            coordinateElement.locationX == 0.0 ||
                            coordinateElement.locationY == null ||
                            coordinateElement.locationY == 0.0
                        ) continue
                        if (startPoint == null) {
                            startPoint =
                                LatLng(coordinateElement.locationX, coordinateElement.locationY)
                        }
                        polylineOptions.add(
                            LatLng(
                                coordinateElement.locationX,
                                coordinateElement.locationY
                            )
                        )
                    }
                    // Clearing first replaces the old path. If every point was dropped, the map
                    // ends up blank and the camera does not move.
                    mapView.clear()
                    mapView.addPolyline(polylineOptions)
                    if (startPoint != null) {
                        // Centres on the first kept point at zoom level 12.
                        mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(startPoint, 12f))
                    }
                }
            }
        }
    }
}
