/*
 * Spreads the typed confirmation text across the four confirmPin boxes of ChangePinActivity, one
 * character per box. On each change it resets every border and highlights the next box to fill. It
 * fills the box for the newest character and clears the boxes after it. At four characters it
 * hides the keyboard, as the first PIN watcher does.
 */
package com.velrivia.chowki.admin;

import android.text.Editable;
import android.text.TextWatcher;

class ChangePinSecondWatcher implements TextWatcher {
    final ChangePinActivity activity;

    ChangePinSecondWatcher(ChangePinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every confirm box is reset first, so at most one highlight survives the branch below;
        // lengths above four leave all boxes plain and untouched.
        activity.setDefaultBorder(activity.confirmPinFirst);
        activity.setDefaultBorder(activity.confirmPinSecond);
        activity.setDefaultBorder(activity.confirmPinThird);
        activity.setDefaultBorder(activity.confirmPinForth);

        if (s.length() == 0) {
            activity.setSuccessBorder(activity.confirmPinFirst);
            activity.confirmPinFirst.setText("");
        } else if (s.length() == 1) {
            // With one character the first box gets it and the other three are blanked. This also
            // wipes stale digits when the text shrinks back to one, for example from "1234" to
            // "1".
            activity.setSuccessBorder(activity.confirmPinSecond);
            activity.confirmPinFirst.setText(String.valueOf(s.charAt(0)));
            activity.confirmPinSecond.setText("");
            activity.confirmPinThird.setText("");
            activity.confirmPinForth.setText("");

        } else if (s.length() == 2) {
            activity.setSuccessBorder(activity.confirmPinThird);
            activity.confirmPinSecond.setText(String.valueOf(s.charAt(1)));
            activity.confirmPinThird.setText("");
            activity.confirmPinForth.setText("");

        } else if (s.length() == 3) {
            // Example: "123" puts "3" in confirmPinThird, clears confirmPinForth and highlights it
            // as the next slot.
            activity.setSuccessBorder(activity.confirmPinForth);
            activity.confirmPinThird.setText(String.valueOf(s.charAt(2)));
            activity.confirmPinForth.setText("");

        } else if (s.length() == 4) {
            // The last box gets the default border rather than the highlight because entry is
            // complete.
            activity.setDefaultBorder(activity.confirmPinForth);
            activity.confirmPinForth.setText(String.valueOf(s.charAt(3)));
            activity.hideKeyboard(activity.confirmPinForth);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
