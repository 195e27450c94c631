package com.velrivia.s10.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.R;
import com.velrivia.s10.S10TestRunner;
import com.velrivia.s10.activity.UserOrLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stub.server.StandInServer;

@RunWith(S10TestRunner.class)
public class User_ForgotPinActivityTest {

    @Before
    public void fresh() {
        AppDriver.freshServer();
        AppDriver.freshApp();
    }

    /** Types the mobile, asks for the OTP and types the OTP the server gave. */
    private static void passOtp(User_ForgotPinActivity forgot, String mobile) {
        forgot.mobileInput.setText(mobile);
        forgot.submitButton.performClick();
        assertTrue(AppDriver.await(() -> forgot.otpLayout.getVisibility() == View.VISIBLE));
        forgot.otpInput.setText(StandInServer.lastOtp(mobile));
        forgot.findViewById(R.id.btn_verify).performClick();
    }

    private static void typePins(Activity screen, String pin, String confirm) {
        ((TextView) screen.findViewById(R.id.et_pin)).setText(pin);
        ((TextView) screen.findViewById(R.id.et_confirm_pin)).setText(confirm);
        screen.findViewById(R.id.btn_create).performClick();
    }

    @Test
    public void forgottenPinIsResetAfterTheOtp() {
        UserLogin login = AppDriver.start(UserLogin.class);
        login.findViewById(R.id.resetPin).performClick();
        User_ForgotPinActivity forgot = (User_ForgotPinActivity) AppDriver.next(login);
        passOtp(forgot, "9000000003");
        User_ResetPinActivity reset = (User_ResetPinActivity) AppDriver.next(forgot);

        typePins(reset, "5678", "5678");
        assertTrue(AppDriver.await(() -> reset.pinSuccessLayout.getVisibility() == View.VISIBLE));
        assertEquals("5678", StandInServer.pin("9000000003"));

        reset.loginButton.performClick();
        UserOrLoginActivity role = (UserOrLoginActivity) AppDriver.next(reset);
        role.findViewById(R.id.user).performClick();
        UserLogin again = (UserLogin) AppDriver.next(role);
        UserLoginTest.typeLogin(again, "9000000003", "4321");
        assertTrue(AppDriver.await(() -> again.pinError.getVisibility() == View.VISIBLE));
        UserLoginTest.typeLogin(again, "9000000003", "5678");
        assertEquals(Home_User_Activity.class, AppDriver.next(again).getClass());
    }

    @Test
    public void userAddedByAnAdminCreatesAFirstPin() {
        UserLogin login = AppDriver.start(UserLogin.class);
        login.findViewById(R.id.loginClick).performClick();
        User_ForgotPinActivity forgot = (User_ForgotPinActivity) AppDriver.next(login);
        passOtp(forgot, "9000000004");
        User_CreateLoginPinActivity create = (User_CreateLoginPinActivity) AppDriver.next(forgot);

        typePins(create, "2468", "2468");
        assertTrue(AppDriver.await(() -> create.pinSuccessLayout.getVisibility() == View.VISIBLE));
        assertEquals("2468", StandInServer.pin("9000000004"));
        create.loginButton.performClick();
        assertEquals(Home_User_Activity.class, AppDriver.next(create).getClass());
        assertEquals("1", prefs().getString("admindistrictid", null));

        UserLogin again = AppDriver.start(UserLogin.class);
        UserLoginTest.typeLogin(again, "9000000004", "2468");
        assertEquals(Home_User_Activity.class, AppDriver.next(again).getClass());
    }

    @Test
    public void forgotAndFirstPinRefuseWhatDoesNotFit() {
        UserLogin login = AppDriver.start(UserLogin.class);
        login.findViewById(R.id.resetPin).performClick();
        User_ForgotPinActivity reset = (User_ForgotPinActivity) AppDriver.next(login);
        reset.mobileInput.setText("900000000");
        reset.submitButton.performClick();
        assertEquals("मोबाइल नंबर जोड़ें", reset.mobileInput.getError().toString());
        reset.mobileInput.setText("9000000004");
        reset.submitButton.performClick();
        assertTrue(AppDriver.await(() -> AppDriver.texts(reset).contains("अपने पिन बनाया नहीं हे! कृपया पिन बनाएं!")));

        reset.mobileInput.setText("9000000003");
        reset.submitButton.performClick();
        assertTrue(AppDriver.await(() -> reset.otpLayout.getVisibility() == View.VISIBLE));
        String otp = StandInServer.lastOtp("9000000003");
        reset.otpInput.setText(otp.equals("1000") ? "1001" : "1000");
        reset.findViewById(R.id.btn_verify).performClick();
        assertTrue(AppDriver.texts(reset).contains("अमान्य OTP, कृपया सही OTP दर्ज करें"));
        assertNull(shadowOf(reset).getNextStartedActivity());

        login.findViewById(R.id.loginClick).performClick();
        User_ForgotPinActivity first = (User_ForgotPinActivity) AppDriver.next(login);
        first.mobileInput.setText("9000000003");
        first.submitButton.performClick();
        assertTrue(AppDriver.await(() -> AppDriver.texts(first).contains("आपका पिन पहले से ही दर्ज से कृपिय लॉगिन करे.")));
        assertEquals(View.GONE, first.otpLayout.getVisibility());
    }

    @Test
    public void newPinsThatDoNotMatchAreRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), User_ResetPinActivity.class)
                .putExtra("MobileNumber", "9000000003").putExtra("usertype", "user");
        User_ResetPinActivity reset = AppDriver.start(User_ResetPinActivity.class, intent);
        typePins(reset, "5678", "5679");
        assertTrue(AppDriver.texts(reset).contains("पिन मेल नहीं खाता, कृपया पिन फिर से दर्ज करें"));

        intent = new Intent(RuntimeEnvironment.getApplication(), User_CreateLoginPinActivity.class)
                .putExtra("district", "1").putExtra("MobileNumber", "9000000004").putExtra("usertype", "user");
        User_CreateLoginPinActivity create = AppDriver.start(User_CreateLoginPinActivity.class, intent);
        typePins(create, "2468", "246");
        assertTrue(AppDriver.texts(create).contains("अमान्य पिन, कृपया वैध पिन दर्ज करें"));
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }
}
