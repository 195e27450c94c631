/*
 * Handles the JSON reply to a request made from S10_User_Activity, using that activity's
 * progressDialog, context and tag. Every outcome closes the dialog if it is showing. A failure
 * also shows a retry toast, and a success reply whose success field is "true" is only logged.
 */
package com.velrivia.s10.user;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

class FavouriteResponseHandler extends JsonHttpResponseHandler {
	private final S10_User_Activity activity;

	FavouriteResponseHandler(S10_User_Activity activity) {
		this.activity = activity;
	}
	@Override
	public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final JSONObject errorResponse) {
		// The toast is shown before the dismiss, and an exception from either is caught and
		// logged.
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
	public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
		try {
			// response may be null. A reply without a success key throws JSONException, and the
			// catch below still closes the dialog.
			if (response != null && response.getString("success").contentEquals("true")) {
				DebugLog.log(this.activity.tag, "RESPONSE : " + response.toString());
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
	public void onStart() {
		// Acts only on a dialog that is already showing: it updates the message and makes the
		// dialog cancellable.
		if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
			this.activity.progressDialog.setMessage(" कृपया प्रतीक्षा करें..... ");
			this.activity.progressDialog.setCancelable(true);
			this.activity.progressDialog.show();
		}
	}
}
