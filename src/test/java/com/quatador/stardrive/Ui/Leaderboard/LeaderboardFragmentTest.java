/*
 * Drives the Challenge tab of RootActivity under Robolectric against a BackendServer started for
 * each test. A test signs a user in, runs a sync so the content provider holds the contests and
 * the user's league rank, and may edit contest rows before opening the tab. It then checks the
 * league spinner, the header, the podium and the ranking list. The helpers read the rows through
 * the static LeaderboardFragment.getAdapter(). They move time on by sleeping and idling the main
 * looper, where the client's answers arrive. settle and await run between actions so that a page
 * still loading cannot change the data under an assertion.
 */
package com.quatador.stardrive.Ui.Leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quatador.stardrive.Data.Model.LeaderboardUser;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Data.Provider.SGDriveContract;
import com.quatador.stardrive.Harness;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Tools.Utility;
import com.quatador.stardrive.Ui.Leaderboard.ChallengeInformation.Information;
import com.quatador.stardrive.Ui.Misc.AutoResizeTextView;
import com.quatador.stardrive.Ui.Root.RootActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** The Challenge tab of the main screen, with the backend stand-in's leagues and rankings. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardFragmentTest {

    /**
     * Replaced by a restart on the same port in one test, so tearDown stops whichever instance is
     * current.
     */
    private BackendServer server;
    private ContentResolver cr;
    /**
     * Set by openChallengeTab or directly by a test; every view helper below reads from it, so
     * they need it set first.
     */
    private RootActivity root;

    @Before
    public void setUp() throws Exception {
        // The server must be up before any sign-in or sync, because both talk to it.
        server = Harness.backend();
        cr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in as the login flow does, then fills the provider as the system's sync would. */
    private void signInAndSync(String email, String password, String pseudo, String id) throws Exception {
        // Writes the logged-in user row, which the sync and the fragment both read.
        Utility.RegisterLoggedUser(email, password, pseudo, id, cr);
        sync();
        // Waits for three contest rows and a league rank on the user, so that tests can pick
        // spinner positions 0 to 2 and expect a list around the user.
        await(() -> SGDriveContentHelper.count(cr, SGDriveContract.ContestEntry.CONTENT_URI, null, null) == 3
                && SGDriveContentHelper.getLoggedUser(cr).getLeagueRank() != null);
    }

    private void sync() {
        Harness.performSync();
    }

    /** Opens the main screen, lets the pages load, then taps the Challenge tab. */
    private void openChallengeTab() throws Exception {
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // The first wait covers the ranking the fragment loads when the pages are built; the
        // second, after the tab switch, covers any reload it starts, so callers always find a
        // non-empty list.
        await(() -> !ranks().isEmpty());
        settle();
        root.setTab(3);
        await(() -> !ranks().isEmpty());
    }

    /** Lets the answers still under way land: the data stays the same over a few idle rounds. */
    private static void settle() throws Exception {
        // Compared by reference, so a new list object counts as a change even when its content is
        // equal.
        Object shown;
        do {
            shown = LeaderboardFragment.getAdapter().getData();
            // One round is 20 steps of 10 ms sleep plus an idle, about 200 ms, which gives
            // background answers time to be posted and handled; the loop ends after a round in
            // which the adapter kept the same list object.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } while (shown != LeaderboardFragment.getAdapter().getData());
    }

    /** Runs the main looper, where the client's answers arrive, until the condition holds. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Fails with "timed out" if the condition does not hold within 20000 ms.
        Harness.await("timed out", 20000, done);
    }

    private static List<Integer> ranks() {
        // Ranks in adapter order, so comparing with a list checks both the content and the order
        // of the rows.
        List<Integer> ranks = new ArrayList<>();
        for (LeaderboardUser user : LeaderboardFragment.getAdapter().getData()) {
            ranks.add(user.getRank());
        }
        return ranks;
    }

    /**
     * Both ends are included: range(6, 37) gives 32 ranks.
     */
    private static List<Integer> range(int from, int to) {
        List<Integer> ranks = new ArrayList<>();
        for (int rank = from; rank <= to; rank++) {
            ranks.add(rank);
        }
        return ranks;
    }

    /** Drags the list by small steps, as a finger does, until the condition holds. */
    private void drag(int dy, Callable<Boolean> done) throws Exception {
        // Starts from a stable list so that a late answer is not taken as a result of the drag.
        settle();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.leaderboard_list);
        // The condition is checked before each step, so no scroll happens if it already holds;
        // after 200 steps the assertion below fails the test.
        for (int step = 0; step < 200 && !done.call(); step++) {
            // A negative dy scrolls towards the top and a positive one towards the end.
            list.scrollBy(0, dy);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private int icon(int id) {
        // Gives the resource id the drawable was loaded from, which the tests compare with
        // R.drawable ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** True when a row of that driver is on screen in the ranking list. */
    private boolean showsRow(String pseudo) {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.leaderboard_list);
        // Only rows that are laid out are checked, so a row scrolled off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (pseudo.equals(((TextView) list.getChildAt(i).findViewById(R.id.leaderboard_row_pseudo)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * An adapter position, not a rank; position 0 is the first row of the list.
     */
    private int firstVisible() {
        return ((LinearLayoutManager) ((RecyclerView) root.findViewById(R.id.leaderboard_list)).getLayoutManager()).findFirstVisibleItemPosition();
    }

    private void contest(String name, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Exactly one row must match, so a wrong contest name fails here instead of leaving the
        // data unchanged.
        assertEquals(1, cr.update(SGDriveContract.ContestEntry.CONTENT_URI, values, "contest_name = ?", new String[]{name}));
    }

    private void choose(int league) throws Exception {
        // Settling first keeps a late page of the previous league from being counted as the new
        // one's.
        settle();
        ((Spinner) root.findViewById(R.id.leaderboard_league)).setSelection(league);
        // A league that has not started shows challengeNotYetStartedLayout and no ranking, so
        // either outcome ends the wait.
        await(() -> !ranks().isEmpty() || shown(R.id.challengeNotYetStartedLayout));
        settle();
    }

    @Test
    public void spinnerListsTheActiveLeaguesAndTheHeaderFollowsTheChosenOne() throws Exception {
        signInAndSync("champion@example.com", "Champion1", "Champion", "102");
        // A closed contest in the provider; the spinner below lists only three names, so it does
        // not appear.
        ContentValues closed = new ContentValues();
        closed.put("id", "9");
        closed.put("contest_name", "hof_league");
        closed.put("status", "closed");
        cr.insert(SGDriveContract.ContestEntry.CONTENT_URI, closed);
        // Gives the gold league the end date that the header shows as "Fin : 30 Jun".
        contest("gold_league", "end_date", "2029-06-30 23:59:59");
        // Now plus 73 hours: the extra hour keeps the remaining time above three full days while
        // the test runs, so the countdown reads 3 days.
        long soon = System.currentTimeMillis() + (3 * 24 + 1) * 3600000L;
        // Same "yyyy-MM-dd HH:mm:ss" form as the other dates in the provider.
        contest("silver_league", "start_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(soon)));
        openChallengeTab();

        Spinner spinner = (Spinner) root.findViewById(R.id.leaderboard_league);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            names.add(spinner.getItemAtPosition(i));
        }
        assertEquals(Arrays.asList("Ligue bronze", "Ligue or", "Ligue argent"), names);
        assertEquals("Ligue or", spinner.getSelectedItem());
        // Header order is distance, start date, end date, then the number of drivers.
        assertEquals(Arrays.asList("990 km parcourus", "Début : 01 Jan", "Fin : 30 Jun", "4"), header());
        assertEquals(R.drawable.league_gold, icon(R.id.leaderboard_leagueIcon));

        choose(0);
        assertEquals(Arrays.asList("4210 km parcourus", "Début : 01 Jan", "Fin : 31 Dec", "37"), header());
        assertEquals(R.drawable.league_bronze, icon(R.id.leaderboard_leagueIcon));

        choose(2);
        // The silver league starts in the future, so its countdown replaces the running challenge
        // layout.
        assertTrue(shown(R.id.challengeNotYetStartedLayout) && !shown(R.id.challengeOnLayout));
        assertEquals("Le prochain challenge commence dans 3 jours", text(R.id.challengeNotYetStartedLayout_text));
    }

    private List<String> header() {
        return Arrays.asList(text(R.id.leaderboard_totalDistance), text(R.id.leaderboard_challengeBeginDate),
                text(R.id.leaderboard_challengeEndDate), text(R.id.leaderboard_noDriver));
    }

    @Test
    public void aLeagueWithoutItsOwnIconShowsTheHallOfFameOne() throws Exception {
        signInAndSync("pilote@example.com", "Pilote2024", "Pilote", "101");
        // Renaming the gold contest leaves position 1 with a name that has no matching drawable,
        // for which the fragment must fall back to league_hof.
        contest("gold_league", "contest_name", "district_league");
        openChallengeTab();
        choose(1);
        assertEquals(R.drawable.league_hof, icon(R.id.leaderboard_leagueIcon));
    }

    @Test
    public void choosingALeagueLoadsItsPodiumAndTheListAroundTheUser() throws Exception {
        signInAndSync("pilote@example.com", "Pilote2024", "Pilote", "101");
        openChallengeTab();
        // The podium ranks 1 to 3, then the page around the user, 6 to 37; ranks 4 and 5 are not
        // loaded yet, giving 35 rows.
        List<Integer> expected = range(1, 3);
        expected.addAll(range(6, 37));
        assertEquals(expected, ranks());
        assertEquals(Arrays.asList("Alice", "1900", "Bruno", "1855", "Chloé", "1810"), podium());
        // Waits until the user's own row has been laid out in the list.
        await(() -> showsRow("Pilote"));

        choose(2);
        // This league holds five ranks, all loaded in one page.
        assertEquals(range(1, 5), ranks());
        assertEquals(Arrays.asList("Marc", "2950", "Nadia", "2710", "Olivier", "2400"), podium());
    }

    private List<String> podium() {
        return Arrays.asList(text(R.id.leaderboard_podium1_name), text(R.id.leaderboard_podium1_points), text(R.id.leaderboard_podium2_name),
                text(R.id.leaderboard_podium2_points), text(R.id.leaderboard_podium3_name), text(R.id.leaderboard_podium3_points));
    }

    @Test
    public void scrollingUpLoadsTheRanksAboveDownToThePodiumOnly() throws Exception {
        signInAndSync("pilote@example.com", "Pilote2024", "Pilote", "101");
        openChallengeTab();
        // Scrolling up fills the gap of ranks 4 and 5, which makes 37 rows.
        drag(-20, () -> ranks().size() == 37);
        assertEquals(range(1, 37), ranks());
        // Going down and back to the top keeps 37 rows, so reaching the podium again loads nothing
        // a second time.
        drag(20, () -> firstVisible() > 3);
        drag(-20, () -> firstVisible() == 0);
        assertEquals(range(1, 37), ranks());
    }

    @Test
    public void scrollingDownLoadsTheNextRanks() throws Exception {
        signInAndSync("champion@example.com", "Champion1", "Champion", "102");
        openChallengeTab();
        choose(0);
        // The first page holds ranks 1 to 31; dragging down loads 32 to 37.
        assertEquals(range(1, 31), ranks());
        drag(40, () -> ranks().size() == 37);
        assertEquals(range(1, 37), ranks());
    }

    @Test
    public void aPageThatFailsOrComesBackEmptyKeepsTheListAndPagingGoesOn() throws Exception {
        signInAndSync("champion@example.com", "Champion1", "Champion", "102");
        // The league counts more drivers than its ranking holds.
        contest("bronze_league", "active_users", "60");
        openChallengeTab();
        choose(0);
        // The port is kept so the restarted server answers at the address the client already uses.
        int port = server.port();
        server.stop();
        // Page requests made while the server is down fail, and the list must keep its 31 rows.
        scrollDown();
        assertEquals(range(1, 31), ranks());
        server = BackendServer.start(port);
        // The driver moves up a little, then down to the end again.
        drag(-40, () -> firstVisible() < 20);
        drag(40, () -> ranks().size() == 37);
        // With 60 drivers announced, paging goes on past rank 37 and gets empty pages, which must
        // leave the 37 rows as they are.
        scrollDown();
        assertEquals(range(1, 37), ranks());
    }

    /** Scrolls down past the end of the list for a while, then lets the answers land. */
    private void scrollDown() throws Exception {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.leaderboard_list);
        // 60 steps of 40 px, far past the last row, so every page request the scroll triggers is
        // made.
        for (int step = 0; step < 60; step++) {
            list.scrollBy(0, 40);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
    }

    @Test
    public void aLeagueChosenWhileAnotherStillLoadsShowsOnlyItsOwnRanking() throws Exception {
        signInAndSync("pilote@example.com", "Pilote2024", "Pilote", "101");
        openChallengeTab();
        choose(1);
        // The driver picks his own league, then another one before the first answers came back.
        Spinner spinner = (Spinner) root.findViewById(R.id.leaderboard_league);
        // The listener is called twice without idling in between, so the answer for league 0 can
        // arrive after league 2 was chosen; only league 2's five ranks and podium may be shown.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 0, 0);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 2, 2);
        await(() -> !ranks().isEmpty());
        settle();
        assertEquals(range(1, 5), ranks());
        assertEquals(Arrays.asList("Marc", "2950", "Nadia", "2710", "Olivier", "2400"), podium());
    }

    @Test
    public void aDriverWithALeagueButNoRankYetSeesItFromTheTop() throws Exception {
        signInAndSync("pilote@example.com", "Pilote2024", "Pilote", "101");
        ContentValues noRank = new ContentValues();
        // With no selection the update clears league_rank on every user row.
        noRank.putNull("league_rank");
        cr.update(SGDriveContract.UserEntry.CONTENT_URI, noRank, null, null);
        openChallengeTab();
        // Without a rank the list starts from the top, with the first page of 31 ranks.
        assertEquals(range(1, 31), ranks());
    }

    @Test
    public void infoButtonOpensTheLeagueInformation() throws Exception {
        signInAndSync("pilote@example.com", "Pilote2024", "Pilote", "101");
        openChallengeTab();
        root.findViewById(R.id.leaderboard_leagueInfo).performClick();
        // Robolectric records the started intent without launching it, so the test builds
        // Information from that intent.
        Intent intent = shadowOf(root).getNextStartedActivity();
        assertEquals(Information.class.getName(), intent.getComponent().getClassName());
        Information information = Robolectric.buildActivity(Information.class, intent).setup().get();
        assertEquals("Ligue bronze", ((AutoResizeTextView) information.findViewById(R.id.leaderboard_information_title)).getText().toString());
        assertEquals(R.drawable.league_bronze, shadowOf(((ImageView) information.findViewById(R.id.leaderboard_information_icon)).getDrawable()).getCreatedFromResId());
        // The description is given to the WebView with loadDataWithBaseURL, so its data is
        // compared with the string resource.
        assertEquals(information.getString(R.string.leaderboard_information_bronze_description),
                shadowOf((WebView) information.findViewById(R.id.leaderboard_information_description)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void withoutContestsTheTabShowsNoChallengeUntilAContestSyncRefreshesIt() throws Exception {
        signInAndSync("champion@example.com", "Champion1", "Champion", "102");
        // Every contest is removed after the sync, so the tab opens with none.
        cr.delete(SGDriveContract.ContestEntry.CONTENT_URI, null, null);
        // Built without openChallengeTab, whose waits need a ranking that cannot load here.
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
        root.setTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(R.id.challengeOffLayout) && shown(R.id.leaderboard_leaguePlaceholder));
        assertTrue(!shown(R.id.leaderboard_league) && !shown(R.id.challengeOnLayout) && !shown(R.id.leaderboard_challengeHeader));

        // Brings the contests back; the tab must refresh by itself, without being reopened.
        sync();
        await(() -> ranks().size() == 4 && shown(R.id.leaderboard_league) && shown(R.id.challengeOnLayout) && !shown(R.id.challengeOffLayout));
        assertEquals("Ligue or", ((Spinner) root.findViewById(R.id.leaderboard_league)).getSelectedItem());
        // The reminder comes a day before the first league ends.
        assertEquals("2030-12-30 23:59:59", PreferenceManager.getDefaultSharedPreferences(root).getString("lastContestEndDate", null));
        // It stays pending beside the 45-day reminder that the main screen armed, each under its own id.
        assertEquals(2, shadowOf((AlarmManager) root.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void aRankingThatCannotBeLoadedGivesTheListBack() throws Exception {
        signInAndSync("pilote@example.com", "Pilote2024", "Pilote", "101");
        openChallengeTab();
        settle();
        // Stops the server after the first ranking settled, so the request for league 2 fails.
        server.stop();
        ((Spinner) root.findViewById(R.id.leaderboard_league)).setSelection(2);
        // Right after the selection, the loader is shown and the list is hidden; once the request
        // fails, the loader goes and the list comes back.
        assertTrue(shown(R.id.leaderboard_loader) && !shown(R.id.leaderboard_list));
        await(() -> !shown(R.id.leaderboard_loader) && shown(R.id.leaderboard_list));
    }
}
