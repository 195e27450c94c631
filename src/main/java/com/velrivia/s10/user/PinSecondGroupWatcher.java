/*
 * Same box mirroring as PinFirstGroupWatcher, but for the four confirm-PIN boxes, so the two
 * entries update separate views and never overwrite each other. Each change resets all four
 * confirm borders, then greens the box for the next digit. The fourth digit leaves every border
 * default and hides the keyboard.
 */
package com.velrivia.s10.user;

import android.text.Editable;
import android.text.TextWatcher;

class PinSecondGroupWatcher implements TextWatcher {

    final User_ResetPinActivity activity;

    PinSecondGroupWatcher(User_ResetPinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.setDefaultBorder(activity.confirmPinFirst);
        activity.setDefaultBorder(activity.confirmPinSecond);
        activity.setDefaultBorder(activity.confirmPinThird);
        activity.setDefaultBorder(activity.confirmPinForth);

        // Empty text clears only confirmPinFirst, because the later boxes were already cleared
        // when the text passed through length 1.
        if (s.length() == 0) {
            activity.setGreenBorder(activity.confirmPinFirst);
            activity.confirmPinFirst.setText("");
        } else if (s.length() == 1) {
            activity.setGreenBorder(activity.confirmPinSecond);
            activity.confirmPinFirst.setText(String.valueOf(s.charAt(0)));
            activity.confirmPinSecond.setText("");
            activity.confirmPinThird.setText("");
            activity.confirmPinForth.setText("");
        } else if (s.length() == 2) {
            activity.setGreenBorder(activity.confirmPinThird);
            activity.confirmPinSecond.setText(String.valueOf(s.charAt(1)));
            activity.confirmPinThird.setText("");
            activity.confirmPinForth.setText("");
        } else if (s.length() == 3) {
            activity.setGreenBorder(activity.confirmPinForth);
            activity.confirmPinThird.setText(String.valueOf(s.charAt(2)));
            activity.confirmPinForth.setText("");
        } else if (s.length() == 4) {
            activity.setDefaultBorder(activity.confirmPinForth);
            activity.confirmPinForth.setText(String.valueOf(s.charAt(3)));
            activity.hideKeyboard(activity.confirmPinForth);
        }
    }
}
