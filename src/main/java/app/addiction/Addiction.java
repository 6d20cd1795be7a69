/*
 * Holds one tracked addiction and maps it to and from rows of the addiction content provider. The
 * object is Parcelable, and writeToParcel and the Parcel constructor share one field order.
 * AddictionTable wraps every provider call: inserts and updates go through toContentValues, reads
 * go through isCursorEmpty and cursorToAddiction, and both sides use the same column keys.
 * Inserting and full updates schedule progress alarms and deleting cancels them. Deleting also
 * removes the notes, rewards, spending, trophies and investments that carry the same addiction id.
 */
package app.addiction;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import contract.AddictionContract;
import app.reminders.AlarmScheduler;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class Addiction implements Parcelable{
   //<editor-fold desc="Variables">
    private long id;
    private String name;
    /**
     * These defaults apply to objects built with the empty constructor, and toContentValues writes
     * them as they are unless a setter replaces them.
     */
    private int icon = 2001;
    private int color = 1001;
    private long quitDate;
    /**
     * Amount spent per day, stored as a double in the dailySpending column; the 0L literal is
     * widened to 0.0.
     */
    private double dailySpending = 0L;
    private long dailyTimeSpending = 0L;
    private int addictionType = 501;
    /**
     * Ordering index that updatePositionInList persists on its own and that every full update also
     * writes.
     */
    private int positionInTheList;
    //</editor-fold>

    public Addiction() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, including positionInTheList
     * before addictionType; changing one side without the other shifts every later value.
     */
    protected Addiction(Parcel in) {
        id = in.readLong();
        name = in.readString();
        icon = in.readInt();
        color = in.readInt();
        quitDate = in.readLong();
        dailySpending = in.readDouble();
        positionInTheList = in.readInt();
        addictionType = in.readInt();
        dailyTimeSpending = in.readLong();
    }

    //<editor-fold desc="Getters">
    public int getIcon() {
        return icon;
    }

    public int getAddictionType() {
        return addictionType;
    }

    public int getColor() {
        return color;
    }

    public long getDailyTimeSpending() {
        return dailyTimeSpending;
    }

    public long getId() {
        return id;
    }

    public int getPositionInTheList() {
        return positionInTheList;
    }

    public long getQuitDate() {
        return quitDate;
    }

    public String getName() {
        return name;
    }

    public double getDailySpending() {
        return dailySpending;
    }
    //</editor-fold>

    //<editor-fold desc="Setters">
    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setAddictionType(int addictionType) {
        this.addictionType = addictionType;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDailyTimeSpending(long dailyTimeSpending) {
        this.dailyTimeSpending = dailyTimeSpending;
    }
    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setPositionInTheList(int positionInTheList) {
        this.positionInTheList = positionInTheList;
    }

    //</editor-fold>

    @Override
    public String toString() {
        // Only the id and the name appear in the text form.
        StringBuilder builder = new StringBuilder();
        builder.append("ItemId = ");
        builder.append(getId());
        builder.append(" Name: ");
        builder.append(getName());

        return builder.toString();
    }

    public void setQuitDate(long quitDate) {
        this.quitDate = quitDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay identical to the Parcel constructor; writing id first lets the
        // rebuilt copy keep its row identity.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(icon);
        dest.writeInt(color);
        dest.writeLong(quitDate);
        dest.writeDouble(dailySpending);
        dest.writeInt(positionInTheList);
        dest.writeInt(addictionType);
        dest.writeLong(dailyTimeSpending);
    }

    /**
     * The platform uses this to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<Addiction> CREATOR = new Creator<Addiction>() {
        @Override
        public Addiction createFromParcel(Parcel in) {
            return new Addiction(in);
        }

        @Override
        public Addiction[] newArray(int size) {
            return new Addiction[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        // Two addictions are equal only when they have the same class, the same id and names equal
        // by String.equals; other fields such as the quit date are ignored.
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        Addiction other = (Addiction) obj;
        if (this.getId() != other.getId()) {
            return false;
        } else if (this.getName().equals(other.getName())){
            return true;
        } else {
            return false;
        }
    }

    public void setDailySpending(double dailySpending) {
        this.dailySpending = dailySpending;
    }

    public abstract static class AddictionTable {

        // Removes the addiction together with its alarms and all linked records
        public static void deleteAddiction(Context context,long id) {
            // The id is both appended to the URI and bound to the selection as text, e.g. id 12
            // gives a path ending in 12 and the argument "12".
            Uri uri = Uri.withAppendedPath(AddictionContract.CONTENT_URI, String.valueOf(id));
            String selectionClause = "_id = ?";
            String[] selectionArgs = { String.valueOf(id) };

            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.delete(uri, selectionClause, selectionArgs);
            // Alarm cancellation and the dependent deletions all key on the same addiction id, and
            // they run whatever the provider's delete returned.
            AlarmScheduler.cancelProgressAlarms(context, id);
            Note.NoteTable.deleteByAddictionId(context,id);
            Reward.RewardTable.deleteByAddictionId(context,id);
            Spending.SpendingStore.deleteByAddiction(context,id);
            Trophy.TrophyStore.deleteByAddiction(context,id);
            Investment.InvestmentTable.deleteByAddictionId(context,id);
        }

         /**
          * Writes every column from toContentValues, then reschedules progress alarms from the
          * latest spending, or the stored quit date when there is none, so a changed quit date
          * moves the alarms with it.
          */
         public static void updateAddiction(Context context, Addiction addiction) {
            ContentValues values = toContentValues(addiction);
            Uri uri = Uri.withAppendedPath(AddictionContract.CONTENT_URI, String.valueOf(addiction.getId()));
            String selection = "_id = ?";
            String[] selectionArgs = { String.valueOf(addiction.getId()) };

            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.update(uri, values, selection, selectionArgs);
            // getQuitDate re-reads the row after the update, so the alarms follow the values just
            // written; it throws IllegalArgumentException if no row with this id exists.
            AlarmScheduler.scheduleProgressAlarms(
                    context,
                    addiction.getId(),
                    getQuitDate(context, addiction.getId())
            );
        }
         public static void updatePositionInList(Context context, Addiction addiction) {
            // Only the positionInTheList column is written, so reordering leaves other columns and
            // the progress alarms untouched.
            ContentValues values = new ContentValues();
            values.put("positionInTheList", addiction.getPositionInTheList());
            Uri uri = Uri.withAppendedPath(AddictionContract.CONTENT_URI, String.valueOf(addiction.getId()));
            String selection = "_id = ?";
            String[] selectionArgs = { String.valueOf(addiction.getId()) };

            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.update(uri, values, selection, selectionArgs);
        }


        /**
         * Reads the cursor's current row; the keys, including dailyTImeSpending spelled as it is
         * stored, must match those written by toContentValues.
         */
        private static Addiction cursorToAddiction(Cursor cursor) {
            Addiction addiction = new Addiction();
            addiction.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            addiction.setName(cursor.getString(cursor.getColumnIndex("tv_text")));
            addiction.setIcon(cursor.getInt(cursor.getColumnIndex("icon")));
            addiction.setColor(cursor.getInt(cursor.getColumnIndex("color")));
            addiction.setQuitDate(cursor.getLong(cursor.getColumnIndex("quitDate")));
            addiction.setDailySpending(cursor.getDouble(cursor.getColumnIndex("dailySpending")));
            addiction.setPositionInTheList(cursor.getInt(cursor.getColumnIndex("positionInTheList")));
            addiction.setAddictionType(cursor.getInt(cursor.getColumnIndex("addictionType")));
            addiction.setDailyTimeSpending(cursor.getLong(cursor.getColumnIndex("dailyTImeSpending")));
            return addiction;
        }

        public static List<Addiction> readAll(Cursor cursor) {
            // Returns null rather than an empty list when there are no rows. isCursorEmpty has
            // already moved to the first row, so the do-while reads that row before advancing. The
            // cursor is left open for the caller to close.
            if (isCursorEmpty(cursor)) return null;
            List<Addiction> allAddictions = new ArrayList<>();
            do {
                allAddictions.add(cursorToAddiction(cursor));
            } while (cursor.moveToNext());

            return allAddictions;
        }

         public static int count(Context context){
            // Queries every row with no projection or filter and counts the result; a null cursor
            // counts as 0.
            Cursor cursor = context.getContentResolver().query(
                    AddictionContract.CONTENT_URI,
                    null,
                    null,
                    null,
                    null
            );
            int count = 0;
            if (cursor != null){
                count = cursor.getCount();
                cursor.close();
                return count;
            }
            return count;
        }

         public static int countByType(Context context, int addictionType){
            // The type is bound as text, so type 501 matches rows whose addictionType equals 501.
            String selectionClause = "addictionType = ?";
            String[] selectionArgs = { String.valueOf(addictionType) };
            Cursor cursor = context.getContentResolver().query(
                    AddictionContract.CONTENT_URI,
                    null,
                    selectionClause,
                    selectionArgs,
                    null
            );
            int count = 0;
            if (cursor != null){
                count = cursor.getCount();
                cursor.close();
                return count;
            }
            return count;
        }

         public static Addiction getAddiction(Context context, long id){
            Uri uri = Uri.withAppendedPath(AddictionContract.CONTENT_URI, String.valueOf(id));
            String selection = "_id = ?";
            String[] selectionArgs = { String.valueOf(id) };
            Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            Addiction addiction;
            // The cursor is closed on both paths before returning or throwing.
            if (cursor != null && cursor.moveToFirst()) {
                addiction = cursorToAddiction(cursor);
                cursor.close();
                return addiction;
            } else {
                if (cursor != null) cursor.close();
                // A missing id is reported to Crashlytics as a non-fatal exception and then thrown
                // to the caller.
                IllegalArgumentException e = new IllegalArgumentException("there is no AddictionConstant item with such id");
                FirebaseCrashlytics.getInstance().recordException(e);
                throw e;
            }
        }
         /**
          * Same lookup as getAddiction, but a missing id is thrown without a Crashlytics report.
          */
         public static Addiction getAddictionForWidget(Context context, long id){
            Uri uri = Uri.withAppendedPath(AddictionContract.CONTENT_URI, String.valueOf(id));
            String selection = "_id = ?";
            String[] selectionArgs = { String.valueOf(id) };
            Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            Addiction addiction;
            if (cursor != null && cursor.moveToFirst()) {
                addiction = cursorToAddiction(cursor);
                cursor.close();
                return addiction;
            } else {
                if (cursor != null) cursor.close();
                throw new IllegalArgumentException("there is no AddictionConstant item with such id which is needed for WIDGET");
            }
        }
         public static long insertAddiction(Context context, Addiction itemToSave) {
            ContentValues values = toContentValues(itemToSave);
            Uri uri = context.getContentResolver().insert(AddictionContract.CONTENT_URI, values);
            // The provider returns the new row's URI, and parseId reads its last path segment,
            // e.g. a URI ending in 42 gives id 42. That id then keys the trophies and the alarms.
            long itemId = ContentUris.parseId(uri);
            Trophy.TrophyStore.initTrophies(context, itemId);
            // Alarms start from the item's own quit date rather than from getQuitDate, which would
            // re-query the row and its spending.
            AlarmScheduler.scheduleProgressAlarms(context,itemId,itemToSave.getQuitDate());
            return itemId;
        }

        // Also moves the cursor to its first row
        static boolean isCursorEmpty(Cursor cursor) {
            // The null check comes first, so moveToFirst is never called on a null cursor; a true
            // result leaves nothing to read.
            if (cursor == null || !cursor.moveToFirst() || cursor.getCount() == 0) {
                return true;
            } else {
                return false;
            }
        }

         public static ContentValues toContentValues(Addiction addictionToConvert) {
            // No _id is put, so inserts receive a provider-assigned id and updates never change
            // the row's id.
            ContentValues values = new ContentValues();
            values.put("tv_text", addictionToConvert.getName());
            values.put("icon", addictionToConvert.getIcon());
            values.put("color", addictionToConvert.getColor());
            values.put("quitDate", addictionToConvert.getQuitDate());
            values.put("dailySpending", addictionToConvert.getDailySpending());
            values.put("positionInTheList", addictionToConvert.getPositionInTheList());
            values.put("addictionType", addictionToConvert.getAddictionType());
            values.put("dailyTImeSpending", addictionToConvert.getDailyTimeSpending());
            return values;
        }

         // The latest spending entry's timestamp, or the stored quit date if there is none
         public static long getQuitDate(Context context, long addictionId) {
            // The row is fetched before spending is checked, so an unknown id throws even when
            // spending exists. Example: quit date 1000 and latest spending at 5000 returns 5000;
            // with no spending it returns 1000.
            Addiction addiction = AddictionTable.getAddiction(context,addictionId);
            Spending latestSpendingItem = Spending.SpendingStore.getLatest(context,addictionId);
            if (latestSpendingItem == null){
                return addiction.getQuitDate();
            } else {
                return latestSpendingItem.getTimestamp();
            }
        }
    }


}
