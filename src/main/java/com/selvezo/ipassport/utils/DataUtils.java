package com.selvezo.ipassport.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUtils {

    /**
     * Parses a server time such as "2024-05-01 08:30:00". Returns null for text that is null or
     * does not match.
     */
    public static Date toDate(String creationTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(creationTime);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True when the day, given as "yyyy-MM-dd" text (the callers format it that way), is today's
     * date on this device.
     */
    public static boolean IsToday(String day) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date()).equals(day);
    }
}
