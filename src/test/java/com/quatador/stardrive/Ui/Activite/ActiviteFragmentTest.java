/*
 * Drives the RootActivity activity tab (main tab 4) end to end against a local BackendServer. Each
 * test registers a logged user, runs the sync adapter's full sync until the content provider holds
 * achievements, timeline and locales, opens the app, and reads the screen back through timeline()
 * and badges(). Those helpers flatten RecyclerView rows into strings, so each check is one list
 * comparison. call() turns one asynchronous Retrofit request into a blocking one by pumping the
 * main looper through Harness.await. The h1400dp qualifier gives a tall screen, because the
 * helpers read only the rows laid out as children.
 */
package com.quatador.stardrive.Ui.Activite;

import static com.quatador.stardrive.Harness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatador.stardrive.Data.Response.BaselineGetGeneraleProfileSuccessResponse;
import com.quatador.stardrive.Data.Model.BaselineContestsResponse;
import com.quatador.stardrive.Data.Model.BaselineSaveProfileRequest;
import com.quatador.stardrive.Data.Model.BaselineSocialShare;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Data.Provider.SGDriveContract;
import com.quatador.stardrive.Data.WebService.BaselineClientHolder;
import com.quatador.stardrive.Harness;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Tools.Utility;
import com.quatador.stardrive.Ui.Misc.BadgeView;
import com.quatador.stardrive.Ui.Root.RootActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import backend.GameApi;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The activity tab (page 4 of the main screen) as the user sees it, with the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class ActiviteFragmentTest {

    private BackendServer server;
    private ContentResolver cr;
    /**
     * Set by openApp and used to drive pause, resume, stop and destroy; it is null in any test
     * that has not opened the app yet.
     */
    private ActivityController<RootActivity> controller;
    private RootActivity root;

    @Before
    public void setUp() throws Exception {
        // Starts a new server on a free port and points SgdriveApplication.CurrentEnvironnement at
        // its base URL, so every client request in this test reaches it.
        server = Harness.backend();
        cr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        // Frees the port, so the next test starts with a new server and its initial data.
        server.stop();
    }

    /** One call of the app's client, waited for; its answer. */
    private static <T> T call(java.util.function.Consumer<Callback<T>> request) throws Exception {
        // Typed as Object because it holds either the body or the RetrofitError; null means no
        // answer has arrived yet.
        final AtomicReference<Object> answer = new AtomicReference<>();
        request.accept(new Callback<T>() {
            // A null body is stored as the empty string, because null would keep the wait going
            // until the 10 s timeout.
            public void success(T t, Response response) { answer.set(t == null ? "" : t); }
            // A failure also ends the wait, and the error object itself is what gets returned.
            public void failure(RetrofitError error) { answer.set(error); }
        });
        // Pumps the main looper where the callbacks are delivered, so this must run on the test
        // thread.
        await(() -> answer.get() != null);
        return (T) answer.get();
    }

    private void signIn(String email, String password, String name, String id) {
        // Writes only the local logged-user record; unlike Harness.signIn, nothing is added on the
        // server.
        Utility.RegisterLoggedUser(email, password, name, id, cr);
    }

    /** The sync adapter's full sync (what the system runs for the app's sync request), until the local store holds it. */
    private void sync(int events) throws Exception {
        // Runs the adapter directly on this thread, then waits for the stored rows.
        Harness.performSync();
        // Five achievements is the full badge set the badges test shows (2 + 1 + 2 across its
        // three lists). The timeline count must match exactly, and at least one locale row must
        // exist.
        await(() -> SGDriveContentHelper.count(cr, SGDriveContract.AchievementEntry.CONTENT_URI, null, null) == 5
                && SGDriveContentHelper.count(cr, SGDriveContract.TimelineEntry.CONTENT_URI, null, null) == events
                && SGDriveContentHelper.count(cr, SGDriveContract.LocalesEntry.CONTENT_URI, null, null) > 0);
    }

    private void share(String category, String date, String time) throws Exception {
        // The server records each share as a history event, so the next sync counts it: user 101's
        // three events plus two shares gives sync(5).
        BaselineSocialShare share = new BaselineSocialShare();
        share.setSharedOn("facebook");
        share.setCategory(category);
        share.setSharedData("t1");
        share.setDate(date);
        share.setTime(time);
        ActiviteFragmentTest.<BaselineContestsResponse>call(c -> BaselineClientHolder.getService().socialShare(share, c));
    }

    private String metadata() throws Exception {
        // The profile's metadata is where the app saves the seen-event count, as {"badgeCount":n}.
        BaselineGetGeneraleProfileSuccessResponse profile = call(c -> BaselineClientHolder.getService().getGeneralProfile(c));
        return profile.getUser().getMetadata();
    }

    private void openApp() {
        // setup() runs create, start and resume and makes the activity visible.
        controller = Robolectric.buildActivity(RootActivity.class).setup();
        root = controller.get();
    }

    private void openActivityTab() {
        openApp();
        // The idle lets the fragment's posted work run, so its views exist before the test reads
        // them.
        root.setTab(4);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TabLayout.Tab tab(int id, int position) {
        // Pass R.id.activite_tabLayout for the tab's own pages (1 is badges), or
        // R.id.root_tablayout, where tab 4's text is the new-event counter.
        return ((TabLayout) root.findViewById(id)).getTabAt(position);
    }

    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // A hidden view reads "-", so it differs from a visible empty one: in "+0 XP /  /
        // partage_empty" the new marker is visible but empty.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
    }

    /** The timeline as shown: headers, then "title / subtitle / exp / new marker / icon" per event. */
    private List<String> timeline() {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.activite_timeline_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only event rows have a title; day headers are a bare TextView.
            if (row.findViewById(R.id.activite_timeline_list_title) != null) {
                ImageView icon = (ImageView) row.findViewById(R.id.activite_timeline_list_icon);
                // The icon is named by the resource entry it was inflated from, or "-" when there
                // is no drawable.
                rows.add(text(row, R.id.activite_timeline_list_title) + " / " + text(row, R.id.activite_timeline_list_subtitle) + " / "
                        + text(row, R.id.activite_timeline_list_exp) + " / " + text(row, R.id.activite_timeline_new) + " / "
                        + (icon.getDrawable() == null ? "-" : root.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())));
            } else {
                rows.add(((TextView) row).getText().toString());
            }
        }
        return rows;
    }

    /** The badges of one list as "name fill children": the level of the filled image and the badge's child views. */
    private List<String> badges(int list) {
        RecyclerView view = (RecyclerView) root.findViewById(list);
        List<String> badges = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            BadgeView badge = (BadgeView) view.getChildAt(i).findViewById(R.id.activite_badges_badge_badgeview);
            // A ClipDrawable level runs 0 to 10000, so 10000 is full, 6000 is 60 % and 2500 is 25
            // %.
            badges.add(text(view.getChildAt(i), R.id.activite_badges_badge_title) + " " + badge.getFilledClipDrawable().getLevel()
                    + " " + badge.getChildCount());
        }
        return badges;
    }

    /** Draws the screen once, as the display does. */
    private void draw() {
        View screen = root.getWindow().getDecorView();
        // Renders the whole window into a bitmap of its own size, so the views go through a real
        // draw pass before the clock is advanced.
        screen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void headerShowsTheLevelItsNameAndTheExperienceBar() throws Exception {
        signIn("pilote@example.com", "Pilote2024", "Pilote", "101");
        sync(3);
        // Waits for the synced user row, so the header reads the experience of 40 that it shows as
        // both the bar value and "40 %".
        await(() -> SGDriveContentHelper.count(cr, SGDriveContract.UserEntry.CONTENT_URI, "experience = 40", null) == 1);
        openActivityTab();
        assertEquals("Niveau 2 - Apprenti", ((TextView) root.findViewById(R.id.activite_level)).getText().toString());
        assertEquals(40, ((ProgressBar) root.findViewById(R.id.activite_progressBar)).getProgress());
        assertEquals("40 %", ((TextView) root.findViewById(R.id.activite_progressBarText)).getText().toString());
    }

    @Test
    public void timelineListsEachKindOfEventNewestFirstUnderDayHeaders() throws Exception {
        signIn("pilote@example.com", "Pilote2024", "Pilote", "101");
        share("trip_share", "2024-01-15", "12h00");
        share("home_share", "2024-01-15", "13h00");
        // Five events are the three synced ones plus the two shares.
        sync(5);
        // As at a first sign-in, the rows are built before the achievements sync stores the badges.
        cr.delete(SGDriveContract.AchievementEntry.CONTENT_URI, null, null);
        openActivityTab();
        // The second sync puts the five achievements back while the tab is open, so the expected
        // badge icons show that existing rows are refreshed.
        sync(5);
        // On 15 Jan the 13h00 score share is listed above the 12h00 trip share, newest first.
        await(() -> timeline().equals(Arrays.asList(
                "Monday 15 Jan",
                "Partage / Vous avez partagé votre score / +0 XP /  / partage_empty",
                "Partage / Vous avez partagé un trajet / +0 XP /  / partage_empty",
                "Friday 12 Jan",
                "Badge gagné / Partageur / +30 XP /  / partage_full",
                "Wednesday 10 Jan",
                "Niveau supérieur / Vous avez atteint le niveau 2 / - /  / medaille_empty",
                "Wednesday 3 Jan",
                "Badge gagné / Challenger / +50 XP /  / medaille_full")));
    }

    @Test
    public void badgesPageFillsEachBadgeToItsValueAndShowsItsDescription() throws Exception {
        signIn("pilote@example.com", "Pilote2024", "Pilote", "101");
        sync(3);
        openActivityTab();
        // Page 1 of the tab's inner layout is the badges page.
        tab(R.id.activite_tabLayout, 1).select();
        // The second pass checks the same fills after pause and resume.
        for (int visit = 0; visit < 2; visit++) {
            shadowOf(Looper.getMainLooper()).idle();
            draw();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // "Challenger 10000 1" means a full fill and one child view; Top 10 is empty.
            assertEquals(Arrays.asList("Challenger 10000 1", "Top 10 0 1"), badges(R.id.activite_badges_listBadgeChampionnat));
            assertEquals(Arrays.asList("Partageur 10000 1"), badges(R.id.activite_badges_listBadgeSocial));
            assertEquals(Arrays.asList("Sans faute 6000 1", "Accro du kilomètre 2500 1"), badges(R.id.activite_badges_listBadgeTrajet));
            // Leaving the app and coming back binds the badges again.
            controller.pause().resume();
        }
        ((RecyclerView) root.findViewById(R.id.activite_badges_listBadgeSocial)).getChildAt(0).performClick();
        // Clicking a badge shows its description in a dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Partager un trajet", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void newEventsShowTheCounterThenThePopupWhoseConfirmationIsSavedAndMarksThem() throws Exception {
        signIn("pilote@example.com", "Pilote2024", "Pilote", "101");
        // At the last visit the user had seen two of his three events.
        BaselineSaveProfileRequest seen = new BaselineSaveProfileRequest();
        seen.setParam("{\"badgeCount\":2}");
        // The server stores the "badgeCount" parameter as the profile metadata read back by
        // metadata().
        call(c -> BaselineClientHolder.getService().saveProfile(seen, c));
        sync(3);
        openApp();
        // The counter shows 1: three synced events minus the two already seen.
        await(() -> "1".equals(String.valueOf(tab(R.id.root_tablayout, 4).getText())));
        // Leaving the tab, or the app, within the second shows no popup.
        root.setTab(4);
        // 100 ms on the tab, then leaving it, is short of the second the popup needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        root.setTab(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        root.setTab(4);
        // 900 ms, then the activity is destroyed: the popup must not appear after destruction
        // either.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        openApp();
        await(() -> "1".equals(String.valueOf(tab(R.id.root_tablayout, 4).getText())));

        root.setTab(4);
        // A full second on the tab shows the popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.btn_newevent_confirm).performClick();
        // Confirming saves the new seen count of 3 on the server and clears the counter.
        await(() -> "{\"badgeCount\":3}".equals(metadata()));
        assertEquals("", String.valueOf(tab(R.id.root_tablayout, 4).getText()));
        // Only the newest event, the one not yet seen, carries "Nouveau".
        await(() -> timeline().equals(Arrays.asList(
                "Friday 12 Jan",
                "Badge gagné / Partageur / +30 XP / Nouveau / partage_full",
                "Wednesday 10 Jan",
                "Niveau supérieur / Vous avez atteint le niveau 2 / - /  / medaille_empty",
                "Wednesday 3 Jan",
                "Badge gagné / Challenger / +50 XP /  / medaille_full")));
        // Leaving the tab drops the marks.
        root.setTab(1);
        await(() -> !timeline().toString().contains("Nouveau"));
    }

    @Test
    public void syncsOfTheTimelineAndAchievementsRefreshTheOpenTab() throws Exception {
        // A fresh account on the server, with no history, so the first sync stores zero events.
        JsonObject account = GameApi.of(server).addAccount("nouveau@example.com", "Secret12", "Nouveau");
        signIn("nouveau@example.com", "Secret12", "Nouveau", account.get("id").getAsString());
        sync(0);
        openActivityTab();
        // The app saves the count of events seen at its first start.
        await(() -> "{\"badgeCount\":0}".equals(metadata()));
        assertEquals(Arrays.asList("Aucune activité pour le moment"), timeline());

        // The account JSON is edited directly, holding the GameApi object's monitor while it is
        // changed.
        synchronized (GameApi.of(server)) {
            account.add("history", new JsonParser().parse("[{id:'e1',date:'2024-02-01',time:'09:00:00',category:'won_badge',"
                    + "points_obtained:'40',information:{achievement_tag:'top_10'}}]"));
            account.add("achievements", new JsonParser().parse("{'2':100}"));
        }
        // Syncing with the tab open must refresh it, without reopening, to show the new event and
        // the changed badge fills.
        sync(1);
        await(() -> timeline().equals(Arrays.asList("Thursday 1 Feb", "Badge gagné / Top 10 / +40 XP /  / top10_full")));
        tab(R.id.activite_tabLayout, 1).select();
        shadowOf(Looper.getMainLooper()).idle();
        draw();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the edited achievements sync, Top 10 is full and Challenger is empty.
        assertEquals(Arrays.asList("Challenger 0 1", "Top 10 10000 1"), badges(R.id.activite_badges_listBadgeChampionnat));
    }
}
