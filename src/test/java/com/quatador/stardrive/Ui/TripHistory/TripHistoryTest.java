/*
 * Robolectric tests of the trips tab in RootActivity and of the TripHistoryDetail screen, run
 * against a local backend. setUp signs a driver in, queues three trips on the backend, and runs
 * the app's sync until they and the advice texts are stored. It then sets t2's weather, opens
 * RootActivity on tab 2 and keeps the trip list. Tests read the list through rows() and texts(),
 * open a trip through openDetail, and check the backend's side by fetching /trips over HTTP. Each
 * test gets a fresh backend, which tearDown stops.
 */
package com.quatador.stardrive.Ui.TripHistory;

import static org.junit.Assert.assertEquals;
import static com.quatador.stardrive.Harness.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dordatix.telemetry.api.ITripController;
import com.dordatix.telemetry.lib.LocationService;
import com.dordatix.telemetry.lib.autostart.AutoStartDetectionService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Data.Provider.SGDriveContract;
import com.quatador.stardrive.Data.WebService.BaselineClientHolder;
import com.quatador.stardrive.Harness;
import com.quatador.stardrive.R;
import com.quatador.stardrive.SgdriveApplication;
import com.quatador.stardrive.Telemetry.TelemetryService;
import com.quatador.stardrive.Ui.Misc.StatsviewLinear;
import com.quatador.stardrive.Ui.Root.RootActivity;
import com.quatador.stardrive.Ui.Splashscreen.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import backend.BackendServer;
import backend.GameApi;

/** The trips tab and a trip's detail, on trips the stand-in serves to the app's own sync. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TripHistoryTest {

    /**
     * Expected row texts: start and end point (coordinates to five decimals when no address is
     * known), distance and score. t1's last mileage of 13.5 shows here as 14 km.
     */
    private static final String T1 = "45.50000, -73.60000|45.51000, -73.61000|14 km|95";
    private static final String T2 = "48.85000, 2.35000|48.85000, 2.35000|3 km|98";
    /**
     * t3's only event has coordinates of -1000, so both of its ends read as an unknown address.
     */
    private static final String T3 = "Adresse inconnue|Adresse inconnue|1 km|100";

    private BackendServer server;
    private JsonObject account;
    private Application app;
    private ContentResolver cr;
    private ActivityController<RootActivity> screen;
    private RootActivity root;
    private RecyclerView list;

    @BeforeClass
    public static void ports() {
        Harness.collectorPorts();
    }

    @Before
    public void setUp() throws Exception {
        // A new backend for each test; the signed-in account object is later read for its id and
        // its history.
        server = Harness.backend();
        account = Harness.signIn(server, "driver@example.com", "Secret12", "Driver");
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // Montréal on 1 May (a harsh acceleration and a harsh braking), Paris on 2 May, then a trip with no fix.
        upload("t1", 1714557600000L, "{MI:12.5,LT:45.5,LN:-73.6,EV:'6006',SP:50},{MI:13.5,LT:45.51,LN:-73.61,EV:'6007',SP:50}");
        // t2 starts 86,400,000 ms (one day) after t1, and t3 starts 3,600,000 ms (one hour) after
        // t2. That is why t3 is listed above t2 under the same day.
        upload("t2", 1714644000000L, "{MI:3.25,LT:48.85,LN:2.35,EV:'6001',SP:40}");
        upload("t3", 1714647600000L, "{MI:1,LT:-1000,LN:-1000,EV:'1',SP:10}");
        // Runs the app's own sync pass, which pulls the three queued trips into the content
        // provider.
        Harness.sync(Bundle.EMPTY);
        // The advice text is awaited too, because the detail screen shows it as its prevention
        // line.
        await(() -> tripCount() == 3 && !SGDriveContentHelper.getLocale(cr, "advice_acceleration").isEmpty());
        // The stand-in serves no weather: t2 gets rain's code as the sync stores a served global_weather.
        ContentValues rain = new ContentValues();
        rain.put("weather_type", "3");
        // Done before RootActivity is built, so the list reads the rain code on its first load.
        cr.update(SGDriveContract.TripEntry.CONTENT_URI, rain, "server_trip_id = ?", new String[]{"t2"});

        // setup() takes the activity through create, start and resume. The list is looked up only
        // after tab 2 is selected.
        screen = Robolectric.buildActivity(RootActivity.class).setup();
        root = screen.get();
        root.setTab(2);
        list = (RecyclerView) root.findViewById(R.id.triphistory_tripList);
    }

    @After
    public void tearDown() {
        // Stopping the backend lets the next test's setUp start a new one.
        server.stop();
    }

    /** A trip of the driver's as the collector keeps it. */
    private void upload(String tripId, long start, String events) {
        // Every "}" in events gets a date and time field appended, so events must not hold nested
        // objects. For example, "{MI:1,…,SP:10}" becomes "{MI:1,…,SP:10,D:'…',T:'…'}". Gson's
        // JsonParser reads unquoted keys and single quotes leniently.
        JsonObject trip = new JsonParser().parse("{events:[" + events.replace("}", ",D:'2024/05/01',T:'10:05:00'}") + "]}").getAsJsonObject();
        trip.addProperty("trip_id", tripId);
        // The "d" prefix keeps these device ids apart from that of a trip the app uploads itself,
        // which the pull-to-refresh test looks up.
        trip.addProperty("device_trip_id", "d" + tripId);
        trip.add("user_id", account.get("id"));
        trip.addProperty("start", start);
        // Each trip lasts 600,000 ms, which the detail screen shows as 10 min.
        trip.addProperty("end", start + 600000);
        // Trips join the list the backend serves. Anything the app uploads is appended after them,
        // at index 3 onward.
        server.uploadedTrips.add(trip);
    }

    private int tripCount() {
        // A null selection counts every stored trip.
        return SGDriveContentHelper.count(cr, SGDriveContract.TripEntry.CONTENT_URI, null, new String[0]);
    }

    /** The list as shown: one entry per row, its texts joined by "|". */
    private List<String> rows() {
        // Lets the adapter bind and lay out rows first. Only children attached to the RecyclerView
        // are read, so the list's size on the configured 360×800 dp screen bounds what rows() can
        // see.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    private static String texts(View view) {
        // A TextView gives its text even when empty, so a day header with no text shows up as an
        // empty row.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        // Depth-first over child views. Views that are neither text nor group, such as images,
        // give "" and are dropped.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return String.join("|", texts);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int imageOf(View view) {
        // The resource id the drawable was loaded from, for comparing with R.drawable ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The trips the stand-in serves the driver now. */
    private String serverTrips() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/trips").openConnection();
        // Basic auth as the signed-in driver, so the body is that driver's trip list as raw JSON.
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("driver@example.com:Secret12".getBytes()));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Clicks the positive button of the latest dialog, so it must follow the click that opened the
     * dialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private TripHistoryDetail openDetail(int row) {
        list.getChildAt(row).performClick();
        // Robolectric only records the intent a row click starts. The detail activity is built
        // here from that intent.
        Intent intent = shadowOf(root).getNextStartedActivity();
        assertEquals(TripHistoryDetail_.class.getName(), intent.getComponent().getClassName());
        TripHistoryDetail detail = Robolectric.buildActivity(TripHistoryDetail_.class, intent).setup().get();
        // Two seconds of main-looper time let the detail finish loading its trip before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return detail;
    }

    private static void option(TripHistoryDetail detail, int position) {
        ((Spinner) detail.findViewById(R.id.triphistory_detail__options)).setSelection(position);
        // Idling delivers the spinner's selection to its listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void listsTripsByDayNewestFirstWithTheirTotals() {
        // Each day gets a header row, and trips within a day are listed newest first.
        assertEquals(List.of("Thursday 2 May", T3, T2, "Wednesday 1 May", T1), rows());
        assertEquals("3 trajets comptabilisés", text(root, R.id.triphistory_title2value));
        // The mileages 13.5 + 3.25 + 1 = 17.75 are shown as 17.8.
        assertEquals("17.8 km parcourus", text(root, R.id.triphistory_title3value));
        // Child 2 is t2's row, which carries the rain code written in setUp.
        assertEquals(R.drawable.meteo_rain, imageOf(list.getChildAt(2).findViewById(R.id.triphistory_row_weather)));
    }

    @Test
    public void searchKeepsTheTripsWithAnAddressWordStartingWithTheQuery() {
        SearchView search = (SearchView) root.findViewById(R.id.triphistory_search);
        // "-73.6" is the start of t1's "-73.60000" and "-73.61000" but of no word in t2 or t3.
        // Passing false changes the query without submitting it.
        search.setQuery("-73.6", false);
        assertEquals(List.of("Wednesday 1 May", T1), rows());
        assertEquals("1 trajet comptabilisé", text(root, R.id.triphistory_title2value));
        search.setQuery("", false);
        assertEquals(List.of("Thursday 2 May", T3, T2, "Wednesday 1 May", T1), rows());
    }

    @Test
    public void pullToRefreshUploadsPendingTripsAndShowsTheSyncedOnes() throws Exception {
        // The telemetry service RootActivity started, bound to the recording services, with a trip not sent yet.
        Intent telemetry = shadowOf(root).getNextStartedService();
        // Binding either recording service yields the binder of a real Robolectric-built instance,
        // so TelemetryService's bindService calls connect.
        for (Class<? extends Service> type : List.of(LocationService.class, AutoStartDetectionService.class)) {
            Intent intent = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    Robolectric.buildService(type).create().get().onBind(intent));
        }
        Robolectric.buildService(TelemetryService.class, telemetry).create();
        // Idling delivers the service connections before the controller is used.
        shadowOf(Looper.getMainLooper()).idle();
        Harness.battery(app, 50);
        ITripController controller = TelemetryService.getInstance().getController();
        String pending = controller.startTrip();
        // Leaves one recorded trip on the device that is not yet uploaded; pending holds its id.
        controller.stopTrip();
        SplashScreenActivity.Account = SplashScreenActivity.CreateSyncAccount(app);

        View layout = root.findViewById(R.id.triphistory_refresh_layout);
        long time = SystemClock.uptimeMillis();
        // A drag at x=100 from y=10 down to y=400, all stamped with the same time, is enough for
        // the layout to start a refresh.
        for (int[] event : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, event[0], 100, event[1], 0));
        }

        ShadowContentResolver.Status request = ShadowContentResolver.getStatus(SplashScreenActivity.Account, SGDriveContract.CONTENT_AUTHORITY);
        // Robolectric only records the sync request. The upload of the pending trip is awaited
        // before the sync is run by hand with the request's own extras.
        assertEquals(1, request.syncRequests);
        await(() -> server.uploadedTrips.size() == 4);
        assertEquals(pending, server.uploadedTrips.get(3).get("device_trip_id").getAsString());
        Harness.sync(request.syncExtras);
        // The earlier five rows plus two more. Since T3 and T2 move down to indices 3 and 4, both
        // new rows sit above them.
        await(() -> list.getAdapter().getItemCount() == 7);
        assertEquals(List.of(T3, T2), rows().subList(3, 5));
    }

    @Test
    public void deleteAllAfterConfirmationAnonymisesThemThenEmptiesTheList() throws Exception {
        root.findViewById(R.id.triphistory_deleteTrip).performClick();
        confirm();
        // The local table empties only after the backend answered, and the backend's list is then
        // empty too.
        await(() -> tripCount() == 0);
        assertEquals("{\"trips\":[]}", serverTrips());
        assertEquals(List.of("Aucun trajet pour le moment"), rows());
        // Only the count is checked, not the singular or plural wording.
        assertTrue(text(root, R.id.triphistory_title2value).startsWith("0 trajet"));
        assertEquals("0.0 km parcourus", text(root, R.id.triphistory_title3value));
    }

    @Test
    public void deleteAllAnsweredAfterTheScreenClosedStillDeletesTheTrips() throws Exception {
        root.findViewById(R.id.triphistory_deleteTrip).performClick();
        // Idling shows the confirmation dialog before it is answered.
        shadowOf(Looper.getMainLooper()).idle();
        // The stand-in answers only once the driver has left the app.
        synchronized (GameApi.of(server)) {
            confirm();
            shadowOf(Looper.getMainLooper()).idle();
            // The activity is destroyed while holding the backend's lock. The deletion can only
            // complete once the block ends, so the await at 274 checks that it finishes without
            // the screen.
            screen.pause().stop().destroy();
        }
        await(() -> tripCount() == 0);
    }

    @Test
    public void deleteAllRefusedKeepsTheTrips() throws Exception {
        // With the wrong password the backend refuses the call. The screen logs the error under
        // the "tripHistory" tag and keeps the trips and their five rows.
        BaselineClientHolder.setCredentialsPassword("driver@example.com", "Wrong123");
        root.findViewById(R.id.triphistory_deleteTrip).performClick();
        confirm();
        await(() -> ShadowLog.getLogsForTag("tripHistory").stream().anyMatch(log -> log.msg.equals("delete all trip error")));
        assertEquals(3, tripCount());
        assertEquals(5, rows().size());
    }

    @Test
    public void aRowOpensItsTripWithScoresMapAndPinsAndBackReturns() {
        // Row 4 is t1, the only trip under Wednesday.
        TripHistoryDetail detail = openDetail(4);
        assertEquals("95", text(detail, R.id.triphistory_detail_score));
        // Served as 10:00 UTC, shown in CET (summer time).
        assertEquals("Le 01 May à 12h00", text(detail, R.id.triphistory_detail_time));
        // The 600,000 ms duration is shown as 10 min, and the distance is t1's last mileage of
        // 13.5.
        assertEquals("10 min - 13.5 km", text(detail, R.id.triphistory_detail_dureeDistance));
        assertEquals("45.50000, -73.60000", text(detail, R.id.triphistory_detail_adresseDebut));
        assertEquals("45.51000, -73.61000", text(detail, R.id.triphistory_detail_adresseFin));
        assertEquals("Accélérez plus doucement.", text(detail, R.id.triphistory_detail_prevention));
        // Only t2's weather was changed in setUp, so t1 shows sun.
        assertEquals(R.drawable.meteo_sun, imageOf(detail.findViewById(R.id.triphistory_detail__weather)));
        StatsviewLinear bars = (StatsviewLinear) detail.findViewById(R.id.triphistory_detail_statsview);
        // Speed, braking, acceleration and turn scores. Braking and acceleration are the two at
        // 90, matching t1's one harsh acceleration and one harsh braking event.
        assertEquals("[100.0, 90.0, 90.0, 100.0]", List.of(bars.getSpeed(), bars.getBraking(), bars.getAcceleration(), bars.getTurn()).toString());
        // Each score icon is drawn upright, narrower than tall.
        List<Boolean> upright = new ArrayList<>();
        // This Canvas records the shape of each icon passed to drawBitmap instead of drawing it.
        bars.draw(new Canvas(Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap icon, float left, float top, Paint paint) {
                upright.add(icon.getWidth() < icon.getHeight());
            }
        });
        assertEquals(List.of(true, true, true, true), upright);

        // The MapView is the first child of the detail's map container.
        MapView map = (MapView) ((ViewGroup) detail.findViewById(R.id.triphistory_detail_mapview)).getChildAt(0);
        int pins = 0;
        int points = 0;
        for (Layer layer : map.getLayerManager().getLayers()) {
            pins += layer instanceof Marker ? 1 : 0;
            points += layer instanceof Polyline ? ((Polyline) layer).getLatLongs().size() : 0;
        }
        assertEquals(4, pins);
        // The polyline holds two points, one for each of t1's two events.
        assertEquals(2, points);

        detail.findViewById(R.id.triphistory_detail_backArrow).performClick();
        // The back arrow finishes the detail activity.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void tripsWhoseTimesDoNotReadAsTheHistoryFormatStillListAndOpen() {
        // t2's times with milliseconds, t1's in ISO form.
        String[][] times = {{"t2", "2024-05-02 10:00:00.000", "2024-05-02 10:10:00.000"}, {"t1", "2024-05-01T10:00:00", "2024-05-01T10:10:00"}};
        for (String[] trip : times) {
            ContentValues values = new ContentValues();
            // Times written in formats other than the history's own, straight into the provider.
            values.put("start_time", trip[1]);
            values.put("stop_time", trip[2]);
            cr.update(SGDriveContract.TripEntry.CONTENT_URI, values, "server_trip_id = ?", new String[]{trip[0]});
        }
        // With these times, an empty day header appears above T2, and T2 and T1 share it.
        assertEquals(List.of("Thursday 2 May", T3, "", T2, T1), rows());
        TripHistoryDetail detail = openDetail(4);
        assertFalse(detail.isFinishing());
        assertEquals("", text(detail, R.id.triphistory_detail_time));
        // The time line is empty and the duration reads 0 min, yet the distance is still shown.
        assertEquals("0 min - 13.5 km", text(detail, R.id.triphistory_detail_dureeDistance));
    }

    @Test
    public void deletingTheTripAnonymisesItThenRemovesItsRow() throws Exception {
        TripHistoryDetail detail = openDetail(4);
        // Spinner position 2 is the delete option, and it asks for confirmation.
        option(detail, 2);
        confirm();
        await(detail::isFinishing);
        assertEquals("Trajet supprimé", ShadowToast.getTextOfLatestToast());
        assertEquals(2, tripCount());
        // The trip is also gone from the backend's own list.
        assertFalse(serverTrips().contains("\"t1\""));
        assertEquals(List.of("Thursday 2 May", T3, T2), rows());
    }

    @Test
    public void aDeleteAnsweredWithoutAnErrorBodyKeepsTheTripAndSaysSo() throws Exception {
        TripHistoryDetail detail = openDetail(4);
        // Not the game's call: the host answers its own HTML 404 page.
        SgdriveApplication.CurrentEnvironnement = server.baseUrl() + "/moved";
        option(detail, 2);
        confirm();
        // The failure toast shows, and the screen stays open with all three trips kept.
        await(() -> "Problème : trajet non supprimé".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
        assertEquals(3, tripCount());
    }

    @Test
    public void sharingOnFacebookIsReportedToTheBackend() throws Exception {
        TripHistoryDetail detail = openDetail(4);
        // Position 1 shares on Facebook. The share SDK's success callback reaches the screen once
        // the main looper runs.
        option(detail, 1);
        await(() -> {
            // The account is read under the backend's lock, so the history entry is read only
            // while the backend is not changing it.
            synchronized (GameApi.of(server)) {
                return account.has("history") && account.get("history").toString().contains("\"category\":\"trip_share\",\"points_obtained\":\"0\",\"information\":{\"shared_on\":\"facebook\",\"shared_data\":\"t1\"}");
            }
        });
        assertEquals("Trajet partagé", ShadowToast.getTextOfLatestToast());
    }
}
