/*
 * Turns a duration into text in two steps: units splits it into day, hour, minute and optional
 * second parts, and join writes those parts up to a limit, four for format and two for
 * formatDurationWithLimit. Dates and times go through Android's DateUtils, or through a DateFormat
 * in LocaleHolder's locale. getPeriodName maps a length onto AddictionData.PERIODS and names it
 * from PERIOD_NAMES at the same index.
 */
package utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.norvelio.quitzilla.R;

import java.text.DateFormat;
import java.util.concurrent.TimeUnit;

import data.AddictionData;
import locale.LocaleHolder;

/**
 * Time and date texts. A duration is written in days, hours and minutes; the flag
 * {@link #WITH_SECONDS} (20) adds seconds for a ticking counter, {@link #NO_SECONDS} (21) leaves
 * them out.
 */
public final class TimeFormatter {
    public static final int WITH_SECONDS = 20;
    public static final int NO_SECONDS = 21;

    /**
     * Index i names AddictionData.PERIODS[i], so both arrays must keep the same order, and PERIODS
     * may not be longer than these 11 entries.
     */
    public static final int[] PERIOD_NAMES = {
            R.string.time_period_24hours, R.string.time_period_day_3, R.string.time_period_week_1,
            R.string.time_period_day_10, R.string.time_period_week_2, R.string.time_period_month_1,
            R.string.time_period_month_3, R.string.time_period_month_6, R.string.time_period_year_1,
            R.string.time_period_year_5, R.string.time_period_year_10
    };

    private TimeFormatter() {
    }

    public static String format(Context context, long millis, int flags) {
        return join(context, units(millis, flags), 4);
    }

    /**
     * formatTime and the three-argument formatDuration give exactly what format gives.
     */
    public static String formatTime(Context context, long millis, int flags) {
        return format(context, millis, flags);
    }

    public static String formatDuration(Context context, long millis, int flags) {
        return format(context, millis, flags);
    }

    public static String formatDuration(Context context, long millis) {
        return format(context, millis, NO_SECONDS);
    }

    /** Like format, but only the two largest units that are not zero. */
    public static String formatDurationWithLimit(Context context, long millis, int flags) {
        return join(context, units(millis, flags), 2);
    }

    public static String formatDate(Context context, long millis) {
        return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    public static String formatDateTime(Context context, long millis) {
        return DateUtils.formatDateTime(context, millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    /** The time of day. */
    public static String formatTimestamp(Context context, long millis) {
        return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_TIME);
    }

    /** The date, for callers without a Context. */
    public static String formatTimestamp(long millis) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleHolder.instance.getLocale()).format(millis);
    }

    /** The milestone's name, such as "1 week", for a progress notification. */
    public static String formatTitle(Context context, long interval) {
        return getPeriodName(context, interval);
    }

    /** The name of the AddictionData period that is at least this long. */
    public static String getPeriodName(Context context, long period) {
        for (int i = 0; i < AddictionData.PERIODS.length; i++) {
            // The first period in array order that the length does not exceed wins; a length past
            // every period gets the last name.
            if (period <= AddictionData.PERIODS[i]) {
                return context.getString(PERIOD_NAMES[i]);
            }
        }
        return context.getString(PERIOD_NAMES[PERIOD_NAMES.length - 1]);
    }

    /** Hours and minutes of a duration. */
    public static long[] toHoursAndMinutes(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        // Hours are not capped at 24: 26 h 5 min gives {26, 5}.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hours);
        return new long[]{hours, minutes};
    }

    private static long[] units(long millis, int flags) {
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        long hours = TimeUnit.MILLISECONDS.toHours(millis) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        // Any flag except WITH_SECONDS, not only NO_SECONDS, sets seconds to -1, which join never
        // writes. For example, 93,784,000 ms gives {1, 2, 3, 4} with seconds and {1, 2, 3, -1}
        // without.
        long seconds = flags == WITH_SECONDS ? TimeUnit.MILLISECONDS.toSeconds(millis) % 60 : -1;
        return new long[]{days, hours, minutes, seconds};
    }

    private static String join(Context context, long[] units, int limit) {
        int[] formats = {R.string.formatter_days, R.string.formatter_hours,
                R.string.formatter_minutes, R.string.formatter_seconds};
        StringBuilder text = new StringBuilder();
        int shown = 0;
        for (int i = 0; i < units.length && shown < limit; i++) {
            // Leading zero parts are skipped. Once a part is written, though, a following zero is
            // written too and counts toward the limit: {1, 0, 5, -1} with limit 2 writes days and
            // 0 hours.
            if (units[i] > 0 || (shown > 0 && units[i] == 0)) {
                if (text.length() > 0) text.append(' ');
                text.append(context.getString(formats[i], units[i]));
                shown++;
            }
        }
        // This covers the case where nothing was written: 0 ms, a duration under a minute without
        // seconds, or any negative duration, whose parts are all zero or less. One zero is then
        // written, in seconds if the seconds part is exactly 0 and otherwise in minutes.
        if (shown == 0) {
            int last = units[3] < 0 ? 2 : 3;
            text.append(context.getString(formats[last], 0));
        }
        return text.toString();
    }
}
