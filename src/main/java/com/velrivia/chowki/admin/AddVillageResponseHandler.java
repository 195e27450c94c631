package com.velrivia.chowki.admin;

import b.d.a.a.t;

import c.a.a.a.e_2;

import com.velrivia.s10.model.VillageModel;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AddVillageResponseHandler extends t {

    final Add_Village village;
    final JSONArray requestVillages;

    AddVillageResponseHandler(Add_Village context, JSONArray villages) {
        village = context;
        requestVillages = villages;
    }

    @Override
    public void j() {
        village.progressDialog.setTitle("\u0917\u093e\u0901\u0935/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u0915\u094b \u091c\u094b\u0921\u093c\u093e \u091c\u093e \u0930\u0939\u093e \u0939\u0948|");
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
                // villages the server already knows are listed under "exists"
                if(response.has("exists") && !response.isNull("exists"))
                {
                    JSONObject requestVillage = response.getJSONObject("exists");
                    if (requestVillage.getString("exists").contentEquals("true") && requestVillage.has("existValue")) {
                        JSONArray exists = requestVillage.getJSONArray("existValue");
                        if (exists != null && exists.length() > 0) {
                            village.villageDao.showExistingVillages(village,exists," यह ग्राम/मोहल्ला पहले से मौजूद है");
                        }
                    }
                }
                if(response.has("village") && !response.isNull("village"))
                {
                    JSONArray array = response.getJSONArray("village");
                    if(array.length() > 0){
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            String villageId = object.getString("id");
                            final String villageName = object.getString("village_name");

                            boolean isVillageExists = village.isVillageExists(villageName);
                            if (isVillageExists) {
                                VillageModel model = new VillageModel();
                                model.setVillageId(villageId);
                                model.setChowkiId(village.chowkiId);
                                model.setPoliceStationId(village.policeStationId);
                                model.setChowkiName(village.chowkiName);
                                model.setPoliceStationName(village.policeStationName);
                                model.setVillageName(villageName);
                                model.setStatusFlag("false");
                                model.setSelected(false);
                                village.villageDao.addVillage(model);
                                UiHelper.showToast(village.context, " \u0917\u093e\u0901\u0935/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u0915\u094b \u0938\u092b\u0932\u0924\u093e\u092a\u0942\u0930\u094d\u0935\u0915 \u091c\u094b\u0921\u093c\u093e \u0917\u092f\u093e");
                            }
                        }
                    }
                }
            }
            else
            {
                UiHelper.showToast(village.context, requestVillages.toString().replace(",", "\n") + "\n यह गाँव/मोहल्ला पहले से मौजूद है");
            }

            if (village.progressDialog != null && village.progressDialog.isShowing()) {
                village.progressDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
