// A stand-in for the Facebook SDK's LoginManager, not the real library: no Facebook sign-in happens; a login reports a
// stand-in token (a new one each time) for a stand-in user id kept on the device, to the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Random;
import java.util.UUID;

public class LoginManager {

    private static final int REQUEST_CODE = 0xFB6;
    private static final LoginManager instance = new LoginManager();

    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("token"), data.getStringExtra("user_id"))));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Unlike the Facebook SDK, which shows a Facebook sign-in, this stub signs nothing in. It
     * posts success with a random token and a user id kept in shared preferences, and it does
     * nothing when no callback was registered.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        SharedPreferences prefs = activity.getSharedPreferences("facebook_standin", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = String.valueOf(100000000000L + new Random().nextInt(Integer.MAX_VALUE));
            prefs.edit().putString("user_id", userId).apply();
        }
        final Intent data = new Intent().putExtra("user_id", userId).putExtra("token", UUID.randomUUID().toString());
        final CallbackManager manager = callbackManager;
        if (manager != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    manager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
                }
            });
        }
    }
}
