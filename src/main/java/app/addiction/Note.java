/*
 * Stores free-text notes linked to an addiction by addictionId and moves them between Parcels and
 * a content provider. The Parcel constructor and writeToParcel share one field order. NoteTable
 * uses the tv_text and addictionId keys both when writing ContentValues and when reading cursors.
 * Notes are removed one at a time by id, or all at once by addiction id.
 */
package app.addiction;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import contract.NoteContract;

import java.util.ArrayList;
import java.util.List;

public class Note implements Parcelable {
    private long id;
    private long addictionId;
    private String text;

    public Note() {
    }

    /**
     * Reads id, addictionId and text in the order writeToParcel writes them; reordering either
     * side corrupts the values read back.
     */
    protected Note(Parcel in) {
        id = in.readLong();
        addictionId = in.readLong();
        text = in.readString();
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

    public void setAddictionId(long addictionId) {
        this.addictionId = addictionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(addictionId);
        dest.writeString(text);
    }

    /**
     * Lets the platform rebuild a Note from a Parcel through the protected constructor.
     */
    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    public void setId(long id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The text is labelled with the tv_text column name it is stored under.
        builder.append("id = ");
        builder.append(id);
        builder.append(", addictionId = ");
        builder.append(addictionId);
        builder.append(", tv_text: ");
        builder.append(text);

        return builder.toString();
    }

    public abstract static class NoteTable {

         /**
          * Deletes all notes of the addiction; Addiction.AddictionTable.deleteAddiction uses it
          * when an addiction is removed.
          */
         public static void deleteByAddictionId(Context context, long addictionId) {
            String selection = "addictionId = ?";
            String[] selectionArgs = { String.valueOf(addictionId) };

            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.delete(NoteContract.CONTENT_URI, selection, selectionArgs);
        }

         public static void deleteById(Context context, long id) {
            // The id is used both in the URI path and as the bound _id argument.
            Uri uri = Uri.withAppendedPath(NoteContract.CONTENT_URI, String.valueOf(id));
            String selection = "_id = ?";
            String[] selectionArgs = { String.valueOf(id) };

            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.delete(uri, selection, selectionArgs);
        }

         public static void updateNote(Context context, Note noteToUpdate) {
            // Only text and addictionId are written, so an update can move a note to another
            // addiction but never changes its id.
            ContentValues values = toContentValues(noteToUpdate);
            Uri uri = Uri.withAppendedPath(NoteContract.CONTENT_URI, String.valueOf(noteToUpdate.getId()));
            String selection = "_id = ?";
            String[] selectionArgs = { String.valueOf(noteToUpdate.getId()) };

            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.update(uri, values, selection, selectionArgs);
        }

         public static Note cursorToNote(Cursor cursor) {
            Note note = new Note();
            note.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            note.setAddictionId(cursor.getLong(cursor.getColumnIndex("addictionId")));
            note.setText(cursor.getString(cursor.getColumnIndex("tv_text")));
            return note;
        }

         public static List<Note> readAll(Cursor cursor) {
            // Returns null when there are no rows. The do-while reads the first row that
            // isCursorEmpty moved to before advancing, and it leaves the cursor open.
            if (isCursorEmpty(cursor)) return null;
            List<Note> allItems = new ArrayList<>();
            do {
                allItems.add(cursorToNote(cursor));
            } while (cursor.moveToNext());

            return allItems;
        }

         public static void insertNote(Context context, Note itemToSave) {
            ContentValues values = toContentValues(itemToSave);
            // The new row's URI is discarded, so itemToSave keeps its old id.
            context.getContentResolver().insert(NoteContract.CONTENT_URI, values);
        }

        // Also moves the cursor to its first row
        public static boolean isCursorEmpty(Cursor cursor) {
            // The cursor must be non-null; on success it is left on the first row.
            if (cursor.moveToFirst() && cursor.getCount() != 0) {
                return false;
            } else {
                return true;
            }
        }

         public static ContentValues toContentValues(Note itemToSave) {
            ContentValues values = new ContentValues();
            values.put("tv_text", itemToSave.getText());
            values.put("addictionId", itemToSave.getAddictionId());
            return values;
        }
    }


}
