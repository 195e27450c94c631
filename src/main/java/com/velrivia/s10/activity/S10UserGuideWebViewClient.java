/*
 * Runs the user guide screen's WebView the same way. Each finished page load hides the progress
 * bar and reveals the WebView. Load errors go to the debug log and a brief toast, and clicked
 * links load in place.
 */
package com.velrivia.s10.activity;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velrivia.s10.utils.DebugLog;

class S10UserGuideWebViewClient extends WebViewClient {

            final S10_User_guide activity;

            S10UserGuideWebViewClient(S10_User_guide activity) {
                this.activity = activity;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs after every finished load, including pages reached through clicks, so
                // the progress bar stays hidden from then on.
                activity.progressBar.setVisibility(View.GONE);
                activity.webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DebugLog.log(activity.tag, "Error: " + description);
                Toast.makeText(activity, "Page Load Error" + description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(activity.tag, "Processing webview url click...");
                // Returning true after loading the URL here keeps the user inside the guide's
                // WebView.
                view.loadUrl(url);
                return true;
            }
        }
