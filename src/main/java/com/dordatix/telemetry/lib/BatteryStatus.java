/*
 * Takes a snapshot of the battery state and keeps it along with a display string. update() reads
 * the charge level and the status and plugged codes from the sticky ACTION_BATTERY_CHANGED
 * broadcast, then passes them to updateStatus(), which callers may also use directly with known
 * values. isCharging() and isPlugged() interpret the stored codes. toString() returns the text
 * built by the last updateStatus() call, or "unknown" before any call.
 */
package com.dordatix.telemetry.lib;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryStatus {
	private float level;
	private int pluggedStatus;
	private int chargingStatus;
	private String status = "unknown";
	
	public void update(Context context) {
		
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver registers nothing and returns the current sticky battery
		// intent.
		Intent battery = context.registerReceiver(null, ifilter);

		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Gives the charge as a fraction of the scale: a level of 50 on a scale of 100 gives 0.5.
		float batteryPct = level / (float)scale;
		
		Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int chargingStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		int pluggedStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		
		updateStatus(chargingStatus, pluggedStatus, batteryPct);
	}
	
	public void updateStatus(int chargingStatus, int pluggedStatus, float level) {
		this.chargingStatus = chargingStatus;
		this.pluggedStatus = pluggedStatus;
		this.level = level;
		
		// The level is printed as a float times 100, so 0.5 on AC shows "AC: 50.0%". Any plugged
		// code other than AC or USB, including -1 when the extra is missing, gets the "Battery:"
		// prefix.
		switch(pluggedStatus) {
			case BatteryManager.BATTERY_PLUGGED_AC:
				status = "AC: " + (level * 100) + "%";
				break;
			case BatteryManager.BATTERY_PLUGGED_USB:
				status = "USB: " + (level * 100) + "%";
				break;
			default:
				status = "Battery: " + (level * 100) + "%";
				break;
		}
		
	}
	

	public boolean isCharging() {
		// A full battery counts as charging as well.
		return chargingStatus == BatteryManager.BATTERY_STATUS_CHARGING || chargingStatus == BatteryManager.BATTERY_STATUS_FULL;
	}

	public int getChargingStatus() {
		return chargingStatus;
	}
	
	public boolean isPlugged() {
		// Only AC and USB count as plugged, so any other plugged code reports false.
		return pluggedStatus == BatteryManager.BATTERY_PLUGGED_AC || pluggedStatus == BatteryManager.BATTERY_PLUGGED_USB;
	}
	
	public int getPluggedStatus() {
		return pluggedStatus;
	}

	public float getLevel() {
		return level;
	}


	@Override
	public String toString() {
		return status;
	}
}
