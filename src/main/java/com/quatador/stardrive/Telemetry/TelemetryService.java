/*
 * Android service that records trips through the telemetry SDK's trip controller. On create it
 * configures a profile and starts and binds LocationService, whose connection callback supplies
 * and sets up the controller. For an auto-start user it also starts and binds the auto-start
 * detection service. Two local broadcast receivers route SDK events (auto start, auto stop,
 * movement start) and app events (manual start and stop, auto-start toggle) into startTrip,
 * stopTrip and onTripStarted. The starting and isAutomaticStarting flags carry state from a start
 * request to the later movement event that confirms it.
 */
package com.quatador.stardrive.Telemetry;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dordatix.telemetry.api.ITripController;
import com.dordatix.telemetry.lib.ConfigurationProfile;
import com.dordatix.telemetry.lib.LocationService;
import com.dordatix.telemetry.lib.autostart.AutoStartDetectionService;
import com.quatador.stardrive.Data.Model.BaselineUser;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.SgdriveApplication;
import com.quatador.stardrive.Tools.Const;
import com.quatador.stardrive.Tools.Utility;

public class TelemetryService extends Service {

    /**
     * Intent extra key for the user id, put on the LocationService intent here and on this
     * service's start intent by the boot receiver.
     */
    public static final String USER_ID		= "USER_ID";
    public static final String TAG			= "TelemetryService";

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null while no service is
     * created.
     */
    private static TelemetryService instance = null;

    /** Represents the controller for recording trips*/
    private ITripController controller = null;

    /** User login */
    private String userId = null;

    /**
     * Loaded from the logged user in onCreate and replaced by each CHANGE_AUTOSTART broadcast;
     * while false, AUTO_START_DETECTED and AUTO_STOP_DETECTED are ignored.
     */
    private boolean isAutoStart = false;

    /** This is the configuration object for this application */
    private ConfigurationProfile configurationProfile = null;

	/* Service used to detect when a drive is starting */
    private AutoStartDetectionService autoStartDetectionService = null;

    /**
     * True from the moment startTrip starts a new trip from STOPPED until the next MOVEMENT_START
     * runs onTripStarted, so later movement broadcasts in the same trip do nothing.
     */
    private boolean starting = false;

    /**
     * Decides whether onTripStarted announces the trip as automatically started; a manual start
     * clears it and a detected auto start sets it again.
     */
    private boolean isAutomaticStarting = true;

    /**
     * Returned by onBind; each bind gets a new binder object, but each one returns this same
     * service instance.
     */
    public class TelemetryServiceBinder extends Binder {
        public TelemetryService getService() {
            return TelemetryService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first, so getInstance works as soon as the service exists, even before
        // LocationService has connected and controller is set.
        instance = this;

        // load configuration
        configurationProfile = new ConfigurationProfile();

        //  Manually set configuration in SDK
        configurationProfile.setCollector(SgdriveApplication.CurrentEnvironnement+"/sendTrip");
        // These values reach the SDK only when serviceConnection hands this profile to the
        // controller through setProfile.
        configurationProfile.setMinimumAccuracy(40.0f);
        configurationProfile.setLowBatteryLevel(0.0f);
        configurationProfile.setOkayBatteryLevel(0.01f);

        // With no logged user, userId stays null and isAutoStart false, so the LocationService
        // intent carries a null USER_ID and detected auto starts and stops are ignored.
        userId = SGDriveContentHelper.getLoggedUser(getContentResolver()) != null ? SGDriveContentHelper.getLoggedUser(getContentResolver()).getUserId() : null;
        isAutoStart = SGDriveContentHelper.getLoggedUser(getContentResolver()) != null ? SGDriveContentHelper.getLoggedUser(getContentResolver()).isAutoStart() : false;

        // controller stays null until this binding connects, and until then startTrip and stopTrip
        // do nothing.
        startLocationService();

        // Without auto-start, detection starts later only through a CHANGE_AUTOSTART broadcast
        // with the flag true, or through stopTrip once the stored user has auto-start on.
        if(SGDriveContentHelper.getLoggedUser(getContentResolver()) != null && SGDriveContentHelper.getLoggedUser(getContentResolver()).isAutoStart())
            startAutoStartDetectionService();


        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dordatix.telemetry.action.AUTO_START_DETECTED");
        filter.addAction("com.dordatix.telemetry.action.AUTO_STOP_DETECTED");
        filter.addAction("com.dordatix.telemetry.action.MOVEMENT_START");

        // Registered with LocalBroadcastManager, so only broadcasts sent through it within this
        // process arrive; onDestroy unregisters both receivers.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        IntentFilter filterSGDriveAppAction = new IntentFilter();
        filterSGDriveAppAction.addAction(Const.TRIP_MANUAL_STARTED);
        filterSGDriveAppAction.addAction(Const.TRIP_MANUAL_STOPPED);
        filterSGDriveAppAction.addAction(Const.CHANGE_AUTOSTART);

        LocalBroadcastManager.getInstance(this).registerReceiver(receiverTripFromApp, filterSGDriveAppAction);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverTripFromApp);
        // Only unbinds: a service that was also started with startService keeps running until it
        // is stopped separately.
        stopLocationService();
        stopAutoStartDetectionService();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return(new TelemetryServiceBinder());
    }

    protected void startLocationService() {
        Intent intent = new Intent(this, LocationService.class);
        intent.putExtra(USER_ID, userId);

        // startService keeps LocationService running independently of this binding;
        // BIND_AUTO_CREATE creates it if needed and delivers its binder to serviceConnection.
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void stopLocationService() {
        unbindService(serviceConnection);
    }

    protected void startAutoStartDetectionService() {
        Intent intent = new Intent(this, AutoStartDetectionService.class);

		/* Start service and bind to it */
        startService(intent);
        // Detection begins only when the connection callback stores the service and calls start on
        // it.
        bindService(intent, autoStartDetectionServiceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void stopAutoStartDetectionService() {
        // Unbinding a connection that isn't bound throws IllegalArgumentException; the field is
        // set only once onServiceConnected has run, and cleared here once unbound.
        if( this.autoStartDetectionService != null ) {
            this.autoStartDetectionService.stop();
            unbindService(autoStartDetectionServiceConnection);
            this.autoStartDetectionService = null;
        }
    }

    public static TelemetryService getInstance(){
        return instance;
    }

    /////////////////////////////////////////////////////////////////////////////////
    //////////////////////////// TRIP CONTROL ///////////////
    /////////////////////////////////////////////////////////////////////////////
    public void startTrip() {
        Log.i(TAG, "Start recording");
        // Does nothing until LocationService has connected. From STOPPED it stops auto-start
        // detection, starts a new trip and sets starting so the next MOVEMENT_START runs
        // onTripStarted. From PAUSED it resumes without touching starting, and from STARTED it
        // does nothing.
        if( this.controller != null ) {
            if( ITripController.ControllerStatus.STOPPED == this.controller.getStatus() ) {
				/* Stop autostart detection as we're recording for real */
                if( this.autoStartDetectionService != null ) {
                    this.autoStartDetectionService.stop();
                }

                this.controller.startTrip();
                starting = true;
            } else if( ITripController.ControllerStatus.PAUSED == this.controller.getStatus() ) {
                this.controller.resumeTrip();
            }
        }
    }

    public void stopTrip(boolean fromSdk) {
        Log.i(TAG, "Stop recording");
        if( this.controller != null ) {
            // Only an active trip (STARTED or PAUSED) is stopped; sendTrips below still runs for
            // any status once controller is set.
            if( ITripController.ControllerStatus.STARTED == this.controller.getStatus() || ITripController.ControllerStatus.PAUSED == this.controller.getStatus() ) {
                BaselineUser user = SGDriveContentHelper.getLoggedUser(getContentResolver());
                // For an auto-start user detection resumes: called directly with the same
                // arguments the connection callback uses when still bound, otherwise started and
                // bound anew.
                if(user!= null && user.isAutoStart()){
                    if(this.autoStartDetectionService != null)
                        this.autoStartDetectionService.start(75, "");
                    else
                        this.startAutoStartDetectionService();
                }

                this.controller.stopTrip();

                // Cancel the driving notification
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // cancel removes only a notification posted under this same id, so it has to match
                // the id used when the driving notification is shown.
                notificationManager.cancel(1003);

                // Vibrate to show we stopped
                Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(500);

                Intent intent = new Intent(Const.TRIP_AUTO_STOPPED);
                // fromSdk is true only for AUTO_STOP_DETECTED in this file, so a stop requested by
                // the app gets no TRIP_AUTO_STOPPED broadcast.
                if (fromSdk)
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }

            // Runs on every stop request once controller exists, even when no trip was active.
            this.controller.sendTrips();
        }
    }

    public void onTripStarted() {
        Log.i(TAG, "Trip started");

        if(isAutomaticStarting) {
            Intent intent = new Intent(Const.TRIP_AUTO_STARTED);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        BaselineUser user = SGDriveContentHelper.getLoggedUser(getContentResolver());
        if(user != null && user.isNotifications())
            Utility.showDrivingNotification(this);

        // Cleared so further MOVEMENT_START broadcasts during this trip skip this method.
        starting = false;
    }


    /////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////GETTERS AND SETTERS
    ///////////////////////////////////////////////////////////////////////////////
    public ITripController getController() {
        return controller;
    }

    public void setController(ITripController controller) {
        this.controller = controller;
    }

    /////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////SERVICE CONNECTIONS///////////////////
    ///////////////////////////////////////////////////////////////////////////////

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            LocationService.LocationServiceBinder locSvcBinder = (LocationService.LocationServiceBinder) binder;
            LocationService locationService = locSvcBinder.getService();

            // LocationService owns the controller; this service keeps a reference and configures
            // it with the user id, a custom field and the profile built in onCreate.
            controller = locationService.getController();

            BaselineUser user = SGDriveContentHelper.getLoggedUser(getContentResolver());
            // Without a logged user the controller is still configured and used, only with no user
            // id set here.
            if(user == null)
                Log.e(TAG, "Not logged in user");
            else
                controller.setUserId(user.getUserId());

            controller.setCustomField("Application", "White-label");
            controller.setProfile(configurationProfile);

            Intent intent = new Intent("com.dordatix.telemetry.action.logger.status");
            intent.putExtra("com.dordatix.telemetry.logger.status", true);

            new Intent("com.dordatix.telemetry.action.delete.logs");

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    /** Service connection for AutoStartDetectionService */
    private final ServiceConnection autoStartDetectionServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
			/* Get the service binder and start the auto start detection service on it */
            AutoStartDetectionService.AutoStartDetectionServiceBinder autoStartBinder = (AutoStartDetectionService.AutoStartDetectionServiceBinder) service;
            // Stored so startTrip, stopTrip and stopAutoStartDetectionService can reach the
            // running detector later.
            autoStartDetectionService = autoStartBinder.getService();

            autoStartDetectionService.start(75, "");
        }

        public void onServiceDisconnected(ComponentName className) {
			/* Service crashed/was force closed, just reset the instance */
            autoStartDetectionService = null;
        }
    };

    /////////////////////////////////////////////////////////////////////////////////
    //////////////// RECEIVER BUS LOCAL WHICH RECEIVE INTENTS //////////
    //////////////////////////// FROM LOCATION SERVICE ///////////////////
    /////////////////////////////////////////////////////////////////////////////

    /** The events we should be listening to */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "Received action "+action);

            if (action.equals("com.dordatix.telemetry.action.AUTO_START_DETECTED")) {
                if(isAutoStart){
                    startTrip();
                    // The flag is read only in onTripStarted, which in this file runs on a later
                    // MOVEMENT_START, so setting it after startTrip still takes effect.
                    isAutomaticStarting = true;
                }

            } else if (action.equals("com.dordatix.telemetry.action.AUTO_STOP_DETECTED")) {
                if(isAutoStart)
                    stopTrip(true);

            } else if (action.equals("com.dordatix.telemetry.action.MOVEMENT_START")) {
                // starting is set only when startTrip began a new trip, so movement with no
                // pending start is ignored.
                if (starting)
                    onTripStarted();
            }
        }
    };

    /////////////////////////////////////////////////////////////////////////////////
    //////////////// RECEIVER BUS LOCAL WHICH RECEIVE INTENTS //////////
    //////////////////////////// FROM SGDRIVE APP ///////////////////
    /////////////////////////////////////////////////////////////////////////////
    private final BroadcastReceiver receiverTripFromApp = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "Received action "+action);

            if(action.equals(Const.TRIP_MANUAL_STARTED)){
                // Cleared before startTrip, so the matching onTripStarted skips the
                // TRIP_AUTO_STARTED broadcast.
                isAutomaticStarting = false;
                startTrip();

            } else if(action.equals(Const.TRIP_MANUAL_STOPPED)){
                // false keeps stopTrip from sending TRIP_AUTO_STOPPED for a stop the app itself
                // requested.
                stopTrip(false);
            }else if(action.equals(Const.CHANGE_AUTOSTART)){

                // A missing AUTOSTART extra counts as false and turns detection off.
                isAutoStart = intent.getBooleanExtra(Const.AUTOSTART, false);
                if(!isAutoStart)
                    stopAutoStartDetectionService();
                else
                    startAutoStartDetectionService();
            }
        }
    };
}
