/*
 * Covers changing the admin PIN from the home drawer. The new PIN is typed twice, sent to the
 * server and saved in the prefs, and the success layout's button leads back to the admin home. The
 * change goes ahead only when both entries match and READ_SMS is granted; otherwise the screen
 * shows a message, the server keeps the old PIN and the form stays visible.
 */
package com.velrivia.chowki.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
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
public class ChangePinActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDevice() {
        AppDriver.freshServer();
        AppDriver.freshApp();
    }

    /** Signed in as the admin with PIN 1234, the drawer's change-PIN entry. */
    private static ChangePinActivity openFromDrawer() {
        // The seeded admin signs in with PIN 1234, which the second test expects the server to
        // still hold.
        Activity home = AppDriver.signInAsAdmin("9000000001", "1234");
        ((NavigationView) home.findViewById(R.id.nav_dashboard)).getMenu().performIdentifierAction(R.id.action_change_pin, 0);
        return (ChangePinActivity) AppDriver.next(home);
    }

    private static void enter(ChangePinActivity screen, String pin, String again) {
        screen.pinField.setText(pin);
        screen.confirmPinField.setText(again);
        screen.createButton.performClick();
    }

    @Test
    public void newPinTwiceChangesItOnTheServerAndOnTheDevice() {
        // READ_SMS is granted before the screen opens; the second test shows that without it the
        // change does not go ahead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        ChangePinActivity change = openFromDrawer();

        enter(change, "8642", "8642");

        // The success layout appears only after the server reply, so the test waits for it before
        // checking the new PIN on both sides.
        assertTrue(AppDriver.await(() -> change.successLayout.getVisibility() == View.VISIBLE));
        assertTrue(AppDriver.texts(change).contains("\"8642\" आपका लॉगिन पिन है!"));
        assertEquals("8642", StandInServer.pin("9000000001"));
        assertEquals("8642", app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("userpin", null));
        change.loginButton.performClick();
        assertEquals(Home_Admin_Activity.class, AppDriver.next(change).getClass());
    }

    @Test
    public void mismatchAndMissingSmsPermissionChangeNothing() {
        ChangePinActivity change = openFromDrawer();

        // Entries that differ are refused with a message on the screen before anything is sent.
        enter(change, "8642", "8643");
        assertTrue(AppDriver.texts(change).contains("पिन मेल नहीं खाता, कृपया पिन फिर से दर्ज करें"));

        // Matching entries without the SMS permission show the permission message. The server PIN
        // stays 1234 and the create-PIN form remains visible.
        enter(change, "8642", "8642");
        assertTrue(AppDriver.await(() -> AppDriver.texts(change).contains("SMS पढ़ने की अनुमति आवश्यक है")));
        assertEquals("1234", StandInServer.pin("9000000001"));
        assertEquals(View.VISIBLE, change.createPinLayout.getVisibility());
    }
}
