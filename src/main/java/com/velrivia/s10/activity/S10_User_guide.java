/*
 * Shows the bundled user guide. onCreate sets up the toolbar, shows the spinner and hides the
 * WebView, then reads S10Userguide.html from assets through readStream as UTF-8 text. It loads the
 * page with JavaScript and DOM storage enabled, using the asset folder as base so relative links
 * and images resolve to other bundled assets. An S10UserGuideWebViewClient built with this
 * activity is attached after loading, and failures are only printed.
 */
package com.velrivia.s10.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.velrivia.s10.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class S10_User_guide extends AppCompatActivity {

    String tag = S10_User_guide.class.getSimpleName();

    WebView webView;

    ProgressBar progressBar;

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then decodes the bytes as
     * UTF-8. Any exception returns an empty string, which loads a blank page.
     */
    private static String readStream(InputStream is) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];

            while (true) {
                int i = is.read(buffer);
                if (i == -1)
                    break;
                bo.write(buffer, 0, i);
                buffer = new byte[1024];
            }
            return new String(bo.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userguide);
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            progressBar = (ProgressBar) findViewById(R.id.progressShow);
            webView = (WebView) findViewById(R.id.loadHtml);
            // Spinner shown and page hidden at start; this method does not reverse that.
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            WebSettings webSettings = webView.getSettings();
            if (webSettings != null) {
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDisplayZoomControls(true);
                webSettings.setLoadsImagesAutomatically(true);
            }

            String file = "S10Userguide.html";
            if (!TextUtils.isEmpty(file)) {

                AssetManager am = getBaseContext().getAssets();
                InputStream inputStream = null;
                try {
                    // A missing asset throws IOException, which is caught below and leaves the
                    // WebView empty.
                    inputStream = am.open(file, AssetManager.ACCESS_BUFFER);
                    String html = readStream(inputStream);
                    inputStream.close();
                    // With this base, a reference like img/a.png in the HTML is read from the img
                    // folder inside the assets.
                    final String base_url = "file:///android_asset/";
                    String mimeType = "text/html";
                    webView.loadDataWithBaseURL(base_url, html, mimeType, "utf-8", null);
                    webView.setWebViewClient(new S10UserGuideWebViewClient(this));
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            // Catches anything else, such as a missing view, so onCreate never throws.
            e.printStackTrace();
        }
    }
}
