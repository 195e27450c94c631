/*
 * Deletes one S10 person through a JSON request and keeps the local list in step. onStart shows
 * the admin screen's progress dialog. A success flagged "true" deletes the matching row from the
 * local "s10person" table and reloads the list. Every outcome dismisses the dialog.
 */
package com.velrivia.chowki.admin;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.velrivia.s10.model.PersonModel;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

class S10PersonDeleteHandler extends JsonHttpResponseHandler {
    final S10_Person_Admin admin;
    final PersonModel person;

    S10PersonDeleteHandler(S10_Person_Admin admin, PersonModel person) {
        this.admin = admin;
        this.person = person;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // Only the failure overload with a JSON error body is overridden; the other failure
        // overloads keep the base behaviour and leave the dialog to the base handler.
        UiHelper.showToast(admin.context, "   कृपया पुन: प्रयास करें  ");
        if (admin.progressDialog != null && admin.progressDialog.isShowing())
            admin.progressDialog.dismiss();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            // The flag is compared as the string "true". Any other value skips the delete but
            // still dismisses the dialog below.
            if (response.getString("success").equals("true")) {
                // The row is deleted before reloadList so the reloaded list no longer holds this
                // person. The id is placed in quotes inside the where clause.
                S10_Person_Admin.database.deleteRows("s10person", "id = '" + person.getPersonId() + "'");
                admin.reloadList();
            }
            if (admin.progressDialog != null && admin.progressDialog.isShowing())
                admin.progressDialog.dismiss();
        } catch (JSONException e) {
            // A missing "success" key throws here. The user gets a toast and the local row is
            // kept.
            UiHelper.showToast(admin.context, "   कृपया पुन: प्रयास करें  ");
            if (admin.progressDialog != null && admin.progressDialog.isShowing())
                admin.progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        // Unlike the other callbacks, onStart does not null-check progressDialog, so the dialog
        // must exist before the request starts.
        admin.progressDialog.setTitle(" S10 को हटाया जा रहा है|");
        admin.progressDialog.setMessage(admin.primaryText("कृपया प्रतीक्षा करें...."));
        admin.progressDialog.setCancelable(true);
        admin.progressDialog.show();
    }
}
