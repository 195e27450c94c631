package com.velrivia.s10.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.velrivia.chowki.admin.Home_Admin_Activity;
import com.velrivia.s10.AppDriver;
import com.velrivia.s10.S10TestRunner;
import com.velrivia.s10.activity.UserOrLoginActivity;
import com.velrivia.s10.connectivity.NetworkSchedulerService;
import com.velrivia.s10.db.S10DatabaseHelper;
import com.velrivia.s10.user.Home_User_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

/** The offer to sync what an admin saved offline, once the network comes back. */
@RunWith(S10TestRunner.class)
public class NetworkChangeReceiverKitkatTest {

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void offlineWithAPendingRow() {
        AppDriver.freshServer();
        AppDriver.freshApp();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
        network(false);
        // A user that the admin added offline (Add_User), waiting to be synced.
        ContentValues user = new ContentValues();
        user.put("id", "0");
        user.put("districtid", "1");
        user.put("userMobileNo", "9000000099");
        user.put("IsSync", 1);
        new S10DatabaseHelper(app).insertRow("adduser", user);
    }

    private void signIn(boolean admin, String mobile) {
        // What AdminLogin or UserLogin stores before it opens the home.
        PrefsHelper prefs = PrefsHelper.getInstance(app);
        prefs.storeBoolean(admin ? "admin" : "isUserlogin", true);
        prefs.setString("usertype", admin ? "admin" : "user");
        prefs.setString("adminmobile", mobile);
        prefs.setString("admindistrictid", "1");
    }

    /** The network goes down or comes back, and the system says so. */
    private void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, connected,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int listeners() {
        int count = 0;
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
            count += receiver instanceof NetworkChangeReceiverKitkat ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aReturningNetworkOffersTheAdminTheSync() throws Exception {
        signIn(true, "9000000001");
        Activity home = AppDriver.next(AppDriver.start(UserOrLoginActivity.class));
        assertEquals(Home_Admin_Activity.class, home.getClass());
        assertEquals(1, listeners());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Application.JOB_SCHEDULER_SERVICE);
        assertEquals(NetworkSchedulerService.class.getName(), jobs.getPendingJob(0).getService().getClassName());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NetworkSchedulerService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(NetworkSchedulerService.class, service).create().startCommand(0, 1);
        assertEquals(2, listeners());

        network(true);
        Notification offer = notifications.getNotification(1);
        assertEquals("S10", offer.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(com.velrivia.s10.R.string.sync_Data), offer.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("हाँ", offer.actions[0].title.toString());
        assertEquals("नहीं", offer.actions[1].title.toString());
        offer.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(1));

        network(false);
        network(true);
        Intent yes = shadowOf(notifications.getNotification(1).actions[0].actionIntent).getSavedIntent();
        assertEquals("true", yes.getStringExtra("dataSync"));
        assertEquals(Home_Admin_Activity.class, AppDriver.start(Home_Admin_Activity.class, yes).getClass());
        assertNull(notifications.getNotification(1));
    }

    @Test
    public void onlyAnAdminWithPendingRowsIsOffered() {
        signIn(false, "9000000003");
        assertEquals(Home_User_Activity.class, AppDriver.next(AppDriver.start(UserOrLoginActivity.class)).getClass());
        assertEquals(1, listeners());
        network(true);
        assertEquals(0, notifications.size());

        network(false);
        PrefsHelper.getInstance(app).storeBoolean("admin", true);
        ContentValues synced = new ContentValues();
        synced.put("IsSync", 0);
        new S10DatabaseHelper(app).updateRows("adduser", synced, null);
        network(true);
        assertEquals(0, notifications.size());
    }
}
