/*
 * Spreads the typed OTP across the four otp boxes of ChangePinActivity, one character per box. On
 * each change it resets all borders, then branches on the length to fill the newest box, clear the
 * later ones and highlight the next slot. At four characters it hides the keyboard.
 */
package com.velrivia.chowki.admin;

import android.text.Editable;
import android.text.TextWatcher;

class ChangePinThirdWatcher implements TextWatcher {
    final ChangePinActivity activity;

    ChangePinThirdWatcher(ChangePinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Resetting all four borders before branching keeps exactly one highlighted box for
        // lengths zero to three and none otherwise.
        activity.setDefaultBorder(activity.otpFirst);
        activity.setDefaultBorder(activity.otpSecond);
        activity.setDefaultBorder(activity.otpThird);
        activity.setDefaultBorder(activity.otpForth);
        // Empty text clears the first box and highlights it so entry restarts there.
        if (s.length() == 0) {
            activity.setSuccessBorder(activity.otpFirst);
            activity.otpFirst.setText("");
        } else if (s.length() == 1) {
            activity.setSuccessBorder(activity.otpSecond);
            activity.otpFirst.setText(String.valueOf(s.charAt(0)));
            activity.otpSecond.setText("");
            activity.otpThird.setText("");
            activity.otpForth.setText("");

        } else if (s.length() == 2) {
            // Example: "48" shows "8" in otpSecond, blanks otpThird and otpForth, and highlights
            // otpThird.
            activity.setSuccessBorder(activity.otpThird);
            activity.otpSecond.setText(String.valueOf(s.charAt(1)));
            activity.otpThird.setText("");
            activity.otpForth.setText("");

        } else if (s.length() == 3) {
            activity.setSuccessBorder(activity.otpForth);
            activity.otpThird.setText(String.valueOf(s.charAt(2)));
            activity.otpForth.setText("");

        } else if (s.length() == 4) {
            activity.setDefaultBorder(activity.otpForth);
            activity.otpForth.setText(String.valueOf(s.charAt(3)));
            // Hiding the keyboard after the fourth character ends OTP entry.
            activity.hideKeyboard(activity.otpForth);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
