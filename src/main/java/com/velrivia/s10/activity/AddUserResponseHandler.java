package com.velrivia.s10.activity;

import android.util.Log;

import com.velrivia.s10.utils.UiHelper;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the JSON reply for adding users and shows Add_User's progress dialog around the request.
 */
class AddUserResponseHandler extends JsonHttpResponseHandler {

    final Add_User user;

    AddUserResponseHandler(Add_User user) {
        this.user = user;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable tr, JSONObject errorResponse) {
        // Every failure shows the same retry toast, whatever the status code.
        Log.d("TAG", "onFailure : " + statusCode + "," + errorResponse);
        UiHelper.showToast(
                user.context,
                "   कृपया पुन: प्रयास करें  "
        );
        if (user.progressDialog != null && user.progressDialog.isShowing()) {
            user.progressDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        user.progressDialog.setMessage(" \u0925\u093e\u0928\u094b\u0902 \u0915\u094b \u091c\u094b\u0921\u093c\u093e \u091c\u093e \u0930\u0939\u093e \u0939\u0948| ");
        // Cancelable, so the user can close the dialog while the request runs.
        user.progressDialog.setCancelable(true);
        user.progressDialog.show();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
        super.onSuccess(statusCode, headers, obj);
        Log.d("TAG", obj.toString());
        try {
            // A missing "success" key throws JSONException and skips straight to the dismiss
            // below.
            String status = obj.getString("success");
            if (status.equals("true")) {
                // getJSONArray throws when the key is missing instead of returning null, so a
                // missing exists or insertedNumber key also ends parsing.
                JSONArray existingNumbers = obj.getJSONArray("exists");
                if (existingNumbers != null && existingNumbers.length() > 0) {
                    if (existingNumbers.length() > 0) {
                        // Strips brackets and quotes, so ["123","456"] is shown as 123,456
                        // followed by the notice.
                        UiHelper.showToast(
                                user.context,
                                existingNumbers.toString()
                                        .replace("[", "")
                                        .replace("\"", "")
                                        .replace("]", "")
                                        + "\nयह संख्या पहले से मौजूद है"
                        );
                    }
                }
                JSONArray inserted = obj.getJSONArray("insertedNumber");
                if (inserted != null && inserted.length() > 0) {
                    user.saveOfflineUsers(inserted, "false");
                    user.refreshUsers();
                }
                user.refreshUsers();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Dismissed on every path, including after parse errors.
        if (user.progressDialog != null && user.progressDialog.isShowing()) {
            user.progressDialog.dismiss();
        }
    }
}
