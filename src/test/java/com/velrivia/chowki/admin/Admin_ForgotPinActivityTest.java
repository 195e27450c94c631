/*
 * Tests the screen that sends and checks an OTP before a PIN is reset or created for the first
 * time; the AdminLogin button that opened it decides which. The helpers follow the order the
 * screen needs: open it, ask for an OTP with a mobile, wait for the OTP layout, enter the last OTP
 * the server issued for that number, then enter the PIN twice on the next screen. Reset mode
 * expects an account that already has a PIN, and create mode one that has none; the opposite case
 * in each mode is refused with a message. The last test covers offline retry and replies that
 * carry no PIN.
 */
package com.velrivia.chowki.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.R;
import com.velrivia.s10.S10TestRunner;
import com.velrivia.s10.activity.UserOrLoginActivity;
import com.velrivia.s10.dashboard.Projected_VillageAdd;
import com.velrivia.s10.user.User_ResetPinActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stub.server.StandInServer;

@RunWith(S10TestRunner.class)
public class Admin_ForgotPinActivityTest {

    @Before
    public void freshDevice() {
        AppDriver.freshServer();
        AppDriver.freshApp();
    }

    /** AdminLogin's button with that id opens this screen in its mode. */
    private static Admin_ForgotPinActivity open(int button) {
        UserOrLoginActivity role = AppDriver.start(UserOrLoginActivity.class);
        role.findViewById(R.id.admin).performClick();
        Activity login = AppDriver.next(role);
        login.findViewById(button).performClick();
        return (Admin_ForgotPinActivity) AppDriver.next(login);
    }

    /**
     * Submitting the mobile starts the server check; the OTP layout only appears once the reply
     * has come in.
     */
    private static void askOtp(Admin_ForgotPinActivity screen, String mobile) {
        screen.mobileEdit.setText(mobile);
        screen.submitButton.performClick();
    }

    /**
     * Waits for the OTP layout, types the latest OTP the server recorded for this mobile, verifies
     * it, and returns the activity that verification starts.
     */
    private static Activity verify(Admin_ForgotPinActivity screen, String mobile) {
        assertTrue(AppDriver.await(() -> screen.otpLayout.getVisibility() == View.VISIBLE));
        screen.otpEdit.setText(StandInServer.lastOtp(mobile));
        screen.findViewById(R.id.btn_verify).performClick();
        return AppDriver.next(screen);
    }

    /** The PIN twice on the create/reset screen, then its button. */
    private static void enterPin(Activity screen, String pin) {
        ((TextView) screen.findViewById(R.id.et_pin)).setText(pin);
        ((TextView) screen.findViewById(R.id.et_confirm_pin)).setText(pin);
        screen.findViewById(R.id.btn_create).performClick();
        // Waits for the success layout, because the PIN is saved only after the server replies.
        assertTrue(AppDriver.await(() -> screen.findViewById(R.id.ll_pin_success).getVisibility() == View.VISIBLE));
    }

    @Test
    public void forgottenPinIsResetAndTheNewOneLogsIn() {
        // The resetPin button opens reset mode. 9000000001 already has a PIN, so a correct OTP
        // leads to User_ResetPinActivity.
        Admin_ForgotPinActivity forgot = open(R.id.resetPin);
        askOtp(forgot, "9000000001");
        Activity reset = verify(forgot, "9000000001");
        assertEquals(User_ResetPinActivity.class, reset.getClass());

        enterPin(reset, "2468");

        assertEquals("2468", StandInServer.pin("9000000001"));
        assertTrue(AppDriver.texts(reset).contains("\" 2468 \" आपका लॉगिन पिन है!"));
        // The login button returns to the role screen, and the new PIN must then work for a real
        // sign-in.
        reset.findViewById(R.id.btn_login).performClick();
        assertEquals(UserOrLoginActivity.class, AppDriver.next(reset).getClass());
        assertEquals(Home_Admin_Activity.class, AppDriver.signInAsAdmin("9000000001", "2468").getClass());
    }

    @Test
    public void firstPinIsCreatedThenTheTargetIsAsked() {
        // The loginClick button opens create mode. 9000000002 has no PIN on a fresh server, so a
        // correct OTP leads to Admin_CreateLoginPinActivity.
        Admin_ForgotPinActivity first = open(R.id.loginClick);
        askOtp(first, "9000000002");
        Activity create = verify(first, "9000000002");
        assertEquals(Admin_CreateLoginPinActivity.class, create.getClass());

        enterPin(create, "5678");

        assertEquals("5678", StandInServer.pin("9000000002"));
        assertTrue(AppDriver.texts(create).contains("\"5678\" आपका लॉगिन पिन है!"));
        create.findViewById(R.id.btn_login).performClick();
        // District 2 has no target yet, so logging in after the PIN is created opens the target
        // screen, with the session already saved in the prefs.
        Activity target = AppDriver.next(create);
        assertEquals(Projected_VillageAdd.class, target.getClass());
        assertTrue(AppDriver.texts(target).get(0).startsWith("शिवपुर "));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        assertEquals("9000000002", prefs.getString("adminmobile", null));
        assertEquals("5678", prefs.getString("userpin", null));
        assertEquals("2", prefs.getString("admindistrictid", null));
        assertEquals("admin", prefs.getString("usertype", null));
    }

    @Test
    public void wrongOtpAndTheOtherModesAccountAreTold() {
        Admin_ForgotPinActivity forgot = open(R.id.resetPin);
        askOtp(forgot, "9000000001");
        assertTrue(AppDriver.await(() -> forgot.otpLayout.getVisibility() == View.VISIBLE));
        String otp = StandInServer.lastOtp("9000000001");
        // Picks a code that is certain to differ from the issued one.
        forgot.otpEdit.setText(otp.equals("1111") ? "2222" : "1111");
        forgot.findViewById(R.id.btn_verify).performClick();
        assertTrue(AppDriver.texts(forgot).contains("अमान्य OTP, कृपया सही OTP दर्ज करें"));
        assertNull(Shadows.shadowOf(forgot).getNextStartedActivity());

        // In reset mode, an account without a PIN is told to create one.
        Admin_ForgotPinActivity noPinYet = open(R.id.resetPin);
        askOtp(noPinYet, "9000000002");
        assertTrue(AppDriver.await(() -> AppDriver.texts(noPinYet).contains("अपने पिन बनाया नहीं हे! कृपया पिन बनाएं!")));

        // In create mode, an account that already has a PIN is told to log in, and the OTP layout
        // stays hidden.
        Admin_ForgotPinActivity hasPin = open(R.id.loginClick);
        askOtp(hasPin, "9000000001");
        assertTrue(AppDriver.await(() -> AppDriver.texts(hasPin).contains("आपका पिन पहले से ही दर्ज हे! कृपिय लॉगिन करे.")));
        assertEquals(View.GONE, hasPin.otpLayout.getVisibility());
    }

    @Test
    public void offlineRetryChecksTheNumberAgainAndAReplyWithoutAPinFreesTheScreen() {
        // Each case gives the mode button, the mobile and the expected message. Submitting offline
        // brings up a snackbar; tapping its action once online checks the number again and shows
        // the message, and no OTP is issued.
        Object[][] cases = {{R.id.loginClick, "9000000001", "आपका पिन पहले से ही दर्ज हे! कृपिय लॉगिन करे."},
                {R.id.resetPin, "9000000002", "अपने पिन बनाया नहीं हे! कृपया पिन बनाएं!"}};
        for (Object[] c : cases) {
            Admin_ForgotPinActivity screen = open((Integer) c[0]);
            AppDriver.online(false);
            askOtp(screen, (String) c[1]);
            AppDriver.online(true);
            assertTrue(AppDriver.await(() -> screen.findViewById(android.support.design.R.id.snackbar_action) != null));
            screen.findViewById(android.support.design.R.id.snackbar_action).performClick();
            assertTrue(AppDriver.await(() -> AppDriver.texts(screen).contains(c[2])));
            assertNull("no OTP before the number is checked", StandInServer.lastOtp((String) c[1]));
        }

        Admin_ForgotPinActivity screen = open(R.id.loginClick);
        // Calls the callbacks of both tasks directly with a reply that has only districtid. Each
        // callback must still dismiss the shared progress dialog.
        Admin_ForgotPinActivity.LoginPinTask check = screen.new LoginPinTask();
        check.onPreExecute();
        check.onPostExecute("{\"districtid\":\"2\"}");
        assertFalse(screen.progressDialog.isShowing());
        Admin_ForgotPinActivity.ResetPinTask reset = screen.new ResetPinTask();
        reset.onPreExecute();
        reset.onPostExecute("{\"districtid\":\"2\"}");
        assertFalse(screen.progressDialog.isShowing());
    }
}
