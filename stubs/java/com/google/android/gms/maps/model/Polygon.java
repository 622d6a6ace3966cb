// Stand-in for Google Maps' Polygon (play-services-maps only runs inside Google Play services, so it is left out).
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/** A filled and outlined area, copied from its options when added. */
public final class Polygon {
    private static final float STROKE_WIDTH = 10f;
    private final List<LatLng> points;
    private final int strokeColor, fillColor;

    public Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.points);
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
    }

    /** Stand-in: drawn by the map's view. */
    public void draw(Canvas canvas, Projection projection) {
        if (points.isEmpty()) return;
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point at = projection.toScreenLocation(points.get(i));
            if (i == 0) path.moveTo(at.x, at.y);
            else path.lineTo(at.x, at.y);
        }
        path.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setColor(strokeColor);
        canvas.drawPath(path, paint);
    }
}
