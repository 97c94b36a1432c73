// A stand-in for the Facebook SDK's AppEventsLogger, not the real library: app activation events go to android.util.Log.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Context context) {
        Log.i("AppEventsLogger", "activateApp " + context.getClass().getSimpleName());
    }

    public static void deactivateApp(Context context) {
        Log.i("AppEventsLogger", "deactivateApp " + context.getClass().getSimpleName());
    }
}
