/*
 * Defines the names shared between the content provider and its callers: one authority, a base
 * content URI, and ten nested table classes. Each table class holds a table name, column names, a
 * CONTENT_URI and the directory and single-row MIME types. Every table URI is the base URI plus
 * "/" plus the table name, and each nested CONTENT_URI is the outer URI constant for the same
 * table. Each table also has a PATH_ constant equal to its table name. The class holds only
 * constants and touches no database itself.
 */
package com.quatador.stardrive.Data.Provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Api der sgdrive contentProvider
 */
public class SGDriveContract {

    /**
     * Must equal the authority the provider is registered under, because ContentResolver routes
     * each URI by this part. It matches this class's package name but is a separate literal, so
     * renaming the package leaves it unchanged.
     */
    public static final String CONTENT_AUTHORITY = "com.quatador.stardrive.Data.Provider";
    /**
     * Parsed once when the class loads. Every table URI below appends "/" and a table name to its
     * toString() form.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);


    /**
     * Column constants for the user table. Like every entry here it implements BaseColumns, so _ID
     * ("_id") and _COUNT ("_count") are also available.
     */
    public static final class UserEntry implements BaseColumns {
        public static final String TABLE_NAME = "user";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_DISPLAY_NAME = "display_name";
        public static final String COLUMN_FIRST_NAME = "first_name";
        public static final String COLUMN_LAST_NAME = "last_name";
        public static final String COLUMN_PASSWORD = "password";
        public static final String COLUMN_EMAIL = "email";
        public static final String COLUMN_DEPARTEMENT ="departement";
        public static final String COLUMN_ZIP_CODE ="zipcode";
        public static final String COLUMN_CONSENT_END_STUDY="endstudyconsent";
        public static final String COLUMN_DAILY_CHALLENGES ="dailychallenges";
        public static final String COLUMN_NOTIFICATIONS ="notifications";
        public static final String COLUMN_LANGUAGE ="language";
        public static final String COLUMN_USE_PHONE_DATA ="use_phone_data";
        /**
         * The stored column name is the string value, spelled "autotstart", and queries must match
         * it exactly.
         */
        public static final String COLUMN_AUTOTSTART ="autotstart";
        public static final String COLUMN_LEAGUE_ID ="league_id";
        public static final String COLUMN_LEAGUE_NAME ="league_name";
        public static final String COLUMN_LEAGUE_RANK ="league_rank";
        public static final String COLUMN_EXPERIENCE ="experience";
        public static final String COLUMN_NAME="name";
        public static final String COLUMN_POINTS="points";
        public static final String COLUMN_LEVEL="level";
        public static final String COLUMN_LEVEL_NAME ="level_name";
        public static final String COLUMN_GAINS="gains";
        public static final String COLUMN_COUNTRY="country";
        public static final String COLUMN_INSURER="insurer";
        public static final String COLUMN_BANK="bank";
        public static final String COLUMN_VIRTUAL_DEVICE_ID ="virtual_device_id";
        public static final String COLUMN_LAST_FULL_SYNC_TRIP ="last_full_sync_trip";
        public static final String COLUMN_LAST_USER ="last_user";
        /**
         * The constant name says DATA, but the column string is "locked_date_time", and the schema
         * and queries use the string.
         */
        public static final String COLUMN_LOCKED_DATA_TIME ="locked_date_time";
        /**
         * Likewise the column is "no_of_wrong_tries", not a name built from the constant.
         */
        public static final String COLUMN_NO_OF_WRONG_ENTRY ="no_of_wrong_tries";
        public static final String COLUMN_STATUS ="status";
        public static final String COLUMN_MODIFIED = "modified";
        public static final String COLUMN_CREATED = "created";
        public static final String COLUMN_FACEBOOK_ACT = "facebook_act";
        public static final String COLUMN_FACEBOOK_ID = "facebook_id";
        public static final String COLUMN_GOOGLE_ACT = "google_act";
        public static final String COLUMN_GOOGLE_ID = "google_id";
        public static final String COLUMN_ANONYMOUS_DRIVING = "anonymous_driving";
        public static final String COLUMN_AGREE_GEOLOCALISATION = "agreegeolocalisation";
        public static final String COLUMN_CHALLENGE_PARTICIPATION="challengeparticipation";

        /**
         * Points to the outer USERS_CONTENT_URI declared further down. This is legal because it is
         * another class's field, and reading it initializes SGDriveContract first, so the value is
         * set by the time it is read.
         */
        public static final Uri CONTENT_URI =
                USERS_CONTENT_URI;

        /**
         * For example vnd.android.cursor.dir/com.quatador.stardrive.Data.Provider/user for a set
         * of rows. CONTENT_ITEM_TYPE uses vnd.android.cursor.item for a single row.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
    }
    /**
     * Uses UserEntry.TABLE_NAME, a compile-time constant that is inlined, so building this URI
     * does not initialize UserEntry and no initialization cycle arises. The result is the base URI
     * followed by "/user".
     */
    public static final Uri USERS_CONTENT_URI = Uri.parse(BASE_CONTENT_URI.toString() + "/" + UserEntry.TABLE_NAME);
    /**
     * Equals UserEntry.TABLE_NAME but is its own literal. The URI above is built from TABLE_NAME,
     * so changing one without the other makes the path and the URI disagree.
     */
    public static final String PATH_USER = "user";


    /**
     * Column constants for the map_poi table. Each row has a trip_id column besides the inherited
     * _ID.
     */
    public static final class MapPoiEntry implements BaseColumns {
        public static final String TABLE_NAME = "map_poi";
        public static final String COLUMN_TRIP_ID = "trip_id";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_LT = "lt";
        public static final String COLUMN_LN = "ln";

        /**
         * Aliases MAP_POI_CONTENT_URI, declared after this class, so both names give the same Uri
         * object.
         */
        public static final Uri CONTENT_URI =
                MAP_POI_CONTENT_URI;

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
        /**
         * Single-row type: the item base type, then the authority, then "/map_poi".
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
    }
    /**
     * The base URI plus "/map_poi", built from the inlined table name like every table URI here.
     */
    public static final Uri MAP_POI_CONTENT_URI = Uri.parse(BASE_CONTENT_URI.toString() + "/" + MapPoiEntry.TABLE_NAME);
    /**
     * Same literal as MapPoiEntry.TABLE_NAME, and the two must stay equal.
     */
    public static final String PATH_MAP_POI = "map_poi";


    /**
     * Column constants for the score table. Besides user_id and the two date columns, it holds
     * count, distance, speed and per-category score columns.
     */
    public static final class ScoreEntry implements BaseColumns {
        public static final String TABLE_NAME = "score";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_START_DATE = "start_date";
        public static final String COLUMN_END_DATE = "end_date";
        public static final String COLUMN_NB_TRIP = "nb_trip";
        public static final String COLUMN_AVERAGE_SPEED = "average_speed";
        public static final String COLUMN_NB_KM = "nb_km";
        public static final String COLUMN_GLOBAL = "global";
        public static final String COLUMN_SPEED = "speed";
        public static final String COLUMN_ACCELERATION = "acceleration";
        /**
         * The column string is "break", while the trip table's braking column is "braking", so the
         * two tables cannot share one constant.
         */
        public static final String COLUMN_BREAK = "break";
        public static final String COLUMN_TURN = "turn";

        /**
         * Aliases SCORE_CONTENT_URI, declared just after this class.
         */
        public static final Uri CONTENT_URI =
                SCORE_CONTENT_URI;

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
        /**
         * Single-row type ending in "/score". It differs from CONTENT_TYPE only in the base type
         * prefix.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
    }
    /**
     * The base URI plus "/score".
     */
    public static final Uri SCORE_CONTENT_URI = Uri.parse(BASE_CONTENT_URI.toString() + "/" + ScoreEntry.TABLE_NAME);
    public static final String PATH_SCORE = "score";


    /**
     * Column constants for the timeline table. Its own "id" column is a different name from the
     * inherited _ID ("_id").
     */
    public static final class TimelineEntry implements BaseColumns {
        public static final String TABLE_NAME = "timeline";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_SERVER_TRIP_ID = "server_trip_id";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_CATEGORY = "category";
        /**
         * Stored as "score_average", while TripEntry's constant of the same name maps to
         * "average", so take the constant from the right entry class.
         */
        public static final String COLUMN_SCORE_AVERAGE = "score_average";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_POINTS_OBTAINED = "points_obtained";
        public static final String COLUMN_LEVEL_OBTAINED = "level_obtained";
        public static final String COLUMN_ACHIEVEMENT_TAG = "achievement_tag";
        public static final String COLUMN_SHARE_ON = "share_on";
        /**
         * The constant name says SHARE, but the column string is "shared_data".
         */
        public static final String COLUMN_SHARE_DATA = "shared_data";

        /**
         * Aliases TIMELINE_CONTENT_URI, declared after this class.
         */
        public static final Uri CONTENT_URI =
                TIMELINE_CONTENT_URI;

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
    }

    /**
     * The base URI plus "/timeline".
     */
    public static final Uri TIMELINE_CONTENT_URI = Uri.parse(BASE_CONTENT_URI.toString() + "/" + TimelineEntry.TABLE_NAME);
    public static final String PATH_TIMELINE = "timeline";


    /**
     * Column constants for the trip table. The user column constant is COLUMN_USER_KEY, yet it
     * holds "user_id", the same string other entries use under COLUMN_USER_ID.
     */
    public static final class TripEntry implements BaseColumns {
        public static final String TABLE_NAME = "trip";
        public static final String COLUMN_USER_KEY="user_id";
        public static final String COLUMN_SERVER_TRIP_ID="server_trip_id";
        public static final String COLUMN_DEVICE_TRIP_ID="device_trip_id";
        public static final String COLUMN_VIRTUAL_DEVICE_ID="virtual_device_id";
        public static final String COLUMN_WEATHER_TYPE = "weather_type";
        public static final String COLUMN_ADVICE_TITLE="advice_title";
        public static final String COLUMN_ADVICE="advice";
        public static final String COLUMN_POI="poi";
        public static final String COLUMN_ENCODED_PATH="encoded_path";
        public static final String COLUMN_START_TIME="start_time";
        /**
         * The end-time constant maps to "stop_time", not "end_time".
         */
        public static final String COLUMN_END_TIME="stop_time";
        public static final String COLUMN_SPEED_MIN="speed_min";
        public static final String COLUMN_SPEED_MAX="speed_max";
        public static final String COLUMN_DISTANCE = "distance";
        public static final String COLUMN_SCORE_AVERAGE = "average";
        public static final String COLUMN_SCORE_ACCELERATION = "acceleration";
        public static final String COLUMN_SCORE_BRAKING = "braking";
        public static final String COLUMN_SCORE_TURN = "turn";
        public static final String COLUMN_SCORE_SPEED = "speed";
        /**
         * These two column strings are camelCase ("startLocation", "endLocation"), unlike the
         * snake_case names elsewhere, so use the constants rather than retyping the names.
         */
        public static final String COLUMN_START_LOCATION="startLocation";
        public static final String COLUMN_END_LOCATION="endLocation";
        public static final String COLUMN_TRAFFIC ="traffic";

        /**
         * Aliases TRIPS_CONTENT_URI, declared after this class.
         */
        public static final Uri CONTENT_URI =
                TRIPS_CONTENT_URI;

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;

    }

    /**
     * The base URI plus "/trip".
     */
    public static final Uri TRIPS_CONTENT_URI = Uri.parse(BASE_CONTENT_URI.toString() + "/" + TripEntry.TABLE_NAME);
    /**
     * Declared before UserDeviceEntry yet uses its TABLE_NAME. That constant is inlined, so the
     * order leaves no null, and the URI is the base URI plus "/user_device".
     */
    public static final Uri USER_DEVICE_CONTENT_URI = Uri.parse(BASE_CONTENT_URI.toString() + "/" + UserDeviceEntry.TABLE_NAME);
    /**
     * Equals TripEntry.TABLE_NAME, although it sits after the user-device URI.
     */
    public static final String PATH_TRIP = "trip";

    /**
     * Column constants for the user_device table. It has its own "id" column besides _ID, and two
     * effective-date columns.
     */
    public static final class UserDeviceEntry implements BaseColumns {
        public static final String TABLE_NAME = "user_device";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_IBEACON = "ibeacon";
        public static final String COLUMN_START_EFFECTIVE_DATE = "start_effective_date";
        public static final String COLUMN_END_EFFECTIVE_DATE = "end_effective_date";
        public static final String COLUMN_CREATED = "created";
        public static final String COLUMN_MODIFIED = "modified";
        /**
         * Stored as lower-case "uid", whereas the Gson key in UserDevice is the separate string
         * "UID".
         */
        public static final String COLUMN_UID = "uid";


        /**
         * Aliases USER_DEVICE_CONTENT_URI, which, unlike the other table URIs, is declared before
         * its entry class.
         */
        public static final Uri CONTENT_URI =
                USER_DEVICE_CONTENT_URI;

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
        /**
         * Single-row type ending in "/user_device".
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
    }

    /**
     * Only the path constant follows this class, because its URI was declared above next to the
     * trip URI.
     */
    public static final String PATH_USER_DEVICE = "user_device";

    /**
     * Column constants for the achievement table. It has its own "id" and an "achievement_id"
     * column alongside the inherited _ID.
     */
    public static final class AchievementEntry implements BaseColumns {
        public static final String TABLE_NAME = "achievement";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_ACHIEVEMENT_TYPE_ID = "achievement_type_id";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_ACHIEVEMENT_ID = "achievement_id";
        public static final String COLUMN_PREVIOUS_PROGRESS = "previous_progress";
        public static final String COLUMN_PROGRESS = "progress";
        public static final String COLUMN_LAST_PROGRESSED_ON = "last_progressed_on";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_CATEGORY = "category";
        public static final String COLUMN_CATEGORY_ID = "category_id";
        /**
         * The constant is COLUMN_ORDER, but the column string is "order_number".
         */
        public static final String COLUMN_ORDER = "order_number";
        public static final String COLUMN_TAG = "tag";
        public static final String COLUMN_CREATED = "created";
        public static final String COLUMN_MODIFIED = "modified";

        /**
         * Aliases ACHIEVEMENTS_CONTENT_URI, declared after this class.
         */
        public static final Uri CONTENT_URI =
                ACHIEVEMENTS_CONTENT_URI;

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
    }

    /**
     * The base URI plus "/achievement", singular, even though the constant name is plural.
     */
    public static final Uri ACHIEVEMENTS_CONTENT_URI = Uri.parse(BASE_CONTENT_URI.toString() + "/" + AchievementEntry.TABLE_NAME);
    /**
     * Also "achievement", matching the table name rather than the plural constant name.
     */
    public static final String PATH_ACHIEVEMENTS = "achievement";

    /**
     * Column constants for the contest table. Like the achievement table, it has its own "id"
     * column and created and modified columns.
     */
    public static final class ContestEntry implements BaseColumns {
        public static final String TABLE_NAME = "contest";
        public static final String COLUMN_ID = "id";
        /**
         * COLUMN_NAME here is "contest_name", whereas UserEntry and AchievementEntry map
         * COLUMN_NAME to "name".
         */
        public static final String COLUMN_NAME = "contest_name";
        public static final String COLUMN_START_DATE = "start_date";
        public static final String COLUMN_END_DATE = "end_date";
        public static final String COLUMN_TOTAL_USERS = "total_users";
        public static final String COLUMN_ACTIVE_USERS = "active_users";
        public static final String COLUMN_QUALIFIED_USERS = "qualified_users";
        public static final String COLUMN_NO_OF_WINNERS = "no_of_winners";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_POINTS_TO_QUALIFY = "points_to_qualify";
        public static final String COLUMN_TOTAL_KMS = "total_kms";
        public static final String COLUMN_CREATED = "created";
        public static final String COLUMN_MODIFIED = "modified";

        /**
         * Aliases CONTEST_CONTENT_URI, declared after this class.
         */
        public static final Uri CONTENT_URI =
                CONTEST_CONTENT_URI;

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
    }

    /**
     * The base URI plus "/contest".
     */
    public static final Uri CONTEST_CONTENT_URI = Uri.parse(BASE_CONTENT_URI.toString() + "/" + ContestEntry.TABLE_NAME);
    public static final String PATH_CONTEST = "contest";

    /**
     * Column constants for the contest_ranking table. Its rows carry contest_id, display_name,
     * rank and point columns next to "id".
     */
    public static final class ContestRankingEntry implements BaseColumns {
        public static final String TABLE_NAME = "contest_ranking";
        public static final String COLUMN_ID = "id";
        /**
         * The constant name ends in lower-case "id", but the value is the ordinary column string
         * "contest_id".
         */
        public static final String COLUMN_CONTEST_id = "contest_id";
        public static final String COLUMN_DISPLAY_NAME = "display_name";
        public static final String COLUMN_RANK = "rank";
        public static final String COLUMN_POINT = "point";

        /**
         * Aliases CONTEST_RANKING_CONTENT_URI, declared after this class.
         */
        public static final Uri CONTENT_URI =
                CONTEST_RANKING_CONTENT_URI;

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
    }

    /**
     * The base URI plus "/contest_ranking".
     */
    public static final Uri CONTEST_RANKING_CONTENT_URI = Uri.parse(BASE_CONTENT_URI.toString() + "/" + ContestRankingEntry.TABLE_NAME);
    public static final String PATH_CONTEST_RANKING = "contest_ranking";

    /**
     * Column constants for the locales table, which has a language column with key and value
     * columns.
     */
    public static final class LocalesEntry implements BaseColumns {
        public static final String TABLE_NAME = "locales";
        /**
         * The language constant maps to the column "culture".
         */
        public static final String COLUMN_LANGUAGE = "culture";
        public static final String COLUMN_KEY = "key";
        public static final String COLUMN_VALUE = "value";

        /**
         * Aliases LOCALES_CONTENT_URI, declared after this class.
         */
        public static final Uri CONTENT_URI =
                LOCALES_CONTENT_URI;

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
    }

    /**
     * The base URI plus "/locales".
     */
    public static final Uri LOCALES_CONTENT_URI = Uri.parse(BASE_CONTENT_URI.toString() + "/" + LocalesEntry.TABLE_NAME);
    /**
     * Each PATH_ value in this class equals its entry's TABLE_NAME, so keep both in step when
     * renaming a table.
     */
    public static final String PATH_LOCALES = "locales";

}
