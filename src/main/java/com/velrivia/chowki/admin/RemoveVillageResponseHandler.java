package com.velrivia.chowki.admin;

import b.d.a.a.t;

import c.a.a.a.e_2;

import com.velrivia.s10.model.VillageModel;
import com.velrivia.s10.utils.SyncStatus;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

class RemoveVillageResponseHandler extends t {

    final Add_Village village;
    final VillageModel villageRecord;

    RemoveVillageResponseHandler(Add_Village context, VillageModel model) {
        village = context;
        villageRecord = model;
    }

    @Override
    public void j() {
        village.progressDialog.setTitle("गाँव/मोहल्ला हटाया जा रहा है| कृपया प्रतीक्षा करें....");
        village.progressDialog.setMessage(village.primaryText("कृपया प्रतीक्षा करें...."));
        village.progressDialog.setCancelable(true);
        village.progressDialog.show();
    }

    @Override
    public void a(int statusCode, e_2[] headers, Throwable throwable, JSONObject response) {
        if (village.progressDialog != null && village.progressDialog.isShowing()) {
            village.progressDialog.dismiss();
        }
    }


    @Override
    public void a(int statusCode, e_2[] headers, JSONObject response) {
        super.a(statusCode, headers, response);
        try {
            if (response.getString("success").equals("true")) {
                village.databaseHelper.deleteVillage(villageRecord.getVillageId());
                SyncStatus.getInstance().setStatus(true,"village");
                UiHelper.showToast(village, " गाँव/मोहल्ला सफलतापूर्वक हटा दिया गया है|");
            }

            if (village.progressDialog != null && village.progressDialog.isShowing()) {
                village.progressDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
