/*
 * Exercises LocationService end to end under Robolectric: setUp starts and binds the service for
 * user "42", keeps the ITripController it returns, and records every local broadcast action it
 * sends. Tests set a ConfigurationProfile on the controller, then feed GPS fixes through the
 * shadow LocationManager, idling the main looper after each so the service handles it before the
 * next. They then check the controller's live state, the stored trip and its events, and the
 * broadcasts. Work the service finishes on other threads, such as uploads, heartbeats and auto
 * stop, is checked with Harness.await against a local BackendServer. The fields fixTime and
 * latitude carry over between drive calls within a test, so the fixes keep moving forward in time
 * and northward.
 */
package com.dordatix.telemetry.lib;

import static com.quatador.stardrive.Harness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.dordatix.telemetry.api.ITripController;
import com.dordatix.telemetry.api.ITripController.ControllerStatus;
import com.dordatix.telemetry.api.Intents;
import com.google.gson.JsonObject;
import com.quatador.stardrive.Harness;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import backend.BackendServer;
import backend.Collector;

/** LocationService as the app starts and binds it, fed simulated GPS fixes, uploading to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private Application app;
    private ITripController controller;
    private ShadowLocationManager gps;
    /**
     * Appended to by the broadcast receiver and read by assertions and by await conditions, so the
     * list is synchronized.
     */
    private final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
    /**
     * GPS time of the last simulated fix in milliseconds; zero until the first drive call raises
     * it to the current time.
     */
    private long fixTime;
    /**
     * Starting latitude, raised by every simulated fix; longitude stays fixed, so the track runs
     * due north.
     */
    private double latitude = 45.5;

    @BeforeClass
    public static void ports() {
        // Runs once for the whole class, before any test starts a BackendServer.
        Harness.collectorPorts();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow location manager that drive injects fixes into.
        gps = Harness.device(app);

        // The filter lists every broadcast action the tests look for, so any of them sent by the
        // service ends up in actions.
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {Intents.ACTION_MOVEMENT_START, Intents.ACTION_MOVEMENT_STOP,
                Intents.ACTION_AUTO_STOP_DETECTED, Intents.ACTION_LOW_BATTERY, Intents.ACTION_TRIP_TRANSMITTED,
                Intents.ACTION_TRIP_TRANSMISSION_FAILURE, Intents.ACTION_TRIP_PROCESS_COMPLETE,
                Intents.ACTION_CELLULAR_STATE_CHANGE}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);

        // The trip records this user id, and the first test checks for "42" on the trip and in its
        // JSON.
        Intent intent = new Intent(app, LocationService.class).putExtra("USER_ID", "42");
        // The service is created and then given a start command, as the system does on
        // startService, before it is bound.
        LocationService service = Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1).get();
        // The controller comes through the binder, so tests use the same object a bound client
        // would get.
        controller = ((LocationService.LocationServiceBinder) service.onBind(intent)).getService().getController();
    }

    /** Heartbeat and auto stop off, collector on the stand-in when given. */
    private static ConfigurationProfile profile(BackendServer server) {
        ConfigurationProfile profile = new ConfigurationProfile();
        profile.setHeartbeat(0);
        profile.setAutoStopDelay(0);
        // Without a server the collector is left as the new profile has it; sendFails sets its own
        // collector afterwards.
        if (server != null) {
            profile.setCollector(server.baseUrl() + "/sendTrip");
        }
        return profile;
    }

    /** One GPS fix a second (GPS time, from now on) heading north at the given speed. */
    private void drive(int fixes, float metersPerSecond) {
        // Taking the maximum means the first call starts from the current time, and later calls
        // continue after the last fix instead of going back.
        fixTime = Math.max(fixTime, System.currentTimeMillis());
        for (int i = 0; i < fixes; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // Dividing by 111195 metres per degree turns the speed into latitude per one-second
            // fix: at 15 m/s each fix moves about 0.000135 degrees, a 15 m leg.
            latitude += metersPerSecond / 111195.0;
            fix.setLatitude(latitude);
            fix.setLongitude(-73.6);
            fix.setSpeed(metersPerSecond);
            fix.setBearing(10);
            fix.setAccuracy(5);
            fix.setTime(fixTime += 1000);
            // Elapsed realtime is the same instant in nanoseconds (milliseconds times 1,000,000),
            // so both clocks of a fix agree.
            fix.setElapsedRealtimeNanos(fixTime * 1000000);
            gps.simulateLocation(fix);
            // Idling the main looper delivers the fix to the service's listener now; otherwise
            // every fix would still be queued when the test checks the results.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Starts a trip, drives six fixes at 15 m/s and stops it, giving a finished trip with stored
     * events; returns the trip id.
     */
    private String recordTrip() {
        String id = controller.startTrip();
        drive(6, 15);
        controller.stopTrip();
        return id;
    }

    private List<String> codes(String tripId) {
        List<String> codes = new ArrayList<>();
        // Passing true loads the trip together with its events; codes come back in stored order.
        for (LocationEvent event : controller.getTrip(tripId, true).getEvents()) {
            codes.add(event.getCode().name());
        }
        return codes;
    }

    @Test
    public void recordsTripFromGpsFixes() throws Exception {
        controller.setProfile(profile(null));
        controller.setDeviceId("phone");
        String id = controller.startTrip();
        drive(10, 15);
        // The wait makes the trip last over a second, which the checks on trip time and on end
        // minus start rely on.
        Thread.sleep(1100);

        assertEquals(ControllerStatus.STARTED, controller.getStatus());
        assertTrue(actions.contains(Intents.ACTION_MOVEMENT_START));
        // Moving from the fifth fix on (start delay 3 s): six 15 m legs.
        float distance = controller.getDistance();
        // Six 15 m legs make 90 m, which the controller reports as 0.090.
        assertEquals(0.090, distance, 0.002);
        long seconds = controller.getTripTime();
        assertTrue(seconds >= 1 && seconds < 5);
        // Every fix has bearing 10, so the cardinal heading is north.
        assertEquals(ITripController.CardinalHeading.direction_N, controller.getCardinalHeading());
        controller.stopTrip();

        Trip trip = controller.getTrip(id, true);
        assertEquals("42", trip.getUserId());
        assertEquals("42", trip.toJSONObject().get("user_id").getAsString());
        assertTrue(trip.getEnd() - trip.getStart() >= 1100);
        List<String> codes = codes(id);
        assertEquals("TRIP_STARTED", codes.get(0));
        assertTrue(codes.containsAll(List.of("FIX_ACQUIRED", "MOVEMENT_START", "TRIP_STOPPED")));
        List<LocationEvent> events = trip.getEvents();
        // The last event's mileage equals the distance the controller reported before the stop.
        assertEquals(distance, events.get(events.size() - 1).getMi(), 1e-6);
        assertEquals(ControllerStatus.STOPPED, controller.getStatus());
    }

    @Test
    public void sendTripsUploadsToStandInThenRemovesTrip() throws Exception {
        BackendServer server = BackendServer.start(0);
        ConfigurationProfile profile = profile(server);
        profile.setGetTripStatusNotification(true);
        profile.setTripStatusUrl(server.baseUrl() + "/getTripStatus");
        profile.setHeartbeat(1000);
        controller.setCustomField("Application", "White-label");
        // The collector's host comes from the collector URL, here the local server's address.
        assertEquals("127.0.0.1", profile.getCollectorIp().getHostAddress());
        // As another component gets it: the status poll's setting comes through too.
        Parcel parcel = Parcel.obtain();
        // The parcel is rewound to position 0 before reading; without that, createFromParcel would
        // read from the end of what was just written.
        profile.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        controller.setProfile(ConfigurationProfile.CREATOR.createFromParcel(parcel));
        String id = recordTrip();

        // True because a recorded trip is waiting to be sent.
        assertTrue(controller.sendTrips());
        // The trip is already on its way: a second send does not upload it again.
        assertFalse(controller.sendTrips());
        await("transmitted", () -> actions.contains(Intents.ACTION_TRIP_TRANSMITTED));
        JsonObject uploaded = server.uploadedTrips.get(0);
        assertEquals(id, uploaded.get("device_trip_id").getAsString());
        assertEquals("42", uploaded.get("user_id").getAsString());
        assertEquals("White-label", uploaded.get("Application").getAsString());
        assertTrue(uploaded.getAsJsonArray("events").size() >= 3);
        // The raw trip type is sent inside extra_data, not as a top-level field.
        assertTrue(uploaded.get("extra_data").toString().contains("\"Type\":\"raw\""));
        // After a successful upload the trip is deleted from local storage, so the list empties.
        await("removed", () -> controller.listTrips().isEmpty());
        // The notice after the upload, the event stream, then the status poll: 409 once, then 200.
        await("datagram", () -> String.valueOf(Collector.datagrams).contains(id));
        await("frames", () -> String.valueOf(Collector.frames).contains(id));
        await("processed", () -> actions.contains(Intents.ACTION_TRIP_PROCESS_COMPLETE));
        server.stop();
    }

    /** Records a trip, sends it to this collector, sees it fail and stay FAILED; its id. */
    private String sendFails(String collector) throws Exception {
        ConfigurationProfile profile = profile(null);
        profile.setCollector(collector);
        controller.setProfile(profile);
        String id = recordTrip();

        // The return value is ignored: the failure shows up as a broadcast and as the trip's
        // stored status.
        controller.sendTrips();
        await("failure", () -> actions.contains(Intents.ACTION_TRIP_TRANSMISSION_FAILURE));
        // Passing false loads the trip without its events, enough to read its transmit status.
        assertEquals(Trip.TransmitStatus.FAILED, controller.getTrip(id, false).getTransmitStatus());
        return id;
    }

    @Test
    public void failedUploadLeavesTripFailedForNextSend() throws Exception {
        BackendServer server = BackendServer.start(0);
        // The local server answers nothing useful on this path, so the first send fails and the
        // trip stays stored as FAILED.
        String id = sendFails(server.baseUrl() + "/nowhere");

        // Only the collector changes; the next send picks up the FAILED trip and uploads it.
        controller.setProfile(profile(server));
        assertTrue(controller.sendTrips());
        await("transmitted", () -> actions.contains(Intents.ACTION_TRIP_TRANSMITTED));
        await("removed", () -> controller.getTrip(id, false) == null);
        assertEquals(id, server.uploadedTrips.get(0).get("device_trip_id").getAsString());
        server.stop();
    }

    @Test
    public void emptyCollectorReplyMarksTripFailed() throws Exception {
        BackendServer server = BackendServer.start(0);
        server.handle("/empty", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of -1 sends the 200 status with no response body, which the service
                // must treat as a failed upload.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        sendFails(server.baseUrl() + "/empty");
        server.stop();
    }

    @Test
    public void collectorWithoutSchemeMarksTripFailed() throws Exception {
        // No host to send to: the client throws IllegalStateException.
        sendFails("127.0.0.1/gamify/api/sendTrip");
    }

    @Test
    public void debugLogSwitchedOnByTheAppThenUploaded() throws Exception {
        BackendServer server = BackendServer.start(0);
        ConfigurationProfile profile = profile(server);
        profile.setDebugUrl(server.baseUrl() + "/telemetryhighrate.php");
        controller.setProfile(profile);
        // Logged while debug mode is off, so this line must not reach the debug upload.
        Logger.addRecordToLog(app, "before");
        // False while the logger has not been switched on.
        assertFalse(controller.disableDebugMode(null));

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Intents.ACTION_LOGGER_ENABLE).putExtra(Intents.EXTRA_STATUS, true));
        // Idling delivers the enable broadcast to the service before the next record is logged.
        shadowOf(Looper.getMainLooper()).idle();
        Logger.addRecordToLog(app, "vehicle detected");
        // True because debug mode was on; switching it off starts the upload to the debug URL.
        assertTrue(controller.disableDebugMode(null));
        await("upload", () -> String.valueOf(Collector.debugUploads).contains("vehicle detected"));
        assertFalse(String.valueOf(Collector.debugUploads).contains("before"));
        server.stop();
    }

    @Test
    public void autoStopAfterProfileDelayBroadcasts() throws Exception {
        ConfigurationProfile profile = profile(null);
        // Both the movement stop and the auto stop delay are one second.
        profile.setMovementStop(1000);
        profile.setAutoStopDelay(1000);
        controller.setProfile(profile);
        controller.startTrip();
        drive(6, 15);
        // Slow 1 m/s fixes after fast ones end movement; the stop broadcast is sent while the
        // fixes are handled, but auto stop fires only after its delay.
        drive(3, 1);

        assertTrue(actions.contains(Intents.ACTION_MOVEMENT_STOP));
        assertFalse(actions.contains(Intents.ACTION_AUTO_STOP_DETECTED));
        await("auto stop", () -> actions.contains(Intents.ACTION_AUTO_STOP_DETECTED));
    }

    @Test
    public void lowBatteryDuringTrip() throws Exception {
        // The system low-battery broadcast is relayed as the library's own action even with no
        // trip running, and it is the only action sent.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Intents.ACTION_LOW_BATTERY), actions);
        // Cleared so the later check sees only what happens during the trip.
        actions.clear();

        ConfigurationProfile profile = profile(null);
        profile.setHeartbeat(1000);
        // 0.3 is the threshold set in the profile, and the battery is then set to 10; the trip
        // must record a LOW_BATTERY event besides the broadcast.
        profile.setLowBatteryLevel(0.3f);
        controller.setProfile(profile);
        String id = controller.startTrip();
        Harness.battery(app, 10);
        await("low battery", () -> actions.contains(Intents.ACTION_LOW_BATTERY));
        controller.stopTrip();
        assertTrue(codes(id).contains("LOW_BATTERY"));
    }

    @Test
    public void heartbeatEventsDuringTrip() throws Exception {
        ConfigurationProfile profile = profile(null);
        profile.setHeartbeat(1000);
        controller.setProfile(profile);
        String id = controller.startTrip();
        drive(2, 15);
        // Heartbeat events are written from a worker thread, so the test polls the stored codes
        // until both kinds appear.
        await("heartbeat", () -> codes(id).containsAll(List.of("HEARTBEAT_IGNITION_ON", "HEARTBEAT_FASTEST_SPEED_EVENT")));
        controller.stopTrip();
    }

    /** The thread a worker runs on now. */
    private static Thread thread(Object worker) throws Exception {
        Field field = worker.getClass().getDeclaredField("thread");
        // setAccessible lets the test read the field whatever its declared access.
        field.setAccessible(true);
        return (Thread) field.get(worker);
    }

    @Test
    public void workerStoppedAndStartedAtOnceLeavesNoOldThread() throws Exception {
        // The workers are built directly, with one-minute waits, so no thread ends on its own
        // during the test.
        LocationEngine engine = new LocationEngine();
        engine.setProfile(profile(null));
        AutoStopWorker autoStop = new AutoStopWorker((LocationService) controller, 60000);
        HeartbeatWorker heartbeat = new HeartbeatWorker(app, engine, LocationEvent.EventCode.HEARTBEAT_IGNITION_ON, 60000);
        autoStop.start(false);
        heartbeat.start();
        // The threads are captured before the stop and restart, so the test can then check that
        // they have ended.
        List<Thread> old = List.of(thread(autoStop), thread(heartbeat));
        autoStop.stop();
        autoStop.start(false);
        heartbeat.stop();
        heartbeat.start();
        // Both waits last a minute: an old thread still alive now would go on beside the new one.
        for (Thread thread : old) {
            // Joining for up to five seconds is far shorter than the one-minute wait, so a thread
            // that is still alive was never stopped.
            thread.join(5000);
            assertFalse(thread.isAlive());
        }
        autoStop.stop();
        heartbeat.stop();
    }

    /** The first count columns with their types, as CREATE TABLE lists them. */
    private static String columns(String[] names, String[] types, int count) {
        // For example names {"id", "start"}, types {"TEXT", "INTEGER"} and count 2 give "id TEXT,
        // start INTEGER".
        return IntStream.range(0, count).mapToObj(i -> names[i] + " " + types[i]).collect(Collectors.joining(", "));
    }

    @Test
    public void databaseOfVersionOneUpgradedWithItsTrips() throws Exception {
        // trips.db as version 1 left it: no raw events, trips without custom fields.
        app.deleteDatabase("trips.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("trips.db"), null);
        old.execSQL("CREATE TABLE events(" + columns(LocationEvent.COLUMNS, LocationEvent.COLUMNS_DATA_TYPE, LocationEvent.COLUMNS.length) + ")");
        // Only the first 11 trip columns are created, so the later columns are absent until the
        // upgrade adds them.
        old.execSQL("CREATE TABLE trips(" + columns(Trip.COLUMNS, Trip.COLUMNS_DATA_TYPE, 11) + ")");
        old.execSQL("INSERT INTO trips(id, start, end, tx_status) VALUES ('old', 1, 2, 'LOCAL')");
        // Stamping version 1 makes the service open this file as a version-1 database.
        old.setVersion(1);
        old.close();

        // A fresh service with no start intent opens the old file; its controller replaces the one
        // from setUp.
        controller = Robolectric.buildService(LocationService.class).create().get().getController();
        assertEquals("old", controller.listTrips().get(0).getId());
        controller.setProfile(profile(null));
        // Recording a whole trip after the upgrade shows that both tables accept new rows.
        assertTrue(codes(recordTrip()).contains("TRIP_STOPPED"));
    }

    @Test
    public void mobileDataTurnedOffIsReported() {
        Settings.Global.putInt(app.getContentResolver(), "mobile_data", 0);
        // Mobile data is off and there is no active network, so the connectivity broadcast must
        // lead to exactly one cellular state change.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Intents.ACTION_CELLULAR_STATE_CHANGE), actions);
    }
}
