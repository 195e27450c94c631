/*
 * Runs a three-step flow on one screen. The create layout collects the new PIN and its
 * confirmation, the OTP layout checks the code the server sent, and the success layout reports the
 * change. Each four-digit entry is a hidden field that takes the typing, plus four boxes that
 * mirror it; the watchers copy the text into the boxes, onFocusChange redirects taps, and onKey
 * handles backspace. The create button validates the input and requests the OTP, the handler
 * stores expectedOtp and shows the OTP step, and the verify button compares the codes and starts
 * ChangePinTask, whose success shows the final step.
 */
package com.velrivia.s10.user;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import com.velrivia.s10.R;
import com.velrivia.s10.base.ApiClient;
import com.velrivia.s10.base.BaseActivity;
import com.velrivia.s10.net.ApiConfig;
import com.velrivia.s10.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A logged-in user changes the PIN here, with the layout of the admin's ChangePinActivity: the
 * new PIN is typed twice, an OTP is sent to the user's number, and once the OTP typed matches the
 * PIN is changed on the server.
 */
public class ChangePinActivity_User extends BaseActivity implements View.OnFocusChangeListener, View.OnKeyListener {

    ConstraintLayout mainLayout;
    LinearLayout createPinLayout, otpLayout, successLayout;
    ProgressBar progressBar;

    /**
     * In each row, four visible boxes come first and then the hidden field that holds the full
     * value. They are package-private so the watcher classes in this package can update them.
     */
    AppCompatEditText pinDigit1, pinDigit2, pinDigit3, pinDigit4, pinField;
    AppCompatEditText confirmPinDigit1, confirmPinDigit2, confirmPinDigit3, confirmPinDigit4, confirmPinField;
    AppCompatEditText otpDigit1, otpDigit2, otpDigit3, otpDigit4, otpField;
    AppCompatTextView pinError, confirmPinError, otpNote, otpError, pinMessage;
    AppCompatButton createButton, verifyButton, loginButton;
    ToggleButton pinToggle, confirmPinToggle, otpToggle;

    /**
     * The OTP the server sent; null until ChangePinOtpHandler has it.
     */
    String expectedOtp;
    /**
     * The activity itself, kept as a field so ChangePinTask and the toggle setup can pass a
     * Context without qualifying this.
     */
    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pin_activity);

        // getSupportActionBar returns null when the theme has no action bar, and the check skips
        // hide in that case.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        initViews();
    }

    private void initViews() {
        mainLayout = findViewById(R.id.main_layout);
        createPinLayout = findViewById(R.id.ll_create_pin);
        otpLayout = findViewById(R.id.ll_otp);
        successLayout = findViewById(R.id.ll_pin_success);
        progressBar = findViewById(R.id.progress);

        pinDigit1 = findViewById(R.id.et_pin_first);
        pinDigit2 = findViewById(R.id.et_pin_second);
        pinDigit3 = findViewById(R.id.et_pin_third);
        pinDigit4 = findViewById(R.id.et_pin_forth);
        pinField = findViewById(R.id.et_pin);
        confirmPinDigit1 = findViewById(R.id.et_confirm_pin_first);
        confirmPinDigit2 = findViewById(R.id.et_confirm_pin_second);
        confirmPinDigit3 = findViewById(R.id.et_confirm_pin_third);
        confirmPinDigit4 = findViewById(R.id.et_confirm_pin_forth);
        confirmPinField = findViewById(R.id.et_confirm_pin);
        otpDigit1 = findViewById(R.id.et_otp_first);
        otpDigit2 = findViewById(R.id.et_otp_second);
        otpDigit3 = findViewById(R.id.et_otp_third);
        otpDigit4 = findViewById(R.id.et_otp_forth);
        otpField = findViewById(R.id.et_otp);

        pinError = findViewById(R.id.tv_pin_error);
        confirmPinError = findViewById(R.id.tv_confirm_pin_error);
        otpNote = findViewById(R.id.tv_otp_note);
        otpError = findViewById(R.id.tv_otp_error);
        pinMessage = findViewById(R.id.tv_pin);
        createButton = findViewById(R.id.btn_create);
        verifyButton = findViewById(R.id.btn_verify);
        loginButton = findViewById(R.id.btn_login);
        pinToggle = findViewById(R.id.toggle_pin);
        confirmPinToggle = findViewById(R.id.toggle_confirm_pin);
        otpToggle = findViewById(R.id.toggle_otp);

        createButton.setText(" पिन बदलिए ");

        User_CreateLoginPinActivity.setPinVisible(false, pinDigit1, pinDigit2, pinDigit3, pinDigit4);
        User_CreateLoginPinActivity.setPinVisible(false, confirmPinDigit1, confirmPinDigit2, confirmPinDigit3, confirmPinDigit4);
        User_CreateLoginPinActivity.setPinVisible(false, otpDigit1, otpDigit2, otpDigit3, otpDigit4);

        setListeners();
    }

    private void setListeners() {
        // Every box gets both listeners. The hidden fields get only the key listener, since focus
        // on them needs no redirect.
        for (AppCompatEditText box : new AppCompatEditText[]{pinDigit1, pinDigit2, pinDigit3, pinDigit4,
                confirmPinDigit1, confirmPinDigit2, confirmPinDigit3, confirmPinDigit4,
                otpDigit1, otpDigit2, otpDigit3, otpDigit4}) {
            box.setOnFocusChangeListener(this);
            box.setOnKeyListener(this);
        }
        pinField.setOnKeyListener(this);
        confirmPinField.setOnKeyListener(this);
        otpField.setOnKeyListener(this);

        // Each hidden field has its own watcher, which receives this activity and updates that
        // row's boxes.
        pinField.addTextChangedListener(new PinDigitWatcher(this));
        confirmPinField.addTextChangedListener(new ConfirmPinDigitWatcher(this));
        otpField.addTextChangedListener(new ChangePinOtpWatcher(this));

        User_CreateLoginPinActivity.setupToggle(context, pinToggle, pinDigit1, pinDigit2, pinDigit3, pinDigit4);
        User_CreateLoginPinActivity.setupToggle(context, confirmPinToggle, confirmPinDigit1, confirmPinDigit2, confirmPinDigit3, confirmPinDigit4);
        User_CreateLoginPinActivity.setupToggle(context, otpToggle, otpDigit1, otpDigit2, otpDigit3, otpDigit4);

        createButton.setOnClickListener(view -> {
            // Both errors are cleared first, so a message from an earlier attempt does not stay
            // after a correction.
            pinError.setVisibility(View.GONE);
            confirmPinError.setVisibility(View.GONE);

            // requireNonNull fails at once on a null Editable. trim drops surrounding spaces
            // before the length check.
            String pin = Objects.requireNonNull(pinField.getText()).toString().trim();
            String repin = Objects.requireNonNull(confirmPinField.getText()).toString().trim();

            // The checks run in order and stop at the first failure, so only one error shows: a
            // short PIN, then a short confirmation, then a mismatch. For example, "1234" and
            // "1243" pass both length checks and fail on equals.
            if (pin.length() < 4) {
                pinError.setText(R.string.error_invalid_pin);
                pinError.setVisibility(View.VISIBLE);
            } else if (repin.length() < 4) {
                confirmPinError.setText(R.string.error_invalid_pin);
                confirmPinError.setVisibility(View.VISIBLE);
            } else if (!pin.equals(repin)) {
                confirmPinError.setText(R.string.error_re_enter_pin);
                confirmPinError.setVisibility(View.VISIBLE);
            } else {
                requestOtpIfOnline();
            }
        });

        // Also the retry of ChangePinOtpHandler: without an OTP yet, it asks for one again.
        verifyButton.setOnClickListener(view -> {
            otpError.setVisibility(View.GONE);
            // expectedOtp is null until an OTP request has succeeded, so in that case the button
            // requests one again instead of comparing.
            if (expectedOtp == null) {
                requestOtpIfOnline();
                return;
            }
            String enteredOtp = Objects.requireNonNull(otpField.getText()).toString().trim();
            // Exact comparison after trimming, so "1234" matches only "1234" and an empty entry
            // never matches a non-empty code.
            if (expectedOtp.equals(enteredOtp)) {
                if (isNetworkConnected()) {
                    String pin = Objects.requireNonNull(pinField.getText()).toString().trim();
                    // The endpoint and the PIN travel as execute's varargs, and doInBackground
                    // reads them as urls[0] and urls[1].
                    new ChangePinTask().execute("https://pin.service.example/api/changepin.php", pin);
                } else {
                    showInternetError(mainLayout);
                }
            } else {
                otpError.setText(R.string.error_invalid_Otp);
                otpError.setVisibility(View.VISIBLE);
            }
        });

        loginButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, Home_User_Activity.class);
            // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the home screen does
            // not return to this flow; finish also closes this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }

    /**
     * Used by the create button and by the verify button's retry path. The OTP goes to the number
     * stored under "adminmobile".
     */
    private void requestOtpIfOnline() {
        if (isNetworkConnected()) {
            requestOtp(PrefsHelper.getInstance(this).getString("adminmobile"));
        } else {
            showInternetError(mainLayout);
        }
    }

    /**
     * Asks the OTP service to send an OTP to the number; ChangePinOtpHandler keeps the code it
     * returns and moves on to the OTP step.
     */
    public void requestOtp(String mobile) {
        try {
            // The dialog cannot be cancelled and is handed to ChangePinOtpHandler, which holds the
            // only reference once this method returns, so closing it is left to that handler.
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(" कृपया प्रतीक्षा करें..... ");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            RequestParams params = new RequestParams();
            params.put("Number", mobile);

            AsyncHttpClient httpRequest = new AsyncHttpClient();
            // HTTP Basic auth with ApiConfig's app name and secret, the same pair that
            // ApiCredentials returns.
            httpRequest.setBasicAuth(ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getSecret());
            // AsyncHttpClient.get is asynchronous: this method returns at once, and the handler's
            // callbacks run later.
            httpRequest.get("https://otp.service.example/api/user/GetDeviceOTP", params, new ChangePinOtpHandler(this, dialog));
        } catch (Exception e) {
            // A failure while building the request is only logged, so it does not close the
            // screen.
            e.printStackTrace();
        }
    }

    public void showOtpStep() {
        try {
            createPinLayout.setVisibility(View.GONE);
            otpLayout.setVisibility(View.VISIBLE);

            // The number is wrapped in double quotes, styled bold and appended after the note, so
            // the note reads first and the number ends the line.
            String mobile = "\"" + PrefsHelper.getInstance(this).getString("adminmobile") + "\"";
            SpannableString number = new SpannableString(mobile);
            SpannableString note = new SpannableString("(4 अंक) का OTP ये नंबर पर भेजा गया हे  ");
            // SPAN_EXCLUSIVE_EXCLUSIVE over the whole string styles exactly these characters, and
            // SpannableStringBuilder keeps each span when appending.
            number.setSpan(new TextAppearanceSpan(this, R.style.BoldBlackFontSansSerifStyle), 0, number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            note.setSpan(new TextAppearanceSpan(this, R.style.FontSansSerifStyle), 0, note.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(note);
            builder.append(number);
            otpNote.setText(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSuccessStep() {
        try {
            createPinLayout.setVisibility(View.GONE);
            otpLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);
            // The new PIN is read back from the hidden field, which still holds it after the
            // request.
            pinMessage.setText(User_CreateLoginPinActivity.pinMessage(this,
                    Objects.requireNonNull(pinField.getText()).toString().trim()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A tap on any box moves the focus to the hidden field of its row, which takes the typing.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus needs no action; only gaining focus triggers the redirect.
        if (!hasFocus) {
            return;
        }
        // The id decides the row. A box of another row, or any other view, falls through with no
        // action.
        int id = view.getId();
        if (id == R.id.et_pin_first || id == R.id.et_pin_second || id == R.id.et_pin_third || id == R.id.et_pin_forth) {
            User_CreateLoginPinActivity.focusField(this, pinField, pinDigit1);
        } else if (id == R.id.et_confirm_pin_first || id == R.id.et_confirm_pin_second
                || id == R.id.et_confirm_pin_third || id == R.id.et_confirm_pin_forth) {
            User_CreateLoginPinActivity.focusField(this, confirmPinField, confirmPinDigit1);
        } else if (id == R.id.et_otp_first || id == R.id.et_otp_second || id == R.id.et_otp_third || id == R.id.et_otp_forth) {
            User_CreateLoginPinActivity.focusField(this, otpField, otpDigit1);
        }
    }

    /**
     * Backspace on a hidden field clears the box of its last digit and removes that digit.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the key-down of backspace is handled. Other keys and the key-up return false, so
        // normal input still reaches the field.
        if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DEL) {
            return false;
        }
        int id = view.getId();
        if (id == R.id.et_pin) {
            User_CreateLoginPinActivity.deleteLastDigit(pinField, pinDigit1, pinDigit2, pinDigit3, pinDigit4);
            // Returning true consumes the event, so the EditText's own delete does not also run.
            return true;
        }
        if (id == R.id.et_confirm_pin) {
            User_CreateLoginPinActivity.deleteLastDigit(confirmPinField, confirmPinDigit1, confirmPinDigit2, confirmPinDigit3, confirmPinDigit4);
            return true;
        }
        if (id == R.id.et_otp) {
            User_CreateLoginPinActivity.deleteLastDigit(otpField, otpDigit1, otpDigit2, otpDigit3, otpDigit4);
            return true;
        }
        return false;
    }

    void hideKeyboard(AppCompatEditText editText) {
        // A null field is ignored; otherwise the keyboard is closed using that field's window
        // token.
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    void setDefaultBorder(AppCompatEditText editText) {
        if (editText != null) {
            editText.setBackground(getResources().getDrawable(R.drawable.bg_pin_bottom_border));
        }
    }

    void setGreenBorder(AppCompatEditText editText) {
        if (editText != null) {
            // The green border marks the box that takes the next digit, as ChangePinOtpWatcher
            // applies it.
            editText.setBackground(getResources().getDrawable(R.drawable.bg_pin_bottom_border_green));
        }
    }

    private void showRetry(String message) {
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        // The retry action clicks verify. That requests the OTP again while expectedOtp is null,
        // and otherwise repeats the comparison and the change request.
        snackbar.setAction("  पुन: प्रयास ", view -> {
            snackbar.dismiss();
            verifyButton.performClick();
        });
        snackbar.setActionTextColor(Color.GREEN);
        snackbar.show();
    }

    /**
     * Changes the PIN of the logged-in account and stores the new one.
     */
    @SuppressLint("StaticFieldLeak")
    public class ChangePinTask extends AsyncTask<String, String, JSONObject> {
        /**
         * A fresh ApiClient for each task; an AsyncTask runs only once, so every change attempt
         * builds a new task.
         */
        ApiClient httpClient = new ApiClient();
        String pin;

        @Override
        protected JSONObject doInBackground(String... urls) {
            // Kept in a field so that onPostExecute can store the PIN only after the server
            // confirms it.
            pin = urls[1];
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("pin", pin));
            // Prefs are read on the background thread on each run, so the values current at
            // execute time are sent.
            params.add(new BasicNameValuePair("mobile", PrefsHelper.getInstance(context).getString("adminmobile")));
            params.add(new BasicNameValuePair("usertype", PrefsHelper.getInstance(context).getString("usertype")));
            // Sends a GET with pin, mobile and usertype. A null result is shown in onPostExecute
            // as a generic retry.
            return httpClient.sendRequest(urls[0], "GET", params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Runs on the main thread, so views can be changed here.
            super.onPostExecute(json);
            progressBar.setVisibility(View.GONE);
            try {
                // There are three outcomes. Without JSON, a generic retry shows. If success is
                // "true" in any case, such as "TRUE", the PIN is saved under "userpin" and the
                // success step shows. Any other value shows the server's message with a retry.
                if (json == null) {
                    showRetry(" कुछ गलत हो गया। कृपया पुन: प्रयास करें");
                } else if (json.getString("success").equalsIgnoreCase("true")) {
                    PrefsHelper.getInstance(context).setString("userpin", pin);
                    showSuccessStep();
                } else {
                    showRetry(json.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
