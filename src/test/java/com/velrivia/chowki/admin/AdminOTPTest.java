/*
 * Checks the OTP screen that completes an admin sign-in. A wrong code shows the error and starts
 * nothing; the right code imports the signed-in district and opens the admin home. The second test
 * calls the callbacks of SyncWithAdminTask directly with a null result, to check that a failed
 * sync still takes its wait dialog down.
 */
package com.velrivia.chowki.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.S10TestRunner;
import com.velrivia.s10.dashboard.Projected_VillageAdd;
import com.velrivia.s10.db.S10DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(S10TestRunner.class)
public class AdminOTPTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDevice() {
        AppDriver.freshServer();
        AppDriver.freshApp();
    }

    @Test
    public void rightOtpSyncsTheLoginsDistrictAndOpensTheAdminHome() {
        AppDriver.givePin("admin", "9000000002", "2", "5678");
        // Signing in first saves district 2's login in the prefs. It stops at the target screen,
        // so nothing has been imported yet.
        assertEquals("signed in, nothing synced yet", Projected_VillageAdd.class, AppDriver.signInAsAdmin("9000000002", "5678").getClass());
        // The screen receives the expected code and the mobile number as intent extras.
        Intent intent = new Intent(app, AdminOTP.class).putExtra("OTP", "4821").putExtra("MOBILE_NO", "9000000002");
        AdminOTP otp = AppDriver.start(AdminOTP.class, intent);

        // 4812 swaps the last two digits of 4821, so the code is rejected and no activity starts.
        otp.pinField.setText("4812");
        otp.findViewById(com.velrivia.s10.R.id.submit_btn).performClick();
        assertEquals(View.VISIBLE, otp.pinError.getVisibility());
        assertNull(shadowOf(otp).getNextStartedActivity());

        otp.pinField.setText("4821");
        otp.findViewById(com.velrivia.s10.R.id.submit_btn).performClick();

        assertEquals(Home_Admin_Activity.class, AppDriver.next(otp).getClass());
        S10DatabaseHelper db = new S10DatabaseHelper(app);
        // District 2 holds exactly one police station and one village, so both counts reaching 1
        // means its import has finished.
        assertTrue("district 2 imported", AppDriver.await(() -> db.countActiveRows("policestation") == 1 && db.countActiveRows("village") == 1));
        SharedPreferences prefs = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("admin", false));
        assertEquals("9000000002", prefs.getString("adminmobile", null));
        assertEquals("2", prefs.getString("admindistrictid", null));
        assertEquals("शिवपुर", prefs.getString("district_name", null));
    }

    @Test
    public void aFailedSyncTakesItsWaitDialogDown() {
        Intent intent = new Intent(app, AdminOTP.class).putExtra("OTP", "4821").putExtra("MOBILE_NO", "9000000001");
        AdminOTP otp = AppDriver.start(AdminOTP.class, intent);
        // The inner task is created with otp.new so that it belongs to this activity. onPreExecute
        // shows the wait dialog that onPostExecute(null) must dismiss.
        AdminOTP.SyncWithAdminTask sync = otp.new SyncWithAdminTask();
        sync.onPreExecute();

        sync.onPostExecute(null);

        assertFalse(sync.progressDialog.isShowing());
        assertNull(shadowOf(otp).getNextStartedActivity());
    }
}
