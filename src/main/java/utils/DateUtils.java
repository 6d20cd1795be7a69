/*
 * Counts the calendar days between two dates. It moves copies of both to midnight, which leaves
 * the callers' calendars unchanged, then divides the gap by the length of one day.
 */
package utils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** Calendar arithmetic. */
public final class DateUtils {

    private DateUtils() {
    }

    /** The number of calendar days between the two dates, whichever comes first. */
    public static int daysBetween(Calendar first, Calendar second) {
        long from = startOfDay(first);
        long to = startOfDay(second);
        // Rounding absorbs a 23- or 25-hour day at a daylight-saving change; Mar 1 15:00 and Mar 3
        // 09:00 give 2.
        return (int) Math.abs(Math.round((to - from) / (double) TimeUnit.DAYS.toMillis(1)));
    }

    private static long startOfDay(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }
}
