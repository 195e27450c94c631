/*
 * Drives the OTP screen with incoming text messages. Each message is packed into a raw PDU and
 * broadcast as the system's SMS-received intent, and the main looper is drained so the app's
 * receiver runs before the checks. Only the message the app recognises as its own should reach the
 * four digit boxes and the et_pin field. Submitting after that moves on to the user home.
 */
package com.velrivia.s10.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.R;
import com.velrivia.s10.S10TestRunner;
import com.velrivia.s10.user.Home_User_Activity;
import com.velrivia.s10.user.UserOTP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** An OTP text message that fills the open OTP screen's code. */
@RunWith(S10TestRunner.class)
public class SmsReceiverTest {

    @Before
    public void server() {
        AppDriver.freshServer();
        AppDriver.freshApp();
    }

    /** A received text message (GSM SMS-DELIVER, UCS-2 text) as the system broadcasts it. */
    private static void receiveSms(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // UCS-2 text is big-endian 16-bit units, so each character of these ASCII messages becomes
        // two bytes, and the length byte closing the header counts bytes: "S10 OTP 4821" has 12
        // characters and gives 24.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // No service centre; SMS-DELIVER; sender +919812345678; protocol 0; UCS-2; time stamp.
        pdu.writeBytes(new byte[] {0x00, 0x04, 0x0C, (byte) 0x91, 0x19, (byte) 0x89, 0x21, 0x43, 0x65, (byte) 0x87,
                0x00, 0x08, 0x62, 0x21, 0x41, 0x21, 0x43, 0x65, 0x00, (byte) body.length});
        pdu.writeBytes(body);
        // The pdus extra holds one byte array per message part, and the 3gpp format tells the
        // platform how to parse it.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Broadcast delivery is queued on the main looper, so idling it lets the receiver and any
        // view update finish before the caller reads the fields.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins the four single-digit boxes in order; empty boxes add nothing, so an untouched screen
     * yields "".
     */
    private static String code(UserOTP screen) {
        StringBuilder code = new StringBuilder();
        for (int id : new int[] {R.id.et_pin_first, R.id.et_pin_second, R.id.et_pin_third, R.id.et_pin_forth}) {
            code.append(((TextView) screen.findViewById(id)).getText());
        }
        return code.toString();
    }

    @Test
    public void anS10MessageFillsTheOtpScreensCode() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserOTP.class)
                .putExtra("OTP", "4821").putExtra("MOBILE_NO", "9000000003");
        UserOTP screen = AppDriver.start(UserOTP.class, intent);

        // A message in other wording that also carries a four-digit number must leave every box
        // empty.
        receiveSms("Your bank code is 7777");
        assertEquals("", code(screen));

        receiveSms("S10 OTP 4821");
        assertEquals("4821", code(screen));
        // The same code must also appear in et_pin, and submitting it with the OTP 4821 passed in
        // the intent leads to Home_User_Activity.
        assertEquals("4821", ((TextView) screen.findViewById(R.id.et_pin)).getText().toString());
        screen.findViewById(R.id.submit_btn).performClick();
        assertEquals(Home_User_Activity.class, AppDriver.next(screen).getClass());
    }
}
