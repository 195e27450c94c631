/*
 * Handles the reply to an add-police-station request made from AddPoliceStation. onStart shows the
 * activity's progress dialog. onSuccess closes that dialog before parsing, then reports duplicates
 * and stores each returned station through insertLocalStation. onFailure shows the retry message
 * and closes the dialog. The handler shares the activity's dialog and context, and keeps the
 * submitted model only to name it in the duplicate toast.
 */
package com.velrivia.chowki.admin;

import android.app.ProgressDialog;
import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.velrivia.s10.model.PoliceStationModel;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server reply for a police station. The station model supplies the station name used
 * in the duplicate toast.
 */
class PoliceStationAddHandler extends JsonHttpResponseHandler {
    /**
     * The model that was submitted. Only its name is read, for the duplicate message, so the ids
     * stored locally always come from the reply.
     */
    final PoliceStationModel policeStation;
    /**
     * The screen that owns the dialog and context and does the local insert.
     */
    final AddPoliceStation station;
    PoliceStationAddHandler(AddPoliceStation addPoliceStation, PoliceStationModel policeStationModel) {
        this.station = addPoliceStation;

        this.policeStation = policeStationModel;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            // Dismissing first means the dialog closes even if the parsing below throws.
            if (station.progressDialog != null && station.progressDialog.isShowing()) {
                station.progressDialog.dismiss();
            }
            // success is compared as the text "true". A missing key throws JSONException, which is
            // only logged, so no toast appears.
            String isSuccess = response.getString("success");
            // equals is case-sensitive, so "True" or "TRUE" take the else branch and show the
            // retry toast.
            if (isSuccess.equals("true")) {

                // The duplicate check and the insert loop are independent, so one reply can
                // produce both toasts.
                if (response.has("exists") && !response.isNull("exists")) {
                    JSONObject duplicateobj = response.getJSONObject("exists");

                    // The toast needs three things: the nested "exists" must be the text "true",
                    // existValue must be present, and existValue must be a non-empty array.
                    if (duplicateobj.has("exists") && duplicateobj.getString("exists").contentEquals("true")) {
                        if (duplicateobj.has("existValue")) {
                            JSONArray existValue = duplicateobj.getJSONArray("existValue");
                            if (existValue != null && existValue.length() > 0) {
                                // The name comes from the submitted model, not from existValue, so
                                // a single toast names the station however many entries existValue
                                // holds.
                                UiHelper.showToast(station.context, policeStation.getPoliceStationName() + " यह थाना पहले से मौजूद है");
                            }
                        }
                    }
                }


                if (response.has("policestation") && !response.isNull("policestation")) {
                    JSONArray policeStationsArr = response.getJSONArray("policestation");

                    // Every entry needs id, police_station_name and police_station_number. A
                    // missing field throws and stops the loop. Rows inserted before it stay, and
                    // no success toast is shown.
                    if (policeStationsArr.length() > 0) {
                        for (int i = 0; i < policeStationsArr.length(); i++) {
                            JSONObject jObj = policeStationsArr.getJSONObject(i);
                            String policeStationId = jObj.getString("id");
                            String policeStationName = jObj.getString("police_station_name");
                            String policeStationNumber = jObj.getString("police_station_number");
                            // The id, name and number are passed exactly as read from the reply,
                            // all as strings, to the activity's own insert.
                            station.insertLocalStation(policeStationId, policeStationName, policeStationNumber);
                        }


                        // Shown once after the whole array, not once per station. An empty array
                        // gives no toast.
                        UiHelper.showToast(station.context, "\u0925\u093e\u0928\u093e  \u0915\u094b \u0938\u092b\u0932\u0924\u093e\u092a\u0942\u0930\u094d\u0935\u0915 \u091c\u094b\u0921\u093c\u093e \u0917\u092f\u093e!");
                    }
                }

            } else {
                // Reached when success is present but is not the text "true", for example "false".
                UiHelper.showToast(station.context,  "   कृपया पुन: प्रयास करें  ");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // Unlike the method above, this shows the toast before closing the dialog, and it passes
        // the activity itself as the context.
        UiHelper.showToast(station,  "   कृपया पुन: प्रयास करें  ");
        if (station.progressDialog != null && station.progressDialog.isShowing()) {
            station.progressDialog.dismiss();
        }
    }

    @Override
    public void onStart() {

        // progressDialog must already exist here. This method does not check it for null, unlike
        // the dismiss calls.
        station.progressDialog.setTitle(" \u0925\u093e\u0928\u094b\u0902 \u0915\u094b \u091c\u094b\u0921\u093c\u093e \u091c\u093e \u0930\u0939\u093e \u0939\u0948| ");
        station.progressDialog.setMessage(station.greenText("कृपया प्रतीक्षा करें...."));
        // Because the dialog is cancelable, back can close it early. That is why the dismiss calls
        // check isShowing first.
        station.progressDialog.setCancelable(true);
        station.progressDialog.show();

    }
}
