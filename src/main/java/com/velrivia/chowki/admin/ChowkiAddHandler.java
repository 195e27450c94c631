/*
 * Turns the server's reply to an add-chowki request into local rows and toasts for the Add_Chowki
 * screen. onStart shows the activity's progress dialog, and onSuccess or onFailure closes it. The
 * handler reads and writes the activity's dialog, context, repository and police station fields,
 * so those must be set before the request is sent. On success, duplicates reported by the server
 * are shown first. Then each returned chowki that is not yet stored is inserted under the
 * activity's current police station.
 */
package com.velrivia.chowki.admin;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.velrivia.s10.model.ChowkiModel;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server reply for new chowkis: names the server already had are listed under
 * "exists", and the chowkis it created come back under "chowki" with their ids and are stored
 * locally as synced.
 */
class ChowkiAddHandler extends JsonHttpResponseHandler {

    /**
     * The screen whose dialog, context, repository and police station fields every callback uses.
     */
    final Add_Chowki activity;

    ChowkiAddHandler(Add_Chowki activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.progressDialog.setTitle("चौकी/हल्का को जोड़ा जा रहा है|");
        activity.progressDialog.setMessage(activity.greenText("कृपया प्रतीक्षा करें...."));
        // Cancelable, so the user may close it before the reply; the dismiss calls check
        // isShowing.
        activity.progressDialog.setCancelable(true);
        activity.progressDialog.show();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        UiHelper.showToast(activity.context, "   कृपया पुन: प्रयास करें  ");
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            // A missing success key, or an existValue that is not an array, throws JSONException.
            // The exception is only logged, and the dialog is still dismissed after the catch.
            if (response.getString("success").equals("true")) {
                if (response.has("exists") && !response.isNull("exists")) {
                    JSONObject exists = response.getJSONObject("exists");
                    if (exists.has("exists") && exists.getString("exists").contentEquals("true") && exists.has("existValue")) {
                        JSONArray existValue = exists.getJSONArray("existValue");
                        if (existValue.length() > 0) {
                            activity.chowkiRepository.showJsonToast(activity, existValue, " यह चौकी/हल्का पहले से मौजूद है");
                        }
                    }
                }
                if (response.has("chowki") && !response.isNull("chowki")) {
                    JSONArray array = response.getJSONArray("chowki");
                    // The success toast follows the loop, so it shows once even when every name
                    // was skipped as already stored. An empty array shows nothing.
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String chowkiName = object.getString("chowki_name");
                            // Skips a name that is already stored for this police station
                            if (activity.isChowkiAbsent(chowkiName)) {
                                ChowkiModel model = new ChowkiModel();
                                model.setChowkiId(object.getString("id"));
                                model.setChowkiName(chowkiName);
                                // The police station comes from the activity, not from the reply,
                                // so the activity must still hold the station the request was made
                                // for.
                                model.setPoliceStationId(activity.policeStationId);
                                model.setPoliceStationName(activity.policeStationName);
                                model.setSync("false");
                                model.setDeleted(false);
                                activity.chowkiRepository.insertChowki(model);
                            }
                        }
                        UiHelper.showToast(activity.context, " चौकी/हल्का को सफलतापूर्वक जोड़ा गया");
                    }
                }
            } else {
                UiHelper.showToast(activity.context, "   कृपया पुन: प्रयास करें  ");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This sits outside the try, so it also runs after a parse error.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
