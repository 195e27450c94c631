/*
 * Watches the chowki search box. Every edit hands the full text to the fragment's chowki adapter
 * for filtering. The clear icon is visible only while at least one character remains.
 */
package com.velrivia.s10.advancesearch;

import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {

    final AppCompatImageView clearIcon;
    final LocationFragment fragment;

    SearchTextWatcher(final LocationFragment fragment, AppCompatImageView clearIcon) {
        this.fragment = fragment;
        this.clearIcon = clearIcon;
    }

    @Override
    final public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

    }

    @Override
    final public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
        // Edits are ignored for filtering while the chowki adapter is still null.
        if (fragment.chowkiAdapter != null && charSequence != null) {
            fragment.chowkiAdapter.filter(String.valueOf(charSequence));
        }
    }

    @Override
    final public void afterTextChanged(final Editable editable) {
        // An empty box hides the icon with GONE, so it takes no layout space; e.g. deleting the
        // last character hides it.
        clearIcon.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
