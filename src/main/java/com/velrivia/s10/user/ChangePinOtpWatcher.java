/*
 * Keeps the four OTP boxes of ChangePinActivity_User in step with the hidden OTP field, writing
 * through the activity's package-private fields and border helpers. On every change it resets all
 * borders. It then uses the new length to fill the box of the last typed digit, clear the boxes
 * after it and mark the next box green.
 */
package com.velrivia.s10.user;

import android.text.Editable;
import android.text.TextWatcher;

// Mirrors the typed OTP into the four single-digit boxes.
class ChangePinOtpWatcher implements TextWatcher {
	private final ChangePinActivity_User activity;

	ChangePinOtpWatcher(ChangePinActivity_User activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

		// All borders go back to default first, so at most one box is green after the switch.
		this.activity.setDefaultBorder(this.activity.otpDigit1);
		this.activity.setDefaultBorder(this.activity.otpDigit2);
		this.activity.setDefaultBorder(this.activity.otpDigit3);
		this.activity.setDefaultBorder(this.activity.otpDigit4);


		final int len = s.length();

		// The length picks the case. For example, typing 5 then 7 gives length 2: box 2 shows 7,
		// boxes 3 and 4 are cleared, and box 3 turns green.
		switch (len) {
			case 0:
				this.activity.setGreenBorder(this.activity.otpDigit1);
				this.activity.otpDigit1.setText("");
				break;
			case 1:
				this.activity.setGreenBorder(this.activity.otpDigit2);
				this.activity.otpDigit1.setText(String.valueOf(s.charAt(0)));
				this.activity.otpDigit2.setText("");
				this.activity.otpDigit3.setText("");
				this.activity.otpDigit4.setText("");
				break;
			case 2:
				this.activity.setGreenBorder(this.activity.otpDigit3);
				this.activity.otpDigit2.setText(String.valueOf(s.charAt(1)));
				this.activity.otpDigit3.setText("");
				this.activity.otpDigit4.setText("");
				break;
			case 3:
				this.activity.setGreenBorder(this.activity.otpDigit4);

				this.activity.otpDigit3.setText(String.valueOf(s.charAt(2)));

				this.activity.otpDigit4.setText("");
				break;
			case 4:
				// At four digits no box is green and the keyboard is closed.
				this.activity.setDefaultBorder(this.activity.otpDigit4);

				this.activity.otpDigit4.setText(String.valueOf(s.charAt(3)));
				this.activity.hideKeyboard(this.activity.otpDigit4);

				break;

			// Text longer than four characters changes nothing in the boxes.
			default:
				break;
		}
	}

	@Override
	public void afterTextChanged(final Editable s) {}
}
