// Stand-in for Google Maps' Projection (play-services-maps only runs inside Google Play services, so it is left out).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/** A linear projection: the camera target at the view's centre, the same pixels per degree on both axes. */
public final class Projection {
    private final LatLng target;
    private final double pixelsPerDegree;
    private final int width, height;

    Projection(LatLng target, double pixelsPerDegree, int width, int height) {
        this.target = target;
        this.pixelsPerDegree = pixelsPerDegree;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.rint(width / 2.0 + (location.longitude - target.longitude) * pixelsPerDegree),
                (int) Math.rint(height / 2.0 - (location.latitude - target.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - height / 2.0) / pixelsPerDegree,
                target.longitude + (point.x - width / 2.0) / pixelsPerDegree);
    }
}
