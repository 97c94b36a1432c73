// A stand-in for the Facebook SDK's CallbackManager, not the real library: it hands the results of the stand-in share dialog and login to the callbacks registered under their request codes.
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Registry();
        }
    }

    /** What a share dialog or the login manager registers to get its result. */
    interface ResultCallback {
        void onActivityResult(int resultCode, Intent data);
    }

    class Registry implements CallbackManager {
        private final SparseArray<ResultCallback> callbacks = new SparseArray<>();

        public void register(int requestCode, ResultCallback callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultCallback callback = callbacks.get(requestCode);
            if (callback == null) {
                return false;
            }
            callback.onActivityResult(resultCode, data);
            return true;
        }
    }
}
