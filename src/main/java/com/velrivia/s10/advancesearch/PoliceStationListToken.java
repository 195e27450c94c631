/*
 * Gson type token that preserves List<PoliceStationModel> past erasure, so a JSON array parses
 * into police station models.
 */
package com.velrivia.s10.advancesearch;

import com.google.gson.reflect.TypeToken;

import com.velrivia.s10.model.PoliceStationModel;

import java.util.List;

class PoliceStationListToken extends TypeToken<List<PoliceStationModel>> {
    final LocationFragment fragment;

    PoliceStationListToken(LocationFragment fragment) {
        this.fragment = fragment;
    }
}
