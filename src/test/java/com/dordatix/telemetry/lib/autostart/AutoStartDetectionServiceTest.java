/*
 * Exercises AutoStartDetectionService as started by the app: setUp grants fine location, collects
 * every auto-start and auto-start-issue broadcast into a list, and creates the service. detected
 * builds the intent that activity recognition delivers and hands it straight to onHandleIntent, so
 * the tests control exactly which results arrive and in what order. Each test starts detection in
 * activity or sensor mode, then feeds results, sensor events or watchdog runs, and idles the main
 * looper so local broadcasts reach the list before the asserts. The last test checks that the GPS
 * fallback's location listener is registered and then removed by stop.
 */
package com.dordatix.telemetry.lib.autostart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.dordatix.telemetry.api.Intents;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

/** AutoStartDetectionService as the app starts it, given activity results and sensor readings. */
@RunWith(RobolectricTestRunner.class)
public class AutoStartDetectionServiceTest {

    private Application app;
    private AutoStartDetectionService service;
    /**
     * The receiver runs on the main looper, which Robolectric runs on the test thread, so a plain
     * list is enough.
     */
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        IntentFilter filter = new IntentFilter(Intents.ACTION_AUTO_START_DETECTED);
        filter.addAction(Intents.ACTION_AUTO_START_ISSUE_DETECTED);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        service = Robolectric.buildService(AutoStartDetectionService.class).create().get();
    }

    /** What the activity-recognition PendingIntent carries: one result, its most probable activity. */
    private void detected(int type, int confidence) {
        Intent intent = new Intent(app, AutoStartDetectionService.class);
        intent.putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(new DetectedActivity(type, confidence), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        // Calling onHandleIntent directly runs the handling at once on the test thread, without a
        // worker.
        service.onHandleIntent(intent);
    }

    @Test
    public void twoConfidentVehicleResultsStartATrip() {
        // The 70 result is below the threshold of 75; the second result at or above it, 80, is
        // what triggers the broadcast, which carries that confidence.
        service.start(75, "");
        detected(DetectedActivity.IN_VEHICLE, 90);
        detected(DetectedActivity.IN_VEHICLE, 70);
        // Idling delivers any pending local broadcast, so an empty list here means none was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, received.size());
        detected(DetectedActivity.IN_VEHICLE, 80);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals(Intents.ACTION_AUTO_START_DETECTED, received.get(0).getAction());
        assertEquals("GOOGLE_PLAY", received.get(0).getStringExtra(Intents.EXTRA_DETECTION_METHOD));
        assertEquals(80, received.get(0).getIntExtra(Intents.EXTRA_DETECTION_CONFIDENCE, 0));
    }

    @Test
    public void sensorsModeStartsATripOnSteadyVibration() {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        // Sensor mode uses the two registered sensors instead of activity results.
        service.start(AutoStartDetectionService.DetectionMode.SENSORS, "");

        // A flat phone shaken up and down by the road; each pair of readings adds 3 to the
        // confidence, which must pass 100.
        for (int i = 0; i < 34; i++) {
            assertEquals(0, received.size());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {0, 0, i % 2 == 0 ? 8.5f : 11.5f}).build());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                    .setValues(new float[] {0, 20, -40}).build());
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, received.size());
        assertEquals("SENSORS", received.get(0).getStringExtra(Intents.EXTRA_DETECTION_METHOD));
    }

    @Test
    public void watchdogReportsWhenNoActivityArrives() {
        // The looper stays still, so Play services' answer to connect() cannot stop the agent.
        service.start(75, "");
        // What the Timer runs 5 minutes after start: a report while no activity has come, none after.
        service.new WatchdogTimerTask().run();
        // A STILL result counts as activity arriving, so the second watchdog run must stay silent
        // and only one report is expected.
        detected(DetectedActivity.STILL, 100);
        service.new WatchdogTimerTask().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals(Intents.REASON_AUTO_START_WATCHDOG_TRIGGERED, received.get(0).getStringExtra(Intents.EXTRA_REASON));
    }

    @Test
    public void gpsFallbackStopsWithDetection() {
        service.start(75, "");
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        detected(DetectedActivity.RUNNING, 80);
        // A RUNNING result makes the service register one GPS location listener.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        service.stop();
        // stop removes that listener along with detection.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
