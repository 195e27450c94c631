/*
 * Tests a signed-in user's call-reminder alarms through the shadow alarm and notification
 * managers. Opening the home schedules a reminder at the next of four fixed hours and a daily
 * alarm at midnight. Firing the reminder posts notification 1 with call and cancel actions and
 * schedules the reminder again. Calling a person removes the reminder until the midnight alarm
 * fires and restores it, and logging out drops both alarms. Alarms are told apart by the receiver
 * class named in each alarm's pending intent.
 */
package com.velrivia.s10.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.R;
import com.velrivia.s10.S10TestRunner;
import com.velrivia.s10.activity.UserOrLoginActivity;
import com.velrivia.s10.services.MyBroadcastReceiver;
import com.velrivia.s10.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

/** The call reminders of a signed-in user: the home's alarms, the notification, the day's reset. */
@RunWith(S10TestRunner.class)
public class AlarmReceiverTest {

    private Application app;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void signedInUser() {
        AppDriver.freshServer();
        AppDriver.signInUser();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
    }

    /**
     * The role screen forwards a signed-in user straight on, so the next started activity is cast
     * to the home.
     */
    private static Home_User_Activity openHome() {
        return (Home_User_Activity) AppDriver.next(AppDriver.start(UserOrLoginActivity.class));
    }

    /**
     * Returns the first scheduled alarm whose saved intent targets the given receiver class, or
     * null when none does; the null is how the tests prove an alarm was cancelled.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /** The first of 08:00, 11:00, 14:00 and 17:00 after the given time's minute. */
    private static long nextSlot(long now) {
        Calendar minute = Calendar.getInstance();
        minute.setTimeInMillis(now);
        // Seconds and milliseconds are dropped so slots compare at minute precision. At 17:00:30
        // the minute is 17:00, the 17:00 slot is not after it, and the result is 08:00 the next
        // day; at 09:30 it is 11:00 the same day.
        minute.set(Calendar.SECOND, 0);
        minute.set(Calendar.MILLISECOND, 0);
        // The day loop has no bound but always ends by day 1, since 08:00 of the next day is after
        // the current minute.
        for (int day = 0; ; day++) {
            for (int hour : new int[] {8, 11, 14, 17}) {
                // Each slot is a clone, so shifting its day or hour never alters minute itself.
                Calendar slot = (Calendar) minute.clone();
                slot.add(Calendar.DAY_OF_YEAR, day);
                slot.set(Calendar.HOUR_OF_DAY, hour);
                slot.set(Calendar.MINUTE, 0);
                if (slot.after(minute)) {
                    return slot.getTimeInMillis();
                }
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeSchedulesTheNextReminderAndMidnightAndLogoutCancelsBoth() {
        // The clock is read before and after opening the home because the app computes its slot at
        // some moment between them; if a slot hour falls in that gap, either answer is accepted.
        long before = System.currentTimeMillis();
        Home_User_Activity home = openHome();
        long after = System.currentTimeMillis();

        long reminder = alarmFor(AlarmReceiver.class).triggerAtTime;
        assertTrue(reminder == nextSlot(before) || reminder == nextSlot(after));
        ShadowAlarmManager.ScheduledAlarm midnight = alarmFor(MyBroadcastReceiver.class);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTimeInMillis(midnight.triggerAtTime);
        // Hour, minute and second are never negative, so a sum of zero means exactly midnight
        // local time.
        assertEquals(0, tomorrow.get(Calendar.HOUR_OF_DAY) + tomorrow.get(Calendar.MINUTE) + tomorrow.get(Calendar.SECOND));
        // The first midnight must lie in the future but within one day of the start, so it is the
        // coming midnight and not a later one; it then repeats every 86,400,000 ms.
        assertTrue(midnight.triggerAtTime > after && midnight.triggerAtTime <= before + 24 * 60 * 60 * 1000);
        assertEquals(24 * 60 * 60 * 1000, midnight.interval);

        ((NavigationView) home.findViewById(R.id.nav_dashboard)).getMenu().performIdentifierAction(R.id.action_logout, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click and the logout work it triggers finish before the alarms
        // are checked.
        idle();

        assertNull(alarmFor(AlarmReceiver.class));
        assertNull(alarmFor(MyBroadcastReceiver.class));
    }

    @Test
    public void theReminderPostsTheCallNotificationAndSchedulesTheNext() throws Exception {
        openHome();

        alarms.fireAlarm(alarmFor(AlarmReceiver.class));
        idle();
        // The reminder is posted under notification id 1, which the later null checks rely on.
        Notification reminder = notifications.getNotification(1);
        assertEquals("S10", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("S10 व्यक्ति को कॉल"));
        assertEquals("कॉल", reminder.actions[0].title.toString());
        assertEquals("रद्द", reminder.actions[1].title.toString());
        // Firing the reminder leaves a new reminder alarm scheduled for the next slot.
        assertNotNull(alarmFor(AlarmReceiver.class));

        // Sending the second action, the cancel one, must remove notification 1.
        reminder.actions[1].actionIntent.send();
        idle();
        assertNull(notifications.getNotification(1));

        alarms.fireAlarm(alarmFor(AlarmReceiver.class));
        idle();
        // The first action opens the home, and starting the home with that saved intent must also
        // clear the notification.
        PendingIntent call = notifications.getNotification(1).actions[0].actionIntent;
        Activity home = AppDriver.start(Home_User_Activity.class, shadowOf(call).getSavedIntent());
        assertEquals(Home_User_Activity.class, home.getClass());
        assertNull(notifications.getNotification(1));
    }

    @Test
    public void callingAPersonClearsTheRemindersUntilMidnight() {
        // The home opens first so that a reminder exists to be cleared.
        openHome();
        Intent village = new Intent(app, S10_User_Activity.class)
                .putExtra("VillageID", "301").putExtra("dist_id", "1").putExtra("VillageName", "रामपुर");
        S10_User_Activity persons = AppDriver.start(S10_User_Activity.class, village);
        RecyclerView list = persons.findViewById(R.id.recycler_view);
        // Rows arrive asynchronously, so the test waits for at least one child before tapping its
        // call button.
        assertTrue(AppDriver.await(() -> list.getChildCount() > 0));

        list.getChildAt(0).findViewById(R.id.s10_call).performClick();
        Intent[] dial = new Intent[1];
        // The dial intent is captured inside the await because it may start only after the call is
        // handled.
        assertTrue(AppDriver.await(() -> (dial[0] = shadowOf(persons).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_DIAL, dial[0].getAction());
        assertNull(alarmFor(AlarmReceiver.class));
        // Reopening the home the same day must not bring the reminder back.
        openHome();
        assertNull(alarmFor(AlarmReceiver.class));

        // Firing the midnight alarm restores the reminder and leaves the DailyRemainder flag true.
        alarms.fireAlarm(alarmFor(MyBroadcastReceiver.class));
        idle();
        assertNotNull(alarmFor(AlarmReceiver.class));
        assertTrue(PrefsHelper.getInstance(app).getBoolean("DailyRemainder"));
    }
}
