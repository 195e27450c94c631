/*
 * Spreads the text of one input over Admin_ForgotPinActivity's four OTP boxes, one character per
 * box. It first resets every border to normal, then gives the box that receives the next digit a
 * green border and clears every box after the current length. Once four characters are present it
 * fills the last box and hides the keyboard.
 */
package com.velrivia.chowki.admin;

import android.text.Editable;
import android.text.TextWatcher;

class ForgotPinDigitWatcher implements TextWatcher {

    final Admin_ForgotPinActivity activity;

    ForgotPinDigitWatcher(Admin_ForgotPinActivity context) {
        activity = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        activity.setNormalBorder(activity.otpFirstEdit);
        activity.setNormalBorder(activity.otpSecondEdit);
        activity.setNormalBorder(activity.otpThirdEdit);
        activity.setNormalBorder(activity.otpFourthEdit);
        // Lengths above four match no case, so the boxes keep their text and all borders stay
        // normal. Example: going from "493" to "49" runs case 2, which rewrites otpSecondEdit with
        // "9", empties the third and fourth boxes and greens the third.
        switch (s.length()) {
            case 0:
                activity.setGreenBorder(activity.otpFirstEdit);
                activity.otpFirstEdit.setText("");
                break;
            case 1:
                activity.setGreenBorder(activity.otpSecondEdit);
                activity.otpFirstEdit.setText(String.format("%s", s.charAt(0)));
                activity.otpSecondEdit.setText("");
                activity.otpThirdEdit.setText("");
                activity.otpFourthEdit.setText("");
                break;
            case 2:
                activity.setGreenBorder(activity.otpThirdEdit);
                activity.otpSecondEdit.setText(String.format("%s", s.charAt(1)));
                activity.otpThirdEdit.setText("");
                activity.otpFourthEdit.setText("");
                break;
            case 3:
                activity.setGreenBorder(activity.otpFourthEdit);
                activity.otpThirdEdit.setText(String.format("%s", s.charAt(2)));
                activity.otpFourthEdit.setText("");
                break;
            case 4:
                // No box is green after the fourth digit, which marks the entry as complete.
                activity.setNormalBorder(activity.otpFourthEdit);
                activity.otpFourthEdit.setText(String.format("%s", s.charAt(3)));
                activity.hideKeyboard(activity.otpFourthEdit);
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
