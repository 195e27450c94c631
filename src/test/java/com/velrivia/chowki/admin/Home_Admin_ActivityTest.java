package com.velrivia.chowki.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.S10TestRunner;
import com.velrivia.s10.activity.UserOrLoginActivity;
import com.velrivia.s10.utils.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(S10TestRunner.class)
public class Home_Admin_ActivityTest {

    @Before
    public void signedInAdmin() {
        AppDriver.freshServer();
        AppDriver.freshApp();
        // What AdminLogin stores for admin 9000000001 before it opens the home.
        PrefsHelper prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
        prefs.storeBoolean("admin", true);
        prefs.setString("usertype", "admin");
        prefs.setString("adminmobile", "9000000001");
        prefs.setString("userpin", "1234");
        prefs.setString("admindistrictid", "1");
        prefs.setString("district_name", "रामनगर");
    }

    @After
    public void storeVersion() {
        System.clearProperty("standin.storeVersion");
    }

    /** The home that the role screen opens for the signed-in admin; then its update prompt, if one comes within the wait. */
    private static AlertDialog openHome(long waitMs) {
        ShadowDialog.reset();
        Activity home = AppDriver.next(AppDriver.start(UserOrLoginActivity.class));
        assertEquals(Home_Admin_Activity.class, home.getClass());
        long end = System.currentTimeMillis() + waitMs;
        AppDriver.await(() -> prompt() != null || System.currentTimeMillis() > end);
        return prompt();
    }

    /** The update prompt while it shows: the dialog whose positive button is the update. */
    private static AlertDialog prompt() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && "अपडेट करें".equals(
                    String.valueOf(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void updatePromptStaysAwayAfterDontShowAgain() {
        System.setProperty("standin.storeVersion", "1.1");

        AlertDialog prompt = openHome(20_000);
        assertNotNull(prompt);
        assertEquals("बाद में!", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("फिर से मत दिखाओ!", prompt.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).getBoolean("DialogShow"));

        assertNull(openHome(3_000));
    }
}
