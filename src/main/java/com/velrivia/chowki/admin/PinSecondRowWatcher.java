/*
 * Applies the same four-box scheme to the confirm row of Admin_CreateLoginPinActivity, using the
 * confirmPin boxes instead of the first-row pins. The two rows are separate, so typing here never
 * alters the first row's boxes. On each change every confirm box returns to the default border,
 * and the box expecting the next digit turns green. Later boxes are emptied, and the fourth digit
 * hides the keyboard.
 */
package com.velrivia.chowki.admin;

import android.text.Editable;
import android.text.TextWatcher;

class PinSecondRowWatcher implements TextWatcher {

    final Admin_CreateLoginPinActivity activity;

    PinSecondRowWatcher(Admin_CreateLoginPinActivity context) {
        activity = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.setDefaultBorder(activity.confirmPinFirst);
        activity.setDefaultBorder(activity.confirmPinSecond);
        activity.setDefaultBorder(activity.confirmPinThird);
        activity.setDefaultBorder(activity.confirmPinFourth);
        // Example: deleting back from "12" to "1" writes "1" to confirmPinFirst, empties boxes two
        // to four and greens confirmPinSecond; text longer than four characters changes nothing.
        if(s.length()==0){
            activity.setGreenBorder(activity.confirmPinFirst);
            activity.confirmPinFirst.setText("");
        }
        else if(s.length()==1){
            activity.setGreenBorder(activity.confirmPinSecond);
            activity.confirmPinFirst.setText(String.format("%s",s.charAt(0)));
            activity.confirmPinSecond.setText("");
            activity.confirmPinThird.setText("");
            activity.confirmPinFourth.setText("");
        } else if(s.length()==2){
            activity.setGreenBorder(activity.confirmPinThird);
            activity.confirmPinSecond.setText(String.format("%s",s.charAt(1)));
            activity.confirmPinThird.setText("");
            activity.confirmPinFourth.setText("");
        } else if(s.length()==3){
            activity.setGreenBorder(activity.confirmPinFourth);
            activity.confirmPinThird.setText(String.format("%s",s.charAt(2)));
            activity.confirmPinFourth.setText("");
        } else if(s.length()==4){
            // After the fourth digit the row has no green box left.
            activity.setDefaultBorder(activity.confirmPinFourth);
            activity.confirmPinFourth.setText(String.format("%s",s.charAt(3)));
            activity.hideKeyboard(activity.confirmPinFourth);

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
