package com.velrivia.chowki.admin;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.support.design.widget.Snackbar;

import b.d.a.a.t;

import c.a.a.a.e_2;

import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

class ChangePinResponseHandler extends t {
    final ChangePinActivity activity;
    final ProgressDialog dialog;

    ChangePinResponseHandler(ChangePinActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void a(int statusCode, e_2[] headers, String responseBody, Throwable error) {
        super.a(statusCode, headers, responseBody, error);
        try {
            UiHelper.showToast(activity, "   कृपया पुन: प्रयास करें  ");
            if (dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void a(int statusCode, e_2[] headers, JSONObject timeline) {
        super.a(statusCode, headers, timeline);
        DebugLog.log("TAG", "success");
        try {
            if (dialog.isShowing())
                dialog.dismiss();
            JSONObject resultModel = timeline.getJSONObject("resultModel");
            Snackbar snackbar;
            if (resultModel != null && !resultModel.toString().isEmpty()) {

                if (activity.isValidResponse(resultModel.toString())) {
                    try {
                        activity.expectedOtp = resultModel.getString("OTP");
                        activity.showOtpStep();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    snackbar = Snackbar.make(activity.mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG);
                    Snackbar retrySnackbar = snackbar;
                    snackbar.setAction("  पुन: प्रयास ", view -> {
                        retrySnackbar.c();
                        activity.verifyButton.performClick();
                    });
                    snackbar.e(Color.GREEN);
                }
            } else {
                snackbar = Snackbar.make(activity.mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG);
                Snackbar retrySnackbar = snackbar;
                snackbar.setAction("  पुन: प्रयास ", view -> {
                    retrySnackbar.c();
                    activity.verifyButton.performClick();
                });
                snackbar.e(Color.GREEN);

            }
            snackbar.l();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
