/*
 * Checks internet reachability through Utility.isOnlineConnexion on a background thread, then on
 * the main thread has the given RootActivity show the no-connection indicator when offline or hide
 * it when online.
 */
package com.quatador.stardrive.Tools;

import android.os.AsyncTask;

import com.quatador.stardrive.Ui.Root.RootActivity;

public class AsyncCheckConnexion extends AsyncTask<Void,Void,Void> {

    private RootActivity rootActivity;
    private boolean isInternet = false;

    public AsyncCheckConnexion(RootActivity rootActivity){
        this.rootActivity = rootActivity;
    }

    @Override
    public Void doInBackground(Void... params) {
        isInternet = Utility.isOnlineConnexion();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (rootActivity != null){
            rootActivity.createNoConnexionIndicator(!isInternet);
        }
    }
}
