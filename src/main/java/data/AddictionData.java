package data;

import android.text.format.DateUtils;

/** The catalogue of addiction tags and the progress periods the app counts. */
public final class AddictionData {

    /** Icon tags in the order the selection list shows them; 2001 is the generic one. */
    public static final int[] ADDICTION_TYPES = {
            2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009, 2010, 2011, 2012, 2013, 2014,
            2015, 2016, 2017, 2018, 2019, 2021, 2022, 2023, 2024, 2025, 2026, 20120, 2001
    };

    /** The milestones of the progress alarms: 1, 3, 7, 10, 14, 30, 90, 182.5 and 365 days, 5 and 10 years. */
    public static final long[] intervals = {
            DateUtils.DAY_IN_MILLIS,
            3 * DateUtils.DAY_IN_MILLIS,
            7 * DateUtils.DAY_IN_MILLIS,
            10 * DateUtils.DAY_IN_MILLIS,
            14 * DateUtils.DAY_IN_MILLIS,
            30 * DateUtils.DAY_IN_MILLIS,
            90 * DateUtils.DAY_IN_MILLIS,
            365 * DateUtils.DAY_IN_MILLIS / 2,
            365 * DateUtils.DAY_IN_MILLIS,
            5 * 365 * DateUtils.DAY_IN_MILLIS,
            10 * 365 * DateUtils.DAY_IN_MILLIS
    };

    /** The periods the progress arc measures against, shortest first. */
    public static final long[] PERIODS = intervals;

    private AddictionData() {
    }
}
