/*
 * Handles the server's reply to an OTP request for User_ForgotPinActivity, writing straight into
 * the activity's fields. A reply with a present, valid resultModel stores its OTP in serverOtp,
 * sets otpShown and shows the OTP entry layout. Any other reply shows a snackbar whose retry
 * action clicks submitButton to send the request again. A network failure shows a retry toast and
 * dismisses the progress indicator.
 */
package com.velrivia.s10.user;

import android.support.design.widget.Snackbar;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

class OtpRequestCallback extends JsonHttpResponseHandler {

    final User_ForgotPinActivity activity;
    /**
     * When true, a toast confirms after a successful reply that the OTP was sent.
     */
    final boolean showSentMessage;

    OtpRequestCallback(User_ForgotPinActivity activity, boolean showSentMessage) {
        this.activity = activity;
        this.showSentMessage = showSentMessage;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        UiHelper.showToast(activity,"   कृपया पुन: प्रयास करें  ");
        activity.dismissProgress();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        String failedMsg = " कुछ गलत हो गया। कृपया पुन: प्रयास करें";

        try {
            DebugLog.log("TAG", "success" + response.toString());
            // A missing or JSON-null resultModel becomes null here and takes the retry-snackbar
            // path.
            JSONObject otpObj = response.isNull("resultModel") ? null : response.getJSONObject("resultModel");
            if (otpObj != null && !otpObj.toString().isEmpty()) {
                if (activity.isValidJson(otpObj.toString())) {
                    try {
                        activity.serverOtp = otpObj.getString("OTP");
                        DebugLog.log("OTP IS : ", activity.serverOtp + "");
                        activity.otpShown = true;
                        activity.showOtpLayout();
                        if (showSentMessage) {
                            UiHelper.showToast(activity,"  आपके नंबर पर OTP भेज दी गयी है| ");
                        }
                        // Returns early, so on success dismissProgress below is not reached from
                        // here; it runs only after the snackbar paths.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(activity.mainLayout, failedMsg, Snackbar.LENGTH_LONG);
                    snackbar.setAction("  पुन: प्रयास ", v -> {
                        snackbar.dismiss();
                        // performClick re-runs the submit button's handler, repeating the whole
                        // request.
                        activity.submitButton.performClick();
                    });
                    snackbar.setActionTextColor(android.graphics.Color.GREEN);
                    snackbar.show();
                }
            } else {
                Snackbar snackbar = Snackbar.make(activity.mainLayout, failedMsg, Snackbar.LENGTH_LONG);
                snackbar.setAction("  पुन: प्रयास ", v -> {
                    snackbar.dismiss();
                    activity.submitButton.performClick();
                });
                snackbar.setActionTextColor(android.graphics.Color.GREEN);
                snackbar.show();
            }
            activity.dismissProgress();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
