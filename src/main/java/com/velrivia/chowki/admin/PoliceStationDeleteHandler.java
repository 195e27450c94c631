/*
 * Handles the reply to a delete-police-station request from AddPoliceStation. onStart shows the
 * activity's progress dialog. onSuccess removes the station's local row by id only when success is
 * "true", then closes the dialog. onFailure shows the retry message and closes the dialog. The
 * station model supplies the id to delete.
 */
package com.velrivia.chowki.admin;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.velrivia.s10.model.PoliceStationModel;
import com.velrivia.s10.utils.SyncStatus;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes a police station from the local database only after the server reply reports success.
 */
class PoliceStationDeleteHandler extends JsonHttpResponseHandler {

    final AddPoliceStation station;
    /**
     * Only getId is read, to choose which local row to delete.
     */
    final PoliceStationModel policeStation;

    PoliceStationDeleteHandler(AddPoliceStation station, PoliceStationModel policeStation) {
        this.station = station;
        this.policeStation = policeStation;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        UiHelper.showToast(station, "   कृपया पुन: प्रयास करें  ");
        if (station.progressDialog != null && station.progressDialog.isShowing()) {
            station.progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            // A null reply, or one without "success", gets the same toast as a failed request and
            // leaves the database untouched.
            if (response != null && response.has("success")) {
                // Any value other than "true" leaves both the local row and the sync status as
                // they were.
                if (response.getString("success").equals("true")) {
                    station.databaseHelper.deletePoliceStation(policeStation.getId());
                    UiHelper.showToast(station, "थाना सफलतापूर्वक हटा दिया गया है");
                    // Status is set for "policestation" only after the local delete has run.
                    SyncStatus.getInstance().setStatus(true, "policestation");
                } else {
                    UiHelper.showToast(station, "   कृपया पुन: प्रयास करें  ");
                }
            } else {
                UiHelper.showToast(station, "   कृपया पुन: प्रयास करें  ");
            }

            // This is inside the try, unlike the dismiss in ChowkiAddHandler, so it runs only when
            // no JSONException was thrown above.
            if (station.progressDialog != null && station.progressDialog.isShowing()) {
                station.progressDialog.dismiss();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        station.progressDialog.setTitle(" थाना हटाया जा रहा है|");
        station.progressDialog.setMessage(station.primaryText("कृपया प्रतीक्षा करें...."));
        // The dialog is cancelable, so it may already be gone when the reply arrives. The
        // isShowing checks cover that.
        station.progressDialog.setCancelable(true);
        station.progressDialog.show();
    }
}
