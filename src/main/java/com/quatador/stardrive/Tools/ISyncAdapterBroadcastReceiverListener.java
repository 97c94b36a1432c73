/*
 * Single-method callback interface that is handed a Uri.
 */
package com.quatador.stardrive.Tools;

import android.net.Uri;

public interface ISyncAdapterBroadcastReceiverListener
{
    public void ReceiveSyncAdapterBroadcast(Uri uri);
}
