/*
 * Runs each sync type of the SGDrive sync adapter against a local backend, as the framework would,
 * and checks the provider tables it fills. setUp starts the backend through Harness, adds an
 * account to it and keeps the account's JSON and id; tearDown stops the server. Tests shape the
 * server's data through upload, history and the account JSON, then call sync with a type extra, or
 * none for a full sync. Sync work finishes on other threads, so results are checked with await.
 * Every change to the account JSON is made while holding the GameApi object's lock, as history
 * does.
 */
package com.quatador.stardrive.Data.SyncAdapter;

import static org.junit.Assert.assertEquals;
import static com.quatador.stardrive.Harness.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Data.Provider.SGDriveContract;
import com.quatador.stardrive.Harness;
import com.quatador.stardrive.Tools.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.BackendServer;
import backend.GameApi;

/** Each sync type run as the framework runs it: the sync service's binder given the extras. */
@RunWith(RobolectricTestRunner.class)
public class SGDriveSyncAdapterTest {

    private BackendServer server;
    private JsonObject account;
    private String id;
    private ContentResolver cr;

    @Before
    public void setUp() throws Exception {
        server = Harness.backend();
        // The account's JSON is kept so tests can change what the server holds for this user.
        account = GameApi.of(server).addAccount("driver@example.com", "Secret12", "Driver");
        id = account.get("id").getAsString();
        cr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The user as the sign-in leaves it: stored as the logged user, and the client's credentials. */
    private void signIn() {
        // Stores the user as logged in and sets the client's credentials, unlike the bare logUser
        // used for the full sync.
        Utility.RegisterLoggedUser("driver@example.com", "Secret12", "Driver", id, cr);
    }

    /** A trip of the driver's as the collector keeps it, with one harsh acceleration. */
    private void upload(String tripId, long start) {
        // One event per trip; the provider later stores the whole trip under its trip_id.
        JsonObject trip = new JsonParser().parse("{events:[{MI:12.5,D:'2024/05/01',T:'10:05:00',LT:45.5,LN:-73.6,EV:'6006',SP:50}]}").getAsJsonObject();
        trip.addProperty("trip_id", tripId);
        trip.addProperty("device_trip_id", "d" + tripId);
        trip.addProperty("user_id", id);
        trip.addProperty("start", start);
        // Each trip lasts 600000 ms, ten minutes.
        trip.addProperty("end", start + 600000);
        server.uploadedTrips.add(trip);
    }

    private void history(String json) {
        synchronized (GameApi.of(server)) {
            // The history replaces whatever timeline the account held before.
            account.add("history", new JsonParser().parse(json));
        }
    }

    private void sync(String type) throws Exception {
        Bundle extras = new Bundle();
        // With no type extra the adapter runs its full sync.
        if (type != null) {
            extras.putString("type", type);
        }
        Harness.sync(extras);
    }

    private int count(Uri uri, String where, String... args) {
        return SGDriveContentHelper.count(cr, uri, where, args);
    }

    private String userColumn(String column) {
        try (Cursor c = cr.query(SGDriveContract.UserEntry.CONTENT_URI, new String[]{column}, "user_id = ?", new String[]{id}, null)) {
            // Null when the table holds no row for this user.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void fullSyncLogsTheStoredUserInAgainAndFillsEveryTable() throws Exception {
        // A periodic sync in a new process: the user is stored, the client holds no credentials of his.
        account = GameApi.of(server).addAccount("periodic@example.com", "Secret34", "Periodic");
        id = account.get("id").getAsString();
        SGDriveContentHelper.logUser(cr, "periodic@example.com", "Secret34", "Periodic", id);
        upload("t1", 1714557600000L);
        // The two start times are 86400000 ms, one day, apart.
        upload("t2", 1714644000000L);
        history("[{id:'e1',date:'2024-05-01',time:'10:00:00',category:'won_badge',information:{achievement_tag:'challenger'}},"
                + "{id:'e2',date:'2024-05-02',time:'11:00:00',category:'level_upgraded',information:{level_obtained:2}}]");
        sync(null);
        // All conditions must hold at once; the two trips and the two history entries show up as
        // nb_trip = 2 and two timeline rows.
        await(() -> count(SGDriveContract.LocalesEntry.CONTENT_URI, null) == 28
                && count(SGDriveContract.ContestEntry.CONTENT_URI, null) == 3
                && count(SGDriveContract.TripEntry.CONTENT_URI, "user_id = ?", id) == 2
                && count(SGDriveContract.ScoreEntry.CONTENT_URI, "user_id = ? AND nb_trip = 2", id) == 1
                && count(SGDriveContract.AchievementEntry.CONTENT_URI, "user_id = ?", id) == 5
                && count(SGDriveContract.TimelineEntry.CONTENT_URI, "user_id = ?", id) == 2
                && "bronze_league".equals(userColumn("league_name")));
    }

    @Test
    public void userSyncTakesTheNewerProfileSide() throws Exception {
        // The account starts with the values this test then changes on the server, so the first
        // user sync must bring them down.
        signIn();
        synchronized (GameApi.of(server)) {
            account.addProperty("firstName", "Paul");
            account.addProperty("modified", "2024-01-02 09:00:00");
            account.add("personalProfile", new JsonParser().parse("{city_name:'Laval',postal_code:'H7N',country:'Canada'}"));
        }
        sync("user");
        // The championship status too, so that its answer cannot land after the local change below.
        await(() -> "Paul".equals(userColumn("first_name")) && "H7N".equals(userColumn("zipcode"))
                && "0".equals(userColumn("challengeparticipation")));

        // Changed on the server a minute ago, then here as the settings screen does: the local copy is newer.
        synchronized (GameApi.of(server)) {
            // The server copy is dated a minute ago, so the local changes made next are newer and
            // the sync must send them up, overwriting championshipStatus 1 with 0.
            account.addProperty("modified", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000)));
            account.addProperty("championshipStatus", 1);
        }
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "bank", "Banque Nord");
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "challengeparticipation", 0);
        sync("user");
        await(() -> {
            synchronized (GameApi.of(server)) {
                return account.has("generalProfile") && account.get("championshipStatus").getAsInt() == 0
                        && "Banque Nord".equals(account.getAsJsonObject("generalProfile").get("bankAccount").getAsString());
            }
        });
    }

    @Test
    public void tripSyncIsFullFirstThenLightWithANotificationPerNewTrip() throws Exception {
        signIn();
        upload("t1", 1714557600000L);
        upload("t2", 1714644000000L);
        sync("trip");
        // After the first trip sync, the user's last full trip sync must be today's date, in the
        // same yyyy-MM-dd form.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        await(() -> count(SGDriveContract.TripEntry.CONTENT_URI, null) == 2 && today.equals(userColumn("last_full_sync_trip")));

        // A trip starting now is new since the last sync, so the light sync adds it and posts one
        // notification.
        upload("t3", System.currentTimeMillis());
        sync("trip");
        await(() -> count(SGDriveContract.TripEntry.CONTENT_URI, null) == 3);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Weeks after the last full sync, a full one again: the trip gone from the server goes here too.
        server.uploadedTrips.remove(0);
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "last_full_sync_trip", "2020-01-01");
        sync("trip");
        await(() -> count(SGDriveContract.TripEntry.CONTENT_URI, "server_trip_id IN ('t2', 't3')") == 2
                && count(SGDriveContract.TripEntry.CONTENT_URI, null) == 2);
    }

    @Test
    public void localesSyncStoresEveryText() throws Exception {
        sync("locales");
        // The French locale must hold all 28 texts, and a lookup by key returns the stored one.
        await(() -> count(SGDriveContract.LocalesEntry.CONTENT_URI, "culture = ?", "fr-CA") == 28);
        assertEquals("Ligue or", SGDriveContentHelper.getLocale(cr, "gold_league"));
    }

    @Test
    public void timelineSyncKeepsTheEventsAfterAShareWithoutInformation() throws Exception {
        signIn();
        // e2 is a share with no information; e1 and e3 around it must both still be stored.
        history("[{id:'e1',date:'2024-05-01',time:'10:00:00',category:'won_badge',information:{achievement_tag:'challenger'}},"
                + "{id:'e2',date:'2024-05-02',time:'11:00:00',category:'trip_share'},"
                + "{id:'e3',date:'2024-05-03',time:'12:00:00',category:'home_share',information:{shared_on:'facebook',shared_data:'null'}}]");
        sync("timeline");
        await(() -> count(SGDriveContract.TimelineEntry.CONTENT_URI, "id IN ('e1', 'e3')") == 2);
    }
}
