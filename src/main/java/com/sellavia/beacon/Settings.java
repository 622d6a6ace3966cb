/*
 * Keeps SDK settings in one process-wide object, stored as a single JSON string in the app's
 * default shared preferences. The object is created and loaded on first use. Every static setter
 * changes one field and at once rewrites the whole JSON, while getters read the in-memory fields
 * and substitute defaults for values never set. Per-device flags are kept in maps keyed by a
 * beacon's unique string.
 */
package com.sellavia.beacon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sellavia.beacon.restapi.JsonValue;
import com.sellavia.beacon.restapi.StorableObject;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class Settings extends StorableObject<Settings> {
  private static final String SETTINGS_KEY = "bethinc_sdk_settings";
  /**
   * 1 * 1000 * 30 = 30000; getBeaconSavePeriod returns it until a period has been set.
   */
  private static final int DEFAULT_BEACON_SAVE_PERIOD = 1 * 1000 * 30;
  private static Settings mInstance;
  private SharedPreferences prefs;

  @JsonValue(jsonName = "notSleep")
  private boolean notSleep;

  @JsonValue(jsonName = "allPacketsCaptureEnabled")
  private boolean allPacketsCaptureEnabled;

  @JsonValue(jsonName = "captureAllPacketsForAllDevicecs")
  private boolean captureAllPacketsForAllDevicecs;

  @JsonValue(jsonName = "deviceRealtimeUpdates", keyType = String.class, valueType = Boolean.class)
  private LinkedHashMap<String, Boolean> deviceRealtimeUpdates;

  @JsonValue(jsonName = "deviceAutoHistory1", keyType = String.class, valueType = Boolean.class)
  private LinkedHashMap<String, Boolean> deviceAutoHistory;

  @JsonValue(jsonName = "sdkState")
  private SDKStateType sdkState;

  @JsonValue(jsonName = "locationMode")
  private LocationManagerModeType locationMode;

  @JsonValue(jsonName = "bluetoothMode")
  private BluetoothManagerModeType bluetoothMode;

  @JsonValue(jsonName = "backgroundScan")
  private boolean backgroundScan;

  @JsonValue(jsonName = "beaconSavePeriod")
  private Integer beaconSavePeriod;

  /**
   * Synchronized so only one instance is built; it takes its context from BeaconSDKInt, which must
   * be able to supply one on the first settings call.
   */
  private static synchronized Settings getInstance() {
    if (mInstance == null) mInstance = new Settings(BeaconSDKInt.getContext());
    return mInstance;
  }

  private Settings(Context context) {
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // With no saved key every field keeps its Java default, false or null, and the getters turn
    // those nulls into their own defaults.
    if (prefs.contains(SETTINGS_KEY)) {
      try {
        this.load(new JSONObject(prefs.getString(SETTINGS_KEY, "")));
      } catch (Exception e) {
        e.printStackTrace();
        // Any failure to parse or load drops the stored key, so later starts begin from defaults
        // instead of failing on the same data again.
        prefs.edit().remove(SETTINGS_KEY).apply();
      }
    }
  }

  private void save() {
    // Writes the whole object each time; apply updates the preferences in memory at once and
    // writes to disk in the background.
    prefs.edit().putString(SETTINGS_KEY, toJSON().toString()).apply();
  }

  public static boolean isAllPacketsCaptureEnabled() {
    return getInstance().allPacketsCaptureEnabled;
  }

  public static void setAllPacketsCaptureEnabled(boolean isEnabled) {
    getInstance().allPacketsCaptureEnabled = isEnabled;
    getInstance().save();
  }

  public static boolean isAllPacketsForAllDevicecsEnabled() {
    return getInstance().captureAllPacketsForAllDevicecs;
  }

  public static void setAllPacketsForAllDevicecsEnabled(boolean isEnabled) {
    getInstance().captureAllPacketsForAllDevicecs = isEnabled;
    getInstance().save();
  }

  public static boolean isDeviceRealtimeEnabled(Beacon beacon) {
    if (beacon == null) return false;
    if (getInstance().deviceRealtimeUpdates == null) return false;
    // containsKey is checked first so a beacon with no entry gives false instead of unboxing a
    // null.
    return getInstance().deviceRealtimeUpdates.containsKey(beacon.getUniqString()) && getInstance().deviceRealtimeUpdates.get(beacon.getUniqString());
  }

  public static void setDeviceRealtimeEnabled(Beacon beacon, boolean isEnabled) {
    if (beacon == null) return;
    // Created on first use; until then every beacon reads as disabled.
    if (getInstance().deviceRealtimeUpdates == null)
      getInstance().deviceRealtimeUpdates = new LinkedHashMap<>();
    getInstance().deviceRealtimeUpdates.put(beacon.getUniqString(), isEnabled);
    getInstance().save();
  }

  public static boolean isDeviceAutoHistoryEnabled(String uniqString) {
    // Null or empty keys read as disabled.
    if ((uniqString == null) || (uniqString.isEmpty())) return false;
    if (getInstance().deviceAutoHistory == null) return false;
    if (!getInstance().deviceAutoHistory.containsKey(uniqString)) return false;
    return getInstance().deviceAutoHistory.get(uniqString);
  }

  public static boolean isDeviceAutoHistoryEnabled(Beacon beacon) {
    if (beacon == null) return false;
    return isDeviceAutoHistoryEnabled(beacon.getUniqString());
  }

  public static void setDeviceAutoHistoryEnabled(Beacon beacon, boolean isEnabled) {
    if (beacon == null) return;
    if (getInstance().deviceAutoHistory == null)
      getInstance().deviceAutoHistory = new LinkedHashMap<>();
    // Stored even when false, so the beacon keeps an explicit entry in the saved map.
    getInstance().deviceAutoHistory.put(beacon.getUniqString(), isEnabled);
    getInstance().save();
  }

  public static LocationManagerModeType getLocationManagerMode() {
    // Null means never set; alwaysOn is then reported without being saved.
    return (getInstance().locationMode == null) ? LocationManagerModeType.alwaysOn : getInstance().locationMode;
  }

  public static void setLocationMode(LocationManagerModeType mode) {
    getInstance().locationMode = mode;
    getInstance().save();
  }

  public static BluetoothManagerModeType getBluetoothManagerMode() {
    return (getInstance().bluetoothMode == null) ? BluetoothManagerModeType.balanced : getInstance().bluetoothMode;
  }

  public static void setBluetoothMode(BluetoothManagerModeType mode) {
    getInstance().bluetoothMode = mode;
    getInstance().save();
  }

  public static SDKStateType getSdkState() {
    return (getInstance().sdkState == null) ? SDKStateType.idle : getInstance().sdkState;
  }

  public static void setSdkState(SDKStateType state) {
    getInstance().sdkState = state;
    getInstance().save();
  }

  public static boolean isNotSleep() {
    return getInstance().notSleep;
  }

  public static void setNotSleep(boolean notSleep) {
    getInstance().notSleep = notSleep;
    getInstance().save();
  }

  public static boolean isBackgroundScanEnabled() {
    return getInstance().backgroundScan;
  }

  public static void setBackgroundScanEnabled(boolean backgroundScan) {
    getInstance().backgroundScan = backgroundScan;
    getInstance().save();
  }

  public static int getBeaconSavePeriod() {
    // A saved period wins; otherwise 30000.
    return getInstance().beaconSavePeriod == null ? DEFAULT_BEACON_SAVE_PERIOD : getInstance().beaconSavePeriod;
  }

  public static void setBeaconSavePeriod(int beaconSavePeriod) {
    // Once set, the boxed field is non-null, so even a stored 0 replaces the default.
    getInstance().beaconSavePeriod = beaconSavePeriod;
    getInstance().save();
  }

  public static long getBluetoothRestartPeriod() {
    // Fixed rather than stored: 1000 * 60 * 3 = 180000.
    return (1000 * 60 * 3);
  }


  /**
   * Saved under sdkState; getSdkState reports idle while none has been set.
   */
  public enum SDKStateType {
    scan,
    scanInService,
    idle
  }


}
