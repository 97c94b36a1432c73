/*
 * Watches Google Play Services activity recognition, with GPS fixes as a fallback, and tells the
 * owning AutoStartDetectionService when the device seems to be in a vehicle. start() connects a
 * GoogleApiClient, and onConnected registers a PendingIntent aimed at that service. Results come
 * back through onDetectedActivity, which counts confident IN_VEHICLE results, tunes the polling
 * interval and turns GPS updates on or off. The GPS listener can also raise the vehicle callback
 * from distance or speed. stop() removes the registration, cancels the intent and closes any debug
 * CSV.
 */
package com.dordatix.telemetry.lib.autostart;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.dordatix.telemetry.lib.Logger;
import com.dordatix.telemetry.lib.Point;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Class for monitoring activity recognition, using the generic Activity Recognition being built into Google Play Services.
 * 
 */
public class ActivityDetectionAgent implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {
	private static final int STILL_DETECTION_INTERVAL_MILLISECONDS = (1000 * 30); // 30 seconds
	private static final int VEHICLE_DETECTION_INTERVAL_MILLISECONDS = (1000 * 2); // 2 seconds
	private static final int DEFAULT_DETECTION_INTERVAL_MILLISECONDS = (1000 * 5); /** 5 seconds **/
	private static final String TAG = "ActivityDetectionAgent";
	
	private AutoStartDetectionService mContext;
	private GoogleApiClient mActivityRecognitionClient;
	private PendingIntent mCurrentIntent;
	/**
	 * Last stored activity. IN_VEHICLE results are stored only when they trigger auto start, so
	 * this is IN_VEHICLE only from a trigger until the next non-vehicle result.
	 */
	private DetectedActivity mCurrentActivity = null;
	private boolean running = false;
	private int mMinConfidence = 75;
	/**
	 * Interval currently requested. start() does not reset it, so after stop() and start()
	 * onConnected asks for the last interval set, not necessarily 5 seconds.
	 */
	private int interval = DEFAULT_DETECTION_INTERVAL_MILLISECONDS;
	private int detectionCount = 0;
	private OutputStreamWriter debugFile;
	private String debugFilename;
	private Location lastLoc;
	/**
	 * Confident IN_VEHICLE results since the last trigger. It is reset only by start() and by a
	 * trigger, so other activities arriving in between do not clear it.
	 */
	private int activityCount;
	private long firstActivityTime;
	LocationManager locationManager;
	/**
	 * Time of the last GPS request, 0 before the first one. It limits GPS requests to one per 3000
	 * ms.
	 */
	private long lastrequestTime;
	
	private final LocationListener listener = new LocationListener() {
	    public void onLocationChanged(Location location) {
	    	 Log.v(TAG, "Location changed");
	    	  
		      // The first fix after start() is only stored, because a distance needs two fixes.
		      if (lastLoc != null) {
		    	Logger.addRecordToLog(mContext, "In lastloc not null");
		    	Location previousLoc = lastLoc;
			  	// lastLoc is replaced before the comparison, so each fix is compared with the fix
			  	// just before it, and the else-branch log prints the new fix's speed.
			  	lastLoc=location; 
			  	Double distance = Point.distance(previousLoc.getLatitude(), previousLoc.getLongitude(), location.getLatitude(), location.getLongitude());
			  	Logger.addRecordToLog(mContext, "Distance from Point" + distance);
			  	Logger.addRecordToLog(mContext, "Current speed" + location.getSpeed());
			  	// distanceTo gives metres and getSpeed gives metres per second. For example, a 60
			  	// m jump between fixes or 12 m/s triggers auto start with a fixed confidence of
			  	// 90, then GPS updates stop.
			  	if ((location.distanceTo(previousLoc)) > 50  || distance > 50 || location.getSpeed() > 10) {
			  		mContext.onVehicleActivityDetected(90);
					locationManager.removeUpdates(listener);
			  		Logger.addRecordToLog(mContext, "Auto start from new condition");
			  	}
			  	else {
			  		Logger.addRecordToLog(mContext, "In else cond Speed " + lastLoc.getSpeed());
			  	}
			  }
		      else {
		    	  lastLoc=location; 
				  Logger.addRecordToLog(mContext, "In ADA we are called in lastLoc null");
		      }
	    }
	    public void onStatusChanged(String provider, int status, Bundle extras) {}
	    public void onProviderEnabled(String provider) {}
	    public void onProviderDisabled(String provider) {}
	  };
	
	public ActivityDetectionAgent(AutoStartDetectionService context) {
		mContext = context;
		
		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		mCurrentIntent = null;
		// The agent handles its own connection events and the registration result, so each of
		// these flows back into the callbacks below.
		mActivityRecognitionClient = new GoogleApiClient.Builder(mContext).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(ActivityRecognition.API).build();
	}
	
	public int getMinConfidence() {
		return mMinConfidence;
	}
	public void setMinConfidence(int minConfidence) {
		this.mMinConfidence = minConfidence;
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public int getDetectionCount() {
		return detectionCount;
	}
	
	public void start() {
		if(!running) {
			lastLoc = null;
			/**Init activity counters**/
			activityCount = 0;
			Log.i(TAG, "start called");
			mCurrentActivity = null;
			detectionCount = 0;
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
			mContext.onGooglePlayServicesStarted(resultCode, "com.google.android.gms", 
					GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE);
			if(mActivityRecognitionClient != null) {
				mActivityRecognitionClient.connect();
				// running becomes true as soon as connect() is called, before the connection
				// completes. onConnectionSuspended relies on this flag to decide whether to
				// reconnect.
				running = true;
			} else {
				Log.w(TAG, "activity recognition client is null");
			}
		} else {
			Log.w(TAG, "start ignored: agent already running");
		}
	}

	public void stop() {
		// The GPS fallback stops with detection, whether or not the client connected.
		locationManager.removeUpdates(listener);
		if(running) {
			Log.i(TAG, "stop called");
			running = false;
			// Activity updates are removed only when connected, but disconnect and intent
			// cancellation still happen, so the next start() creates a new PendingIntent.
			if(mActivityRecognitionClient != null && mActivityRecognitionClient.isConnected()) {
				ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
						mActivityRecognitionClient, mCurrentIntent);
			}
			mActivityRecognitionClient.disconnect();
			if(mCurrentIntent != null) {
				mCurrentIntent.cancel();
			}
			mCurrentIntent = null;
			
			if(debugFile != null) {
				try {
					debugFile.flush();
					debugFile.close();
				} catch(IOException e) {
					// Ignore exceptions
				}
				debugFile = null;
			}
		} else {
			Log.w(TAG, "stop ignored: agent not running");
		}
	}
	
	/**
	 * Returns true both when a file is already open and when a new one opens; only an IOException
	 * while opening or writing the header gives false.
	 */
	public boolean enableDebugMode() {
		boolean result = true;
		if(debugFile == null) {
			try {
				debugFilename = "activity_debug-" + System.currentTimeMillis() + ".csv";
				File root = Environment.getExternalStorageDirectory();
				File file = new File(root, debugFilename);
				FileOutputStream fOut = new FileOutputStream(file);
				debugFile = new OutputStreamWriter(fOut);
				// The header columns match the line written for each result in onDetectedActivity.
				debugFile.write("Type,Confidence,Timestamp,Outcome\n");
			} catch(IOException ioe) {
				Log.e(TAG, "Failed to open debug file", ioe);
				debugFile = null;
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Returns null when debug mode was off, or when the closed file is missing or unreadable.
	 */
	public File disableDebugMode() {
		File file = null;
		if(debugFile != null) {
			try {
				debugFile.flush();
				debugFile.close();
			} catch(IOException ioe) {
				Log.e(TAG, "Failed to close debug file", ioe);
			} finally {
				// The writer is cleared even if close fails, so a later enableDebugMode opens a
				// fresh file.
				debugFile = null;
			}
			File root = Environment.getExternalStorageDirectory();
			file = new File(root, debugFilename);
			if(!file.exists() || !file.canRead()) {
				file = null;
			}
		}
		return file;
	}
	
	/**
	 * The intent is created once and reused, so every request and the removal in stop() refer to
	 * the same intent until stop() clears it.
	 */
	private PendingIntent createRequestPendingIntent() {
		  if (mCurrentIntent == null) {
			Intent intent = new Intent(mContext, AutoStartDetectionService.class);
			mCurrentIntent = PendingIntent.getService(mContext, 0, intent,
					  PendingIntent.FLAG_UPDATE_CURRENT);
		  }
		  return mCurrentIntent;
	}
	

	/************************************************************************************************************
	 * Methods responding to Events coming from the GoogleApiClient
	 ************************************************************************************************************/
	
	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "Connected to location services");
		// The request uses the stored interval, so a reconnect restores whatever
		// onDetectedActivity last chose.
		ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(mActivityRecognitionClient,
				interval, createRequestPendingIntent()).setResultCallback(this);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.e(TAG, "Disconnected from location services for cause: " + cause);
		if(running) {
			mActivityRecognitionClient.connect();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.e(TAG, "Connection to location services failed with result " + connectionResult);
		// A failed connection clears running, so a later start() will try again instead of being
		// ignored.
		running = false;
		mContext.onGooglePlayIssueDetected(connectionResult);
	}
	
	@Override
	public void onResult(Status status) {
		if(status.isSuccess()) {
			Log.i(TAG, "Successfully registered for activity detection");
		} else {
			Log.e(TAG, "Failed to register for activity detection: " + status.getStatusMessage());
			mContext.onActivityRecognitionIssueDetected(
					"com.dordatix.telemetry.action.activityRecognitionFailure", status);
		}
	}
	

	/************************************************************************************************************
	 * Methods responding to activity detection events from the AutoStartDetectionService
	 ************************************************************************************************************/
	
	
	public void onDetectedActivity(DetectedActivity inActivity) {
	 // Any exception is caught and printed here, so a failure in logging, the debug file or a
	 // location request does not reach the caller.
	 try{
			if(inActivity == null) {
				Log.w(TAG, "No activity received");
			} else {
				detectionCount++;
				boolean storeActivity = true;
				String resultText = "";
				Log.d(TAG, "Activity Detected: " + inActivity.getType() + ", "
						+ "confidence: " + inActivity.getConfidence());
				Logger.addRecordToLog(mContext, "Activity Detected: " + inActivity.getType() + ", "
						+ "confidence: " + inActivity.getConfidence());
	
				/** Count confident vehicle detections; the second one triggers auto start **/
						
			  if (inActivity.getType() == DetectedActivity.IN_VEHICLE) {
					storeActivity = false;
					// After a trigger has stored an IN_VEHICLE result, further vehicle results are
					// ignored and not counted.
					if(mCurrentActivity != null && mCurrentActivity.getType() == DetectedActivity.IN_VEHICLE) {
					resultText = "Already moving: " + mCurrentActivity.getType();
				  } 
					else {
					if (inActivity.getConfidence() >= mMinConfidence)  {
					  
					  Logger.addRecordToLog(mContext, "In ADA activity count :" + activityCount);
					  // The count is capped at 3. Because a trigger at 2 resets it, it normally
					  // moves only from 0 to 1 to 2.
					  if (activityCount <= 2) {
						activityCount++;
						firstActivityTime = System.currentTimeMillis();
						Logger.addRecordToLog(mContext, "In ADA inside activity count :" + activityCount);
					  }
					  					  
					}
			      Logger.addRecordToLog(mContext, "In ADA activity count :" + activityCount);
					// With the default 75, a result of 80 makes the count 1 and falls through. A
					// second 80 makes it 2, fires the callback and resets the count. A 60 in
					// between leaves the count unchanged.
					if ((activityCount >= 2) && (inActivity.getConfidence() >= mMinConfidence)){
					activityCount = 0;
					Log.i(TAG, "AUTO START DETECTED");
					mContext.onVehicleActivityDetected(inActivity.getConfidence());
					storeActivity = true;
					resultText = "AUTO START DETECTED";
					Logger.addRecordToLog(mContext, "In ADA normal auto start triggered");
					
					
					locationManager.removeUpdates(listener);
					  Logger.addRecordToLog(mContext, "In ADA remove updates in Vehicle");
					}
					else {
						// This branch is also reached by the first confident result (count 1), not
						// only by results below mMinConfidence.
						resultText = "Confidence too low: " + inActivity.getConfidence() + " < " 
								+ mMinConfidence;
			    		// Polls every 2 seconds while a vehicle is suspected, so a second result
			    		// arrives quickly.
			    		updateRefeshInterval(VEHICLE_DETECTION_INTERVAL_MILLISECONDS);
			    		Logger.addRecordToLog(mContext, "In ADA we have lastrequestTime: " + lastrequestTime);
			    		Logger.addRecordToLog(mContext, "In ADA we have lastrequestTime difference: " + (System.currentTimeMillis() - lastrequestTime));
			    		// GPS starts only above 50 confidence and at most once per 3000 ms. For
			    		// example, a result 2000 ms after the last request sends no new request.
			    		if((inActivity.getConfidence() > 50) && ((lastrequestTime == 0) || ((System.currentTimeMillis() - lastrequestTime) > 3000) ))
			    		 {
			    			  locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 
			    					    3000,     // 3 secs
			    					    4, listener); // 4 m
			    		   lastrequestTime = System.currentTimeMillis();
			    		   Logger.addRecordToLog(mContext, "In ADA we are inside time diff check");
			    		 }
			    		Logger.addRecordToLog(mContext, "In ADA requested for updates when confidence is low");
					}
					}
				}
				else if((inActivity.getType() == DetectedActivity.RUNNING) || (inActivity.getType() == DetectedActivity.TILTING))
				   {if (locationManager != null){
					   // Running or tilting results start the same throttled GPS fallback but keep
					   // the interval. They are stored as current, which ends any ignored "already
					   // moving" state.
					   Logger.addRecordToLog(mContext, "In ADA requested for updates while TILTING or RUNNING and lastrequestTime:" + lastrequestTime);
					   Logger.addRecordToLog(mContext, "In ADA we have lastrequestTime 1: " + lastrequestTime);
					   Logger.addRecordToLog(mContext, "In ADA we have lastrequestTime difference 1: " + (System.currentTimeMillis() - lastrequestTime));
					   if((lastrequestTime == 0) || ((System.currentTimeMillis() - lastrequestTime) > 3000) ) {
					   locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 
							    3000,     // 3 secs
							    4, listener); // 4 m
					   lastrequestTime = System.currentTimeMillis();
					   Logger.addRecordToLog(mContext, "In ADA we are inside time diff check 1");
					  }
				    }
				   }
                
				else {
					resultText = "Activity != vehicle: " + inActivity.getType();
					// A still result slows polling to 30 seconds and stops GPS. Any other activity
					// returns polling to 5 seconds.
					if(inActivity.getType() == DetectedActivity.STILL) {
						/**If we are still , remove location updates**/
						updateRefeshInterval(STILL_DETECTION_INTERVAL_MILLISECONDS);
						
						  locationManager.removeUpdates(listener);
						  Logger.addRecordToLog(mContext, "In ADA remove updates in still");
					}else {
						updateRefeshInterval(DEFAULT_DETECTION_INTERVAL_MILLISECONDS);
					}
			}
			
			// Stored activities decide whether the next IN_VEHICLE result counts as "already
			// moving".
			if(storeActivity) {
				mCurrentActivity = inActivity;
			}
			if(debugFile != null) {
				try {
					// Each line holds type, confidence, timestamp and the result text set above,
					// with an empty text when none was set.
					debugFile.write(inActivity.getType() + "," + inActivity.getConfidence() + "," 
							+ System.currentTimeMillis() + "," + resultText + "\n");
				} catch(IOException ioe) {
					Log.w(TAG, "Could not write to file", ioe);
				}
			}
		}
	 }catch(Exception e){
	   e.printStackTrace();
	 }
	}
	
	
	
	/**
	 * Does nothing when not running or when the interval is unchanged. Otherwise it re-requests
	 * with the same PendingIntent and records the new value only after that request is sent.
	 */
	private void updateRefeshInterval(int interval) {
		if(running && this.interval != interval) {
			Log.i(TAG, "Refreshing activity update interval from " + this.interval + " to " + interval);
			Logger.addRecordToLog(mContext, "Refreshing activity update interval from " + this.interval + " to " + interval);
			ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
					mActivityRecognitionClient, interval, createRequestPendingIntent()).setResultCallback(this);
			this.interval = interval;
		}
	}
}
