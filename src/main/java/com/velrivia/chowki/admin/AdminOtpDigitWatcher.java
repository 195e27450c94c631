/*
 * Copies the text of one hidden input into AdminOTP's four one-digit boxes while an OTP is typed.
 * Each box gets one character, and every box after the current length is cleared. On each change
 * all borders are reset, and the next box to fill gets a green border. At four characters the last
 * digit is written and the keyboard is hidden.
 */
package com.velrivia.chowki.admin;

import android.text.Editable;
import android.text.TextWatcher;

class AdminOtpDigitWatcher implements TextWatcher {

    final AdminOTP activity;

    AdminOtpDigitWatcher(AdminOTP activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // spread the typed digits over the four boxes and highlight the next one
        activity.setPinBottomBorder(activity.pinFirst);
        activity.setPinBottomBorder(activity.pinSecond);
        activity.setPinBottomBorder(activity.pinThird);
        activity.setPinBottomBorder(activity.pinForth);
        // Only lengths 0 to 4 are handled; a longer text leaves every box on the bottom border
        // with its text unchanged. Example: typing "57" reaches case 2, which puts "7" in
        // pinSecond and greens pinThird, while pinFirst keeps the "5" written at length 1.
        switch (s.length()) {
            case 0:
                activity.setPinGreenBorder(activity.pinFirst);
                // At length 0 only pinFirst needs emptying, because case 1 already cleared the
                // later boxes.
                activity.pinFirst.setText("");
                break;
            case 1:
                activity.setPinGreenBorder(activity.pinSecond);
                activity.pinFirst.setText(String.format("%s", s.charAt(0)));
                activity.pinSecond.setText("");
                activity.pinThird.setText("");
                activity.pinForth.setText("");
                break;
            case 2:
                activity.setPinGreenBorder(activity.pinThird);
                activity.pinSecond.setText(String.format("%s", s.charAt(1)));
                activity.pinThird.setText("");
                activity.pinForth.setText("");
                break;
            case 3:
                activity.setPinGreenBorder(activity.pinForth);
                activity.pinThird.setText(String.format("%s", s.charAt(2)));
                activity.pinForth.setText("");
                break;
            case 4:
                // With pinForth also back on the bottom border, no box is highlighted once all
                // four digits are in.
                activity.setPinBottomBorder(activity.pinForth);
                activity.pinForth.setText(String.format("%s", s.charAt(3)));
                activity.hideKeyboard(activity.pinForth);

                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
