package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for play-services-location (not served by the registries here): fused locations are
 * the platform LocationManager's.
 */
public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
