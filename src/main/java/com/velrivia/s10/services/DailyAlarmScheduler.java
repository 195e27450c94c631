/*
 * Sets a roughly daily wake-up alarm, starting at the coming midnight, that broadcasts to
 * MyBroadcastReceiver, and can cancel it again. Both methods build the same PendingIntent, with
 * the same receiver class and request code 1222. That match is what lets cancelDailyAlarm find and
 * remove the alarm that scheduleDailyAlarm set.
 */
package com.velrivia.s10.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velrivia.s10.user.AlarmReceiver;

import java.util.Calendar;

public class DailyAlarmScheduler {
    private final Context context;

    public DailyAlarmScheduler(Context context) {
        this.context = context;
    }

    // Calculate and schedule the next midnight alarm 12.00 a.m.
  public void scheduleDailyAlarm() {
        try {
            Calendar calendar = Calendar.getInstance();
            // Adding a day before zeroing the clock fields gives the next midnight, never one
            // already past. For example, a call at 15:40 on the 9th yields 00:00 on the 10th.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            Intent intent = new Intent(context, MyBroadcastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1222, intent, 0);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Inexact repeating means the system may shift each firing. Any exception here is
            // caught and printed, and then no alarm is set.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Cancel the alarm (if needed)
    public void cancelDailyAlarm() {
        Intent intent = new Intent(context, MyBroadcastReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1222, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }
}
