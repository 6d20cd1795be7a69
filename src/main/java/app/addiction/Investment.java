/*
 * Represents a time investment linked to an addiction by addictionId and stores it through a
 * content provider. InvestmentTable turns objects into ContentValues for insert and update, and it
 * rebuilds them from cursors using the same column keys in both directions. The deleted flag is
 * kept as isDeleted 1 or 0. Active counts filter on 0, while sumTotalInvestments and
 * deleteByAddictionId match every row of the addiction.
 */
package app.addiction;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import contract.InvestmentContract;

import java.util.ArrayList;
import java.util.List;

public class Investment {

    private long id;
    private String name;
    private long addictionId;
    private long singleSessionDuration;
    private long totalInvestments;
    /**
     * Persisted as 1 or 0 in the isDeleted column; countActive counts only rows where it is 0.
     */
    private boolean deleted = false;

    public long getAddictionId() {
        return addictionId;
    }

    public long getId() {
        return id;
    }

    public long getSingleSessionDuration() {
        return singleSessionDuration;
    }

    public String getName() {
        return name;
    }

    public long getTotalInvestments() {
        return totalInvestments;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setAddictionId(long addictionId) {
        this.addictionId = addictionId;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSingleSessionDuration(long singleSessionDuration) {
        this.singleSessionDuration = singleSessionDuration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotalInvestments(long totalInvestments) {
        this.totalInvestments = totalInvestments;
    }

    public abstract static class InvestmentTable {

        /**
         * Removes every investment row of the addiction whatever its isDeleted value;
         * Addiction.AddictionTable.deleteAddiction calls it as part of its cascade.
         */
        public static void deleteByAddictionId(Context context, long addictionId) {
            String selection = "addictionId = ?";
            String[] selectionArgs = { String.valueOf(addictionId) };

            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.delete(InvestmentContract.CONTENT_URI, selection, selectionArgs);
        }


        public static void updateInvestment(Context context, Investment investmentToUpdate) {
            // Writes every column, so setting deleted to true and then calling this stores
            // isDeleted as 1 while the row remains.
            ContentValues values = toContentValues(investmentToUpdate);
            Uri uri = Uri.withAppendedPath(InvestmentContract.CONTENT_URI, String.valueOf(investmentToUpdate.getId()));
            String selection = "_id = ?";
            String[] selectionArgs = { String.valueOf(investmentToUpdate.getId()) };

            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.update(uri, values, selection, selectionArgs);
        }

         public static Investment cursorToInvestment(Cursor cursor) {
            Investment investment = new Investment();
            investment.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            investment.setName(cursor.getString(cursor.getColumnIndex("investmentName")));
            investment.setAddictionId(cursor.getLong(cursor.getColumnIndex("addictionId")));
            investment.setSingleSessionDuration(cursor.getLong(cursor.getColumnIndex("singleSessionDuration")));
            investment.setTotalInvestments(cursor.getLong(cursor.getColumnIndex("totalInvestments")));
            // Any stored value other than 1 reads back as not deleted.
            investment.setDeleted(cursor.getInt(cursor.getColumnIndex("isDeleted")) == 1);
            return investment;
        }

         public static List<Investment> readAll(Cursor cursor) {
            // Returns null for no rows. After isCursorEmpty the cursor sits on the first row,
            // which the do-while reads before advancing. The caller closes the cursor.
            if (isCursorEmpty(cursor)) return null;
            List<Investment> allInvestments = new ArrayList<>();
            do {
                allInvestments.add(cursorToInvestment(cursor));
            } while (cursor.moveToNext());

            return allInvestments;
        }


         public static int countActive(Context context, long addictionId){
            int count = 0;
            String selection = "isDeleted = ? AND addictionId = ?";
            // Both arguments are bound as text, e.g. addiction 3 gives the arguments "0" and "3".
            String[] selectionArgs = { String.valueOf(0), String.valueOf(addictionId)};
            Cursor cursor = context.getContentResolver().query(
                    InvestmentContract.CONTENT_URI,
                    null,
                    selection,
                    selectionArgs,
                    null
            );
            if (cursor != null){
                count = cursor.getCount();
                cursor.close();
                return count;
            } else {
                return count;
            }
        }

         public static long sumTotalInvestments(Context context, long addictionId){
            // The projection asks the provider for one aggregate column aliased total, which is
            // read back by position at index 0. Example: investments of 30 and 45 for the
            // addiction give 75.
            String[] columnAlias = { "sum(totalInvestments) as total" };
            String selection = "addictionId = ?";
            String[] selectionArgs = { String.valueOf(addictionId) };
            Cursor cursor = context.getContentResolver().query(
                    InvestmentContract.CONTENT_URI,
                    columnAlias,
                    selection,
                    selectionArgs,
                    null
            );
            // Stays 0 when the provider returns no cursor or no row.
            long total = 0;
            if (cursor != null && cursor.moveToFirst()){
                total = cursor.getLong(0);
                cursor.close();
                return total;
            } else {
                return total;
            }
        }

         public static void insertInvestment(Context context, Investment itemToSave) {
            // The returned URI is discarded, so the new id is not set on itemToSave.
            ContentValues values = toContentValues(itemToSave);
            context.getContentResolver().insert(InvestmentContract.CONTENT_URI, values);
        }


        // Also moves the cursor to its first row
        public static boolean isCursorEmpty(Cursor cursor) {
            // The cursor must be non-null; moveToFirst is called on it directly and, when it
            // succeeds, leaves the cursor on the first row.
            if (cursor.moveToFirst() && cursor.getCount() != 0) {
                return false;
            } else {
                return true;
            }
        }

         public static ContentValues toContentValues(Investment itemToSave) {
            ContentValues values = new ContentValues();
            // No _id is put, so the provider assigns ids on insert and updates leave them
            // unchanged.
            values.put("investmentName", itemToSave.getName());
            values.put("addictionId", itemToSave.getAddictionId());
            values.put("singleSessionDuration", itemToSave.getSingleSessionDuration());
            values.put("totalInvestments", itemToSave.getTotalInvestments());
            values.put("isDeleted", itemToSave.isDeleted() ? 1 : 0);
            return values;
        }
    }

}
