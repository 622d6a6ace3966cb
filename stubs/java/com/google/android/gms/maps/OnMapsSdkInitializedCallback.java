// Stand-in for Google Maps' OnMapsSdkInitializedCallback (play-services-maps only runs inside Google Play services, so it is left out).
package com.google.android.gms.maps;

public interface OnMapsSdkInitializedCallback {
    void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
