/*
 * Starts TelemetryService for any broadcast delivered while a logged user with a non-null id is
 * stored; with no user or no id it does nothing.
 */
package com.quatador.stardrive.Telemetry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quatador.stardrive.Data.Model.BaselineUser;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;

public class TelemetryServiceBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        BaselineUser user = SGDriveContentHelper.getLoggedUser(context.getContentResolver());
        if (user != null) {
            Log.d("BootReceiver", "User = "+user.toString());
            if(user.getUserId()!= null) {
                // start our job
                Intent startIntent = new Intent(context, TelemetryService.class);
                Log.d("BootReceiver", "starting service..");
                // TelemetryService's onCreate reads the user from the content helper again rather
                // than from this extra.
                startIntent.putExtra(TelemetryService.USER_ID, user.getUserId());
                context.startService(startIntent);
            }
        }
    }
}
