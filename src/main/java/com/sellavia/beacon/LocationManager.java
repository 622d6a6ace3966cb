/*
 * Keeps one process-wide fused-location client that delivers fixes as broadcasts to
 * LocationBroadcastReceiver, which hands them to updateLocation(). A fix is kept only if
 * isBetterLocation() prefers it over currentLocation, and is then persisted as JSON in the default
 * shared preferences so the constructor can restore it later. Starting checks permission and GPS,
 * requests updates with the shared PendingIntent and registers a provider-change receiver.
 * Stopping unregisters that receiver and removes updates with an equal PendingIntent. Failures are
 * not thrown to callers but posted as ErrorEvent.
 */
package com.sellavia.beacon;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zaldaro.syossdk.Logger;
import com.sellavia.beacon.exception.LocationManagerException;
import com.sellavia.beacon.exception.LocationNotPermitedException;

import org.json.JSONObject;

/**
 * Receives location updates using Google's Play Services
 */
class LocationManager {

    /**
     * 120000 ms; in isBetterLocation() a time gap larger than this decides the result regardless
     * of accuracy.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    static final String ACTION_PROCESS_UPDATES = "com.weltabex.besashi.locationupdatespendingintent.action.PROCESS_UPDATES";
    /**
     * volatile so the double-checked locking in getInstance() never hands another thread a partly
     * constructed instance.
     */
    private static volatile LocationManager instance;

    private final Context ctx;
    private final Logger log = Logger.getLogger(this);

    private Location currentLocation;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    /**
     * Set only after a request succeeds and cleared by every stop, including the one triggered by
     * GPS switching off; LMControllerScheduled reads it through the static accessor.
     */
    private boolean isUpdatingLocation;

    private BroadcastReceiver gpsStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!android.location.LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                return;
            }

            // Only switching GPS off is handled: updates stop and an ErrorEvent carries the
            // GPS-down message; nothing here restarts updates when GPS returns.
            if (!Utils.isGpsEnabled()) {
                log.w("GPS switched off");

                _stopLocationUpdates();
                new ErrorEvent(new LocationManagerException(ctx.getString(R.string.gps_down_error))).post();
            }
        }
    };

    private LocationManager(Context ctx) {
        this.ctx = ctx;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(ctx);
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Fixes arrive no more often than every 5000 ms; the regular interval is set per request
        // in _startLocationUpdates().
        mLocationRequest.setFastestInterval(5000);

        // Restores the last persisted fix so getCurrentLocation() and isBetterLocation() have a
        // baseline right after process start; this is null when nothing was saved or it failed to
        // parse.
        currentLocation = loadLocation();
    }

    private static LocationManager getInstance() {
        if (instance == null) {
            synchronized (LocationManager.class) {
                if (instance == null) {
                    // The first static call builds the instance from BeaconSDKInt's context, so
                    // that context must be available by then.
                    instance = new LocationManager(BeaconSDKInt.getContext());
                }
            }
        }
        return instance;
    }

    private void saveLocation(Location location) {
        if (location == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        try {
            JSONObject json = new JSONObject();

            json.put("lat", location.getLatitude());
            json.put("lon", location.getLongitude());
            json.put("acc", location.getAccuracy());
            json.put("alt", location.getAltitude());
            json.put("prov", location.getProvider());
            json.put("time", location.getTime());
            json.put("speed", location.getSpeed());
            json.put("bear", location.getBearing());

            // apply() writes asynchronously, and the single key "location" is overwritten by each
            // accepted fix. A JSON error is only printed, and the previously saved value stays.
            prefs.edit().putString("location", json.toString()).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private Location loadLocation() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        String locationString = prefs.getString("location", null);

        if (locationString == null) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(locationString);
            // Every key written by saveLocation() is required; a missing or malformed one falls
            // through to the catch and yields null.
            Location location = new Location(json.getString("prov"));

            location.setLatitude(json.getDouble("lat"));
            location.setLongitude(json.getDouble("lon"));
            location.setAccuracy((float) json.getDouble("acc"));
            location.setAltitude(json.getDouble("alt"));
            location.setTime(json.getLong("time"));
            location.setSpeed((float) json.getDouble("speed"));
            location.setBearing((float) json.getDouble("bear"));

            return location;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static void startLocationUpdates() {
        // The default interval is 60000 ms, one minute.
        getInstance()._startLocationUpdates(1000 * 60);
    }

    public static void startLocationUpdates(long updateInterval) {
        getInstance()._startLocationUpdates(updateInterval);
    }

    public static boolean isUpdatingLocation() {
        return getInstance().isUpdatingLocation;
    }

    public static void stopLocationUpdates() {
        getInstance()._stopLocationUpdates();
    }

    public static Location getCurrentLocation() {
        if (getInstance().currentLocation != null ) {
            return getInstance().currentLocation;
        }

        // With no fix yet, callers get a Location holding only a provider name and the current
        // time; its latitude and longitude keep Location's default of 0.
        Location extraLocation = new Location("FakeProvider");
        extraLocation.setTime(System.currentTimeMillis());
        return extraLocation;
    }

    private void _startLocationUpdates(long interval) {
        log.v("Start location receive request with update interval " + String.valueOf(interval));

        // Restarting rather than skipping lets a new interval take effect. The stop also
        // unregisters the GPS receiver, so it is not registered twice below.
        if (isUpdatingLocation) {
            log.v("Already receiving location. Stopping...");
            _stopLocationUpdates();
        }

        try {
            // Both checks throw into the outer catch, so the caller only sees an ErrorEvent and
            // isUpdatingLocation stays false.
            if (!Utils.isLocationPermitted()) {
                throw new LocationNotPermitedException(ctx, R.string.permission_down_error);
            }

            if (!Utils.isGpsEnabled()) {
                throw new LocationNotPermitedException(ctx, R.string.gps_down_error);
            }

            try {
                mLocationRequest.setInterval(interval);
                mFusedLocationClient.requestLocationUpdates(
                    mLocationRequest,
                    getPendingIntent()
                );

                // The last known fix arrives asynchronously and replaces currentLocation in memory
                // only when better; unlike updateLocation(), this path does not persist it.
                mFusedLocationClient.getLastLocation().addOnSuccessListener((location) -> {
                    if (isBetterLocation(location, currentLocation)) {
                        currentLocation = location;
                    }
                });

                ctx.registerReceiver(gpsStateReceiver, new IntentFilter(android.location.LocationManager.PROVIDERS_CHANGED_ACTION));

                log.v("Location receive started");
                isUpdatingLocation = true;
            } catch (SecurityException ex) {
                log.noticeError(ex);
                // The wrapped exception is rethrown into the outer catch, so a SecurityException
                // is logged twice and then posted as an ErrorEvent.
                throw new LocationManagerException(ex.getMessage());
            }
        } catch (Exception ex) {
            log.noticeError(ex);
            new ErrorEvent(ex).post();
        }
    }

    private void _stopLocationUpdates() {
        log.v("Stop location receive request");

        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, for
            // example when stop runs twice; the catch lets removal of updates still proceed.
            ctx.unregisterReceiver(gpsStateReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // removeLocationUpdates matches an equal PendingIntent. This rebuilt one, with the same
        // component, action and request code 0, cancels the request made at start.
        mFusedLocationClient.removeLocationUpdates(getPendingIntent());

        log.v(isUpdatingLocation ? "Location receive stopped" : "Location already stopped");
        isUpdatingLocation = false;
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(ctx, LocationBroadcastReceiver.class);
        intent.setAction(ACTION_PROCESS_UPDATES);
        // Mutable: the location provider fills in the fix; an immutable intent arrives without it.
        return PendingIntent.getBroadcast(
            ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new
     *                            one
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (location == null) {
            // No new location is never better
            return false;
        }

        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Checking whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Checking whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        // The accuracy difference in meters is cut to an int, so gaps under one meter count as
        // equal. For example, 20.6 against 20.1 gives 0, which is neither more nor less accurate.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // Within the time window, take a fix 60 s newer at 50 m against a current fix at 20 m. The
        // delta is 30: less accurate but not by over 200, so it is accepted only if both fixes
        // come from the same provider.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Checking if the location provider is the same
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Determining location quality using a combination of timeliness and accuracy
        return isMoreAccurate
            || isNewer && !isLessAccurate
            || isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    /**
     * Checks whether two providers are the same
     */
    private static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            // Two null providers count as the same; a null and a non-null provider do not.
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    static void updateLocation(Location location, Context context) {
        // Entry point for LocationBroadcastReceiver; an accepted fix replaces the in-memory
        // location and is persisted at once.
        if (location != null && isBetterLocation(location, getInstance().currentLocation)) {
            getInstance().currentLocation = location;
            getInstance().saveLocation(getInstance().currentLocation);
            getInstance().log.v(getInstance().currentLocation.toString());
        }
    }

    /**
     * Posted for permission, GPS and request failures; subscribers read the cause through
     * getException().
     */
    public static class ErrorEvent extends BaseEvent {
        private Exception exception;

        ErrorEvent(Exception ex) {
            exception = ex;
        }

        public Exception getException() {
            return exception;
        }
    }
}
