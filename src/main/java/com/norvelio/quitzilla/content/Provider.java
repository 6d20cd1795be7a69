/*
 * Routes ContentResolver calls on app URIs to a private SQLite database: a static UriMatcher maps
 * each path to an integer code, and query, insert, update and delete switch on that code to choose
 * the table. Odd codes are whole tables and even codes are single rows; the three methods that
 * accept a selection first turn an even code with no selection into an id filter. Writes notify
 * observers after the database call returns. The DatabaseHelper inner class owns the schema: it
 * creates all six tables for a new install at version 2 and upgrades a version 1 file in one
 * transaction.
 */
package com.norvelio.quitzilla.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import contract.AddictionContract;
import contract.NoteContract;
import contract.RewardContract;
import contract.InvestmentContract;
import contract.TrophiesContract;
import contract.SpendingContract;

/**
 * Serves six SQLite tables under the authority "com.norvelio.quitzilla". Each table has a
 * whole-table URI and a row URI, and unmatched URIs throw RuntimeException in every operation.
 */
public class Provider extends ContentProvider {
    /**
     * Shared by every instance and filled once in the static block; codes come in table/row pairs
     * (1/2, 3/4, … 11/12), and the methods rely on that parity.
     */
    public static final UriMatcher uriMatcher;

    /**
     * Set in onCreate, which Android runs before any query or write reaches the provider, so the
     * CRUD methods never see it null.
     */
    private DatabaseHelper dbHelper;

    static {
        // -5 is the code match() returns for any URI that was not registered. In Java -5 % 2 is
        // -1, not 0, so an unknown URI never takes the row-id branch and always reaches the
        // default case that throws.
        uriMatcher = new UriMatcher(-5);
        //addictions
        uriMatcher.addURI("com.norvelio.quitzilla", "Addictions", 1);
        // The "#" wildcard matches only a numeric segment, so "Addictions/12" gets code 2, while
        // "Addictions/abc" matches nothing and is rejected.
        uriMatcher.addURI("com.norvelio.quitzilla", "Addictions/#", 2);
        //rewards
        uriMatcher.addURI("com.norvelio.quitzilla", "Rewards", 3);
        uriMatcher.addURI("com.norvelio.quitzilla", "Rewards/#", 4);
        //usage events
        uriMatcher.addURI("com.norvelio.quitzilla", "UsageEvents", 5);
        uriMatcher.addURI("com.norvelio.quitzilla", "UsageEvents/#", 6);
        //reasons to quit
        uriMatcher.addURI("com.norvelio.quitzilla", "ReasonsToQuit", 7);
        uriMatcher.addURI("com.norvelio.quitzilla", "ReasonsToQuit/#", 8);
        //trophies
        uriMatcher.addURI("com.norvelio.quitzilla", "Trophies", 9);
        uriMatcher.addURI("com.norvelio.quitzilla", "Trophies/#", 10);
        //time investments
        uriMatcher.addURI("com.norvelio.quitzilla", "TimeInvestment", 11);
        // The table name in each path matches the SQLite table name used in the switches below,
        // but the notification URIs come from the contract classes instead.
        uriMatcher.addURI("com.norvelio.quitzilla", "TimeInvestment/#", 12);


    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deletedRowsCount = 0;
        // Row URIs (even codes) run the same delete as table URIs, and selection and selectionArgs
        // choose the rows. A row URI with a null selection deletes only the row whose _id (for
        // Trophies, TrophyId) is its last segment; a table URI with one deletes every row.
        if (selection == null && uriMatcher.match(uri) % 2 == 0) {
            // Worked example: "Trophies/7" matches code 10, giving selection "TrophyId = ?" with
            // args {"7"}; "Rewards/3" matches code 4, giving "_id = ?" with {"3"}. A
            // caller-supplied selection skips this, so the id segment is then ignored.
            selection = (uriMatcher.match(uri) == 10 ? "TrophyId" : "_id") + " = ?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        // Each pair of cases runs identical code on one table. A new table needs both of its codes
        // added here, in query and in update, or its URIs fall through to the exception.
        switch (uriMatcher.match(uri)) {
            case 1:
                deletedRowsCount = dbHelper.getWritableDatabase()
                        .delete("Addictions", selection, selectionArgs);
                // Observers are notified on the contract's table URI rather than on the URI that
                // was passed in. The notification goes out whether or not any row was actually
                // deleted.
                getContext().getContentResolver().notifyChange(AddictionContract.CONTENT_URI, null);
                break;
            case 2:
                deletedRowsCount = dbHelper.getWritableDatabase()
                        .delete("Addictions", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(AddictionContract.CONTENT_URI, null);
                break;
            case 3:
                deletedRowsCount = dbHelper.getWritableDatabase()
                        .delete("Rewards", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(RewardContract.CONTENT_URI, null);
                break;
            case 4:
                deletedRowsCount = dbHelper.getWritableDatabase()
                        .delete("Rewards", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(RewardContract.CONTENT_URI, null);
                break;
            case 5:
                deletedRowsCount = dbHelper.getWritableDatabase()
                        .delete("UsageEvents", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(SpendingContract.CONTENT_URI, null);
                break;
            case 6:
                deletedRowsCount = dbHelper.getWritableDatabase()
                        .delete("UsageEvents", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(SpendingContract.CONTENT_URI, null);
                break;
            case 7:
                deletedRowsCount = dbHelper.getWritableDatabase()
                        .delete("ReasonsToQuit", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(NoteContract.CONTENT_URI, null);
                break;
            case 8:
                deletedRowsCount = dbHelper.getWritableDatabase()
                        .delete("ReasonsToQuit", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(NoteContract.CONTENT_URI, null);
                break;
            case 9:
                deletedRowsCount = dbHelper.getWritableDatabase()
                        .delete("Trophies", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(TrophiesContract.CONTENT_URI, null);
                break;
            case 10:
                deletedRowsCount = dbHelper.getWritableDatabase()
                        .delete("Trophies", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(TrophiesContract.CONTENT_URI, null);
                break;
            case 11:
                deletedRowsCount = dbHelper.getWritableDatabase()
                        .delete("TimeInvestment", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(InvestmentContract.CONTENT_URI, null);
                break;
            case 12:
                deletedRowsCount = dbHelper.getWritableDatabase()
                        .delete("TimeInvestment", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(InvestmentContract.CONTENT_URI, null);
                break;
            default:
                // Reached for every unregistered URI. The exception is unchecked and propagates to
                // the ContentResolver caller.
                throw new RuntimeException("Cant match Uri " + uri);
        }
        return deletedRowsCount;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI, including the registered ones.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        long id;
        // Only the odd, whole-table codes are handled here, so inserting on a row URI such as
        // "Rewards/4" reaches the default case and throws.
        switch (uriMatcher.match(uri)) {
            case 1:
                // SQLiteDatabase.insert returns the new row's rowid, or -1 if the insert failed.
                // With a null nullColumnHack, an empty ContentValues gives SQLite no column to
                // insert.
                id = dbHelper.getWritableDatabase().insert("Addictions", null, contentValues);
                // Unlike update and delete, this notifies observers on the incoming URI, not on
                // the contract URI.
                getContext().getContentResolver().notifyChange(uri, null);
                // Builds the row URI from the returned id, so a failed insert produces a URI
                // ending in "-1" rather than an exception.
                return Uri.withAppendedPath(AddictionContract.CONTENT_URI, String.valueOf(id));
            case 3:
                id = dbHelper.getWritableDatabase().insert("Rewards", null, contentValues);
                getContext().getContentResolver().notifyChange(uri, null);
                return Uri.withAppendedPath(RewardContract.CONTENT_URI, String.valueOf(id));
            case 5:
                id = dbHelper.getWritableDatabase().insert("UsageEvents", null, contentValues);
                getContext().getContentResolver().notifyChange(uri, null);
                return Uri.withAppendedPath(SpendingContract.CONTENT_URI, String.valueOf(id));
            case 7:
                id = dbHelper.getWritableDatabase().insert("ReasonsToQuit", null, contentValues);
                getContext().getContentResolver().notifyChange(uri, null);
                return Uri.withAppendedPath(NoteContract.CONTENT_URI, String.valueOf(id));
            case 9:
                // Trophies has no _id column, so the id here is SQLite's implicit rowid. Row URIs
                // for this table filter on TrophyId, so the returned URI addresses the row whose
                // TrophyId equals that rowid, which need not be the row just inserted.
                id = dbHelper.getWritableDatabase().insert("Trophies", null, contentValues);
                getContext().getContentResolver().notifyChange(uri, null);
                return Uri.withAppendedPath(TrophiesContract.CONTENT_URI, String.valueOf(id));
            case 11:
                id = dbHelper.getWritableDatabase().insert("TimeInvestment", null, contentValues);
                getContext().getContentResolver().notifyChange(uri, null);
                return Uri.withAppendedPath(InvestmentContract.CONTENT_URI, String.valueOf(id));
            default:
                throw new RuntimeException("Cant match Uri " + uri);
        }

    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened, created or upgraded on the first
        // getReadableDatabase or getWritableDatabase call.
        this.dbHelper = new DatabaseHelper(this.getContext());
        // Logged at error level, although it only reports a normal start.
        Log.e("provider", "provider onCreate()");
        return true;
    }

    /**
     * Returns a Cursor that the caller must close. A null projection returns all columns and a
     * null sort order leaves row order to SQLite.
     */
    @Override
    public Cursor query(Uri uri, String[] strings, String selection, String[] selectionArgs, String orderedBy) {
        Cursor result;
        // Row URIs run the same query as table URIs, and selection and selectionArgs filter rows;
        // with a null selection the id segment does, as in delete. The query never groups rows or
        // filters groups (both are passed as null).
        if (selection == null && uriMatcher.match(uri) % 2 == 0) {
            selection = (uriMatcher.match(uri) == 10 ? "TrophyId" : "_id") + " = ?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        switch (uriMatcher.match(uri)) {
            case 1:
                // Passes the caller's sort string straight to SQLite as the ORDER BY clause.
                result = this.dbHelper.getReadableDatabase().query("Addictions", strings, selection, selectionArgs, null, null, orderedBy);
                // Registers the cursor for changes on the exact URI queried, so observers on that
                // URI, or on an ancestor path, trigger its reload.
                result.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case 2:
                result = this.dbHelper.getReadableDatabase().query("Addictions", strings, selection, selectionArgs, null, null, orderedBy);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case 3:
                result = this.dbHelper.getReadableDatabase().query("Rewards", strings, selection, selectionArgs, null, null, orderedBy);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case 4:
                result = this.dbHelper.getReadableDatabase().query("Rewards", strings, selection, selectionArgs, null, null, orderedBy);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case 5:
                result = this.dbHelper.getReadableDatabase().query("UsageEvents", strings, selection, selectionArgs, null, null, orderedBy);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case 6:
                result = this.dbHelper.getReadableDatabase().query("UsageEvents", strings, selection, selectionArgs, null, null, orderedBy);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case 7:
                result = this.dbHelper.getReadableDatabase().query("ReasonsToQuit", strings, selection, selectionArgs, null, null, orderedBy);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case 8:
                result = this.dbHelper.getReadableDatabase().query("ReasonsToQuit", strings, selection, selectionArgs, null, null, orderedBy);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case 9:
                result = this.dbHelper.getReadableDatabase().query("Trophies", strings, selection, selectionArgs, null, null, orderedBy);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case 10:
                result = this.dbHelper.getReadableDatabase().query("Trophies", strings, selection, selectionArgs, null, null, orderedBy);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case 11:
                result = this.dbHelper.getReadableDatabase().query("TimeInvestment", strings, selection, selectionArgs, null, null, orderedBy);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case 12:
                result = this.dbHelper.getReadableDatabase().query("TimeInvestment", strings, selection, selectionArgs, null, null, orderedBy);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            default:
                throw new RuntimeException("Cant match Uri " + uri);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // Assigned in every case, because the default case throws before the value would be
        // returned.
        int updateRowsCount;
        // Row URIs behave like table URIs, as in delete: a null selection updates every row of a
        // table URI, and only the addressed row of a row URI.
        if (selection == null && uriMatcher.match(uri) % 2 == 0) {
            selection = (uriMatcher.match(uri) == 10 ? "TrophyId" : "_id") + " = ?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        switch (uriMatcher.match(uri)) {
            case 1:
                // Returns the number of rows changed, which is 0 when the selection matches
                // nothing; the notification below is still sent.
                updateRowsCount = this.dbHelper.getWritableDatabase().update("Addictions", contentValues, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(AddictionContract.CONTENT_URI, null);
                break;
            case 2:
                updateRowsCount = this.dbHelper.getWritableDatabase().update("Addictions", contentValues, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(AddictionContract.CONTENT_URI, null);
                break;
            case 3:
                updateRowsCount = this.dbHelper.getWritableDatabase().update("Rewards", contentValues, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(RewardContract.CONTENT_URI, null);
                break;
            case 4:
                updateRowsCount = this.dbHelper.getWritableDatabase().update("Rewards", contentValues, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(RewardContract.CONTENT_URI, null);
                break;
            case 5:
                updateRowsCount = this.dbHelper.getWritableDatabase().update("UsageEvents", contentValues, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(SpendingContract.CONTENT_URI, null);
                break;
            case 6:
                updateRowsCount = this.dbHelper.getWritableDatabase().update("UsageEvents", contentValues, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(SpendingContract.CONTENT_URI, null);
                break;
            case 7:
                updateRowsCount = this.dbHelper.getWritableDatabase().update("ReasonsToQuit", contentValues, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(NoteContract.CONTENT_URI, null);
                break;
            case 8:
                updateRowsCount = this.dbHelper.getWritableDatabase().update("ReasonsToQuit", contentValues, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(NoteContract.CONTENT_URI, null);
                break;
            case 9:
                updateRowsCount = this.dbHelper.getWritableDatabase().update("Trophies", contentValues, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(TrophiesContract.CONTENT_URI, null);
                break;
            case 10:
                // For code 10 the id filter is on TrophyId, which is neither unique nor a key, so
                // one row URI can update several trophy rows.
                updateRowsCount = this.dbHelper.getWritableDatabase().update("Trophies", contentValues, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(TrophiesContract.CONTENT_URI, null);
                break;
            case 11:
                updateRowsCount = this.dbHelper.getWritableDatabase().update("TimeInvestment", contentValues, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(InvestmentContract.CONTENT_URI, null);
                break;
            case 12:
                updateRowsCount = this.dbHelper.getWritableDatabase().update("TimeInvestment", contentValues, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(InvestmentContract.CONTENT_URI, null);
                break;
            default:
                throw new RuntimeException("Cant match Uri " + uri);
        }
        return updateRowsCount;
    }

    /**
     * Non-static inner class, so it holds a reference to its Provider; the provider creates it
     * only in onCreate.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        private Context context;

        private DatabaseHelper(Context context) {
            // Version 2 is compared with the version stored in the file: a missing file runs
            // onCreate, and a file at version 1 runs onUpgrade(db, 1, 2).
            super(context, "quitzilla_provider.db", null, 2);
            this.context = context;
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            super.onConfigure(db);
            // onConfigure runs before onCreate and onUpgrade on every open, so the database always
            // uses rollback journaling instead of write-ahead logging.
            db.disableWriteAheadLogging();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Fresh-install schema at version 2. The columns that onUpgrade adds with defaults
            // have no defaults here, so new rows get NULL for them unless the caller supplies a
            // value.
            String CREATE_TABLE_ADDICTIONS = "CREATE TABLE "
                    + "Addictions" + " ("
                    + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "tv_text" + " TEXT, "
                    + "icon" + " INTEGER, "
                    + "color" + " INTEGER, "
                    + "quitDate" + " INTEGER,"
                    + "dailySpending" + " REAL,"
                    + "positionInTheList" + " INTEGER,"
                    + "addictionType" + " INTEGER,"
                    + "dailyTImeSpending" + " INTEGER"
                    + " )";
            String CREATE_TABLE_REWARDS = "CREATE TABLE "
                    + "Rewards" + " ("
                    + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "tv_text" + " TEXT, "
                    + "tv_position" + " REAL, "
                    + "addictionId" + " INTEGER, "
                    + "isDeleted" + " INTEGER, "
                    + "isPurchased" + " INTEGER"
                    + " )";
            String CREATE_TABLE_USAGE_EVENTS = "CREATE TABLE "
                    + "UsageEvents" + " ("
                    + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "timestamp" + " INTEGER, "
                    + "addictionId" + " INTEGER, "
                    + "moneySpent" + " REAL, "
                    + "timeSpent" + " INTEGER, "
                    + "comment" + " TEXT"
                    + " )";

            String CREATE_TIME_INVESTMENT_TABLE = "CREATE TABLE "
                    + "TimeInvestment" + " ("
                    + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "investmentName" + " TEXT, "
                    + "singleSessionDuration" + " INTEGER, "
                    + "addictionId" + " INTEGER, "
                    + "totalInvestments" + " INTEGER, "
                    + "isDeleted" + " INTEGER"
                    + " )";
            String CREATE_TABLE_REASSONS_TO_QUIT = "CREATE TABLE "
                    + "ReasonsToQuit" + " ("
                    + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "addictionId" + " INTEGER, "
                    + "tv_text" + " TEXT"
                    + " )";
            // Declares no primary key or uniqueness, so TrophyId values can repeat. This is the
            // only table without _id, which is why row URIs for code 10 filter on TrophyId.
            String CREATE_TABLE_TROPHIES = "CREATE TABLE "
                    + "Trophies" + " ("
                    + "TrophyId" + " INTEGER, "
                    + "addictionId" + " INTEGER, "
                    + "timePeriod" + " INTEGER, "
                    + "is_achieved" + " INTEGER"
                    + " )";

            // None of the tables declares a foreign key, so the order of these statements does not
            // affect whether they succeed.
            db.execSQL(CREATE_TABLE_ADDICTIONS);
            db.execSQL(CREATE_TABLE_REWARDS);
            db.execSQL(CREATE_TABLE_USAGE_EVENTS);
            db.execSQL(CREATE_TABLE_REASSONS_TO_QUIT);
            db.execSQL(CREATE_TIME_INVESTMENT_TABLE);
            db.execSQL(CREATE_TABLE_TROPHIES);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
               // Only the 1 to 2 step is handled; any other version pair leaves the schema
               // unchanged while the helper still records the new version.
               if (oldVersion == 1 && newVersion == 2) { // upgrade from 1 to 2
               // Groups the four column additions and the new table into one transaction, so a
               // commit applies them together.
               db.beginTransaction();



                // Existing Addictions rows receive the defaults: positionInTheList 1,
                // addictionType 501 and dailyTImeSpending 0. Existing UsageEvents rows receive
                // timeSpent 0.
                String alterTableAddW1 = "ALTER TABLE " + "Addictions" + " ADD COLUMN " + "positionInTheList" + " INTEGER DEFAULT 1";

                String alterTableAddW2 = "ALTER TABLE " + "Addictions" + " ADD COLUMN " + "addictionType" + " INTEGER DEFAULT 501";

                String alterTableAddW3 = "ALTER TABLE " + "Addictions" + " ADD COLUMN " + "dailyTImeSpending" + " INTEGER DEFAULT 0";

                String alterTableUsageEventsAddTime = "ALTER TABLE " + "UsageEvents" + " ADD COLUMN " + "timeSpent" + " INTEGER DEFAULT 0";

                   // Same definition as the one in onCreate, so an upgraded database ends up with
                   // the same TimeInvestment table as a fresh install.
                   String CREATE_TIME_INVESTMENT_TABLE = "CREATE TABLE "
                           + "TimeInvestment" + " ("
                           + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                           + "investmentName" + " TEXT, "
                           + "singleSessionDuration" + " INTEGER, "
                           + "addictionId" + " INTEGER, "
                           + "totalInvestments" + " INTEGER, "
                           + "isDeleted" + " INTEGER"
                           + " )";

                // executing all previously prepared queries

                db.execSQL(alterTableAddW1);

                db.execSQL(alterTableAddW2);

                db.execSQL(alterTableAddW3);

                db.execSQL(alterTableUsageEventsAddTime);

                db.execSQL(CREATE_TIME_INVESTMENT_TABLE);

                   // Without this call, endTransaction would roll back every statement above.
                   db.setTransactionSuccessful();
                   db.endTransaction();
}
        }
    }
}
