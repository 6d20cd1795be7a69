/*
 * Describes a reward with a text and a price, linked to an addiction, plus purchased and deleted
 * flags, and persists it through a content provider. RewardTable converts between objects and rows
 * with matching keys in toContentValues and cursorToReward, and it stores both flags as 1 or 0.
 * Reading by addiction returns every row, including deleted ones, while countActive counts only
 * rows with isDeleted 0.
 */
package app.addiction;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import contract.RewardContract;

import java.util.ArrayList;
import java.util.List;

public class Reward {
    private long id;
    private String text;
    private long addictionId;
    private double price;
    /**
     * Stored as isPurchased 1 or 0; any other stored value reads back as false.
     */
    private boolean purchased = false;
    private boolean deleted = false;


    public Reward (){}

    /**
     * Leaves id at 0 and both flags false; the id only becomes meaningful once a row is read back
     * through cursorToReward.
     */
    public Reward(String text, double price, long addictionId){
        this.text = text;
        this.price = price;
        this.addictionId = addictionId;
    }

    public long getAddictionId() {
        return addictionId;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public double getPrice() {
        return price;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isPurchased() {
        return purchased;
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

    public void setText(String text) {
        this.text = text;
    }


    public void setPrice(double price) {
        this.price = price;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public abstract static class RewardTable {

         /**
          * Removes every reward of the addiction, deleted or not; it is called from
          * Addiction.AddictionTable.deleteAddiction.
          */
         public static void deleteByAddictionId(Context context, long addictionId){
            String selection = "addictionId = ?";
            String[] selectionArgs = { String.valueOf(addictionId) };

            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.delete(RewardContract.CONTENT_URI, selection, selectionArgs);
        }

         public static void deleteById(Context context, long id) {
            Uri uri = Uri.withAppendedPath(RewardContract.CONTENT_URI, String.valueOf(id));
            String selection = "_id = ?";
            String[] selectionArgs = { String.valueOf(id) };

            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.delete(uri, selection, selectionArgs);
        }

         public static void updateReward(Context context, Reward rewardToUpdate) {
            // Writes all columns, so purchased and deleted changes made through the setters are
            // persisted by a single update.
            ContentValues values = toContentValues(rewardToUpdate);
            Uri uri = Uri.withAppendedPath(RewardContract.CONTENT_URI, String.valueOf(rewardToUpdate.getId()));
            String selection = "_id = ?";
            String[] selectionArgs = { String.valueOf(rewardToUpdate.getId()) };

            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.update(uri, values, selection, selectionArgs);
        }

         public static Reward cursorToReward(Cursor cursor) {
            Reward reward = new Reward();
            reward.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            reward.setText(cursor.getString(cursor.getColumnIndex("tv_text")));
            // The price is read as a double from tv_position, the column toContentValues writes it
            // to.
            reward.setPrice(cursor.getDouble(cursor.getColumnIndex("tv_position")));
            reward.setAddictionId(cursor.getLong(cursor.getColumnIndex("addictionId")));
            reward.setPurchased(cursor.getInt(cursor.getColumnIndex("isPurchased")) == 1);
            reward.setDeleted(cursor.getInt(cursor.getColumnIndex("isDeleted")) == 1);
            return reward;
        }

         public static List<Reward> readAll(Cursor cursor) {
            // Returns null for no rows. The first row, already selected by isCursorEmpty, is read
            // before moveToNext. The cursor stays open for the caller.
            if (isCursorEmpty(cursor)) return null;
            List<Reward> allRewards = new ArrayList<>();
            do {
                allRewards.add(cursorToReward(cursor));
            } while (cursor.moveToNext());

            return allRewards;
        }

         public static List<Reward> getRewardsByAddiction(Context context, long addictionId){
            String selectionClause = "addictionId = ?";
            String[] selectionArgs = { String.valueOf(addictionId) };
            Cursor cursor = context.getContentResolver().query(
                    RewardContract.CONTENT_URI,
                    null,
                    selectionClause,
                    selectionArgs,
                    null
            );

            // Closes the cursor itself after readAll and returns null when the addiction has no
            // rewards; rows with isDeleted 1 are included.
            List<Reward> rewards = readAll(cursor);
            if (cursor != null) cursor.close();
            return rewards;
        }
         public static int countActive(Context context, long addictionId){
            int count = 0;
            String selection = "isDeleted = ? AND addictionId = ?";
            // Zero and the addiction id are bound as text, so addiction 4 gives the arguments "0"
            // and "4".
            String[] selectionArgs = { String.valueOf(0), String.valueOf(addictionId) };
            Cursor cursor = context.getContentResolver().query(
                    RewardContract.CONTENT_URI,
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

         public static void insertReward(Context context, Reward itemToSave) {
            ContentValues values = toContentValues(itemToSave);
            // The URI of the new row is discarded, so the caller does not learn its id.
            context.getContentResolver().insert(RewardContract.CONTENT_URI, values);
        }

        // Also moves the cursor to its first row
        public static boolean isCursorEmpty(Cursor cursor) {
            // Needs a non-null cursor; moveToFirst leaves it on the first row for readAll.
            if (cursor.moveToFirst() && cursor.getCount() != 0) {
                return false;
            } else {
                return true;
            }
        }

         public static ContentValues toContentValues(Reward itemToSave) {
            // No _id is put, so inserts get provider-assigned ids and updates keep the row's id.
            ContentValues values = new ContentValues();
            values.put("tv_text", itemToSave.getText());
            // The price is stored in the "tv_position" column.
            values.put("tv_position", itemToSave.getPrice());
            values.put("addictionId", itemToSave.getAddictionId());
            // Booleans become 1 or 0, matching the == 1 checks in cursorToReward.
            values.put("isPurchased", itemToSave.isPurchased() ? 1 : 0);
            values.put("isDeleted", itemToSave.isDeleted() ? 1 : 0);
            return values;
        }
    }


}
