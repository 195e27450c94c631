/*
 * Filters the list adapter with the search text on every change, and shows the clear icon only
 * while the text is not empty.
 */
package com.velrivia.chowki.admin;

import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.velrivia.s10.adapter.ChowkiAdapter;

class ClearIconWatcher implements TextWatcher {
    final AppCompatImageView clearIcon;
    final ChowkiAdapter listAdapter;
    final Add_Chowki owner;

    ClearIconWatcher(Add_Chowki owner, ChowkiAdapter listAdapter, AppCompatImageView clearIcon){
        this.owner = owner;
        this.listAdapter = listAdapter;
        this.clearIcon = clearIcon;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        //no implementation
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Filtering runs on every keystroke with the sequence turned into a String, before
        // afterTextChanged updates the icon.
        listAdapter.filter(String.valueOf(charSequence));
    }

    @Override
    public void afterTextChanged(Editable editable) {

        // GONE rather than INVISIBLE, so an empty box frees the icon's space.
        clearIcon.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);

    }

}
