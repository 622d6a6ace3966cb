// Stand-in for Google Maps' Polyline (play-services-maps only runs inside Google Play services, so it is left out).
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/** A line through points, copied from its options when added, so the options can be reused. */
public final class Polyline {
    private final List<LatLng> points;
    private final List<StyleSpan> spans;
    private final int color;
    private final float width;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
        spans = new ArrayList<>(options.spans);
        color = options.color;
        width = options.width;
    }

    /** Stand-in: drawn by the map's view. */
    public void draw(Canvas canvas, Projection projection) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(width);
        for (int i = 1; i < points.size(); i++) {
            paint.setColor(i - 1 < spans.size() ? spans.get(i - 1).color : color);
            Point from = projection.toScreenLocation(points.get(i - 1));
            Point to = projection.toScreenLocation(points.get(i));
            canvas.drawLine(from.x, from.y, to.x, to.y, paint);
        }
    }
}
