/*
 * Mirrors the first PIN row of Admin_CreateLoginPinActivity into its four pin boxes while the user
 * types. All borders are set back to default, then the box that takes the next digit turns green.
 * Boxes after the current length are emptied. At four characters the last box is filled and the
 * keyboard is hidden.
 */
package com.velrivia.chowki.admin;

import android.text.Editable;
import android.text.TextWatcher;

class PinFirstRowWatcher implements TextWatcher {

    final Admin_CreateLoginPinActivity activity;

    PinFirstRowWatcher(Admin_CreateLoginPinActivity context) {
        activity = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.setDefaultBorder(activity.pinFirst);
        activity.setDefaultBorder(activity.pinSecond);
        activity.setDefaultBorder(activity.pinThird);
        activity.setDefaultBorder(activity.pinForth);

        // Example: text "8" writes "8" to pinFirst, empties the other three boxes and greens
        // pinSecond; any length over four changes no text.
        if(s.length()==0){
            activity.setGreenBorder(activity.pinFirst);
            activity.pinFirst.setText("");
        }
        else if(s.length()==1){
            activity.setGreenBorder(activity.pinSecond);
            activity.pinFirst.setText(String.format("%s",s.charAt(0)));
            activity.pinSecond.setText("");
            activity.pinThird.setText("");
            activity.pinForth.setText("");
        } else if(s.length()==2){
            activity.setGreenBorder(activity.pinThird);
            activity.pinSecond.setText(String.format("%s",s.charAt(1)));
            activity.pinThird.setText("");
            activity.pinForth.setText("");
        } else if(s.length()==3){
            activity.setGreenBorder(activity.pinForth);
            activity.pinThird.setText(String.format("%s",s.charAt(2)));
            activity.pinForth.setText("");
        } else if(s.length()==4){
            // Leaving pinForth on the default border means no box in this row is highlighted after
            // the fourth digit.
            activity.setDefaultBorder(activity.pinForth);
            activity.pinForth.setText(String.format("%s",s.charAt(3)));
            activity.hideKeyboard(activity.pinForth);

        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
