/*
 * Callbacks that DeviceStatusMonitor.monitor() makes about GPS, airplane mode and missing
 * settings.
 */
package com.dordatix.telemetry.lib;

/**
 * Device status observer
 * 
 */
public interface IDeviceStatusObserver {
	void onSettingsNotFound(String setting);

	void onGpsDisabled();

	void onAirplaneModeEnabled();
}
