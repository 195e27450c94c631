/*
 * Gson type token that keeps the element type of List<ChowkiModel> past erasure, so a JSON array
 * parses into chowki models.
 */
package com.velrivia.s10.advancesearch;

import com.google.gson.reflect.TypeToken;

import com.velrivia.s10.model.ChowkiModel;

import java.util.List;

class ChowkiListToken extends TypeToken<List<ChowkiModel>> {
    final LocationFragment fragment;

    ChowkiListToken(LocationFragment fragment) {
        this.fragment = fragment;
    }
}
