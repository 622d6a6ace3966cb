package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for play-services-location (not served by the registries here): the location that a
 * platform LocationManager update intent carries.
 */
public class LocationResult {
    private final Location location;

    private LocationResult(Location location) {
        this.location = location;
    }

    public static LocationResult extractResult(Intent intent) {
        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        return location == null ? null : new LocationResult(location);
    }

    public Location getLastLocation() {
        return location;
    }
}
