package com.quatador.stardrive.Ui.Home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dordatix.telemetry.lib.LocationService;
import com.quatador.stardrive.R;
import com.quatador.stardrive.SgdriveApplication;
import com.quatador.stardrive.Telemetry.TelemetryService;
import com.quatador.stardrive.Tools.Utility;
import com.quatador.stardrive.Ui.Driving.DrivingActivity;
import com.quatador.stardrive.Ui.Root.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFlowScratchTest {
    @Test public void flow() throws Exception {
        BackendServer server = BackendServer.start(0);
        SgdriveApplication.CurrentEnvironnement = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Utility.RegisterLoggedUser("pilote@example.com", "Pilote2024", "Pilote", "101", cr);
        long t1 = System.currentTimeMillis();
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("root ms " + (System.currentTimeMillis() - t1));
        Intent svc;
        while ((svc = shadowOf(app).getNextStartedService()) != null) System.out.println("started service " + svc);
        LocationService location = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LocationService.class), new ComponentName(app, LocationService.class), location.onBind(new Intent()));
        com.dordatix.telemetry.lib.autostart.AutoStartDetectionService det = Robolectric.buildService(com.dordatix.telemetry.lib.autostart.AutoStartDetectionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, com.dordatix.telemetry.lib.autostart.AutoStartDetectionService.class), new ComponentName(app, com.dordatix.telemetry.lib.autostart.AutoStartDetectionService.class), det.onBind(new Intent()));
        long t0 = System.currentTimeMillis();
        Robolectric.buildService(TelemetryService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        while ((svc = shadowOf(app).getNextStartedService()) != null) System.out.println("started service " + svc);
        System.out.println("svc create ms " + (System.currentTimeMillis() - t0));
        System.out.println("controller " + TelemetryService.getInstance().getController());
        root.findViewById(R.id.startTrip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("status " + TelemetryService.getInstance().getController().getStatus());
        Intent next = shadowOf(root).getNextStartedActivity();
        System.out.println("next " + next);
        DrivingActivity d = Robolectric.buildActivity(DrivingActivity.class, next).setup().get();
        long fixTime = System.currentTimeMillis(); double lat = 45.5;
        for (int i = 0; i < 10; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            lat += 15 / 111195.0; fix.setLatitude(lat); fix.setLongitude(-73.6); fix.setSpeed(15); fix.setBearing(10); fix.setAccuracy(5);
            fix.setTime(fixTime += 1000); fix.setElapsedRealtimeNanos(fixTime * 1000000);
            gps.simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("chrono " + ((TextView) d.findViewById(R.id.driving_chronometer)).getText() + " dist " + ((TextView) d.findViewById(R.id.driving_totalDistance)).getText());
        System.out.println("notifs " + shadowOf((android.app.NotificationManager) app.getSystemService(android.app.NotificationManager.class)).size());
        d.findViewById(R.id.driving_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("dialog " + dlg + " showing " + dlg.isShowing());
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("finishing " + d.isFinishing() + " result " + shadowOf(d).getResultCode());
        shadowOf(root).receiveResult(next, shadowOf(d).getResultCode(), null);
        for (int i = 0; i < 300 && server.uploadedTrips.isEmpty(); i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("status " + TelemetryService.getInstance().getController().getStatus() + " uploaded " + server.uploadedTrips);
        server.stop();
    }
}
