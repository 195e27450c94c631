/*
 * Binds chowki models to the shared name-search list. The chowki name is what each row shows and
 * what search matches, and the police station name fills the row's parent line.
 */
package com.velrivia.s10.adapter;

import android.content.Context;

import com.velrivia.s10.model.ChowkiModel;

import java.util.ArrayList;

/**
 * Selectable list of chowkis, searchable by name or by transliterated name. Each row shows the
 * police station as its parent when one is known.
 */
public class ChowkiAdapter extends NameSearchAdapter<ChowkiModel> {

    public ChowkiAdapter(Context context, ArrayList<ChowkiModel> items) {
        super(context, items);
    }

    @Override
    String nameOf(ChowkiModel item) {
        return item.getChowkiName();
    }

    @Override
    String parentOf(ChowkiModel item) {
        return item.getPoliceStationName();
    }
}
