/*
 * Keeps the device's content-provider tables in step with a remote web service for one logged-in
 * user, running as an Android sync adapter. onPerformSync either runs one sync chosen by the
 * "type" extra or calls fullSync. fullSync logs in with Facebook or password credentials and, once
 * the login callback succeeds, issues the contest, score, trip, profile, league, badge and
 * timeline syncs in that order. Each sync method only enqueues an asynchronous Retrofit request,
 * and its callback later writes rows through the shared ContentResolver. So each sync method
 * returns before its reply is handled, and its "ended" log line comes first. Most callbacks
 * re-read the logged user through SGDriveContentHelper, and most failures are only logged to
 * Crashlytics.
 */
package com.quatador.stardrive.Data.SyncAdapter;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.quatador.stardrive.Data.Model.BaselineAchievementListResponse;
import com.quatador.stardrive.Data.Model.BaselineContestsResponse;
import com.quatador.stardrive.Data.Model.BaselineExternalAppLoginRequest;
import com.quatador.stardrive.Data.Model.BaselineExternalAppLoginResponse;
import com.quatador.stardrive.Data.Model.BaselineGeneralProfileResponse;
import com.quatador.stardrive.Data.Model.BaselineGetTrips;
import com.quatador.stardrive.Data.Model.BaselinePersonalProfileRequest;
import com.quatador.stardrive.Data.Model.BaselineScoreResponse;
import com.quatador.stardrive.Data.Model.BaselineUser;
import com.quatador.stardrive.Data.Model.BaselineUserCurrentLeagueResponse;
import com.quatador.stardrive.Data.Model.BaselineUserHistoryRequest;
import com.quatador.stardrive.Data.Model.BaselineUserStatusChampionshipRequest;
import com.quatador.stardrive.Data.Model.LoginFacebook;
import com.quatador.stardrive.Data.Model.Poi;
import com.quatador.stardrive.Data.Model.Trip;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Data.Provider.SGDriveContract;
import com.quatador.stardrive.Data.Response.BaselineFailureResponse;
import com.quatador.stardrive.Data.Response.BaselineGetGeneraleProfileSuccessResponse;
import com.quatador.stardrive.Data.Response.BaselineGetProfileSuccessResponse;
import com.quatador.stardrive.Data.Response.BaselineRequestUserEnvelope;
import com.quatador.stardrive.Data.Response.BaselineSuccessResponse;
import com.quatador.stardrive.Data.WebService.BaselineClientHolder;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Tools.SGDriveUtils;
import com.quatador.stardrive.Tools.Utility;
import com.quatador.stardrive.Ui.Root.RootActivity;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.InitializationException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Define a sync adapter for the app.
 * The constructor calls the parent constructor (which takes specific args)
 */
public class SGDriveSyncAdapter extends AbstractThreadedSyncAdapter {


    /**
     * Tag for most log lines here. syncTimeline, syncScore and syncLocales use the literal
     * "fullSync" for their start and end lines, and some trip, badge and timeline lines pass their
     * own tag strings.
     */
    final static String TAG = "syncAdapter";
    // Global variables
    // Define a variable to contain a content resolver instance
    ContentResolver mContentResolver;
    /**
     * Kept for starting Crashlytics in onPerformSync and for building new-trip notifications. The
     * same Context is handed to the superclass, whose getContext() returns it.
     */
    Context context;

    /**
     * Two-argument form, used when parallel syncs are not requested. It caches the content
     * resolver that every callback below writes through. It also starts Fabric with Crashlytics if
     * nothing in the process has done so yet, before any Crashlytics.log call.
     */
    public SGDriveSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);


        mContentResolver = context.getContentResolver();
        this.context = context;

        if (!Fabric.isInitialized()) {
            Fabric.with(context, new Crashlytics());
        }
    }

    /**
     * Set up the sync adapter.
     */
    public SGDriveSyncAdapter(
            Context context,
            boolean autoInitialize,
            boolean allowParallelSyncs) {
        // Passes allowParallelSyncs through to AbstractThreadedSyncAdapter, which uses it to
        // decide whether runs for different accounts may overlap. The fields set below match the
        // other constructor, but no Fabric start happens here.
        super(context, autoInitialize, allowParallelSyncs);
        /*
         * If your app uses a content resolver, get an instance of it
         * from the incoming Context
         */
        mContentResolver = context.getContentResolver();
        this.context = context;
    }

    /*
     * The entire sync adapter runs in a background thread, so you don't have to set
     * up your own background processing.
     */
    @Override
    public void onPerformSync(
            Account account,
            Bundle extras,
            String authority,
            ContentProviderClient provider,
            SyncResult syncResult) {

        // Repeated here because the three-argument constructor does not start Fabric. For
        // instances from the two-argument constructor, this check finds Fabric already running and
        // does nothing.
        if (!Fabric.isInitialized()) {
            Fabric.with(context, new Crashlytics());
        }

        // When the framework hands in a result marked as already in progress, the run ends at
        // once, without logging or touching any table.
        if (syncResult.syncAlreadyInProgress) {
            return;
        }

        Crashlytics.log(Log.DEBUG, TAG, "onPerformSync");

        try {
            // A null or empty bundle means a full sync. A non-empty bundle is matched on its
            // "type" string against user, trip, locales and timeline. Any other non-null type
            // falls through all four branches, so the run does nothing beyond the log line above.
            if (extras != null && !extras.isEmpty()) {
                if (extras.get("type").equals("user")) {
                    Crashlytics.log(Log.INFO, TAG, "received onperformsync request USER");

                    // Runs syncUserProfile directly, without the login request that fullSync sends
                    // before its own syncs.
                    this.syncUserProfile();
                } else if (extras.get("type").equals("trip")) {
                    Crashlytics.log(Log.INFO, TAG, "received onperformsync request TRIP");
                    // syncTrip picks a full or light trip sync from the stored last-sync date.
                    this.syncTrip();
                } else if (extras.get("type").equals("locales")) {
                    Crashlytics.log(Log.INFO, TAG, "received onperformsync request LOCALES");
                    this.syncLocales();
                } else if (extras.get("type").equals("timeline")) {
                    Crashlytics.log(Log.INFO, TAG, "received onperformsync request TIMELINE");
                    this.syncTimeline();
                }
            } else {
                Crashlytics.log(Log.INFO, TAG, "received onperformsync request FULLSYNC");
                this.fullSync();
            }
        } catch (Exception exception) {
            // Catches exceptions thrown on this thread while the chosen method runs. Work inside
            // Retrofit callbacks happens after that method has returned, so it does not reach this
            // handler.
            Crashlytics.log(Log.ERROR, TAG, exception.getMessage());
        }
    }

    /**
     * Refreshes locales before checking for a user, so translations are requested even when nobody
     * is logged in. The other syncs need a logged-in user and run only from a login callback,
     * after the credentials are stored on BaselineClientHolder. With no user row, the method
     * returns right after the locale request and "fullSync ended" is not logged.
     */
    private void fullSync() throws Exception {

        Crashlytics.log(Log.INFO, TAG, "fullSync started");

        this.syncLocales();

        // Read once here and captured by both login callbacks, which take the credentials from
        // this object after the login succeeds.
        final BaselineUser localUser = SGDriveContentHelper.getLoggedUser(mContentResolver);
        if (localUser == null) {
            return;
        }


        // Facebook login is used only when both the stored access token and the Facebook id are
        // present. A user with just one of them goes through the password login below.
        if (localUser.getFacebookAccessToken() != null && localUser.getFacebookId() != null) {
            LoginFacebook login = new LoginFacebook();
            login.setAccessToken(localUser.getFacebookAccessToken());
            login.setFacebookId(localUser.getFacebookId());
            login.setDisplayName(localUser.getPseudo());
            BaselineExternalAppLoginRequest request = new BaselineExternalAppLoginRequest();
            request.setLogin(login);

            BaselineClientHolder.getService().loginFacebook(request, new Callback<BaselineExternalAppLoginResponse>() {
                @Override
                public void success(BaselineExternalAppLoginResponse result, Response response) {
                    // Credentials are stored on the shared holder first, so they are in place
                    // before any of the seven follow-up requests is created through getService.
                    BaselineClientHolder.setCredentialsFacebook(localUser.getFacebookId(), localUser.getFacebookAccessToken());

                    // The seven syncs are issued in this order, but each only enqueues its own
                    // request, so their callbacks need not finish in this order. An exception
                    // thrown while issuing one skips every sync listed after it.
                    try {
                        SGDriveSyncAdapter.this.syncContests();
                        SGDriveSyncAdapter.this.syncScore();
                        SGDriveSyncAdapter.this.syncTrip();
                        SGDriveSyncAdapter.this.syncUserProfile();
                        SGDriveSyncAdapter.this.syncUserLeague();
                        SGDriveSyncAdapter.this.syncBadges();
                        SGDriveSyncAdapter.this.syncTimeline();

                    } catch (Exception exception) {
                        Crashlytics.log(Log.ERROR, TAG, exception.getMessage());
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                    // The error body is read only when the server sent a response. A network error
                    // with no response, or a body for which getJsonFromBody returns null, produces
                    // no log line.
                    if (error != null && error.getResponse() != null) {
                        BaselineFailureResponse responseError = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);
                        if (responseError != null) {
                            Crashlytics.log(Log.ERROR, TAG, "login:" + responseError.getErrorId() + " => " + responseError.getApiErrorCode() + " - " + responseError.getMessage());
                        }
                    }
                }
            });
        } else {
            // Password login wraps the whole local user in a BaselineRequestUserEnvelope. On
            // success, the email and password from that same row become the holder's credentials,
            // and the same seven syncs follow as in the Facebook branch.
            BaselineClientHolder.getService().login(new BaselineRequestUserEnvelope(localUser), new Callback<BaselineSuccessResponse>() {
                @Override
                public void success(BaselineSuccessResponse baselineLoginSuccessResponse, Response response) {
                    BaselineClientHolder.setCredentialsPassword(localUser.getEmail(), localUser.getPassword());

                    try {
                        SGDriveSyncAdapter.this.syncContests();
                        SGDriveSyncAdapter.this.syncScore();
                        SGDriveSyncAdapter.this.syncTrip();
                        SGDriveSyncAdapter.this.syncUserProfile();
                        SGDriveSyncAdapter.this.syncUserLeague();
                        SGDriveSyncAdapter.this.syncBadges();
                        SGDriveSyncAdapter.this.syncTimeline();

                    } catch (Exception exception) {
                        Crashlytics.log(Log.ERROR, TAG, exception.getMessage());
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                    if (error != null && error.getResponse() != null) {
                        BaselineFailureResponse responseError = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);
                        if (responseError != null) {
                            Crashlytics.log(Log.ERROR, TAG, "login:" + responseError.getErrorId() + " => " + responseError.getApiErrorCode() + " - " + responseError.getMessage());
                        }
                    }
                }
            });
        }
        // Logged as soon as the login request is enqueued, before either login callback has run.
        Crashlytics.log(Log.INFO, TAG, "fullSync ended");

    }

    /**
     * Reads the user's current league from the server and stores its rank and contest name on the
     * logged user's row. A reply missing the user contest or the contest writes rank -1 and an
     * empty name. Values from an earlier league are therefore replaced when the server reports
     * none.
     */
    private void syncUserLeague() throws Exception {

        BaselineClientHolder.getService().getUserCurrentLeagues(new Callback<BaselineUserCurrentLeagueResponse>() {
            @Override
            public void success(BaselineUserCurrentLeagueResponse baselineUserCurrentLeagueResponse, Response response) {
                // The logged user is read again when the reply arrives. If none is found, nothing
                // is written.
                BaselineUser user = SGDriveContentHelper.getLoggedUser(mContentResolver);
                if (user != null) {
                    ContentValues values = new ContentValues();
                    // Example: a reply with user-contest rank 7 and a contest stores league_rank 7
                    // and that contest's name. A reply without the contest stores -1 and an empty
                    // string.
                    if (baselineUserCurrentLeagueResponse == null || baselineUserCurrentLeagueResponse == null || baselineUserCurrentLeagueResponse.getUserContest() == null || baselineUserCurrentLeagueResponse.getContest() == null) {
                        values.put("league_rank", -1);
                        values.put("league_name", "");
                    } else {
                        if (baselineUserCurrentLeagueResponse.getUserContest() != null) {
                            values.put("league_rank", Integer.valueOf(baselineUserCurrentLeagueResponse.getUserContest().getRank()));
                        }
                        if (baselineUserCurrentLeagueResponse.getContest() != null) {
                            values.put("league_name", baselineUserCurrentLeagueResponse.getContest().getContestName());
                        }
                    }
                    String[] args = new String[]{
                            user.getUserId()
                    };
                    // The row is matched on user_id with a bound argument. The returned count is
                    // not checked, so zero matched rows still log the success line.
                    mContentResolver.update(SGDriveContract.UserEntry.CONTENT_URI, values, "user_id = ?", args);
                    Crashlytics.log(Log.DEBUG, TAG, "usercurrentLeague data sucessfully updated");


                }
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.log(Log.ERROR, TAG, "usercurrentLeague error");
            }
        });

    }

    /**
     * Decides the sync direction by comparing the server's modified timestamp with the local
     * row's. Equal timestamps end the sync. A newer server copy is written into the local row and
     * triggers four more requests: personal profile, current-league points, championship status
     * and general profile. An older server copy makes the local personal profile, general profile
     * and championship status go up to the server. All nested requests are issued from this
     * callback, so they start only after the profile reply arrives.
     */
    private void syncUserProfile() throws Exception {

        Crashlytics.log(Log.INFO, TAG, "syncUserProfile started");
        BaselineClientHolder.getService().getProfile(new Callback<BaselineGetProfileSuccessResponse>() {
            @Override
            public void success(BaselineGetProfileSuccessResponse baselineGetProfileSuccessResponse, Response response) {

                Crashlytics.log(Log.DEBUG, TAG, "User profile data downloaded");
                final BaselineUser distantUser = baselineGetProfileSuccessResponse.getBaselineUser();
                final BaselineUser localUser = SGDriveContentHelper.getLoggedUser(mContentResolver);
                if (localUser != null) {
                    // Both timestamps are read in the yyyy-MM-dd HH:mm:ss layout. Both dates start
                    // as the current time, so the comparison below still has values if parsing
                    // throws.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date localDate = new Date();
                    Date distantDate = new Date();


                    if (localUser != null) {
                        try {

                            // A local row with no modified value gets a fixed early timestamp. Any
                            // parsable server timestamp later than it makes the server copy win
                            // and be pulled down.
                            if (localUser.getModified() == null) {
                                localDate = formatter.parse("1990-01-01 00:01:01");
                            } else {
                                localDate = formatter.parse(localUser.getModified());
                            }
                            // If this parse throws, distantDate keeps the time taken above. If the
                            // local parse throws first, both keep the times taken above, with
                            // distantDate created after localDate, so distantDate is never
                            // earlier. In that case the run either stops on equality or takes the
                            // pull branch.
                            distantDate = formatter.parse(distantUser.getModified());
                            Crashlytics.log(Log.INFO, TAG, "Local user : " + localDate + " & Distant user : " + distantDate);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }


                    // The layout has second precision, so timestamps that agree to the second
                    // count as unchanged. The sync then ends here without any nested request.
                    if (distantDate.compareTo(localDate) == 0) {
                        return;
                    } else if (distantDate.compareTo(localDate) > 0) {
                        Crashlytics.log(Log.DEBUG, TAG, "Updating local data");

                        // Pull branch: copies the server's profile fields into the local row. The
                        // modified value is copied too, so the next comparison finds equal
                        // timestamps and stops unless either side changes again.
                        ContentValues values = new ContentValues();
                        values.put("display_name", distantUser.getPseudo());
                        values.put("last_name", distantUser.getLastName());
                        values.put("first_name", distantUser.getFirstName());
                        values.put("anonymous_driving", distantUser.getAnonymousDriving());
                        values.put("created", distantUser.getCreated());
                        values.put("modified", distantUser.getModified());
                        values.put("facebook_id", distantUser.getFacebookId());
                        values.put("google_id", distantUser.getGoogleplusId());
                        values.put("language", distantUser.getLanguage());
                        values.put("locked_date_time", distantUser.getLockedDateTime());
                        values.put("no_of_wrong_tries", distantUser.getNoOfWrongTries());
                        values.put("use_phone_data", distantUser.getUsePhoneData());

                        values.put("level", distantUser.getLevel());
                        values.put("level_name", distantUser.getLevel_name());
                        values.put("experience", distantUser.getExperience());

                        values.put("gains", Integer.valueOf(distantUser.getGains()));
                        values.put("name", distantUser.getName());
                        values.put("departement", distantUser.getDepartement());


                        // This update matches the row on the server user's id from the reply. The
                        // nested callbacks below match on the local row's user id instead.
                        String[] args = new String[]{
                                distantUser.getId()
                        };
                        final int count = mContentResolver.update(SGDriveContract.UserEntry.CONTENT_URI, values, "user_id = ?", args);
                        Crashlytics.log(Log.DEBUG, TAG, "Local data sucessfully updated ( " + count + " row modified");


                        // The personal-profile reply is untyped. It is turned back into JSON text
                        // with Gson and parsed again as a JsonObject so fields can be read by
                        // name. A failure in that round trip leaves jsonObject null and skips the
                        // update.
                        BaselineClientHolder.getService().getPersonalProfile(new Callback<Object>() {
                            @Override
                            public void success(Object baselineGetPersonnalProfileSuccessResponse, Response response) {
                                // recupere ville du user


                                JsonObject jsonObject = null;
                                try {
                                    // convertir json en String
                                    String json = new Gson().toJson(baselineGetPersonnalProfileSuccessResponse);
                                    // convertir le String en JSonObject
                                    jsonObject = new Gson().fromJson(json, JsonObject.class);
                                } catch (Exception exception) {

                                }


                                if (jsonObject != null && jsonObject.has("PersonalProfile")) {

                                    try {

                                        JsonObject PeronalProfile = jsonObject.get("PersonalProfile").getAsJsonObject();

                                        // An empty PersonalProfile object is treated as no data.
                                        // All three fields are read before any value is put, so a
                                        // missing field throws into the catch below and nothing is
                                        // written.
                                        if (PeronalProfile != null && !PeronalProfile.toString().equals("{}")) {

                                            String cityName = PeronalProfile.get("city_name").getAsString();
                                            String postal_code = PeronalProfile.get("postal_code").getAsString();
                                            String country = PeronalProfile.get("country").getAsString();
                                            Crashlytics.log(Log.DEBUG, TAG, "Updating local data from personal Profile");
                                            ContentValues values = new ContentValues();
                                            // The city name goes into the departement column,
                                            // replacing the departement value that the update
                                            // above wrote from the main profile.
                                            values.put("departement", cityName);
                                            values.put("zipcode", postal_code);
                                            values.put("country", country);

                                            String[] args = new String[]{
                                                    localUser.getUserId()
                                            };

                                            final int count = mContentResolver.update(SGDriveContract.UserEntry.CONTENT_URI, values, "user_id = ?", args);
                                            Crashlytics.log(Log.DEBUG, TAG, "Local data  from personal profile sucessfully updated (" + count + " row modified)");
                                        }

                                    } catch (Exception e) {

                                        Crashlytics.log(Log.DEBUG, TAG, "Local data  from personal profile failed to updated");

                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {

                                if (error != null && error.getResponse() != null) {
                                    BaselineFailureResponse responseError = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);
                                    if (responseError != null) {
                                        Crashlytics.log(Log.ERROR, TAG, "getPersonnalProfile:" + responseError.getErrorId() + " => " + responseError.getApiErrorCode() + " - " + responseError.getMessage());
                                    }
                                }
                            }
                        });
                        // recuperer points user

                        BaselineClientHolder.getService().getUserCurrentLeagues(new Callback<BaselineUserCurrentLeagueResponse>() {
                            @Override
                            public void success(BaselineUserCurrentLeagueResponse baselineUserCurrentLeagueResponse, Response response) {

                                // Points come from the current-league reply's user contest. A
                                // missing logged user, reply or user contest ends the callback
                                // without writing. The logged user is looked up again below for
                                // the where argument, a second provider read.
                                if (SGDriveContentHelper.getLoggedUser(mContentResolver) == null || baselineUserCurrentLeagueResponse == null || baselineUserCurrentLeagueResponse.getUserContest() == null) {
                                    return;
                                }
                                double userPoint = baselineUserCurrentLeagueResponse.getUserContest().getUserPoints();

                                // update user points

                                ContentValues values = new ContentValues();
                                // Stored as a Double. For example, userPoints 1250 is written as
                                // 1250.0 into points.
                                values.put("points", Double.valueOf(userPoint));

                                String[] args = new String[]{
                                        SGDriveContentHelper.getLoggedUser(mContentResolver).getUserId()
                                };

                                final int count = mContentResolver.update(SGDriveContract.UserEntry.CONTENT_URI, values, "user_id = ?", args);
                                Crashlytics.log(Log.DEBUG, TAG, "Local data  from personal profile sucessfully updated (" + count + " row modified)");


                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Crashlytics.log(Log.ERROR, TAG, "failed to get userPoint");
                                return;
                            }
                        });


                        // Stores the server's championship status integer in
                        // challengeparticipation on the local row. The push branch below sends the
                        // reverse: 1 for participating, 0 otherwise.
                        BaselineClientHolder.getService().getUserStatusChampionship(new Callback<BaselineUserStatusChampionshipRequest>() {
                            @Override
                            public void success(BaselineUserStatusChampionshipRequest championshipStatus, Response response) {
                                if (localUser != null) {


                                    int isChallengeAccepeted = championshipStatus.getChampionshipStatus();

                                    ContentValues values = new ContentValues();
                                    values.put("challengeparticipation", Integer.valueOf(isChallengeAccepeted));

                                    String[] args = new String[]{
                                            localUser.getUserId()
                                    };

                                    final int count = mContentResolver.update(SGDriveContract.UserEntry.CONTENT_URI, values, "user_id = ?", args);
                                    Crashlytics.log(Log.DEBUG, TAG, "Local data  from personal profile sucessfully updated (" + count + " row modified)");

                                }

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Crashlytics.log(Log.ERROR, TAG, "failed to get userStatusChampionship");
                                return;
                            }
                        });

                        // Both callbacks of this request return at once, so its reply does not
                        // change local data.
                        BaselineClientHolder.getService().getGeneralProfile(new Callback<BaselineGetGeneraleProfileSuccessResponse>() {
                            @Override
                            public void success(BaselineGetGeneraleProfileSuccessResponse baselineGetGeneraleProfileSuccessResponse, Response response) {
                                return;
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                return;
                            }
                        });


                    } else {
                        Crashlytics.log(Log.DEBUG, TAG, "Updating Distant data");

                        // Push branch, reached when the local row is newer. The whole local user
                        // is wrapped in a BaselinePersonalProfileRequest and sent. Success and
                        // failure are only logged, and the local modified value is not changed
                        // here.
                        BaselineClientHolder.getService().setPersonalProfile(new BaselinePersonalProfileRequest(localUser), new Callback<BaselineSuccessResponse>() {
                            @Override
                            public void success(BaselineSuccessResponse baselineLoginSuccessResponse, Response response) {
                                Crashlytics.log(Log.DEBUG, TAG, "Distant data sucessfully updated");



                            }

                            @Override
                            public void failure(RetrofitError error) {

                                if (error != null && error.getResponse() != null) {
                                    BaselineFailureResponse responseError = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);
                                    if (responseError != null) {
                                        Crashlytics.log(Log.ERROR, TAG, "setPersonnalProfile:" + responseError.getErrorId() + " => " + responseError.getApiErrorCode() + " - " + responseError.getMessage());
                                    }
                                }
                            }
                        });

                        // The general profile is sent inside the same response type that
                        // getGeneralProfile returns, filled only with the bank account and insurer
                        // from the local row.
                        final BaselineGetGeneraleProfileSuccessResponse generalProfileRequest = new BaselineGetGeneraleProfileSuccessResponse();
                        final BaselineGeneralProfileResponse baselineGeneralProfileResponse = new BaselineGeneralProfileResponse();
                        baselineGeneralProfileResponse.setBankAccount(localUser.getBank());
                        baselineGeneralProfileResponse.setInsuranceCompany(localUser.getInsurer());
                        generalProfileRequest.setGeneralProfile(baselineGeneralProfileResponse);
                        BaselineClientHolder.getService().setGeneralProfile(generalProfileRequest, new Callback<BaselineSuccessResponse>() {
                            @Override
                            public void success(final BaselineSuccessResponse baselineSuccessResponse, final Response response) {

                            }

                            @Override
                            public void failure(RetrofitError error) {

                                if (error != null && error.getResponse() != null) {
                                    BaselineFailureResponse responseError = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);
                                    if (responseError != null) {
                                        responseError.getMessage();
                                    }
                                }
                            }
                        });


                        BaselineUserStatusChampionshipRequest baselineUserStatusChampionshipRequest = new BaselineUserStatusChampionshipRequest();
                        // The boolean participation flag becomes 1 or 0, matching the integer that
                        // the pull branch stores from getChampionshipStatus.
                        baselineUserStatusChampionshipRequest.setChampionshipStatus(localUser.isChallengeParticipation() ? 1 : 0);

                        BaselineClientHolder.getService().setUserStatusChampionship(baselineUserStatusChampionshipRequest, new Callback<BaselineUserStatusChampionshipRequest>() {
                            @Override
                            public void success(BaselineUserStatusChampionshipRequest championshipStatus, Response response) {
                                Crashlytics.log(Log.DEBUG, TAG, "setChampionshipStatus successfull");

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (error != null && error.getResponse() != null) {
                                    BaselineFailureResponse responseError = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);
                                    if (responseError != null) {
                                        Crashlytics.log(Log.ERROR, TAG, "failed to setChampionshipStatus : " + responseError.getMessage());
                                        return;
                                    }

                                }
                            }
                        });


                    }
                }


            }

            @Override
            public void failure(RetrofitError error) {

                // Same failure handling as the login calls: a log line appears only when the
                // server replied with a body that parses into BaselineFailureResponse.
                if (error != null && error.getResponse() != null) {
                    BaselineFailureResponse responseError = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);
                    if (responseError != null) {
                        Crashlytics.log(Log.ERROR, TAG, "getProfile:" + responseError.getErrorId() + " => " + responseError.getApiErrorCode() + " - " + responseError.getMessage());

                    }
                }


            }
        });


        // Logged right after the profile request is enqueued, before the date comparison or any
        // nested request has run.
        Crashlytics.log(Log.INFO, TAG, "syncUserProfile ended");


    }


    /**
     * Chooses between a full and a light trip sync from the date stored for the last successful
     * full sync. A missing or unparsable date forces a full sync. Otherwise, a gap to now above
     * greaterThanOneWeek's threshold runs a full sync, and a smaller gap runs a light sync that
     * asks only for trips from that date on. Nothing happens when no user is logged in.
     */
    private void syncTrip() throws Exception {

        Crashlytics.log(Log.INFO, TAG, "syncTrip started");
        final BaselineUser user = SGDriveContentHelper.getLoggedUser(getContext().getContentResolver());
        if (user != null) {


            Date lastUpdate = null;
            try {
                // Any parse failure, including a null string, is swallowed so that lastUpdate
                // stays null and the full path is taken.
                lastUpdate = SGDriveUtils.DateFormaterDays2.parse(user.getLastSyncTrip());
            } catch (Exception e) {
                // nothing to do
            }

            if (lastUpdate == null) {
                // premiere exécution. sync full obligatoire
                this.syncFullTrips(user);
            } else {
                Date current = new Date();
                boolean isGreater = greaterThanOneWeek(lastUpdate, current);
                if (!isGreater) {
                    // The date is formatted back with the same formatter it was parsed with, so
                    // the request gets it in the stored layout.
                    syncLightTrips(user, SGDriveUtils.DateFormaterDays2.format(lastUpdate));
                } else {
                    this.syncFullTrips(user);
                }

            }
            Crashlytics.log(Log.INFO, TAG, "syncTrip ended");
        }


    }

    /**
     * Writes today's date, in DateFormaterDays2's layout, into last_full_sync_trip on the user's
     * row. Exactly one updated row counts as success. Zero rows, or several rows sharing the user
     * id, are logged and thrown, so the calling full sync's catch reports the failure.
     */
    private void updateLastUpdate(BaselineUser user) throws InitializationException, Exception {
        if (user == null) {
            throw new InitializationException("User was null");
        } else {
            ContentValues values = new ContentValues();
            values.put("last_full_sync_trip", SGDriveUtils.DateFormaterDays2.format(new Date()));

            String[] args = new String[]{
                    user.getUserId()
            };
            final int count = mContentResolver.update(SGDriveContract.UserEntry.CONTENT_URI, values, "user_id = ?", args);
            if (count != 1) {
                Crashlytics.log(Log.ERROR, TAG, "cannot update last full update column");
                throw new Exception("No user to update");
            } else {
                Crashlytics.log(Log.INFO, TAG, "last full update column was updated successfully");
            }
        }
    }


    // renvoie vrai si plus de 1928261632 ms separent la date 1 de la date 2
    private boolean greaterThanOneWeek(Date date1, Date date2) throws Exception {
        // Subtracts date1 from date2, so the gap is positive when date2 is later. Reversed
        // arguments give a negative gap and false.
        long diff = date2.getTime() - date1.getTime(); // result in millisecond
        // Example: a ten-day gap is 864,000,000 ms, below 1928261632, so the result is false and a
        // light sync runs. A thirty-day gap is 2,592,000,000 ms, above it, so the result is true
        // and a full sync runs.
        return diff > 1928261632L;
    }


    /**
     * Downloads every trip for the user and reconciles the trip table with it. Local trips the
     * server no longer lists are deleted, server trips missing locally are inserted in batches of
     * at most 100, and trips in both are left as stored. The whole reply is parsed before anything
     * is deleted, so a malformed trip throws into the outer catch with the table unchanged.
     */
    private void syncFullTrips(final BaselineUser user) throws Exception {
        // Runtime.totalMemory is sampled here and again after the request is enqueued. The
        // callback runs later, so the logged difference covers issuing the request, not parsing
        // its reply.
        final long heapSizeStart = Runtime.getRuntime().totalMemory();
        Log.d(TAG, "syncFullTrips");

        BaselineClientHolder.getService().getTrips(new Callback<Object>() {

            // appelé si tout s'est bien passé

            @Override
            public void success(Object result, Response response) {

                try {

                    if (user != null) {

                        // Same Gson round trip as the personal profile. A reply that does not
                        // parse as a JsonObject leaves it null, and the callback then writes
                        // nothing.
                        JsonObject jsonObject = null;
                        try {
                            // convertir json en String
                            String json = new Gson().toJson(result);
                            // convertir le String en JSonObject
                            jsonObject = new Gson().fromJson(json, JsonObject.class);
                        } catch (Exception exception) {

                        }
                        if (jsonObject != null) {

                            String[] projection = {"server_trip_id"};
                            String[] tripIdProjection = {"trip_id"};
                            String[] userArgs = {user.getUserId()};

                            // trier ma reponse en arraylist

                            int counter = 0;
                            List<ContentValues> tripValueList = new ArrayList<>();
                            // The reply is an object whose values must each be an array of trips.
                            // Trips from all keys are flattened into one list, and a value that is
                            // not an array throws.
                            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                                JsonArray tripArray = entry.getValue().getAsJsonArray();

                                for (int i = 0; i < tripArray.size(); i++) {
                                    ArrayList<Poi> pois = new ArrayList<>();

                                    ContentValues tripValues = new ContentValues();
                                    tripValues.put("user_id", user.getUserId());

                                    // Fields read with get(...).getAsString() are required: a
                                    // missing one gives null, the call throws, and the whole full
                                    // sync stops. Only global_weather and message are checked for
                                    // absence.
                                    tripValues.put("start_time", tripArray.get(i).getAsJsonObject().get("startTime").getAsString());


                                    // distance and average are stored as doubles. The light sync's
                                    // notification reads the same keys back with getAsDouble.
                                    tripValues.put("distance", Double.valueOf(tripArray.get(i).getAsJsonObject().get("distance").getAsDouble()));
                                    tripValues.put("stop_time", tripArray.get(i).getAsJsonObject().get("endTime").getAsString());

                                    tripValues.put("startLocation", tripArray.get(i).getAsJsonObject().get("startLocation").getAsString());
                                    tripValues.put("endLocation", tripArray.get(i).getAsJsonObject().get("endLocation").getAsString());
                                    tripValues.put("encoded_path", tripArray.get(i).getAsJsonObject().get("encoded_path").getAsString());
                                    tripValues.put("acceleration", tripArray.get(i).getAsJsonObject().get("scoreAcceleration").getAsString());
                                    tripValues.put("average", Double.valueOf(tripArray.get(i).getAsJsonObject().get("scoreAverage").getAsDouble()));
                                    tripValues.put("braking", tripArray.get(i).getAsJsonObject().get("scoreBraking").getAsString());
                                    tripValues.put("speed", tripArray.get(i).getAsJsonObject().get("scoreSpeed").getAsString());
                                    tripValues.put("turn", tripArray.get(i).getAsJsonObject().get("scoreTurn").getAsString());
                                    tripValues.put("device_trip_id", tripArray.get(i).getAsJsonObject().get("deviceTripId").getAsString());

                                    // serverTripId is the key used below to compare with local
                                    // trips and to delete them. deviceTripId is stored but not
                                    // used for matching.
                                    String tripId = tripArray.get(i).getAsJsonObject().get("serverTripId").getAsString();
                                    tripValues.put("server_trip_id", tripId);

                                    // A missing global_weather becomes an empty string here, while
                                    // the light sync stores "1" in the same case.
                                    if (tripArray.get(i).getAsJsonObject().get("global_weather") != null) {
                                        tripValues.put("weather_type", tripArray.get(i).getAsJsonObject().get("global_weather").getAsString());
                                        Log.d("syncAdapter", "global_weather: " + tripArray.get(i).getAsJsonObject().get("global_weather").getAsString());

                                    } else {
                                        tripValues.put("weather_type", "");
                                    }


                                    if (tripArray.get(i).getAsJsonObject().get("message") != null) {
                                        tripValues.put("advice", tripArray.get(i).getAsJsonObject().get("message").getAsString());
                                    } else {
                                        tripValues.put("advice", "");
                                    }

                                    tripValues.put("advice_title", tripArray.get(i).getAsJsonObject().get("advice_title").getAsString());


                                    // Each point of interest carries LT, LN and Type strings. They
                                    // are collected as Poi objects and stored as one JSON array
                                    // string in the poi column. Two points give a two-element
                                    // array, and an empty map_poi gives [].
                                    JsonArray PoiArray = tripArray.get(i).getAsJsonObject().get("map_poi").getAsJsonArray();
                                    Log.i("syncAdapter", "SYNC ADAPTER trip poi: " + PoiArray.size() + " length");
                                    // counter counts parsed trips across all keys and is only used
                                    // in a log line.
                                    counter++;
                                    for (int j = 0; j < PoiArray.size(); j++) {

                                        Log.i("POI", "for trip " + tripArray.get(i).getAsJsonObject().get("serverTripId").getAsString());

                                        Poi poi = new Poi();
                                        poi.setLatitude(PoiArray.get(j).getAsJsonObject().get("LT").getAsString());
                                        poi.setLongitude(PoiArray.get(j).getAsJsonObject().get("LN").getAsString());
                                        poi.setType(PoiArray.get(j).getAsJsonObject().get("Type").getAsString());
                                        pois.add(poi);
                                    }
                                    tripValues.put("poi", new Gson().toJson(pois));


                                    tripValueList.add(tripValues);


                                }

                            }

                            Log.i(TAG, "counter sum" + counter);

                            //recuperer les trips of le user et filtré ceux qui ne sont pas dans la liste du serveur

                            List<Trip> oldTrip = SGDriveContentHelper.getTripsLight(mContentResolver);

                            Crashlytics.log(Log.DEBUG, TAG, "old trips count : " + oldTrip.size());

                            List<String> removeTrips = new ArrayList<>();

                            // Trips to delete are local server ids with no match in the reply.
                            // Example: local A and B against server B and C give A to delete; the
                            // next loop gives C to add; B stays as stored. Both loops compare
                            // every pair, so the work grows with local count times server count.
                            for (Trip trip : oldTrip) {
                                boolean isIn = false;
                                for (ContentValues newTrip : tripValueList) {
                                    if (newTrip.getAsString("server_trip_id").equals(trip.getServerTripId())) {
                                        isIn = true;
                                    }
                                }

                                if (!isIn) {
                                    removeTrips.add(trip.getServerTripId());
                                }
                            }

                            // enregistre la liste des trips a supprimer

                            Crashlytics.log(Log.DEBUG, TAG, "trips be to removed : " + removeTrips.size());

                            // enregistre les nouveak trip
                            List<String> newTrips = new ArrayList<>();
                            for (ContentValues newTrip : tripValueList) {
                                boolean isNew = true;
                                for (Trip trip : oldTrip) {
                                    if (newTrip.getAsString("server_trip_id").equals(trip.getServerTripId())) {
                                        isNew = false;
                                    }
                                }
                                if (isNew) {
                                    newTrips.add(newTrip.getAsString("server_trip_id"));
                                }
                            }
                            Crashlytics.log(Log.DEBUG, TAG, "trips be to added : " + newTrips.size());
                            List<ContentValues> newtripValueList = new ArrayList<>();

                            if (newTrips.size() > 0) {
                                // Rebuilds the insert list in reply order, keeping each parsed
                                // trip whose server id is in newTrips.
                                for (int valueIndex = 0; valueIndex < tripValueList.size(); valueIndex++) {
                                    if (tripValueList.get(valueIndex).getAsString("server_trip_id") != null) {

                                        for (int j = 0; j < newTrips.size(); j++) {
                                            if (tripValueList.get(valueIndex).getAsString("server_trip_id").equals(newTrips.get(j))) {
                                                newtripValueList.add(tripValueList.get(valueIndex));
                                            }
                                        }
                                    }
                                }
                            }
                            Crashlytics.log(Log.DEBUG, TAG, "new trips value list :  " + newtripValueList.size());

                            // supprimer ceux qui sont a supprimer

                            int rowImpacted = 0;

                            for (String tripId : removeTrips) {
                                String[] clauseDelete = new String[]{
                                        tripId
                                };
                                // Each removed trip is deleted by server_trip_id alone, with no
                                // user_id condition. The counts are summed only for the log.
                                rowImpacted += mContentResolver.delete(SGDriveContract.TripEntry.CONTENT_URI, "server_trip_id = ?", clauseDelete);
                            }

                            Crashlytics.log(Log.DEBUG, TAG, "Trips deleted " + rowImpacted + "rows");

                            // ajouter les nouveaux

                            // enregistrer dans la db en version bulkinsert

                            ContentValues[] arrayNewTrip = new ContentValues[newtripValueList.size()];
                            newtripValueList.toArray(arrayNewTrip);
                            Crashlytics.log(Log.DEBUG, TAG, "prepare to bulk insert for uri : " + SGDriveContract.TripEntry.CONTENT_URI);
                            ContentValues[][] SplittedValues = null;
                            rowImpacted = 0;
                            boolean isValuesSplitted = false;

                            // More than 100 new trips are split into batches of 100. 100 or fewer
                            // go into a single bulkInsert.
                            if (arrayNewTrip.length > 100) {
                                isValuesSplitted = true;
                                Crashlytics.log(Log.DEBUG, TAG, "value are going to be split");

                                // nbBatch is length/100 plus one. Example: 250 trips give three
                                // batches: [0,100), [100,200), and a last one of 250 - 200 = 50
                                // rows. Exactly 200 trips also give three batches, with an empty
                                // last one because howManyRecordToAdd is 0.
                                int nbBatch = (arrayNewTrip.length / 100) + 1;
                                SplittedValues = new ContentValues[nbBatch][];
                                for (int batchIndex = 0; batchIndex < nbBatch; batchIndex++) {
                                    if (batchIndex == (nbBatch - 1)) {

                                        int howManyRecordToAdd = arrayNewTrip.length - (batchIndex * 100);
                                        SplittedValues[batchIndex] = Arrays.copyOfRange(arrayNewTrip, batchIndex * 100, (batchIndex * 100) + howManyRecordToAdd);
                                    } else {
                                        SplittedValues[batchIndex] = Arrays.copyOfRange(arrayNewTrip, (batchIndex * 100), (batchIndex * 100) + 100);
                                    }
                                }
                            }


                            // Row counts from every batch are added up, so the check below
                            // compares the total with the number of new trips.
                            if (isValuesSplitted) {
                                for (int batchIndex = 0; batchIndex < SplittedValues.length; batchIndex++) {
                                    rowImpacted += mContentResolver.bulkInsert(SGDriveContract.TripEntry.CONTENT_URI, SplittedValues[batchIndex]);
                                }
                            } else {
                                rowImpacted = mContentResolver.bulkInsert(SGDriveContract.TripEntry.CONTENT_URI, arrayNewTrip);
                            }


                            Crashlytics.log(Log.DEBUG, TAG, "Trips added " + rowImpacted + "rows");
                            // The date moves only when at least one trip was inserted and the
                            // provider reported as many rows as were sent. With nothing new,
                            // rowImpacted is 0 and the stored date stays as it was, so the next
                            // syncTrip decides again from that older date.
                            if (rowImpacted > 0 && arrayNewTrip.length == rowImpacted) {
                                // mettre a jour la date du last sync trip sinon ne rien faire

                                updateLastUpdate(user);
                            }

                        }

                    }

                } catch (Exception e) {

                    Crashlytics.log(Log.ERROR, TAG, "getFullTrips failed : " + e.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (error != null && error.getResponse() != null) {
                    BaselineFailureResponse responseError = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);
                    if (responseError != null) {
                        Crashlytics.log(Log.ERROR, TAG, "syncTrip:" + responseError.getErrorId() + " => " + responseError.getApiErrorCode() + " - " + responseError.getMessage());
                    }
                }
            }

        });
        long heapSizeEnd = Runtime.getRuntime().totalMemory();
        Log.i(TAG, "heap size consummed : " + String.valueOf(heapSizeEnd - heapSizeStart));

    }


    /**
     * Asks the server only for trips from startDate on. It inserts those whose server id is not
     * stored yet and posts one notification per inserted trip. It deletes nothing and does not
     * update last_full_sync_trip, so successive light syncs keep requesting from the date of the
     * last full sync. Its failure callback is empty, so a failed request leaves no log line.
     */
    private void syncLightTrips(final BaselineUser user, String startDate) throws Exception {

        Log.d(TAG, "syncFullTrips light");

        BaselineGetTrips baselineGetTrips = new BaselineGetTrips();

        baselineGetTrips.setStartDate(startDate);

        BaselineClientHolder.getService().getTrips(baselineGetTrips, new Callback<Object>() {
            @Override
            public void success(Object result, Response response) {


                // Trip fields are mapped the same way as in syncFullTrips, with the same required
                // keys and the same Gson round trip.
                if (user != null) {

                    JsonObject jsonObject = null;
                    try {
                        // convertir json en String
                        String json = new Gson().toJson(result);
                        // convertir le String en JSonObject
                        jsonObject = new Gson().fromJson(json, JsonObject.class);
                    } catch (Exception exception) {

                    }
                    if (jsonObject != null) {

                        String[] projection = {"server_trip_id"};
                        String[] tripIdProjection = {"trip_id"};
                        String[] userArgs = {user.getUserId()};

                        // trier ma reponse en arraylist


                        List<ContentValues> tripValueList = new ArrayList<>();
                        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                            JsonArray tripArray = entry.getValue().getAsJsonArray();

                            for (int i = 0; i < tripArray.size(); i++) {
                                ArrayList<Poi> pois = new ArrayList<>();

                                ContentValues tripValues = new ContentValues();
                                tripValues.put("user_id", user.getUserId());

                                tripValues.put("start_time", tripArray.get(i).getAsJsonObject().get("startTime").getAsString());


                                tripValues.put("distance", Double.valueOf(tripArray.get(i).getAsJsonObject().get("distance").getAsDouble()));
                                tripValues.put("stop_time", tripArray.get(i).getAsJsonObject().get("endTime").getAsString());

                                tripValues.put("startLocation", tripArray.get(i).getAsJsonObject().get("startLocation").getAsString());
                                tripValues.put("endLocation", tripArray.get(i).getAsJsonObject().get("endLocation").getAsString());
                                tripValues.put("encoded_path", tripArray.get(i).getAsJsonObject().get("encoded_path").getAsString());
                                tripValues.put("acceleration", tripArray.get(i).getAsJsonObject().get("scoreAcceleration").getAsString());
                                tripValues.put("average", Double.valueOf(tripArray.get(i).getAsJsonObject().get("scoreAverage").getAsDouble()));
                                tripValues.put("braking", tripArray.get(i).getAsJsonObject().get("scoreBraking").getAsString());
                                tripValues.put("speed", tripArray.get(i).getAsJsonObject().get("scoreSpeed").getAsString());
                                tripValues.put("turn", tripArray.get(i).getAsJsonObject().get("scoreTurn").getAsString());
                                tripValues.put("device_trip_id", tripArray.get(i).getAsJsonObject().get("deviceTripId").getAsString());

                                String tripId = tripArray.get(i).getAsJsonObject().get("serverTripId").getAsString();
                                tripValues.put("server_trip_id", tripId);
                                // An absent global_weather is stored as "1" here, unlike the empty
                                // string in the full sync.
                                tripValues.put("weather_type", tripArray.get(i).getAsJsonObject().get("global_weather") == null ? "1" : tripArray.get(i).getAsJsonObject().get("global_weather").getAsString());

                                if (tripArray.get(i).getAsJsonObject().get("message") != null) {
                                    tripValues.put("advice", tripArray.get(i).getAsJsonObject().get("message").getAsString());
                                } else {
                                    tripValues.put("advice", "");
                                }

                                tripValues.put("advice_title", tripArray.get(i).getAsJsonObject().get("advice_title").getAsString());


                                JsonArray PoiArray = tripArray.get(i).getAsJsonObject().get("map_poi").getAsJsonArray();
                                for (int j = 0; j < PoiArray.size(); j++) {

                                    Log.i("POI", "for trip " + tripArray.get(i).getAsJsonObject().get("serverTripId").getAsString());

                                    Poi poi = new Poi();
                                    poi.setLatitude(PoiArray.get(j).getAsJsonObject().get("LT").getAsString());
                                    poi.setLongitude(PoiArray.get(j).getAsJsonObject().get("LN").getAsString());
                                    poi.setType(PoiArray.get(j).getAsJsonObject().get("Type").getAsString());
                                    pois.add(poi);
                                }
                                tripValues.put("poi", new Gson().toJson(pois));


                                tripValueList.add(tripValues);


                            }

                        }

                        //recuperer les trips of le user et filtré ceux qui ne sont pas dans la liste du serveur

                        List<Trip> oldTrip = SGDriveContentHelper.getTripsLight(mContentResolver);

                        // A trip counts as new when no local trip has the same server_trip_id.
                        // Trips already stored are neither updated nor notified again.
                        List<String> newTrips = new ArrayList<>();
                        for (ContentValues newTrip : tripValueList) {
                            boolean isNew = true;
                            for (Trip trip : oldTrip) {
                                if (newTrip.getAsString("server_trip_id").equals(trip.getServerTripId())) {
                                    isNew = false;
                                }
                            }
                            if (isNew) {
                                newTrips.add(newTrip.getAsString("server_trip_id"));
                            }
                        }

                        // enregistre la liste des nouveaux trajets
                        List<ContentValues> newtripValueList = new ArrayList<>();
                        if (newTrips.size() > 0) {
                            for (int i = 0; i < tripValueList.size(); i++) {
                                if (tripValueList.get(i).getAsString("server_trip_id") != null) {

                                    for (int j = 0; j < newTrips.size(); j++) {
                                        if (tripValueList.get(i).getAsString("server_trip_id").equals(newTrips.get(j))) {
                                            newtripValueList.add(tripValueList.get(i));
                                            // Each notification is posted while the list is built,
                                            // before bulkInsert runs, so it appears even if the
                                            // insert below stores fewer rows.
                                            showNewtripNotification(context, tripValueList.get(i));
                                        }
                                    }
                                }
                            }
                        }

                        // enregistrer dans la db en version bulkinsert

                        ContentValues[] arrayNewTrip = new ContentValues[newtripValueList.size()];
                        newtripValueList.toArray(arrayNewTrip);


                        // All new trips go into one bulkInsert without batching. When nothing is
                        // new, a zero-length array is passed.
                        int rowImpacted = mContentResolver.bulkInsert(SGDriveContract.TripEntry.CONTENT_URI, arrayNewTrip);
                        Crashlytics.log(Log.INFO, TAG, "Trips added " + rowImpacted + "rows");

                        Crashlytics.log(Log.INFO, TAG, "Trips deleted " + rowImpacted + "rows");


                    }

                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }


    /**
     * Posts a notification for one trip's ContentValues, showing its distance and average score,
     * which opens RootActivity when tapped. The values must contain distance and average: a
     * missing key makes getAsDouble return null, and the unboxing into double throws.
     */
    public void showNewtripNotification(Context context, ContentValues trip) {


        double distance = trip.getAsDouble("distance");
        double score = trip.getAsDouble("average");

        // The text reads "distance : <distance> km - score : <score>/100", with both numbers
        // passed through doulbeNoDecimalFormater.
        String distanceFormated = SGDriveUtils.doulbeNoDecimalFormater.format(distance);
        String scoreFormated = SGDriveUtils.doulbeNoDecimalFormater.format(score);

        Intent showIntent = new Intent(context, RootActivity.class);
        // CLEAR_TOP with SINGLE_TOP clears any activities above an existing RootActivity and
        // reuses it, instead of stacking a new instance.
        showIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and no flags give every new-trip notification the same PendingIntent for
        // this intent. The intent carries no trip data, so they all open the same screen.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, showIntent, 0);

        String title = "Nouveau trajet";

        // Define the notification settings.
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                .setColor(context.getResources().getColor(R.color.blue))
                .setContentTitle(title)
                .setContentText("distance : " + distanceFormated + " km" + " - " + "score : " + scoreFormated + "/100")
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.triphistory_icon);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mNotifyBuilder.build();

        // The id is the current time in milliseconds cast to int, keeping only its low 32 bits.
        // Notifications posted in different milliseconds get different ids and do not replace each
        // other.
        notificationManager.notify((int) System.currentTimeMillis(), notification);

    }


    /**
     * Replaces the user's timeline events with the server's history from a fixed start date. The
     * callback deletes the user's timeline rows and parses the reply as a JSON array. It keeps
     * only events of four categories, with their extra information fields, and inserts or updates
     * each one by its id.
     */
    private void syncTimeline() throws Exception {

        Crashlytics.log(Log.INFO, "fullSync", "syncTimeline started");
        // The start date is a constant, so each run requests the whole history from that day on,
        // not just changes since the last sync.
        String dateToSend = "2015-01-01";
        BaselineUserHistoryRequest content = new BaselineUserHistoryRequest();
        content.setStartDate(dateToSend);
        BaselineClientHolder.getService().getUserHistory(content, new Callback<Object>() {
            @Override
            public void success(Object result, Response response) {
                // The logged user is read inside the callback. Without one, the reply is ignored
                // and no rows are deleted.
                BaselineUser user = SGDriveContentHelper.getLoggedUser(getContext().getContentResolver());
                if (user != null) {
                    // on efface de la DB tous les evènements ayant l'user id
                    String[] timelineClause = new String[]{
                            user.getUserId()
                    };
                    // The delete runs before the reply is parsed. A reply that fails to parse as
                    // an array leaves this user with no timeline rows until a later successful
                    // run.
                    mContentResolver.delete(SGDriveContract.TimelineEntry.CONTENT_URI, "user_id = ?", timelineClause);

                    JsonArray mainArray = null;
                    try {
                        // convertir json en String
                        String json = new Gson().toJson(result);
                        // convertir le String en JsonArray
                        mainArray = new Gson().fromJson(json, JsonArray.class);
                    } catch (Exception exception) {

                    }


                    if (mainArray != null) {

                        // projection pour vérifier si l'event existe déjà dans la bdd
                        String[] projection = {
                                "id"
                        };

                        List<ContentValues> cvsTimelineToInsert = new ArrayList<>();

                        // boucle sur chaque event
                        for (int i = 0; i < mainArray.size(); i++) {
                            boolean qualifiedToBeAdded = false;
                            JsonObject element = mainArray.get(i).getAsJsonObject();

                            String id = element.get("id").getAsString();
                            String date = element.get("date").getAsString();
                            String time = element.get("time").getAsString();
                            String userId = element.get("user_id").getAsString();
                            String category = element.get("category").getAsString();
                            // points_obtained is optional and defaults to "0". It is stored as a
                            // string.
                            String points = "0";

                            if (element.get("points_obtained") != null) {
                                points = element.get("points_obtained").getAsString();
                            }


                            // creation d'un contentvalue par event
                            ContentValues timelineValues = new ContentValues();
                            timelineValues.put("id", id);
                            timelineValues.put("date", date);
                            timelineValues.put("time", time);
                            timelineValues.put("user_id", userId);
                            timelineValues.put("category", category);
                            timelineValues.put("points_obtained", points);

                            // Each kept category adds its own fields from the information object.
                            // won_badge adds achievement_tag, level_upgraded adds level_obtained
                            // as an int, and both share categories add shared_data and share_on,
                            // the latter from the server's shared_on.
                            if ("won_badge".equals(category)) {
                                qualifiedToBeAdded = true;
                                JsonObject information = element.get("information").getAsJsonObject();
                                String achievementTag = information.get("achievement_tag").getAsString();

                                timelineValues.put("achievement_tag", achievementTag);
                            } else if ("level_upgraded".equals(category)) {
                                qualifiedToBeAdded = true;
                                JsonObject information = element.get("information").getAsJsonObject();
                                int level = information.get("level_obtained").getAsInt();

                                timelineValues.put("level_obtained", level);
                            } else if ("trip_share".equals(category)) {
                                // A trip_share event without an information object is skipped,
                                // before it is marked as qualified.
                                if (element.get("information") == null) {
                                    continue;
                                }
                                qualifiedToBeAdded = true;
                                JsonObject information = element.get("information").getAsJsonObject();
                                String shareOn = information.get("shared_on").getAsString();
                                String sharedData = information.get("shared_data").getAsString();

                                timelineValues.put("shared_data", sharedData);
                                timelineValues.put("share_on", shareOn);
                            } else if ("home_share".equals(category)) {
                                qualifiedToBeAdded = true;
                                JsonObject information = element.get("information").getAsJsonObject();
                                String shareOn = information.get("shared_on").getAsString();
                                String sharedData = information.get("shared_data").getAsString();
                                timelineValues.put("shared_data", sharedData);
                                timelineValues.put("share_on", shareOn);
                            } else {
                                Crashlytics.log(Log.INFO, "SGDriveSyncAdapter", "No matching category :" + category);
                            }

                            // Events of any other category were only logged, and they are skipped
                            // here without reaching the table.
                            if (!qualifiedToBeAdded) {
                                continue;
                            }


                            String[] clauseId = new String[]{
                                    id
                            };
                            Cursor cursor = null;
                            try {

                                // Looks up the event id before writing. This user's rows were
                                // cleared above, so a row is found only when it holds this id
                                // under another user_id or was inserted earlier in this same loop.
                                // A query error is printed and that event is skipped.
                                cursor = mContentResolver.query(SGDriveContract.TimelineEntry.CONTENT_URI, projection, "id = ?", clauseId, "");
                                if (cursor == null || cursor.getCount() == 0) {
                                    mContentResolver.insert(SGDriveContract.TimelineEntry.CONTENT_URI, timelineValues);
                                } else {
                                    mContentResolver.update(SGDriveContract.TimelineEntry.CONTENT_URI, timelineValues, "id = ?", clauseId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }

                    }


                }

            }

            @Override
            public void failure(RetrofitError error) {

                if (error != null && error.getResponse() != null) {
                    BaselineFailureResponse responseError = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);
                    if (responseError != null) {
                        Crashlytics.log(Log.ERROR, TAG, "synTimeline:" + responseError.getErrorId() + " => " + responseError.getApiErrorCode() + " - " + responseError.getMessage());
                    }
                }
            }

        });


        Crashlytics.log(Log.INFO, "fullSync", "syncTimeline ended");

    }

    /**
     * Downloads the user's aggregate score and keeps one score row per user. The row is inserted
     * when none exists for the user id, otherwise updated in place. The provider query only tests
     * for existence; its projected column is not read.
     */
    private void syncScore() throws Exception {

        Crashlytics.log(Log.INFO, "fullSync", "syncScore started");
        //attempt score sync
        BaselineClientHolder.getService().getScore(new Callback<BaselineScoreResponse>() {

            @Override
            public void success(BaselineScoreResponse baselineScoreResponse, Response response) {
                // Without a logged user, the reply is dropped after a debug line.
                BaselineUser user = SGDriveContentHelper.getLoggedUser(mContentResolver);

                // si pas de user, rien a faire
                if (user == null) {
                    Crashlytics.log(Log.DEBUG, TAG, "sync Score without user logged in");
                    return;
                }
                // preparation de la vérification d'existance de la donnée dans la base
                Cursor cursor = null;
                String[] projection = {
                        "acceleration"
                };
                String[] args = new String[]{
                        user.getUserId()
                };


                try {

                    cursor = mContentResolver.query(SGDriveContract.ScoreEntry.CONTENT_URI, projection, "user_id = ?", args, "");
                    // construction des contentValues
                    ContentValues values = new ContentValues();

                    // date de début
                    values.put("start_date", baselineScoreResponse.getStart());
                    values.put("end_date", baselineScoreResponse.getEnd());


                    // score accel
                    values.put("acceleration", baselineScoreResponse.getScoreAcceleration());

                    // score freine
                    values.put("break", baselineScoreResponse.getScoreBraking());

                    // score turn
                    values.put("turn", baselineScoreResponse.getScoreTurn());

                    // score vitesse
                    values.put("speed", baselineScoreResponse.getScoreSpeed());

                    // score global
                    values.put("global", baselineScoreResponse.getScoreAverage());
                    // vitesse moyenne
                    values.put("average_speed", baselineScoreResponse.getScoreSpeed());

                    // distance
                    values.put("nb_km", baselineScoreResponse.getDistance());
                    values.put("nb_trip", baselineScoreResponse.getTotalTripCount());


                    // rowImpacted starts at -1, so a null Uri from insert leaves it below 1 and is
                    // reported as not updated.
                    int rowImpacted = -1;

                    // si il n'y a pas d'élément dans la requetre, inserer seulement
                    if (cursor == null || cursor.getCount() == 0) {
                        // user_id is added only for the insert, since the update already selects
                        // the row by it.
                        values.put("user_id", user.getUserId());

                        Uri uriReturn = mContentResolver.insert(SGDriveContract.ScoreEntry.CONTENT_URI, values);
                        if (uriReturn != null) {
                            rowImpacted = 1;
                        }
                    } else {
                        rowImpacted = mContentResolver.update(SGDriveContract.ScoreEntry.CONTENT_URI, values, "user_id = ?", args);
                    }

                    if (rowImpacted > 0) {
                        Crashlytics.log(Log.DEBUG, TAG, "Score updated");
                        return;
                    } else {
                        Crashlytics.log(Log.ERROR, TAG, "Score not updated !");

                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }

                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (error != null && error.getResponse() != null) {
                    BaselineFailureResponse responseError = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);
                    if (responseError != null) {
                        Crashlytics.log(Log.ERROR, TAG, "getScore:" + responseError.getErrorId() + " => " + responseError.getApiErrorCode() + " - " + responseError.getMessage());
                    }
                }

            }
        });

        Crashlytics.log(Log.INFO, "fullSync", "syncScore ended");

    }


    /**
     * Replaces the user's achievement rows with the server's list. All of the user's rows are
     * deleted first, and entries missing the user achievement, the achievement or its category are
     * skipped. Each remaining entry is updated in place if a row with its user-achievement id
     * still exists, otherwise queued for one bulkInsert at the end. The log reports the total of
     * updated and inserted rows.
     */
    private void syncBadges() throws Exception {

        Crashlytics.log(Log.INFO, TAG, "syncBadges started");

        BaselineClientHolder.getService().getAchievementList(new Callback<ArrayList<BaselineAchievementListResponse>>() {
            @Override
            public void success(ArrayList<BaselineAchievementListResponse> baselineAchievementListResponses, Response response) {
                BaselineUser user = SGDriveContentHelper.getLoggedUser(mContentResolver);
                if (user != null) {
                    String[] projection = {
                            "id"
                    };

                    String[] clause = new String[]{
                            user.getUserId()
                    };

                    // Because the delete comes first, most entries find no row and go to the bulk
                    // list. The update path finds only rows whose id survives under another
                    // user_id.
                    int delete = mContentResolver.delete(SGDriveContract.AchievementEntry.CONTENT_URI, "user_id = ?", clause);


                    // indique le nombre d'éliment mis a jour
                    int rowImpacted = 0;

                    if (user != null) {


                        List<ContentValues> valueList = new ArrayList<>();
                        for (int i = 0; i < baselineAchievementListResponses.size(); i++) {

                            // Example: an entry whose achievement has no category is skipped
                            // entirely and does not count toward rowImpacted.
                            if (baselineAchievementListResponses.get(i) == null || baselineAchievementListResponses.get(i).getUserAchievement() == null || baselineAchievementListResponses.get(i).getAchievement() == null || baselineAchievementListResponses.get(i).getAchievement().getCategory() == null) {
                                continue;
                            }
                            // preparation des datas

                            ContentValues values = new ContentValues();
                            values.put("user_id", user.getUserId());
                            values.put("id", baselineAchievementListResponses.get(i).getUserAchievement().getId());
                            values.put("achievement_id", baselineAchievementListResponses.get(i).getAchievement().getId());
                            values.put("achievement_type_id", baselineAchievementListResponses.get(i).getAchievement().getAchievementTypeId());
                            values.put("category", baselineAchievementListResponses.get(i).getAchievement().getCategory().getName());
                            values.put("category_id", baselineAchievementListResponses.get(i).getAchievement().getCategoryId());

                            values.put("description", baselineAchievementListResponses.get(i).getAchievement().getDescription());
                            values.put("description", baselineAchievementListResponses.get(i).getAchievement().getDescription());
                            values.put("progress", baselineAchievementListResponses.get(i).getUserAchievement().getProgress());
                            values.put("tag", baselineAchievementListResponses.get(i).getAchievement().getTag());
                            values.put("name", baselineAchievementListResponses.get(i).getAchievement().getName());

                            values.put("order_number", Integer.valueOf(baselineAchievementListResponses.get(i).getAchievement().getOrderNumber()));


                            String[] args = new String[]{
                                    baselineAchievementListResponses.get(i).getUserAchievement().getId()
                            };

                            // On vérifie si le badge existe déjà
                            Cursor cursor = null;
                            try {
                                // A query error is printed, and that entry is neither updated nor
                                // queued.
                                cursor = mContentResolver.query(SGDriveContract.AchievementEntry.CONTENT_URI, projection, "id = ?", args, "");
                                if (cursor == null || cursor.getCount() == 0) {
                                    // mettre un array de contentvalues a jour ( contentvaluesbulk )
                                    valueList.add(values);
                                } else {
                                    mContentResolver.update(SGDriveContract.AchievementEntry.CONTENT_URI, values, "id = ?", args);
                                    Crashlytics.log(Log.DEBUG, "badge", "1 badge updated: " + values.getAsString("id") + " label : " + values.getAsString("name"));
                                    rowImpacted++;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }


                        }

                        if (valueList.size() > 0) {
                            // enregistrer en version bulkinsert

                            ContentValues[] arrayToAdd = new ContentValues[valueList.size()];
                            valueList.toArray(arrayToAdd);
                            // bulkInsert runs only when something is queued. Its returned count is
                            // added to the per-entry updates.
                            rowImpacted += mContentResolver.bulkInsert(SGDriveContract.AchievementEntry.CONTENT_URI, arrayToAdd);

                        }


                        // An empty or fully skipped list leaves rowImpacted at 0. That is logged
                        // as an error after the user's rows have already been deleted.
                        if (rowImpacted > 0) {
                            Crashlytics.log(Log.DEBUG, TAG, "badge updated " + rowImpacted + "rows");

                            return;
                        } else {
                            Crashlytics.log(Log.ERROR, TAG, "badge not updated !");

                            return;
                        }
                    }

                }

            }

            @Override
            public void failure(RetrofitError error) {
                if (error != null && error.getResponse() != null) {
                    BaselineFailureResponse responseError = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);
                    if (responseError != null) {

                        Crashlytics.log(Log.ERROR, TAG, "syncBadges:" + responseError.getErrorId() + " => " + responseError.getApiErrorCode() + " - " + responseError.getMessage());

                    }
                }
            }
        });

        Crashlytics.log(Log.INFO, TAG, "syncBadges ended");


    }


    /**
     * Replaces the whole contest table with the server's list. When a user is logged in and the
     * list is non-null, every contest row is deleted and the list is written back with one
     * bulkInsert. A failed request is only logged.
     */
    private void syncContests() throws Exception {

        Crashlytics.log(Log.INFO, TAG, "syncContests started");

        final ArrayList<String> contestIds = new ArrayList<>();
        // effectuer la requete au WS pour récupérer la liste des concours

        BaselineClientHolder.getService().contests(new Callback<ArrayList<BaselineContestsResponse>>() {
            @Override
            public void success(ArrayList<BaselineContestsResponse> baselineContestsResponseArrayList, Response response) {

                BaselineUser user = SGDriveContentHelper.getLoggedUser(mContentResolver);
                String[] projection = {
                        "id"
                };

                if (user != null && baselineContestsResponseArrayList != null) {
                    ArrayList<ContentValues> valuesList = new ArrayList<>();

                    // A null selection deletes every row in the table, not just rows for the
                    // logged user.
                    int deleted = mContentResolver.delete(SGDriveContract.ContestEntry.CONTENT_URI, null, null);

                    // Numeric fields are boxed with Integer.valueOf or Float.valueOf, so
                    // ContentValues takes the matching typed put.
                    for (int i = 0; i < baselineContestsResponseArrayList.size(); i++) {
                        ContentValues values = new ContentValues();

                        values.put("id", baselineContestsResponseArrayList.get(i).getId());
                        values.put("created", baselineContestsResponseArrayList.get(i).getCreated());
                        values.put("modified", baselineContestsResponseArrayList.get(i).getModified());
                        values.put("status", baselineContestsResponseArrayList.get(i).getStatus());
                        values.put("contest_name", baselineContestsResponseArrayList.get(i).getContestName());
                        values.put("no_of_winners", Integer.valueOf(baselineContestsResponseArrayList.get(i).getNoOfWinners()));
                        values.put("points_to_qualify", Integer.valueOf(baselineContestsResponseArrayList.get(i).getPointsToQualify()));
                        values.put("total_kms", Float.valueOf(baselineContestsResponseArrayList.get(i).getTotalKms()));
                        values.put("total_users", Integer.valueOf(baselineContestsResponseArrayList.get(i).getTotalUsers()));
                        values.put("start_date", baselineContestsResponseArrayList.get(i).getStartDate());
                        values.put("active_users", Integer.valueOf(baselineContestsResponseArrayList.get(i).getActiveUsers()));
                        values.put("end_date", baselineContestsResponseArrayList.get(i).getEndDate());

                        valuesList.add(values);
                        contestIds.add(baselineContestsResponseArrayList.get(i).getId());


                    }

                    // enregistrer en version bulkinsert

                    ContentValues[] arrayToAdd = new ContentValues[valuesList.size()];
                    valuesList.toArray(arrayToAdd);
                    // An empty list still reaches bulkInsert as a zero-length array, which leaves
                    // the table empty after the delete above.
                    int rowUpdated = mContentResolver.bulkInsert(SGDriveContract.ContestEntry.CONTENT_URI, arrayToAdd);

                }

            }

            @Override
            public void failure(RetrofitError error) {

                Crashlytics.log(Log.ERROR, TAG, "Failed to sync Contest");

            }
        });
        Crashlytics.log(Log.INFO, TAG, "syncContests finished");

    }


    /**
     * Replaces stored translation strings culture by culture. The reply maps each culture to a map
     * of key to text. For each culture, rows with that culture are deleted and the new key-value
     * pairs are bulk inserted. A culture absent from the reply keeps its old rows.
     */
    private void syncLocales() throws Exception {
        Crashlytics.log(Log.INFO, "fullSync", "syncLocales started");
        BaselineClientHolder.getService().getLocales(new Callback<Object>() {
            @Override
            public void success(Object result, Response response) {


                // Gson decodes an untyped JSON object into a LinkedTreeMap, which this cast relies
                // on. A null reply is logged and ends the sync.
                LinkedTreeMap jObject = (LinkedTreeMap) result;
                if (jObject == null) {
                    Crashlytics.log(Log.ERROR, TAG, "syncLocales failed due to null returns from ws");
                    return;
                }
                // recuperer les culture de jobject
                // parcourir les cultures et pour chaque culture la texte de la culture

                Iterator<Map.Entry<String, LinkedTreeMap>> languages = jObject
                        .entrySet().iterator();
                while (languages.hasNext()) {
                    // Each culture has its own try, so an error in one culture is swallowed and
                    // the loop moves on to the next.
                    try {
                        Map.Entry<String, LinkedTreeMap> languageEntry = languages.next();
                        String language = languageEntry.getKey();

                        LinkedTreeMap table = languageEntry.getValue();

                        // delete all from locales table where culture = $culture
                        String[] clauseDelete = new String[]{
                                language
                        };
                        // The delete comes before the new rows are built. A culture whose entries
                        // fail partway loses its old rows and gains none.
                        mContentResolver.delete(SGDriveContract.LocalesEntry.CONTENT_URI, "culture = ?", clauseDelete);
                        // on ajoute les nouvelles données
                        List<ContentValues> valueList = new ArrayList<>();
                        Iterator<Map.Entry<String, String>> keys = table.entrySet()
                                .iterator();
                        while (keys.hasNext()) {
                            Map.Entry<String, String> entry = keys.next();


                            ContentValues values = new ContentValues();
                            values.put("culture", language);
                            // Example: a culture with keys hello and bye produces two rows, one
                            // per key, each holding the culture, the key and its text.
                            values.put("key", entry.getKey());
                            values.put("value", entry.getValue());
                            valueList.add(values);


                        }


                        // A culture with no keys has its rows deleted and nothing inserted.
                        if (valueList.size() > 0) {
                            // enregistrer en version bulkinsert

                            ContentValues[] arrayToAdd = new ContentValues[valueList.size()];
                            valueList.toArray(arrayToAdd);
                            int rowIpacted = mContentResolver.bulkInsert(SGDriveContract.LocalesEntry.CONTENT_URI, arrayToAdd);
                        }


                    } catch (Throwable throwable) {

                    }


                }

            }

            @Override
            public void failure(RetrofitError error) {

                if (error != null && error.getResponse() != null) {
                    BaselineFailureResponse responseError = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);
                    if (responseError != null) {
                        Crashlytics.log(Log.ERROR, TAG, "syncLocales:" + responseError.getErrorId() + " => " + responseError.getApiErrorCode() + " - " + responseError.getMessage());
                    }
                }
            }

    });


        // Logged once the request is enqueued, before any culture is written.
        Crashlytics.log(Log.INFO, "fullSync", "syncLocales ended");

}


    }
