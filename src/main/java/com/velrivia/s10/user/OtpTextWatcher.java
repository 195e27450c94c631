/*
 * Keeps the four PIN boxes of UserOTP in step with one watched text as it is typed or erased.
 * onTextChanged returns every box to the normal border, then by text length shows the newest
 * character in its box, empties the boxes after it and gives the next box a green border; at four
 * characters the last box is filled and the keyboard closes.
 */
package com.velrivia.s10.user;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;

class OtpTextWatcher implements TextWatcher {

    final UserOTP otp;

    OtpTextWatcher(UserOTP otp) {
        this.otp = otp;
    }

    @Override
    public void afterTextChanged(final Editable s) {


    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    /**
     * "" + s.charAt(i) turns each character into a one-character string for setText; the lint
     * check on concatenated setText values is suppressed for this.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        otp.setNormalBorder(otp. firstPin);
        otp.setNormalBorder(otp. secondPin);
        otp.setNormalBorder(otp. thirdPin);
        otp.setNormalBorder(otp. forthPin);

        switch (s.length())
        {
            case 0:
                otp.setGreenBorder(otp. firstPin);
                otp.firstPin.setText("");
                break;

            case 1:
                otp.setGreenBorder(otp. secondPin);
                otp.firstPin.setText("" + s.charAt(0));
                otp.secondPin.setText("");
                otp.thirdPin.setText("");
                otp.forthPin.setText("");
                break;

            case 2:
                otp.setGreenBorder(otp. thirdPin);
                otp.secondPin.setText("" + s.charAt(1));
                otp.thirdPin.setText("");
                otp.forthPin.setText("");
                break;

            case 3:
                otp.setGreenBorder(otp. forthPin);
                otp.thirdPin.setText("" + s.charAt(2));
                otp.forthPin.setText("");
                break;

            case 4:
                otp.setNormalBorder(otp. forthPin);
                otp.forthPin.setText("" + s.charAt(3));
                otp.hideKeyboard(otp.forthPin);
                break;

            default:
                break;
        }
    }
}
