/*
 * Starts the support screen and clicks its phone numbers and manual links, checking the dial and
 * PDF view intents each one starts. It also checks the toast shown when no activity can open a
 * PDF.
 */
package com.velrivia.s10.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.R;
import com.velrivia.s10.S10TestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(S10TestRunner.class)
public class SupportScreenTest {

    @Test
    public void supportDialsAndOpensTheManuals() {
        Support_Screen support = AppDriver.start(Support_Screen.class);

        support.findViewById(R.id.mobilePhoneNo).performClick();
        Intent dial = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + support.getString(R.string.mobile_number), dial.getDataString());
        support.findViewById(R.id.localPhoneNo).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(support).getNextStartedActivity().getAction());

        // These are parallel arrays: link i must open the manual URL held in string resource i.
        int[] links = {R.id.link1, R.id.link2, R.id.link3};
        int[] manuals = {R.string.linkWebManual, R.string.linkAdminManual, R.string.linkUserManual};
        for (int i = 0; i < links.length; i++) {
            support.findViewById(links[i]).performClick();
            Intent pdf = shadowOf(support).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, pdf.getAction());
            assertEquals("application/pdf", pdf.getType());
            assertEquals(support.getString(manuals[i]), pdf.getDataString());
        }

        // With no PDF viewer on the device it says so instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        support.findViewById(R.id.link3).performClick();
        assertEquals("Pdf Viewer Not Found", ShadowToast.getTextOfLatestToast());
    }
}
