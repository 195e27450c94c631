/*
 * Handles the reply to a delete-user request from Add_User. onStart shows the activity's progress
 * dialog. When success is "true", onSuccess deletes the local adduser row matching the profile's
 * mobile number; it then refreshes the user list and closes the dialog. onFailure logs the reply
 * and shows the retry message. The handler shares the activity's db, dialog and context.
 */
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
 * Handles the server reply for one deleted activity. The profile's mobile number picks the local row to
 * delete.
 */
class DeleteUserResponseHandler extends JsonHttpResponseHandler {

    final Add_User activity;
    final UserModel profile;

    DeleteUserResponseHandler(Add_User activity, UserModel profile) {
        this.activity = activity;
        this.profile = profile;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        Log.d("TAG", "onFailure" + " : " + statusCode + "," + response);
        UiHelper.showToast(activity.context, "   कृपया पुन: प्रयास करें  ");
        // These checks make this a no-op if the dialog was never created or was already cancelled
        // by the activity.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        // toString is called on the reply before the try, so a null reply throws here instead of
        // reaching the checks below.
        Log.d("TAG", response.toString());
        try {

            // Any other value keeps the local row. A JSONException also skips refreshData, but the
            // dialog is still dismissed below. sqlEscapeString quotes the number as an SQL string
            // literal.
            if (response.getString("success").equals("true")) {
                // The server has deleted the user; drop the local record too
                activity.db.deleteRows("adduser", "userMobileNo = " + DatabaseUtils.sqlEscapeString(String.valueOf(profile.getMobile())));
            }
            // Runs whether or not the row was deleted, so the list is also reloaded after a
            // "false" reply.
            activity.refreshUsers();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This comes after the catch, so the dialog closes even when the reply could not be
        // parsed.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        activity.progressDialog.setMessage(" थानों को जोड़ा जा रहा है| ");
        activity.progressDialog.setCancelable(true);
        activity.progressDialog.show();
    }
}
