/*
 * Drives the four OTP boxes on User_ForgotPinActivity from a single watched text. Each
 * onTextChanged call grays every box, then switches on the text length: zero highlights and
 * empties the first box, one to three place the newest character, clear later boxes and turn the
 * next box green, and four fills the last box and hides the keyboard.
 */
package com.velrivia.s10.user;

import android.text.Editable;
import android.text.TextWatcher;

class ForgotPinTextWatcher implements TextWatcher {



    final User_ForgotPinActivity activity;

    ForgotPinTextWatcher(User_ForgotPinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(final Editable s) {


    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        activity.setGrayBorder(activity.otpFirst);
        activity.setGrayBorder(activity.otpSecond);
        activity.setGrayBorder(activity.otpThird);
        activity.setGrayBorder(activity.otpForth);

        // A length above four hits the default case, leaving every box gray and its text
        // unchanged.
        switch (s.length())
        {
            case 0:
                activity.setGreenBorder(activity.otpFirst);
                activity.otpFirst.setText("");
                break;

            // Besides writing the first character, this case clears boxes two to four, so
            // backspacing from two characters to one leaves no stale digit in box two.
            case 1:
                activity.setGreenBorder(activity.otpSecond);
                activity.otpFirst.setText(String.valueOf(s.charAt(0)));
                activity.otpSecond.setText("");
                activity.otpThird.setText("");
                activity.otpForth.setText("");
                break;
            case 2:
                activity.setGreenBorder(activity.otpThird);
                activity.otpSecond.setText(String.valueOf(s.charAt(1)));
                activity.otpThird.setText("");
                activity.otpForth.setText("");
                break;
            case 3:
                activity.setGreenBorder(activity.otpForth);
                activity.otpThird.setText(String.valueOf(s.charAt(2)));
                activity.otpForth.setText("");
                break;
            case 4:
                activity.setGrayBorder(activity.otpForth);
                activity.otpForth.setText(String.valueOf(s.charAt(3)));
                activity.hideKeyboard(activity.otpForth);
                break;
            default:
                break;

        }
    }
}
