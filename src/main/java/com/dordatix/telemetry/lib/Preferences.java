/*
 * Persists a single logger-enabled flag in a private SharedPreferences file named by
 * MY_PREFERENCES.
 */
package com.dordatix.telemetry.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    public static final String LOGGER_ENABLED = "LOGGER_ENABLED";

    public static final String MY_PREFERENCES = "ubi_telemetry_preferences";

    public Preferences(Context context) {
        sharedpreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
    }

    private SharedPreferences sharedpreferences;

    private boolean enableLogger;

    /**
     * apply() writes asynchronously. A null argument fails on unboxing before anything is written.
     */
    public void setEnableLogger(Boolean enableLogger) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(LOGGER_ENABLED, enableLogger);
        editor.apply();
    }
    /**
     * Returns false until the flag has been set.
     */
    public Boolean isEnableLogger() {
        return sharedpreferences.getBoolean(LOGGER_ENABLED,false);
    }

}
