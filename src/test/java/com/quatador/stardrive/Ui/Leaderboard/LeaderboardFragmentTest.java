package com.quatador.stardrive.Ui.Leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatador.stardrive.Data.Model.LeaderboardUser;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Data.Provider.SGDriveContract;
import com.quatador.stardrive.Data.SyncAdapter.SGDriveSyncAdapter;
import com.quatador.stardrive.R;
import com.quatador.stardrive.SgdriveApplication;
import com.quatador.stardrive.Tools.Utility;
import com.quatador.stardrive.Ui.Root.RootActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** The Challenge tab of the main screen, with the backend stand-in's leagues and rankings. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardFragmentTest {

    private BackendServer server;
    private ContentResolver cr;
    private RootActivity root;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        SgdriveApplication.CurrentEnvironnement = server.baseUrl();
        cr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in as the login flow does, then fills the provider as the system's sync would. */
    private void signInAndSync(String email, String password, String pseudo, String id) throws Exception {
        Utility.RegisterLoggedUser(email, password, pseudo, id, cr);
        sync();
        await(() -> SGDriveContentHelper.count(cr, SGDriveContract.ContestEntry.CONTENT_URI, null, null) == 3
                && SGDriveContentHelper.getLoggedUser(cr).getLeagueRank() != null);
    }

    private void sync() {
        new SGDriveSyncAdapter(RuntimeEnvironment.getApplication(), true).onPerformSync(new Account("sgdriveuser",
                "com.quatador.stardrive.Data.Provider.syncaccount"), new Bundle(), SGDriveContract.CONTENT_AUTHORITY, null, new SyncResult());
    }

    /** Opens the main screen, lets the pages load, then taps the Challenge tab. */
    private void openChallengeTab() throws Exception {
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
        await(() -> !ranks().isEmpty());
        root.setTab(3);
        await(() -> !ranks().isEmpty());
    }

    /** Runs the main looper, where the client's answers arrive, until the condition holds. */
    private static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<Integer> ranks() {
        List<Integer> ranks = new ArrayList<>();
        for (LeaderboardUser user : LeaderboardFragment.getAdapter().getData()) {
            ranks.add(user.getRank());
        }
        return ranks;
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> ranks = new ArrayList<>();
        for (int rank = from; rank <= to; rank++) {
            ranks.add(rank);
        }
        return ranks;
    }

    /** Drags the list by small steps, as a finger does, until the condition holds. */
    private void drag(int dy, Callable<Boolean> done) throws Exception {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.leaderboard_list);
        for (int step = 0; step < 200 && !done.call(); step++) {
            list.scrollBy(0, dy);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void scrollingUpLoadsTheRanksAboveDownToThePodiumOnly() throws Exception {
        signInAndSync("pilote@example.com", "Pilote2024", "Pilote", "101");
        openChallengeTab();
        // Podium, then the window around rank 21 up to the last of the 37 drivers.
        List<Integer> expected = range(1, 3);
        expected.addAll(range(6, 37));
        assertEquals(expected, ranks());
        drag(-20, () -> ranks().size() == 37);
        assertEquals(range(1, 37), ranks());
        drag(-20, () -> ((android.support.v7.widget.LinearLayoutManager) ((RecyclerView) root.findViewById(R.id.leaderboard_list)).getLayoutManager()).findFirstVisibleItemPosition() == 0);
        assertEquals(range(1, 37), ranks());
    }
}
