/*
 * Handles the JSON reply to an OTP request made from Admin_ForgotPinActivity. It stores the OTP
 * the server returns in the activity's serverOtp field, sets otpVisible and asks the activity to
 * show the OTP screen. The isResend flag given at construction decides whether onStart shows the
 * progress indicator and whether success ends with a sent-notice toast. Every outcome, including
 * failures and parse errors, ends with the activity's hideProgress.
 */
package com.velrivia.chowki.admin;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

class OtpRequestHandler extends JsonHttpResponseHandler {
	final Admin_ForgotPinActivity activity;
	final boolean isResend;

	OtpRequestHandler(Admin_ForgotPinActivity activity, boolean isResend) {
		super();
		this.activity = activity;
		this.isResend = isResend;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		// On network or server failure the user sees a try-again toast and progress is hidden; the
		// activity's OTP fields are left unchanged.
		super.onFailure(statusCode, headers, responseString, throwable);
		Log.v("TAG", "onFailure 2 " + responseString);
		Log.v("TAG", "onFailure 2 " + throwable.toString());
		UiHelper.showToast(activity, "   कृपया पुन: प्रयास करें  ");
		activity.hideProgress();
	}

	@Override
	public void onSuccess(int statusCode, final Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		DebugLog.log("TAG", "success" + response.toString());
		try {
			final Snackbar snackbar;
			// getJSONObject throws JSONException when resultModel is missing or is not an object,
			// and the outer catch then only hides progress.
			JSONObject jsonObject = response.getJSONObject("resultModel");
			if ((jsonObject != null) && (!jsonObject.toString().isEmpty())) {
				if (activity.isValidJson(jsonObject.toString())) {
					try {
						// A missing OTP key throws here before otpVisible is set, so the OTP
						// screen is not shown.
						activity.serverOtp = jsonObject.getString("OTP");
						DebugLog.log("OTP IS : ", "" + activity.serverOtp);
						activity.otpVisible = true;
                        activity.showOtpScreen();
						activity.hideProgress();
						if (isResend) {

							UiHelper.showToast(activity, "  आपके नंबर पर OTP भेज दी गयी है| ");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						activity.hideProgress();
					}
				} else {

					snackbar = Snackbar.make(activity.mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG);

					// The retry action clicks the activity's submit button again, which repeats
					// the request through the same path.
					snackbar.setAction("  पुन: प्रयास ", v -> {
						snackbar.dismiss();
						activity.submitButton.performClick();
					});
					snackbar.setActionTextColor(Color.GREEN);
					snackbar.show();
					activity.hideProgress();
				}
			} else {
				snackbar = Snackbar.make(activity.mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG);
				snackbar.setAction("  पुन: प्रयास ", v -> {
					snackbar.dismiss();
					activity.submitButton.performClick();
				});
				snackbar.setActionTextColor(Color.GREEN);
				snackbar.show();
				activity.hideProgress();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			activity.hideProgress();
		}
	}

	@Override
	public void onStart() {
		// Only resends show the progress indicator here; a first request shows none from this
		// handler.
		if (isResend) {
			activity.showProgress();
		}
	}

}
