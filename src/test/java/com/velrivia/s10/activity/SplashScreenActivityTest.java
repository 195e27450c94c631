package com.velrivia.s10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.S10TestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(S10TestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void server() {
        AppDriver.freshServer();
    }

    @Test
    public void splashMovesOnToTheRoleScreen() {
        Activity role = AppDriver.next(AppDriver.start(SplashScreenActivity.class));

        assertEquals(UserOrLoginActivity.class, role.getClass());
        assertTrue(AppDriver.texts(role).contains("यूजर लॉगिन"));
        assertTrue(AppDriver.texts(role).contains("एडमिन लॉगिन"));
    }
}
