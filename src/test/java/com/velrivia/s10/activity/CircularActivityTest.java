/*
 * Opens the circulars, user guide and about screens and checks what each one shows. On the two
 * WebView screens the page-finished callback is fired by hand, so the loading state can be checked
 * both before and after it.
 */
package com.velrivia.s10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.R;
import com.velrivia.s10.S10TestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView;

@RunWith(S10TestRunner.class)
public class CircularActivityTest {

    /** The page the screen put in its WebView, once the WebView reports it loaded. */
    private static ShadowWebView.LoadDataWithBaseURL shownPage(android.app.Activity screen) {
        WebView web = screen.findViewById(R.id.loadHtml);
        assertEquals(View.GONE, web.getVisibility());
        // Robolectric's WebView renders nothing and reports nothing back, so the screen's own
        // client is told that the page finished.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.progressShow).getVisibility());
        return shadowOf(web).getLastLoadDataWithBaseURL();
    }

    @Test
    public void circularsUserGuideAndAboutShowTheirPages() {
        ShadowWebView.LoadDataWithBaseURL circulars = shownPage(AppDriver.start(Circular_Activity.class));
        assertTrue(circulars.data.contains("<h2>परिपत्र (Circulars)</h2>"));

        ShadowWebView.LoadDataWithBaseURL guide = shownPage(AppDriver.start(S10_User_guide.class));
        assertTrue(guide.data.contains("S10 का उपयोग कैसे करें (User Guide)"));
        // The guide's HTML is loaded against the app's asset folder, so any relative references in
        // it point into the bundled assets.
        assertEquals("file:///android_asset/", guide.baseUrl);

        AboutUs about = AppDriver.start(AboutUs.class);
        assertEquals("हमारे बारे में", about.getSupportActionBar().getTitle());
        assertTrue(AppDriver.texts(about).stream().anyMatch(t -> t.startsWith("S10 ऐप पुलिस कर्मियों को")));
    }
}
