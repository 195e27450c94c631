package com.velrivia.chowki.admin;

import b.d.a.a.t;

import c.a.a.a.e_2;

import com.velrivia.s10.model.PersonModel;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

class S10PersonDeleteHandler extends t {
    final S10_Person_Admin admin;
    final PersonModel person;

    S10PersonDeleteHandler(S10_Person_Admin admin, PersonModel person) {
        this.admin = admin;
        this.person = person;
    }

    @Override
    public void a(int statusCode, e_2[] headers, Throwable throwable, JSONObject errorResponse) {
        UiHelper.showToast(admin.context, "   कृपया पुन: प्रयास करें  ");
        if (admin.progressDialog != null && admin.progressDialog.isShowing())
            admin.progressDialog.dismiss();
    }

    @Override
    public void a(int statusCode, e_2[] headers, JSONObject response) {
        super.a(statusCode, headers, response);
        try {
            if (response.getString("success").equals("true")) {
                S10_Person_Admin.db.delete("s10person", "id = '" + person.getPersonId() + "'");
                admin.refreshList();
            }
            if (admin.progressDialog != null && admin.progressDialog.isShowing())
                admin.progressDialog.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void j() {
        admin.progressDialog.setTitle(" S10 को हटाया जा रहा है|");
        admin.progressDialog.setMessage(admin.formatText("कृपया प्रतीक्षा करें...."));
        admin.progressDialog.setCancelable(true);
        admin.progressDialog.show();
    }
}
