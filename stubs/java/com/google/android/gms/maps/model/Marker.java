// Stand-in for Google Maps' Marker (play-services-maps only runs inside Google Play services, so it is left out).
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;

/** An icon at a point of the map; a map without an icon shows a red dot. */
public final class Marker {
    private static final int DOT_SIZE = 48;
    private final GoogleMap map;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final float anchorU, anchorV;
    private final String title, snippet;
    private float infoWindowAnchorU = 0.5f, infoWindowAnchorV = 0f;
    private Object tag;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        title = options.title;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setInfoWindowAnchor(float u, float v) {
        infoWindowAnchorU = u;
        infoWindowAnchorV = v;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    /** Stand-in: the screen box of the icon, with the anchor on the marker's point. */
    public Rect bounds(Projection projection) {
        Point at = projection.toScreenLocation(position);
        int width = icon != null ? icon.bitmap.getWidth() : DOT_SIZE;
        int height = icon != null ? icon.bitmap.getHeight() : DOT_SIZE;
        int left = at.x - Math.round(anchorU * width), top = at.y - Math.round(anchorV * height);
        return new Rect(left, top, left + width, top + height);
    }

    /** Stand-in: the screen point under the info window. */
    public Point infoWindowPoint(Projection projection) {
        Rect box = bounds(projection);
        return new Point(box.left + Math.round(infoWindowAnchorU * box.width()),
                box.top + Math.round(infoWindowAnchorV * box.height()));
    }

    /** Stand-in: drawn by the map's view. */
    public void draw(Canvas canvas, Projection projection) {
        Rect box = bounds(projection);
        if (icon != null) {
            canvas.drawBitmap(icon.bitmap, null, box, null);
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            canvas.drawOval(new RectF(box), paint);
        }
    }
}
