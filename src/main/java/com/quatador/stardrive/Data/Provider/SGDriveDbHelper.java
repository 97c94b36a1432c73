/*
 * Creates and versions the app's local SQLite database through Android's SQLiteOpenHelper. The
 * helper opens the file lazily, calls onCreate the first time the database does not exist, and
 * calls onUpgrade when the stored version is lower than DATABASE_VERSION. onCreate builds ten
 * tables: user, score, trip, user_device, achievement, contest, contest_ranking, locales, timeline
 * and map_poi. onUpgrade drops the same ten and calls onCreate again, so the schema is defined in
 * one place, and the content provider in this package reads and writes through it.
 */
package com.quatador.stardrive.Data.Provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SGDriveDbHelper extends SQLiteOpenHelper {

    /**
     * Package-private so other classes in this package can refer to the same file name; changing
     * it makes the helper open a different, empty database file.
     */
    static final String DATABASE_NAME = "sgdrive.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which here
     * discards every row of all ten tables; setting it below an installed version goes to the
     * default onDowngrade, which throws.
     */
    private static final int DATABASE_VERSION = 54;

    /**
     * The null cursor factory makes queries return the platform's default cursor type.
     */
    public SGDriveDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction, both on first creation and when onUpgrade
     * calls it, so a failing CREATE TABLE aborts the open as a whole.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Most user columns are TEXT with no default and read back as null when omitted. The later
        // columns carry defaults instead: experience and gains start at -1, points at 0, name at
        // an empty string, last_user at 0 and the six consent and preference flags at 1, so an
        // insert that leaves them out still satisfies their NOT NULL constraints.
        String SQL_CREATE_USER_TABLE = "CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id TEXT," +
                "facebook_id TEXT," +
                "facebook_act TEXT," +
                "google_id TEXT," +
                "google_act TEXT," +
                "display_name TEXT," +
                "status TEXT," +
                "no_of_wrong_tries TEXT," +
                "locked_date_time TEXT," +
                "language TEXT," +
                "created TEXT," +
                "modified TEXT," +
                "use_phone_data TEXT," +
                "anonymous_driving TEXT," +
                "first_name TEXT," +
                "last_name TEXT," +
                "zipcode TEXT," +
                "departement TEXT," +
                "country TEXT," +
                "insurer TEXT," +
                "bank TEXT," +
                "email TEXT," +
                "password TEXT," +
                "level TEXT," +
                "level_name TEXT," +
                "league_id TEXT," +
                "league_rank TEXT," +
                "league_name TEXT," +
                "experience INTEGER DEFAULT -1," +
                "points TEXT NOT NULL DEFAULT 0," +
                "gains INTEGER NOT NULL DEFAULT -1," +
                "name TEXT NOT NULL DEFAULT ''," +
                "last_user INTEGER NOT NULL DEFAULT 0," +
                "endstudyconsent INTEGER NOT NULL DEFAULT 1," +
                "autotstart INTEGER NOT NULL DEFAULT 1," +
                "notifications INTEGER NOT NULL DEFAULT 1," +
                "dailychallenges INTEGER NOT NULL DEFAULT 1," +
                "agreegeolocalisation INTEGER NOT NULL DEFAULT 1," +
                "challengeparticipation INTEGER NOT NULL DEFAULT 1," +
                "last_full_sync_trip TEXT DEFAULT ''," +
                "virtual_device_id INTEGER" +
                ")";
        sqLiteDatabase.execSQL(SQL_CREATE_USER_TABLE);

        // No column here is unique or required, so several score rows may exist for the same user
        // and date range.
        String SQL_CREATE_SCORE_TABLE = "CREATE TABLE score (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id TEXT," +
                "start_date TEXT," +
                "end_date TEXT," +
                "acceleration INTEGER," +
                "break INTEGER," +
                "turn INTEGER," +
                "speed INTEGER," +
                "global INTEGER," +
                "average_speed REAL," +
                "nb_trip INTEGER," +
                "nb_km REAL" +
                ")";
        sqLiteDatabase.execSQL(SQL_CREATE_SCORE_TABLE);

        // server_trip_id is unique with ON CONFLICT REPLACE: inserting a trip whose server id
        // already exists deletes the old row and inserts the new one under a fresh _id, while rows
        // with a null server id never collide. device_trip_id and user_id are NOT NULL without
        // defaults, so an insert missing either one fails.
        String SQL_CREATE_TRIP_TABLE = "CREATE TABLE trip (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "server_trip_id TEXT UNIQUE ON CONFLICT REPLACE," +
                "device_trip_id TEXT NOT NULL," +
                "virtual_device_id INTEGER," +
                "acceleration REAL," +
                "distance REAL," +
                "startLocation REAL," +
                "endLocation REAL," +
                "traffic REAL," +
                "encoded_path REAL," +
                "weather_type REAL," +
                "braking REAL," +
                "speed REAL," +
                "turn REAL," +
                "average REAL," +
                "start_time TEXT," +
                "advice_title TEXT," +
                "advice TEXT," +
                "stop_time TEXT," +
                "speed_min REAL," +
                "speed_max REAL," +
                "poi TEXT," +
                "user_id INTEGER NOT NULL" +
                ")";
        sqLiteDatabase.execSQL(SQL_CREATE_TRIP_TABLE);

        // The autoincrement _id and the separate text column id are distinct values; nothing
        // constrains id to be unique.
        String SQL_CREATE_USER_DEVICE_TABLE = "CREATE TABLE user_device (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id TEXT," +
                "id TEXT," +
                "uid TEXT," +
                "start_effective_date TEXT," +
                "end_effective_date TEXT," +
                "ibeacon TEXT," +
                "created TEXT," +
                "modified TEXT" +
                ")";
        sqLiteDatabase.execSQL(SQL_CREATE_USER_DEVICE_TABLE);

        // order_number is stored as INTEGER, so sorting on it orders numerically, whereas TEXT
        // columns such as progress compare as strings, where "10" sorts before "9".
        String SQL_CREATE_ACHIEVEMENT_TABLE = "CREATE TABLE achievement (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id TEXT," +
                "user_id TEXT," +
                "achievement_id TEXT," +
                "achievement_type_id TEXT," +
                "category TEXT," +
                "category_id TEXT," +
                "description TEXT," +
                "last_progressed_on TEXT," +
                "name TEXT," +
                "previous_progress TEXT," +
                "progress TEXT," +
                "created TEXT," +
                "tag TEXT," +
                "order_number INTEGER," +
                "modified TEXT" +
                ")";
        sqLiteDatabase.execSQL(SQL_CREATE_ACHIEVEMENT_TABLE);

        // Counts and total_kms are numeric, while points_to_qualify and qualified_users are TEXT
        // and compare as strings in SQL.
        String SQL_CREATE_CONTEST_TABLE = "CREATE TABLE contest (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id TEXT," +
                "created TEXT," +
                "start_date TEXT," +
                "end_date TEXT," +
                "contest_name TEXT," +
                "no_of_winners INTEGER," +
                "points_to_qualify TEXT," +
                "qualified_users TEXT," +
                "status TEXT," +
                "total_users INTEGER," +
                "active_users INTEGER," +
                "modified TEXT," +
                "total_kms REAL" +
                ")";
        sqLiteDatabase.execSQL(SQL_CREATE_CONTEST_TABLE);

        String SQL_CREATE_CONTEST_RANKING_TABLE = "CREATE TABLE contest_ranking (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id TEXT," +
                "contest_id TEXT," +
                "display_name TEXT," +
                "rank INTEGER," +
                "point INTEGER" +
                ")";
        sqLiteDatabase.execSQL(SQL_CREATE_CONTEST_RANKING_TABLE);

        // Nothing makes a culture and key pair unique, so inserting the same pair again adds a
        // second row instead of replacing the first.
        String SQL_CREATE_LOCALES_TABLE = "CREATE TABLE locales (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "culture TEXT," +
                "key TEXT," +
                "value TEXT" +
                ")";
        sqLiteDatabase.execSQL(SQL_CREATE_LOCALES_TABLE);

        // TIMELINE
        String SQL_CREATE_TIMELINE_TABLE = "CREATE TABLE timeline (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id TEXT," +
                "date TEXT," +
                "time TEXT," +
                "user_id TEXT," +
                "category TEXT," +
                "server_trip_id TEXT," +
                "score_average TEXT," +
                "type TEXT," +
                "achievement_tag TEXT," +
                "shared_data TEXT," +
                "share_on TEXT," +
                "level_obtained INTEGER," +
                "points_obtained TEXT" +
                ")";
        // Timeline rows refer to trips by server_trip_id as plain text; no foreign key ties them
        // to the trip table.
        sqLiteDatabase.execSQL(SQL_CREATE_TIMELINE_TABLE);

        // MAP_POI
        String SQL_CREATE_MAP_POI_TABLE = "CREATE TABLE map_poi (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "ln TEXT," +
                "trip_id TEXT," +
                "type TEXT," +
                "lt TEXT" +
                ")";
        // Coordinates and trip_id are stored as TEXT, so callers convert them after reading.
        sqLiteDatabase.execSQL(SQL_CREATE_MAP_POI_TABLE);

    }

    /**
     * oldVersion and newVersion are not consulted: every upgrade drops all ten tables and rebuilds
     * them, losing all stored rows. A table added to onCreate must also be dropped here, or its
     * CREATE TABLE meets the existing table and the rebuild fails.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS trip");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS user");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS score");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS user_device");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS achievement");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS contest");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS contest_ranking");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS locales");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS timeline");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS map_poi");
        onCreate(sqLiteDatabase);
    }
}
