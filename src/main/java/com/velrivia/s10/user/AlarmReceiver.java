/*
 * Handles the reminder alarm by posting the call-reminder notification and then scheduling the
 * next reminder so the chain continues. A notification is posted only when the TIME extra is
 * present and the DailyRemainder and isUserlogin preferences are both true. DailyRemainder is
 * cleared before posting and set true again by scheduleReminder only while S10PersonCall is true.
 * Turning S10PersonCall off therefore stops the chain until MyBroadcastReceiver restarts it.
 */
package com.velrivia.s10.user;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.velrivia.s10.R;
import com.velrivia.s10.services.NotificationCancelReceiver;
import com.velrivia.s10.services.ReminderScheduler;
import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.PrefsHelper;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log("NOTIFY CHANGE : ", "Notification");
        String nextAlarmTime = intent.getStringExtra("TIME");
        // A broadcast without a non-empty TIME extra is only logged and posts nothing.
        if (nextAlarmTime != null && !TextUtils.isEmpty(nextAlarmTime)) {
            DebugLog.log("NOTIFY MESSAGE : ", nextAlarmTime);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String appName = context.getResources().getString(R.string.app_name);

            // Notification channels exist from Android O on. The "S10" id here must equal the one
            // given to the builder below, and re-creating an existing channel with the same id
            // does not duplicate it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel("S10", appName, importance);
                notificationChannel.setDescription(appName);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "S10");
            // Create pending intents, which we'll use in the notification
            Intent mainActivityIntent = new Intent(context, Home_User_Activity.class);
            // The activity reads the same id 1 that notify uses below.
            mainActivityIntent.putExtra("notificationId", 1);
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // This one PendingIntent serves as both the tap target and the call action.
            // FLAG_CANCEL_CURRENT replaces any earlier one with request code 0, so its extras are
            // fresh.
            PendingIntent mainIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            Intent cancelButtonIntent = new Intent(context, NotificationCancelReceiver.class);
            cancelButtonIntent.putExtra("notificationId", 1);
            // Id 1 must match the id passed to notify below, or the cancel action would dismiss
            // nothing.
            PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 1253, cancelButtonIntent, 0);

            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setWhen(System.currentTimeMillis());

            builder.setSmallIcon(R.drawable.ic_logo);
            builder.setTicker("आज आपने S10 व्यक्ति को कॉल किया नहीं हे. क्या आप S10 व्यक्ति को कॉल करना चजते हे!");
            builder.setContentTitle(appName);
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo));
            builder.setBadgeIconType(R.drawable.ic_up_police);
            builder.setContentText("आज आपने S10 व्यक्ति को कॉल किया नहीं हे. क्या आप S10 व्यक्ति को कॉल करना चजते हे!");
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText( "आज आपने S10 व्यक्ति को कॉल किया नहीं हे. क्या आप S10 व्यक्ति को कॉल करना चजते हे!");
            builder.setStyle(bigTextStyle);
            builder.setContentInfo("कॉल");
            // Each setDefaults call replaces the previous value, so only the last one,
            // DEFAULT_SOUND, reaches build(). Vibration is then added on the built notification
            // below.
            builder.setDefaults(7);
            builder.setAutoCancel(true);
            builder.setColorized(true);
            builder.setColor(context.getResources().getColor(R.color.greenBack));
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setContentIntent(mainIntent);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.addAction(R.drawable.ic_call_png, "कॉल", mainIntent);
            builder.addAction(R.drawable.ic_close_png, "रद्द", cancelPendingIntent);

            if (notificationManager != null) {
                Notification notification = builder.build();
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // Removing id 1 first clears any earlier reminder; this runs even when the guard
                // below then posts nothing.
                notificationManager.cancel(1);
                if (PrefsHelper.getInstance(context).getBoolean("DailyRemainder") && PrefsHelper.getInstance(context).getBoolean("isUserlogin")) {
                    // Cleared here and set true again by scheduleReminder below only when
                    // S10PersonCall is true. Otherwise it stays false and later alarms post
                    // nothing.
                    PrefsHelper.getInstance(context).setBoolean("DailyRemainder", false);
                    notificationManager.notify(1, notification);

                    ReminderScheduler reminderScheduler = new ReminderScheduler(context);
                    // The pending alarm is cancelled before the next slot is set. Passing false as
                    // isLogin means scheduling proceeds whenever S10PersonCall holds, which
                    // defaults to true when unset.
                    reminderScheduler.cancelAlarm();

                    Boolean isS10PersonCall = PrefsHelper.getInstance(context).getBooleanWithDefault("S10PersonCall", true);

                    reminderScheduler.scheduleReminder(false, isS10PersonCall);
                }
            }

        } else {
            DebugLog.log("NOTIFY MESSAGE : ", " NULL ");
        }
    }
}
