/*
 * Handles the reply to an add-person request from S10_Person_Admin. onStart shows the admin's
 * progress dialog. onSuccess reports persons the server already had, adds each returned person
 * through addPerson and reloads the list. onFailure logs the status and reply and shows the retry
 * message. Every path closes the dialog, including a JSON parse error.
 */
package com.velrivia.chowki.admin;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.velrivia.s10.utils.UiHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class S10PersonAddHandler extends JsonHttpResponseHandler {
    /**
     * Supplies the dialog, context and repository, plus the add and reload calls used by every
     * callback.
     */
    final S10_Person_Admin admin;

    S10PersonAddHandler(S10_Person_Admin admin) {
        this.admin = admin;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        Log.d("TAG", "onFailure : " + statusCode + "," + response);
        UiHelper.showToast(admin.context, "   कृपया पुन: प्रयास करें  ");
        if (admin.progressDialog != null && admin.progressDialog.isShowing())
            admin.progressDialog.dismiss();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        JSONArray s10persons;
        try {
            if (response.getString("success").equals("true")) {
                if ((response.has("exists")) && (!response.isNull("exists"))) {
                    JSONObject object = response.getJSONObject("exists");
                    // Unlike the chowki and police station handlers, this reads the nested exists
                    // and existValue keys without has checks, so a missing one throws and jumps to
                    // the catch.
                    if (object.getString("exists").contentEquals("true")) {
                        JSONArray existValue = object.getJSONArray("existValue");
                        if ((existValue != null) && (existValue.length() > 0))
                            admin.personRepository.showJsonToast(admin, existValue, " यह S10 व्यक्ति पहले से मौजूद है");
                    }
                }
                if ((response.has("s10persons")) && (!response.isNull("s10persons"))) {
                    s10persons = response.getJSONArray("s10persons");
                    if (s10persons.length() > 0) {
                        for (int i = 0; i < s10persons.length(); i++) {
                            JSONObject s10person = s10persons.getJSONObject(i);
                            String personId = s10person.getString("id");
                            String name = s10person.getString("name");
                            String fatherName = s10person.getString("padname");
                            String mobile = s10person.getString("mobile");
                            String isPolice = s10person.getString("isPolice");
                            // The sync flag is passed as the text "false", and isPolice is passed
                            // on as the reply's text.
                            admin.addPerson(name, mobile, fatherName, personId, "false", isPolice);
                        }
                    }
                    // Runs whenever the s10persons key holds an array, even an empty one, so the
                    // list is refreshed after the inserts.
                    admin.reloadList();
                }
            } else {
                UiHelper.showToast(admin.context, "   कृपया पुन: प्रयास करें  ");
            }
            if (admin.progressDialog != null && admin.progressDialog.isShowing())
                admin.progressDialog.dismiss();
        } catch (JSONException e) {
            // A parse error part-way through the loop leaves the earlier persons added but skips
            // reloadList. The dialog is still closed here.
            if (admin.progressDialog != null && admin.progressDialog.isShowing())
                admin.progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        admin.progressDialog.setTitle("s10 \u0915\u094b \u091c\u094b\u0921\u093c\u093e \u091c\u093e \u0930\u0939\u093e \u0939\u0948|");
        admin.progressDialog.setMessage(admin.primaryText("कृपया प्रतीक्षा करें...."));
        admin.progressDialog.setCancelable(true);
        admin.progressDialog.show();
    }
}
