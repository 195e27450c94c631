/*
 * Closes the soft keyboard through BaseActivity.hideKeyboard on the activity given at
 * construction, as soon as the watched field holds exactly ten characters. The two earlier
 * TextWatcher callbacks do nothing.
 */
package com.velrivia.s10.user;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

import com.velrivia.s10.base.BaseActivity;

/**
 * Watches a 10-digit mobile number field on the login and forgot-PIN screens: once the tenth
 * digit is typed the keyboard closes, so the rest of the screen is in view.
 */
public class MobileTextWatcher implements TextWatcher {

    private final Activity activity;

    public MobileTextWatcher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Any change that leaves exactly 10 characters closes the keyboard.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // The test is for equality, not "at least". A paste that leaves eleven characters does not
        // close the keyboard, and deleting back down to ten closes it again.
        if (s.length() == 10) {
            BaseActivity.hideKeyboard(activity);
        }
    }
}
