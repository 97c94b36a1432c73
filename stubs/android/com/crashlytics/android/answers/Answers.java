// A stand-in for Answers (Fabric analytics), not the real library: events go to android.util.Log.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logLogin(LoginEvent event) {
        Log.i("Answers", "login " + event.attributes);
    }

    public void logLevelStart(LevelStartEvent event) {
        Log.i("Answers", "levelStart " + event.attributes);
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", "contentView " + event.attributes);
    }
}
