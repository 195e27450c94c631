package com.velrivia.s10.user;

import android.support.design.widget.Snackbar;

import b.d.a.a.t;

import c.a.a.a.e_2;

import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

class OtpRequestCallback extends t {

    final User_ForgotPinActivity activity;
    final boolean showSentMessage;

    OtpRequestCallback(User_ForgotPinActivity activity, boolean showSentMessage) {
        this.activity = activity;
        this.showSentMessage = showSentMessage;
    }

    @Override
    public void a(int statusCode, e_2[] args0, String args1, Throwable args2) {
        super.a(statusCode, args0, args1, args2);
        UiHelper.showToast(activity,"   कृपया पुन: प्रयास करें  ");
        activity.hasSmsPermission();
    }

    @Override
    public void a(int statusCode, e_2[] headers, JSONObject response) {
        super.a(statusCode, headers, response);
        String failedMsg = " कुछ गलत हो गया। कृपया पुन: प्रयास करें";

        try {
            DebugLog.log("TAG", "success" + response.toString());
            JSONObject otpObj = response.getJSONObject("resultModel");
            if (otpObj != null && !otpObj.toString().isEmpty()) {
                if (activity.isValidResponse(otpObj.toString())) {
                    try {
                        JSONObject mobile = otpObj;
                        activity.serverOtp = mobile.getString("OTP");
                        DebugLog.log("OTP IS : ", activity.serverOtp + "");
                        activity.otpShown = true;
                        activity.showOtpLayout();
                        if (showSentMessage) {
                            UiHelper.showToast(activity,"  आपके नंबर पर OTP भेज दी गयी है| ");
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(activity.mainLayout, failedMsg, (Snackbar.LENGTH_LONG));
                    snackbar.setAction("  पुन: प्रयास ", v -> {
                        snackbar.c();
                        activity.submitButton.performClick();
                    });
                    snackbar.e(android.graphics.Color.GREEN);
                    snackbar.l();
                }
            } else {
                Snackbar snackbar = Snackbar.make(activity.mainLayout, failedMsg, (Snackbar.LENGTH_LONG));
                snackbar.setAction("  पुन: प्रयास ", v -> {
                    snackbar.c();
                    activity.submitButton.performClick();
                });
                snackbar.e(android.graphics.Color.GREEN);
                snackbar.l();
            }
            activity.hasSmsPermission();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
