package com.quatador.stardrive.Data.Provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatador.stardrive.Data.Model.Badge;
import com.quatador.stardrive.Data.Model.BaselineContestsResponse;
import com.quatador.stardrive.Data.Model.BaselineUser;
import com.quatador.stardrive.Data.Model.Poi;
import com.quatador.stardrive.Data.Model.Score;
import com.quatador.stardrive.Data.Model.Timeline;
import com.quatador.stardrive.Data.Model.Trip;
import com.quatador.stardrive.Data.Provider.SGDriveContract.AchievementEntry;
import com.quatador.stardrive.Data.Provider.SGDriveContract.ContestEntry;
import com.quatador.stardrive.Data.Provider.SGDriveContract.LocalesEntry;
import com.quatador.stardrive.Data.Provider.SGDriveContract.MapPoiEntry;
import com.quatador.stardrive.Data.Provider.SGDriveContract.ScoreEntry;
import com.quatador.stardrive.Data.Provider.SGDriveContract.TimelineEntry;
import com.quatador.stardrive.Data.Provider.SGDriveContract.TripEntry;
import com.quatador.stardrive.Data.Provider.SGDriveContract.UserEntry;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Tools.Comparator.ContestNameComparator;
import com.quatador.stardrive.Tools.SGDriveUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Helper class that handle {@link SGDriveProvider} to get data
 */
public final class SGDriveContentHelper {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Gets the logged user throw the content provider
     *
     * @param contentResolver the given content providers
     * @return return the current user or null id there is no user log in
     */
    public static BaselineUser getLoggedUser(ContentResolver contentResolver) {
        if (contentResolver == null) {
            Crashlytics.log(Log.ERROR, "SGDriveContentHelper", "contentResolver is null!");
            return null;
        }
        Crashlytics.log(Log.INFO, "SGDriveContentHelper", "getLoggedUser started");

        //Query all that we need from the currently current user
        String[] projection = {"email", "password", "display_name", "user_id",
                "google_id", "google_act", "facebook_id", "facebook_act",
                "endstudyconsent", "autotstart", "notifications",
                "dailychallenges", "dailychallenges", "agreegeolocalisation",
                "challengeparticipation", "last_name", "first_name",
                "zipcode", "country", "insurer", "bank",
                "modified", "points", "league_name", "league_rank",
                "level", "level_name", "departement", "last_full_sync_trip"
        };
        String[] selection = {"1"};
        Cursor temp = null;
        BaselineUser currentUser = null;

        try {
            temp = contentResolver.query(UserEntry.CONTENT_URI, projection, "last_user = ?", selection, "");
            if (temp != null && temp.getCount() > 0) {
                temp.moveToFirst();

                currentUser = new BaselineUser();
                currentUser.setEmail(temp.getString(0));
                currentUser.setPassword(temp.getString(1));
                currentUser.setPseudo(temp.getString(2));
                currentUser.setUserId(temp.getString(3));
                currentUser.setGoogleplusId(temp.getString(4));
                currentUser.setGoogleAccessToken(temp.getString(5));
                currentUser.setFacebookId(temp.getString(6));
                currentUser.setFacebookAccessToken(temp.getString(7));
                currentUser.setEndStudyConsent(temp.getInt(8) > 0);
                currentUser.setAutoStart(temp.getInt(9) > 0);
                currentUser.setNotifications(temp.getInt(10) > 0);
                currentUser.setDailyChallenges(temp.getInt(11) > 0);
                currentUser.setAgreeGeolocalisation(temp.getInt(13) > 0);
                currentUser.setChallengeParticipation(temp.getInt(14) > 0);
                currentUser.setLastName(temp.getString(15));
                currentUser.setFirstName(temp.getString(16));
                currentUser.setZipCode(temp.getString(17));
                currentUser.setCountry(temp.getString(18));
                currentUser.setInsurer(temp.getString(19));
                currentUser.setBank(temp.getString(20));
                currentUser.setModified(temp.getString(21));
                currentUser.setPoints(temp.getString(22));
                currentUser.setLeagueName(temp.getString(23));
                currentUser.setLeagueRank(temp.getString(24));
                currentUser.setLevel(temp.getString(25));
                currentUser.setlevelName(temp.getString(26));
                currentUser.setDepartement(temp.getString(27));
                currentUser.setLastSyncTrip(temp.getString(28));


                Crashlytics.log(Log.INFO, "SGDriveContentHelper", "getLoggedUser finished with user");
            } else {
                Crashlytics.log(Log.WARN, "SGDriveContentHelper", "getLoggedUser finished without user");
            }

        } catch (Exception e) {
            e.printStackTrace();
            currentUser = null;
            Crashlytics.log(Log.WARN, "SGDriveContentHelper", "getLoggedUser finished without user");

        } finally {
            if (temp != null) {
                temp.close();
            }
        }
        return currentUser;
    }

    /**
     * Update an existing User in the contentProvider
     * This system doesnt manage multiple user.
     * To update a table property on the user table. autoStart column for example
     * @param contentResolver contentResolver to access the content provider
     * @param column database columns to update the new information
     * @param value new value to update
     */
    public static void UpdateLoggedUserParameter(ContentResolver contentResolver, String column, int value) {

        Crashlytics.log(Log.INFO, "SGDriveContentHelper", "UpdateLoggedUserParameter started");
        BaselineUser user = getLoggedUser(contentResolver);

        //check if there if an user logged
        if (user != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            ContentValues mUpdateValues = new ContentValues();
            mUpdateValues.put(column, value);
            mUpdateValues.put("modified", dateFormat.format(new Date()));

            String[] mSelectionUpdate = new String[]{user.getUserId()};
            String mWhereClauseUpdate = "user_id = ?";

            contentResolver.update(UserEntry.CONTENT_URI, mUpdateValues, mWhereClauseUpdate, mSelectionUpdate);

            Crashlytics.log(Log.INFO, "SGDriveContentHelper", "UpdateLoggedUserParameter finished");
        }
    }

    /**
     * Update an existing User in the contentProvider
     * This system doesnt manage multiple user.
     * To update a table property on the user table. autoStart column for example
     * @param contentResolver contentResolver to access the content provider
     * @param column database columns to update the new information
     * @param value new value to update
     */
    public static void UpdateLoggedUserParameter(ContentResolver contentResolver, String column, String value) {

        Crashlytics.log(Log.INFO, "SGDriveContentHelper", "UpdateLoggedUserParameter started");
        BaselineUser user = getLoggedUser(contentResolver);

        //check if there if an user logged
        if (user != null) {
            ContentValues mUpdateValues = new ContentValues();
            mUpdateValues.put(column, value);
            mUpdateValues.put("modified", dateFormat.format(new Date()));

            String[] mSelectionUpdate = new String[]{"1"};
            String mWhereClauseUpdate = "last_user = ?";

            contentResolver.update(UserEntry.CONTENT_URI, mUpdateValues, mWhereClauseUpdate, mSelectionUpdate);

            Crashlytics.log(Log.INFO, "SGDriveContentHelper", "UpdateLoggedUserParameter finished");
        }
    }

    /**
     * Delete all trips from the content provider
     *
     * @param contentResolver contentResolver to access the content provider
     */
    public static void deleteAllTrip(ContentResolver contentResolver) {
        contentResolver.delete(TripEntry.CONTENT_URI, null, null);
    }

    /**
     * Delete one trip based on its server id
     *
     * @param contentResolver contentResolver to access the content provider
     * @param tripId server id of the trip
     * @return number of deleted rows
     */
    public static int deleteTrip(ContentResolver contentResolver, String tripId) {
        String[] selection = {tripId};
        return contentResolver.delete(TripEntry.CONTENT_URI, "server_trip_id = ?", selection);
    }

    /**
     * Log a user in. The user is inserted first if no user with this email exists,
     * then every other user is logged off and this one is set as logged.
     *
     * @param contentResolver contentResolver to access the content provider
     * @param email email of the user who needs to be logged
     * @param password password of the user who needs to be logged
     * @param name name of logged user
     * @param id id of the logged user
     * @param isChallenge true if the user accept challenge participation, others wise false
     * @param isAutoStart true if the user accept auto start feature, others wise false
     *
     * @return return the current user or null id there is no user log in
     */
    public static BaselineUser logUser(ContentResolver contentResolver, String email, String password, String name, String id,Boolean isChallenge ,Boolean isAutoStart) {

        Crashlytics.log(Log.INFO, "SGDriveContentHelper", "logUser started");
        String[] projection = {"user_id"};
        String[] selection = new String[]{email};
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(UserEntry.CONTENT_URI, projection, "email = ?", selection, "");
            if (cursor == null || cursor.getCount() == 0) {
                ContentValues mNewUser = new ContentValues();

                mNewUser.put("email", email);
                mNewUser.put("password", password);
                mNewUser.put("autotstart", isAutoStart ?"1":"0");
                mNewUser.put("challengeparticipation", isChallenge ?"1":"0");

                contentResolver.insert(UserEntry.CONTENT_URI, mNewUser);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        //logged off last logged user.
        autoLoggingOff(contentResolver,false);

        //update the value and set to logged
        ContentValues mUpdateValues = new ContentValues();
        mUpdateValues.put("last_user", "1");
        mUpdateValues.put("password", password);
        mUpdateValues.put("display_name", name);
        mUpdateValues.put("user_id", id);
        mUpdateValues.put( "autotstart", isAutoStart ?"1":"0");
        mUpdateValues.put( "challengeparticipation", isChallenge ?"1":"0");

        String[] mSelectionUpdate = {email};
        String mWhereClauseUpdate = "email = ?";

        int count = contentResolver.update(UserEntry.CONTENT_URI, mUpdateValues, mWhereClauseUpdate, mSelectionUpdate);
        Crashlytics.log(Log.INFO, "SGDriveContentHelper", "logUser finished " + count);

        return getLoggedUser(contentResolver);
    }


    /**
     * Log a user in. The user is inserted first if no user with this email exists,
     * then every other user is logged off and this one is set as logged.
     *
     * @param contentResolver contentResolver to access the content provider
     * @param email email of the user who needs to be logged
     * @param password password of the user who needs to be logged
     * @param name name of logged user
     * @param id id of the logged user
     *
     * @return return the current user or null id there is no user log in
     */
    public static BaselineUser logUser(ContentResolver contentResolver, String email, String password, String name, String id) {

        Crashlytics.log(Log.INFO, "SGDriveContentHelper", "logUser started");
        String[] projection = {"user_id"};
        String[] selection = new String[]{email};
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(UserEntry.CONTENT_URI, projection, "email = ?", selection, "");
            if (cursor == null || cursor.getCount() == 0) {
                ContentValues mNewUser = new ContentValues();

                mNewUser.put("email", email);
                mNewUser.put("password", password);

                contentResolver.insert(UserEntry.CONTENT_URI, mNewUser);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        //logged off last logged user.
        autoLoggingOff(contentResolver,false);

        //update the value and set to logged
        ContentValues mUpdateValues = new ContentValues();
        mUpdateValues.put("last_user", "1");
        mUpdateValues.put("password", password);
        mUpdateValues.put("display_name", name);
        mUpdateValues.put("user_id", id);


        String[] mSelectionUpdate = {email};
        String mWhereClauseUpdate = "email = ?";

        int count = contentResolver.update(UserEntry.CONTENT_URI, mUpdateValues, mWhereClauseUpdate, mSelectionUpdate);
        Crashlytics.log(Log.INFO, "SGDriveContentHelper", "logUser finished " + count);

        return getLoggedUser(contentResolver);
    }

    /**
     * Log off the logged user. When clearall is true, the logged user and his scores
     * and trips are deleted instead.
     *
     * @param contentResolver contentResolver to access the content provider
     * @param clearall true to delete the logged user data
     */
    public static void autoLoggingOff(ContentResolver contentResolver,boolean clearall) {
        Crashlytics.log(Log.INFO, "SGDriveContentHelper", "autoLoggingOff started");
        if (clearall) {
            BaselineUser user = getLoggedUser(contentResolver);
            String[] selection = {"1"};
            String whereClause = "last_user = ?";
            String[] selectionLink = {user.getUserId()};

            contentResolver.delete(ScoreEntry.CONTENT_URI, "user_id = ?", selectionLink);
            contentResolver.delete(TripEntry.CONTENT_URI, "user_id = ?", selectionLink);

            contentResolver.delete(UserEntry.CONTENT_URI, whereClause, selection);
        } else {
            ContentValues mUpdateValues = new ContentValues();
            mUpdateValues.put("last_user", "0");

            String[] mSelectionUpdate = new String[]{"1"};
            String mWhereClauseUpdate = "last_user = ?";

            contentResolver.update(UserEntry.CONTENT_URI, mUpdateValues, mWhereClauseUpdate, mSelectionUpdate);
        }

        Crashlytics.log(Log.INFO, "SGDriveContentHelper", "autoLoggingOff finished");
    }


    public static int getPoiCount(ContentResolver contentResolver) {

        String[] projection = {"count(*) AS count"};
        Cursor cursor = contentResolver.query(MapPoiEntry.CONTENT_URI, projection, null, null, null);

        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        return count;
    }

    /**
     * get all trip for an user
     *
     * @param contentResolver contentResolver to access the content provider
     * @return trips list
     */
    @Deprecated
    public static List<Trip> getTrips(ContentResolver contentResolver) {
        long startTime = System.nanoTime();

        Crashlytics.log(Log.INFO, "SGDriveContentHelper", "getTrips started");
        List<Trip> trips = new ArrayList<>();

        if (contentResolver == null) {
            Crashlytics.log(Log.ERROR, "SGDriveContentHelper", "contentResolver is null!");
            return null;
        }

        //Query all that we need from the currently current user
        BaselineUser user = getLoggedUser(contentResolver);

        if (user != null) {
            String[] projection = {"average", "acceleration", "braking", "speed",
                    "turn", "weather_type", "startLocation", "endLocation",
                    "start_time", "stop_time", "distance", "encoded_path", "advice", "server_trip_id"};
            String[] projectionPoi = {"ln", "lt", "type", "trip_id"};

            String[] selection = {user.getUserId()};
            Cursor temp = null;
            try {
                temp = contentResolver.query(TripEntry.CONTENT_URI, projection, "user_id = ?", selection, "");

                if (temp != null && temp.getCount() > 0) {

                    while (temp.moveToNext()) {
                        Trip trip = new Trip();
                        trip.setWeather(temp.getString(5));
                        trip.setAdresseDebut(temp.getString(6));
                        trip.setAdresseFin(temp.getString(7));
                        trip.setDateDebut(temp.getString(8));
                        trip.setDateFin(temp.getString(9));
                        trip.setScore(Double.valueOf(temp.getString(0)));
                        trip.setScoreAcceleration(Integer.valueOf(temp.getString(1)));
                        trip.setScoreBraking(Integer.valueOf(temp.getString(2)));
                        trip.setScoreSpeed(Integer.valueOf(temp.getString(3)));
                        trip.setScoreTurning(Integer.valueOf(temp.getString(4)));
                        trip.setEncodedPath(temp.getString(11));
                        trip.setDistance(temp.getDouble(10));
                        trip.setAdvice(temp.getString(12));
                        trip.setServerTripId(temp.getString(13));

                        String mTripId = temp.getString(13);

                        String[] selectionPoi = {mTripId};
                        String mWhereClausePoi = "trip_id = ?";
                        Cursor tempPoi = null;
                        ArrayList<Poi> mPois = new ArrayList<>();

                        try {
                            tempPoi = contentResolver.query(MapPoiEntry.CONTENT_URI, projectionPoi, mWhereClausePoi, selectionPoi, "");
                            if (tempPoi != null && tempPoi.getCount() > 0) {
                                while (tempPoi.moveToNext()) {
                                    Poi p = new Poi();
                                    p.setLatitude(tempPoi.getString(1));
                                    p.setLongitude(tempPoi.getString(0));
                                    p.setType(tempPoi.getString(2));
                                    mPois.add(p);
                                }
                            }

                            trip.setMapPoi(mPois);

                        } catch (NumberFormatException nfe) {
                        } finally {
                            if (tempPoi != null) {
                                tempPoi.close();
                            }
                        }

                        trips.add(trip);
                    }
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();

            } finally {
                if (temp != null) {
                    temp.close();
                }
            }

            Crashlytics.log(Log.INFO, "SGDriveContentHelper", "getTrips finished");

            long estimatedTime = System.nanoTime() - startTime;
            Crashlytics.log(Log.INFO, "getTrips", "elapsed time gettrip ALL " + (double) (estimatedTime / 1000000) + "ms");
        }
        return trips;
    }

    /**
     * get all trip for an user without poi list
     *
     * @param contentResolver contentResolver to access the content provider
     * @return trips list
     */
    public static List<Trip> getTripsLight(ContentResolver contentResolver) {
        long startTime = System.nanoTime();

        Crashlytics.log(Log.INFO, "SGDriveContentHelper", "getTrips started");
        List<Trip> trips = new ArrayList<>();

        if (contentResolver == null) {
            Crashlytics.log(Log.ERROR, "SGDriveContentHelper", "contentResolver is null!");
            return null;
        }

        //Query all that we need from the currently current user
        BaselineUser user = getLoggedUser(contentResolver);

        if (user != null) {
            String[] projection = {"average", "acceleration", "braking", "speed",
                    "turn", "weather_type", "startLocation", "endLocation",
                    "start_time", "stop_time", "distance", "encoded_path", "advice", "server_trip_id"};

            String[] selection = {user.getUserId()};
            Cursor temp = null;
            try {
                temp = contentResolver.query(TripEntry.CONTENT_URI, projection, "user_id = ?", selection, "");

                if (temp != null && temp.getCount() > 0) {

                    while (temp.moveToNext()) {
                        Trip trip = new Trip();
                        trip.setWeather(temp.getString(5));
                        trip.setAdresseDebut(temp.getString(6));
                        trip.setAdresseFin(temp.getString(7));
                        trip.setDateDebut(temp.getString(8));
                        trip.setDateFin(temp.getString(9));
                        trip.setScore(Double.valueOf(temp.getString(0)));
                        trip.setScoreAcceleration(Integer.valueOf(temp.getString(1)));
                        trip.setScoreBraking(Integer.valueOf(temp.getString(2)));
                        trip.setScoreSpeed(Integer.valueOf(temp.getString(3)));
                        trip.setScoreTurning(Integer.valueOf(temp.getString(4)));
                        trip.setEncodedPath(temp.getString(11));
                        trip.setDistance(temp.getDouble(10));
                        trip.setAdvice(temp.getString(12));
                        trip.setServerTripId(temp.getString(13));

                        trips.add(trip);
                    }
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();

            } finally {
                if (temp != null) {
                    temp.close();
                }
            }

            Crashlytics.log(Log.INFO, "SGDriveContentHelper", "getTrips finished");

            long estimatedTime = System.nanoTime() - startTime;
            Crashlytics.log(Log.INFO, "getTrips", "elapsed time gettrip light without poi " + (double) (estimatedTime / 1000000) + "ms");
        }
        return trips;
    }

    /**
     * get one trip of an user base on his id
     *
     * @param contentResolver contentResolver to access the content provider
     * @param tripId server id of the trip
     * @return trip or null
     */
    public static Trip getTrip(ContentResolver contentResolver, String tripId) {
        long startTime = System.nanoTime();
        Trip trip = new Trip();

        if (contentResolver == null || tripId == null) {
            Crashlytics.log(Log.ERROR, "SGDriveContentHelper", "contentResolver is null!");
            return null;
        }

        //Query all that we need from the currently current user
        BaselineUser user = getLoggedUser(contentResolver);

        if (user != null) {
            String[] projection = {"average", "acceleration", "braking", "speed",
                    "turn", "weather_type", "startLocation", "endLocation",
                    "start_time", "stop_time", "distance", "encoded_path", "advice", "server_trip_id", "poi"};

            String[] selection = {tripId};
            Cursor temp = null;
            try {
                temp = contentResolver.query(TripEntry.CONTENT_URI, projection, "server_trip_id = ?", selection, "");
                if (temp != null && temp.getCount() > 0) {
                    while (temp.moveToNext()) {
                        trip.setWeather(temp.getString(5));
                        trip.setAdresseDebut(temp.getString(6));
                        trip.setAdresseFin(temp.getString(7));
                        trip.setDateDebut(temp.getString(8));
                        trip.setDateFin(temp.getString(9));
                        trip.setScore(Double.valueOf(temp.getString(0)));
                        trip.setScoreAcceleration(Integer.valueOf(temp.getString(1)));
                        trip.setScoreBraking(Integer.valueOf(temp.getString(2)));
                        trip.setScoreSpeed(Integer.valueOf(temp.getString(3)));
                        trip.setScoreTurning(Integer.valueOf(temp.getString(4)));
                        trip.setEncodedPath(temp.getString(11));
                        trip.setDistance(temp.getDouble(10));
                        trip.setAdvice(temp.getString(12));
                        trip.setServerTripId(temp.getString(13));

                        //Create new gson to transform json string to arrayList
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<Poi>>() {
                        }.getType();
                        ArrayList<Poi> mPois = gson.fromJson(temp.getString(14), type);
                        trip.setMapPoi(mPois);
                    }
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();

            } finally {
                if (temp != null) {
                    temp.close();
                }
            }

            Crashlytics.log(Log.INFO, "SGDriveContentHelper", "getTrip finished");
            long estimatedTime = System.nanoTime() - startTime;

            Crashlytics.log(Log.INFO, "getTrips", "elapsed time get a single trip with all POI " + (double) (estimatedTime / 1000000) + "ms");
        }
        return trip;

    }

    /**
     * get local user timeline
     *
     * @param contentResolver contentResolver to access the content provider
     * @return timeline list
     */
    public static List<Timeline> getTimeline(ContentResolver contentResolver) {

        Crashlytics.log(Log.INFO, "SGDriveContentHelper", "getTimeline started");

        List<Timeline> timeline = new ArrayList<>();

        if (contentResolver == null) {
            Crashlytics.log(Log.ERROR, "SGDriveContentHelper", "contentResolver is null!");
            return null;
        }

        //get current user

        BaselineUser user = getLoggedUser(contentResolver);

        if (user != null) {
            String user_id = user.getUserId();

            String[] projection = {"date", "achievement_tag", "category", "points_obtained", "score_average", "server_trip_id", "time", "type", "user_id", "level_obtained", "share_on", "shared_data", "id"};
            String[] selection = {user_id};
            Cursor temp = null;
            try {
                temp = contentResolver.query(TimelineEntry.CONTENT_URI, projection, "user_id = ?", selection, "");

                if (temp != null && temp.getCount() > 0) {

                    while (temp.moveToNext()) {
                        Timeline tl = new Timeline();
                        Date d = null;
                        String sDate = temp.getString(0) + " " + temp.getString(6);


                        try {
                            d = SGDriveUtils.DateFormaterTripResponse.parse(sDate);
                        } catch (ParseException e) {
                            Crashlytics.log(Log.ERROR, "SGDriveContentHelper", "Can't parse date for timeline. input :" + sDate);
                        }

                        if (d != null) {
                            tl.setDate(d);
                        }
                        tl.setExp(temp.getString(3));
                        tl.setCategory(temp.getString(2));
                        tl.setAchievementTag(temp.getString(1));
                        tl.setLevelObtained(temp.getInt(9));

                        tl.setSharedData(temp.getString(11));
                        tl.setSharedOn(temp.getString(10));
                        tl.setId(temp.getString(12));

                        timeline.add(tl);
                    }
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            } finally {
                if (temp != null) {
                    temp.close();
                }
            }

            Crashlytics.log(Log.INFO, "SGDriveContentHelper", "getTimeline finished");
        }
        return timeline;
    }

    /**
     * get local user badges
     *
     * @param contentResolver contentResolver to access the content provider
     * @return badges list
     */
    public static ArrayList<Badge> getBadges(ContentResolver contentResolver) {

        Crashlytics.log(Log.INFO, "SGDriveContentHelper", "getBadges started");

        ArrayList<Badge> badges = new ArrayList<>();

        if (contentResolver == null) {
            Crashlytics.log(Log.ERROR, "SGDriveContentHelper", "contentResolver is null!");
            return null;
        }

        //get current user

        BaselineUser user = getLoggedUser(contentResolver);

        if (user != null) {
            String user_id = user.getUserId();

            String[] projection = {"progress", "name", "category", "description", "order_number"};
            String[] selection = {user_id};

            Cursor temp = null;
            try {
                temp = contentResolver.query(AchievementEntry.CONTENT_URI, projection, "user_id = ?", selection, "");

                if (temp != null && temp.getCount() > 0) {
                    while (temp.moveToNext()) {
                        Badge b = new Badge();
                        b.setLabel(temp.getString(1));
                        b.setValue(temp.getInt(0));
                        b.setCategory(temp.getString(2));
                        b.setIconEmpty(R.drawable.perenne_empty);
                        b.setIconFilled(R.drawable.perenne_full);
                        b.setDescription(temp.getString(3));
                        b.setOrder(temp.getInt(4));

                        badges.add(b);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (temp != null) {
                    temp.close();
                }
            }
            Crashlytics.log(Log.INFO, "SGDriveContentHelper", "getBadges finished");
            Crashlytics.log(Log.DEBUG, "badge", "nbr of badges getted : " + badges.size());
        }

        return badges;
    }

    /**
     * get user score from contentProvider
     *
     * @param contentResolver contentResolver to access the content provider
     */
    public static Score getScore(ContentResolver contentResolver) {
        BaselineUser user = getLoggedUser(contentResolver);
        Score score = new Score();

        if (user != null && user.getUserId() != null) {
            Cursor c = contentResolver.query(
                    ScoreEntry.CONTENT_URI,
                    new String[]{"acceleration", "break", "turn", "speed", "global"},
                    "user_id = ?", new String[]{user.getUserId()}, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                int acceleration = c.getInt(0);
                int breakScore = c.getInt(1);
                int turn = c.getInt(2);
                int speed = c.getInt(3);
                int global = c.getInt(4);

                c.close();

                score.setAcceleration(acceleration);
                score.setBreakScore(breakScore);
                score.setTurn(turn);
                score.setSpeed(speed);
                score.setGlobal(global);
            } else if (c != null) {
                c.close();
            }
        }

        return score;
    }


    /**
     * This system doesnt manage multiple user.
     *
     * @param contentResolver contentResolver to access the content provider
     * @param gplusId id of the google plus account
     */
    public static void logGoogleUser(ContentResolver contentResolver, String gplusId, String mAuthKey) {
        logExternalAppUser(contentResolver, gplusId, mAuthKey, "google_id", "google_act");
    }

    public static void logFacebookUser(ContentResolver contentResolver, String facebookId, String mAuthKey) {
        logExternalAppUser(contentResolver, facebookId, mAuthKey, "facebook_id", "facebook_act");
    }


    /**
     * This system doesnt manage multiple user.
     *
     * @param contentResolver contentResolver to access the content provider
     * @param externalId id of the google or facebook account
     * @param mAuthKey api auth key of the user
     * @param colID GOOGLE or FACEBOOK id
     * @param colAuth TOKEN auth key
     */
    private static void logExternalAppUser(ContentResolver contentResolver, String externalId, String mAuthKey, String colID, String colAuth) {
        String[] projection = {colID};

        String[] selection = {externalId};
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(UserEntry.CONTENT_URI, projection, colID + " = ?", selection, "");

            if (cursor == null || cursor.getCount() == 0) {
                ContentValues mNewUser = new ContentValues();

                mNewUser.put(colID, externalId);
                mNewUser.put(colAuth, mAuthKey);

                contentResolver.insert(UserEntry.CONTENT_URI, mNewUser);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        //update the value and set to logged
        ContentValues mUpdateValues = new ContentValues();
        mUpdateValues.put("last_user", "0");

        String[] mSelectionUpdate = new String[]{"1"};
        String mWhereClauseUpdate = "last_user = ?";

        contentResolver.update(UserEntry.CONTENT_URI, mUpdateValues, mWhereClauseUpdate, mSelectionUpdate);

        mUpdateValues = new ContentValues();
        mUpdateValues.put("last_user", "1");
        mUpdateValues.put(colAuth, mAuthKey);
        mUpdateValues.put("modified", dateFormat.format(new Date()));

        mSelectionUpdate = new String[]{externalId};
        mWhereClauseUpdate = colID + " = ?";

        contentResolver.update(UserEntry.CONTENT_URI, mUpdateValues, mWhereClauseUpdate, mSelectionUpdate);

    }


    /**
     * This method is used to get the expected label for traduction resources
     *
     * @param contentResolver contentResolver to access the content provider
     * @param cle key that associate the label
     * @return label translation
     */
    public static String getLocale(ContentResolver contentResolver, String cle) {

        Crashlytics.log(Log.INFO, "SGDriveContentHelper", "getLocale started with tag :" + cle);
        /**
         * Open A bdd et recup la trad par rapport √† la cle
         */
        String key_result = "";
        String key_culture = "fr-CA";
        String[] projection = {"value"};
        String[] selection = new String[]{key_culture, cle};
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(LocalesEntry.CONTENT_URI, projection, "culture= ? AND key= ?", selection, "");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                key_result = cursor.getString(0);
                Crashlytics.log(Log.INFO, "SGDriveContentHelper", "getLocale [" + cle + "] found");

            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "SGDriveContentHelper", "Problem with cursor getLocale");
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Crashlytics.log(Log.INFO, "SGDriveContentHelper", "getLocale finished");
        return key_result;
    }


    /**
     * get contests list from content provider
     */
    public static List<BaselineContestsResponse> getContests(ContentResolver contentResolver, boolean isOnlyActiveContest) {
        Crashlytics.log(Log.INFO, "SGDriveContentHelper", "getContests started");
        List<BaselineContestsResponse> contestsList = new ArrayList<BaselineContestsResponse>();

        if (contentResolver == null) {
            Crashlytics.log(Log.ERROR, "SGDriveContentHelper", "contentResolver is null!");
            return null;
        }

        String[] projection = new String[]{"total_users",
                "contest_name", "start_date",
                "total_kms", "end_date",
                "id", "active_users", "status"};
        String[] selection = new String[]{};

        Cursor temp = null;
        try {
            temp = contentResolver.query(ContestEntry.CONTENT_URI, projection, "", selection, "");
            if (temp != null && temp.getCount() > 0) {
                while (temp.moveToNext()) {
                    BaselineContestsResponse bcr = new BaselineContestsResponse();
                    bcr.setContestName(temp.getString(1));
                    bcr.setTotalUsers(temp.getInt(0));
                    bcr.setStartDate(temp.getString(2));
                    bcr.setTotalKms(temp.getFloat(3));
                    bcr.setEndDate(temp.getString(4));
                    bcr.setId(temp.getString(5));
                    bcr.setActiveUsers(temp.getInt(6));

                    if (isOnlyActiveContest) {
                        if ("active".equals(temp.getString(7))) {
                            contestsList.add(bcr);
                        }
                    } else {
                        contestsList.add(bcr);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (temp != null) {
                temp.close();
            }
        }

        Crashlytics.log(Log.INFO, "SGDriveContentHelper", "getContests finished");
        Collections.sort(contestsList, new ContestNameComparator());

        return contestsList;
    }


    public static int count(ContentResolver contentResolver, Uri uri, String where, String[] selectionArgs) {
        Cursor cs = contentResolver.query(uri, new String[]{"count(*)"}, where, selectionArgs, null);
        int count = 0;
        if (cs.getCount() == 0) {
            cs.close();
        } else {
            cs.moveToFirst();
            count = cs.getInt(0);
            cs.close();
        }
        return count;
    }

}
