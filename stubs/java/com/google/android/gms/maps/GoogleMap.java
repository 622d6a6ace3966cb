// Stand-in for Google Maps' GoogleMap (play-services-maps only runs inside Google Play services, so it is left out).
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what the code adds, the camera, the listeners and the info window adapter; MapSurface draws
 * it. At zoom z a degree is 256 * 2^z / 360 dp long, on both axes.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    private static final float MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    final List<GroundOverlay> groundOverlays = new ArrayList<>();
    final List<Polygon> polygons = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    final List<Marker> markers = new ArrayList<>();
    OnMarkerClickListener markerClickListener;
    OnInfoWindowClickListener infoWindowClickListener;
    OnMapClickListener mapClickListener;
    InfoWindowAdapter infoWindowAdapter;
    Marker infoWindowMarker;
    MapSurface surface;
    private final UiSettings uiSettings = new UiSettings();
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng target = new LatLng(0, 0);
    private float zoom;
    private CameraUpdate pendingFit;

    GoogleMap() {
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        changed();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        return add(markers, new Marker(this, options));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(polygons, new Polygon(options));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(polylines, new Polyline(options));
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return add(groundOverlays, new GroundOverlay(options));
    }

    /** Removes every marker, shape and overlay. */
    public void clear() {
        groundOverlays.clear();
        polygons.clear();
        polylines.clear();
        markers.clear();
        showInfoWindow(null);
    }

    /** Bounds are fitted once the map view has a size, as the real map needs its layout for them. */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            pendingFit = update;
            fitPendingBounds();
        } else {
            target = update.target;
            zoom = Math.max(0f, Math.min(MAX_ZOOM, update.zoom));
            pendingFit = null;
        }
        changed();
    }

    public CameraPosition getCameraPosition() {
        fitPendingBounds();
        return CameraPosition.fromLatLngZoom(target, zoom);
    }

    public Projection getProjection() {
        fitPendingBounds();
        return new Projection(target, pixelsPerDegree(zoom), width(), height());
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Stand-in, called by Marker.showInfoWindow(): one info window at a time, none for null. */
    public void showInfoWindow(Marker marker) {
        infoWindowMarker = marker;
        if (surface != null) surface.renderInfoWindow();
    }

    private void fitPendingBounds() {
        if (pendingFit == null || width() <= 0 || height() <= 0) return;
        LatLng southWest = pendingFit.bounds.southwest, northEast = pendingFit.bounds.northeast;
        // Finds the pixels per degree that fit the padded box, and the smaller axis wins. At
        // density 1, a 1080 px width less padding 40 on each side leaves 1000 px, which over 10°
        // of longitude gives 100.
        double fit = Math.min(Math.max(1, width() - 2 * pendingFit.padding) / (northEast.longitude - southWest.longitude),
                Math.max(1, height() - 2 * pendingFit.padding) / (northEast.latitude - southWest.latitude));
        // Unlike Google Maps' Mercator map, latitude scales like longitude here. Zoom solves
        // density * 256 * 2^zoom / 360 = fit, so 100 at density 1 gives log2(100 / 0.711), which
        // is about 7.1.
        zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.log(fit / pixelsPerDegree(0)) / Math.log(2)));
        target = pendingFit.bounds.getCenter();
        pendingFit = null;
    }

    private static double pixelsPerDegree(float zoom) {
        return Resources.getSystem().getDisplayMetrics().density * 256 * Math.pow(2, zoom) / 360;
    }

    private int width() {
        return surface != null ? surface.getWidth() : 0;
    }

    private int height() {
        return surface != null ? surface.getHeight() : 0;
    }

    private <T> T add(List<T> list, T item) {
        list.add(item);
        changed();
        return item;
    }

    private void changed() {
        if (surface != null) surface.invalidate();
    }
}
