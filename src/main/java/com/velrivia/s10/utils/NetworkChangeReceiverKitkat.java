/*
 * Reacts to connectivity broadcasts: when the device has a connection, the local database has
 * unsynced data and the stored preference marks the user as an admin, it posts a notification
 * offering to sync. The notification's accept action opens Home_Admin_Activity with a dataSync
 * extra, and its decline action broadcasts to NotificationCancelReceiver carrying the id used to
 * post it.
 */
package com.velrivia.s10.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.velrivia.s10.R;
import com.velrivia.chowki.admin.Home_Admin_Activity;
import com.velrivia.s10.db.S10DatabaseHelper;
import com.velrivia.s10.services.NotificationCancelReceiver;

public class NetworkChangeReceiverKitkat extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        int status = NetworkStatus.getConnectivityStatus(context);
        // Any connection type other than TYPE_NOT_CONNECTED counts, and the database is only
        // queried once a connection exists.
        if (status != NetworkStatus.TYPE_NOT_CONNECTED ){

            boolean hasUnSyncedData= new S10DatabaseHelper(context).hasUnsyncedData();
            if(hasUnSyncedData)
            {

                /*Only admins get the sync notification*/
                SharedPreferences preferences=context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                // The admin flag defaults to false, so a missing preference suppresses the
                // notification.
                boolean isAdmin=preferences.getBoolean("admin",false);

                if(isAdmin)
                {
                    showSyncNotification(context);
                }
            }
        }
    }

    private void showSyncNotification(Context context) {

        try {
            Intent broadCastIntent = new Intent(context, NotificationCancelReceiver.class);
            // Carries the same value as NOTIFY_ID, the id the notification is posted under.
            broadCastIntent.putExtra("notificationId", 1);

            // Request code 0 with FLAG_CANCEL_CURRENT means each new notification cancels the
            // earlier pending broadcast and replaces its extras.
            PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, 0, broadCastIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            Intent syncIntent = new Intent(context, Home_Admin_Activity.class);
            syncIntent.putExtra("dataSync", "true");
            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notifManager != null) {

                // Built only once the manager exists; an activity PendingIntent does not clash
                // with the broadcast one even though both use request code 0.
                PendingIntent syncPendingIntent = PendingIntent.getActivity(context, 0, syncIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                final int NOTIFY_ID = 1;

                // The app name doubles as the channel id, used both for the channel created on
                // Android O and later and for the builder on every version.
                String channelId = context.getResources().getString(R.string.app_name);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence name = context.getResources().getString(R.string.app_name);
                    String description = context.getResources().getString(R.string.sync_Data);
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
                    mChannel.setDescription(description);
                    mChannel.enableLights(true);
                    mChannel.setLightColor(context.getColor(R.color.colode_process));
                    mChannel.enableVibration(true);
                    mChannel.setLightColor(context.getColor(R.color.colorPrimary));
                    notifManager.createNotificationChannel(mChannel);
                }

                NotificationCompat.Builder b = new NotificationCompat.Builder(context, channelId);


                b.setAutoCancel(true);
                b.setColor(context.getResources().getColor(R.color.colode_process));
                b.setContentTitle(context.getResources().getString(R.string.app_name));
                b.setOngoing(false);
                b.setSmallIcon(R.drawable.ic_logo);
                b.setContentText(context.getResources().getString(R.string.sync_Data));
                b.setDefaults(Notification.PRIORITY_HIGH);
                b.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo));
                b.addAction(R.drawable.ic_yes_png, "हाँ", syncPendingIntent);
                b.addAction(R.drawable.ic_close_png, "नहीं", dismissPendingIntent);
                Notification notification = b.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                // Posting again with the same id replaces any earlier sync notification rather
                // than stacking a second one.
                notifManager.notify(NOTIFY_ID, notification);
            }
        } catch (Resources.NotFoundException e) {
            // Only a missing resource is caught here; the stack trace is printed and no
            // notification is shown.
            e.printStackTrace();
        }

    }


}
