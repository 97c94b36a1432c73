/*
 * Drives the home tab of RootActivity and the DrivingActivity screen for logged user 101 against a
 * local BackendServer, with the telemetry library's LocationService and AutoStartDetectionService
 * and the app's TelemetryService. setUp grants the location permission, sets a 50 % battery and
 * enables GPS through Harness.device. Tests that need the services call open() before
 * startServices(), because startServices consumes the TelemetryService start request the
 * RootActivity made. startServices also hands out the two telemetry binders and then creates
 * TelemetryService, whose singleton status() reads. Trips are made by feeding simulated GPS
 * positions through drive(), launching DrivingActivity from the intent the start button fires, and
 * returning its result by hand with closed().
 */
package com.quatador.stardrive.Ui.Home;

import static com.quatador.stardrive.Harness.await;
import static com.quatador.stardrive.Harness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dordatix.telemetry.api.ITripController.ControllerStatus;
import com.dordatix.telemetry.api.Intents;
import com.dordatix.telemetry.lib.LocationService;
import com.dordatix.telemetry.lib.autostart.AutoStartDetectionService;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Data.Provider.SGDriveContract;
import com.quatador.stardrive.Harness;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Telemetry.TelemetryService;
import com.quatador.stardrive.Tools.Const;
import com.quatador.stardrive.Tools.Utility;
import com.quatador.stardrive.Ui.Driving.DrivingActivity;
import com.quatador.stardrive.Ui.Feedback.FeedbackActivity_;
import com.quatador.stardrive.Ui.Misc.StatviewCircular;
import com.quatador.stardrive.Ui.Root.RootActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/** The home tab and the driving screen, as a signed-in driver uses them, with the telemetry services and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private BackendServer server;
    private Application app;
    private ContentResolver cr;
    private ShadowLocationManager gps;
    private RootActivity root;
    private ActivityController<DrivingActivity> drivingScreen;
    private LocationService location;
    private AutoStartDetectionService detection;
    /**
     * The time of the last simulated position; drive() moves it forward one second per position.
     */
    private long fixTime = System.currentTimeMillis();
    /**
     * Advanced by drive() on each position, so successive calls keep heading north from where the
     * last one stopped.
     */
    private double latitude = 45.5;

    @BeforeClass
    public static void ports() {
        // Sets both collector ports to 0 (any free port) when no value is set yet, and leaves an
        // existing value alone.
        Harness.collectorPorts();
    }

    @Before
    public void setUp() throws Exception {
        server = Harness.backend();
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // Kept so tests can feed positions and switch the GPS provider off.
        gps = Harness.device(app);
        // Registers user 101 locally only; nothing is added on the server.
        Utility.RegisterLoggedUser("pilote@example.com", "Pilote2024", "Pilote", "101", cr);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() {
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
        idle();
    }

    /** The system's part: the TelemetryService the Root asked for, bound to the telemetry services it binds. */
    private void startServices() {
        // Created but not bound; the loop below makes these instances the ones any bindService
        // receives.
        location = Robolectric.buildService(LocationService.class).create().get();
        detection = Robolectric.buildService(AutoStartDetectionService.class).create().get();
        for (Class<?> type : new Class<?>[] {LocationService.class, AutoStartDetectionService.class}) {
            // Registers each service's binder for its explicit intent, so bindService calls made
            // by TelemetryService get these instances.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type),
                    type == LocationService.class ? location.onBind(null) : detection.onBind(null));
        }
        // Takes the start request off the queue, so open() must have run first, or
        // getNextStartedService() returns null.
        assertEquals(TelemetryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Creating TelemetryService makes getInstance() return it; the idle then delivers its
        // service connections.
        Robolectric.buildService(TelemetryService.class).create();
        idle();
    }

    private ControllerStatus status() {
        // Throws if TelemetryService has not been created, so only tests that ran startServices
        // (or created it) can call this.
        return TelemetryService.getInstance().getController().getStatus();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean drivingNotification() {
        // Tests treat the notification posted under id 1003 as the trip-in-progress notification.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1003) != null;
    }

    /** One GPS fix a second heading north at 15 m/s. */
    private void drive(int fixes) {
        for (int i = 0; i < fixes; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // About 111195 m make one degree of latitude, so each step moves 15 m north.
            latitude += 15 / 111195.0;
            fix.setLatitude(latitude);
            fix.setLongitude(-73.6);
            fix.setSpeed(15);
            fix.setAccuracy(5);
            fix.setTime(fixTime += 1000);
            // Elapsed-realtime nanos follow the same millisecond clock, so both time stamps on a
            // position agree.
            fix.setElapsedRealtimeNanos(fixTime * 1000000);
            gps.simulateLocation(fix);
            // Each position is handled before the next is sent.
            idle();
        }
    }

    /** Taps the home's start button and opens the driving screen it asks for. */
    private DrivingActivity tapStart() {
        // The click only asks for the driving screen, so the screen is built from the captured
        // intent.
        root.findViewById(R.id.startTrip).performClick();
        idle();
        Intent next = shadowOf(root).getNextStartedActivity();
        assertEquals(DrivingActivity.class.getName(), next.getComponent().getClassName());
        drivingScreen = Robolectric.buildActivity(DrivingActivity.class, next).setup();
        return drivingScreen.get();
    }

    /** Hands the driving screen's result back to the Root, as the system does when it closes. */
    private void closed(DrivingActivity driving) {
        assertTrue(driving.isFinishing());
        // Passes the DrivingActivity's result code with no data to RootActivity's result handling.
        shadowOf(root).receiveResult(driving.getIntent(), shadowOf(driving).getResultCode(), null);
        idle();
    }

    private void scores(int acceleration, int braking, int turn, int speed, int global) {
        ContentValues score = new ContentValues();
        score.put("user_id", "101");
        score.put("acceleration", acceleration);
        // The braking score goes into the "break" column.
        score.put("break", braking);
        score.put("turn", turn);
        score.put("speed", speed);
        score.put("global", global);
        cr.insert(SGDriveContract.ScoreEntry.CONTENT_URI, score);
    }

    private void trip(String id, double distance) {
        ContentValues trip = new ContentValues();
        trip.put("server_trip_id", id);
        trip.put("device_trip_id", "d" + id);
        trip.put("user_id", "101");
        for (String score : new String[] {"average", "acceleration", "braking", "speed", "turn"}) {
            trip.put(score, 80);
        }
        trip.put("distance", distance);
        trip.put("startLocation", "Montréal");
        trip.put("endLocation", "Laval");
        // Builds a date like "2024-05-01 10:00:00", which is only well formed for one-character
        // ids.
        trip.put("start_time", "2024-05-0" + id + " 10:00:00");
        cr.insert(SGDriveContract.TripEntry.CONTENT_URI, trip);
    }

    @Test
    public void homeShowsScoreDialLevelPointsAndTotalDistance() {
        scores(60, 70, 80, 90, 75);
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "level", "2");
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "level_name", "level_2_name");
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "experience", 40);
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "points", "120");
        ContentValues locale = new ContentValues();
        locale.put("culture", "fr-CA");
        locale.put("key", "level_2_name");
        // The level name is stored as the key level_2_name, and this fr-CA locale row turns it
        // into the "Apprenti" the header shows.
        locale.put("value", "Apprenti");
        cr.insert(SGDriveContract.LocalesEntry.CONTENT_URI, locale);
        trip("1", 12.5);
        // The two trips total 12.5 + 3.25 = 15.75 km, shown as "15.8 km".
        trip("2", 3.25);
        open();
        // Two seconds let the dial's animations finish, so the getters below return the final
        // values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        StatviewCircular dial = (StatviewCircular) root.findViewById(R.id.home_statView);
        assertEquals(StatviewCircular.Statsview2Type.CIRCULAR.ordinal(), dial.getType());
        assertEquals(75, dial.getGlobal(), 0.01);
        assertEquals(90, dial.getSpeed(), 0.01);
        assertEquals(60, dial.getAcceleration(), 0.01);
        assertEquals(70, dial.getBraking(), 0.01);
        assertEquals(80, dial.getTurn(), 0.01);
        assertEquals("Niveau 2 - Apprenti", text(root, R.id.home_level));
        assertEquals("40 %", text(root, R.id.home_progressBarText));
        assertEquals("120", text(root, R.id.home_totalPoints));
        assertEquals("points", text(root, R.id.home_totalPointsUnit));
        assertEquals("15.8 km", text(root, R.id.home_totalDistanceTv));

        // Each ring's caption starts at the dial's left edge, none cut by it.
        final Map<String, Float> drawn = new HashMap<>();
        // This Canvas records each drawn string with its x position instead of drawing, so caption
        // placement can be checked.
        dial.draw(new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.put(text, x);
            }
        });
        for (String caption : new String[] {"Vitesse", "Freinage", "Accélération", "Virage"}) {
            // Each caption must start within half a pixel of x = 0.
            assertEquals(caption, 0, drawn.get(caption), 0.5);
        }
        assertTrue(drawn.containsKey("75"));

        // New scores, once the first run has ended, bring the dial to them, with this run's animators only.
        ContentValues score = new ContentValues();
        score.put("speed", 50);
        score.put("global", 65);
        // Updating the score row notifies observers, so the open home picks up the new speed and
        // global values.
        cr.update(SGDriveContract.ScoreEntry.CONTENT_URI, score, "user_id = ?", new String[] {"101"});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(50, dial.getSpeed(), 0.01);
        assertEquals(65, dial.getGlobal(), 0.01);
        // Five child animations, one per value the dial shows; the count does not grow with each
        // run.
        assertEquals(5, dial.getAnimAll().getChildAnimations().size());
    }

    @Test
    public void newDriverSeesPlaceholdersAndPointsLeadToTheChallengeSetting() {
        // Marks the user as not taking part in the challenge, so the points area shows its
        // placeholder text.
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "challengeparticipation", 0);
        open();

        StatviewCircular dial = (StatviewCircular) root.findViewById(R.id.home_statView);
        // With no score row, the dial uses its placeholder type with the overlay over it.
        assertEquals(StatviewCircular.Statsview2Type.PLACEHOLDER.ordinal(), dial.getType());
        assertEquals(View.VISIBLE, root.findViewById(R.id.home_overlay).getVisibility());
        assertEquals("0 km", text(root, R.id.home_totalDistanceTv));
        assertEquals(root.getString(R.string.home_noChallengePlaceHolder), text(root, R.id.home_totalPoints));
        assertEquals(View.GONE, root.findViewById(R.id.home_totalPointsUnit).getVisibility());

        View points = root.findViewById(R.id.home_pointsLayout);
        // The touch is dispatched as a raw down then up, instead of performClick, so the layout's
        // touch handling runs.
        points.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        points.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        // The static pager moved to page 0.
        assertEquals(0, RootActivity.contentPager.getCurrentItem());
    }

    @Test
    public void startDriveThenConfirmedStopStoresAndUploadsTheTrip() throws Exception {
        open();
        startServices();
        DrivingActivity driving = tapStart();
        assertEquals(ControllerStatus.STARTED, status());
        assertEquals(root.getString(R.string.home_drinving), text(root, R.id.startTrip));
        // The distance starts at "0.0", and the notification is posted as soon as the trip starts.
        assertEquals("0.0", text(driving, R.id.driving_totalDistance));
        assertTrue(drivingNotification());

        // Movement is measured from the fifth fix on: six 15 m legs. The screen follows each second.
        drive(10);
        // Six 15 m legs make 90 m, which one decimal shows as 0.1 km.
        await(() -> text(driving, R.id.driving_totalDistance).equals("0.1"));
        String elapsed = text(driving, R.id.driving_chronometer);
        // The chronometer reads HH:MM:SS, must be under ten minutes, and must have moved off zero.
        assertTrue(elapsed, elapsed.matches("00:0\\d:\\d\\d") && !elapsed.equals("00:00:00"));

        driving.findViewById(R.id.driving_stop).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining leaves the screen open.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertFalse(driving.isFinishing());
        // A second tap on stop shows the same dialog again.
        driving.findViewById(R.id.driving_stop).performClick();
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming ends with result code 1; closing without stopping gives 0.
        assertEquals(1, shadowOf(driving).getResultCode());
        closed(driving);

        // The upload happens in the background, so the test waits for the server to record it.
        await(() -> !server.uploadedTrips.isEmpty());
        assertEquals(ControllerStatus.STOPPED, status());
        assertFalse(drivingNotification());
        assertEquals(root.getString(R.string.home_go), text(root, R.id.startTrip));
        JsonObject trip = server.uploadedTrips.get(0);
        assertEquals("101", trip.get("user_id").getAsString());
        double odometer = 0;
        for (JsonElement event : trip.getAsJsonArray("events")) {
            // The largest "MI" value over the events is the trip's odometer: about 0.09 for the 90
            // m driven.
            odometer = Math.max(odometer, event.getAsJsonObject().get("MI").getAsDouble());
        }
        assertEquals(0.09, odometer, 0.002);
    }

    @Test
    public void closingTheDrivingScreenKeepsTheTripGoing() throws Exception {
        open();
        startServices();
        DrivingActivity driving = tapStart();
        driving.findViewById(R.id.driving_close).performClick();
        // The close button finishes with result code 0, which leaves the trip running.
        assertEquals(0, shadowOf(driving).getResultCode());
        closed(driving);
        // Once the screen is gone, its chronometer is no longer refreshed.
        drivingScreen.pause().stop().destroy();
        TextView chrono = (TextView) driving.findViewById(R.id.driving_chronometer);
        chrono.setText("");
        // This wait is real time, followed by an idle, so a timed refresh would have had the
        // chance to run.
        Thread.sleep(1500);
        idle();
        assertEquals("", chrono.getText().toString());

        assertEquals(ControllerStatus.STARTED, status());
        assertEquals(root.getString(R.string.home_drinving), text(root, R.id.startTrip));
        // The button now reopens the driving screen of the trip under way.
        tapStart();
        assertEquals(ControllerStatus.STARTED, status());
        // Nothing has been uploaded, because the trip is still under way.
        assertTrue(server.uploadedTrips.isEmpty());
    }

    @Test
    public void facebookShareIsReportedToTheBackend() throws Exception {
        // Adds the account on the server and makes it the logged user, so the share is recorded
        // under it.
        final JsonObject account = Harness.signIn(server, "share@example.com", "Secret12", "Sharer");
        open();
        View share = root.findViewById(R.id.home_share);
        share.performClick();

        // The server adds a "history" array to the account when the share arrives.
        await(() -> account.has("history"));
        JsonObject event = account.getAsJsonArray("history").get(0).getAsJsonObject();
        assertEquals("home_share", event.get("category").getAsString());
        assertEquals("facebook", event.getAsJsonObject("information").get("shared_on").getAsString());
        // The share button is enabled again and a toast confirms the share.
        assertTrue(share.isEnabled());
        assertEquals("partagé", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackThenRatingOpensTheStorePage() {
        open();
        // Without a positive answer, no rating prompt.
        root.findViewById(R.id.home_feedback).performClick();
        // Without a positive answer, the feedback screen's cancelled result must not lead to the
        // rating dialog.
        shadowOf(root).receiveResult(shadowOf(root).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        assertNull(ShadowDialog.getLatestDialog());

        root.findViewById(R.id.home_feedback).performClick();
        Intent feedback = shadowOf(root).getNextStartedActivity();
        assertEquals(FeedbackActivity_.class.getName(), feedback.getComponent().getClassName());
        // The feedback screen is built from the captured intent; its positive button sets
        // RESULT_OK, which is handed back by hand.
        Activity screen = Robolectric.buildActivity(FeedbackActivity_.class, feedback).setup().get();
        screen.findViewById(R.id.feedback_positive).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(root).receiveResult(feedback, Activity.RESULT_OK, null);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.quatador.stardrive", store.getDataString());
    }

    @Test
    public void withGpsOffTheHomeAsksToOpenTheLocationSettings() {
        // GPS is off before the home opens, so the dialog shows once the services are set up.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open();
        startServices();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The start button asks again instead of starting a trip.
        root.findViewById(R.id.startTrip).performClick();
        idle();
        // The start button shows the dialog again instead of starting a trip.
        assertEquals(ControllerStatus.STOPPED, status());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's positive button opens the location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(root).getNextStartedActivity().getAction());
    }

    /** What Play services' activity recognition sends the detection service: the driver is in a vehicle. */
    private void detected(int confidence) {
        Intent result = new Intent(app, AutoStartDetectionService.class);
        // Carries the recognition result under the extra key ActivityRecognitionResult is read
        // from.
        result.putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", new ActivityRecognitionResult(
                new DetectedActivity(DetectedActivity.IN_VEHICLE, confidence), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        // Called directly on the detection service, with the confidence also passed as the start
        // id.
        detection.onStartCommand(result, 0, confidence);
    }

    @Test
    public void autoStartedTripShowsOnHomeWithNotificationUntilAutoStop() throws Exception {
        open();
        startServices();
        // Three in-vehicle readings are sent, then the test waits until the controller has
        // started.
        detected(90);
        detected(70);
        detected(80);
        await(() -> status() == ControllerStatus.STARTED);

        drive(6);
        assertEquals(root.getString(R.string.home_drinving), text(root, R.id.startTrip));
        assertTrue(drivingNotification());
        // An auto-started trip posts the notification and changes the start button, but opens no
        // screen.
        assertNull(shadowOf(root).getNextStartedActivity());
        DrivingActivity driving = tapStart();

        // Calls the auto-stop path directly; the controller stops and the trip is uploaded.
        location.onAutoStopDetected();
        idle();
        assertEquals(ControllerStatus.STOPPED, status());
        // The driving screen closes itself at its next refresh.
        await(driving::isFinishing);
        assertFalse(drivingNotification());
        assertEquals(root.getString(R.string.home_go), text(root, R.id.startTrip));
        await(() -> !server.uploadedTrips.isEmpty());
    }

    @Test
    public void aDestroyedTelemetryServiceLetsGoOfItsBindingsAndTakesNoMoreStarts() {
        open();
        startServices();
        // onDestroy is called directly; afterwards getInstance() is null.
        TelemetryService.getInstance().onDestroy();
        assertNull(TelemetryService.getInstance());
        // Both bindings, to the location and detection services, are released.
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
        // After destruction, a manual start broadcast must leave the location controller stopped.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Const.TRIP_MANUAL_STARTED));
        idle();
        assertEquals(ControllerStatus.STOPPED, location.getController().getStatus());
    }

    @Test
    public void autoStartIsIgnoredWhenTheDriverTurnedItOff() {
        // The setting key is "autotstart", spelled as the app stores it.
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "autotstart", 0);
        location = Robolectric.buildService(LocationService.class).create().get();
        // Only LocationService is made available for binding in this test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class), location.onBind(null));
        Robolectric.buildService(TelemetryService.class).create();
        idle();
        // The auto-start broadcast is ignored while the user setting is 0.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Intents.ACTION_AUTO_START_DETECTED));
        idle();
        assertEquals(ControllerStatus.STOPPED, status());
    }
}
