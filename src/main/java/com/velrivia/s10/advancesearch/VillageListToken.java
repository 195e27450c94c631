/*
 * Gson type token that keeps List<VillageModel> intact past erasure, so JSON arrays deserialize
 * into village models.
 */
package com.velrivia.s10.advancesearch;

import com.google.gson.reflect.TypeToken;

import com.velrivia.s10.model.VillageModel;

import java.util.List;

class VillageListToken extends TypeToken<List<VillageModel>> {
    final LocationFragment fragment;

    VillageListToken(LocationFragment fragment) {
        this.fragment = fragment;
    }
}
