package com.sellavia.beacon.restapi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ISO8601DateParser {


	/**
	 * Parses the ISO8601 formatted data into a date object
	 * @param dateString
	 * @return
	 * @throws ParseException
     */
	public static Date parse(String dateString) throws ParseException {
		// Returns null for an empty string. Otherwise the string must end in "Z" or in a
		// six-character offset such as "+02:00".
		if(dateString.isEmpty()) return null;
		String initialFormat;
		// Picks the seconds pattern when there is more than one colon, not counting any offset's colon.
		// For example, "10:30:15Z" has two colons and "10:30Z" has one.
		String localPart = dateString.endsWith("Z") ? dateString.substring(0, dateString.length() - 1) :
				dateString.substring(0, dateString.length() - 6);
		if((localPart.length() - localPart.replace(":", "").length()) > 1){
			// Means we have seconds
			initialFormat = "yyyy-MM-dd'T'HH:mm:ss";
		}
		else{
			// Minutes is mandatory
			initialFormat = "yyyy-MM-dd'T'HH:mm";
		}
		initialFormat = dateString.contains(".") ? initialFormat + ".SSS" : initialFormat;
		initialFormat += "z";
		SimpleDateFormat sdf = new SimpleDateFormat(initialFormat);
		// Rewrites the zone so the "z" pattern can read it: "Z" becomes "GMT-00:00", and "+02:00"
		// becomes "GMT+02:00".
		String toParse =  dateString.endsWith("Z") ? dateString.substring(0,dateString.length()-1) + "GMT-00:00" :
				dateString.substring(0,dateString.length()-6) + "GMT" + dateString.substring(dateString.length()-6,dateString.length());
		return sdf.parse(toParse);
	}

	/**
	 * Convert to ISO 8601 format UTC
	 * @param date
	 * @return
	 */
	public static String toString(Date date){
		// Always formats in UTC with milliseconds, then replaces the zone name with "Z".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String ret = sdf.format(date);
		ret = ret.replaceAll("UTC", "Z");
		if(ret.endsWith("GMT")){
			ret = ret.replaceAll("GMT", "Z");
		}
		return ret;
	}
	
	
}
