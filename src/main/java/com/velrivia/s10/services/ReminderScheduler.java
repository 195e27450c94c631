/*
 * Picks the next reminder time from a fixed set of daily slots, stores it under "DailyTIme", and
 * sets a one-shot wake-up alarm for it that broadcasts to AlarmReceiver. scheduleReminder writes
 * the preference and then calls scheduleNextAlarm, which reads it back, so that order must hold.
 * Repetition comes from AlarmReceiver calling scheduleReminder again after each reminder.
 * cancelAlarm removes the pending alarm by rebuilding the same PendingIntent.
 */
package com.velrivia.s10.services;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velrivia.s10.user.AlarmReceiver;
import com.velrivia.s10.utils.DateTimeHelper;
import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReminderScheduler {
    private final Context context;

    public ReminderScheduler(Context context) {
        this.context = context;
    }

    // recurring daily notification schedule
    @SuppressLint("SimpleDateFormat")
    private void scheduleNextAlarm() {
        try {
            // Reads the time that scheduleReminder has just stored. If it is missing or cannot be
            // parsed, the exception is caught below and no alarm is set.
            String nextAlarmTime = PrefsHelper.getInstance(context).getString("DailyTIme");
            final Date nextAlarmDate = DateTimeHelper.getInstance().parseDateTime(nextAlarmTime);
            DebugLog.log(" TIME ", "SHAREPREFRANCE NEXT TIME  : " + nextAlarmTime);
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(nextAlarmDate);

            Intent reminderIntent = new Intent(context, AlarmReceiver.class);
            reminderIntent.putExtra("TIME", nextAlarmTime);
            // Request code 1234 and the AlarmReceiver target must stay identical to cancelAlarm's.
            // Extras such as TIME are not part of PendingIntent matching.
            PendingIntent reminderPendingIntent = PendingIntent.getBroadcast(context, 1234, reminderIntent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // set is one-shot, so nothing fires again unless scheduleReminder runs again.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), reminderPendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void cancelAlarm() {
        Intent reminderIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent reminderPendingIntent = PendingIntent.getBroadcast(context, 1234, reminderIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            DebugLog.log(" ALARM RECEIVER  ", "REMAINDER STOP");
            alarmManager.cancel(reminderPendingIntent);
        } else {
            DebugLog.log(" ALARM RECEIVER  ", "REMAINDER STOP NOT WORKING");
        }
    }

    /**
     * Acts only when isLogin is false and isS10PersonCall is true. In that case it marks both
     * DailyRemainder and S10PersonCall true, and AlarmReceiver checks DailyRemainder before
     * posting.
     */
    public void scheduleReminder(Boolean isLogin, Boolean isS10PersonCall) {
        try {
            DebugLog.log("NOTIFY CHANGE : ", "iniAppCallRemainder");
            if (!isLogin && isS10PersonCall) {
                PrefsHelper.getInstance(context).setBoolean("DailyRemainder", true);
                PrefsHelper.getInstance(context).setBoolean("S10PersonCall", true);

                @SuppressLint("SimpleDateFormat") String currentTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
                // pick the next reminder slot after the current time
                if (DateTimeHelper.getInstance().isTimeInRange("07:59","20:00",currentTime)) {
                    // Inside the 07:59 to 20:00 window the slots are 11:00, 14:00 and 17:00; from
                    // the 17:00 slot on, the next slot is 08:00. The tests run in order and the
                    // first one that holds wins, which decides the overlapping minutes such as
                    // 10:59 and 13:59. Example: at 12:30 only the second test holds, so "14:00" is
                    // formatted with true.
                    if (DateTimeHelper.getInstance().isTimeInRange("07:59","11:00",currentTime)) {
                        String time = DateTimeHelper.getInstance().formatDateTime("11:00",true);
                        PrefsHelper.getInstance(context).setString("DailyTIme", time);
                    } else if (DateTimeHelper.getInstance().isTimeInRange("10:59", "14:00", currentTime)) {
                        String time = DateTimeHelper.getInstance().formatDateTime("14:00",true);
                        PrefsHelper.getInstance(context).setString("DailyTIme", time);
                    } else if (DateTimeHelper.getInstance().isTimeInRange("13:59", "17:00", currentTime)) {
                        String time = DateTimeHelper.getInstance().formatDateTime("17:00",true);
                        PrefsHelper.getInstance(context).setString("DailyTIme", time);
                    } else if (DateTimeHelper.getInstance().isTimeInRange("16:59", "20:00", currentTime)) {
                        // The 08:00 slot is formatted with false, unlike the same-day slots above,
                        // which pass true.
                        String time = DateTimeHelper.getInstance().formatDateTime("08:00",false);
                        PrefsHelper.getInstance(context).setString("DailyTIme", time);
                    }else{
                        String time = DateTimeHelper.getInstance().formatDateTime("08:00",false);
                        PrefsHelper.getInstance(context).setString("DailyTIme", time);
                    }
                } else {
                    // Outside the window, both times are parsed with the same HH:mm pattern, so
                    // they share a date and only clock time is compared. At 22:30 the current time
                    // is after 07:59, so 08:00 is formatted with false. At 06:15 it is not, so
                    // 08:00 is formatted with true.
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    Date dayStart = format.parse("07:59");
                    Calendar dayStartCalendar = Calendar.getInstance();
                    dayStartCalendar.setTime(dayStart);
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault()); //24 HOurs
                    Date currentDate = sdf.parse(currentTime);
                    Calendar currentCalendar = Calendar.getInstance();
                    currentCalendar.setTime(currentDate);
                    if (currentDate.after(dayStart)) {
                        String time = DateTimeHelper.getInstance().formatDateTime("08:00",false);
                        PrefsHelper.getInstance(context).setString("DailyTIme", time);
                    } else {
                        String time = DateTimeHelper.getInstance().formatDateTime("08:00",true);
                        PrefsHelper.getInstance(context).setString("DailyTIme", time);
                    }
                }

                scheduleNextAlarm();
            } else
                DebugLog.log("DailyNotify :", "False");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
