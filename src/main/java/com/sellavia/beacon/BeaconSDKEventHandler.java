/*
 * Listener interface registered through BeaconSDK.addListener, covering lookup state, beacon
 * discovery and updates, login state and history loading.
 */
package com.sellavia.beacon;

import java.util.HashSet;

public interface BeaconSDKEventHandler {
    void onLookupStarted();
    void onLookupStopped(Exception error);
    void onNewBeaconFound(Beacon beacon);
    void onBeaconUpdated(Beacon beacon, HashSet<TelemetryProperty> updatedProps);
    void onUserLoggedIn(AppUser user);
    void onUserLoginError(Exception e);
    void onUserLoggedOut();
    void onHistoryLoadComplete(Beacon beacon, Exception error, int loadedCount);
}
