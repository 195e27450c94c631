/*
 * Tests how a signed-in user changes the PIN. The new PIN is typed twice, and the create press
 * makes the server issue an OTP and reveals the OTP layout. The verify press with the OTP last
 * issued for that mobile stores the PIN both on the server and in the MyPref preferences.
 * Mismatched PINs and a wrong OTP must leave the server's PIN at its original 4321.
 */
package com.velrivia.s10.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.R;
import com.velrivia.s10.S10TestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stub.server.StandInServer;

@RunWith(S10TestRunner.class)
public class ChangePinActivity_UserTest {

    @Before
    public void fresh() {
        AppDriver.freshServer();
        AppDriver.freshApp();
    }

    /**
     * Signs in through the real login screen with UserLoginTest's helper, so the home is the
     * activity the login starts.
     */
    private static Home_User_Activity signedInHome() {
        UserLogin login = AppDriver.start(UserLogin.class);
        UserLoginTest.typeLogin(login, "9000000003", "4321");
        return (Home_User_Activity) AppDriver.next(login);
    }

    @Test
    public void signedInUserChangesThePinFromTheDrawer() {
        Home_User_Activity home = signedInHome();
        NavigationView drawer = home.findViewById(R.id.nav_dashboard);
        drawer.getMenu().performIdentifierAction(R.id.action_change_pin, 0);
        ChangePinActivity_User change = (ChangePinActivity_User) AppDriver.next(home);

        change.pinField.setText("1357");
        change.confirmPinField.setText("1357");
        change.createButton.performClick();
        // Creating the PIN waits on a server reply, so the test polls until the OTP layout is
        // visible instead of checking at once.
        assertTrue(AppDriver.await(() -> change.otpLayout.getVisibility() == View.VISIBLE));
        change.otpField.setText(StandInServer.lastOtp("9000000003"));
        change.verifyButton.performClick();

        assertTrue(AppDriver.await(() -> change.successLayout.getVisibility() == View.VISIBLE));
        assertEquals("1357", StandInServer.pin("9000000003"));
        assertEquals("1357", RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("userpin", null));
    }

    @Test
    public void unmatchedPinsAndAWrongOtpChangeNothing() {
        signedInHome();
        // Opened directly instead of from the drawer; the sign-in just before it leaves a user
        // logged in.
        ChangePinActivity_User change = AppDriver.start(ChangePinActivity_User.class);
        change.pinField.setText("1357");
        change.confirmPinField.setText("1358");
        change.createButton.performClick();
        assertTrue(AppDriver.texts(change).contains("पिन मेल नहीं खाता, कृपया पिन फिर से दर्ज करें"));
        // The mismatch is caught before any request, so the OTP layout stays gone.
        assertEquals(View.GONE, change.otpLayout.getVisibility());

        change.confirmPinField.setText("1357");
        change.createButton.performClick();
        assertTrue(AppDriver.await(() -> change.otpLayout.getVisibility() == View.VISIBLE));
        // Picks a code that never equals the issued one: if the server sent 1000 the test types
        // 1001, otherwise 1000.
        change.otpField.setText(StandInServer.lastOtp("9000000003").equals("1000") ? "1001" : "1000");
        change.verifyButton.performClick();
        assertTrue(AppDriver.texts(change).contains("अमान्य OTP, कृपया सही OTP दर्ज करें"));
        assertEquals("4321", StandInServer.pin("9000000003"));
    }
}
