package com.dordatix.telemetry.lib;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug log of the library: one timestamped line per record, appended to a text file in the app's
 * external files folder, only while the Preferences LOGGER_ENABLED switch is on. Callers run on
 * several threads, so every access is synchronized, and a failure is only logged, never thrown.
 */
public class Logger {
	private static final String TAG = "Logger";
	public static final String LOG_FILE = "telemetry_log.txt";

	public static synchronized void addRecordToLog(Context context, String message) {
		Log.d(TAG, message);
		try {
			if (new Preferences(context).isEnableLogger()) {
				BufferedWriter output = new BufferedWriter(new FileWriter(getLogFile(context), true));
				output.write(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + message + "\n");
				output.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "Could not write to log", e);
		}
	}

	public static File getLogFile(Context context) {
		// Without external storage the log goes to the internal files folder.
		File root = context.getExternalFilesDir(null);
		return new File(root != null ? root : context.getFilesDir(), LOG_FILE);
	}

	public static synchronized void deleteLog(Context context) {
		getLogFile(context).delete();
	}
}
