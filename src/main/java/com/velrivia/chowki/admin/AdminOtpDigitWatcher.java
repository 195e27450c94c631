package com.velrivia.chowki.admin;

import android.text.Editable;
import android.text.TextWatcher;

class AdminOtpDigitWatcher implements TextWatcher {

    final AdminOTP otp;

    AdminOtpDigitWatcher(AdminOTP context) {
        otp = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // spread the typed digits over the four boxes and highlight the next one
        otp.setPinBottomBorder(otp.pinFirst);
        otp.setPinBottomBorder(otp.pinSecond);
        otp.setPinBottomBorder(otp.pinThird);
        otp.setPinBottomBorder(otp.pinForth);
        switch (s.length()) {
            case 0:
                otp.setPinGreenBorder(otp.pinFirst);
                otp.pinFirst.setText("");
                break;
            case 1:
                otp.setPinGreenBorder(otp.pinSecond);
                otp.pinFirst.setText(String.format("%s", String.valueOf(s.charAt(0))));
                otp.pinSecond.setText("");
                otp.pinThird.setText("");
                otp.pinForth.setText("");
                break;
            case 2:
                otp.setPinGreenBorder(otp.pinThird);
                otp.pinSecond.setText(String.format("%s", s.charAt(1)));
                otp.pinThird.setText("");
                otp.pinForth.setText("");
                break;
            case 3:
                otp.setPinGreenBorder(otp.pinForth);
                otp.pinThird.setText(String.format("%s", s.charAt(2)));
                otp.pinForth.setText("");
                break;
            case 4:
                otp.setPinBottomBorder(otp.pinForth);
                otp.pinForth.setText(String.format("%s", s.charAt(3)));
                otp.hideKeyboard(otp.pinForth);

                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
