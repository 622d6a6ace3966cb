package com.zaldaro.syossdk.restapi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ISO8601DateParser {

    /**
     * An empty string gives null. A null string throws.
     */
    public static Date parse(String date) throws ParseException {

        if (date.isEmpty()) {
            return null;
        }

        String format;

        // More than one colon outside the offset means seconds are present. For example, "T10:30+02:00" has two
        // colons and is read without seconds.
        if (date.length() - date.replace(":", "").length() > (date.endsWith("Z") ? 1 : 2)) {
            format = "yyyy-MM-dd'T'HH:mm:ss";
        } else {
            format = "yyyy-MM-dd'T'HH:mm";
        }

        if (date.contains(".")) {
            format += ".SSS";
        }

        format += "z";

        // A trailing Z is replaced with an explicit GMT offset so the z pattern can read it.
        if (date.endsWith("Z")) {
            String gmtDate = date.substring(0, date.length() - 1);
            SimpleDateFormat simple = new SimpleDateFormat(format);
            gmtDate += "GMT-00:00";
            return simple.parse(gmtDate);
        } else {
            // Otherwise the last six characters must be an offset such as "+02:00". They are
            // prefixed with GMT to fit the z pattern.
            String normalDate = date.substring(0, date.length() - 6);
            normalDate += "GMT";
            normalDate += date.substring(date.length() - 6, date.length());

            SimpleDateFormat simple = new SimpleDateFormat(format);
            return simple.parse(normalDate);

        }
    }

    public static String toString(Date date) {
        // Always formats in UTC with milliseconds, and the zone name is replaced by Z.
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz");
        simple.setTimeZone(TimeZone.getTimeZone("UTC"));
        String d = simple.format(date);

        d = d.replaceAll("UTC", "Z");
        //sometimes the last part is GMT instead of UTC. GMT means UTC
        if (d.endsWith("GMT")) {
            d = simple.format(date).replaceAll("GMT", "Z");
        }
        return d;
    }

}
