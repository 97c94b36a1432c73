// A stand-in for the Facebook SDK's ShareDialog, not the real library: nothing is posted anywhere; a share shown through
// an instance reports success to the callback registered on it, through its CallbackManager, once the main looper runs.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {

    private static final int REQUEST_CODE = 0xFB5;

    private CallbackManager callbackManager;

    public ShareDialog(Activity activity) {
    }

    public ShareDialog(Fragment fragment) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, android.content.Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /** The stand-in takes every kind of content. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    /** Shows the content with no dialog instance, so no callback hears of it. */
    public static void show(Activity activity, ShareContent content) {
        Log.i("ShareDialog", "shared " + content.getClass().getSimpleName() + " from " + activity.getClass().getSimpleName());
    }

    public static void show(Fragment fragment, ShareContent content) {
        Log.i("ShareDialog", "shared " + content.getClass().getSimpleName() + " from " + fragment.getClass().getSimpleName());
    }

    public void show(ShareContent content) {
        Log.i("ShareDialog", "shared " + content.getClass().getSimpleName());
        if (callbackManager != null) {
            final CallbackManager manager = callbackManager;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    manager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, null);
                }
            });
        }
    }
}
