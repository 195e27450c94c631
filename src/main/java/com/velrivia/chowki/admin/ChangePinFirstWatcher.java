/*
 * Spreads the typed text across four single-character PIN boxes on ChangePinActivity, one
 * character per box, and highlights the next box to fill. Each text change resets every border,
 * then branches on the current length to set one box's text and clear the boxes after it. At
 * length four it hides the keyboard.
 */
package com.velrivia.chowki.admin;

import android.text.Editable;
import android.text.TextWatcher;

class ChangePinFirstWatcher implements TextWatcher {
    final ChangePinActivity activity;

    ChangePinFirstWatcher(ChangePinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // All four boxes go back to the default border first, so only the box picked below stays
        // highlighted; a length above four leaves every box plain and changes no text.
        activity.setDefaultBorder(activity.pinFirst);
        activity.setDefaultBorder(activity.pinSecond);
        activity.setDefaultBorder(activity.pinThird);
        activity.setDefaultBorder(activity.pinForth);
        if (s.length() == 0) {
            activity.setSuccessBorder(activity.pinFirst);
            activity.pinFirst.setText("");
        } else if (s.length() == 1) {
            // Example: typing "12" takes the length-two branch, which puts "2" in pinSecond,
            // highlights pinThird and blanks the third and fourth boxes.
            activity.setSuccessBorder(activity.pinSecond);
            activity.pinFirst.setText(String.valueOf(s.charAt(0)));
            activity.pinSecond.setText("");
            activity.pinThird.setText("");
            activity.pinForth.setText("");

        } else if (s.length() == 2) {
            activity.setSuccessBorder(activity.pinThird);
            activity.pinSecond.setText(String.valueOf(s.charAt(1)));
            activity.pinThird.setText("");
            activity.pinForth.setText("");

        } else if (s.length() == 3) {
            activity.setSuccessBorder(activity.pinForth);
            activity.pinThird.setText(String.valueOf(s.charAt(2)));
            activity.pinForth.setText("");

        } else if (s.length() == 4) {
            // At full length no box keeps the success border, and the keyboard is hidden once the
            // last character is shown.
            activity.setDefaultBorder(activity.pinForth);
            activity.pinForth.setText(String.valueOf(s.charAt(3)));
            activity.hideKeyboard(activity.pinForth);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
