/*
 * Tests the signed-in user's home: its two search tabs, and the drawer items that each start one
 * screen. It also covers the station picker that reveals a reload action, and the confirmed logout
 * that clears login data and the reminder alarm. Last is the update prompt, whose answers are
 * remembered in preferences. Each test starts from a home that has loaded the district's stations,
 * and the store version property set by the update test is cleared after every test.
 */
package com.velrivia.s10.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.R;
import com.velrivia.s10.S10TestRunner;
import com.velrivia.s10.activity.AboutUs;
import com.velrivia.s10.activity.Circular_Activity;
import com.velrivia.s10.activity.S10_User_guide;
import com.velrivia.s10.activity.Support_Screen;
import com.velrivia.s10.activity.UserOrLoginActivity;
import com.velrivia.s10.utils.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(S10TestRunner.class)
public class Home_User_ActivityTest {

    private Home_User_Activity home;

    @Before
    public void signedIn() {
        AppDriver.freshServer();
        home = AppDriver.userHome();
        // Setup waits until the station prompt for the district is shown and no dialog is still
        // open, so each test starts from a settled screen.
        assertTrue(AppDriver.await(() -> AppDriver.texts(home).contains("रामनगर में थाना चुने") && !ShadowDialog.getLatestDialog().isShowing()));
    }

    /**
     * Fires a drawer menu item directly, without opening the drawer.
     */
    private void drawer(int item) {
        ((NavigationView) home.findViewById(R.id.nav_dashboard)).getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Looks the reload item up in the toolbar menu on each call, so visibility checks see its
     * current state.
     */
    private MenuItem reload() {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.reLoad);
    }

    /** The receivers the alarms still set would wake. */
    private List<String> alarms() {
        List<String> out = new ArrayList<>();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each alarm is reduced to the class name in its pending intent's component.
            out.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        return out;
    }

    @Test
    public void twoTabsTheDrawersScreensAndReload() {
        assertTrue(AppDriver.texts(home).containsAll(Arrays.asList("सामान्य सर्च", "एडवांस सर्च")));

        // The two arrays pair by index: the i-th drawer item must start the i-th screen class,
        // read in order from the activities the home started.
        int[] items = {R.id.circuler, R.id.how_To_S10_use, R.id.action_about_us, R.id.action_change_pin, R.id.s10Suppport};
        Class<?>[] screens = {Circular_Activity.class, S10_User_guide.class, AboutUs.class, ChangePinActivity_User.class, Support_Screen.class};
        for (int i = 0; i < items.length; i++) {
            drawer(items[i]);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        // After a station is picked, reload shows; it starts the search over from the user's district.
        home.findViewById(R.id.onClickPoliceStation).performClick();
        // The station list loads asynchronously into a dialog, so the test waits for the row, taps
        // it, and then waits for the dialog to close.
        assertTrue(AppDriver.await(() -> AppDriver.dialogTexts().contains("थाना सदर")));
        Dialog stations = ShadowDialog.getLatestDialog();
        AppDriver.tapRow((RecyclerView) stations.findViewById(R.id.recycler_view), "थाना सदर");
        assertTrue(AppDriver.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(reload().isVisible());
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.reLoad, 0);
        assertTrue(AppDriver.await(() -> AppDriver.texts(home).contains("रामनगर में थाना चुने")));
    }

    @Test
    public void logoutAsksThenClearsPrefsAndRemindersAndGoesToTheRoleScreen() {
        // A reminder alarm exists before logout, so its absence afterwards shows that logout
        // removed it.
        assertTrue(alarms().contains(AlarmReceiver.class.getName()));
        drawer(R.id.action_logout);
        assertTrue(AppDriver.dialogTexts().contains("क्या आप लॉग आउट करना चाहते हैं..?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity role = AppDriver.next(home);
        assertEquals(UserOrLoginActivity.class, role.getClass());
        assertTrue(AppDriver.texts(role).contains("यूजर लॉगिन"));
        // The home must be finishing as the role screen starts.
        assertTrue(home.isFinishing());
        assertFalse(PrefsHelper.getInstance(home).getBoolean("isUserlogin"));
        // After logout the mobile reads back through PrefsHelper as an empty string.
        assertEquals("", PrefsHelper.getInstance(home).getString("adminmobile"));
        // The call reminder goes with the login.
        assertFalse(alarms().contains(AlarmReceiver.class.getName()));
    }

    /**
     * Runs after every test so the store version set by the update test does not reach other
     * tests.
     */
    @After
    public void storeVersion() {
        System.clearProperty("standin.storeVersion");
    }

    /**
     * Reads a dialog button's label, used to check the negative and neutral button texts.
     */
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
        // A store version of 1.1 is set as a system property so that the update prompt is offered.
        System.setProperty("standin.storeVersion", "1.1");

        AlertDialog prompt = AppDriver.updatePrompt(Home_User_Activity.class, 20_000);
        assertNotNull(prompt);
        assertEquals("बाद में", button(prompt, DialogInterface.BUTTON_NEGATIVE));
        assertEquals("फिर से मत दिखाओ", button(prompt, DialogInterface.BUTTON_NEUTRAL));
        // The later button closes the prompt without setting DialogShow, so the next updatePrompt
        // call must find the prompt again.
        click(prompt, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prompt.isShowing());
        assertFalse(PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).getBoolean("DialogShow"));

        prompt = AppDriver.updatePrompt(Home_User_Activity.class, 20_000);
        assertNotNull(prompt);
        // The neutral button sets DialogShow to true, after which updatePrompt must return null.
        click(prompt, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).getBoolean("DialogShow"));

        assertNull(AppDriver.updatePrompt(Home_User_Activity.class, 3_000));
    }
}
