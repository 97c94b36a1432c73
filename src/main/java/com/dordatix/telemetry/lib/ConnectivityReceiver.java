package com.dordatix.telemetry.lib;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

/**
 * BroadcastReceiver for when the device's
 * connectivity changes.
 * 
 * Each change is forwarded as a local broadcast carrying the new status.
 * 
 */
public class ConnectivityReceiver extends BroadcastReceiver {
	private LocalBroadcastManager mLocalBroadcastManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
		// build a local intent describing the connectivity change.
        Intent intentChange = new Intent();
        DeviceStatusMonitor deviceStatusMonitor = new DeviceStatusMonitor();
		String action = intent.getAction();
        
        // Whatever happens in this try, intentChange is broadcast afterwards, possibly with no
        // action and no extra. Any exception is swallowed, including a NullPointerException from
        // an intent without an action.
        try {
        	// airplane mode something happened
        	if(action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
        		intentChange.setAction("com.dordatix.telemetry.action.ACTION_AIRPLANE_STATE_CHANGE");
        		intentChange.putExtra("com.dordatix.telemetry.action.airplane.status", deviceStatusMonitor.isAirplaneModeOn(context));
        	// blue tooth state change
        	} else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
        		intentChange.setAction("com.dordatix.telemetry.action.ACTION_BLUETOOTH_STATE_CHANGE");
        		intentChange.putExtra("com.dordatix.telemetry.action.bluetooth.status", DeviceStatusMonitor.isBluetoothAvailable(context));
        	// data Connectivity state change
        	} else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // The mobile data setting is reported whichever network is active, or none, so
                // turning it off is reported too.
                intentChange.setAction("com.dordatix.telemetry.action.ACTION_CELLULAR_STATE_CHANGE");
                intentChange.putExtra("com.dordatix.telemetry.action.cellular.status", DeviceStatusMonitor.isCellularDataAvailable(context));
        	// Wifi connectivity state change
        	} else if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
        		intentChange.setAction("com.dordatix.telemetry.action.ACTION_WIFI_STATE_CHANGE");
        		intentChange.putExtra("com.dordatix.telemetry.action.wifi.status", DeviceStatusMonitor.isWifiAvailable(context));
        	// GPS Loction state change
        	} else if(action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
        		intentChange.setAction("com.dordatix.telemetry.action.ACTION_GPS_STATE_CHANGE");
        		intentChange.putExtra("com.dordatix.telemetry.action.gps.status", deviceStatusMonitor.isGpsEnabled(context));
        	}
        } catch (Settings.SettingNotFoundException se) {
        	// swallow this exception
        } catch (Exception e) {
        	
        }
        
        // fire a local broadcast
        mLocalBroadcastManager.sendBroadcast(intentChange);
	}
	
}
