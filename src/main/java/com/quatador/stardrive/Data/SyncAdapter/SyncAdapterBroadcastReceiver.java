package com.quatador.stardrive.Data.SyncAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quatador.stardrive.Tools.ISyncAdapterBroadcastReceiverListener;

/**
 * Receives the provider's SYNC_FINISHED broadcast and tells the registering screen, when it is an
 * ISyncAdapterBroadcastReceiverListener, which URI was written.
 */
public class SyncAdapterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String uri = intent.getStringExtra("URI");
        if (uri != null && context instanceof ISyncAdapterBroadcastReceiverListener) {
            ((ISyncAdapterBroadcastReceiverListener) context).ReceiveSyncAdapterBroadcast(Uri.parse(uri));
        }
    }
}
