/*
 * Runs the circular screen's WebView. When a page finishes, it hides the activity's progress bar
 * and shows the WebView. A load error is logged under the activity's tag and shown in a short
 * toast. Link clicks stay inside the same view.
 */
package com.velrivia.s10.activity;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velrivia.s10.utils.DebugLog;

class CircularWebViewClient extends WebViewClient{

            final Circular_Activity activity;

            CircularWebViewClient(Circular_Activity activity) {
                this.activity = activity;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                activity.progressBar.setVisibility(View.GONE);
                activity.webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DebugLog.log(activity.tag, "Error: "+ description);
                Toast.makeText(activity, "Page Load Error"+ description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(activity.tag,"Processing webview url click...");
                // Loading the URL here and returning true keeps the clicked link in this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        }
