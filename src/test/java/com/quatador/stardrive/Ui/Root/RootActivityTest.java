/*
 * Robolectric tests drive RootActivity for a user signed in through Harness against a local
 * BackendServer that each test starts in setUp and stops in tearDown. setUp also seeds that
 * account with a badge count of 1 and a four-event history, which the first test expects to
 * surface as an activity-tab text of 2 and three stored timeline entries. The other tests check
 * several things: that TelemetryService is started and in turn starts LocationService and
 * AutoStartDetectionService, and that profile changes written to the content provider reach the
 * home screen. They also check that a reminder alarm is armed and posts a notification, that
 * connectivity broadcasts toggle the no-connection indicator, and that a boot broadcast starts
 * telemetry only while a user is logged in.
 */
package com.quatador.stardrive.Ui.Root;

import static com.quatador.stardrive.Harness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordatix.telemetry.lib.LocationService;
import com.dordatix.telemetry.lib.autostart.AutoStartDetectionService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Harness;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Telemetry.TelemetryService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.BackendServer;

/** The main screen as a signed-in user opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

    private BackendServer server;
    private Application app;
    private ContentResolver cr;

    @Before
    public void setUp() throws Exception {
        server = Harness.backend();
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // One badge seen at the last visit; since then a badge, a trip share the server sent without its
        // information, a level and another badge.
        JsonObject account = Harness.signIn(server, "rita@example.org", "Secret123", "Rita");
        // The metadata is added as a string that holds JSON, not as a nested object.
        account.addProperty("metadata", "{\"badgeCount\":1}");
        // Gson's JsonParser parses leniently, which is why the single-quoted keys and values are
        // accepted; the second event carries no information object.
        account.add("history", new JsonParser().parse("["
                + "{'id':'1','date':'2024-02-01','time':'10:00:00','category':'won_badge','information':{'achievement_tag':'challenger'}},"
                + "{'id':'2','date':'2024-02-02','time':'10:00:00','category':'trip_share'},"
                + "{'id':'3','date':'2024-02-03','time':'10:00:00','category':'level_upgraded','information':{'level_obtained':2}},"
                + "{'id':'4','date':'2024-02-04','time':'10:00:00','category':'won_badge','information':{'achievement_tag':'social_networker'}}]"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void opensOnHomeAmongFiveTabsAndCountsTheNewEvents() throws Exception {
        // setup() takes the activity through create, start, resume and visible before anything is
        // asserted.
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        final TabLayout tabs = (TabLayout) root.findViewById(R.id.root_tablayout);
        int[] labels = {R.string.tab_parameters, R.string.tab_home, R.string.tab_trips, R.string.tab_challenge, R.string.tab_activity};
        assertEquals(labels.length, tabs.getTabCount());
        for (int i = 0; i < labels.length; i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            assertNotNull(((ImageView) tab.findViewById(android.R.id.icon)).getDrawable());
            assertNotNull(tab.findViewById(android.R.id.text1));
            // The label is read as child 1 of the custom tab view, so this check depends on the
            // label TextView being the second child of each tab layout.
            assertEquals(root.getString(labels[i]), ((TextView) ((ViewGroup) tab).getChildAt(1)).getText().toString());
        }
        // Position 1 is the home tab in the labels order, so the screen must open on home rather
        // than on the first tab.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertNotNull(root.findViewById(R.id.startTrip));

        // The activity tab has no text until the history from the backend has been handled, so the
        // test waits for it to become non-null before checking the count.
        await(() -> tabs.getTabAt(4).getText() != null);
        assertEquals("2", String.valueOf(tabs.getTabAt(4).getText()));
        assertEquals(3, SGDriveContentHelper.getTimeline(cr).size());
    }

    /**
     * Drains the application's queue of started-service intents into a set of class names, so
     * duplicates collapse and a later call sees only services started after this one.
     */
    private Set<String> startedServices() {
        Set<String> started = new HashSet<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void startsTheTelemetryWhichStartsTheLocationAndAutoStartServices() throws Exception {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // The intent the activity used is kept and passed to buildService below, so
        // TelemetryService is created with the same intent the activity sent.
        Intent telemetry = shadowOf(root).getNextStartedService();
        assertEquals(TelemetryService.class.getName(), telemetry.getComponent().getClassName());

        // Binding does nothing in Robolectric unless the shadow application knows what binder to
        // hand back, so each service is created and its onBind result is registered for an intent
        // naming that service.
        for (Class<? extends Service> type : List.of(LocationService.class, AutoStartDetectionService.class)) {
            Intent intent = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    Robolectric.buildService(type).create().get().onBind(intent));
        }
        Robolectric.buildService(TelemetryService.class, telemetry).create();
        assertEquals(Set.of(LocationService.class.getName(), AutoStartDetectionService.class.getName()), startedServices());
        // Bind callbacks are delivered through the main looper, so it is idled before the
        // controller and the two bound connections are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(TelemetryService.getInstance().getController());
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());

        // With the "autotstart" parameter at 0, a second creation must start only LocationService;
        // the queue was drained by the earlier startedServices() call, so only this creation's
        // starts are counted.
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "autotstart", 0);
        Robolectric.buildService(TelemetryService.class, telemetry).create();
        assertEquals(Set.of(LocationService.class.getName()), startedServices());
    }

    @Test
    public void syncFinishedUpdatesTheHomeScreen() throws Exception {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // The first idle settles the screen after creation; the provider updates below show up in
        // the views only after the second idle.
        shadowOf(Looper.getMainLooper()).idle();
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "level_name", "level_3_name");
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "level", "3");
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "experience", 65);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(65, ((ProgressBar) root.findViewById(R.id.home_progressBar)).getProgress());
        assertTrue(((TextView) root.findViewById(R.id.home_level)).getText().toString().contains("3"));
    }

    @Test
    public void armsTheReminderThatIsPostedWhenTheAlarmFires() throws Exception {
        // Taken before the activity is built, which is why the trigger time is compared with a
        // 1000 ms tolerance.
        long opened = SystemClock.elapsedRealtime();
        Robolectric.buildActivity(RootActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // 45L makes the product long: 45 × 24 × 3600 × 1000 = 3,888,000,000 ms, which would
        // overflow an int.
        assertEquals(opened + 45L * 24 * 3600 * 1000, alarm.triggerAtTime, 1000);

        // Sending the alarm's PendingIntent plays the alarm going off; idling the looper lets it
        // run before notification id 1 is read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.notification_reminder),
                shadowOf(shadowOf(notifications).getNotification(1)).getContentText().toString());
    }

    @Test
    public void aConnectivityChangeShowsOrHidesTheNoConnectionIndicator() throws Exception {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        final View indicator = root.findViewById(R.id.noInternetLayout);
        assertEquals(View.GONE, indicator.getVisibility());
        // The device's ping: the stand-in, run by this JVM's java.
        System.setProperty("stardrive.ping", System.getProperty("java.home") + File.separator + "bin" + File.separator
                + "java -cp " + System.getProperty("java.class.path") + " host.Ping");
        try {
            // A name under the reserved .invalid domain cannot resolve, so the ping fails and the
            // indicator must become visible.
            System.setProperty("stardrive.ping.address", "nowhere.invalid");
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            await(() -> indicator.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, indicator.getVisibility());

            // The loopback address answers the ping, so the same broadcast must now hide the
            // indicator again.
            System.setProperty("stardrive.ping.address", "127.0.0.1");
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            await(() -> indicator.getVisibility() == View.GONE);
            assertEquals(View.GONE, indicator.getVisibility());
        } finally {
            // System properties are JVM-wide, so they are cleared even when an assertion fails,
            // keeping later tests from inheriting them.
            System.clearProperty("stardrive.ping");
            System.clearProperty("stardrive.ping.address");
        }
    }

    @Test
    public void bootStartsTheTelemetryForASignedInUserOnly() throws Exception {
        // setUp has already signed a user in, so this first boot broadcast must start
        // TelemetryService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TelemetryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        SGDriveContentHelper.autoLoggingOff(cr, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Once autoLoggingOff has run, the same broadcast must start nothing, so the login state
        // is checked on each boot.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
