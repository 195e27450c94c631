/*
 * Handles the reply to a request that removes one village from the Add_Village screen. When the
 * request starts it shows the screen's progress dialog. When the server's success flag is "true",
 * it deletes the village's row from the local database by id and sets the "village" sync status.
 * The VillageModel given at construction is the only source of that id, so it must be the record
 * the request was sent for.
 */
package com.velrivia.chowki.admin;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.velrivia.s10.model.VillageModel;
import com.velrivia.s10.utils.SyncStatus;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

class RemoveVillageResponseHandler extends JsonHttpResponseHandler {

    final Add_Village village;
    final VillageModel villageRecord;

    RemoveVillageResponseHandler(Add_Village context, VillageModel model) {
        village = context;
        villageRecord = model;
    }

    @Override
    public void onStart() {
        village.progressDialog.setTitle("गाँव/मोहल्ला हटाया जा रहा है| कृपया प्रतीक्षा करें....");
        village.progressDialog.setMessage(village.primaryText("कृपया प्रतीक्षा करें...."));
        village.progressDialog.setCancelable(true);
        village.progressDialog.show();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        if (village.progressDialog != null && village.progressDialog.isShowing()) {
            village.progressDialog.dismiss();
        }
    }


    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            // A missing "success" key throws JSONException, which is only printed, and the
            // dialog-dismiss step below is skipped.
            if (response.getString("success").equals("true")) {
                village.databaseHelper.deleteVillage(villageRecord.getVillageId());
                // The status is set on the shared SyncStatus instance under the "village" key,
                // right after the local delete.
                SyncStatus.getInstance().setStatus(true,"village");
                UiHelper.showToast(village, " गाँव/मोहल्ला सफलतापूर्वक हटा दिया गया है|");
            }

            // When the flag is not "true", nothing changes locally and no message appears, but the
            // dialog is still closed.
            if (village.progressDialog != null && village.progressDialog.isShowing()) {
                village.progressDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
