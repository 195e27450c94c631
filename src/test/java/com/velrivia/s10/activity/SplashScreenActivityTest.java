/*
 * Starts the splash screen against a fresh server and checks where it goes next. It moves on to
 * the role screen, or, when the store version set in the standin.storeVersion system property is
 * newer, shows an update dialog whose button opens the store listing.
 */
package com.velrivia.s10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.S10TestRunner;
import com.velrivia.s10.dialog.MessageDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(S10TestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void server() {
        AppDriver.freshServer();
    }

    @After
    public void storeVersion() {
        // System properties last for the whole JVM, so the version is cleared here to keep it from
        // carrying into the next test.
        System.clearProperty("standin.storeVersion");
    }

    @Test
    public void splashMovesOnToTheRoleScreen() {
        Activity role = AppDriver.next(AppDriver.start(SplashScreenActivity.class));

        assertEquals(UserOrLoginActivity.class, role.getClass());
        assertTrue(AppDriver.texts(role).contains("यूजर लॉगिन"));
        assertTrue(AppDriver.texts(role).contains("एडमिन लॉगिन"));
    }

    @Test
    public void aLowerStoreVersionWithMorePartsOffersNoUpdate() {
        // This version has three parts but is lower, so having more parts must not make it count
        // as newer.
        System.setProperty("standin.storeVersion", "0.9.1");

        assertEquals(UserOrLoginActivity.class, AppDriver.next(AppDriver.start(SplashScreenActivity.class)).getClass());
    }

    @Test
    public void aNewerStoreVersionOffersTheUpdateInstead() {
        System.setProperty("standin.storeVersion", "1.1");
        SplashScreenActivity splash = AppDriver.start(SplashScreenActivity.class);

        // The dialog appears only once the version check has answered, hence the wait.
        assertTrue(AppDriver.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog));
        assertTrue(AppDriver.dialogTexts().contains("अपडेट उपलब्ध है"));
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "अपडेट करें").performClick();

        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=com.velrivia.s10", store.getDataString());
        // Five seconds later nothing else has been started: while the update is on offer, the
        // splash does not move on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Searches the view tree depth-first for the first Button whose text matches exactly,
     * returning null when none does.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
