/*
 * Exercises the settings tab of RootActivity for a user that Harness.signIn registered on a
 * BackendServer. setUp builds the activity, selects tab 0 and idles. Each test then taps rows,
 * switches and buttons, and checks the ViewFlipper page, the logged-in user row in the content
 * provider, and the account object the server keeps. Harness.await and idle run the main looper
 * until asynchronous answers land. telemetry() wires the bound services by hand for tests that
 * need a running TelemetryService.
 */
package com.quatador.stardrive.Ui.Parameters;

import static com.quatador.stardrive.Harness.await;
import static com.quatador.stardrive.Harness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dordatix.telemetry.lib.LocationService;
import com.dordatix.telemetry.lib.autostart.AutoStartDetectionService;
import com.google.gson.JsonObject;
import com.quatador.stardrive.Data.Model.BaselineUser;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Data.Provider.SGDriveContract;
import com.quatador.stardrive.Harness;
import com.quatador.stardrive.R;
import com.quatador.stardrive.SgdriveApplication;
import com.quatador.stardrive.Telemetry.TelemetryService;
import com.quatador.stardrive.Tools.Const;
import com.quatador.stardrive.Ui.Onboarding.OnboardingBackgroundActivity;
import com.quatador.stardrive.Ui.Root.RootActivity;
import com.quatador.stardrive.Ui.SignIn.SigninActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import backend.BackendServer;
import backend.GameApi;

/** The settings tab (tab 0 of the Root) as a signed-in user taps through it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ParameterActivityTest {

    private BackendServer server;
    /**
     * The server's record of the account, which onServer reads to see what requests have stored.
     */
    private JsonObject account;
    private ActivityController<RootActivity> controller;
    private RootActivity root;
    private Application app;
    private ContentResolver cr;

    @BeforeClass
    public static void ports() {
        // Runs once for the class, before any test builds an activity.
        Harness.collectorPorts();
    }

    @Before
    public void setUp() throws Exception {
        server = Harness.backend();
        account = Harness.signIn(server, "lea@example.org", "Secret123", "Lea");
        account.addProperty("modified", "2024-01-02 09:00:00");
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // Kept so that tests can pause, resume, stop and destroy the activity themselves.
        controller = Robolectric.buildActivity(RootActivity.class).setup();
        root = controller.get();
        root.setTab(0);
        idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String onServer(String key) {
        // Synchronizes on GameApi.of(server) while reading the account, which the server changes
        // from its own threads.
        synchronized (GameApi.of(server)) {
            // Returns the JSON text of the value: a string comes back quoted, as
            // "\"Nouveau2025\"", and a number bare, as "1"; it returns null when the key is
            // absent.
            return account.has(key) ? account.get(key).toString() : null;
        }
    }

    private View view(int id) {
        return root.findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
        idle();
    }

    private View switchOf(int row) {
        // Plain switch rows use parameters_switch_switch and detailed rows use
        // parameters_switch_detail_switch, so the second id is tried when the first is missing.
        View s = view(row).findViewById(R.id.parameters_switch_switch);
        return s != null ? s : view(row).findViewById(R.id.parameters_switch_detail_switch);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private String error(int id) {
        CharSequence e = ((EditText) view(id)).getError();
        return e == null ? null : e.toString();
    }

    private int page() {
        return ((ViewFlipper) view(R.id.parameter_viewFlipper)).getDisplayedChild();
    }

    private int tab() {
        return ((ViewPager) view(R.id.MainViewPager)).getCurrentItem();
    }

    private BaselineUser user() {
        return SGDriveContentHelper.getLoggedUser(cr);
    }

    private String started() {
        // Takes the next started activity off the queue, so a second call returns the following
        // one or null.
        Intent next = shadowOf(root).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Writes of the user row: the provider announces each one with its URI. */
    private int userWrites() {
        // Counts every broadcast the app has sent whose URI extra is the user table's; tests
        // compare counts taken before and after an action.
        int writes = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            writes += SGDriveContract.UserEntry.CONTENT_URI.toString().equals(sent.getStringExtra("URI")) ? 1 : 0;
        }
        return writes;
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** TelemetryService as the Root starts it, bound to the trip recorder and the auto-start detection. */
    private TelemetryService telemetry() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Harness.battery(app, 50);
        // Binding from the app to these intents then connects to the services created here, as the
        // Root's bindService would on a device.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LocationService.class),
                new ComponentName(app, LocationService.class), Robolectric.buildService(LocationService.class).create().get().onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AutoStartDetectionService.class),
                new ComponentName(app, AutoStartDetectionService.class), Robolectric.buildService(AutoStartDetectionService.class).create().get().onBind(null));
        // Creating the service binds it and may start other services through the bindings
        // registered above.
        Robolectric.buildService(TelemetryService.class).create();
        idle();
        // Empties the queue of started services so that a later getNextStartedService sees only
        // services started after this point.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        return TelemetryService.getInstance();
    }

    @Test
    public void eachRowOpensItsPageWithoutTabsAndBackReturns() {
        // Rows in the order of the flipper pages 1 to 6, as page() == i + 1 checks.
        int[] rows = {R.id.parameter_preferenceNotifications, R.id.parameter_bankInformation, R.id.parameter_deleteAccount,
                R.id.parameter_faq, R.id.parameter_changePassword, R.id.parameter_userInfos};
        for (int i = 0; i < rows.length; i++) {
            tap(rows[i]);
            assertEquals(i + 1, page());
            assertEquals(View.VISIBLE, view(R.id.parameters_backButton).getVisibility());
            // The tab bar is hidden while a sub-page shows and comes back on return.
            assertEquals(View.GONE, view(R.id.root_tablayout).getVisibility());
            tap(R.id.parameters_backButton);
            assertEquals(0, page());
            assertEquals(View.VISIBLE, view(R.id.root_tablayout).getVisibility());
            assertEquals(0, tab());
        }
        // Back on the list leaves for the home tab, on every visit.
        for (int visit = 0; visit < 2; visit++) {
            root.setTab(0);
            root.onBackPressed();
            idle();
            // Position 1 of the pager is the home tab.
            assertEquals(1, tab());
        }
    }

    @Test
    public void notificationsSwitchIsStored() {
        tap(R.id.parameter_preferenceNotifications);
        assertTrue(user().isNotifications());
        switchOf(R.id.parameters_notification).performClick();
        assertFalse(user().isNotifications());
    }

    @Test
    public void autoStartSwitchStopsAndStartsDetectionAndIsStored() {
        telemetry();
        // As on a device: unbinding does not report a disconnection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        assertTrue(user().isAutoStart());
        tap(R.id.parameter_preferenceNotifications);
        switchOf(R.id.parameters_autoStart).performClick();
        idle();
        assertFalse(user().isAutoStart());
        // Taken after switching off; the repeated broadcast below must leave this count unchanged.
        int unbound = shadowOf(app).getUnboundServiceConnections().size();
        assertTrue(unbound > 0);
        // Told again: the detection, let go already, is not unbound twice (a device throws then).
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Const.CHANGE_AUTOSTART).putExtra(Const.AUTOSTART, false));
        idle();
        assertEquals(unbound, shadowOf(app).getUnboundServiceConnections().size());

        switchOf(R.id.parameters_autoStart).performClick();
        idle();
        assertTrue(user().isAutoStart());
        // Switching back on starts the detection service again, and it is the first started
        // service since telemetry() emptied the queue.
        assertEquals(AutoStartDetectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void autoStartSwitchIsLockedOnlyWhileATripRuns() {
        TelemetryService telemetry = telemetry();
        View autoStart = switchOf(R.id.parameters_autoStart);
        telemetry.startTrip();
        // Pause and resume make the activity refresh the switch state on resume.
        controller.pause().resume();
        assertFalse(autoStart.isClickable());
        telemetry.stopTrip(false);
        controller.pause().resume();
        assertTrue(autoStart.isClickable());
    }

    @Test
    public void leavingTheChallengeAsksFirstAndCancellingKeepsItOn() throws Exception {
        tap(R.id.parameter_preferenceNotifications);
        View challenge = switchOf(R.id.parameters_challengeParticipation);
        // Baseline before the click, to count only the writes this test causes.
        int writes = userWrites();
        challenge.performClick();
        idle();
        // The neutral button cancels leaving, so the switch stays checked and participation stays
        // on.
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(((CompoundButton) challenge).isChecked());
        assertTrue(user().isChallengeParticipation());
        // The cancel ran the "on" branch once: one write of the user row, one call to the server.
        assertEquals(writes + 1, userWrites());
        await(() -> "1".equals(onServer("championshipStatus")));

        challenge.performClick();
        idle();
        // The positive button confirms leaving, and the server's status becomes 0.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(user().isChallengeParticipation());
        await(() -> "0".equals(onServer("championshipStatus")));
    }

    @Test
    public void bankingAndUserPagesStoreTheChoices() {
        tap(R.id.parameter_bankInformation);
        ((Spinner) view(R.id.parameter_bankingbank)).setSelection(2);
        ((Spinner) view(R.id.parameter_bankingname)).setSelection(3);
        // Both choices are stored on selection alone, before the page is left.
        idle();
        assertEquals("Banque Populaire", user().getBank());
        assertEquals("AXA", user().getInsurer());
        tap(R.id.parameters_backButton);

        tap(R.id.parameter_userInfos);
        assertEquals("lea@example.org", ((TextView) view(R.id.parameter_editEmail)).getText().toString());
        assertEquals("Lea", ((TextView) view(R.id.parameter_login)).getText().toString());
        type(R.id.parameter_lastname, "Durand");
        type(R.id.parameter_firstname, "Léa");
        type(R.id.parameter_zipcode, "75011");
        type(R.id.parameter_country, "France");
        ((Spinner) view(R.id.parameter_department)).setSelection(75);
        // The user's fields are written when back leaves the page, as the reads below show.
        tap(R.id.parameters_backButton);
        BaselineUser u = user();
        // One joined string, so a single failure shows every field at once.
        assertEquals("Durand Léa 75011 France 75 - Paris Banque Populaire",
                u.getLastName() + " " + u.getFirstName() + " " + u.getZipCode() + " " + u.getCountry() + " " + u.getDepartement() + " " + u.getBank());
    }

    @Test
    public void documentRowsLoadTheServersDocuments() throws Exception {
        final WebView web = (WebView) view(R.id.parameters_webview);
        int[] rows = {R.id.parameter_faq, R.id.parameters_confidentialityPolicy, R.id.parameters_challengeRules};
        String[] starts = {"<h1>FAQ</h1>", "<h1>Confidentialité</h1>", "<h1>Règlement</h1>"};
        for (int i = 0; i < rows.length; i++) {
            final String start = starts[i];
            tap(rows[i]);
            // All three document rows share page 4, the WebView page, and differ only in what
            // loads there.
            assertEquals(4, page());
            await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null && shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith(start));
            tap(R.id.parameters_backButton);
        }
    }

    @Test
    public void passwordChangeShowsEachErrorThenLogsOut() throws Exception {
        tap(R.id.parameter_changePassword);
        // The first tap has both an empty old password and a mismatched confirmation, and only the
        // mismatch is reported; the empty field is reported once the confirmation matches.
        type(R.id.parameter_oldpassword, "");
        type(R.id.parameter_newpassword, "Nouveau2025");
        type(R.id.parameter_confirmnewpassword, "Nouveau2026");
        tap(R.id.parameters_changepasswordbutton);
        assertEquals(root.getString(R.string.parameters_wrongconfirmation), error(R.id.parameter_confirmnewpassword));
        type(R.id.parameter_confirmnewpassword, "Nouveau2025");
        tap(R.id.parameters_changepasswordbutton);
        assertEquals(root.getString(R.string.parameters_emptyoldpassword), error(R.id.parameter_oldpassword));

        // A wrong old password is known only from the server's answer, hence the wait.
        type(R.id.parameter_oldpassword, "Mauvais2024");
        tap(R.id.parameters_changepasswordbutton);
        await(() -> root.getString(R.string.parameters_wrongoldpassword).equals(error(R.id.parameter_oldpassword)));
        type(R.id.parameter_oldpassword, "Secret123");
        // A new password that fails the security rule is reported on the new-password field.
        type(R.id.parameter_newpassword, "faible");
        type(R.id.parameter_confirmnewpassword, "faible");
        tap(R.id.parameters_changepasswordbutton);
        await(() -> root.getString(R.string.parameters_passwordsecuritynotmet).equals(error(R.id.parameter_newpassword)));

        type(R.id.parameter_newpassword, "Nouveau2025");
        type(R.id.parameter_confirmnewpassword, "Nouveau2025");
        tap(R.id.parameters_changepasswordbutton);
        await(() -> root.isFinishing());
        // Read back as a JSON string, so the quotes are part of the value.
        assertEquals("\"Nouveau2025\"", onServer("password"));
        assertEquals(SigninActivity.class.getName(), started());
        assertNull(user());
    }

    @Test
    public void logoutReturnsToSignIn() throws Exception {
        // The server's logout fails only once the main screen is gone; the failure is still shown.
        ServerSocket unanswered = new ServerSocket(0);
        // Points the app's requests at that socket instead of the test server.
        SgdriveApplication.CurrentEnvironnement = "http://127.0.0.1:" + unanswered.getLocalPort() + "/gamify/api";
        tap(R.id.parameters_logout);
        assertEquals(SigninActivity.class.getName(), started());
        assertTrue(root.isFinishing());
        assertNull(user());
        // The activity is destroyed before the socket closes, so the request fails only after the
        // main screen is gone.
        controller.pause().stop().destroy();
        unanswered.close();
        await(() -> "Problème de déconnexion".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deleteAccountAfterConfirmationDeletesItOnTheServerAndHere() throws Exception {
        tap(R.id.parameter_deleteAccount);
        tap(R.id.parameters_deleteAccountYes);
        await(() -> root.isFinishing());
        assertEquals(SigninActivity.class.getName(), started());
        assertNull(user());
        assertEquals(0, SGDriveContentHelper.count(cr, SGDriveContract.UserEntry.CONTENT_URI, null, null));
        // A raw login with the old credentials must get 401 once the account is deleted on the
        // server.
        HttpURLConnection login = (HttpURLConnection) new URL(server.baseUrl() + "/login").openConnection();
        login.setDoOutput(true);
        try (OutputStream out = login.getOutputStream()) {
            out.write("{user:{email:'lea@example.org',password:'Secret123'}}".getBytes("UTF-8"));
        }
        assertEquals(401, login.getResponseCode());
    }

    @Test
    public void onboardingRowReplaysOnboardingWhoseLastSlideReturns() {
        tap(R.id.parameters_onboarding);
        Intent intent = shadowOf(root).getNextStartedActivity();
        assertEquals(OnboardingBackgroundActivity.class.getName(), intent.getComponent().getClassName());
        OnboardingBackgroundActivity onboarding = Robolectric.buildActivity(OnboardingBackgroundActivity.class, intent).setup().get();
        // Moves to position 3, the slide that holds onboarding_slide5_startApp.
        onboarding.getBackPager().setCurrentItem(3);
        idle();
        onboarding.findViewById(R.id.onboarding_slide5_startApp).performClick();
        assertTrue(onboarding.isFinishing());
        // Finishing without starting an activity returns to the settings screen beneath.
        assertNull(shadowOf(onboarding).getNextStartedActivity());
    }

    @Test
    public void leavingRequestsTheUserSyncWhichSendsTheProfile() throws Exception {
        tap(R.id.parameter_userInfos);
        type(R.id.parameter_zipcode, "75011");
        tap(R.id.parameters_backButton);
        // The first back leaves the settings list for the home tab and the second leaves the main
        // screen; the sync request is checked after the activity is destroyed.
        root.onBackPressed();
        root.onBackPressed();
        controller.pause().stop().destroy();
        // The sync request recorded for the provider's authority with no account.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(null, "com.quatador.stardrive.Data.Provider");
        assertEquals("user", status.syncExtras.getString("type"));

        // The system then runs the sync adapter with these extras.
        Harness.sync(status.syncExtras);
        // The profile reaches the server only when the user sync runs with the requested extras.
        await(() -> onServer("personalProfile") != null && onServer("personalProfile").contains("\"postal_code\":\"75011\""));
    }
}
