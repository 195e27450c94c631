package com.velrivia.s10.user;

import android.view.View;

import b.d.a.a.t;

import c.a.a.a.e_2;

import com.velrivia.s10.model.SettingModel;
import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

class S10ItemResponseHandler extends t {
	private final S10_User_Activity activity;
	private final SettingModel setting;

	S10ItemResponseHandler(S10_User_Activity activity, SettingModel setting) {
		this.activity = activity;
		this.setting = setting;
	}

	@Override
	public void a(final int statusCode, final e_2[] headers, final Throwable throwable, final JSONObject response) {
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

			if (response != null) {
				if (response.getString("success").contentEquals("true")) {
					DebugLog.log(this.activity.logTag, "RESPONSE : " + response.toString());
					S10_User_Activity.showPersonDetail(this.activity, setting);
				} else {
					this.activity.emptyLayout.setVisibility(View.VISIBLE);
					this.activity.listLayout.setVisibility(View.GONE);

				}

			} else {
				this.activity.emptyLayout.setVisibility(View.VISIBLE);
				this.activity.listLayout.setVisibility(View.GONE);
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
