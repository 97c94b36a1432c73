// A stand-in for Fabric, not the real library: it only records that the app started its kits.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static Fabric singleton;

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            Log.i("Fabric", "initialized with " + kits.length + " kit(s)");
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }
}
