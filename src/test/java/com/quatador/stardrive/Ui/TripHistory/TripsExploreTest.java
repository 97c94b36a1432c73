package com.quatador.stardrive.Ui.TripHistory;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Data.Provider.SGDriveContract;
import com.quatador.stardrive.Data.SyncAdapter.SGDriveSyncService;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.GameApi;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) @org.robolectric.annotation.Config(qualifiers = "w360dp-h900dp")
public class TripsExploreTest {
    BackendServer server; String id; ContentResolver cr;

    @Before public void setUp() throws Exception { org.robolectric.shadows.ShadowLog.stream = System.out;
        server = BackendServer.start(0);
        SgdriveApplication.CurrentEnvironnement = server.baseUrl();
        id = GameApi.of(server).addAccount("driver@example.com", "Secret12", "Driver").get("id").getAsString();
        cr = RuntimeEnvironment.getApplication().getContentResolver();
        Utility.RegisterLoggedUser("driver@example.com", "Secret12", "Driver", id, cr);
    }
    @After public void tearDown() { server.stop(); }

    void upload(String tripId, long start, String events) {
        JsonObject trip = new JsonParser().parse("{events:" + events + "}").getAsJsonObject();
        trip.addProperty("trip_id", tripId); trip.addProperty("device_trip_id", "d" + tripId);
        trip.addProperty("user_id", id); trip.addProperty("start", start); trip.addProperty("end", start + 600000);
        server.uploadedTrips.add(trip);
    }
    void sync(Bundle extras) throws Exception {
        SGDriveSyncService service = Robolectric.setupService(SGDriveSyncService.class);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        final CountDownLatch finished = new CountDownLatch(1);
        org.robolectric.shadows.ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            public void sendHeartbeat() {}
            public void onFinished(SyncResult result) { finished.countDown(); }
        }, SGDriveContract.CONTENT_AUTHORITY, new Account("sgdriveuser", "com.quatador.stardrive.Data.Provider.syncaccount"), extras);
        if (!finished.await(10, TimeUnit.SECONDS)) { for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { System.out.println("THREAD " + e.getKey()); for (StackTraceElement s : e.getValue()) System.out.println("   " + s); } throw new AssertionError(); }
    }
    void dump(View v, String ind) {
        if (v instanceof TextView) System.out.println(ind + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
    void png(View root, String f) throws Exception {
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }

    @Test public void explore() throws Exception {
        upload("t1", 1714557600000L, "[{MI:12.5,D:'2024/05/01',T:'10:05:00',LT:45.5,LN:-73.6,EV:'6006',SP:50},{MI:13.5,D:'2024/05/01',T:'10:06:00',LT:45.51,LN:-73.61,EV:'6007',SP:50}]");
        upload("t2", 1714644000000L, "[{MI:3.25,D:'2024/05/02',T:'10:05:00',LT:48.85,LN:2.35,EV:'6001',SP:140}]");
        upload("t3", 1714647600000L, "[{MI:1.0,D:'2024/05/02',T:'11:05:00',LT:-1000,LN:-1000,EV:'1',SP:10}]");
        Bundle b = new Bundle(); b.putString("type", "trip");
        sync(b);
        for (int i = 0; i < 200 && SGDriveContentHelper.count(cr, SGDriveContract.TripEntry.CONTENT_URI, null, new String[0]) < 3; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        android.content.ContentValues cv = new android.content.ContentValues();
        cv.put("weather_type", "3"); cr.update(SGDriveContract.TripEntry.CONTENT_URI, cv, "server_trip_id = ?", new String[]{"t2"});
        for (com.quatador.stardrive.Data.Model.Trip t : SGDriveContentHelper.getTripsLight(cr)) System.out.println("WEATHER " + t.getServerTripId() + " [" + t.getWeather() + "]");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        root.setTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        View v = root.findViewById(R.id.triphistory_tripList).getRootView();
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.triphistory_tripList);
        System.out.println("items " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
        dump(root.findViewById(R.id.triphistory_refresh_layout).getParent() instanceof View ? (View) root.findViewById(R.id.triphistory_refresh_layout).getParent() : v, "");
        png(root.getWindow().getDecorView(), "/tmp/trips-list.png");
        rv.getChildAt(4).performClick();
        Intent next = shadowOf(root).getNextStartedActivity();
        System.out.println("next " + next);
        TripHistoryDetail d = Robolectric.buildActivity(TripHistoryDetail_.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        System.out.println("finishing " + d.isFinishing());
        dump(d.getWindow().getDecorView(), "");
        png(d.getWindow().getDecorView(), "/tmp/trips-detail.png");
    }
}
