/*
 * Does the same mapping as the confirm-PIN watcher, but for the first PIN group. Each text change
 * resets the four pinDigit borders, writes the newest character into its box, clears the later
 * boxes and highlights the next one on ChangePinActivity_User.
 */
package com.velrivia.s10.user;

import android.text.Editable;
import android.text.TextWatcher;

class PinDigitWatcher implements TextWatcher {

    final ChangePinActivity_User activity;


    PinDigitWatcher(ChangePinActivity_User user) {
        this.activity = user;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.setDefaultBorder(activity.pinDigit1);
        activity.setDefaultBorder(activity.pinDigit2);
        activity.setDefaultBorder(activity.pinDigit3);
        activity.setDefaultBorder(activity.pinDigit4);
        // Empty text clears only box 1 and highlights it as the next box to fill.
        if (s.length() == 0) {
            activity.setGreenBorder(activity.pinDigit1);
            activity.pinDigit1.setText("");
        } else if (s.length() == 1) {
            activity.setGreenBorder(activity.pinDigit2);
            activity.pinDigit1.setText(String.valueOf(s.charAt(0)));
            activity.pinDigit2.setText("");
            activity.pinDigit3.setText("");
            activity.pinDigit4.setText("");
        } else if (s.length() == 2) {
            activity.setGreenBorder(activity.pinDigit3);
            activity.pinDigit2.setText(String.valueOf(s.charAt(1)));
            activity.pinDigit3.setText("");
            activity.pinDigit4.setText("");
        } else if (s.length() == 3) {
            activity.setGreenBorder(activity.pinDigit4);
            activity.pinDigit3.setText(String.valueOf(s.charAt(2)));
            activity.pinDigit4.setText("");
        } else if (s.length() == 4) {
            // A full four-character PIN leaves every box at the default border and hides the
            // keyboard from the fourth box.
            activity.setDefaultBorder(activity.pinDigit4);
            activity.pinDigit4.setText(String.valueOf(s.charAt(3)));
            activity.hideKeyboard(activity.pinDigit4);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
