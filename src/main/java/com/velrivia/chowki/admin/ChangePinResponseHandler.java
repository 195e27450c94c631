/*
 * Handles the JSON response of the PIN-change request for ChangePinActivity and always dismisses
 * the progress dialog it was given. A failure shows a toast. A success reads "resultModel", stores
 * its "OTP" in the activity and moves the screen to the OTP step. An unusable result shows a
 * snackbar whose action retries by clicking verifyButton.
 */
package com.velrivia.chowki.admin;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.support.design.widget.Snackbar;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

class ChangePinResponseHandler extends JsonHttpResponseHandler {
    final ChangePinActivity activity;
    final ProgressDialog dialog;

    ChangePinResponseHandler(ChangePinActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        // Only the failure overload with a raw string body is overridden; the other failure
        // overloads keep the base handler's behaviour. The catch prints any exception from the
        // toast or the dismissal instead of letting it propagate.
        super.onFailure(statusCode, headers, responseBody, error);
        try {
            UiHelper.showToast(activity, "   कृपया पुन: प्रयास करें  ");
            if (dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        DebugLog.log("TAG", "success");
        try {
            if (dialog.isShowing())
                dialog.dismiss();
            // getJSONObject throws JSONException when the key is missing or is not an object. That
            // exception reaches the outer catch, so the dialog is already gone and no snackbar
            // appears.
            JSONObject resultModel = response.getJSONObject("resultModel");
            Snackbar snackbar;
            if (resultModel != null && !resultModel.toString().isEmpty()) {

                if (activity.isValidJson(resultModel.toString())) {
                    try {
                        // The OTP is stored before showOtpStep is called. The return skips the
                        // snackbar. A missing "OTP" key is printed and also returns without a
                        // snackbar.
                        activity.expectedOtp = resultModel.getString("OTP");
                        activity.showOtpStep();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    // snackbar is assigned once on each path so the retry lambda can capture it.
                    // The action dismisses the snackbar and clicks verifyButton to send the
                    // request again.
                    snackbar = Snackbar.make(activity.mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG);
                    snackbar.setAction("  पुन: प्रयास ", view -> {
                        snackbar.dismiss();
                        activity.verifyButton.performClick();
                    });
                    snackbar.setActionTextColor(Color.GREEN);
                }
            } else {
                snackbar = Snackbar.make(activity.mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG);
                snackbar.setAction("  पुन: प्रयास ", view -> {
                    snackbar.dismiss();
                    activity.verifyButton.performClick();
                });
                snackbar.setActionTextColor(Color.GREEN);

            }
            snackbar.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
