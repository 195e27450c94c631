/*
 * On the midnight alarm, stops any pending reminder and restarts the day's reminder chain from
 * freshly reset preferences.
 */
package com.velrivia.s10.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.PrefsHelper;

public class MyBroadcastReceiver  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ReminderScheduler reminderScheduler=new ReminderScheduler(context);
            reminderScheduler.cancelAlarm();

            // With both keys removed, the reads below fall back to their defaults.
            // scheduleReminder therefore always gets (false, true), always schedules a new
            // reminder, and sets both flags true again.
            PrefsHelper.getInstance(context).removeKey("DailyRemainder");
            PrefsHelper.getInstance(context).removeKey("S10PersonCall");
            DebugLog.log("date", "RESET REMAINDER");

            reminderScheduler.scheduleReminder(PrefsHelper.getInstance(context).getBooleanWithDefault("DailyRemainder", false),PrefsHelper.getInstance(context).getBooleanWithDefault("S10PersonCall", true));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
