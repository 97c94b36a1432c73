package com.dordatix.telemetry.lib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dordatix.telemetry.api.ITripController;
import com.dordatix.telemetry.api.Intents;
import com.dordatix.telemetry.api.TripNotFoundException;
import com.dordatix.telemetry.lib.LocationEvent.EventCode;
import com.dordatix.telemetry.lib.autostart.AutoStartDetectionService;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * The hub of the library, started and bound by the app: it is the ITripController and records one
 * trip at a time. GPS fixes feed a LocationEngine whose events are stored with the trip and sent as
 * local broadcasts; heartbeat and auto-stop workers run while the trip is STARTED; stored trips are
 * uploaded to the profile's collector.
 *
 * State rules: startTrip needs STOPPED, pauseTrip STARTED, resumeTrip PAUSED, stopTrip STARTED or
 * PAUSED, setProfile STOPPED; any other state throws IllegalStateException.
 */
public class LocationService extends Service implements ITripController, ILocationEventObserver,
		ITripTransmissionObserver, IDeviceStatusObserver, LocationListener {
	private static final String TAG = "LocationService";

	/**
	 * Version of this library, stored with every raw event and sent with every trip.
	 */
	public static final String SDK_VERSION = "1.0";

	/**
	 * Last battery reading, shared by the heartbeat and the raw events.
	 */
	public static BatteryStatus batteryStatus = new BatteryStatus();

	// GPS fixes are asked for every second, whatever the distance moved.
	private static final long GPS_INTERVAL = 1000;

	private final IBinder mBinder = new LocationServiceBinder();
	private LocalBroadcastManager mLocalBroadcastManager;
	private LocationManager mLocationManager;
	private TripDatabase mDb;
	private TripTransmitter mTransmitter;
	private ConfigurationProfile mProfile = new ConfigurationProfile();
	private LocationEngine mEngine = new LocationEngine();
	private AccelerometerManager mAccelerometerManager;
	private HeartbeatWorker mHeartbeatWorker;
	private AutoStopWorker mAutoStopWorker;
	private DeviceStatusMonitor mDeviceMonitor = new DeviceStatusMonitor();
	private BatteryLevelReceiver mBatteryLevelReceiver = new BatteryLevelReceiver();
	private ConnectivityReceiver mConnectivityReceiver = new ConnectivityReceiver();

	private volatile ControllerStatus mStatus = ControllerStatus.STOPPED;
	private volatile Trip mTrip;
	private boolean mFix = false;
	private long mPauseStart;
	private long mPausedTime;

	private String mUserId;
	private String mUserToken;
	private String mDeviceId;
	private Map<String, String> mCustomFields = new HashMap<String, String>();

	public class LocationServiceBinder extends Binder {
		public LocationService getService() {
			return LocationService.this;
		}
	}

	// Switches and clears the debug log on the app's request.
	private final BroadcastReceiver mLoggerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intents.ACTION_LOGGER_ENABLE.equals(intent.getAction())) {
				new Preferences(LocationService.this).setEnableLogger(intent.getBooleanExtra(Intents.EXTRA_STATUS, false));
			} else {
				Logger.deleteLog(LocationService.this);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mDb = new TripDatabase(this);
		mTransmitter = new TripTransmitter(mProfile.getCollector(), this, mDb);
		mAccelerometerManager = new AccelerometerManager(this);
		mDeviceMonitor.setObserver(this);

		// These system broadcasts reach apps targeting API 26+ only through receivers registered
		// at run time.
		IntentFilter battery = new IntentFilter(Intent.ACTION_BATTERY_LOW);
		battery.addAction(Intent.ACTION_POWER_CONNECTED);
		battery.addAction(Intent.ACTION_POWER_DISCONNECTED);
		registerReceiver(mBatteryLevelReceiver, battery);
		IntentFilter connectivity = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		connectivity.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		connectivity.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		connectivity.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		connectivity.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
		registerReceiver(mConnectivityReceiver, connectivity);

		IntentFilter logger = new IntentFilter(Intents.ACTION_LOGGER_ENABLE);
		logger.addAction(Intents.ACTION_LOGGER_DELETE);
		mLocalBroadcastManager.registerReceiver(mLoggerReceiver, logger);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra("USER_ID") != null) {
			setUserId(intent.getStringExtra("USER_ID"));
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// A trip still running is closed and kept for the next upload.
		if (mStatus != ControllerStatus.STOPPED) {
			stopTrip();
		}
		unregisterReceiver(mBatteryLevelReceiver);
		unregisterReceiver(mConnectivityReceiver);
		mLocalBroadcastManager.unregisterReceiver(mLoggerReceiver);
		super.onDestroy();
	}

	public ITripController getController() {
		return this;
	}

	/**
	 * Called by the AutoStopWorker thread, or on a WATCHDOG_AUTOSTOP event; the app stops the trip.
	 */
	public void onAutoStopDetected() {
		Logger.addRecordToLog(this, "Auto stop detected");
		mLocalBroadcastManager.sendBroadcast(new Intent(Intents.ACTION_AUTO_STOP_DETECTED));
	}

	//
	// ITripController: lifecycle
	//

	@Override
	public synchronized String startTrip() throws IllegalStateException {
		if (mStatus != ControllerStatus.STOPPED) {
			throw new IllegalStateException("Cannot start a trip while " + mStatus);
		}
		Trip trip = new Trip();
		trip.setUserId(mUserId);
		trip.setUserToken(mUserToken);
		trip.setDeviceId(mDeviceId);
		for (Map.Entry<String, String> field : mCustomFields.entrySet()) {
			trip.setCustomField(field.getKey(), field.getValue());
		}
		mDb.insert(trip);
		mPausedTime = 0;

		// A new engine for each trip: odometer, movement status and histories start afresh.
		mEngine = new LocationEngine();
		mEngine.setProfile(mProfile);
		if (mDeviceId != null) {
			mEngine.setUid(mDeviceId);
		}
		mEngine.addLocationEventObserver(this);
		batteryStatus.update(this);
		mEngine.setBatteryLevel(batteryStatus.getLevel());
		mAutoStopWorker = new AutoStopWorker(this, mProfile.getAutoStopDelay());

		mTrip = trip;
		mStatus = ControllerStatus.STARTED;
		mEngine.triggerEvent(EventCode.TRIP_STARTED);
		startRecording();
		return trip.getId();
	}

	@Override
	public synchronized void stopTrip() throws IllegalStateException {
		if (mStatus == ControllerStatus.STOPPED) {
			throw new IllegalStateException("No trip to stop");
		}
		if (mStatus == ControllerStatus.STARTED) {
			stopRecording();
		}
		Trip trip = mTrip;
		broadcast(Intents.ACTION_TRIP_END_NOTIFICATION, trip);
		mEngine.triggerEvent(EventCode.TRIP_STOPPED);
		trip.stop();
		mDb.update(trip);
		mStatus = ControllerStatus.STOPPED;
		mTrip = null;
	}

	@Override
	public synchronized void pauseTrip() throws IllegalStateException {
		if (mStatus != ControllerStatus.STARTED) {
			throw new IllegalStateException("Cannot pause a trip while " + mStatus);
		}
		stopRecording();
		mPauseStart = System.currentTimeMillis();
		mStatus = ControllerStatus.PAUSED;
		mEngine.triggerEvent(EventCode.TRIP_PAUSED);
	}

	@Override
	public synchronized void resumeTrip() throws IllegalStateException {
		if (mStatus != ControllerStatus.PAUSED) {
			throw new IllegalStateException("Cannot resume a trip while " + mStatus);
		}
		mPausedTime += System.currentTimeMillis() - mPauseStart;
		mStatus = ControllerStatus.STARTED;
		mEngine.triggerEvent(EventCode.TRIP_RESUMED);
		startRecording();
	}

	private void startRecording() {
		try {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_INTERVAL, 0, this, Looper.getMainLooper());
		} catch (SecurityException e) {
			Log.e(TAG, "Location permission missing, no GPS fixes", e);
		}
		mAccelerometerManager.start();
		if (mProfile.isHeartbeatEnabled()) {
			mHeartbeatWorker = new HeartbeatWorker(this, mEngine, EventCode.HEARTBEAT_IGNITION_ON, mProfile.getHeartbeat());
			mHeartbeatWorker.setDeviceMonitor(mDeviceMonitor);
			mHeartbeatWorker.start();
		}
		// Until movement starts, the trip stops itself after the auto-stop delay.
		if (mProfile.isAutoStopEnabled()) {
			mAutoStopWorker.start(false);
		}
	}

	private void stopRecording() {
		mLocationManager.removeUpdates(this);
		mAccelerometerManager.stop();
		if (mHeartbeatWorker != null) {
			mHeartbeatWorker.stop();
			mHeartbeatWorker = null;
		}
		mAutoStopWorker.stop();
		// The next fix is not measured against the last one before the gap.
		if (mFix) {
			mFix = false;
			mEngine.gpsFixLost();
		}
	}

	//
	// ITripController: readings of the current trip (0 or unknown while STOPPED)
	//

	@Override
	public float getDistance() {
		return mTrip == null ? 0 : (float) mEngine.getOdometer();
	}

	/**
	 * Milliseconds since the trip started, pauses included.
	 */
	@Override
	public long getDuration() {
		Trip trip = mTrip;
		return trip == null ? 0 : System.currentTimeMillis() - trip.getStart();
	}

	/**
	 * Seconds recorded, pauses left out.
	 */
	@Override
	public long getTripTime() {
		long paused = mPausedTime + (mStatus == ControllerStatus.PAUSED ? System.currentTimeMillis() - mPauseStart : 0);
		return (getDuration() - paused) / 1000;
	}

	@Override
	public float getHeading() {
		return mEngine.getHeading();
	}

	/**
	 * In km/h.
	 */
	@Override
	public float getSpeed() {
		return mEngine.getSpeed();
	}

	@Override
	public ControllerStatus getStatus() {
		return mStatus;
	}

	/**
	 * A heading of 0 is unknown, as in the engine; otherwise the nearest of the eight points.
	 */
	@Override
	public CardinalHeading getCardinalHeading() {
		float heading = mEngine.getHeading();
		if (heading <= 0 || heading > 360) {
			return CardinalHeading.direction_UNKNOWN;
		}
		return CardinalHeading.values()[(int) ((heading + 22.5f) / 45) % 8];
	}

	//
	// ITripController: stored trips
	//

	@Override
	public Trip getTrip(String id, boolean includesLocation) {
		return mDb.loadTrip(id, includesLocation);
	}

	@Override
	public List<Trip> listTrips() {
		return mDb.listTrips();
	}

	@Override
	public boolean sendTrip(String id) throws TripNotFoundException {
		Trip trip = mDb.loadTrip(id, false);
		if (trip == null) {
			throw new TripNotFoundException("No trip " + id);
		}
		return mTransmitter.transmit(trip);
	}

	/**
	 * Starts the upload of every stored trip but the one being recorded; true if one started.
	 */
	@Override
	public boolean sendTrips() {
		boolean started = false;
		Trip current = mTrip;
		for (Trip trip : mDb.listTrips()) {
			if (current == null || !trip.getId().equals(current.getId())) {
				started |= mTransmitter.transmit(trip);
			}
		}
		return started;
	}

	@Override
	public synchronized void setProfile(ConfigurationProfile newProfile) throws IllegalStateException {
		if (mStatus != ControllerStatus.STOPPED) {
			throw new IllegalStateException("Cannot change the profile while " + mStatus);
		}
		mProfile = newProfile;
		mTransmitter.setUrl(newProfile.getCollector());
	}

	//
	// ITripController: custom fields and identity, kept for the next trips and applied to the current one
	//

	@Override
	public void setCurrentTripCustomField(String field, String value) {
		Trip trip = mTrip;
		if (trip != null) {
			trip.setCustomField(field, value);
			mDb.update(trip);
		}
	}

	@Override
	public String getCurrentTripId() {
		Trip trip = mTrip;
		return trip == null ? null : trip.getId();
	}

	@Override
	public String getCurrentTripCustomField(String field) {
		Trip trip = mTrip;
		return trip == null ? null : trip.getCustomField(field);
	}

	@Override
	public void removeCurrentTripCustomField(String field) {
		Trip trip = mTrip;
		if (trip != null) {
			trip.removeCustomField(field);
			mDb.update(trip);
		}
	}

	@Override
	public void setCustomField(String field, String value) {
		mCustomFields.put(field, value);
	}

	@Override
	public void removeCustomField(String field) {
		mCustomFields.remove(field);
	}

	@Override
	public void setUserToken(String token) {
		mUserToken = token;
		Trip trip = mTrip;
		if (trip != null) {
			trip.setUserToken(token);
		}
	}

	@Override
	public void setUserId(String id) {
		mUserId = id;
		Trip trip = mTrip;
		if (trip != null) {
			trip.setUserId(id);
			mDb.update(trip);
		}
	}

	@Override
	public void setDeviceId(String id) {
		mDeviceId = id;
		Trip trip = mTrip;
		if (trip != null) {
			trip.setDeviceId(id);
			mDb.update(trip);
			mEngine.setUid(id);
		}
	}

	//
	// ITripController: debug log and Google Play
	//

	@Override
	public boolean enableDebugMode() {
		new Preferences(this).setEnableLogger(true);
		return true;
	}

	/**
	 * Stops the debug log and uploads it to the profile's debug URL, with the current trip's id (a
	 * new id when no trip runs); false when there is no log.
	 */
	@Override
	public boolean disableDebugMode(String command) {
		new Preferences(this).setEnableLogger(false);
		File log = Logger.getLogFile(this);
		if (!log.exists()) {
			return false;
		}
		Trip trip = mTrip;
		if (trip == null) {
			trip = new Trip();
			trip.setUserId(mUserId);
		}
		mTransmitter.transmitDebugData(mProfile.getDebugUrl(), trip, log);
		return true;
	}

	/**
	 * Restarts auto-start detection in the mode it ran in, once Google Play services are fixed.
	 */
	@Override
	public void googlePlayIssueResolved() {
		bindService(new Intent(this, AutoStartDetectionService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				AutoStartDetectionService service = ((AutoStartDetectionService.AutoStartDetectionServiceBinder) binder).getService();
				if (service.getMode() != null) {
					service.stop();
					service.start(service.getMode(), "");
				}
				unbindService(this);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
	}

	//
	// LocationListener: GPS fixes of the current trip
	//

	@Override
	public void onLocationChanged(Location location) {
		Trip trip = mTrip;
		if (trip == null || mStatus != ControllerStatus.STARTED) {
			return;
		}
		if (mProfile.isCaptureRawEvents()) {
			mDb.insert(trip.getId(), location, mAccelerometerManager.getMaxAcceleration());
		}
		if (!location.hasAccuracy() || location.getAccuracy() > mProfile.getMinimumAccuracy()) {
			trip.noAccuracyLocations++;
			return;
		}
		if (!location.hasSpeed() || !location.hasBearing()) {
			trip.incompleteLocations++;
		}

		float hdop = location.getAccuracy() / ConfigurationProfile.ACCURACY_TO_HDOP_RATIO;
		boolean acquired = !mFix;
		if (acquired) {
			mFix = true;
			Bundle extras = location.getExtras();
			mEngine.gpsFixAcquired(extras != null ? extras.getInt("satellites") : 0, hdop);
		}
		mEngine.hdopUpdated(hdop);

		// The engine works in km/h; a fix without bearing reads 0, the engine's unknown heading.
		if (location.hasSpeed()) {
			mEngine.updatePosition(System.currentTimeMillis(), new Date(location.getTime()), location.getLatitude(),
					location.getLongitude(), location.getAltitude(),
					location.getSpeed() * LocationEngine.METERS_PER_SECOND_TO_KM_PER_HOUR, location.getBearing());
		} else {
			mEngine.updatePosition(System.currentTimeMillis(), new Date(location.getTime()), location.getLatitude(),
					location.getLongitude(), location.getAltitude());
		}
		if (acquired) {
			mEngine.triggerEvent(EventCode.FIX_ACQUIRED);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		if (mFix && mStatus == ControllerStatus.STARTED) {
			mFix = false;
			mEngine.gpsFixLost();
			mEngine.triggerEvent(EventCode.FIX_LOST);
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	//
	// ILocationEventObserver: every event of the engine, from the GPS or the heartbeat thread
	//

	@Override
	public void onLocationEvent(LocationEvent event) {
		Trip trip = mTrip;
		if (trip == null || (event.getCode() == EventCode.HEARTBEAT_FASTEST_SPEED_EVENT && !mProfile.isCaptureHighestSpeed())) {
			return;
		}
		event.setTripId(trip.getId());
		event.setMaxAcceleration(mAccelerometerManager.getMaxAcceleration());
		mAccelerometerManager.resetMaximumAcceleration();
		mDb.insert(event);

		String action = null;
		switch (event.getCode()) {
			case MOVEMENT_START:
				mAutoStopWorker.stop();
				action = Intents.ACTION_MOVEMENT_START;
				break;
			case MOVEMENT_STOP:
				if (mProfile.isAutoStopEnabled()) {
					mAutoStopWorker.start(true);
				}
				action = Intents.ACTION_MOVEMENT_STOP;
				break;
			case ACCELERATION:
				action = Intents.ACTION_ACCELERATION;
				break;
			case DECELERATION:
				action = Intents.ACTION_DECELERATION;
				break;
			case HEADING_CHANGE:
				action = Intents.ACTION_DIRECTION_CHANGE;
				break;
			case FIX_ACQUIRED:
				action = Intents.ACTION_POSITION_ACQUIRED;
				break;
			case FIX_LOST:
				action = Intents.ACTION_POSITION_LOST;
				break;
			case LOW_BATTERY:
				action = Intents.ACTION_LOW_BATTERY;
				break;
			case WATCHDOG_AUTOSTOP:
				onAutoStopDetected();
				break;
			default:
				break;
		}
		if (action != null) {
			Intent intent = new Intent(action);
			intent.putExtra(Intents.EXTRA_TRIP, trip.getId());
			intent.putExtra(Intents.EXTRA_LOCATION_EVENT, event);
			mLocalBroadcastManager.sendBroadcast(intent);
		}
	}

	//
	// ITripTransmissionObserver: called from the upload threads
	//

	@Override
	public void onTransmissionSuccess(Trip trip, String response) {
		broadcast(Intents.ACTION_TRIP_TRANSMITTED, trip);
		// The server is asked at the heartbeat's pace whether it has processed the trip.
		if (mProfile.isGetTripStatusNotification() && mProfile.getTripStatusUrl() != null) {
			int period = mProfile.isHeartbeatEnabled() ? mProfile.getHeartbeat() : HeartbeatWorker.DEFAULT_INTERVAL;
			Timer timer = new Timer();
			timer.schedule(new TripProcesser(trip, this, mProfile.getTripStatusUrl(), timer), period, period);
		}
	}

	@Override
	public void onTransmissionFailure(Trip trip, String message, Exception cause) {
		Intent intent = new Intent(Intents.ACTION_TRIP_TRANSMISSION_FAILURE);
		intent.putExtra(Intents.EXTRA_TRIP, trip.getId());
		intent.putExtra(Intents.EXTRA_EXCEPTION_MSG, message + ": " + cause.getMessage());
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onTripProcess(Trip trip) {
		broadcast(Intents.ACTION_TRIP_PROCESS_COMPLETE, trip);
	}

	//
	// IDeviceStatusObserver: checked on each heartbeat
	//

	@Override
	public void onSettingsNotFound(String setting) {
		Log.w(TAG, "Setting not found: " + setting);
	}

	@Override
	public void onGpsDisabled() {
		mEngine.triggerEvent(EventCode.GPS_DISABLED);
	}

	@Override
	public void onAirplaneModeEnabled() {
		mEngine.triggerEvent(EventCode.AIRPLANE_MODE_ENABLED);
	}

	private void broadcast(String action, Trip trip) {
		Intent intent = new Intent(action);
		intent.putExtra(Intents.EXTRA_TRIP, trip.getId());
		mLocalBroadcastManager.sendBroadcast(intent);
	}
}
