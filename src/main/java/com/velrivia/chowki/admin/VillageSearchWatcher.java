/*
 * Filters the Add_Village area list as the search text changes and shows the clear icon only while
 * there is text. The adapter and icon are passed in by the screen, and this watcher updates both
 * on every edit.
 */
package com.velrivia.chowki.admin;

import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.velrivia.s10.adapter.AreaSpinnerAdapter;

class VillageSearchWatcher implements TextWatcher {

    final Add_Village village;
    final AreaSpinnerAdapter listAdapter;
    final AppCompatImageView clearIcon;

    VillageSearchWatcher(Add_Village context, AreaSpinnerAdapter adapter, AppCompatImageView close) {
        village = context;
        listAdapter = adapter;
        clearIcon = close;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The whole current text is passed to filter on every change, including the empty string
        // left after deleting the last character.
        listAdapter.filter(String.valueOf(s));
    }

    @Override
    public void afterTextChanged(Editable s) {
        // the clear icon is only shown while there is search text
        if(s.length()>0){
            clearIcon.setVisibility(View.VISIBLE);
        } else clearIcon.setVisibility(View.GONE);
    }
}
