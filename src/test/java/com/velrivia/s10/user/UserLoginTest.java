/*
 * Tests the user login screen. A mobile and PIN the server accepts open the home and store the
 * login in the MyPref preferences. A short mobile, an empty PIN, a wrong PIN and a mobile with no
 * PIN are each refused with their own message. A login tried offline shows a connection dialog
 * whose positive button retries once the network is back.
 */
package com.velrivia.s10.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.R;
import com.velrivia.s10.S10TestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(S10TestRunner.class)
public class UserLoginTest {

    @Before
    public void fresh() {
        AppDriver.freshServer();
        AppDriver.freshApp();
    }

    /**
     * Package-visible so other tests can sign in through the real screen; it fills both fields and
     * presses submit, leaving any wait to the caller.
     */
    static void typeLogin(Activity login, String mobile, String pin) {
        ((TextView) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.et_pin)).setText(pin);
        login.findViewById(R.id.submit_btn).performClick();
    }

    @Test
    public void userSignsInWithMobileAndPin() {
        UserLogin login = AppDriver.start(UserLogin.class);
        typeLogin(login, "9000000003", "4321");
        Activity home = AppDriver.next(login);

        assertEquals(Home_User_Activity.class, home.getClass());
        // Every key is read straight from MyPref with a default that would fail its check if the
        // key were missing.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("isUserlogin", false));
        assertEquals("9000000003", prefs.getString("adminmobile", null));
        assertEquals("4321", prefs.getString("userpin", null));
        assertEquals("user", prefs.getString("usertype", null));
        assertEquals("1", prefs.getString("admindistrictid", null));
    }

    @Test
    public void wrongPinNoPinYetAndShortMobileAreRefused() {
        UserLogin login = AppDriver.start(UserLogin.class);

        // Nine digits are refused on the field itself with an error, before any request.
        typeLogin(login, "900000000", "4321");
        assertEquals(" अमान्य मोबाइल नंबर ", login.mobileInput.getError().toString());

        // An empty PIN puts its error text in pinError at once.
        typeLogin(login, "9000000003", "");
        assertEquals("  पिन दर्\u095b करे ", login.pinError.getText().toString());
        // A wrong PIN needs the server's answer, so the test waits for pinError to become visible.
        typeLogin(login, "9000000003", "1111");
        assertTrue(AppDriver.await(() -> login.pinError.getVisibility() == View.VISIBLE));
        assertEquals(login.getString(R.string.error_invalid_pin), login.pinError.getText().toString());

        // 9000000004 has no PIN yet, and the screen must show the prompt to create one.
        typeLogin(login, "9000000004", "1111");
        assertTrue(AppDriver.await(() -> AppDriver.texts(login).contains("अपने पिन बनाया नहीं हे! कृपया पिन बनाएं!")));

        // None of the refusals starts an activity or marks the user as logged in.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("isUserlogin", false));
    }

    @Test
    public void offlineLoginRetriesTheLoginOnceOnline() {
        UserLogin login = AppDriver.start(UserLogin.class);
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection; the original info is kept so it
        // can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        typeLogin(login, "9000000003", "4321");
        assertTrue(AppDriver.dialogTexts().contains("इंटरनेट कनेक्शन!"));

        // The network is restored before the positive press so that the retried login can succeed.
        shadowOf(cm).setActiveNetworkInfo(online);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry reaches the home without the fields being typed again.
        assertEquals(Home_User_Activity.class, AppDriver.next(login).getClass());
    }
}
