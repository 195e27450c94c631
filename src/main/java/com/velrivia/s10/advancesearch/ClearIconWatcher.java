/*
 * Swaps the search icon and empties the results whenever the search text changes. Any edit clears
 * fragment.villages in place and refreshes the adapter, so old results never stay beside new text.
 * The search itself starts only when the icon is tapped.
 */
package com.velrivia.s10.advancesearch;

import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;

import com.velrivia.s10.R;

class ClearIconWatcher implements TextWatcher {
    final AdvanceSearchFragment fragment;
    final AppCompatImageView clearIcon;

    ClearIconWatcher(AdvanceSearchFragment fragment, AppCompatImageView clearIcon){
        this.fragment = fragment;
        this.clearIcon = clearIcon;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimmed text decides the state: blank or spaces-only text shows the search drawable and
        // makes the icon non-clickable.
        if (s.toString().trim().length() > 0) {
            clearIcon.setImageResource(R.drawable.ic_right_arrow);
            clearIcon.setClickable(true);
            fragment.villages.clear();
            fragment.adapter.updateList(fragment.villages);
            fragment.adapter.notifyDataSetChanged();
        } else {
            fragment.villages.clear();
            fragment.adapter.updateList(fragment.villages);
            fragment.adapter.notifyDataSetChanged();
            clearIcon.setImageResource(R.drawable.ic_search_advance);
            clearIcon.setClickable(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
