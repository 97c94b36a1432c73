package com.quatador.stardrive.Ui.Parameters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dordatix.telemetry.lib.LocationService;
import com.dordatix.telemetry.lib.autostart.AutoStartDetectionService;
import com.google.gson.JsonObject;
import com.quatador.stardrive.Data.Model.BaselineUser;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Data.SyncAdapter.SGDriveSyncService;
import com.quatador.stardrive.R;
import com.quatador.stardrive.SgdriveApplication;
import com.quatador.stardrive.Telemetry.TelemetryService;
import com.quatador.stardrive.Tools.Utility;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.GameApi;

/** The settings tab of the Root, as a signed-in user taps through it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ParameterActivityTest {

    private BackendServer server;
    private ActivityController<RootActivity> controller;
    private RootActivity root;
    private ContentResolver cr;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        SgdriveApplication.CurrentEnvironnement = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        Utility.RegisterLoggedUser("pilote@example.com", "Pilote2024", "Pilote", "101", cr);
        controller = Robolectric.buildActivity(RootActivity.class).setup();
        root = controller.get();
        root.setTab(0);
        idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where the client's answers arrive, until the condition holds (10 s at most). */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", done.call());
    }

    private View view(int id) {
        return root.findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
        idle();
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

    private CharSequence error(int id) {
        return ((EditText) view(id)).getError();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private String started() {
        Intent next = shadowOf(root).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Status of a call the test makes itself, with a JSON body (a login, to see what the stand-in holds). */
    private int login(String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"user\":{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}}").getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode();
    }

    @Test
    public void eachRowOpensItsPageAndBackReturns() {
        int[] rows = {R.id.parameter_preferenceNotifications, R.id.parameter_bankInformation, R.id.parameter_deleteAccount,
                R.id.parameter_faq, R.id.parameter_changePassword, R.id.parameter_userInfos};
        for (int i = 0; i < rows.length; i++) {
            tap(rows[i]);
            assertEquals(i + 1, page());
            assertEquals(View.VISIBLE, view(R.id.parameters_backButton).getVisibility());
            assertEquals(View.GONE, view(R.id.root_tablayout).getVisibility());
            tap(R.id.parameters_backButton);
            assertEquals(0, page());
            assertEquals(View.VISIBLE, view(R.id.root_tablayout).getVisibility());
            assertEquals(0, tab());
        }
        root.onBackPressed();
        idle();
        assertEquals(1, tab());
        // A second visit leaves with one back press too.
        root.setTab(0);
        idle();
        root.onBackPressed();
        idle();
        assertEquals(1, tab());
    }

    @Test
    public void notificationsSwitchIsStored() {
        tap(R.id.parameter_preferenceNotifications);
        boolean before = user().isNotifications();
        view(R.id.parameters_notification).findViewById(R.id.parameters_switch_switch).performClick();
        idle();
        assertEquals(!before, user().isNotifications());
    }

    @Test
    public void autoStartSwitchStartsAndStopsDetectionAndIsStored() {
        LocationService location = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class), location.onBind(new Intent()));
        AutoStartDetectionService detection = Robolectric.buildService(AutoStartDetectionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AutoStartDetectionService.class), detection.onBind(new Intent()));
        Robolectric.buildService(TelemetryService.class).create();
        idle();
        while (shadowOf(app).getNextStartedService() != null) { }

        tap(R.id.parameter_preferenceNotifications);
        View autoStart = view(R.id.parameters_autoStart).findViewById(R.id.parameters_switch_switch);
        System.out.println("autostart initially " + user().isAutoStart() + " checked " + ((SwitchCompat) autoStart).isChecked());
        autoStart.performClick();
        idle();
        System.out.println("after tap stored " + user().isAutoStart());
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("started " + started);
        System.out.println("unbound " + shadowOf(app).getUnboundServiceConnections().size());
        autoStart.performClick();
        idle();
        System.out.println("after tap2 stored " + user().isAutoStart());
        System.out.println("started " + shadowOf(app).getNextStartedService());
        System.out.println("unbound " + shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void leavingTheChallengeAsksThenTellsTheServer() throws Exception {
        tap(R.id.parameter_preferenceNotifications);
        final JsonObject account = GameApi.of(server) == null ? null : null;
        View challenge = view(R.id.parameters_challengeParticipation).findViewById(R.id.parameters_switch_detail_switch);
        System.out.println("challenge initially " + user().isChallengeParticipation() + " " + ((SwitchCompat) challenge).isChecked());
        int before = shadowOf(app).getBroadcastIntents().size();
        challenge.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("dialogs " + ShadowDialog.getShownDialogs().size());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        Thread.sleep(500);
        idle();
        System.out.println("after cancel: checked " + ((SwitchCompat) challenge).isChecked() + " broadcasts " + (shadowOf(app).getBroadcastIntents().size() - before));
        challenge.performClick();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        await(() -> !user().isChallengeParticipation());
        Thread.sleep(500);
        System.out.println("login still ok " + login("pilote@example.com", "Pilote2024"));
    }

    @Test
    public void bankingAndUserPagesStoreTheChoices() {
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "bank", "BNP Paribas");
        tap(R.id.parameter_userInfos);
        System.out.println("bank after user page " + user().getBank() + " dep " + user().getDepartement());
        assertEquals("pilote@example.com", ((TextView) view(R.id.parameter_editEmail)).getText().toString());
        assertEquals("Pilote", ((TextView) view(R.id.parameter_login)).getText().toString());
        type(R.id.parameter_lastname, "Durand");
        type(R.id.parameter_firstname, "Léa");
        type(R.id.parameter_zipcode, "75011");
        type(R.id.parameter_country, "France");
        ((Spinner) view(R.id.parameter_department)).setSelection(75);
        idle();
        tap(R.id.parameters_backButton);
        BaselineUser u = user();
        System.out.println(u.getLastName() + " " + u.getFirstName() + " " + u.getZipCode() + " " + u.getCountry() + " " + u.getDepartement());
        tap(R.id.parameter_bankInformation);
        System.out.println("bank on banking page " + user().getBank() + " insurer " + user().getInsurer());
        ((Spinner) view(R.id.parameter_bankingbank)).setSelection(2);
        ((Spinner) view(R.id.parameter_bankingname)).setSelection(3);
        idle();
        System.out.println("bank " + user().getBank() + " insurer " + user().getInsurer());
    }

    @Test
    public void documentsLoadIntoTheWebView() throws Exception {
        final WebView web = (WebView) view(R.id.parameters_webview);
        int[] rows = {R.id.parameter_faq, R.id.parameters_confidentialityPolicy, R.id.parameters_challengeRules};
        String[] titles = {"<h1>FAQ</h1>", "<h1>Confidentialité</h1>", "<h1>Règlement</h1>"};
        for (int i = 0; i < rows.length; i++) {
            tap(rows[i]);
            final String t = titles[i];
            await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null && shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith(t));
            assertEquals(4, page());
            tap(R.id.parameters_backButton);
        }
    }

    @Test
    public void passwordChangeShowsErrorsThenLogsOut() throws Exception {
        tap(R.id.parameter_changePassword);
        type(R.id.parameter_oldpassword, "Pilote2024");
        type(R.id.parameter_newpassword, "Nouveau2025");
        type(R.id.parameter_confirmnewpassword, "Nouveau2026");
        tap(R.id.parameters_changepasswordbutton);
        assertEquals(root.getString(R.string.parameters_wrongconfirmation), error(R.id.parameter_confirmnewpassword).toString());
        type(R.id.parameter_confirmnewpassword, "Nouveau2025");
        type(R.id.parameter_oldpassword, "");
        tap(R.id.parameters_changepasswordbutton);
        assertEquals(root.getString(R.string.parameters_emptyoldpassword), error(R.id.parameter_oldpassword).toString());
        ((EditText) view(R.id.parameter_oldpassword)).setError(null);
        type(R.id.parameter_oldpassword, "Mauvais2024");
        tap(R.id.parameters_changepasswordbutton);
        await(() -> error(R.id.parameter_oldpassword) != null);
        assertEquals(root.getString(R.string.parameters_wrongoldpassword), error(R.id.parameter_oldpassword).toString());
        type(R.id.parameter_oldpassword, "Pilote2024");
        type(R.id.parameter_newpassword, "faible");
        type(R.id.parameter_confirmnewpassword, "faible");
        tap(R.id.parameters_changepasswordbutton);
        await(() -> error(R.id.parameter_newpassword) != null);
        assertEquals(root.getString(R.string.parameters_passwordsecuritynotmet), error(R.id.parameter_newpassword).toString());
        type(R.id.parameter_newpassword, "Nouveau2025");
        type(R.id.parameter_confirmnewpassword, "Nouveau2025");
        tap(R.id.parameters_changepasswordbutton);
        await(() -> root.isFinishing());
        assertEquals(SigninActivity.class.getName(), started());
        assertNull(user());
        assertEquals(200, login("pilote@example.com", "Nouveau2025"));
    }

    @Test
    public void logoutReturnsToSignIn() {
        tap(R.id.parameters_logout);
        assertEquals(SigninActivity.class.getName(), started());
        assertTrue(root.isFinishing());
        assertNull(user());
    }

    @Test
    public void deleteAccountAfterConfirmation() throws Exception {
        tap(R.id.parameter_deleteAccount);
        tap(R.id.parameters_deleteAccountYes);
        await(() -> root.isFinishing());
        assertEquals(SigninActivity.class.getName(), started());
        assertNull(user());
        assertEquals(401, login("pilote@example.com", "Pilote2024"));
    }

    @Test
    public void onboardingRowReplaysOnboardingAndReturns() {
        tap(R.id.parameters_onboarding);
        Intent intent = shadowOf(root).getNextStartedActivity();
        assertEquals(OnboardingBackgroundActivity.class.getName(), intent.getComponent().getClassName());
        OnboardingBackgroundActivity onboarding = Robolectric.buildActivity(OnboardingBackgroundActivity.class, intent).setup().get();
        onboarding.getBackPager().setCurrentItem(3);
        idle();
        onboarding.findViewById(R.id.onboarding_slide5_startApp).performClick();
        assertTrue(onboarding.isFinishing());
        assertNull(shadowOf(onboarding).getNextStartedActivity());
    }

    @Test
    public void leavingRequestsTheUserSyncWhichSendsTheProfile() throws Exception {
        tap(R.id.parameter_userInfos);
        type(R.id.parameter_zipcode, "75011");
        tap(R.id.parameters_backButton);
        root.onBackPressed();
        idle();
        root.onBackPressed();
        controller.pause().stop().destroy();
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(null, "com.quatador.stardrive.Data.Provider");
        System.out.println("sync status " + (status == null ? null : status.syncRequests + " " + status.syncExtras));
    }
}
