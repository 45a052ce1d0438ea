package com.selvezo.ipassport.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Despite the "Seconds" in the names, every time value here is in milliseconds: durations for the
 * exam countdown and epoch times for dates.
 */
public class DateFormatUtil {

    /**
     * A duration as total minutes and seconds, e.g. 2,700,000 ms gives "45:00" and 5,400,000 ms
     * gives "90:00". Minutes are not wrapped into hours.
     */
    public static String getMMSSFromSeconds(long millis) {
        long seconds = millis / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Formats an epoch time given as decimal text, e.g. String.valueOf(System.currentTimeMillis()),
     * with the pattern in the default time zone.
     */
    public static String getDateFromSeconds(String millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(millis)));
    }

    /**
     * Parses a date with the pattern in the default time zone and returns its epoch time, or 0
     * when the text does not match.
     */
    public static long getSecondsFromDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
