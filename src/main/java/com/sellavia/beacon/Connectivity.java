/*
 * Reports network state and signal strength for the SDK. A lazily created singleton registers a
 * telephony listener in its constructor, and that listener keeps the latest cellular signal
 * reading in signalStrengthValue. getRSSI returns the cached value on mobile networks and asks
 * WifiManager on Wi-Fi. The other methods read the active NetworkInfo from ConnectivityManager on
 * each call, so their answers reflect the moment of the call.
 */
package com.sellavia.beacon;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class Connectivity {

	/**
	 * The Enum ConnectionType.
	 */
	public enum ConnectionType {
		/**
		 * The index values run from 0 to 17 in declaration order and are returned by getIndex.
		 */
		NONE(0), UNKNOWN(1), WIFI(2), GPRS(3), EDGE(4), HSDPA(5), HSPA(6), HSUPA(7), UMTS(8), LTE(9), _1xRTT(10), CDMA(
			11),

		EVDO_0(12), EVDO_A(13), EHRPD(14), EVDO_B(15), HSPAP(16), IDEN(17);

		private int index;

		private ConnectionType(int index) {
			this.index = index;
		}

		public int getIndex() {
			return this.index;
		}
	}

	private static volatile Connectivity instance;
	/**
	 * Stays 0 until the listener's first callback. After that it holds the latest reading, which
	 * is kept when a callback finds no usable cell entry.
	 */
	private int signalStrengthValue;

	/**
	 * The constructor, and with it the listener registration, runs once, on the first call.
	 * BeaconSDKInt's context must be set by then.
	 */
	public static Connectivity getInstance() {
		if (instance == null) {
			synchronized (Connectivity.class) {
				if (instance == null) {
					instance = new Connectivity();
				}
			}
		}
		return instance;
	}

	private Connectivity() {
		TelephonyManager telephonyManager = (TelephonyManager) BeaconSDKInt.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		PhoneStateListener phoneStateListener = new PhoneStateListener() {
			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength) {
				super.onSignalStrengthsChanged(signalStrength);
				// From API 29 only the first entry of getCellSignalStrengths is used. LTE takes
				// getRssi while the other types take getDbm. An empty list or an unmatched type
				// leaves the previous value in place.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					if (!signalStrength.getCellSignalStrengths().isEmpty()) {
						CellSignalStrength firstCellSignalStrengthDBM = (CellSignalStrength) signalStrength.getCellSignalStrengths().get(0);
						if (firstCellSignalStrengthDBM instanceof CellSignalStrengthCdma) {
							signalStrengthValue = ((CellSignalStrengthCdma) firstCellSignalStrengthDBM).getDbm();
						} else if (firstCellSignalStrengthDBM instanceof CellSignalStrengthGsm) {
							signalStrengthValue = ((CellSignalStrengthGsm) firstCellSignalStrengthDBM).getDbm();
						} else if (firstCellSignalStrengthDBM instanceof CellSignalStrengthWcdma) {
							signalStrengthValue = ((CellSignalStrengthWcdma) firstCellSignalStrengthDBM).getDbm();
						} else if (firstCellSignalStrengthDBM instanceof CellSignalStrengthTdscdma) {
							signalStrengthValue = ((CellSignalStrengthTdscdma) firstCellSignalStrengthDBM).getDbm();
						} else if (firstCellSignalStrengthDBM instanceof CellSignalStrengthLte) {
							signalStrengthValue = ((CellSignalStrengthLte) firstCellSignalStrengthDBM).getRssi();
						} else if (firstCellSignalStrengthDBM instanceof CellSignalStrengthNr) {
							signalStrengthValue = ((CellSignalStrengthNr) firstCellSignalStrengthDBM).getDbm();
						}
					}
				} else {
					if ((signalStrength.isGsm())) {
						// 99 is the GSM "unknown" value. Other values are converted with asu * 2 -
						// 113: for example, asu 20 gives 40 - 113 = -73 dBm. A 99 is stored
						// unchanged, so getRSSI can then return 99.
						if (signalStrength.getGsmSignalStrength() != 99) {
							signalStrengthValue = signalStrength.getGsmSignalStrength() * 2 - 113;
						} else {
							signalStrengthValue = signalStrength.getGsmSignalStrength();
						}
					} else {
						// Non-GSM networks before API 29 take the CDMA dBm value directly.
						signalStrengthValue = signalStrength.getCdmaDbm();
					}
				}
			}
		};
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	/**
	 * Returns null when no network is active; the isConnected methods check for that case.
	 */
	public NetworkInfo getNetworkInfo() {
		return ((ConnectivityManager) BeaconSDKInt.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public boolean isConnected() {
		NetworkInfo networkInfo = getNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public boolean isConnectedWifi() {
		NetworkInfo info = getNetworkInfo();
		return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
	}

	public boolean isConnectedMobile() {
		NetworkInfo info = getNetworkInfo();
		return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
	}

	/**
	 * Wi-Fi maps to WIFI, and mobile subtypes map to their enum values. A mobile subtype not
	 * listed here, for example NETWORK_TYPE_NR, gives UNKNOWN. Any other network type gives NONE.
	 */
	public ConnectionType getConnectionType() {
		NetworkInfo info = getNetworkInfo();
		int type = info.getType();
		int subType = info.getSubtype();
		if (type == ConnectivityManager.TYPE_WIFI) {
			return ConnectionType.WIFI;
		} else if (type == ConnectivityManager.TYPE_MOBILE) {
			switch (subType) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return ConnectionType._1xRTT;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return ConnectionType.CDMA;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return ConnectionType.EDGE;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return ConnectionType.EVDO_0;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return ConnectionType.EVDO_A;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return ConnectionType.GPRS;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return ConnectionType.HSDPA;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return ConnectionType.HSPA;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return ConnectionType.HSUPA;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return ConnectionType.UMTS;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return ConnectionType.EHRPD;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return ConnectionType.EVDO_B;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return ConnectionType.HSPAP;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return ConnectionType.IDEN;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return ConnectionType.LTE;
			}
			return ConnectionType.UNKNOWN;
		} else {
			return ConnectionType.NONE;
		}
	}

	/**
	 * On Wi-Fi this reads the RSSI of the current connection from WifiManager. On mobile it
	 * returns the value cached by the listener, and for any other network type it returns 0.
	 */
	public int getRSSI() {
		int type = getNetworkInfo().getType();

		if (type == ConnectivityManager.TYPE_WIFI) {
			WifiManager manager = (WifiManager) BeaconSDKInt.getContext()
					.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager.getConnectionInfo();
			return info.getRssi();
		} else if (type == ConnectivityManager.TYPE_MOBILE) {
			return signalStrengthValue;
		} else {
			return 0;
		}
	}
}
