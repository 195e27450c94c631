/*
 * Handles the JSON reply to an OTP request for its ChangePinActivity_User and closes the progress
 * dialog the caller passed in. A failure shows a toast. A success reads resultModel.OTP into the
 * activity's expectedOtp and calls showOtpStep. If resultModel is missing, null or rejected by the
 * activity's isValidJson, it instead shows a long snackbar whose action dismisses the snackbar and
 * clicks verifyButton again to repeat the request.
 */
package com.velrivia.s10.user;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.support.design.widget.Snackbar;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

class ChangePinOtpHandler extends JsonHttpResponseHandler {
	private final ChangePinActivity_User activity;
	private final ProgressDialog dialog;

	ChangePinOtpHandler(ChangePinActivity_User activity, ProgressDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		try {
			UiHelper.showToast(this.activity, "   कृपया पुन: प्रयास करें  ");
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		DebugLog.log("TAG", "success");
		try {
			Snackbar bar;
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			// isNull is true both for an absent key and for a JSON null, so either case leaves
			// resultModel null and leads to the retry snackbar.
			final JSONObject resultModel = response.isNull("resultModel") ? null : response.getJSONObject("resultModel");
			if (resultModel != null && !resultModel.toString().isEmpty()) {
				if (this.activity.isValidJson(resultModel.toString())) {
					try {
						// getString throws if OTP is absent; the catch below then returns with the
						// dialog already closed and no snackbar shown.
						this.activity.expectedOtp = resultModel.getString("OTP");

						this.activity.showOtpStep();
						return;
					} catch (final JSONException e) {
						e.printStackTrace();
						return;
					}

				} else {

					bar = Snackbar.make(this.activity.mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG);
					final Snackbar finalBar = bar;
					bar.setAction("  पुन: प्रयास ", v -> {
						finalBar.dismiss();
						this.activity.verifyButton.performClick();
					});
					bar.setActionTextColor(Color.GREEN);
				}
			} else {

				bar = Snackbar.make(this.activity.mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG);
				final Snackbar finalBar1 = bar;
				bar.setAction("  पुन: प्रयास ", v -> {
					finalBar1.dismiss();
					this.activity.verifyButton.performClick();
				});
				bar.setActionTextColor(Color.GREEN);
			}
			// Both branches that don't return assign bar, so the snackbar built there is always
			// shown; the OTP path returns before reaching this.
			bar.show();
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}
}
