// Stand-in for the view inside Google Maps' SupportMapFragment (play-services-maps only runs inside Google Play services).
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

/**
 * Draws a GoogleMap plainly: a background for the map type, ground overlays, polygons, polylines,
 * markers and the open info window. A tap goes to the info window, else the top marker under it,
 * else the map.
 */
@SuppressLint("ViewConstructor")
final class MapSurface extends View {
    private final GoogleMap map;
    private View infoWindow;

    MapSurface(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        map.surface = this;
        renderInfoWindow();
    }

    /** Like the real map, asks the adapter for the window, else for its contents in a plain frame. */
    void renderInfoWindow() {
        Marker marker = map.infoWindowMarker;
        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        infoWindow = marker != null && adapter != null ? adapter.getInfoWindow(marker) : null;
        if (marker != null && infoWindow == null) {
            View contents = adapter != null ? adapter.getInfoContents(marker) : null;
            if (contents == null && marker.getTitle() != null) {
                TextView text = new TextView(getContext());
                text.setTextColor(Color.BLACK);
                text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
                contents = text;
            }
            if (contents != null) {
                FrameLayout frame = new FrameLayout(getContext());
                frame.setBackgroundColor(Color.WHITE);
                int padding = Math.round(8 * getResources().getDisplayMetrics().density);
                frame.setPadding(padding, padding, padding, padding);
                frame.addView(contents);
                infoWindow = frame;
            }
        }
        invalidate();
    }

    private Rect infoWindowBox(Projection projection) {
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), getWidth() > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED);
        infoWindow.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = infoWindow.getMeasuredWidth(), height = infoWindow.getMeasuredHeight();
        infoWindow.layout(0, 0, width, height);
        Point at = map.infoWindowMarker.infoWindowPoint(projection);
        return new Rect(at.x - width / 2, at.y - height, at.x - width / 2 + width, at.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Unlike Google Maps, no tiles are drawn: MAP_TYPE_NONE gets one flat fill colour and
        // every other type gets another.
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_NONE ? 0xFFEEEEEE : 0xFFE6EEDD);
        Projection projection = map.getProjection();
        for (GroundOverlay overlay : map.groundOverlays) overlay.draw(canvas, projection);
        for (Polygon polygon : map.polygons) polygon.draw(canvas, projection);
        for (Polyline polyline : map.polylines) polyline.draw(canvas, projection);
        for (Marker marker : map.markers) marker.draw(canvas, projection);
        if (infoWindow != null && map.infoWindowMarker != null) {
            Rect box = infoWindowBox(projection);
            canvas.save();
            canvas.translate(box.left, box.top);
            infoWindow.draw(canvas);
            canvas.restore();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a lifted finger counts, as a tap where it is lifted; unlike Google Maps, drags and
        // pinches neither pan nor zoom.
        if (event.getAction() == MotionEvent.ACTION_UP) tap(Math.round(event.getX()), Math.round(event.getY()));
        return true;
    }

    private void tap(int x, int y) {
        Projection projection = map.getProjection();
        Marker shown = map.infoWindowMarker;
        if (shown != null && infoWindow != null && infoWindowBox(projection).contains(x, y)) {
            if (map.infoWindowClickListener != null) map.infoWindowClickListener.onInfoWindowClick(shown);
            return;
        }
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            if (!marker.bounds(projection).contains(x, y)) continue;
            // The default, when no listener takes the click: centre the marker and open its window.
            if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                // Unlike Google Maps, which animates this move, the camera jumps straight to the
                // marker.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), map.getCameraPosition().zoom));
                marker.showInfoWindow();
            }
            return;
        }
        map.showInfoWindow(null);
        if (map.mapClickListener != null) map.mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
    }
}
