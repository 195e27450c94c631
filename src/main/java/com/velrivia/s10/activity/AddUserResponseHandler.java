/*
 * Handles the JSON reply to an add-user request made from Add_User. onStart shows the activity's
 * progress dialog. onSuccess reports numbers the server says already exist, then saves newly
 * inserted ones offline and refreshes the list. onFailure shows a retry toast. Both outcome paths
 * dismiss the dialog, which the handler reaches through the shared activity fields.
 */
package com.velrivia.s10.activity;

import android.util.Log;

import com.velrivia.s10.utils.UiHelper;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AddUserResponseHandler extends JsonHttpResponseHandler {

    /**
     * The owning screen; its context, progressDialog and its save and refresh methods are all used
     * directly.
     */
    final Add_User activity;

    AddUserResponseHandler(Add_User activity) {
        this.activity = activity;
    }

    /**
     * Every failed request, whatever the status code, gets the same fixed Hindi toast; the dialog
     * is dismissed only if it exists and is still showing.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable tr, JSONObject errorResponse) {
        Log.d("TAG", "onFailure : " + statusCode + "," + errorResponse);
        UiHelper.showToast(
                activity.context,
                "   कृपया पुन: प्रयास करें  "
        );
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }

    /**
     * Requires progressDialog to be created before the request starts, as it is used here without
     * a null check; it is made cancelable so the user can leave it while the request runs.
     */
    @Override
    public void onStart() {
        activity.progressDialog.setMessage(" \u0925\u093e\u0928\u094b\u0902 \u0915\u094b \u091c\u094b\u0921\u093c\u093e \u091c\u093e \u0930\u0939\u093e \u0939\u0948| ");
        activity.progressDialog.setCancelable(true);
        activity.progressDialog.show();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
        super.onSuccess(statusCode, headers, obj);
        Log.d("TAG", obj.toString());
        try {
            // getString throws JSONException when "success" is absent; that skips all processing,
            // but the dialog below is still dismissed.
            String status = obj.getString("success");
            if (status.equals("true")) {
                JSONArray existingNumbers = obj.getJSONArray("exists");
                if (existingNumbers != null && existingNumbers.length() > 0) {
                    if (existingNumbers.length() > 0) {
                        // Strips brackets and quotes from the array text, so ["12","34"] is shown
                        // as 12,34 above the fixed notice.
                        UiHelper.showToast(
                                activity.context,
                                existingNumbers.toString()
                                        .replace("[", "")
                                        .replace("\"", "")
                                        .replace("]", "")
                                        + "\nयह संख्या पहले से मौजूद है"
                        );
                    }
                }
                // Read only after "exists", so a reply without the "exists" key saves nothing
                // here; org.json throws rather than returning null for a missing array.
                JSONArray inserted = obj.getJSONArray("insertedNumber");
                if (inserted != null && inserted.length() > 0) {
                    // The inserted numbers are stored with the flag "false" before the list is
                    // rebuilt.
                    activity.saveOfflineUsers(inserted, "false");
                    activity.refreshUsers();
                }
                activity.refreshUsers();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
