package com.velrivia.s10.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
public class Home_User_ActivityTest {

    @Before
    public void signedInUser() {
        AppDriver.freshServer();
        AppDriver.freshApp();
        // What UserLogin stores for user 9000000003 before it opens the home.
        PrefsHelper prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
        prefs.storeBoolean("isUserlogin", true);
        prefs.setString("usertype", "user");
        prefs.setString("adminmobile", "9000000003");
        prefs.setString("userpin", "4321");
        prefs.setString("admindistrictid", "1");
        prefs.setString("district_name", "रामनगर");
    }

    @After
    public void storeVersion() {
        System.clearProperty("standin.storeVersion");
    }

    /** The home that the role screen opens for the signed-in user; then its update prompt, if one comes within the wait. */
    private static AlertDialog openHome(long waitMs) {
        ShadowDialog.reset();
        Activity home = AppDriver.next(AppDriver.start(UserOrLoginActivity.class));
        assertEquals(Home_User_Activity.class, home.getClass());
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

    private static String button(AlertDialog dialog, int which) {
        return dialog.getButton(which).getText().toString();
    }

    /** Clicks the button; the dialog hands the click on through the main looper. */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updatePromptComesBackAfterLaterAndStaysAwayAfterDontShowAgain() {
        System.setProperty("standin.storeVersion", "1.1");

        AlertDialog prompt = openHome(20_000);
        assertNotNull(prompt);
        assertEquals("बाद में", button(prompt, DialogInterface.BUTTON_NEGATIVE));
        assertEquals("फिर से मत दिखाओ", button(prompt, DialogInterface.BUTTON_NEUTRAL));
        click(prompt, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prompt.isShowing());
        assertFalse(PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).getBoolean("DialogShow"));

        prompt = openHome(20_000);
        assertNotNull(prompt);
        click(prompt, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).getBoolean("DialogShow"));

        assertNull(openHome(3_000));
    }
}
