/*
 * Handles the JSON reply to a request that adds villages for a chowki. When the request starts, it
 * shows the progress dialog of the Add_Village screen passed in. On success it reports names the
 * server already had, then stores each newly returned village through that screen's recordMapper.
 * All UI and storage work goes through fields of the Add_Village object (progressDialog,
 * recordMapper, context, chowki and police station ids and names), so those must be set before the
 * request is sent. The requested JSONArray is kept only to build the message shown when the
 * server's success flag is not "true".
 */
package com.velrivia.chowki.admin;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.velrivia.s10.model.VillageModel;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AddVillageResponseHandler extends JsonHttpResponseHandler {

    final Add_Village village;
    final JSONArray requestVillages;

    AddVillageResponseHandler(Add_Village context, JSONArray villages) {
        village = context;
        requestVillages = villages;
    }

    @Override
    public void onStart() {
        village.progressDialog.setTitle("\u0917\u093e\u0901\u0935/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u0915\u094b \u091c\u094b\u0921\u093c\u093e \u091c\u093e \u0930\u0939\u093e \u0939\u0948|");
        village.progressDialog.setMessage(village.primaryText("कृपया प्रतीक्षा करें...."));
        // Cancelling only hides the dialog, which is why every dismiss below first checks
        // isShowing.
        village.progressDialog.setCancelable(true);
        village.progressDialog.show();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        // Only the dialog is closed on this failure form; no message is shown to the user.
        if (village.progressDialog != null && village.progressDialog.isShowing()) {
            village.progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            // The flag is compared as a string, so a JSON boolean true also reads as "true"
            // through getString.
            if (response.getString("success").equals("true")) {
                // villages the server already knows are listed under "exists"
                if(response.has("exists") && !response.isNull("exists"))
                {
                    JSONObject existsObject = response.getJSONObject("exists");
                    // The nested object carries its own string flag, and the list of duplicate
                    // names is read only when that flag is "true" and "existValue" is present.
                    if (existsObject.getString("exists").contentEquals("true") && existsObject.has("existValue")) {
                        JSONArray exists = existsObject.getJSONArray("existValue");
                        if (exists != null && exists.length() > 0) {
                            // The whole array goes to one showJsonToast call with a fixed suffix,
                            // so several duplicates produce a single toast.
                            village.recordMapper.showJsonToast(village,exists," यह ग्राम/मोहल्ला पहले से मौजूद है");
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

                            // A village is stored only when isVillageAbsent returns true for its
                            // name; otherwise the entry is skipped without any message.
                            if (village.isVillageAbsent(villageName)) {
                                // The server-assigned id and name are combined with the chowki and
                                // police station this screen works on; a new row starts with sync
                                // "false" and deleted false.
                                VillageModel model = new VillageModel();
                                model.setVillageId(villageId);
                                model.setChowkiId(village.chowkiId);
                                model.setPoliceId(village.policeStationId);
                                model.setChowkiName(village.chowkiName);
                                model.setPoliceStationName(village.policeStationName);
                                model.setVillageName(villageName);
                                model.setSync("false");
                                model.setDeleted(false);
                                village.recordMapper.insertVillage(model);
                                // One toast is shown per inserted village, so three new names give
                                // three toasts.
                                UiHelper.showToast(village.context, " \u0917\u093e\u0901\u0935/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u0915\u094b \u0938\u092b\u0932\u0924\u093e\u092a\u0942\u0930\u094d\u0935\u0915 \u091c\u094b\u0921\u093c\u093e \u0917\u092f\u093e");
                            }
                        }
                    }
                }
            }
            else
            {
                // Example: requests ["A","B"] print as ["A","B"], and replacing commas gives ["A"
                // and "B"] on separate lines, followed by the suffix on its own line; brackets and
                // quotes stay in the text.
                UiHelper.showToast(village.context, requestVillages.toString().replace(",", "\n") + "\n यह गाँव/मोहल्ला पहले से मौजूद है");
            }

            // This runs after both branches; a JSONException thrown earlier skips it.
            if (village.progressDialog != null && village.progressDialog.isShowing()) {
                village.progressDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
