/*
 * Posts a Notification that arrives as an Intent extra through the system NotificationManager. The
 * sender puts the notification under NOTIFICATION and its id under NOTIFICATION_ID.
 */
package com.quatador.stardrive.Tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms set by Utility.scheduleNotification and posts the notification they carry,
 * under the id they carry.
 */
public class NotificationPublisher extends BroadcastReceiver {

    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // An intent without the notification extra does nothing.
        if (notification != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A missing id falls back to 0. Posting again with the same id replaces the
            // notification already shown.
            notificationManager.notify(intent.getIntExtra(NOTIFICATION_ID, 0), notification);
        }
    }
}
