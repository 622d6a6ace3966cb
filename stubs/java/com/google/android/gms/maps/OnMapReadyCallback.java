// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps only runs inside Google Play services, so it is left out).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
