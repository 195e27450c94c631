package com.velrivia.s10.user;

import b.d.a.a.t;

import c.a.a.a.e_2;

import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

class S10ProgressHandler extends t {
	private final S10_User_Activity activity;

	S10ProgressHandler(S10_User_Activity activity) {
		this.activity = activity;
	}
	@Override
	public void a(final int statusCode, final e_2[] headers, final Throwable throwable, final JSONObject errorResponse) {
		try {
			UiHelper.showToast(this.activity.context, "   कृपया पुन: प्रयास करें  ");
			if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
				this.activity.progressDialog.dismiss();
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void a(final int statusCode, final e_2[] headers, final JSONObject response) {
		try {
			if (response != null && response.getString("success").contentEquals("true")) {
				DebugLog.log(this.activity.logTag, "RESPONSE : " + response.toString());
			}
			if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
				this.activity.progressDialog.dismiss();
			}


		} catch (final JSONException e) {
			if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
				this.activity.progressDialog.dismiss();
			}

			e.printStackTrace();
		}


	}

	@Override
	public void j() {
		if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
			this.activity.progressDialog.setMessage(" कृपया प्रतीक्षा करें..... ");
			this.activity.progressDialog.setCancelable(true);
			this.activity.progressDialog.show();
		}
	}
}
