/*
 * Filters the S10 person list on every change to the search text and leaves submission to
 * SearchView.
 */
package com.velrivia.chowki.admin;

import android.support.v7.widget.SearchView;
import android.text.TextUtils;

class S10PersonSearchListener implements SearchView.OnQueryTextListener {
    final S10_Person_Admin admin;

    S10PersonSearchListener(S10_Person_Admin admin) {
        this.admin = admin;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets SearchView run its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // TextUtils.isEmpty is also true for null, so the adapter always gets a non-null string,
        // "" when cleared.
        if (TextUtils.isEmpty(newText)) {
            admin.adapter.filter("");
        } else {
            admin.adapter.filter(newText);
        }
        return true;
    }
}
