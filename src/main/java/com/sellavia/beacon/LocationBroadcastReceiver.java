package com.sellavia.beacon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.LocationResult;

/**
 * Receives fused location results sent through the PendingIntent from
 * LocationManager.getPendingIntent; other actions are ignored.
 */
public class LocationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Check if the intent is not null, and matches the action
        if (intent != null && LocationManager.ACTION_PROCESS_UPDATES.equals(intent.getAction())) {
            // Extract the location result from the intent
            LocationResult result = LocationResult.extractResult(intent);

            // A matching intent may still carry no location result.
            if (result == null) {
                return;
            }

            // The power lock is taken before the fix is handed over, so the device can stay awake
            // while it is compared and saved.
            PowerLock.acquirePowerLock("bethinc:LocationBroadcastReceiver", 500L);
            LocationManager.updateLocation(result.getLastLocation(), context);
        }

    }
}
