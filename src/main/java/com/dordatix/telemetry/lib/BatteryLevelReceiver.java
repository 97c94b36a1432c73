package com.dordatix.telemetry.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * BroadcastReceiver for when the device's
 * battery runs low or if the plugged status changes.
 * 
 * Each of these events is forwarded as a local broadcast.
 * 
 */
public class BatteryLevelReceiver extends BroadcastReceiver {
	private LocalBroadcastManager mLocalBroadcastManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The three system events are re-sent as local broadcasts, which reach only this app's
		// process. Any other action sends nothing. An intent without an action throws
		// NullPointerException.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
		// low battery command
		if(intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
			Intent intentLowBattery = new Intent();
			intentLowBattery.setAction("com.dordatix.telemetry.action.LOW_BATTERY");
			mLocalBroadcastManager.sendBroadcast(intentLowBattery);
		}
		// start the battery monitor when power connected
		else if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
			Intent intentPowerConn = new Intent();
			intentPowerConn.setAction("com.dordatix.telemetry.action.ACTION_START_BATTERY_MONITOR");
			mLocalBroadcastManager.sendBroadcast(intentPowerConn);
		}
		// stop the battery monitor when power disconnected
		else if(intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
			Intent intentPowerDisconn = new Intent();
			intentPowerDisconn.setAction("com.dordatix.telemetry.action.ACTION_STOP_BATTERY_MONITOR");
			mLocalBroadcastManager.sendBroadcast(intentPowerDisconn);
		}
	}

}
