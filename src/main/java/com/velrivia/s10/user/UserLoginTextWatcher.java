/*
 * Each change resets all four box borders, then uses the text length to write the newest character
 * into its box, clear the later boxes and outline the next box green. At length 4 no box is green
 * and the keyboard is hidden.
 */
package com.velrivia.s10.user;

import android.text.Editable;
import android.text.TextWatcher;

// Mirrors the typed PIN into the four single-digit boxes.
class UserLoginTextWatcher implements TextWatcher {

	private final UserLogin login;

	UserLoginTextWatcher(final UserLogin login) {
		this.login = login;
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

		this.login.setDefaultBorder(this.login.pinFirst);
		this.login.setDefaultBorder(this.login.pinSecond);
		this.login.setDefaultBorder(this.login.pinThird);
		this.login.setDefaultBorder(this.login.pinForth);


		final int len = s.length();

		// Each case writes only the last character, so earlier boxes keep what previous changes
		// wrote. For example, typing 7 then 3 gives length 2: pinSecond shows 3, pinThird and
		// pinForth are cleared, and pinThird turns green. Lengths above 4 fall to the default
		// case, where only the border reset applies.
		switch (len) {
			case 0:
				this.login.setGreenBorder(this.login.pinFirst);
				this.login.pinFirst.setText("");
				break;
			case 1:
				this.login.setGreenBorder(this.login.pinSecond);
				this.login.pinFirst.setText(String.valueOf(s.charAt(0)));
				this.login.pinSecond.setText("");
				this.login.pinThird.setText("");
				this.login.pinForth.setText("");
				break;
			case 2:
				this.login.setGreenBorder(this.login.pinThird);
				this.login.pinSecond.setText(String.valueOf(s.charAt(1)));
				this.login.pinThird.setText("");
				this.login.pinForth.setText("");
				break;
			case 3:
				this.login.setGreenBorder(this.login.pinForth);
				this.login.pinThird.setText(String.valueOf(s.charAt(2)));
				this.login.pinForth.setText("");
				break;
			case 4:
				this.login.setDefaultBorder(this.login.pinForth);
				this.login.pinForth.setText(String.valueOf(s.charAt(3)));
				this.login.hideKeyboard(this.login.pinForth);
				break;
			default:
				break;
		}

	}

	@Override
	public void afterTextChanged(final Editable s) {

	}
}
