/*
 * Robolectric tests open the launcher, SplashScreenActivity_, as a new user and as a stored user,
 * against a local backend started and stopped for each test. launch() builds the launcher,
 * advances the main looper in 50 ms steps and collects each activity it starts. The stored-user
 * tests put isFirstTimeLaunch at 1 and seed the logged-in user through SGDriveContentHelper. They
 * then check whether a launch opens RootActivity or SigninActivity, and what is left in the
 * provider. The first-launch test also checks the sync account the launcher registers and walks
 * the onboarding slides through to the sign-in.
 */
package com.quatador.stardrive.Ui.Splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Harness;
import com.quatador.stardrive.R;
import com.quatador.stardrive.SgdriveApplication;
import com.quatador.stardrive.Ui.Onboarding.OnboardingBackgroundActivity;
import com.quatador.stardrive.Ui.Root.RootActivity;
import com.quatador.stardrive.Ui.SignIn.SigninActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The launcher as a new and a returning user open it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private BackendServer server;
    private Context app;
    private ContentResolver cr;

    @Before
    public void setUp() throws Exception {
        server = Harness.backend();
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the launcher and returns what it starts, waiting up to 10 s, and 0.5 s more for a second one. */
    private List<String> launch() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity_.class).setup().get();
        List<String> started = new ArrayList<>();
        // Until something starts, end is pushed to i + 50 on each pass, capped at 1000. If the
        // first activity starts during iteration 20, end was set to 70 at the top of that pass and
        // stays there, so iterations 21 to 69 still run to catch a second start.
        for (int i = 0, end = 1000; i < end; i++) {
            if (started.isEmpty()) {
                end = Math.min(1000, i + 50);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Idling moves only the looper's clock, so a short real sleep gives work on other
            // threads, such as the backend call, time to answer.
            Thread.sleep(10);
            // Every queued start is drained on each pass, so the returned list also shows a
            // duplicate or a second screen.
            for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
                started.add(next.getComponent().getClassName());
            }
        }
        return started;
    }

    private void storedUser(int firstTimeLaunch) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("isFirstTimeLaunch", firstTimeLaunch).commit();
    }

    @Test
    public void firstLaunchShowsTheFourSlidesAfterThreeSecondsThenTheSignIn() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity_.class).setup().get();
        Account account = new Account(SplashScreenActivity.ACCOUNT, SplashScreenActivity.ACCOUNT_TYPE);
        assertEquals(account, AccountManager.get(app).getAccountsByType(SplashScreenActivity.ACCOUNT_TYPE)[0]);
        assertTrue(ContentResolver.getSyncAutomatically(account, SplashScreenActivity.AUTHORITY));
        // The periodic sync period is in seconds, so 3600 means hourly syncs of the account.
        assertEquals(3600, ContentResolver.getPeriodicSyncs(account, SplashScreenActivity.AUTHORITY).get(0).period);
        assertEquals("locales", ShadowContentResolver.getStatus(account, SplashScreenActivity.AUTHORITY).syncExtras.getString("type"));

        Thread.sleep(200);
        // After 2.9 s of looper time nothing has started, and after 0.2 s more (3.1 s in total)
        // the onboarding has, so the delay must fall in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent onboarding = shadowOf(splash).getNextStartedActivity();
        assertEquals(OnboardingBackgroundActivity.class.getName(), onboarding.getComponent().getClassName());

        Activity slides = Robolectric.buildActivity(OnboardingBackgroundActivity.class, onboarding).setup().get();
        ViewPager pager = (ViewPager) slides.findViewById(R.id.onboarding_background_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(slides.findViewById(R.id.pagerIndicator).isShown());
        // Index 3 is the last of the four slides; no smooth scroll, and the idle lets the pager
        // settle before the button on that page is looked up.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.findViewById(R.id.onboarding_slide5_startApp).performClick();
        assertEquals(SigninActivity.class.getName(), shadowOf(slides).getNextStartedActivity().getComponent().getClassName());
        // The slides must finish themselves, so they do not stay behind the sign-in.
        assertTrue(slides.isFinishing());
    }

    @Test
    public void nextLaunchSignsTheStoredUserInAgain() throws Exception {
        storedUser(1);
        // The stored pseudo is "old name", and after the launch it must read "Pilote", so signing
        // in again rewrites the stored user.
        SGDriveContentHelper.logUser(cr, "pilote@example.com", "Pilote2024", "old name", "101");
        assertEquals(List.of(RootActivity.class.getName()), launch());
        assertEquals("Pilote", SGDriveContentHelper.getLoggedUser(cr).getPseudo());

        // A user that also has a Facebook id signs in once, with the password, and the app opens once.
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "facebook_id", "100000000042");
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "facebook_act", "token-1");
        // Comparing the whole list means that opening RootActivity twice, once per way to sign in,
        // would fail here.
        assertEquals(List.of(RootActivity.class.getName()), launch());

        // With a password that no longer matches, the launch must fall back to the sign-in screen.
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "password", "Changed2024");
        assertEquals(List.of(SigninActivity.class.getName()), launch());
    }

    @Test
    public void nextLaunchOfAFacebookUserSignsInWithFacebook() throws Exception {
        storedUser(1);
        SGDriveContentHelper.logFacebookUser(cr, "100000000043", "token-2");
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "display_name", "Fab");
        assertEquals(List.of(RootActivity.class.getName()), launch());
        // After the Facebook sign-in, the stored user id must be a number of at least 1000.
        assertTrue(Integer.parseInt(SGDriveContentHelper.getLoggedUser(cr).getUserId()) >= 1000);

        // Without its token, or left with no way to sign in at all (then logged off), it is sent to the sign-in.
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "facebook_act", "");
        assertEquals(List.of(SigninActivity.class.getName()), launch());
        assertEquals("problème avec l'auto-login facebook", ShadowToast.getTextOfLatestToast());
        // Once the Facebook id is cleared too, no way to sign in is left, and the user must be
        // logged off as well as sent to the sign-in.
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "facebook_id", "");
        assertEquals(List.of(SigninActivity.class.getName()), launch());
        assertNull(SGDriveContentHelper.getLoggedUser(cr));
    }

    @Test
    public void offlineTheStoredUserEntersWithoutTheServer() throws Exception {
        storedUser(1);
        SGDriveContentHelper.logUser(cr, "pilote@example.com", "Pilote2024", "Pilote", "101");
        // Port 1 on the loopback address points the app at an unreachable server, and the null
        // network info makes the device look offline.
        SgdriveApplication.CurrentEnvironnement = "http://127.0.0.1:1/gamify/api";
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(List.of(RootActivity.class.getName()), launch());

        // The cast picks the String overload; without a user id, the offline launch must go to the
        // sign-in instead.
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "user_id", (String) null);
        assertEquals(List.of(SigninActivity.class.getName()), launch());
    }
}
