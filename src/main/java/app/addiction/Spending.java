/*
 * Models one logged spending of an addiction and carries it between Android components as a
 * Parcelable. The nested SpendingStore maps spendings to and from rows behind
 * SpendingContract.CONTENT_URI through the ContentResolver. Reads build Spending objects from
 * cursors with fromCursor and listFromCursor, and writes turn them into ContentValues with
 * toValues; the _id column is read back but never written. Insert and update also reschedule
 * progress alarms for the spending's addiction through AlarmScheduler, passing the quit date read
 * from Addiction.AddictionTable. Day lists, the latest entry and the money and time totals are all
 * filtered by addictionId.
 */
package app.addiction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import contract.SpendingContract;
import app.reminders.AlarmScheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A spending (slip-up) of an addiction: its time, the money and time spent, and a comment.
 */
public class Spending implements Parcelable {

    /**
     * Rebuilds a Spending from a parcel through the protected constructor; newArray only allocates
     * an empty array of the requested size.
     */
    public static final Parcelable.Creator<Spending> CREATOR = new Parcelable.Creator<Spending>() {
        @Override
        public Spending createFromParcel(Parcel parcel) {
            return new Spending(parcel);
        }

        @Override
        public Spending[] newArray(int size) {
            return new Spending[size];
        }
    };

    /**
     * Row key from the _id column; it stays 0 for spendings built by create until it is set.
     */
    private long id;
    /**
     * Epoch milliseconds of the spending, used for day filtering, ordering and equality.
     */
    private long timestamp;
    private long addictionId;
    private double moneySpent;
    /**
     * Summed per addiction by getTotalTimeSpent.
     */
    private long timeSpent;
    private String comment;

    public Spending() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later value.
     */
    protected Spending(Parcel parcel) {
        id = parcel.readLong();
        timestamp = parcel.readLong();
        addictionId = parcel.readLong();
        moneySpent = parcel.readDouble();
        timeSpent = parcel.readLong();
        comment = parcel.readString();
    }

    /**
     * Builds an unsaved spending on the given calendar's date, stamped with the current hour,
     * minute and second and with zero money and time. The passed Calendar is itself changed, and
     * its millisecond field is kept. Example: a calendar at 00:00:00.000 on some date, with the
     * clock at 14:05:09, gives that date at 14:05:09.000. No id or comment is set, so the id is 0
     * and the comment is null.
     */
    public static Spending create(long addictionId, Calendar spendingCalendar) {
        Spending spending = new Spending();
        spending.setAddictionId(addictionId);
        // set time to Now
        Calendar currentCalendar = Calendar.getInstance();
        spendingCalendar.set(Calendar.HOUR_OF_DAY, currentCalendar.get(Calendar.HOUR_OF_DAY));
        spendingCalendar.set(Calendar.MINUTE, currentCalendar.get(Calendar.MINUTE));
        spendingCalendar.set(Calendar.SECOND, currentCalendar.get(Calendar.SECOND));

        spending.setTimestamp(spendingCalendar.getTimeInMillis());
        spending.setMoneySpent(0.0);
        spending.setTimeSpent(0L);
        return spending;
    }

    public long getAddictionId() {
        return addictionId;
    }

    public String getComment() {
        return comment;
    }

    public long getId() {
        return id;
    }

    public double getMoneySpent() {
        return moneySpent;
    }

    public long getTimeSpent() {
        return timeSpent;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setAddictionId(long addictionId) {
        this.addictionId = addictionId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMoneySpent(double moneySpent) {
        this.moneySpent = moneySpent;
    }

    public void setTimeSpent(long timeSpent) {
        this.timeSpent = timeSpent;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two spendings are equal when id and timestamp match, and addiction, amounts and comment are
     * ignored. An edited copy therefore still equals its stored row.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Spending spending = (Spending) o;
        if (getId() != spending.getId()) {
            return false;
        }
        return getTimestamp() == spending.getTimestamp();
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of each long into an int, using the same two fields as
        // equals. Example: id 1 and timestamp 0 give 1 * 31 + 0 = 31.
        return (int) (getId() ^ getId() >>> 32) * 31 + (int) (getTimestamp() ^ getTimestamp() >>> 32);
    }

    @Override
    public String toString() {
        return "ItemId = " + getId() + " Date: " + new Date(getTimestamp()).toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write order must mirror the Parcel constructor's read order.
        parcel.writeLong(id);
        parcel.writeLong(timestamp);
        parcel.writeLong(addictionId);
        parcel.writeDouble(moneySpent);
        parcel.writeLong(timeSpent);
        parcel.writeString(comment);
    }

    public static abstract class SpendingStore {
        /**
         * True for a null cursor or one with no rows. Otherwise moveToFirst leaves the cursor on
         * its first row, which listFromCursor relies on to start its loop there.
         */
        static boolean isEmpty(Cursor cursor) {
            return cursor == null || !cursor.moveToFirst() || cursor.getCount() == 0;
        }

        /**
         * Puts every column except _id, so the key is never written. Update instead finds its row
         * by the id in the URI and in the where clause.
         */
        public static ContentValues toValues(Spending spending) {
            ContentValues values = new ContentValues();

            values.put("timestamp", spending.getTimestamp());
            values.put("addictionId", spending.getAddictionId());
            values.put("moneySpent", spending.getMoneySpent());
            values.put("timeSpent", spending.getTimeSpent());
            values.put("comment", spending.getComment());

            return values;
        }

        /**
         * Removes all spendings of one addiction in a single provider call.
         */
        public static void deleteByAddiction(Context context, long addictionId) {
            String whereCondition = "addictionId = ?";
            String[] whereArguments = {String.valueOf(addictionId)};
            context.getContentResolver().delete(SpendingContract.CONTENT_URI,
                    whereCondition,
                    whereArguments);
        }

        public static void deleteById(Context context, long spendingId) {
            // The id goes both in the URI path and as the _id argument of the where clause.
            Uri uri = Uri.withAppendedPath(SpendingContract.CONTENT_URI, String.valueOf(spendingId));
            String whereCondition = "_id = ?";
            String[] whereArguments = {String.valueOf(spendingId)};

            context.getContentResolver().delete(uri,
                    whereCondition,
                    whereArguments);
        }

        /**
         * Overwrites every stored column of the row whose _id equals this spending's id. Progress
         * alarms are then rescheduled from the latest spending, which the counter counts from.
         */
        public static void update(Context context, Spending newSpending) {
            // Because toValues omits _id, the row keeps its key and only its data columns are
            // overwritten.
            ContentValues values = toValues(newSpending);
            Uri uri = Uri.withAppendedPath(SpendingContract.CONTENT_URI, String.valueOf(newSpending.getId()));
            String whereCondition = "_id = ?";
            String[] whereArguments = {String.valueOf(newSpending.getId())};

            // Update the selected row with this spending's values
            context.getContentResolver().update(uri,
                    values,
                    whereCondition,
                    whereArguments);

            // Update the reminders
            AlarmScheduler.scheduleProgressAlarms(context, newSpending.getAddictionId(),
                    Addiction.AddictionTable.getQuitDate(context, newSpending.getAddictionId()));
        }

        /**
         * Looks columns up by name on the cursor's current row, so the cursor must already be
         * positioned.
         */
        private static Spending fromCursor(Cursor cursor) {
            Spending spending = new Spending();
            spending.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            spending.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
            spending.setAddictionId(cursor.getLong(cursor.getColumnIndex("addictionId")));
            spending.setMoneySpent(cursor.getDouble(cursor.getColumnIndex("moneySpent")));
            spending.setTimeSpent(cursor.getLong(cursor.getColumnIndex("timeSpent")));
            spending.setComment(cursor.getString(cursor.getColumnIndex("comment")));
            return spending;
        }

        /**
         * Returns null rather than an empty list when there are no rows, so callers must check for
         * null. The cursor is walked from its first row to the end and left open for the caller to
         * close.
         */
        public static List<Spending> listFromCursor(Cursor cursor) {

            List<Spending> spendingList = null;
            if (!isEmpty(cursor)) {
                spendingList = new ArrayList<>();
                do {
                    spendingList.add(fromCursor(cursor));
                } while (cursor.moveToNext());
            }

            return spendingList;
        }

        public static ArrayList<Spending> listForDay(Context context,
                                           Calendar calendar, long addictionId) {
            String[] projection = null;

            final String SORT_ORDER = "timestamp ASC";
            String dayDateString = "timestamp BETWEEN ? AND ? AND addictionId = ?";

            // The window runs from the calendar's exact time to one second short of a day later,
            // with both ends inclusive under BETWEEN; the calendar is not moved to midnight here.
            // Example: a start of 0 ms gives 0 to 86,399,000 ms.
            String[] dateArguments = {String.valueOf(calendar.getTimeInMillis()),
                    String.valueOf(calendar.getTimeInMillis() + DateUtils.DAY_IN_MILLIS - 1000),
                    String.valueOf(addictionId)};

            ArrayList<Spending> result = null;

            Cursor cursor = context.getContentResolver().query(
                    SpendingContract.CONTENT_URI,
                    projection,
                    dayDateString,
                    dateArguments,
                    SORT_ORDER);


            if (cursor != null && cursor.moveToFirst()) {
                // The cast holds because listFromCursor builds an ArrayList; result stays null
                // when no rows match.
                result = (ArrayList<Spending>) listFromCursor(cursor);
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
            return result;
        }

        public static Spending getLatest(Context context, long addictionId) {

            Spending spending = null;

            String whereString = "addictionId = ?";
            String[] whereArg = {String.valueOf(addictionId)};
            // LIMIT 1 rides along in the sort string, so only the newest spending by timestamp is
            // fetched.
            String sort = "timestamp DESC LIMIT 1";
            Cursor cursor = context.getContentResolver().query(SpendingContract.CONTENT_URI, null, whereString, whereArg, sort);
            if (cursor != null && cursor.moveToFirst()) {
                spending = fromCursor(cursor);
                cursor.close();
            }
            if (cursor != null) {
                cursor.close();
            }
            // Null when the addiction has no spendings.
            return spending;
        }

        public static double getTotalMoneySpent(Context context, long addictionId) {

            // The query does the summing, so the cursor holds one row whose first column is the
            // total.
            final String colSum = "sum(moneySpent) as total";

            String[] projection = {colSum};

            final String selection = "addictionId = ?";
            final String[] selectionArgs = {String.valueOf(addictionId)};

            Cursor cursor = context.getContentResolver().query(
                    SpendingContract.CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null);

            // Stays 0 when the query gives no cursor or no row.
            double sum = 0;
            if (cursor != null && cursor.moveToFirst()) {
                sum = cursor.getDouble(0);
                cursor.close();
            }
            return sum;
        }

        public static long getTotalTimeSpent(Context context, long addictionId) {

            // Same one-row sum query as getTotalMoneySpent, read as a long.
            final String colSum = "sum(timeSpent) as total";

            String[] projection = {colSum};

            final String selection = "addictionId = ?";
            final String[] selectionArgs = {String.valueOf(addictionId)};

            Cursor cursor = context.getContentResolver().query(
                    SpendingContract.CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null);

            long sum = 0;

            if (cursor != null && cursor.moveToFirst()) {
                sum = cursor.getLong(0);
                cursor.close();
            }
            return sum;
        }


        /**
         * Every insert also reschedules progress alarms from the latest spending, so an earlier one
         * logged later moves no alarm.
         */
        public static void insert(Context context, Spending spending) {
            ContentValues values = toValues(spending);
            context.getContentResolver().insert(SpendingContract.CONTENT_URI, values);
            AlarmScheduler.scheduleProgressAlarms(context, spending.getAddictionId(),
                    Addiction.AddictionTable.getQuitDate(context, spending.getAddictionId()));
        }
    }
}
