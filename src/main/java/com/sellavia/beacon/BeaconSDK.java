/*
 * Static public entry point. Each method forwards to a singleton (BeaconSDKInt, BeaconManager,
 * AuthManager, HistoryManager or TimeManager) or posts an event, and the class keeps no state of
 * its own.
 */
package com.sellavia.beacon;

import android.app.Activity;
import android.content.Context;

import com.zaldaro.syossdk.Client;

import java.util.ArrayList;
import java.util.Map;

public class BeaconSDK {
    public static final String SERVICE_CLICK = "bethinc.ForegroundService.CLICK";
    public static final String SERVICE_CLICK_STOP = "bethinc.ForegroundService.STOP_REQUEST";

    public static void init(Context context, Class<? extends Activity> activity) {
        BeaconSDKInt.init(context, activity);
    }

    public static void init(Context context, Class<? extends Activity> activity, BeaconProtocol... protocols) {
        BeaconSDKInt.init(context, activity, protocols);
    }

    public static void startBeaconLookup(boolean foreground, boolean clearCache) {
        BeaconSDKInt.startBeaconLookup(foreground, clearCache);
    }

    public static void stopBeaconLookup() {
        BeaconSDKInt.stopBeaconLookup();
    }

    public static boolean isLookingForBeacons() {
        return BeaconSDKInt.isLookingForBeacons();
    }

    public static void addListener(BeaconSDKEventHandler listener) {
        BeaconSDKInt.getInstance().addCallback(listener);
    }

    public static void removeListener(BeaconSDKEventHandler listener) {
        BeaconSDKInt.getInstance().removeCallback(listener);
    }

    public static void addFwUpdateListener(BeaconSDKFwUpdateEventHandler listener) {
        BeaconSDKInt.getInstance().addFwUpdateCallback(listener);
    }

    public static void removeFwUpdateListener() {
        BeaconSDKInt.getInstance().removeFwUpdateCallback();
    }

    public static Beacon[] getBeacons() {
        // Takes the monitor BeaconManager holds while changing its maps, so the copy into the
        // array sees a consistent set.
        synchronized (BeaconManager.class) {
            return BeaconManager.getInstance().getBeacons().toArray(new Beacon[0]);
        }
    }

    public static Beacon[] getBeacons(long timestamp) {
        // Includes beacons whose update time equals the timestamp. The manager already copies the
        // list under its lock.
        return BeaconManager.getInstance().getBeaconsUpdatedAfter(timestamp).toArray(new Beacon[0]);
    }

    public static Beacon getBeacon(String uniqString) {
        // Null for unknown beacons and for ones not yet fully received.
        return BeaconManager.getInstance().getBeacon(uniqString);
    }

    public static void login(String name, String pass) {
        AuthManager.getInstance().login(name, pass);
    }

    public static void login(String token) {
        AuthManager.getInstance().login(token);
    }

    public static void logout() {
        AuthManager.getInstance().logout();
    }

    public static boolean isLoggedIn() {
        return AuthManager.getInstance().isLoggedIn();
    }

    public static void updateUser() {
        AuthManager.getInstance().checkLoggedIn(null);
    }

    public static AppUser getAppUser() {
        return AuthManager.getInstance().getCurrentUser();
    }

    public static Client[] getAvailableClients() {
        return AuthManager.getInstance().getAvailableClients();
    }

    public static void changeClient(Client client) {
        // The outcome is reported only as a LoggedInEvent carrying either the current user or the
        // exception.
        AuthManager.getInstance().changeClient(client, new TwoStateRunnable() {
            @Override
            public void success() {
                new AuthManager.LoggedInEvent(getAppUser()).post();
            }

            @Override
            public void error(Exception e) {
                new AuthManager.LoggedInEvent(e).post();
            }
        });
    }

    public static void loadBeaconHistory(Beacon beacon) {
        HistoryManager.getInstance().loadHistory(beacon);
    }

    public static boolean isHistoryLoading(Beacon beacon) {
        return HistoryManager.getInstance().isHistoryLoading(beacon);
    }

    public static long getTime() {
        return TimeManager.getInstance().getTime();
    }

    public static void onNewBidirectionalCommand(Map<String, String> info) {
        ArrayList<DeviceCommandRequest> l = new ArrayList<>();
        // Integer.parseInt throws NumberFormatException when new_sequence_number is missing or not
        // numeric, before any event is posted.
        l.add(new DeviceCommandRequest(info.get("namespace_id"), info.get("instance_id"),
                info.get("mac_address"), Integer.parseInt(info.get("new_sequence_number"))));
        new DeviceCommandsUpdateManager.CommandToDeviceRequestEvent(l).post();
    }
}
