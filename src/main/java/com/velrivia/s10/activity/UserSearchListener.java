/*
 * Filters Add_User's user adapter as the search text changes; submitting does nothing extra.
 */
package com.velrivia.s10.activity;

import android.support.v7.widget.SearchView;
import android.text.TextUtils;

class UserSearchListener implements SearchView.OnQueryTextListener {

    final Add_User activity;

    UserSearchListener(Add_User activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Null or empty text is passed on as "", so filter never gets null; returning true marks
        // the change as handled.
        if (TextUtils.isEmpty(newText)) {
            activity.userAdapter.filter("");
        } else {
            activity.userAdapter.filter(newText);
        }
        return true;
    }
}
