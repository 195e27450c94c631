package com.velrivia.s10.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.R;
import com.velrivia.s10.S10TestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.SocketTimeoutException;

import stub.server.StandInServer;

@RunWith(S10TestRunner.class)
public class UserOTPTest {

    @Before
    public void fresh() {
        AppDriver.freshServer();
        AppDriver.freshApp();
    }

    @Test
    public void resentOtpIsAskedForAndOnlyTheRightOneSignsIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserOTP.class)
                .putExtra("OTP", "1111").putExtra("MOBILE_NO", "9000000003");
        UserOTP screen = AppDriver.start(UserOTP.class, intent);

        // A resend that fails with no answer closes the wait and asks to try again.
        screen.showProgressDialog();
        new OtpResendCallback(screen).onFailure(0, null, (byte[]) null, new SocketTimeoutException());
        assertFalse(screen.processDialog.isShowing());
        assertEquals("कृपया पुन: प्रयास करें", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.resend_otp).performClick();
        assertTrue(AppDriver.await(() -> StandInServer.lastOtp("9000000003") != null && screen.otp.equals(StandInServer.lastOtp("9000000003"))));
        assertEquals("आपके नंबर पर OTP भेज दी गयी है|", ShadowToast.getTextOfLatestToast());

        screen.pinField.setText("1111");
        screen.findViewById(R.id.submit_btn).performClick();
        assertEquals("आपने गलत OTP भरा है | कृपया सही OTP भरे", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.pinField.setText(StandInServer.lastOtp("9000000003"));
        screen.findViewById(R.id.submit_btn).performClick();
        assertEquals(Home_User_Activity.class, AppDriver.next(screen).getClass());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("isUserlogin", false));
    }
}
