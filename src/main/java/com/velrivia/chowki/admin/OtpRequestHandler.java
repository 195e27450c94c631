package com.velrivia.chowki.admin;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.util.Log;

import b.d.a.a.t;

import c.a.a.a.e_2;

import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

class OtpRequestHandler extends t {
	final Admin_ForgotPinActivity activity;
	final boolean refreshOnSuccess;

	OtpRequestHandler(Admin_ForgotPinActivity activity, boolean refreshOnSuccess) {
		super();
		this.activity = activity;
		this.refreshOnSuccess = refreshOnSuccess;
	}

	@Override
	public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
		super.a(statusCode, headers, responseString, throwable);
		Log.v("TAG", "onFailure 2 " + responseString);
		Log.v("TAG", "onFailure 2 " + throwable.toString());
		UiHelper.showToast(activity, "   कृपया पुन: प्रयास करें  ");
		activity.hideProgress();
	}

	@Override
	public void a(int statusCode, final e_2[] headers, JSONObject response) {
		super.a(statusCode, headers, response);
		DebugLog.log("TAG", "success" + response.toString());
		try {
			final Snackbar snackbar;
			JSONObject jsonObject = response.getJSONObject("resultModel");
			if ((jsonObject != null) && (!jsonObject.toString().isEmpty())) {
				if (activity.isValidResponse(jsonObject.toString())) {
					try {
						activity.serverOtp = jsonObject.getString("OTP");
						DebugLog.log("OTP IS : ", "" + activity.serverOtp);
						activity.otpVisible = true;
                        activity.showOtpScreen();
						activity.hideProgress();
						if (refreshOnSuccess) {

							UiHelper.showToast(activity, "  आपके नंबर पर OTP भेज दी गयी है| ");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {

					snackbar = Snackbar.a(activity.mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG);

					snackbar.a("  पुन: प्रयास ", v -> {
						snackbar.c();
						activity.submitButton.performClick();
					});
					snackbar.e(Color.GREEN);
					snackbar.l();
					activity.hideProgress();
				}
			} else {
				snackbar = Snackbar.a(activity.mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG);
				snackbar.a("  पुन: प्रयास ", v -> {
					snackbar.c();
					activity.submitButton.performClick();
				});
				snackbar.e(Color.GREEN);
				snackbar.l();
				activity.hideProgress();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void j() {
		if (refreshOnSuccess) {
			activity.showProgress();
		}
	}

}
