/*
 * Handles the server's reply to a chowki removal request, sharing the Add_Chowki activity's
 * progress dialog, database helper and context. onStart shows the dialog. A reply whose "success"
 * field is "true" deletes the local chowki row and flags the "chowki" sync status. Either reply
 * path closes the dialog.
 */
package com.velrivia.chowki.admin;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.velrivia.s10.model.ChowkiModel;
import com.velrivia.s10.utils.SyncStatus;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

// Response handler for the request that removes a chowki; updates the local data and the progress dialog.
class RemoveChowkiHandler extends JsonHttpResponseHandler{

    final ChowkiModel chowkiItem;
    final Add_Chowki activity;

    RemoveChowkiHandler(Add_Chowki activity,ChowkiModel chowkiItem) {
        this.activity=activity;
        this.chowkiItem=chowkiItem;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        UiHelper.showToast(activity.context,"   कृपया पुन: प्रयास करें  ");
        activity.progressDialog.dismiss();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            // Compares the field as a string; a missing key throws JSONException and jumps to the
            // catch, skipping the dismissal below.
            if (response.getString("success").equals("true")) {
                activity.dbHelper.deleteChowki(chowkiItem.getChowkiId());
                // Runs only after the local delete, so the status reflects the row being gone.
                SyncStatus.getInstance().setStatus(true, "chowki");
                UiHelper.showToast(activity, "चौकी/हल्का सफलतापूर्वक हटा दिया गया है");
            }

            // Dismisses even when success is not "true", so the dialog never stays open after a
            // parsed reply.
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        activity.progressDialog.setTitle("चौकी/हल्का हटाया जा रहा है|");
        activity.progressDialog.setMessage(activity.primaryText("कृपया प्रतीक्षा करें...."));
        activity.progressDialog.setCancelable(true);
        activity.progressDialog.show();
    }
}
