// Stand-in for Google Maps' GroundOverlay (play-services-maps only runs inside Google Play services, so it is left out).
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.maps.Projection;

/** An image stretched over a box of the map. */
public final class GroundOverlay {
    private final BitmapDescriptor image;
    private final LatLngBounds bounds;

    public GroundOverlay(GroundOverlayOptions options) {
        image = options.image;
        bounds = options.bounds;
    }

    /** Stand-in: drawn by the map's view. */
    public void draw(Canvas canvas, Projection projection) {
        Point southWest = projection.toScreenLocation(bounds.southwest);
        Point northEast = projection.toScreenLocation(bounds.northeast);
        canvas.drawBitmap(image.bitmap, null,
                new RectF(southWest.x, northEast.y, northEast.x, southWest.y), new Paint(Paint.FILTER_BITMAP_FLAG));
    }
}
