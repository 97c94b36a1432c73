package com.quatador.stardrive.Data.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatador.stardrive.Data.Model.BaselineAchievementListResponse;
import com.quatador.stardrive.Data.Model.BaselineContestRankingRequest;
import com.quatador.stardrive.Data.Model.BaselineContestRankingResponse;
import com.quatador.stardrive.Data.Model.BaselineContestsResponse;
import com.quatador.stardrive.Data.Model.BaselineDeleteUserRequest;
import com.quatador.stardrive.Data.Model.BaselineExternalAppLoginRequest;
import com.quatador.stardrive.Data.Model.BaselineExternalAppLoginResponse;
import com.quatador.stardrive.Data.Model.BaselineGeneralProfileResponse;
import com.quatador.stardrive.Data.Model.BaselineGetConsentSuccessResponse;
import com.quatador.stardrive.Data.Model.BaselineGetTrips;
import com.quatador.stardrive.Data.Model.BaselineModifyPasswordRequest;
import com.quatador.stardrive.Data.Model.BaselinePersonalProfileRequest;
import com.quatador.stardrive.Data.Model.BaselineSaveProfileRequest;
import com.quatador.stardrive.Data.Model.BaselineScoreResponse;
import com.quatador.stardrive.Data.Model.BaselineSocialShare;
import com.quatador.stardrive.Data.Model.BaselineTripAnonymiserRequest;
import com.quatador.stardrive.Data.Model.BaselineUser;
import com.quatador.stardrive.Data.Model.BaselineUserCurrentLeagueResponse;
import com.quatador.stardrive.Data.Model.BaselineUserHistoryRequest;
import com.quatador.stardrive.Data.Model.BaselineUserStatusChampionshipRequest;
import com.quatador.stardrive.Data.Model.LoginFacebook;
import com.quatador.stardrive.Data.Response.BaselineFailureResponse;
import com.quatador.stardrive.Data.Response.BaselineGetGeneraleProfileSuccessResponse;
import com.quatador.stardrive.Data.Response.BaselineGetProfileSuccessResponse;
import com.quatador.stardrive.Data.Response.BaselineRequestUserEnvelope;
import com.quatador.stardrive.Data.Response.BaselineSuccessResponse;
import com.quatador.stardrive.Harness;
import com.quatador.stardrive.Tools.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import backend.BackendServer;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Each group of BaselineClient calls against the backend stand-in, through BaselineClientHolder. */
@RunWith(RobolectricTestRunner.class)
public class BaselineClientTest {

    private BackendServer server;
    private final BaselineClient api = BaselineClientHolder.getService();

    @Before
    public void setUp() throws Exception {
        server = Harness.backend();
        BaselineClientHolder.setCredentialsPassword("pilote@example.com", "Pilote2024");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Makes the call and runs the main looper, where Retrofit delivers, until it answers. */
    @SuppressWarnings("unchecked")
    private <T> T call(Consumer<Callback<T>> request) {
        final Object[] result = new Object[1];
        final boolean[] done = {false};
        request.accept(new Callback<T>() {
            public void success(T t, Response response) {
                result[0] = t;
                done[0] = true;
            }

            public void failure(RetrofitError error) {
                result[0] = error;
                done[0] = true;
            }
        });
        for (long end = System.currentTimeMillis() + 10000; !done[0] && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("no answer", done[0]);
        if (result[0] instanceof RetrofitError) {
            throw (RetrofitError) result[0];
        }
        return (T) result[0];
    }

    /** The error code a failed call's callers read from its body. */
    private int failureCode(Runnable call) {
        try {
            call.run();
        } catch (RetrofitError error) {
            BaselineFailureResponse failure = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);
            return failure.getApiErrorCode();
        }
        throw new AssertionError("the call succeeded");
    }

    private BaselineSuccessResponse login(String email, String password) {
        BaselineUser user = new BaselineUser();
        user.setEmail(email);
        user.setPassword(password);
        return this.<BaselineSuccessResponse>call(cb -> api.login(new BaselineRequestUserEnvelope(user), cb));
    }

    private JsonObject json(Object untyped) {
        return new Gson().toJsonTree(untyped).getAsJsonObject();
    }

    @Test
    public void loginAndTheProfileCallsReadBackWhatWasSet() {
        BaselineSuccessResponse signedIn = login("pilote@example.com", "Pilote2024");
        assertEquals("Pilote", signedIn.getDisplayName());
        assertEquals("101", signedIn.getAccountId());

        BaselineUser profile = this.<BaselineGetProfileSuccessResponse>call(api::getProfile).getBaselineUser();
        assertEquals(signedIn.getAccountId(), profile.getId());
        assertEquals("level_2_name", profile.getLevel_name());
        assertEquals(Integer.valueOf(0), Integer.valueOf(profile.getGains()));

        BaselineUser local = new BaselineUser();
        local.setDepartement("Laval");
        local.setZipCode("H7N 1A1");
        local.setCountry("Canada");
        this.<BaselineSuccessResponse>call(cb -> api.setPersonalProfile(new BaselinePersonalProfileRequest(local), cb));
        JsonObject personal = json(call(api::getPersonalProfile)).getAsJsonObject("PersonalProfile");
        assertEquals("Laval", personal.get("city_name").getAsString());
        assertEquals("H7N 1A1", personal.get("postal_code").getAsString());

        BaselineGetGeneraleProfileSuccessResponse general = new BaselineGetGeneraleProfileSuccessResponse();
        BaselineGeneralProfileResponse bank = new BaselineGeneralProfileResponse();
        bank.setBankAccount("Banque");
        general.setGeneralProfile(bank);
        this.<BaselineSuccessResponse>call(cb -> api.setGeneralProfile(general, cb));
        BaselineSaveProfileRequest metadata = new BaselineSaveProfileRequest();
        metadata.setParam("{\"badgeCount\":3}");
        call(cb -> api.saveProfile(metadata, cb));
        assertEquals("{\"badgeCount\":3}", this.<BaselineGetGeneraleProfileSuccessResponse>call(api::getGeneralProfile).getUser().getMetadata());

        BaselineUserStatusChampionshipRequest status = new BaselineUserStatusChampionshipRequest();
        status.setChampionshipStatus(0);
        this.<BaselineUserStatusChampionshipRequest>call(cb -> api.setUserStatusChampionship(status, cb));
        assertEquals(0, this.<BaselineUserStatusChampionshipRequest>call(api::getUserStatusChampionship).getChampionshipStatus());
        // A profile write makes the server copy newer, which the sync adapter compares.
        assertTrue(this.<BaselineGetProfileSuccessResponse>call(api::getProfile).getBaselineUser().getModified().compareTo(profile.getModified()) > 0);
        call(api::logout);
    }

    @Test
    public void wrongPasswordOrNoCredentialsGiveTheFailureBody() {
        assertEquals(1028, failureCode(() -> login("pilote@example.com", "wrong")));
        BaselineClientHolder.setCredentialsPassword("pilote@example.com", "wrong");
        assertEquals(401, failureCode(() -> call(api::getScore)));
    }

    @Test
    public void facebookLoginSignsInAndItsCredentialsServeLaterCalls() {
        LoginFacebook facebook = new LoginFacebook();
        facebook.setFacebookId("fb-42");
        facebook.setAccessToken("token");
        facebook.setDisplayName("Nouveau");
        BaselineExternalAppLoginRequest request = new BaselineExternalAppLoginRequest();
        request.setLogin(facebook);
        BaselineExternalAppLoginResponse signedIn = call(cb -> api.loginFacebook(request, cb));
        assertEquals("Nouveau", signedIn.getDisplay_name());

        BaselineClientHolder.setCredentialsFacebook("fb-42", "token");
        assertEquals(signedIn.getAccountId(), this.<BaselineGetProfileSuccessResponse>call(api::getProfile).getBaselineUser().getId());
        // A new account starts in the first league, at the bottom.
        assertEquals("bronze_league", this.<BaselineUserCurrentLeagueResponse>call(api::getUserCurrentLeagues).getContest().getContestName());
        BaselineClientHolder.setCredentialsFacebook("fb-42", "other");
        assertEquals(401, failureCode(() -> call(api::getProfile)));
    }

    /** A trip as the collector keeps it: two located events, one of them a hard braking. */
    private void uploadTrip(String tripId, String userId) {
        JsonObject trip = new JsonParser().parse("{\"events\":["
                + "{\"EV\":\"9001\",\"D\":\"2024/03/01\",\"T\":\"08:00:00\",\"LT\":-1000,\"LN\":-1000,\"SP\":0,\"MI\":0},"
                + "{\"EV\":\"6030\",\"D\":\"2024/03/01\",\"T\":\"08:01:00\",\"LT\":45.5,\"LN\":-73.56,\"SP\":40,\"MI\":0.5},"
                + "{\"EV\":\"6007\",\"D\":\"2024/03/01\",\"T\":\"08:10:00\",\"LT\":45.51,\"LN\":-73.58,\"SP\":50,\"MI\":12.5}]}").getAsJsonObject();
        trip.addProperty("user_id", userId);
        trip.addProperty("device_trip_id", "device-" + tripId);
        trip.addProperty("start", 1709280000000L);
        trip.addProperty("end", 1709280600000L);
        trip.addProperty("trip_id", tripId);
        server.uploadedTrips.add(trip);
    }

    @Test
    public void uploadedTripsAreServedScoredAndAnonymised() {
        uploadTrip("7", "101");
        uploadTrip("8", "102");
        JsonArray trips = json(call(api::getTrips)).getAsJsonArray("trips");
        assertEquals(1, trips.size());
        JsonObject trip = trips.get(0).getAsJsonObject();
        assertEquals("7", trip.get("serverTripId").getAsString());
        assertEquals("device-7", trip.get("deviceTripId").getAsString());
        assertEquals("2024-03-01 00:00:00", trip.get("startTime").getAsString());
        assertEquals("2024-03-01 00:10:00", trip.get("endTime").getAsString());
        assertEquals(12.5, trip.get("distance").getAsDouble(), 0);
        assertEquals(90, trip.get("scoreBraking").getAsInt());
        assertEquals(98, trip.get("scoreAverage").getAsInt());
        assertEquals("advice_braking", trip.get("message").getAsString());
        List<LatLong> path = Utility.decodePoly(trip.get("encoded_path").getAsString());
        assertEquals(2, path.size());
        assertEquals(-73.58, path.get(1).longitude, 1e-6);
        assertEquals("HBR", trip.getAsJsonArray("map_poi").get(0).getAsJsonObject().get("Type").getAsString());

        BaselineGetTrips since = new BaselineGetTrips();
        since.setStartDate("2024-03-02");
        assertEquals(0, json(call(cb -> api.getTrips(since, cb))).getAsJsonArray("trips").size());

        BaselineScoreResponse score = call(api::getScore);
        assertEquals(1, score.getTotalTripCount());
        assertEquals(90, score.getScoreBraking());
        assertEquals(12.5, score.getDistance(), 0);

        BaselineTripAnonymiserRequest anonymise = new BaselineTripAnonymiserRequest();
        anonymise.setTrip("7");
        call(cb -> api.tripAnonymiser(anonymise, cb));
        assertEquals(0, json(call(api::getTrips)).getAsJsonArray("trips").size());
    }

    @Test
    public void contestsLeagueAndRankingPages() {
        ArrayList<BaselineContestsResponse> contests = call(api::contests);
        assertEquals(3, contests.size());
        assertEquals("bronze_league", contests.get(0).getContestName());
        assertEquals(37, contests.get(0).getTotalUsers());

        BaselineUserCurrentLeagueResponse league = call(api::getUserCurrentLeagues);
        assertEquals(21, league.getUserContest().getRank());
        assertEquals(1010, league.getUserContest().getUserPoints(), 0);
        assertEquals(contests.get(0).getId(), league.getContest().getId());

        BaselineContestRankingRequest page = new BaselineContestRankingRequest();
        page.setContestId(contests.get(0).getId());
        page.setStartRange(1);
        page.setEndRange(31);
        page.setVisibilityOption(true);
        ArrayList<BaselineContestRankingResponse> first = call(cb -> api.getContestRanking(page, cb));
        assertEquals(31, first.size());
        assertEquals("Alice", first.get(0).getUser().getDisplayName());
        assertEquals("Pilote", first.get(20).getUser().getDisplayName());
        page.setStartRange(32);
        page.setEndRange(62);
        ArrayList<BaselineContestRankingResponse> next = call(cb -> api.getContestRanking(page, cb));
        assertEquals(6, next.size());
        assertEquals(32, next.get(0).getUserContest().getRank());

        // A trip's average score adds to the driver's points.
        uploadTrip("9", "101");
        assertEquals(1108, this.<BaselineUserCurrentLeagueResponse>call(api::getUserCurrentLeagues).getUserContest().getUserPoints(), 0);
    }

    @Test
    public void achievementsHistoryAndShares() {
        ArrayList<BaselineAchievementListResponse> achievements = call(api::getAchievementList);
        assertEquals(5, achievements.size());
        assertEquals("challenger_name", achievements.get(0).getAchievement().getName());
        assertEquals("Game", achievements.get(0).getAchievement().getCategory().getName());
        assertEquals(100, achievements.get(0).getUserAchievement().getProgress());
        assertEquals(Integer.valueOf(1), Integer.valueOf(achievements.get(0).getAchievement().getOrderNumber()));

        BaselineSocialShare share = new BaselineSocialShare();
        share.setSharedOn("facebook");
        share.setCategory("trip_share");
        share.setSharedData("7");
        share.setDate("2024-03-01");
        share.setTime("14h05");
        this.<BaselineContestsResponse>call(cb -> api.socialShare(share, cb));
        BaselineUserHistoryRequest history = new BaselineUserHistoryRequest();
        history.setStartDate("2024-01-11");
        JsonArray events = new Gson().toJsonTree(call(cb -> api.getUserHistory(history, cb))).getAsJsonArray();
        assertEquals(2, events.size());
        JsonObject shared = events.get(0).getAsJsonObject();
        assertEquals("trip_share", shared.get("category").getAsString());
        assertEquals("14:05:00", shared.get("time").getAsString());
        assertEquals("101", shared.get("user_id").getAsString());
        assertEquals("7", shared.getAsJsonObject("information").get("shared_data").getAsString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void localesAndDocuments() {
        Map<String, Map<String, String>> locales = (Map<String, Map<String, String>>) call(api::getLocales);
        assertEquals("Ligue bronze", locales.get("fr-CA").get("bronze_league"));
        assertTrue(this.<BaselineGetConsentSuccessResponse>call(api::getFaq).getDocument().getFrCA().startsWith("<h1>FAQ"));
        assertNotNull(this.<BaselineGetConsentSuccessResponse>call(api::getConfidentiality).getDocument().getFrCA());
        assertNotNull(this.<BaselineGetConsentSuccessResponse>call(api::getRules).getDocument().getFrCA());
    }

    @Test
    public void passwordChangeAndAccountDeletion() {
        assertEquals(1009, failureCode(() -> call(cb -> api.modifyPassword(new BaselineModifyPasswordRequest("bad", "Nouveau2024"), cb))));
        assertEquals(1008, failureCode(() -> call(cb -> api.modifyPassword(new BaselineModifyPasswordRequest("Pilote2024", "court"), cb))));
        call(cb -> api.modifyPassword(new BaselineModifyPasswordRequest("Pilote2024", "Nouveau2024"), cb));
        assertEquals("101", login("pilote@example.com", "Nouveau2024").getAccountId());

        BaselineClientHolder.setCredentialsPassword("pilote@example.com", "Nouveau2024");
        this.<BaselineSuccessResponse>call(cb -> api.deleteUser(new BaselineDeleteUserRequest("101"), cb));
        assertEquals(1028, failureCode(() -> login("pilote@example.com", "Nouveau2024")));
    }
}
