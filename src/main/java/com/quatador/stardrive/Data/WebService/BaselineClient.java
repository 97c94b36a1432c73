/*
 * Retrofit 1 builds the implementation of this interface, and each method maps to one HTTP call.
 * Every method is void with a Callback, so calls run asynchronously; the parsed body goes to
 * success and errors go to failure. Request bodies are the model classes serialized by Gson. Calls
 * whose answer type is Object get Gson's generic tree of maps, lists, strings and Double numbers,
 * so callers must pull keys out by hand.
 */
package com.quatador.stardrive.Data.WebService;

import com.quatador.stardrive.Data.Model.BaselineAchievementListResponse;
import com.quatador.stardrive.Data.Model.BaselineContestRankingRequest;
import com.quatador.stardrive.Data.Model.BaselineContestRankingResponse;
import com.quatador.stardrive.Data.Model.BaselineContestsResponse;
import com.quatador.stardrive.Data.Model.BaselineDeleteUserRequest;
import com.quatador.stardrive.Data.Model.BaselineExternalAppLoginRequest;
import com.quatador.stardrive.Data.Model.BaselineExternalAppLoginResponse;
import com.quatador.stardrive.Data.Model.BaselineGetConsentSuccessResponse;
import com.quatador.stardrive.Data.Model.BaselineGetTrips;
import com.quatador.stardrive.Data.Model.BaselineModifyPasswordRequest;
import com.quatador.stardrive.Data.Model.BaselinePersonalProfileRequest;
import com.quatador.stardrive.Data.Model.BaselineSaveProfileRequest;
import com.quatador.stardrive.Data.Model.BaselineScoreResponse;
import com.quatador.stardrive.Data.Model.BaselineSocialShare;
import com.quatador.stardrive.Data.Model.BaselineTripAnonymiserRequest;
import com.quatador.stardrive.Data.Model.BaselineUserCurrentLeagueResponse;
import com.quatador.stardrive.Data.Model.BaselineUserHistoryRequest;
import com.quatador.stardrive.Data.Model.BaselineUserStatusChampionshipRequest;
import com.quatador.stardrive.Data.Response.BaselineGetGeneraleProfileSuccessResponse;
import com.quatador.stardrive.Data.Response.BaselineGetProfileSuccessResponse;
import com.quatador.stardrive.Data.Response.BaselineRequestUserEnvelope;
import com.quatador.stardrive.Data.Response.BaselineSuccessResponse;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;

/**
 * The backend's calls, below the base URL SgdriveApplication.CurrentEnvironnement. Every call but
 * login, loginFacebook, getLocales and the documents needs the credentials BaselineClientHolder
 * holds. A failed call answers with the body BaselineFailureResponse reads.
 */
public interface BaselineClient {

    /**
     * Posts the envelope wrapping a BaselineUser; only the fields set on that user, such as email
     * and password, carry data.
     */
    @POST("/login")
    void login(@Body BaselineRequestUserEnvelope user, Callback<BaselineSuccessResponse> callback);

    /**
     * The answer's display name arrives under the key display_name, unlike login's displayName.
     */
    @POST("/loginFacebook")
    void loginFacebook(@Body BaselineExternalAppLoginRequest request, Callback<BaselineExternalAppLoginResponse> callback);

    /**
     * Typed Object, so any body the server sends is accepted without a model.
     */
    @GET("/logout")
    void logout(Callback<Object> callback);

    /**
     * The user arrives nested under the key user.
     */
    @GET("/user/profile")
    void getProfile(Callback<BaselineGetProfileSuccessResponse> callback);

    /** Answers {"PersonalProfile":{"city_name","postal_code","country"}}. */
    @GET("/user/personalProfile")
    void getPersonalProfile(Callback<Object> callback);

    /**
     * Sends city, postal code and country built from a BaselineUser, whose departement goes out as
     * city_name.
     */
    @PUT("/user/personalProfile")
    void setPersonalProfile(@Body BaselinePersonalProfileRequest request, Callback<BaselineSuccessResponse> callback);

    @GET("/user/generalProfile")
    void getGeneralProfile(Callback<BaselineGetGeneraleProfileSuccessResponse> callback);

    /**
     * Reuses the get answer's class as the body. Only generalProfile has a setter, so the user
     * part stays null.
     */
    @PUT("/user/generalProfile")
    void setGeneralProfile(@Body BaselineGetGeneraleProfileSuccessResponse request, Callback<BaselineSuccessResponse> callback);

    /** Stores the profile metadata that getGeneralProfile answers as user.metadata. */
    @PUT("/user/metadata")
    void saveProfile(@Body BaselineSaveProfileRequest request, Callback<Object> callback);

    /**
     * The same class serves as body and answer; the status is 1 to take part and 0 not to.
     */
    @GET("/user/championshipStatus")
    void getUserStatusChampionship(Callback<BaselineUserStatusChampionshipRequest> callback);

    @PUT("/user/championshipStatus")
    void setUserStatusChampionship(@Body BaselineUserStatusChampionshipRequest request, Callback<BaselineUserStatusChampionshipRequest> callback);

    @GET("/user/currentLeague")
    void getUserCurrentLeagues(Callback<BaselineUserCurrentLeagueResponse> callback);

    @GET("/user/score")
    void getScore(Callback<BaselineScoreResponse> callback);

    /**
     * The JSON array answer is parsed straight into an ArrayList of entries.
     */
    @GET("/user/achievements")
    void getAchievementList(Callback<ArrayList<BaselineAchievementListResponse>> callback);

    /** Answers a JSON array of events: {id, date, time, user_id, category, points_obtained, information}. */
    @POST("/user/history")
    void getUserHistory(@Body BaselineUserHistoryRequest request, Callback<Object> callback);

    /**
     * A POST, not a DELETE, with the user id carried in the body.
     */
    @POST("/user/delete")
    void deleteUser(@Body BaselineDeleteUserRequest request, Callback<BaselineSuccessResponse> callback);

    /**
     * The old and new password travel in the POST body, not in the URL.
     */
    @POST("/user/password")
    void modifyPassword(@Body BaselineModifyPasswordRequest request, Callback<Object> callback);

    /** Answers {"trips":[trip…]} with all the user's trips. */
    @GET("/trips")
    void getTrips(Callback<Object> callback);

    /** Answers {"trips":[trip…]} with the user's trips started on or after the start date. */
    @POST("/trips")
    void getTrips(@Body BaselineGetTrips request, Callback<Object> callback);

    @POST("/trips/anonymise")
    void tripAnonymiser(@Body BaselineTripAnonymiserRequest request, Callback<Object> callback);

    /**
     * Answers a JSON array, read into one entry per contest.
     */
    @GET("/contests")
    void contests(Callback<ArrayList<BaselineContestsResponse>> callback);

    /**
     * Posts which contest to rank and answers an array of ranking rows.
     */
    @POST("/contests/ranking")
    void getContestRanking(@Body BaselineContestRankingRequest request, Callback<ArrayList<BaselineContestRankingResponse>> callback);

    /**
     * Its answer is read with the contest model.
     */
    @POST("/socialShare")
    void socialShare(@Body BaselineSocialShare request, Callback<BaselineContestsResponse> callback);

    /** Answers {culture:{key:text}}. */
    @GET("/locales")
    void getLocales(Callback<Object> callback);

    /**
     * The FAQ, confidentiality and rules calls share one answer type. Only the fr-CA key is
     * mapped, so Gson skips every other culture's text.
     */
    @GET("/documents/faq")
    void getFaq(Callback<BaselineGetConsentSuccessResponse> callback);

    @GET("/documents/confidentiality")
    void getConfidentiality(Callback<BaselineGetConsentSuccessResponse> callback);

    @GET("/documents/rules")
    void getRules(Callback<BaselineGetConsentSuccessResponse> callback);
}
