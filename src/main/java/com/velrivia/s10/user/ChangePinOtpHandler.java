package com.velrivia.s10.user;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.support.design.widget.Snackbar;

import b.d.a.a.t;

import c.a.a.a.e_2;

import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

class ChangePinOtpHandler extends t {
	private final ChangePinActivity_User activity;
	private final ProgressDialog dialog;

	ChangePinOtpHandler(ChangePinActivity_User activity, ProgressDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void a(final int statusCode, final e_2[] headers, final String responseString, final Throwable throwable) {
		super.a(statusCode, headers, responseString, throwable);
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
	public void a(final int statusCode, final e_2[] headers, final JSONObject response) {
		super.a(statusCode, headers, response);
		DebugLog.log("TAG", "success");
		try {
			Snackbar bar;
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			final JSONObject resultModel = response.getJSONObject("resultModel");
			if (resultModel != null && !resultModel.toString().isEmpty()) {
				if (this.activity.isValidJson(resultModel.toString())) {
					try {
						this.activity.expectedOtp = resultModel.getString("OTP");

						this.activity.showOtpStep();
						return;
					} catch (final JSONException e) {
						e.printStackTrace();
						return;
					}

				} else {

					bar = Snackbar.a(this.activity.mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG);
					final Snackbar finalBar = bar;
					bar.a("  पुन: प्रयास ", v -> {
						finalBar.c();
						this.activity.verifyButton.performClick();
					});
					bar.e(Color.GREEN);
				}
			} else {

				bar = Snackbar.a(this.activity.mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG);
				final Snackbar finalBar1 = bar;
				bar.a("  पुन: प्रयास ", v -> {
					finalBar1.c();
					this.activity.verifyButton.performClick();
				});
				bar.e(Color.GREEN);
			}
			bar.l();
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}
}
