/*
 * Tracks the largest acceleration reported on each axis while the object is registered with the
 * system sensor service. start() subscribes to the default accelerometer and stop() unsubscribes.
 * Each accelerometer event in between is folded into the current MaxAcceleration holder.
 * resetMaximumAcceleration() swaps in a fresh holder, so a holder fetched earlier through
 * getMaxAcceleration() keeps its old values. Every maximum starts at 0, so an axis that only ever
 * reads negative values reports 0.
 */
package com.dordatix.telemetry.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class AccelerometerManager implements SensorEventListener {
	private static final String TAG = "AccelerometerManager";
	
	private SensorManager mSensorManager;
	/**
	 * Replaced by the constructor's reset call and by every later reset, never modified in place
	 * from outside.
	 */
	private MaxAcceleration mMaxAcceleration = new MaxAcceleration();
	
	public class MaxAcceleration {
		private double max_acc_z = 0;
		private double max_acc_y = 0;
		private double max_acc_x = 0;
		
		/**
		 * Each axis is compared on its own: readings (-3, 2, 9.8) then (1, -5, 9.6) leave the
		 * maxima at (1, 2, 9.8).
		 */
		public void maximize(double acc_x, double acc_y, double acc_z) {
			max_acc_x = Math.max(max_acc_x, acc_x);
			max_acc_y = Math.max(max_acc_y, acc_y);
			max_acc_z = Math.max(max_acc_z, acc_z);
		}

		public double getMaxX() {
			return max_acc_x;
		}

		public double getMaxY() {
			return max_acc_y;
		}

		public double getMaxZ() {
			return max_acc_z;
		}
	}
	

	public AccelerometerManager(Context context) {
		resetMaximumAcceleration();
		mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
	}
	
	public void start() { 
		// register for accelerometer sensor events.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		Log.d(TAG, "Accelerometer started") ;
	}
	
	public void stop() {
		// stop listening to events.
		mSensorManager.unregisterListener(this);
		Log.d(TAG, "Accelerometer stopped");
	}
	
	// Implements SensorEventListener.
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			maximizeAcceleration(event);
		}
        
	}
	
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    	// nothing to do.
    }
    
    private void maximizeAcceleration(SensorEvent event) {
    	// For accelerometer events Android puts the x, y and z components in values[0], values[1]
    	// and values[2].
    	mMaxAcceleration.maximize(event.values[0], event.values[1], event.values[2]);
    }
    
    public void resetMaximumAcceleration() {
    	// Replacing the holder instead of zeroing its fields leaves any holder a caller already
    	// got unchanged.
    	mMaxAcceleration = new MaxAcceleration();
    }
    
    public MaxAcceleration getMaxAcceleration() {
    	return mMaxAcceleration;
    }
}
