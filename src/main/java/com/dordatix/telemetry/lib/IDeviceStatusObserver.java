package com.dordatix.telemetry.lib;

/**
 * Device status observer
 * 
 */
public interface IDeviceStatusObserver {
	/**
	 * Receives a readable name of the setting that could not be read, such as "airplane mode".
	 */
	void onSettingsNotFound(String string);

	void onGpsDisabled();

	void onAirplaneModeEnabled();
}
