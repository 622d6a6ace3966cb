/*
 * Static helpers shared across the SDK: platform detection cached after the first call, saving and
 * restoring a custom API endpoint through DataStore, formatting six-character instance codes,
 * mapping alarm types to hex colour strings, and calendar-day checks on dates. It also holds
 * integer ticket status constants.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.restapi.ApiEndPoint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	//Its the environment variable
	public static String HOST_URL = "https://" + SyosAPI.getInstance().getEnvironment().getRawHost();
	//Its the platform types
	public enum PlatformType {
		android,
		ios
	}
	private static final String CUSTOM_ENVIRONMENT_KEY = "custom_environment";
	private static PlatformType platformType = null;
	public static PlatformType getPlatform() {

		//check what is the platform type
		if (platformType != null) {
			return platformType;
		}
		// Reads the JVM os.name property; only the three listed values count as iOS, and
		// everything else, including a null property, is treated as Android.
		String os = System.getProperty("os.name");
		if ("iPhone".equals(os) || "iPhone Simulator".equals(os) || "Mac OS X".equals(os)) {
			platformType = PlatformType.ios;
		} else {
			platformType = PlatformType.android;
		}
		return platformType;
	}

	// Its the save custom environment
	public static void saveCustomEnvironment(final SyosAPI.SyosApiEndPoint customEndpoint) {
		DataStore.getInstance().saveData(CUSTOM_ENVIRONMENT_KEY, new JSONObject() {
			{
				String[] endpoint = customEndpoint.getEndpoint().split("/");
				String api = "/" + endpoint[endpoint.length - 1];
				try {
					put("scheme", customEndpoint.getScheme());
					put("rawHost", customEndpoint.getRawHost());
					put("apiEndpoint", api);
					put("udpPort", customEndpoint.getUdpPort());
					put("tcpPort", customEndpoint.getTcpPort());
					put("timeServer", customEndpoint.getTimeServer());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// Its the load custom environment
	public static SyosAPI.SyosApiEndPoint loadCustomEnvironment() {
		JSONObject customEndpoint = DataStore.getInstance().loadData(CUSTOM_ENVIRONMENT_KEY);
		if (customEndpoint != null) {
			try {
				return new SyosAPI.SyosApiEndPoint(
						ApiEndPoint.EndPointType.CUSTOM,
						customEndpoint.getString("scheme"),
						customEndpoint.getString("rawHost"),
						customEndpoint.getString("apiEndpoint"),
						customEndpoint.getInt("udpPort"),
						customEndpoint.getInt("tcpPort"),
						customEndpoint.getString("timeServer")
				);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Fallback used when nothing is stored or any stored field is missing or of the wrong
		// type.
		return new SyosAPI.SyosApiEndPoint(
				ApiEndPoint.EndPointType.CUSTOM,
				"https",
				"",
				"/restapi",
				7777L,
				443L,
				"raw.example"
		);
	}

	// add symbols to instance
	public static String addSymbolsToInstance(String instance, String separator) {
		if (instance.contains(separator)) {
			return instance;
		}
		// Six characters become three pairs, e.g. "AB12CD" with "-" gives "AB-12-CD"; any other
		// length without the separator yields an empty string, while input already holding the
		// separator is returned unchanged.
		if (instance.length() == 6) {
			return instance.substring(0, 2) + separator + instance.substring(2, 4) + separator + instance.substring(4);
		} else {
			return "";
		}
	}

	// get alarm color
	public static String getAlarmColor(String alarmType) {
		String alarmColor = "#ABABB1";
		// Several alarm types share a colour through fall-through cases; unknown types keep the
		// fallback set above.
		switch (alarmType) {
			case "break":
			case "alarm_disabled": { alarmColor = "#F20606"; break;}
			case "defrost":
			case "misconfigured_defrost": { alarmColor = "#D97616"; break; }
			case "open_door": { alarmColor = "#C9A129"; break; }
			case "temperature_attention": { alarmColor = "#FBBD08"; break; }
			case "critical_temperature": { alarmColor = "#914800"; break; }
			case "no_alarms":
			case "no_alarm": { alarmColor = "#21BA45"; break; }
			case "turned_off": { alarmColor = "#000000"; break; }
		}
		return alarmColor;
	}

	public static boolean isToday(Date date) {
		if (date == null) {
			return false;
		}
		// Compares both dates as yyyyMMdd strings in the default time zone, so the time of day is
		// ignored.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		final String today = sdf.format(new Date());
		return sdf.format(date).equals(today);
	}

	public static boolean isYesterday(Date date) {
		if (date == null) {
			return false;
		}
		Calendar cal = Calendar.getInstance();
		// Subtracting a day rolls the year back when today is the first day of the year, so the
		// year check still matches the last day of the previous year.
		cal.add(Calendar.DAY_OF_YEAR, -1);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date);

		boolean sameYear = cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
		boolean sameDay = cal.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

		return sameYear && sameDay;
	}

	public static final int OPENED = 10;
	public static final int UNDER_WORK_BY_STORE = 11;
	public static final int REOPENED_FOR_EVALUATION = 12;

	public static final int WAITING_FOR_STORE = 20;

	public static final int WAITING_FOR_SERVICE = 30;
	public static final int WAITING_FOR_EVALUATION = 31;
	public static final int WAITING_FOR_SYSTEM_EVALUATION = 32;
	public static final int WAITING_FOR_ALARM_CLOSE = 33;

	public static final int SOLVED = 40;
	public static final int CANCELED = 50;
	public static final int NOT_ACTIVE = 60;


}
