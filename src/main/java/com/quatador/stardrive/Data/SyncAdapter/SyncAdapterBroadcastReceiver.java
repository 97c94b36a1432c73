package com.quatador.stardrive.Data.SyncAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quatador.stardrive.Tools.ISyncAdapterBroadcastReceiverListener;
import com.quatador.stardrive.Ui.Root.RootActivity;

/**
 * Receives the provider's SYNC_FINISHED broadcast and tells the running RootActivity, the screen
 * that registers this receiver, which URI was written.
 */
public class SyncAdapterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ISyncAdapterBroadcastReceiverListener listener = RootActivity.getInstance();
        String uri = intent.getStringExtra("URI");
        if (listener != null && uri != null) {
            listener.ReceiveSyncAdapterBroadcast(Uri.parse(uri));
        }
    }
}
