/*
 * Static helpers that read device and app state through the SDK's shared context: Bluetooth and
 * location availability, the fine location permission, a battery summary, app version strings, and
 * an unsigned view of an int. None of them keeps state between calls.
 */
package com.sellavia.beacon;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.BatteryManager;

import androidx.core.app.ActivityCompat;

import com.zaldaro.syossdk.Logger;

class Utils {

    public static boolean isBluetoothEnabled() {
        android.bluetooth.BluetoothManager bm = (android.bluetooth.BluetoothManager) BeaconSDKInt.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing BluetoothManager or adapter counts as disabled.
        BluetoothAdapter ba = bm != null ? bm.getAdapter() : null;
        return ba != null && ba.isEnabled();
    }

    public static boolean isGpsEnabled() {
        // Starts as false, so any exception below, which is only logged, makes the method report
        // location as off.
        boolean ret = false;
        try {
            LocationManager lm = (LocationManager) BeaconSDKInt.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                // Checks the GPS provider when the device has GPS hardware, otherwise the network
                // provider.
                if (BeaconSDKInt.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
                    //GPS is Available
                    ret = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } else {
                    //GPS is not present
                    ret = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                }
            }
        } catch (Exception e) {
            Logger.noticeError("Utils", e);
        }
        return ret;
    }

    public static boolean isLocationPermitted() {
        return ActivityCompat.checkSelfPermission(
                BeaconSDKInt.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getBatteryInfo(Context ctx) {
        // Registering a null receiver for the sticky battery broadcast returns the latest battery
        // intent without subscribing. If there is no such intent, the result is an empty string.
        Intent batteryStatus = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) return "";

        StringBuilder sb = new StringBuilder();
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Percent is level over scale, rounded. Level 45 of scale 100 gives 45, and a device
        // charging over USB reads "45% / charging / usb".
        int batPct = Math.round(level / (float) scale * 100);
        sb.append(batPct).append("%");

        boolean isCharging;
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        if (isCharging) sb.append(" / charging");
        if (status == BatteryManager.BATTERY_STATUS_FULL) sb.append(" / fully charged");
        if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) sb.append(" / usb");
        if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC) sb.append(" / ac");
        return sb.toString();
    }

    public static String getAppVersion() {
        try {
            PackageInfo pInfo = BeaconSDKInt.getContext().getPackageManager().getPackageInfo(BeaconSDKInt.getContext().getPackageName(), 0);
            // Formats package name, versionName and versionCode, for example "com.example.app
            // v1.2(34)". If the lookup fails, the result is "unknown".
            return String.format("%s v%s(%d)", BeaconSDKInt.getContext().getPackageName(), pInfo.versionName, pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "unknown";
        }
    }

    public static int getAppBuildVersion() {
        return getAppBuildVersion(null);
    }

    public static int getAppBuildVersion(String applicationId) {
        try {
            // A null applicationId means this app's own package, and a package that is not
            // installed gives 0.
            PackageInfo pInfo = BeaconSDKInt.getContext().getPackageManager().getPackageInfo(applicationId != null ? applicationId : BeaconSDKInt.getContext().getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static long getUnsignedInt(int x) {
        // Widens to long while reading the 32 bits as unsigned, so -1 gives 4294967295.
        return x & 0xFFFFFFFFL;
    }
}
