package com.quatador.stardrive.Data.SyncAdapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands SGDriveAuthenticator to the account manager for the sync account type.
 */
public class SGDriveAuthenticatorService extends Service {

    private SGDriveAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        mAuthenticator = new SGDriveAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
