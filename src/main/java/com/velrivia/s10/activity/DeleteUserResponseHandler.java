package com.velrivia.s10.activity;

import android.database.DatabaseUtils;
import android.util.Log;

import cz.msebera.android.httpclient.Header;

import com.velrivia.s10.model.UserModel;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * Handles the server reply for one deleted user. The profile's mobile number picks the local row to
 * delete.
 */
class DeleteUserResponseHandler extends JsonHttpResponseHandler {

    final Add_User user;
    final UserModel profile;

    DeleteUserResponseHandler(Add_User user, UserModel profile) {
        this.user = user;
        this.profile = profile;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        Log.d("TAG", "onFailure" + " : " + statusCode + "," + response);
        UiHelper.showToast(user.context, "   कृपया पुन: प्रयास करें  ");
        // These checks make this a no-op if the dialog was never created or was already cancelled
        // by the user.
        if (user.progressDialog != null && user.progressDialog.isShowing()) {
            user.progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        Log.d("TAG", response.toString());
        try {

            // Any other value keeps the local row. A JSONException also skips refreshData, but the
            // dialog is still dismissed below. sqlEscapeString quotes the number as an SQL string
            // literal.
            if (response.getString("success").equals("true")) {
                // The user is on the server now; drop the local pending record
                user.db.deleteRows("adduser", "userMobileNo = " + DatabaseUtils.sqlEscapeString(String.valueOf(profile.getMobile())));
            }
            user.refreshUsers();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (user.progressDialog != null && user.progressDialog.isShowing()) {
            user.progressDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        user.progressDialog.setMessage(" थानों को जोड़ा जा रहा है| ");
        user.progressDialog.setCancelable(true);
        user.progressDialog.show();
    }
}
