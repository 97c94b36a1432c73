package com.quatador.stardrive.Data.SyncAdapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands SGDriveSyncAdapter to the sync framework, which binds this service to run each sync.
 */
public class SGDriveSyncService extends Service {

    private SGDriveSyncAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        mSyncAdapter = new SGDriveSyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
