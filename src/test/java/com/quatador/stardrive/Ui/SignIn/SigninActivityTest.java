/*
 * Robolectric tests drive SigninActivity against a local backend that holds one account, added
 * through GameApi before the activity is built. Each test fills the fields and clicks a button,
 * then awaitAnswer waits until either a next activity has been started or the password field shows
 * an error. Successful password and Facebook sign-ins must open RootActivity, store the logged-in
 * user through SGDriveContentHelper and set isFirstTimeLaunch to 1. A wrong password or an empty
 * email must leave the screen open with an error on the field.
 */
package com.quatador.stardrive.Ui.SignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.quatador.stardrive.Data.Model.BaselineUser;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Harness;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Ui.Root.RootActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.GameApi;

/** Sign-in against the backend stand-in, as a user fills the screen in. */
@RunWith(RobolectricTestRunner.class)
public class SigninActivityTest {

    private BackendServer server;
    private SigninActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Harness.backend();
        // The account exists before the activity is built, so the sign-in below finds it on the
        // backend.
        GameApi.of(server).addAccount("ana@example.org", "Secret123", "Ana");
        activity = Robolectric.buildActivity(SigninActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Types the fields and taps "Se connecter". */
    private void signIn(String email, String password) {
        ((EditText) activity.findViewById(R.id.signin_email)).setText(email);
        ((EditText) activity.findViewById(R.id.signin_password)).setText(password);
        activity.findViewById(R.id.signin_login).performClick();
    }

    /** Runs the main looper until the server's answer is handled. */
    private void awaitAnswer() throws Exception {
        // peekNextStartedActivity leaves the intent queued for the later getNextStartedActivity,
        // and checking the password error as well lets the wait end on the failure path too.
        Harness.await(() -> shadowOf(activity).peekNextStartedActivity() != null || passwordError() != null);
    }

    private CharSequence passwordError() {
        return ((EditText) activity.findViewById(R.id.signin_password)).getError();
    }

    @Test
    public void signInOpensTheAppAndIsRememberedForTheNextLaunch() throws Exception {
        signIn("ana@example.org", "Secret123");
        awaitAnswer();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 tells a missing key apart from a stored value.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("isFirstTimeLaunch", -1));
        BaselineUser user = SGDriveContentHelper.getLoggedUser(activity.getContentResolver());
        assertEquals("ana@example.org", user.getEmail());
        assertEquals("Ana", user.getPseudo());
    }

    @Test
    public void facebookSignInStoresTheFacebookUserAndOpensTheApp() throws Exception {
        // No fields are typed for this path; success is judged by the Facebook id and token stored
        // for the logged user.
        activity.findViewById(R.id.signin_facebook).performClick();
        awaitAnswer();

        assertEquals(RootActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        BaselineUser user = SGDriveContentHelper.getLoggedUser(activity.getContentResolver());
        assertNotNull(user.getFacebookId());
        assertNotNull(user.getFacebookAccessToken());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("isFirstTimeLaunch", -1));
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsShownAndTheScreenStays() throws Exception {
        signIn("", "Wrong1234");
        // The empty email is rejected before any request is made, so its error is asserted at
        // once, without awaitAnswer.
        assertEquals(activity.getString(R.string.signin_emptyEmail), ((EditText) activity.findViewById(R.id.signin_email)).getError().toString());

        signIn("ana@example.org", "Wrong1234");
        awaitAnswer();
        assertEquals(activity.getString(R.string.signin_wrongCredentials), passwordError().toString());
        // No activity may be queued and the screen must not be finishing, so a failed sign-in
        // leaves the user on this screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
