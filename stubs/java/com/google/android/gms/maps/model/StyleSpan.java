// Stand-in for Google Maps' StyleSpan (play-services-maps only runs inside Google Play services, so it is left out).
package com.google.android.gms.maps.model;

/** The colour of one segment of a polyline. */
public final class StyleSpan {
    final int color;

    public StyleSpan(int color) {
        this.color = color;
    }
}
