// Stand-in for Google Maps' CameraPosition (play-services-maps only runs inside Google Play services, so it is left out).
package com.google.android.gms.maps.model;

/** Where the camera looks and how close it is. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}
