// Stand-in for Google Maps' GroundOverlayOptions (play-services-maps only runs inside Google Play services, so it is left out).
package com.google.android.gms.maps.model;

/** What GoogleMap.addGroundOverlay makes an overlay from. */
public final class GroundOverlayOptions {
    BitmapDescriptor image;
    LatLngBounds bounds;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }
}
