/*
 * Tracks milestone trophies per addiction: each row pairs a TrophyId with an addictionId, a time
 * period in milliseconds and an achieved flag stored as 1 or 0. TrophyStore seeds the eleven
 * standard milestones for an addiction on a background task, lists them back through a cursor,
 * marks one as achieved and deletes them by addiction. All of this goes through the
 * ContentResolver at TrophiesContract.CONTENT_URI. TrophyResources holds the integer ids stored in
 * TrophyId and maps each to a drawable and a localized name, so the seeded ids and these lookups
 * must stay in step.
 */
package app.addiction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;

import com.norvelio.quitzilla.R;

import contract.TrophiesContract;

import java.util.ArrayList;
import java.util.List;

public class Trophy {

    private long addictionId;
    /**
     * One of the TrophyResources ids, not a row key; the same id repeats across addictions.
     */
    private int trophyId;
    /**
     * Milestone length in milliseconds, for example 3 * 86,400,000 = 259,200,000 for DAY_3.
     */
    private long timePeriod;
    private boolean achieved;


    public long getAddictionId() {
        return addictionId;
    }

    public int getTrophyId() {
        return trophyId;
    }

    public long getTimePeriod() {
        return timePeriod;
    }

    public boolean isAchieved() {
        return achieved;
    }

    public void setAchieved(boolean achieved) {
        this.achieved = achieved;
    }

    public void setAddictionId(long addictionId) {
        this.addictionId = addictionId;
    }

    public void setTrophyId(int trophyId) {
        this.trophyId = trophyId;
    }

    public void setTimePeriod(long timePeriod) {
        this.timePeriod = timePeriod;
    }


    public static abstract class TrophyStore {

        /**
         * Reads the current row; is_achieved counts as achieved only when it is exactly 1.
         */
        private static Trophy fromCursor(Cursor cursor) {
            Trophy trophy = new Trophy();
            int columnIndex = cursor.getColumnIndex("TrophyId");
            trophy.setTrophyId(cursor.getInt(columnIndex));
            columnIndex = cursor.getColumnIndex("addictionId");
            trophy.setAddictionId(cursor.getLong(columnIndex));
            columnIndex = cursor.getColumnIndex("timePeriod");
            trophy.setTimePeriod(cursor.getLong(columnIndex));
            columnIndex = cursor.getColumnIndex("is_achieved");
            trophy.setAchieved(cursor.getInt(columnIndex) == 1);
            return trophy;
        }

        /**
         * Returns null instead of an empty list when there are no rows, and relies on isEmpty
         * leaving the cursor on its first row.
         */
        public static List<Trophy> listFromCursor(Cursor cursor) {

            List<Trophy> trophyList = null;
            if (!isEmpty(cursor)) {
                trophyList = new ArrayList<>();
                do {
                    trophyList.add(fromCursor(cursor));
                } while (cursor.moveToNext());
            }

            return trophyList;
        }

        public static List<Trophy> listByAddiction(Context context, long addictionId) {

            String whereCondition = "addictionId = ?";
            String[] whereArguments = {String.valueOf(addictionId)};
            Cursor cursor = context.getContentResolver().query(TrophiesContract.CONTENT_URI,
                    null,
                    whereCondition,
                    whereArguments,
                    null);

            // The cursor is closed here, after all rows have been copied out.
            List<Trophy> trophies = Trophy.TrophyStore.listFromCursor(cursor);
            if (cursor != null) cursor.close();
            return trophies;
        }


        private static void insertValues(Context context, ContentValues values) {
            context.getContentResolver().insert(TrophiesContract.CONTENT_URI, values);
        }

        private static ContentValues buildValues(int trophyId, long timePeriod, long addictionId, boolean achieved) {
            ContentValues values = new ContentValues();

            values.put("TrophyId", trophyId);
            values.put("addictionId", addictionId);
            values.put("timePeriod", timePeriod);
            // Stored as 1 or 0, the form fromCursor reads back.
            values.put("is_achieved", achieved ? 1 : 0);

            return values;
        }

        public static void deleteByAddiction(Context context, long addictionId) {
            String whereCondition = "addictionId = ?";
            String[] whereArguments = {String.valueOf(addictionId)};
            context.getContentResolver().delete(TrophiesContract.CONTENT_URI,
                    whereCondition,
                    whereArguments);
        }


        /**
         * Expects a non-null cursor and, as a side effect, moves it to its first row.
         */
        public static boolean isEmpty(Cursor cursor) {
            return !cursor.moveToFirst() || cursor.getCount() == 0;
        }

        /**
         * Package-level entry points over the private insert and value builders, used by
         * initTrophies.
         */
        static void saveValues(Context context, ContentValues values) {
            insertValues(context, values);
        }

        static ContentValues newValues(int trophyId, long timePeriod, long addictionId, boolean achieved) {
            return buildValues(trophyId, timePeriod, addictionId, achieved);
        }

        /**
         * Sets only is_achieved to 1. The row is matched by both TrophyId and addictionId because
         * a trophy id alone repeats across addictions, and the trophy id also goes into the URI
         * path. Calling it again on a trophy that is already achieved leaves the row as it was.
         */
        public static void unlockTrophy(Context context, int trophyId, long addictionId) {
            ContentValues values = new ContentValues();
            values.put("is_achieved", 1);
            Uri uri = Uri.withAppendedPath(TrophiesContract.CONTENT_URI, String.valueOf(trophyId));
            String whereCondition = "TrophyId = ? AND addictionId = ?";
            String[] whereArguments = {String.valueOf(trophyId), String.valueOf(addictionId)};

            // Mark the trophy of this addiction as achieved
            context.getContentResolver().update(uri,
                    values,
                    whereCondition,
                    whereArguments);

            Log.d("Trophy", "unlockTrophy: addictionId = " + addictionId + ", trophyId = " + trophyId);
        }

        /**
         * Inserts one row per milestone off the main thread through AsyncTask and returns before
         * the inserts finish. A caller that reads trophies straight away may therefore see none or
         * only some of them.
         */
        public static void initTrophies(final Context context, final long addictionId) {

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {

                    // DECISION_MADE starts achieved with a one-day period, and every other
                    // milestone starts locked.
                    saveValues(context, newValues(TrophyResources.DECISION_MADE, DateUtils.DAY_IN_MILLIS, addictionId, true));
                    saveValues(context, newValues(TrophyResources.DAY_1, DateUtils.DAY_IN_MILLIS, addictionId, false));
                    saveValues(context, newValues(TrophyResources.DAY_3, 3 * DateUtils.DAY_IN_MILLIS, addictionId, false));
                    saveValues(context, newValues(TrophyResources.WEEK_1, 7 * DateUtils.DAY_IN_MILLIS, addictionId, false));
                    saveValues(context, newValues(TrophyResources.DAY_10, 10 * DateUtils.DAY_IN_MILLIS, addictionId, false));
                    saveValues(context, newValues(TrophyResources.WEEK_2, 14 * DateUtils.DAY_IN_MILLIS, addictionId, false));
                    saveValues(context, newValues(TrophyResources.MONTH_1, 30 * DateUtils.DAY_IN_MILLIS, addictionId, false));
                    saveValues(context, newValues(TrophyResources.MONTH_3, 90 * DateUtils.DAY_IN_MILLIS, addictionId, false));
                    // Half a year in long arithmetic: 365 * 86,400,000 / 2 = 15,768,000,000 ms, or
                    // 182.5 days.
                    saveValues(context, newValues(TrophyResources.MONTH_6, 365 * DateUtils.DAY_IN_MILLIS / 2, addictionId, false));
                    saveValues(context, newValues(TrophyResources.YEAR_1, 365 * DateUtils.DAY_IN_MILLIS, addictionId, false));
                    // Five years counted as 1825 days, or 157,680,000,000 ms, with no leap days.
                    saveValues(context, newValues(TrophyResources.YEAR_5, 1825 * DateUtils.DAY_IN_MILLIS, addictionId, false));

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                }
            }.execute();
        }
    }

    /**
     * Fixed trophy ids 1 to 11 in milestone order. These are the values initTrophies stores in
     * TrophyId, so renumbering them breaks the meaning of rows already saved.
     */
    public static abstract class TrophyResources {

        static final int DECISION_MADE = 1;
        static final int DAY_1 = 2;
        static final int DAY_3 = 3;
        static final int WEEK_1 = 4;
        static final int DAY_10 = 5;
        static final int WEEK_2 = 6;
        static final int MONTH_1 = 7;
        static final int MONTH_3 = 8;
        static final int MONTH_6 = 9;
        static final int YEAR_1 = 10;
        static final int YEAR_5 = 11;

        /**
         * Maps a stored TrophyId to its drawable; any unknown id, including 0, gets the lock icon.
         */
        public static int getTrophyIcon(int trophyId) {
            int trophyResId;
            switch (trophyId) {
                case DECISION_MADE:
                    trophyResId = R.drawable.ic_trophy_decision_made;
                    break;
                case DAY_1:
                    trophyResId = R.drawable.ic_trophy_24h;
                    break;
                case DAY_3:
                    trophyResId = R.drawable.ic_trophy_day_3;
                    break;
                case WEEK_1:
                    trophyResId = R.drawable.ic_trophy_week_1;
                    break;
                case DAY_10:
                    trophyResId = R.drawable.ic_trophy_day_10;
                    break;
                case WEEK_2:
                    trophyResId = R.drawable.ic_trophy_week_2;
                    break;
                case MONTH_1:
                    trophyResId = R.drawable.ic_trophy_month_1;
                    break;
                case MONTH_3:
                    trophyResId = R.drawable.ic_trophy_month_3;
                    break;
                case MONTH_6:
                    trophyResId = R.drawable.ic_trophy_month_6;
                    break;
                case YEAR_1:
                    trophyResId = R.drawable.ic_trophy_year_1;
                    break;
                case YEAR_5:
                    trophyResId = R.drawable.ic_trophy_year_5;
                    break;
                default:
                    trophyResId = R.drawable.ic_trophy_lock;
                    break;
            }
            return trophyResId;
        }

        /**
         * Returns the localized milestone label from resources, a separate label for
         * DECISION_MADE, and "?" for any id outside 1 to 11.
         */
        public static String getTrophyName(Context context, int trophyId) {
            String trophyName;
            switch (trophyId) {
                case DECISION_MADE:
                    trophyName = context.getString(R.string.label_trophy_name_decision_made);
                    break;
                case DAY_1:
                    trophyName = context.getString(R.string.time_period_24hours);
                    break;
                case DAY_3:
                    trophyName = context.getString(R.string.time_period_day_3);
                    break;
                case WEEK_1:
                    trophyName = context.getString(R.string.time_period_week_1);
                    break;
                case DAY_10:
                    trophyName = context.getString(R.string.time_period_day_10);
                    break;
                case WEEK_2:
                    trophyName = context.getString(R.string.time_period_week_2);
                    break;
                case MONTH_1:
                    trophyName = context.getString(R.string.time_period_month_1);
                    break;
                case MONTH_3:
                    trophyName = context.getString(R.string.time_period_month_3);
                    break;
                case MONTH_6:
                    trophyName = context.getString(R.string.time_period_month_6);
                    break;
                case YEAR_1:
                    trophyName = context.getString(R.string.time_period_year_1);
                    break;
                case YEAR_5:
                    trophyName = context.getString(R.string.time_period_year_5);
                    break;
                default:
                    trophyName = "?";
                    break;
            }

            return trophyName;
        }
    }
}
