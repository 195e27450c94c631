/*
 * Receives the reply to an admin OTP request made from AdminOTP. A success whose resultModel holds
 * a usable OTP stores it in activity.otp and tells the user it was sent. The three failure forms
 * the library can deliver (string body, JSON array, JSON object) all show the same retry toast.
 * Each of these outcomes ends with activity.hideProgress().
 */
package com.velrivia.chowki.admin;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdminOtpResponseHandler extends JsonHttpResponseHandler {

    final AdminOTP activity;

    AdminOtpResponseHandler(AdminOTP activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        // The try block keeps an exception thrown by logging or by the toast from escaping the
        // callback.
        try {
            Log.v("TAG", "onFailure 2 " + responseString);
            Log.v("TAG", "onFailure 2 " + throwable.toString());
            UiHelper.showToast(activity, "   कृपया पुन: प्रयास करें  ");
            activity.hideProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        Log.v("TAG", "onFailure 3 " + errorResponse.toString());
        Log.v("TAG", "onFailure 3 " + throwable.toString());
        UiHelper.showToast(activity, "   कृपया पुन: प्रयास करें  ");
        activity.hideProgress();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        try {
            // errorResponse is only concatenated here, so a null body logs as "null".
            Log.v("TAG", "onFailure 1 " + errorResponse);
            UiHelper.showToast(activity, "   कृपया पुन: प्रयास करें  ");
            activity.hideProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        DebugLog.log("TAG", "onSuccess");
        try {
            JSONObject jsonObject = response.getJSONObject("resultModel");
            if (jsonObject != null) {
                String OTP = jsonObject.getString("OTP");
                // An OTP is accepted only when it is neither empty nor the text "null", which
                // getString returns for a JSON null value.
                if (OTP != null && !OTP.contentEquals("") && !OTP.contentEquals("null")) {
                    // Only this branch writes activity.otp; every other outcome leaves any earlier
                    // value in place.
                    activity.otp = OTP;
                    activity.hideProgress();
                    UiHelper.showToast(activity, "  आपके नंबर पर OTP भेज दी गयी है| ");
                } else {
                    UiHelper.showToast(activity, "   कृपया पुन: प्रयास करें  ");
                    activity.hideProgress();
                }
            } else {
                UiHelper.showToast(activity, "   कृपया पुन: प्रयास करें  ");
                activity.hideProgress();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
