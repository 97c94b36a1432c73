/*
 * Exposes the helper's tables to content resolvers under one authority. Each of query, insert,
 * bulkInsert, update, delete and getType builds a UriMatcher, maps the URI's code to a table name
 * and runs the matching SQLiteDatabase call. A successful write sends a notifyChange for each
 * inserted row and a broadcast carrying the URI, so listeners can refresh; deletes on map_poi skip
 * that broadcast. Write failures are not thrown to the caller: they are logged to Crashlytics and
 * reported as null, 0 or -1 depending on the method.
 */
package com.quatador.stardrive.Data.Provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class SGDriveProvider extends ContentProvider {

    /**
     * These are the codes UriMatcher.match returns, and the switches below translate them into
     * table names; match can only yield a code that buildUriMatcher registers.
     */
    static final int MAP_POI = 1000;
    static final int MAP_POI_WITH_DELETE = 1001;
    static final int LOCALES = 600;
    static final int TRIP_USER_ID = 101;
    static final int USER = 200;
    static final int SCORE = 300;
    static final int TRIP = 400;
    static final int ACHIEVEMENT = 500;
    static final int USER_ID = 201;
    static final int CONTEST = 700;
    static final int CONTEST_RANKING = 800;
    static final int TIMELINE = 900;
    private static final String TAG = "SGDriveProvider";
    /**
     * Set in onCreate; the helper opens the database file only on the first getWritableDatabase
     * call.
     */
    private SGDriveDbHelper mOpenHelper;

    /**
     * Each path maps to one table. "user/#" matches only a numeric segment after user: user/12
     * gives USER_ID, while user/abc matches nothing. Any unregistered path returns NO_MATCH, which
     * falls through every switch below and leaves the table name empty.
     */
    static UriMatcher buildUriMatcher() {
        final String authority = "com.quatador.stardrive.Data.Provider";

        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, "user", USER);
        matcher.addURI(authority, "score", SCORE);
        matcher.addURI(authority, "achievement", ACHIEVEMENT);
        matcher.addURI(authority, "user/#", USER_ID);
        matcher.addURI(authority, "trip", TRIP);
        matcher.addURI(authority, "map_poi", MAP_POI);
        matcher.addURI(authority, "locales", LOCALES);
        matcher.addURI(authority, "contest", CONTEST);
        matcher.addURI(authority, "contest_ranking", CONTEST_RANKING);
        matcher.addURI(authority, "timeline", TIMELINE);

        return matcher;
    }

    /**
     * Returns the number of rows removed, or -1 if the database call throws. A null selection
     * deletes every row of the table, as SQLiteDatabase.delete does. A broadcast follows a
     * successful delete even when no rows matched.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final UriMatcher matcher = buildUriMatcher();
        String actualTable = "";
        String actualSelection = "";
        String[] actualSelectionArgs = { "" };
        // Only the map_poi case clears this, so deleting map points sends no broadcast.
        Boolean notify = true;

        switch (matcher.match(uri)) {
            case ACHIEVEMENT:
                actualTable = "achievement";
                actualSelection = selection;
                actualSelectionArgs = selectionArgs;
                break;

            case CONTEST:
                actualTable = "contest";
                actualSelection = selection;
                actualSelectionArgs = selectionArgs;
                break;

            case CONTEST_RANKING:
                actualTable = "contest_ranking";
                actualSelection = selection;
                actualSelectionArgs = selectionArgs;
                break;

            case USER:
                actualTable = "user";
                actualSelection = selection;
                actualSelectionArgs = selectionArgs;
                break;

            case USER_ID:
                actualTable = "user";
                // For user/12 the caller's selection and arguments are ignored. The row with _id
                // 12 is deleted, and the id is bound as an argument, not pasted into the SQL.
                actualSelection = "_id = ?";
                actualSelectionArgs = new String[] { uri.getLastPathSegment() };
                break;

            case SCORE:
                actualTable = "score";
                actualSelection = selection;
                actualSelectionArgs = selectionArgs;
                break;

            case TRIP:
                actualTable = "trip";
                actualSelection = selection;
                actualSelectionArgs = selectionArgs;
                break;

            case LOCALES:
                actualTable = "locales";
                actualSelection = selection;
                actualSelectionArgs = selectionArgs;
                break;

            case TIMELINE:
                actualTable = "timeline";
                actualSelection = selection;
                actualSelectionArgs = selectionArgs;
                break;

            case MAP_POI:
                notify = false;
                actualTable = "map_poi";
                actualSelection = selection;
                actualSelectionArgs = selectionArgs;
                break;
        }

        int deleted = 0;

        try {
            deleted = db.delete(
                    actualTable, actualSelection, actualSelectionArgs
            );

            if (notify)
                SendBroadcast(uri);
        } catch (Exception e) {
            // The exception is logged and swallowed, so the caller receives -1 instead of an
            // exception.
            Crashlytics.log(Log.ERROR, "DELETE SQL", e.getMessage());
            deleted = -1;
        }

        return deleted;
    }

    /**
     * Returns a directory MIME type for each table, or an empty string when the URI's code has no
     * case here, as with an unmatched URI or user/#.
     */
    @Override
    public String getType(Uri uri) {
        String cursorName = "";
        final UriMatcher matcher = buildUriMatcher();

        switch (matcher.match(uri)) {
            case ACHIEVEMENT:
                cursorName = "vnd.android.cursor.dir/com.quatador.stardrive.Data.Provider/achievement";
                break;

            case CONTEST:
                cursorName = "vnd.android.cursor.dir/com.quatador.stardrive.Data.Provider/contest";
                break;

            case CONTEST_RANKING:
                cursorName = "vnd.android.cursor.dir/com.quatador.stardrive.Data.Provider/contest_ranking";
                break;

            case USER:
                cursorName = "vnd.android.cursor.dir/com.quatador.stardrive.Data.Provider/user";
                break;

            case SCORE:
                cursorName = "vnd.android.cursor.dir/com.quatador.stardrive.Data.Provider/score";
                break;

            case TRIP:
                cursorName = "vnd.android.cursor.dir/com.quatador.stardrive.Data.Provider/trip";
                break;
            case LOCALES:
                cursorName = "vnd.android.cursor.dir/com.quatador.stardrive.Data.Provider/locales";
                break;
            case TIMELINE:
                cursorName = "vnd.android.cursor.dir/com.quatador.stardrive.Data.Provider/timeline";
                break;
            case TRIP_USER_ID:
                cursorName = "vnd.android.cursor.dir/com.quatador.stardrive.Data.Provider/trip";
                break;
            case MAP_POI:
                cursorName = "vnd.android.cursor.dir/com.quatador.stardrive.Data.Provider/map_poi";
                break;
        }

        return cursorName;
    }

    /**
     * Inserts each value set in order, notifying that row's URI after each one, then sends a
     * single broadcast for the whole batch. Three value sets that all insert return 3. If any
     * insert throws, the loop stops, the count becomes 0 and no broadcast is sent, while rows
     * inserted before the failure stay in the table.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] contentValues) {
        int returnCount = 0;
        String TABLE = "";
        Crashlytics.log(Log.DEBUG, TAG, "bulk insert for uri : " + uri);


        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final UriMatcher matcher = buildUriMatcher();

        int match = matcher.match(uri);
        try {
            switch (match) {
                case ACHIEVEMENT:
                    TABLE = "achievement";
                    break;
                case CONTEST:
                    TABLE = "contest";
                    break;
                case CONTEST_RANKING:
                    TABLE = "contest_ranking";
                    break;
                case LOCALES:
                    TABLE = "locales";
                    break;
                case TRIP:
                    TABLE = "trip";
                    break;
                case USER:
                    TABLE = "user";
                    break;
                case SCORE:
                    TABLE = "score";
                    break;
                case TIMELINE:
                    TABLE = "timeline";
                    break;
                case MAP_POI:
                    TABLE = "map_poi";
                    break;
            }

            for (ContentValues value : contentValues) {
                // insertOrThrow is used so that a constraint failure, such as a trip without
                // device_trip_id, raises an exception and reaches the catch instead of returning
                // -1 as an id.
                long _id = db.insertOrThrow(TABLE, null, value);
                Uri insertUri = Uri.withAppendedPath(uri, "/" + _id);
                getContext().getContentResolver().notifyChange(insertUri, null);
                returnCount++;
            }

            SendBroadcast(uri);
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.getMessage());
            returnCount = 0;
        }

        return returnCount;
    }

    /**
     * Returns the URI with the new row's _id appended, or null when the insert throws. For trip, a
     * server_trip_id already stored replaces that row under a new _id, so the returned id differs
     * from the one the replaced row had.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        Uri insertUri = null;
        String TABLE = "";
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final UriMatcher matcher = buildUriMatcher();

        int match = matcher.match(uri);
        switch (match) {
            case ACHIEVEMENT:
                TABLE = "achievement";
                break;
            case CONTEST:
                TABLE = "contest";
                break;
            case CONTEST_RANKING:
                TABLE = "contest_ranking";
                break;
            case LOCALES:
                TABLE = "locales";
                break;
            case TRIP:
                TABLE = "trip";
                break;
            case USER:
                TABLE = "user";
                break;
            case SCORE:
                TABLE = "score";
                break;
            case TIMELINE:
                TABLE = "timeline";
                break;
            case MAP_POI:
                TABLE = "map_poi";
                break;
        }

        try {
            long _id = db.insertOrThrow(TABLE, null, contentValues);
            insertUri = Uri.withAppendedPath(uri, "/" + _id);

            // Observers of the single row's URI are notified first, then the table-level broadcast
            // goes out.
            getContext().getContentResolver().notifyChange(insertUri, null);
            SendBroadcast(uri);
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "INSERT SQL", e.getMessage());
            insertUri = null;
        }
        return insertUri;
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; returning true reports the provider as loaded without
        // opening the database.
        mOpenHelper = new SGDriveDbHelper(getContext());
        return true;
    }

    /**
     * Unlike the write methods, this does not catch exceptions, so an SQL error reaches the
     * caller. The returned cursor has no notification URI set on it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final UriMatcher matcher = buildUriMatcher();

        String TABLE = "";
        switch (matcher.match(uri)) {
            case ACHIEVEMENT:
                TABLE = "achievement";
                break;
            case CONTEST:
                TABLE = "contest";
                break;
            case CONTEST_RANKING:
                TABLE = "contest_ranking";
                break;
            case LOCALES:
                TABLE = "locales";
                break;
            case TRIP:
                TABLE = "trip";
                break;
            case USER:
                TABLE = "user";
                break;
            case SCORE:
                TABLE = "score";
                break;
            case TIMELINE:
                TABLE = "timeline";
                break;
            case MAP_POI:
                TABLE = "map_poi";
                break;
        }

        // Empty strings for group by, having and limit add no clauses, so this runs a plain SELECT
        // with the caller's projection, selection and sort order.
        return db.query(
                TABLE, projection, selection, selectionArgs, "", "", sortOrder, ""
        );
    }

    /**
     * Returns the number of updated rows, or -1 when the update throws. The broadcast follows any
     * update that does not throw, including one that matched no rows.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final UriMatcher matcher = buildUriMatcher();
        String TABLE = "";

        switch (matcher.match(uri)) {
            case ACHIEVEMENT:
                TABLE = "achievement";
                break;
            case CONTEST:
                TABLE = "contest";
                break;
            case CONTEST_RANKING:
                TABLE = "contest_ranking";
                break;
            case LOCALES:
                TABLE = "locales";
                break;
            case TRIP:
                TABLE = "trip";
                break;
            case USER:
                TABLE = "user";
                break;
            case SCORE:
                TABLE = "score";
                break;
            case TIMELINE:
                TABLE = "timeline";
                break;
            case MAP_POI:
                TABLE = "map_poi";
                break;
        }

        int returnValue = -1;
        try {
            returnValue = db.update(TABLE, contentValues, selection, selectionArgs);
            SendBroadcast(uri);
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "UPDATE SQL", e.getMessage());
            returnValue = -1;
        }
        return returnValue;
    }

    /**
     * Sends an implicit broadcast with the SYNC_FINISHED action and the URI as a string extra
     * named URI, so receivers can tell which table changed; the two log lines bracket the
     * sendBroadcast call.
     */
    private void SendBroadcast(Uri uri) {
        Intent intent = new Intent("com.quatador.stardrive.SYNC_FINISHED");
        intent.putExtra("URI", uri.toString());

        Crashlytics.log(Log.INFO, "SendBroadcast Provider", "Sending uri : [" + uri.toString() + "] ...");
        getContext().sendBroadcast(intent);
        Crashlytics.log(Log.INFO, "SendBroadcast Provider", "uri [" + uri.toString() + "] sent successfully.");
    }
}
