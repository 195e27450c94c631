/*
 * Watches a search field. Each edit filters the district adapter by the field's full current text.
 * After the edit, a clear icon shows while the field holds text and hides when it is empty.
 */
package com.velrivia.chowki.admin;

import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.velrivia.s10.adapter.DistrictSpinnerAdapter;

class SearchTextWatcher implements TextWatcher {

    final DistrictSpinnerAdapter listAdapter;
    final AppCompatImageView clearIcon;
    final AddPoliceStation station;

    SearchTextWatcher(AddPoliceStation addPoliceStation, DistrictSpinnerAdapter districtSpinnerAdapter, AppCompatImageView clearButton) {
        this.station = addPoliceStation;
        this.listAdapter = districtSpinnerAdapter;
        this.clearIcon = clearButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        listAdapter.filter(String.valueOf(s));
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs after every edit, so emptying the field by any means, not only through the
        // icon, hides the icon.
        if (s.length() > 0) {
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.GONE);
        }
    }

}
