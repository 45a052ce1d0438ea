package com.selvezo.ipassport.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * SimpleDateFormat is NOT a thread safe class,so that it is dangerous to use in a multi thread condition.
 * Often introducing the "(java.lang.NumberFormatException: multiple points)" exception in a multi thread run time.
 * And it's not a good choice to use single lock for it while the lock may consume more run time than create an local
 * SimpleDateFormat instance.
 * <p>
 * This class use the ThreadLocal to cache an local instance for each Thread, so that we just need to create less than
 * or equal "Thread number" instance,though in a `max(n_thread ,n_access)` running pool of threads.
 * <p>
 * The DateFormat is a very useful and convenient class,the recommended way of using SimpleDateFormat in a multi-
 * threaded runtime is:
 * 1 use an local instance
 * 1.1 create local instance for each access
 * 1.2 use the ThreadLocal to cache local instance for each thread
 */
public class ThreadSafeDateFormat extends ThreadLocal<DateFormat> {
    private String pattern;
    private Locale locale;
    private TimeZone timezone;

    public ThreadSafeDateFormat(String pattern) {
        // Takes the default locale as it is when the object is built, not when a thread first
        // formats.
        this(pattern, Locale.getDefault());
    }

    public ThreadSafeDateFormat(String pattern, Locale locale) {
        super();
        this.pattern = pattern;
        this.locale = locale;
    }

    /**
     * Only threads that have not yet called get() pick this up. Formats already created keep their
     * old time zone.
     */
    public void setTimeZone(TimeZone tz) {
        this.timezone = tz;
    }

    @Override
    protected DateFormat initialValue() {
        // Runs once per thread on its first get(), so each thread owns its own SimpleDateFormat
        // and no locking is needed.
        DateFormat format = new SimpleDateFormat(pattern, locale);
        if (timezone != null) {
            format.setTimeZone(timezone);
        }

        return format;
    }

    public Date parse(String str) throws ParseException {
        // Throws ParseException when the text does not match the pattern.
        return this.get().parse(str);
    }

    public String format(java.util.Date date) {
        return this.get().format(date);
    }
}
