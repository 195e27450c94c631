/*
 * Filters the activity's adapter as the search text changes, passing an empty string for empty or
 * null text. Returning true marks the change as handled. Submit returns false, so SearchView
 * performs its default action.
 */
package com.velrivia.s10.user;

import android.support.v7.widget.SearchView;
import android.text.TextUtils;

class S10SearchListener implements SearchView.OnQueryTextListener {
    private final S10_User_Activity activity;

    S10SearchListener(S10_User_Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {

        if (TextUtils.isEmpty(newText)) {
            if (this.activity.adapter != null) {
                this.activity.adapter.filter("");
            }
        } else {
            if (this.activity.adapter != null) {
                this.activity.adapter.filter(newText);
            }

        }


        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        return false;
    }
}
