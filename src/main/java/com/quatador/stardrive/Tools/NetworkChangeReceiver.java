package com.quatador.stardrive.Tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Registered in the manifest for connectivity changes: shows or hides RootActivity's indicator.
        Utility.checkConnexion(context);
    }
}
