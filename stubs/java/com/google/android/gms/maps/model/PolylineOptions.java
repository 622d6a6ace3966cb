// Stand-in for Google Maps' PolylineOptions (play-services-maps only runs inside Google Play services, so it is left out).
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** What GoogleMap.addPolyline makes a polyline from; span i colours the segment from point i. */
public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    final List<StyleSpan> spans = new ArrayList<>();
    int color = Color.BLACK;
    float width = 10f;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions addSpan(StyleSpan span) {
        spans.add(span);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public List<StyleSpan> getSpans() {
        return spans;
    }
}
