/*
 * Links a search field to the police station list on the admin home screen. Every change filters
 * policeStationAdapter, and the icon passed in is visible only while the field is non-empty.
 */
package com.velrivia.chowki.admin;

import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class HomePoliceStationWatcher implements TextWatcher {
    final Home_Admin_Activity activity;
    final AppCompatImageView view;

    HomePoliceStationWatcher(Home_Admin_Activity activity, AppCompatImageView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // This is null until the activity has built the list, so typing before that changes only
        // the icon.
        if (activity.policeStationAdapter != null)
            activity.policeStationAdapter.filter(String.valueOf(s));

    }

    @Override
    public void afterTextChanged(Editable s) {
        view.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
