/*
 * Watches accelerometer and magnetometer events to judge whether the device is moving in a steady
 * way, and reports this to the owning AutoStartDetectionService through onAccelerationDetected.
 * start registers one listener for both sensors and stop unregisters it. Between those calls, each
 * fresh accelerometer and magnetometer pair gives an orientation, which is used to subtract a
 * rotated 9.81 gravity vector from the raw reading. A gravity-removed signal and a raw-magnitude
 * signal feed sliding buffers whose averages and spread drive a confidence counter. Optional CSV
 * logging to external storage records each evaluated pair between enableDebugMode and
 * disableDebugMode.
 */
package com.dordatix.telemetry.lib.autostart;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class SensorsDetectionAgent {
	private static final String TAG = "SensorsDetectionAgent";

	private boolean running = false;
	/**
	 * Receives onAccelerationDetected and also serves as the Context that supplies the
	 * SensorManager.
	 */
	private AutoStartDetectionService mContext;
	/**
	 * Null whenever debug logging is off; appendLog and stop check it before writing or closing.
	 */
	private OutputStreamWriter debugFile;
	private String debugFilename;

	private SensorManager mSensorManager;
	private SensorEventListener mSensorListener = new SensorListener();

	//ATTENUATION CONSTANTS
	private float mAccelAttenuationFactor = 0.5f;
	/**
	 * mAccelCurrent and mAccelLast are successive raw norms, and mAccel is the attenuated delta
	 * sum: with factor 0.5, a previous mAccel of 0.4 and a norm rise of 0.2 give |0.2 + 0.2| =
	 * 0.4.
	 */
	private float mAccelCurrent, mAccelLast;
	private float mAccel = 0.0f;
	/**
	 * Cutoff buffer holding up to 30 recent mAccel values.
	 */
	private List<Float> mAccelValues = new ArrayList<Float>();
	/**
	 * A factor of 1.0 makes lAccel the absolute running sum of gravity-removed norm deltas, capped
	 * at lAccelCap.
	 */
	private float lAccelAttenuationFactor = 1.0f;
	private float lAccelCurrent, lAccelLast;
	private float lAccel = 0.0f;
	private float lAccelCap = 10;
	/**
	 * Linear buffer holding up to 120 recent lAccel values; it is cleared whenever cAvg falls to
	 * the cutoff.
	 */
	private List<Float> lAccelValues = new ArrayList<Float>();

	//CONFIDENCE COUNTER
	int confidenceCounter = 0;

	//LINEAR ACCELERATION BANDS
	public float linearLowerBand = 0.9f;
	/**
	 * An event raises confidence only when linearLowerBand < lAvg < linearUpperBand, lAmp <
	 * linearAmpUpperBand and cAvg > cutoffLowerBand; any other case resets it to 0.
	 */
	public float linearUpperBand = 2.0f;

	public float linearAmpUpperBand = 2.3f;
	
	//RMS/CUTOFF BANDS
	public float cutoffLowerBand	=	0.15f;

	//CONFIDENCE INCREMENT VALUE
	public int confidenceIncrement = 3;

	//ORIENTATION VECTORS
	protected float x,y,z;
	/**
	 * gravityMatrix and geomagneticMatrix hold the latest readings not yet used; the others are
	 * rebuilt on each fused pair.
	 */
	protected float[] gvector;
	protected float[] gravityMatrix;
	protected float[] geomagneticMatrix;
	protected float[] RMatrix;
	protected float[] IMatrix;
	protected float[] orientation;


	public SensorsDetectionAgent(AutoStartDetectionService context) {
		this.mContext = context;
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start() {
		if (!this.running) {
			this.running = true;
			// reset acceleration buffers to 0
			mAccel = 0.00f;
			mAccelCurrent = 0;
			mAccelLast = 0;
			mAccelValues.clear();

			lAccel = 0.00f;
			lAccelCurrent = 0;
			lAccelLast = 0;
			lAccelValues.clear();

			mAccel = 0.0f;
			// Seeding with standard gravity makes the first raw delta the reading's difference
			// from 9.8 rather than its full magnitude.
			mAccelCurrent = SensorManager.GRAVITY_EARTH;
			mAccelLast = SensorManager.GRAVITY_EARTH;

			mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
			mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			Log.w(TAG, "start ignored: agent already running");
		}
	}

	public void stop() {
		if (this.running) {
			this.running = false;
			// Removes the shared listener from both sensors. Closing the debug file here means a
			// later disableDebugMode returns null.
			mSensorManager.unregisterListener(mSensorListener);

			if (debugFile != null) {
				try {
					debugFile.flush();
					debugFile.close();
				} catch (IOException ioe) {}
				debugFile = null;
			}
		} else {
			Log.w(TAG, "stop ignored: agent not running");
		}
	}

	/**
	 * Enable runtime logging to an external file. Overwrites any existing file
	 * at the same location.
	 * 
	 * @return True if debug mode is enabled, or false if an error occurred
	 */
	public boolean enableDebugMode() {
		// If a file is already open, this returns true without opening another.
		if (this.debugFile == null) {
			try {
				debugFilename = "sensors_debug-" + System.currentTimeMillis() + ".csv";

				File root = Environment.getExternalStorageDirectory();
				File file = new File(root, debugFilename);
				FileOutputStream fOut = new FileOutputStream(file);
				this.debugFile = new OutputStreamWriter(fOut);

				// The header columns match the row written for each evaluated pair in
				// onSensorChanged.
				this.debugFile.write("Type,Timestamp,mAccel,cAvg,norm,lAvg,lAmp,outcome\n");

			} catch (IOException ioe) {
				Log.e(TAG, "Failed to open debug file", ioe);
				this.debugFile = null;
				return false;
			}
		}

		return true;
	}

	/**
	 * Disables runtime logging of sensor data and returns a File representing
	 * the previous contents of the logging file.
	 * 
	 * @return A File linking to a CSV of previous sensor data, or null if 
	 * an error occurred
	 */
	public File disableDebugMode() {
		File file = null;

		if (this.debugFile != null) {
			try {
				this.debugFile.flush();
				this.debugFile.close();
			} catch (IOException ioe) {
				Log.e(TAG, "Failed to close debug file", ioe);
			} finally {
				// The writer is cleared even if closing fails, so appendLog stops writing.
				this.debugFile = null;
			}

			File root = Environment.getExternalStorageDirectory();
			file = new File(root, this.debugFilename);

			// Returns null when the log cannot be found or read.
			if (!file.exists() || !file.canRead()) {
				file = null;
			}
		}

		return file;
	}

	/**
	 * Writes a line to the log file
	 * 
	 * @param text, the text to be logged
	 */
	private void appendLog(String text)
	{       
		if (this.debugFile != null) {
			try {
				this.debugFile.append(text+"\n");
			} catch (IOException e) {
				Log.w(TAG, "Could not write to file", e);
			}
		}

	}

	private class SensorListener implements SensorEventListener {

		@Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}

		@Override
		public void onSensorChanged(SensorEvent se) {
			if (se.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

				// Cloned so the stored reading does not depend on the event's own array.
				gravityMatrix = se.values.clone();

				x = se.values[0];
				y = se.values[1];
				z = se.values[2];

				Log.d(TAG, "accelerometer sensor: "+x+","+y+","+z);

			} else if (se.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

				geomagneticMatrix = se.values.clone();

				Log.d(TAG, "magnetic field event");

			}
			// Runs only once both readings are present; because both are cleared below, each pass
			// needs a new accelerometer event and a new magnetometer event.
			if((gravityMatrix != null) && (geomagneticMatrix != null)) {

				RMatrix = new float[16];
				IMatrix = new float[16];
				orientation = new float[3];

				// The 16-element arrays receive 4x4 matrices, and getOrientation fills azimuth,
				// pitch and roll in radians.
				SensorManager.getRotationMatrix(RMatrix, IMatrix, gravityMatrix, geomagneticMatrix);
				SensorManager.getOrientation(RMatrix, orientation);

				float yawdeg = (float)Math.toDegrees(orientation[0]);
				float pitchdeg = (float)Math.toDegrees(orientation[1]);
				float rolldeg = (float)Math.toDegrees(orientation[2]);

				// The result is a quaternion (w, x, y, z), so indices 1 to 3 hold the rotated
				// gravity components that are subtracted from the raw axes.
				float[] zerovect = remove_g(-orientation[0], -orientation[1], orientation[2]);

				float zeroedx = x - zerovect[1];
				float zeroedy = y - zerovect[2];
				float zeroedz = z - zerovect[3];

				float norm = (float)Math.sqrt(zeroedx*zeroedx + zeroedy*zeroedy + zeroedz*zeroedz);

				//Zeroed Gravity Removed Linear Acceleration
				//Func = F1: norm of gravity zeroed accelerometer data
				lAccelLast = lAccelCurrent;
				lAccelCurrent = norm;
				float ldelta = lAccelCurrent - lAccelLast;
				// Example: lAccel 0.5 with the norm rising from 9.8 to 10.4 gives |0.5 + 0.6| =
				// 1.1.
				lAccel = Math.abs(lAccel * lAccelAttenuationFactor + ldelta);
				if (lAccel > lAccelCap) lAccel = lAccelCap;
				lBufferPush(lAccel);
				float[] avgminmax = lGetAvgMinMax();
				float lAvg = avgminmax[0];
				// lAmp is the max-minus-min spread of the linear buffer.
				float lAmp = avgminmax[2]-avgminmax[1];

				//Original Magnitude
				//Func = F2: norm of accelerometer data
				mAccelLast = mAccelCurrent;
				mAccelCurrent = (float)Math.sqrt(x*x + y*y + z*z);
				float delta = mAccelCurrent - mAccelLast;
				mAccel = Math.abs(mAccel * mAccelAttenuationFactor + delta);

				//Cutoff buffer
				cBufferPush(mAccel);
				// The push just above keeps the buffer non-empty, so the average never divides by
				// zero.
				float cAvg = cGetAverage();

				//get timestamp for current test
				long mstime = System.currentTimeMillis();
				String outcome;

				//release the gravity and geomagnetic matrix for the next sensor update period.
				gravityMatrix = null;
				geomagneticMatrix = null;

				//Heuristic for detecting auto start
				if(lAvg > linearLowerBand){

					if(cAvg > cutoffLowerBand){
						if(lAvg < linearUpperBand){
							if(lAmp < linearAmpUpperBand){

								// Starting from 0 with increment 3, the 34th consecutive passing
								// event reaches 102, which is capped to 100 and triggers
								// detection. Each later passing event goes to 103, is capped again
								// and reports again.
								confidenceCounter += confidenceIncrement;

								//cap confidence at 100
								if(confidenceCounter > 100){

									confidenceCounter = 100;

									Log.i(TAG, "AUTO START DETECTED");

									mContext.onAccelerationDetected(confidenceCounter);

									outcome = "AUTO_START DETECTED";

								} else {
									outcome = "CONFIDENCE = "+confidenceCounter;
								}

							} else {

								confidenceCounter = 0;

								outcome = "CONFIDENCE RESET: lAvg >= "+linearUpperBand+" OR lAmp >= "+linearAmpUpperBand;

							}
						} else {

							confidenceCounter = 0;

							outcome = "CONFIDENCE RESET: lAvg >= "+linearUpperBand+" OR lAmp >= "+linearAmpUpperBand;

						}
					} else {
						//empty the array
						lAccelValues.clear();

						lAccel = 0.0f;

						confidenceCounter = 0;

						outcome = "cAvg <= "+cutoffLowerBand;

					}
				} else {

					confidenceCounter = 0;

					outcome = "lAvg <= "+linearLowerBand;

				}

				// Written only while debug logging is on; "data" fills the Type column.
				appendLog("data,"+
						mstime +
						"," + mAccel +
						"," + cAvg +
						"," + norm +
						"," + lAvg +
						"," + lAmp +
						"," + outcome
						);


			}
		}
		/**
		 * Unit quaternion for a rotation of rad about x: (cos(rad/2), sin(rad/2), 0, 0).
		 */
		public float[] qx(float rad){
			float[] out = {(float)Math.cos(rad/2.0f),(float)Math.sin(rad/2.0f),0.0f,0.0f};
			return out;
		}
		public float[] qy(float rad){
			float[] out = {(float)Math.cos(rad/2.0f),0.0f,(float)Math.sin(rad/2.0f),0.0f};
			return out;
		}
		public float[] qz(float rad){
			float[] out = new float[4];
			out[0] = (float)Math.cos(rad/2.0f);
			out[1] = 0.0f;
			out[3] = (float)Math.sin(rad/2.0f);
			out[2] = 0.0f;
			return out;
		}
		/**
		 * Hamilton product of two (w, x, y, z) quaternions; the order of operands matters.
		 */
		public float[] quat_prod(float[] q1, float[] q2){
			float[] out = {q1[0]*q2[0] - q1[1]*q2[1] - q1[2]*q2[2] - q1[3]*q2[3],
						q1[0]*q2[1]+q1[1]*q2[0]-q1[2]*q2[3]+q1[3]*q2[2],
						q1[0]*q2[2]+q1[1]*q2[3]+q1[2]*q2[0]-q1[3]*q2[1],
						q1[0]*q2[3]-q1[1]*q2[2]+q1[2]*q2[1]+q1[3]*q2[0]};
			return out;
		}
		public float[] quat_conj(float[] q1){
			float[] out = {q1[0], -q1[1], -q1[2], -q1[3]};
			return out;
		}
		/**
		 * Builds q = qx(pitch)·qy(roll)·qz(yaw) and rotates the pure quaternion vect by q·v·q*.
		 */
		public float[] r_zyx(float radpitch, float radroll, float radyaw, float[] vect){
			//vector elements are (0, x, y, z)
			float[] q_zyx = quat_prod( quat_prod(qx(radpitch), qy(radroll)), qz(radyaw) );
			//return rotated vector as a quaternion (w, x, y, z)
			return quat_prod(quat_prod(q_zyx, vect), quat_conj(q_zyx));
		}
		public float[] remove_g(float yaw, float pitch, float roll){
			//quaternion representation of vector (0, 0, 0, 9.81)
			float[] vect = {0.0f, 0.0f, 0.0f, 9.81f};

			//rotate the gravity vector by the given orientation
			return r_zyx(pitch, roll, yaw, vect);
		}



		/* Linear acceleration array functions */
		private void lBufferPush(float lAccel){
			// Drops the oldest entry so the window stays at 120.
			if(lAccelValues.size() >= 120)
				lAccelValues.remove(0);
			lAccelValues.add(lAccel);
		}
		private float getAverage(){
			float total = 0.0f;
			int count = lAccelValues.size();
			for(float f : lAccelValues)
				total += f;
			return total/count;
		}
		private float[] lGetAvgMinMax(){
			// The payload is [avg, min, max]. The min starts at 99.99, above lAccelCap, so the
			// first value replaces it. The max starts at 0 because the values come from Math.abs.
			float[] payload = {0.0f,99.99f,0.0f};
			int count = lAccelValues.size();
			for(float f : lAccelValues){
				payload[0] += f;
				if(f > payload[2])
					payload[2] = f;
				if(f < payload[1])
					payload[1] = f;
			}
			// Safe to divide because lBufferPush always runs before this, so the count is at least
			// 1.
			payload[0] = payload[0]/count;
			return payload;
		}

		/* Cutoff array functions */
		private void cBufferPush(float mAccel){
			// Drops the oldest entry so the window stays at 30.
			if(mAccelValues.size() >= 30)
				mAccelValues.remove(0);
			mAccelValues.add(mAccel);
		}
		private float cGetAverage(){
			float total = 0.0f;
			int count = mAccelValues.size();
			for(float f : mAccelValues)
				total += f;
			return total/count;
		}

	}
}
