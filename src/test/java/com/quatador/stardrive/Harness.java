package com.quatador.stardrive;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Application;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.google.gson.JsonObject;
import com.quatador.stardrive.Data.Provider.SGDriveContract;
import com.quatador.stardrive.Data.SyncAdapter.SGDriveSyncAdapter;
import com.quatador.stardrive.Data.SyncAdapter.SGDriveSyncService;
import com.quatador.stardrive.Tools.Utility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.GameApi;

/** What the tests share: the main looper run until a condition holds, the device, the backend stand-in, a signed-in user, the sync. */
public final class Harness {

    private Harness() {
    }

    /** The collector stand-in's notice ports: any free ones, unless a stand-in in this JVM already took them. */
    public static void collectorPorts() {
        if (System.getProperty("telemetry.udp.port") == null) {
            System.setProperty("telemetry.udp.port", "0");
            System.setProperty("telemetry.stream.port", "0");
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where the client's answers arrive, until the condition holds (10 s at most). */
    public static void await(Callable<Boolean> done) throws Exception {
        await("timed out", 10000, done);
    }

    public static void await(String what, Callable<Boolean> done) throws Exception {
        await(what, 10000, done);
    }

    public static void await(String what, long millis, Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(what, done.call());
    }

    /** What the device provides: the location permission, a battery reading, GPS on. */
    public static ShadowLocationManager device(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        battery(app, 50);
        ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return gps;
    }

    /** The battery reading the system keeps as a sticky broadcast. */
    public static void battery(Context app, int percent) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** The backend stand-in on a free port, the app's client pointed at it. */
    public static BackendServer backend() throws IOException {
        BackendServer server = BackendServer.start(0);
        SgdriveApplication.CurrentEnvironnement = server.baseUrl();
        return server;
    }

    /** A user of the stand-in's, as the sign-in leaves him: stored as the logged user, and the client's credentials. */
    public static JsonObject signIn(BackendServer server, String email, String password, String name) {
        JsonObject account = GameApi.of(server).addAccount(email, password, name);
        Utility.RegisterLoggedUser(email, password, name, account.get("id").getAsString(), RuntimeEnvironment.getApplication().getContentResolver());
        return account;
    }

    private static Account syncAccount() {
        return new Account("sgdriveuser", "com.quatador.stardrive.Data.Provider.syncaccount");
    }

    /** What the system does with a sync request: binds the sync service and starts the adapter, until it finishes. */
    public static void sync(Bundle extras) throws Exception {
        SGDriveSyncService service = Robolectric.setupService(SGDriveSyncService.class);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        final CountDownLatch finished = new CountDownLatch(1);
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.countDown();
            }
        }, SGDriveContract.CONTENT_AUTHORITY, syncAccount(), extras);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
    }

    /** The sync adapter's full sync, run here as the system runs it for the app's sync request. */
    public static void performSync() {
        new SGDriveSyncAdapter(RuntimeEnvironment.getApplication(), true).onPerformSync(syncAccount(), new Bundle(),
                SGDriveContract.CONTENT_AUTHORITY, null, new SyncResult());
    }
}
