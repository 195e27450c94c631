/*
 * Binds district models to the shared name-search list, using the district name for display and
 * search. Because the parent is null, every row hides the parent line and pads the name instead.
 */
package com.velrivia.s10.adapter;

import android.content.Context;

import com.velrivia.s10.model.DistrictModel;

import java.util.ArrayList;

/**
 * Selectable list of districts, searchable by name or by transliterated name. A district has no
 * parent, so each row shows its name alone.
 */
public class DistrictAdapter extends NameSearchAdapter<DistrictModel> {

    public DistrictAdapter(Context context, ArrayList<DistrictModel> items) {
        super(context, items);
    }

    @Override
    String nameOf(DistrictModel item) {
        return item.getName();
    }

    @Override
    String parentOf(DistrictModel item) {
        return null;
    }
}
