package com.quatador.stardrive;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.quatador.stardrive.Tools.Const;

import io.fabric.sdk.android.Fabric;

/**
 * The application: holds the backend base URL that the web-service client and the telemetry
 * collector use, and starts the crash reporting that every Crashlytics.log call needs.
 */
public class SgdriveApplication extends Application {

    /**
     * Base URL of the backend ("…/gamify/api"). The Java system property "stardrive.environment"
     * points it elsewhere, e.g. at a server on this machine.
     */
    public static String CurrentEnvironnement = System.getProperty("stardrive.environment", Const.BASELINE_WS_PRODUCTION);

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
    }
}
