/*
 * Bound Android service that chooses which detection agents run (activity recognition,
 * acceleration sensors or both) and hands activity-recognition results, which arrive as intents,
 * to the activity agent. Its public callback methods turn detections and problems into local
 * broadcasts for the host app. Clients bind, get the instance from the binder, then call start and
 * stop; the agents only exist after onCreate. In GOOGLE_PLAY mode a one-shot watchdog broadcasts
 * an issue if the activity agent is running but has counted no detections after five minutes. USB
 * attach and detach are tracked only while a start with the charging preference is in effect.
 */
package com.dordatix.telemetry.lib.autostart;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dordatix.telemetry.lib.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognitionResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AutoStartDetectionService extends IntentService {
    /**
     * Computed as int arithmetic, 1000 * 60 * 5 = 300000 ms, then widened to long.
     */
    public static final long WATCHDOG_DELAY = 1000 * 60 * 5; // 5 minutes
    /**
     * Used as the minimum confidence by the start overload that takes no confidence value.
     */
    public static final int DEFAULT_CONFIDENCE = 90;
    private static final String TAG = "AutoStartDetectionSvc";
    /**
     * The same binder is returned for every bind, so all clients reach this one service instance.
     */
    private final IBinder mBinder = new AutoStartDetectionServiceBinder();
    private ActivityDetectionAgent mActivityDetectionAgent;
    private SensorsDetectionAgent mSensorsDetectionAgent;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Stays null until the first GOOGLE_PLAY start; it is cancelled but not cleared by stop.
     */
    private Timer mWatchDogTimer = null;

    /**
     * Matched against the preference value with a case-sensitive equals, so only this exact string
     * turns on USB tracking.
     */
    public static final String CHARGING = "Charging";

    /**
     * Null until start finishes; stop leaves it unchanged, so it reports the mode of the last
     * start.
     */
    private DetectionMode mode;
    /**
     * Written only by the receiver and keeps its last value once the receiver is unregistered.
     */
    private boolean usbConnected;
    /**
     * Lets stop unregister only a receiver that was actually registered, since unregistering an
     * unknown receiver throws IllegalArgumentException.
     */
    private boolean usbReceiverRegistered;

    //broadcaster receiver for USB connect/disconnect
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Actions other than attach and detach leave the flag untouched.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.i(TAG, "USB CONNECTED");
                usbConnected = true;

            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.i(TAG, "USB DECONNECTED");
                usbConnected = false;
            }
        }
    };

    public DetectionMode getMode() {
        return mode;
    }


    @SuppressLint("LongLogTag")
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both agents are built here with this service as their context, so every method that
        // touches them relies on onCreate having run.
        mActivityDetectionAgent = new ActivityDetectionAgent(this);
        mSensorsDetectionAgent = new SensorsDetectionAgent(this);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

    }


    /**
     * Constructor method is required
     */
    public AutoStartDetectionService() {
        // The name passed to IntentService names the worker thread on which onHandleIntent runs.
        super(TAG);
    }

    //method to register the USB broadcast receiver
    private void registerUsbBroadcastReceiver() {
        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        broadcastFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // USB broadcasts come from the system, which the local broadcast manager never delivers.
        registerReceiver(broadcastReceiver, broadcastFilter);
        usbReceiverRegistered = true;
    }


    /*
     * configure acceleration thresholds
     */
    public void configureSensors(float lLowerBand, float lUpperBand, float lAmpUpperBand, float cLowerBand) {
        // The four values are written straight into the sensors agent's fields, as given and
        // without any check.
        mSensorsDetectionAgent.linearLowerBand = lLowerBand;
        mSensorsDetectionAgent.linearUpperBand = lUpperBand;
        mSensorsDetectionAgent.linearAmpUpperBand = lAmpUpperBand;
        mSensorsDetectionAgent.cutoffLowerBand = cLowerBand;
    }

    public void start(DetectionMode mode, String autoStartPrefValue) {
        start(mode, DEFAULT_CONFIDENCE, autoStartPrefValue);
    }

    public void start(int minConfidence, String autoStartPrefValue) {
        start(DetectionMode.GOOGLE_PLAY, minConfidence, autoStartPrefValue);
    }

    /**
     * Passes an empty preference, so this overload never registers the USB receiver.
     */
    public void start(int minConfidence) {
        start(DetectionMode.GOOGLE_PLAY, minConfidence, "");
    }

    /**
     * Starts the detection agents for the given mode.
     */
    public void start(DetectionMode mode, int minConfidence, String autoStartPrefValue) {
        // Both mode and autoStartPrefValue must be non-null, because name() and equals are called
        // on them.
        Log.i(TAG, "auto start called: mode = " + mode.name() + ", confidence = " + minConfidence);

        if (autoStartPrefValue.equals(CHARGING)) {
            registerUsbBroadcastReceiver();
        }


        // Set before any agent is started, so the first detection is already judged against the
        // new threshold.
        mActivityDetectionAgent.setMinConfidence(minConfidence);

        // GOOGLE_PLAY runs only the activity agent and arms the watchdog; SENSORS runs only the
        // sensors agent; BOTH starts both agents and arms no watchdog.
        switch (mode) {
            case GOOGLE_PLAY:
                mActivityDetectionAgent.start();
                mSensorsDetectionAgent.stop();

                //the watchdog reports an issue if no activity has been received
                startWatchdog();

                break;
            case SENSORS:
                mSensorsDetectionAgent.start();
                mActivityDetectionAgent.stop();
                break;
            case BOTH:
                mActivityDetectionAgent.start();
                mSensorsDetectionAgent.start();
                break;
        }

        this.mode = mode;
    }

    public void stop() {
        mActivityDetectionAgent.stop();
        mSensorsDetectionAgent.stop();

        // Cancelling the Timer drops its pending watchdog task, so no issue broadcast follows a
        // stop.
        if (mWatchDogTimer != null) {
            mWatchDogTimer.cancel();
        }
        // A later start with the charging preference registers it again.
        if (usbReceiverRegistered) {
            unregisterReceiver(broadcastReceiver);
            usbReceiverRegistered = false;
        }
    }

    public void setMinConfidence(int minConfidence) {
        mActivityDetectionAgent.setMinConfidence(minConfidence);
    }

    @SuppressLint("LongLogTag")
    public void enableDebugMode() {
        mActivityDetectionAgent.enableDebugMode();
        mSensorsDetectionAgent.enableDebugMode();
    }

    public void disableDebugMode(String email) {
        // Each agent returns its debug file, or null; both agents are switched off before the
        // email is built.
        File activityFile = mActivityDetectionAgent.disableDebugMode();
        File sensorFile = mSensorsDetectionAgent.disableDebugMode();

        // The email is offered only when at least one file exists and an address was given; with
        // just a sensor file it carries one attachment.
        if ((sensorFile != null || activityFile != null) && email != null) {
            final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "AutoStart debug data");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "See attached files");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            ArrayList<Uri> uris = new ArrayList<Uri>();
            if (sensorFile != null) {
                // The URI is built from the File's path string with a file scheme prefix, and the
                // sensor file goes first in the list.
                uris.add(Uri.parse("file://" + sensorFile));
            }
            if (activityFile != null) {
                uris.add(Uri.parse("file://" + activityFile));
            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Starting an activity from a service context needs a new task.
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(emailIntent);
        }
    }

    protected void startWatchdog() {
        Log.d(TAG, "Starting watchdog timer with delay = " + WATCHDOG_DELAY);
        // The earlier timer is cancelled first, so repeated GOOGLE_PLAY starts leave only one
        // pending check, timed from the latest start.
        if (mWatchDogTimer != null) {
            mWatchDogTimer.cancel();
        }
        mWatchDogTimer = new Timer();
        // Runs once after the delay; it does not repeat.
        mWatchDogTimer.schedule(new WatchdogTimerTask(), WATCHDOG_DELAY);
    }

    /**
     * Passes the most probable activity of an activity recognition result
     * to the Activity Detection Agent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Any exception is caught and printed, so a bad intent is dropped without ending the
        // worker thread.
        try {
            Log.i(TAG, "Received Intent: " + intent + " with result: " + ActivityRecognitionResult.hasResult(intent));
            Logger.addRecordToLog(this, "Received intent with result" + ActivityRecognitionResult.hasResult(intent));
            // Intents with no recognition result are logged and otherwise ignored.
            if (ActivityRecognitionResult.hasResult(intent)) {
                // Get the list of the probable activities associated with the current state of the
                // device. Each activity is associated with a confidence level, which is an int between
                // 0 and 100.
                ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

                // Only the single most probable activity is forwarded; the other candidates are
                // discarded.
                mActivityDetectionAgent.onDetectedActivity(result.getMostProbableActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onVehicleActivityDetected(int confidence) {

        Logger.addRecordToLog(this, "In ASDS onVehicleActivityDetected and auto start detected");
        // Uses the same action as onAccelerationDetected; receivers tell the two apart by the
        // method extra.
        Intent i = new Intent("com.dordatix.telemetry.action.AUTO_START_DETECTED");
        i.putExtra("com.dordatix.telemetry.action.method", DetectionMode.GOOGLE_PLAY.name());
        i.putExtra("com.dordatix.telemetry.action.confidence", confidence);
        mLocalBroadcastManager.sendBroadcast(i);
    }


    /**
     * Exposes the status of Google Play Services.
     */
    public void onGooglePlayServicesStarted(int status, String googlePlayServicesPackage, int googlePlayServicesVersionCode) {

        Intent intent = new Intent();
        // The four listed failure codes give an issue action carrying errorCode; every other code,
        // success included, gives a status action.
        switch (status){
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                // Deliver an Intent with an issue action and put the status and version information in
                // the extra params
                intent.setAction("com.dordatix.telemetry.action.GOOGLE_PLAY_ISSUE_DETECTED");
                intent.putExtra("com.dordatix.telemetry.action.errorCode", status);

                break;

            default:
                // Deliver an Intent with an info action and put the status and version information in
                // the extra params
                intent.setAction("com.dordatix.telemetry.action.GOOGLE_PLAY_STATUS");

                break;

        }

        // These three extras are added in both cases, so issue broadcasts repeat the code as
        // status as well.
        intent.putExtra("com.dordatix.telemetry.action.status", status);
        intent.putExtra("com.dordatix.telemetry.action.package", googlePlayServicesPackage);
        intent.putExtra("com.dordatix.telemetry.action.versionCode", googlePlayServicesVersionCode);

        mLocalBroadcastManager.sendBroadcast(intent);

    }

    public void onGooglePlayIssueDetected(ConnectionResult connectionResult){
        Intent intent = new Intent();
        // Send out an Intent with an GOOGLE_PLAY_ISSUE  action for Google Play Services issues
        intent.setAction("com.dordatix.telemetry.action.GOOGLE_PLAY_ISSUE_DETECTED");
        // Carries only the error code, with none of the status, package or version extras.
        intent.putExtra("com.dordatix.telemetry.action.errorCode", connectionResult.getErrorCode());

        mLocalBroadcastManager.sendBroadcast(intent);
    }

    public void onActivityRecognitionIssueDetected(String reason, Status status){
        Intent intent = new Intent();
        // Deliver a generic Auto Start Issue Intent
        intent.setAction("com.dordatix.telemetry.action.AUTO_START_ISSUE_DETECTED");
        intent.putExtra("com.dordatix.telemetry.action.reason", reason);

        // The watchdog passes null, so its broadcast carries only the reason.
        if (status != null){
            intent.putExtra("com.dordatix.telemetry.action.status", status.getStatusCode());
        }

        mLocalBroadcastManager.sendBroadcast(intent);

    }

    public void onAccelerationDetected(int confidence) {
        Intent i = new Intent("com.dordatix.telemetry.action.AUTO_START_DETECTED");
        // Same action as vehicle detection, tagged SENSORS in the method extra.
        i.putExtra("com.dordatix.telemetry.action.method", DetectionMode.SENSORS.name());
        i.putExtra("com.dordatix.telemetry.action.confidence", confidence);
        mLocalBroadcastManager.sendBroadcast(i);
    }

    public class AutoStartDetectionServiceBinder extends Binder {
        public AutoStartDetectionService getService() {
            // Return this instance so clients can call public methods
            return AutoStartDetectionService.this;
        }
    }

    public enum DetectionMode {
        GOOGLE_PLAY,
        SENSORS,
        BOTH,
    }

    class WatchdogTimerTask extends TimerTask {
        /**
         * Runs on the Timer's own thread, not the main or worker thread.
         */
        public void run() {
            // An issue is raised only when the agent is running and has counted nothing; if the
            // agent was stopped or saw at least one activity, the count is just logged.
            if (mActivityDetectionAgent.isRunning() && mActivityDetectionAgent.getDetectionCount() == 0) {
                Log.e(TAG, "Watchdog - No activity detail received by Activity Detection Agent");
                Logger.addRecordToLog(AutoStartDetectionService.this, "Watchdog - No activity detail received by Activity Detection Agent");

                // Publish a Issue Notification to show that our Activity Recognition service isn't working as expected
                onActivityRecognitionIssueDetected("com.dordatix.telemetry.action.autoStartWatchdogTriggered", null);
            } else {
                Log.d(TAG, "Watchdog - " + mActivityDetectionAgent.getDetectionCount() + " activities received by Activity Detection Agent");
            }
        }
    }
}
