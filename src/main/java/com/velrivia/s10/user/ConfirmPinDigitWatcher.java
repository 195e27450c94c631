/*
 * Mirrors the text of one confirm-PIN input into four single-character boxes on
 * ChangePinActivity_User. On every text change it resets all four borders, writes the newest
 * character into its box, empties the boxes after it and highlights the next box with
 * setGreenBorder.
 */
package com.velrivia.s10.user;

import android.text.Editable;
import android.text.TextWatcher;

//watchers
class ConfirmPinDigitWatcher implements TextWatcher {
    /**
     * The activity whose four confirm digit fields and border and keyboard helpers every callback
     * uses; it is set once in the constructor.
     */
    final ChangePinActivity_User activity;


    ConfirmPinDigitWatcher(ChangePinActivity_User user) {
        this.activity = user;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.setDefaultBorder(activity.confirmPinDigit1);
        activity.setDefaultBorder(activity.confirmPinDigit2);
        activity.setDefaultBorder(activity.confirmPinDigit3);
        activity.setDefaultBorder(activity.confirmPinDigit4);

        // Only the box at the last typed position is written; earlier boxes keep what previous
        // calls put there. For example, "57" writes '7' into box 2, empties boxes 3 and 4 and
        // highlights box 3. Text longer than 4 matches no branch, so all boxes keep the default
        // border.
        if (s.length() == 0) {
            activity.setGreenBorder(activity.confirmPinDigit1);
            activity.confirmPinDigit1.setText("");
        } else if (s.length() == 1) {
            activity.setGreenBorder(activity.confirmPinDigit2);
            activity.confirmPinDigit1.setText(String.valueOf(s.charAt(0)));
            activity.confirmPinDigit2.setText("");
            activity.confirmPinDigit3.setText("");
            activity.confirmPinDigit4.setText("");
        } else if (s.length() == 2) {
            activity.setGreenBorder(activity.confirmPinDigit3);
            activity.confirmPinDigit2.setText(String.valueOf(s.charAt(1)));
            activity.confirmPinDigit3.setText("");
            activity.confirmPinDigit4.setText("");
        } else if (s.length() == 3) {
            activity.setGreenBorder(activity.confirmPinDigit4);
            activity.confirmPinDigit3.setText(String.valueOf(s.charAt(2)));
            activity.confirmPinDigit4.setText("");
        } else if (s.length() == 4) {
            activity.setDefaultBorder(activity.confirmPinDigit4);
            activity.confirmPinDigit4.setText(String.valueOf(s.charAt(3)));
            activity.hideKeyboard(activity.confirmPinDigit4);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
