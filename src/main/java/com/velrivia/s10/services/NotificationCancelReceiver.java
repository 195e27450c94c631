/*
 * Dismisses the notification whose id arrives in the "notificationId" extra; the reminder's cancel
 * action sends id 1.
 */
package com.velrivia.s10.services;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationCancelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // hide the action_notification
        int notificationId = intent.getIntExtra("notificationId", 0);
        // Without the extra, the id read above defaults to 0, so only a notification posted with
        // id 0 would be removed.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
        Log.v("NOTIFICATION_ID", Integer.toString(notificationId));
    }
}
