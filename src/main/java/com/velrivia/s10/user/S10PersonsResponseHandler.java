/*
 * Loads the person list from a JSON reply into the activity's shared persons list and shows it
 * through the activity's adapter. Any policeInfo object is passed to bindLocationDetails. A reply
 * that is null, whose success is not true, or whose s10persons array is empty shows noVillageText
 * and hides the list. Every completed reply closes the progress dialog and stops the swipe-refresh
 * spinner. onStart only adjusts a dialog that is already showing, and a failure with a JSON-object
 * body shows a retry toast.
 */
package com.velrivia.s10.user;

import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.velrivia.s10.model.SettingModel;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class S10PersonsResponseHandler extends JsonHttpResponseHandler {
	private final S10_User_Activity activity;

	S10PersonsResponseHandler(S10_User_Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final JSONObject response) {
		try {
			UiHelper.showToast(this.activity.context, "   कृपया पुन: प्रयास करें  ");
			if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
				this.activity.progressDialog.dismiss();
			}
			if (this.activity.swipeRefresh != null) {
				this.activity.swipeRefresh.setRefreshing(false);
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
		try {

			if (response != null) {
				if (response.getString("success").contentEquals("true")) {
					if (response.has("s10persons")) {
						final JSONArray array = response.getJSONArray("s10persons");
						// The list is cleared before parsing, so an empty array leaves it empty;
						// if s10persons is absent, the previous list and views stay as they were.
						this.activity.persons.clear();
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {

								// A missing id, name, mobile or IsFav key throws mid-loop, leaving
								// persons with only the entries parsed so far while the adapter
								// keeps its old items.
								final JSONObject obj = array.getJSONObject(i);
								// Fields are stored under other names: id goes to name, name to
								// code, mobile to description, IsFav to enabled, and the optional
								// isPolice and padname to active and region.
								final SettingModel setting = new SettingModel();
								setting.setName(obj.getString("id"));
								setting.setCode(obj.getString("name"));
								setting.setDescription(obj.getString("mobile"));
								setting.setEnabled(obj.getString("IsFav"));
								if (obj.has("isPolice")) {
									setting.setActive(obj.getString("isPolice"));
								}
								if (obj.has("padname")) {
									setting.setRegion(obj.getString("padname"));
								}
								this.activity.persons.add(setting);
							}

							// With no adapter yet, the parsed list is kept but no view is shown or
							// hidden.
							if (this.activity.adapter != null && this.activity.persons.size() > 0) {
								this.activity.noVillageText.setVisibility(View.GONE);
								this.activity.recyclerView.setVisibility(View.VISIBLE);
								this.activity.adapter.replaceItems(this.activity.persons);
								this.activity.adapter.notifyDataSetChanged();
							}
						} else {
							this.activity.noVillageText.setVisibility(View.VISIBLE);
							this.activity.recyclerView.setVisibility(View.GONE);
						}
					}
					// policeInfo is read independently of s10persons, so a reply may carry either
					// or both.
					if (response.has("policeInfo")) {
						final JSONObject obj = response.getJSONObject("policeInfo");
						if (obj != null) {
							this.activity.bindLocationDetails(obj);
						}
					}
				} else {
					this.activity.noVillageText.setVisibility(View.VISIBLE);
					this.activity.recyclerView.setVisibility(View.GONE);

				}

			} else {
				this.activity.noVillageText.setVisibility(View.VISIBLE);
				this.activity.recyclerView.setVisibility(View.GONE);
			}
			if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
				this.activity.progressDialog.dismiss();
			}

			if (this.activity.swipeRefresh != null) {
				this.activity.swipeRefresh.setRefreshing(false);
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
		if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
			this.activity.progressDialog.setMessage(" कृपया प्रतीक्षा करें..... ");
			this.activity.progressDialog.setCancelable(true);
			this.activity.progressDialog.show();
		}

	}
}
