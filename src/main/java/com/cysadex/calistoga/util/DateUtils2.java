package com.cysadex.calistoga.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Some utils for date formatting etc.
 */
public final class DateUtils2 {
    // utility class, no constructor is needed
    // just static methods and constants
    private static final SimpleDateFormat localIsoFormat =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    private static final SimpleDateFormat utcIsoFormat =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    static {
        // The literal 'Z' in this pattern is only correct because the zone is fixed to UTC here.
        utcIsoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * @param timestamp time in milliseconds since 12:00AM UTC January 1 1970
     */
    public static String formatTimestamp(long timestamp) {
        Date date = new Date(timestamp);
        // Output uses the device's default time zone, with a numeric offset such as +0100.
        synchronized(localIsoFormat) {   // SimpleDateFormat is not thread-safe
            return localIsoFormat.format(date);
        }
    }
}
