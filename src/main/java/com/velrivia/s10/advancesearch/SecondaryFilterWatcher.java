/*
 * Text watcher for a second LocationFragment box. Each change filters owner.policeStationAdapter
 * with the untrimmed text, and the icon shows while the box holds any character.
 */
package com.velrivia.s10.advancesearch;

import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SecondaryFilterWatcher implements TextWatcher {
    final LocationFragment owner;
    final AppCompatImageView icon;
    SecondaryFilterWatcher(LocationFragment owner,AppCompatImageView ic) {
        this.owner = owner;
        this.icon = ic;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (owner.policeStationAdapter != null && s != null) owner.policeStationAdapter.filter(String.valueOf(s));
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Checks the raw length, so a box holding only spaces still shows the icon.
        if (s.length() > 0) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }
}
