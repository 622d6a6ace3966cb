// Stand-in for Google Maps' BitmapDescriptor (play-services-maps only runs inside Google Play services, so it is left out).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** An image for a marker or a ground overlay. */
public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
