/*
 * Covers admin sign-in from start to finish: the prefs written for the session, the branch to a
 * target screen when the district has no target yet, the mobile and PIN error messages, logout,
 * and offline retry. Each test starts from a reset server and a fresh app. The helper synced
 * treats a sync as finished only when both the expected number of active police stations and the
 * sync-done toast are present, so a half-finished import does not pass. Two tests mark a station
 * deleted on the device to leave an unsynced row, then follow where that row ends up.
 */
package com.velrivia.chowki.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.R;
import com.velrivia.s10.S10TestRunner;
import com.velrivia.s10.activity.UserOrLoginActivity;
import com.velrivia.s10.dashboard.Projected_VillageAdd;
import com.velrivia.s10.db.S10DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

@RunWith(S10TestRunner.class)
public class AdminLoginTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The app's own database helper, used to count rows and to mark rows directly without going
     * through any screen.
     */
    private final S10DatabaseHelper db = new S10DatabaseHelper(app);

    @Before
    public void freshDevice() {
        AppDriver.freshServer();
        AppDriver.freshApp();
    }

    /**
     * The "MyPref" file holds the session keys that the sign-in and logout tests inspect.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /**
     * String.valueOf turns a missing toast into "null" instead of throwing, and trim ignores
     * padding around the text. The expected count is 2 stations for district 1 and 1 for district
     * 2.
     */
    private boolean synced(int stations) {
        return db.countActiveRows("policestation") == stations
                && "नया ऐड सिंक कर दिया गया हे".equals(String.valueOf(ShadowToast.getTextOfLatestToast()).trim());
    }

    /**
     * Fires the drawer's logout item, checks that the confirm question is shown, then presses the
     * positive button.
     */
    private static void logoutFromDrawer(Activity home) {
        ((NavigationView) home.findViewById(R.id.nav_dashboard)).getMenu().performIdentifierAction(R.id.action_logout, 0);
        assertTrue(AppDriver.dialogTexts().contains("क्या आप लॉग आउट करना चाहते हैं..?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void adminWithATargetGoesHomeAndSyncsTheDistrict() {
        // This account already has PIN 1234 and a target for its district, so sign-in goes
        // straight to the admin home.
        Activity home = AppDriver.signInAsAdmin("9000000001", "1234");

        assertEquals(Home_Admin_Activity.class, home.getClass());
        assertTrue(prefs().getBoolean("admin", false));
        assertEquals("admin", prefs().getString("usertype", null));
        assertEquals("9000000001", prefs().getString("adminmobile", null));
        assertEquals("1234", prefs().getString("userpin", null));
        assertEquals("1", prefs().getString("admindistrictid", null));
        assertEquals("रामनगर", prefs().getString("district_name", null));
        assertEquals("25", prefs().getString("projected_villages", null));
        // The first sync after sign-in imports district 1, which has two police stations.
        assertTrue("first sync of district 1", AppDriver.await(() -> synced(2)));
    }

    @Test
    public void adminWithoutATargetSetsItFirst() {
        // givePin gives 9000000002 the PIN 5678 for district 2. That district has no target yet,
        // so sign-in stops at the target screen.
        AppDriver.givePin("admin", "9000000002", "2", "5678");

        Activity target = AppDriver.signInAsAdmin("9000000002", "5678");

        assertEquals(Projected_VillageAdd.class, target.getClass());
        // The target screen's first text begins with the district's name followed by a space.
        assertTrue(AppDriver.texts(target).get(0).startsWith("शिवपुर "));
        ((TextView) target.findViewById(R.id.countEdittext)).setText("40");
        target.findViewById(R.id.submit_btn).performClick();
        Activity home = AppDriver.next(target);
        assertEquals(Home_Admin_Activity.class, home.getClass());
        // Submitting 40 writes the target into the district's record on the server and into the
        // prefs before the admin home opens.
        assertTrue(StandInServer.dump().contains("\"id\":\"2\",\"district_name\":\"शिवपुर\",\"projected_villages\":\"40\""));
        assertEquals("40", prefs().getString("projected_villages", null));
        assertTrue(prefs().getBoolean("admin", false));
        assertTrue("first sync of district 2", AppDriver.await(() -> synced(1)));
    }

    @Test
    public void wrongPinNoPinYetAndShortMobileAreTold() {
        UserOrLoginActivity role = AppDriver.start(UserOrLoginActivity.class);
        role.findViewById(R.id.admin).performClick();
        AdminLogin login = (AdminLogin) AppDriver.next(role);
        TextView pin = login.findViewById(R.id.et_pin);
        TextView pinError = login.findViewById(R.id.tv_pin_error);

        // A nine-digit number is rejected by the error set on the mobile field itself.
        login.mobileInput.setText("900000000");
        pin.setText("1234");
        login.submitButton.performClick();
        assertEquals(" अमान्य मोबाइल नंबर ", login.mobileInput.getError().toString());

        login.mobileInput.setText("9000000001");
        // The empty-PIN message appears right away, but the wrong-PIN message only appears after
        // the server replies, so the test waits for the error view to become visible.
        pin.setText("");
        login.submitButton.performClick();
        assertEquals("  पिन दर्\u095b करे ", pinError.getText().toString());
        pin.setText("9999");
        login.submitButton.performClick();
        assertTrue(AppDriver.await(() -> pinError.getVisibility() == View.VISIBLE));
        assertEquals("गलत पिन, कृपया सही पिन दर्ज करें", pinError.getText().toString());

        // On a fresh server 9000000002 has no PIN yet. The sign-in is refused with a message, no
        // activity starts and no admin session is saved.
        login.mobileInput.setText("9000000002");
        pin.setText("1234");
        login.submitButton.performClick();
        assertTrue(AppDriver.await(() -> AppDriver.texts(login).contains("अपने पिन बनाया नहीं हे! कृपया पिन बनाएं!")));
        assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().getBoolean("admin", false));
    }

    @Test
    public void logoutRemovesTheSessionAndClearsTheTables() {
        Activity home = AppDriver.signInAsAdmin("9000000001", "1234");
        assertTrue(AppDriver.await(() -> synced(2)));

        // Logout removes every session key and empties the police station table.
        logoutFromDrawer(home);

        assertEquals(UserOrLoginActivity.class, AppDriver.next(home).getClass());
        for (String key : new String[]{"admin", "district_name", "adminmobile", "userpin", "SyncCheck", "usertype"}) {
            assertFalse(key, prefs().contains(key));
        }
        assertEquals(0, db.countActiveRows("policestation"));
    }

    @Test
    public void rowsAnEarlierAdminLeftUnsyncedAreSentToItsDistrictThenCleared() {
        Activity home = AppDriver.signInAsAdmin("9000000001", "1234");
        assertTrue(AppDriver.await(() -> synced(2)));
        // Marking station 102 deleted leaves one unsynced row, which the logout that follows
        // keeps, as the count of 1 shows.
        db.markPoliceStationDeleted("102");
        logoutFromDrawer(home);
        AppDriver.next(home);
        assertEquals("pending rows stay at logout", 1, db.countActiveRows("policestation"));
        AppDriver.givePin("admin", "9000000002", "2", "5678");

        // The next admin belongs to district 2. Their sign-in sends the pending deletion first, so
        // station 102 is gone from the server, and only then imports district 2 alone.
        Activity next = AppDriver.signInAsAdmin("9000000002", "5678");

        assertEquals(Home_Admin_Activity.class, next.getClass());
        assertFalse(StandInServer.dump().contains("\"id\":\"102\""));
        assertEquals("2", prefs().getString("admindistrictid", null));
        assertTrue("district 2 alone after the first sync", AppDriver.await(() -> synced(1)));
        assertFalse(db.hasUnsyncedData());
    }

    @Test
    public void offlineRetrySubmitsTheLoginAndPendingRowsWithNoDistrictFreeTheScreen() {
        UserOrLoginActivity role = AppDriver.start(UserOrLoginActivity.class);
        role.findViewById(R.id.admin).performClick();
        AdminLogin login = (AdminLogin) AppDriver.next(role);
        login.mobileInput.setText("9000000001");
        ((TextView) login.findViewById(R.id.et_pin)).setText("1234");
        // Going offline at submit brings up a retry dialog. The device is back online before its
        // positive button is pressed, so the retry can sign in.
        AppDriver.online(false);
        login.submitButton.performClick();
        AppDriver.online(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity home = AppDriver.next(login);
        assertEquals("the retry signs in", Home_Admin_Activity.class, home.getClass());
        assertTrue(AppDriver.await(() -> synced(2)));

        db.markPoliceStationDeleted("102");
        // With an unsynced row but no saved district id, the next sign-in ends with the retry
        // toast, and its wait dialog must be dismissed rather than left showing.
        prefs().edit().remove("admindistrictid").commit();
        role.findViewById(R.id.admin).performClick();
        AdminLogin again = (AdminLogin) AppDriver.next(role);
        again.mobileInput.setText("9000000001");
        ((TextView) again.findViewById(R.id.et_pin)).setText("1234");
        again.submitButton.performClick();
        assertTrue(AppDriver.await(() -> "कृपया पुन: प्रयास करें".equals(String.valueOf(ShadowToast.getTextOfLatestToast()).trim())));
        assertFalse("the wait dialog goes", again.progressDialog.isShowing());
    }
}
