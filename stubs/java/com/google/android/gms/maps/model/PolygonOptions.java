// Stand-in for Google Maps' PolygonOptions (play-services-maps only runs inside Google Play services, so it is left out).
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** What GoogleMap.addPolygon makes a polygon from. */
public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();
    int strokeColor = Color.BLACK, fillColor = Color.TRANSPARENT;

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
