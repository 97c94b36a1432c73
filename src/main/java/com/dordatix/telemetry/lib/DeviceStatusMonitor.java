/*
 * Reads device settings (GPS provider state, airplane mode, Bluetooth, Wi-Fi and mobile data) and,
 * in monitor(), reports a disabled GPS or an enabled airplane mode to one observer. setObserver()
 * must be called before monitor(), because every branch of monitor() calls the observer directly.
 * The static readers do not use the observer and pass SettingNotFoundException on to their caller
 * when the setting key is absent.
 */
package com.dordatix.telemetry.lib;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Check the device status
 *
 */
public class DeviceStatusMonitor {
    private IDeviceStatusObserver mObserver;

    public IDeviceStatusObserver getObserver() {
        return mObserver;
    }


    public void setObserver(IDeviceStatusObserver observer) {
        this.mObserver = observer;
    }

    /**
     * Monitor the device status
     *
     * @param context
     */
    public void monitor(Context context) {
        // GPS takes priority: when it is off, airplane mode is not checked in this call, so each
        // call raises at most one callback.
        if (!isGpsEnabled(context)) {
            mObserver.onGpsDisabled();
        } else {
            try {
                if (isAirplaneModeOn(context)) {
                    mObserver.onAirplaneModeEnabled();
                }
            } catch (Settings.SettingNotFoundException e) {
                // A missing airplane-mode key is reported to the observer by name, so the
                // exception never reaches the caller of monitor().
                mObserver.onSettingsNotFound("airplane mode");
            }
        }
    }

    /**
     * Check if GPS is enabled
     *
     * @param context
     * @return
     */
    public boolean isGpsEnabled(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; network-based location being on still returns false here.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Gets status of airplane mode.
     *
     * @param context
     * @return true if enabled.
     * @throws Settings.SettingNotFoundException
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isAirplaneModeOn(Context context) throws Settings.SettingNotFoundException {
        // Below API 17 (JELLY_BEAN_MR1) the value is read from Settings.System, and from 17 on
        // from Settings.Global. Any nonzero stored value, such as 1, means on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.System.getInt(context.getContentResolver(),
                    "airplane_mode_on") != 0;
        } else {
            return Settings.Global.getInt(context.getContentResolver(),
                    "airplane_mode_on") != 0;
        }
    }

    /**
     * Gets status of bluetooth.
     *
     * @param context
     * @return true if enabled.
     * @throws Settings.SettingNotFoundException
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isBluetoothAvailable(Context context) throws Settings.SettingNotFoundException {
        // Uses the same version split and nonzero rule as isAirplaneModeOn(), and is static, so it
        // needs no observer or instance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.System.getInt(context.getContentResolver(),
                    "bluetooth_on") != 0;
        } else {
            return Settings.Global.getInt(context.getContentResolver(),
                    "bluetooth_on") != 0;
        }
    }

    /**
     * Gets status of wifi.
     *
     * @param context
     * @return true if enabled.
     * @throws Settings.SettingNotFoundException
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isWifiAvailable(Context context) throws Settings.SettingNotFoundException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.System.getInt(context.getContentResolver(),
                    "wifi_on") != 0;
        } else {
            return Settings.Global.getInt(context.getContentResolver(),
                    "wifi_on") != 0;
        }
    }

    /**
     * Gets status of Cellular Data.
     *
     * @param context
     * @return true if enabled.
     * @throws Settings.SettingNotFoundException
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isCellularDataAvailable(Context context) throws Settings.SettingNotFoundException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.System.getInt(context.getContentResolver(),
                    "mobile_data") != 0;
        } else {
            return Settings.Global.getInt(context.getContentResolver(),
                    "mobile_data") != 0;
        }
    }
}
