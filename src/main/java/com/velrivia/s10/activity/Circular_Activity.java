/*
 * Shows a bundled HTML page. onCreate sets up the toolbar, shows the spinner and hides the
 * WebView. It then reads index.html from the app assets through readStream into a UTF-8 string and
 * loads it into the WebView with JavaScript and DOM storage on. A CircularWebViewClient built with
 * this activity is attached after the load call, and failures are only printed.
 */
package com.velrivia.s10.activity;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.velrivia.s10.R;
import com.velrivia.s10.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Circular_Activity extends BaseActivity {

    String tag = Circular_Activity.class.getSimpleName();

    WebView webView;

    ProgressBar progressBar;

    /**
     * Reads the stream in 1024-byte chunks until read returns -1, then decodes all bytes as UTF-8.
     * Any exception yields an empty string, so the caller never sees a read error, only a blank
     * page.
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

    /**
     * JavaScript is enabled on the WebView below, so the lint warning for it is silenced.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circuler_acivity);
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            progressBar = (ProgressBar) findViewById(R.id.progressShow);
            webView = (WebView) findViewById(R.id.loadHtml);
            // Starts with the spinner showing and the page hidden; nothing in this method swaps
            // them back.
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            WebSettings webSettings = webView.getSettings();
            if (webSettings != null) {
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDisplayZoomControls(true);
                webSettings.setLoadsImagesAutomatically(true);
            }

            String file = "index.html";
            if (!TextUtils.isEmpty(file)) {

                AssetManager am = getBaseContext().getAssets();
                InputStream inputStream = null;
                try {
                    // ACCESS_BUFFER asks the asset manager for fast in-memory access. A missing
                    // index.html throws IOException, which is caught just below, and nothing is
                    // loaded.
                    inputStream = am.open(file, AssetManager.ACCESS_BUFFER);
                    String html = readStream(inputStream);
                    inputStream.close();
                    // An empty base URL, unlike the user guide screen, which uses the asset folder
                    // as base for relative references.
                    final String base_url = "";
                    String mimeType = "text/html";
                    webView.loadDataWithBaseURL(base_url, html, mimeType, "utf-8", null);
                    // The client is given this activity and is attached after the load call.
                    webView.setWebViewClient(new CircularWebViewClient(this));
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
