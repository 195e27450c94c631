/*
 * Checks the role screen, whose two buttons open the user and admin logins. A sign-in flag already
 * saved in the MyPref preferences sends the screen straight to the matching home screen and
 * finishes it.
 */
package com.velrivia.s10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.velrivia.chowki.admin.AdminLogin;
import com.velrivia.chowki.admin.Home_Admin_Activity;
import com.velrivia.s10.AppDriver;
import com.velrivia.s10.R;
import com.velrivia.s10.S10TestRunner;
import com.velrivia.s10.user.Home_User_Activity;
import com.velrivia.s10.user.UserLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(S10TestRunner.class)
public class UserOrLoginActivityTest {

    @Before
    public void fresh() {
        AppDriver.freshServer();
        AppDriver.freshApp();
    }

    @Test
    public void userAndAdminButtonsOpenTheirLogins() {
        Activity role = AppDriver.start(UserOrLoginActivity.class);

        role.findViewById(R.id.user).performClick();
        // next picks up the activity the click started, and the role screen stays in use for the
        // second click.
        Activity user = AppDriver.next(role);
        role.findViewById(R.id.admin).performClick();
        Activity admin = AppDriver.next(role);

        assertEquals(UserLogin.class, user.getClass());
        assertTrue(AppDriver.texts(user).contains("यूजर लॉगिन"));
        assertEquals(AdminLogin.class, admin.getClass());
    }

    @Test
    public void signedInUserOrAdminGoesStraightHome() {
        // commit writes before it returns, so the flag is in place before the activity starts.
        prefs().edit().putBoolean("isUserlogin", true).commit();
        Activity role = AppDriver.start(UserOrLoginActivity.class);
        assertEquals(Home_User_Activity.class.getName(), shadowOf(role).getNextStartedActivity().getComponent().getClassName());
        assertTrue(role.isFinishing());

        // The admin flag wins when both are set.
        prefs().edit().putBoolean("admin", true).commit();
        role = AppDriver.start(UserOrLoginActivity.class);
        assertEquals(Home_Admin_Activity.class.getName(), shadowOf(role).getNextStartedActivity().getComponent().getClassName());
        assertTrue(role.isFinishing());
    }

    /**
     * These are the preferences that hold the sign-in flags the role screen acts on.
     */
    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }
}
