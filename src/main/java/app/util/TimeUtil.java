/*
 * Formats epoch milliseconds with a pattern the caller supplies, and parses twelve-digit
 * yyyyMMddHHmm strings back to milliseconds, both in the default time zone.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeUtil {
    /**
     * 60 * 1000 * 60 = 3,600,000 ms.
     */
    public static long ONE_HOUR_MS = 60 * 1000 * 60;

    public static String formatWithPattern(long timeMillis, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(timeMillis);
    }

    public static long parseTime(String strTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        long time = System.currentTimeMillis();
        // A string that fails to parse leaves the current time as the result instead of throwing.
        try {
            time = dateFormat.parse(strTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
}
