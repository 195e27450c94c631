/*
 * Mirrors a typed four-digit confirmation PIN into four separate boxes on
 * User_CreateLoginPinActivity, marking which box takes the next digit. Only onTextChanged does
 * work: each call resets all borders, then branches on the current length of the watched text,
 * writes the newest character into its box and clears the boxes after it. Once four characters are
 * present the keyboard is hidden.
 */
package com.velrivia.s10.user;

import android.text.Editable;
import android.text.TextWatcher;

class ConfirmPinTextWatcher implements TextWatcher {

    final User_CreateLoginPinActivity activity;

    ConfirmPinTextWatcher(User_CreateLoginPinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(final Editable s)
    {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // All four borders go back to default first, so at most one box is highlighted after each
        // change.
        activity.setDefaultBorder( activity. confirmPinFirst);
        activity.setDefaultBorder( activity.confirmPinSecond);
        activity.setDefaultBorder( activity.confirmPinThird);
        activity.setDefaultBorder( activity.confirmPinFourth);
        if(s.length()==0)
        {

            activity.setSuccessBorder( activity.confirmPinFirst);
            activity.confirmPinFirst.setText("");

        }
        else if (s.length()==1)
        {

            activity.setSuccessBorder(activity.confirmPinSecond);
            // Rewrites the first box and clears the rest, so deleting back from two characters to
            // one also empties box two.
            activity.confirmPinFirst.setText(String.valueOf(s.charAt(0)));
            activity.confirmPinSecond.setText("");
            activity.confirmPinThird.setText("");
            activity.confirmPinFourth.setText("");

        }
        else if (s.length()==2)
        {

            activity.setSuccessBorder( activity.confirmPinThird);
            activity.confirmPinSecond.setText(String.valueOf(s.charAt(1)));
            activity.confirmPinThird.setText("");
            activity.confirmPinFourth.setText("");
        }
        else if (s.length()==3)
        {

            activity.setSuccessBorder( activity.confirmPinFourth);
            activity.confirmPinThird.setText(String.valueOf(s.charAt(2)));
            activity.confirmPinFourth.setText("");
        }
        else if (s.length()==4)
        {

            activity.setDefaultBorder( activity.confirmPinFourth);
            activity.confirmPinFourth.setText(String.valueOf(s.charAt(3)));
            activity.hideKeyboard( activity.confirmPinFourth);
        }

    }
}
