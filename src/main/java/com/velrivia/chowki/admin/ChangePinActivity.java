/*
 * Runs an admin PIN-change screen with three panels: create, OTP and success, switched by
 * visibility. Each group (PIN, confirm PIN, OTP) has one backing field that holds the text and
 * four display boxes. Focus on any box is sent to its group's field by onFocusChange, and onKey
 * handles delete by clearing the box at the current length and trimming the field. The create
 * button validates both PINs, then ChangePinTask sends the PIN with the stored mobile and user
 * type. On success it saves the PIN and calls showSuccessStep. initViews must run before
 * setListeners and before any task, since every handler reads the fields it fills.
 */
package com.velrivia.chowki.admin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.text.method.PasswordTransformationMethod;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;

import com.velrivia.s10.R;
import com.velrivia.s10.base.ApiClient;
import com.velrivia.s10.base.BaseActivity;
import com.velrivia.s10.net.ApiConfig;
import com.velrivia.s10.utils.DrawableHelper;
import com.velrivia.s10.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePinActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnKeyListener {

    /**
     * Sends the new PIN off the main thread and applies the reply to the screen. It is an inner,
     * non-static class so it can reach the activity's views and context, which means it holds a
     * reference to the activity while it exists.
     */
    @SuppressLint("StaticFieldLeak")
    public class ChangePinTask extends AsyncTask<String, String, JSONObject> {
        ApiClient httpClient = new ApiClient();
        /**
         * Kept from doInBackground so onPostExecute saves exactly the PIN that was sent, not
         * whatever the field holds later.
         */
        String pin;

        @Override
        protected JSONObject doInBackground(String... args) {
            // args[0] is the endpoint and args[1] the PIN, in the order the create button passes
            // them to execute; fewer than two arguments throws here.
            String url = args[0];
            pin = args[1];
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("pin", String.valueOf(pin)));
            // Mobile and user type are read from stored preferences, so an earlier screen must
            // have saved them; the three values go out as parameters of a GET request.
            params.add(new BasicNameValuePair("mobile", PrefsHelper.getInstance(context).getString("adminmobile")));
            params.add(new BasicNameValuePair("usertype", PrefsHelper.getInstance(context).getString("usertype")));

            // The reply may be null; onPostExecute treats null the same as an empty reply.
            return httpClient.sendRequest(url, "GET", params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground; the bar is hidden again as the first
            // step of onPostExecute, whatever the outcome.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                progressBar.setVisibility(View.GONE);

                // A null reply, or one whose string form is empty, is treated as a failed request
                // and gets the generic retry snackbar in the else branch.
                if (json != null && !json.toString().isEmpty()) {
                    try {
                        // Only a "success" value equal to "true", ignoring case, counts as
                        // accepted; any other value shows the server's "message". A missing key
                        // throws JSONException, which is only logged, so no snackbar appears in
                        // that case.
                        if (json.getString("success").equalsIgnoreCase("true")) {
                            // The PIN is stored locally only after the server accepts it, so a
                            // rejected change leaves the saved PIN untouched.
                            PrefsHelper.getInstance(context).setString("userpin", pin);
                            showSuccessStep();

                        } else {
                            final Snackbar snackbar = Snackbar.make(mainLayout, json.getString("message"), Snackbar.LENGTH_LONG);
                            snackbar.setAction("  पुन: प्रयास ", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    snackbar.dismiss();
                                    // Retry re-runs the create button's click handler. That
                                    // handler checks the two fields again and starts a new
                                    // ChangePinTask, which is needed because an AsyncTask instance
                                    // can execute only once.
                                    createButton.performClick();

                                }
                            });
                            snackbar.setActionTextColor(Color.GREEN);
                            snackbar.show();

                        }

                    } catch (final JSONException e) {

                        e.printStackTrace();

                    }
                } else {
                    // Same retry action as the rejected case, but with a fixed message because
                    // there is no server message to show.
                    final Snackbar snackbar = Snackbar.make(mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG);
                    snackbar.setAction("  पुन: प्रयास ", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            snackbar.dismiss();
                            createButton.performClick();

                        }
                    });
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();
                }
            } catch (Exception e) {
                // Any other failure while updating the views is only logged; the progress bar was
                // already hidden before it could occur.
                e.printStackTrace();
            }
        }
    }

    ConstraintLayout mainLayout;
    LinearLayout createPinLayout, otpLayout, successLayout;

    ProgressBar progressBar;

    /**
     * The four boxes per group only display characters; the create handler reads pinField and
     * confirmPinField.
     */
    AppCompatEditText pinFirst, pinSecond, pinThird, pinForth, pinField;
    AppCompatEditText confirmPinFirst, confirmPinSecond, confirmPinThird, confirmPinForth, confirmPinField;
    AppCompatTextView pinError, confirmPinError;
    AppCompatButton createButton, verifyButton, loginButton;
    /**
     * Each toggle's checked state decides whether its group's boxes show plain or masked
     * characters.
     */
    ToggleButton pinToggle, confirmPinToggle, otpToggle;

    AppCompatTextView pinMessage, otpNote, otpError;
    AppCompatEditText otpFirst, otpSecond, otpThird, otpForth, otpField;
    /**
     * The verify handler compares enteredOtp, the trimmed otpField text from the last verify
     * click, against expectedOtp.
     */
    String expectedOtp, enteredOtp;
    /**
     * Gives ChangePinTask and the toggle listeners a Context without writing
     * ChangePinActivity.this.
     */
    final Context context = this;

    /**
     * The field is made focusable in both touch and non-touch modes before focus is requested, so
     * the request succeeds even if the layout declared it unfocusable; a null field is ignored.
     */
    public static void requestFieldFocus(final AppCompatEditText field) {
        if (field == null) {
            return;
        }
        field.setFocusable(true);
        field.setFocusableInTouchMode(true);
        field.requestFocus();
    }

    /**
     * Uses the field's window token to close the soft keyboard for that window; null is ignored.
     */
    public void hideKeyboard(AppCompatEditText appCompatEditText) {
        if (appCompatEditText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(appCompatEditText.getWindowToken(), 0);
    }

    /**
     * Skips null views and drawables, so a missing resource leaves the current background in place
     * instead of throwing.
     */
    public void setViewBackground(View view, Drawable drawable) {
        if (view == null || drawable == null) {
            return;
        }
        view.setBackground(drawable);
    }

    /**
     * Plain bottom-border background for a box.
     */
    public void setDefaultBorder(AppCompatEditText editText) {
        setViewBackground(editText, this.getResources().getDrawable(R.drawable.bg_pin_bottom_border));
    }

    /**
     * Green bottom-border variant, applied by onFocusChange to mark where input starts.
     */
    public void setSuccessBorder(AppCompatEditText editText) {
        setViewBackground(editText, this.getResources().getDrawable(R.drawable.bg_pin_bottom_border_green));
    }

    /**
     * Shows a progress dialog that neither back nor outside taps can cancel, then sends the mobile
     * as "Number" in an async GET with basic auth taken from ApiConfig. The dialog and this
     * activity are handed to ChangePinResponseHandler, which receives the reply. Errors while
     * building the request are only logged.
     */
    public void requestOtp(String mobile) {
        try {

            final ProgressDialog mDialog = new ProgressDialog(this);
            mDialog.setMessage(" कृपया प्रतीक्षा करें..... ");
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();

            RequestParams params = new RequestParams();
            params.put("Number", mobile);

            AsyncHttpClient httpRequest = new AsyncHttpClient();
            httpRequest.setBasicAuth(ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getSecret());
            httpRequest.get("https://otp.service.example/api/user/GetDeviceOTP", params, new ChangePinResponseHandler(this, mDialog));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the input method to show the keyboard for this field; onFocusChange calls it right
     * after moving focus there.
     */
    public void showKeyboard(AppCompatEditText appCompatEditText) {
        if (appCompatEditText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(appCompatEditText, 0);
    }

    /**
     * The action bar is hidden because the layout supplies its own screen; initViews then finds
     * all views and wires the listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pin_activity);

        if (getSupportActionBar() != null) getSupportActionBar().hide();

        initViews();
    }

    /**
     * When any of the twelve display boxes gains focus, focus moves to that group's backing field
     * and the keyboard opens there, so typing always lands in the field. Losing focus does
     * nothing. Only the first box of a group gets the green border, and only while the field is
     * still empty, to show where input starts.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        try {
            switch (view.getId()) {

                case R.id.et_confirm_pin_first:
                    if (hasFocus) {
                        requestFieldFocus(confirmPinField);
                        showKeyboard(confirmPinField);
                        // requireNonNull throws if the field has no text object; the catch below
                        // only logs it, so the border step is skipped.
                        if (Objects.requireNonNull(confirmPinField.getText()).length() == 0) {
                            setSuccessBorder(confirmPinFirst);
                        }
                    }
                    break;

                case R.id.et_confirm_pin_second:
                    if (hasFocus) {
                        requestFieldFocus(confirmPinField);
                        showKeyboard(confirmPinField);
                    }
                    break;

                case R.id.et_confirm_pin_third:
                    if (hasFocus) {
                        requestFieldFocus(confirmPinField);
                        showKeyboard(confirmPinField);
                    }
                    break;

                case R.id.et_confirm_pin_forth:
                    if (hasFocus) {
                        requestFieldFocus(confirmPinField);
                        showKeyboard(confirmPinField);
                    }
                    break;

                case R.id.et_pin_first:

                    if (hasFocus) {
                        requestFieldFocus(pinField);
                        showKeyboard(pinField);
                        if (Objects.requireNonNull(pinField.getText()).length() == 0) {
                            setSuccessBorder(pinFirst);
                        }
                    }
                    break;

                case R.id.et_pin_second:
                    if (hasFocus) {
                        requestFieldFocus(pinField);
                        showKeyboard(pinField);
                    }
                    break;

                case R.id.et_pin_third:
                    if (hasFocus) {
                        requestFieldFocus(pinField);
                        showKeyboard(pinField);
                    }
                    break;

                case R.id.et_pin_forth:
                    if (hasFocus) {
                        requestFieldFocus(pinField);
                        showKeyboard(pinField);
                    }
                    break;

                case R.id.et_otp_first:

                    if (hasFocus) {
                        requestFieldFocus(otpField);
                        showKeyboard(otpField);
                        if (Objects.requireNonNull(otpField.getText()).length() == 0) {
                            setSuccessBorder(otpFirst);
                        }
                    }
                    break;

                case R.id.et_otp_second:
                    if (hasFocus) {
                        requestFieldFocus(otpField);
                        showKeyboard(otpField);
                    }
                    break;

                case R.id.et_otp_third:
                    if (hasFocus) {
                        requestFieldFocus(otpField);
                        showKeyboard(otpField);
                    }
                    break;

                case R.id.et_otp_forth:
                    if (hasFocus) {
                        requestFieldFocus(otpField);
                        showKeyboard(otpField);
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles delete on key-down in a backing field. It clears the display box for the current
     * length, removes the field's last character and moves the cursor to the end. Returning true
     * consumes the key, so the field's own deletion doesn't remove a second character. Example:
     * the field holds "123", so the third box is cleared, the field becomes "12" and the cursor
     * sits at 2. Other keys, key-up events and box views fall through and return false.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        try {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (view.getId()) {
                    case R.id.et_confirm_pin:
                        if ((keyCode == KeyEvent.KEYCODE_DEL)) {
                            // A length above 4 clears no box but the field is still trimmed below;
                            // a length of 0 clears nothing.
                            if (Objects.requireNonNull(confirmPinField.getText()).length() == 4) {
                                confirmPinForth.setText("");
                            } else if (confirmPinField.getText().length() == 3) {
                                confirmPinThird.setText("");
                            } else if (confirmPinField.getText().length() == 2) {
                                confirmPinSecond.setText("");
                            } else if (confirmPinField.getText().length() == 1) {
                                confirmPinFirst.setText("");
                            }
                            // On an empty field the delete is still consumed but nothing changes.
                            if (confirmPinField.length() > 0) {
                                confirmPinField.setText(confirmPinField.getText().subSequence(0, confirmPinField.length() - 1));
                                confirmPinField.setSelection(confirmPinField.getText().length());
                            }
                            return true;
                        }
                        break;

                    // Same delete handling as the confirm field, applied to the PIN group.
                    case R.id.et_pin:
                        if ((keyCode == KeyEvent.KEYCODE_DEL)) {
                            if (Objects.requireNonNull(pinField.getText()).length() == 4) {
                                pinForth.setText("");
                            } else if (pinField.getText().length() == 3) {
                                pinThird.setText("");
                            } else if (pinField.getText().length() == 2) {
                                pinSecond.setText("");
                            } else if (pinField.getText().length() == 1) {
                                pinFirst.setText("");
                            }
                            if (pinField.length() > 0) {
                                pinField.setText(pinField.getText().subSequence(0, pinField.length() - 1));
                                pinField.setSelection(pinField.getText().length());
                            }
                            return true;
                        }
                        break;

                    // Same delete handling, applied to the OTP group.
                    case R.id.et_otp:
                        if ((keyCode == KeyEvent.KEYCODE_DEL)) {
                            if (Objects.requireNonNull(otpField.getText()).length() == 4) {
                                otpForth.setText("");
                            } else if (otpField.getText().length() == 3) {
                                otpThird.setText("");
                            } else if (otpField.getText().length() == 2) {
                                otpSecond.setText("");
                            } else if (otpField.getText().length() == 1) {
                                otpFirst.setText("");
                            }
                            if (otpField.length() > 0) {
                                otpField.setText(otpField.getText().subSequence(0, otpField.length() - 1));
                                otpField.setSelection(otpField.getText().length());
                            }
                            return true;
                        }
                        break;

                    // Key-listened views without a case here, such as the display boxes, return
                    // false and keep the default key handling.
                    default:
                        return false;
                }
            }
        } catch (Exception e) {
            // A failure is logged and the key is reported as unhandled, so default processing
            // still runs.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Looks up every view by id before setListeners runs, because the listeners dereference these
     * fields and would throw on any that are still null.
     */
    public void initViews() {

        mainLayout          = findViewById(R.id.main_layout);
        createPinLayout     = findViewById(R.id.ll_create_pin);
        otpLayout           = findViewById(R.id.ll_otp);
        successLayout       = findViewById(R.id.ll_pin_success);
        otpNote             = findViewById(R.id.tv_otp_note);
        otpFirst            = findViewById(R.id.et_otp_first);
        otpSecond           = findViewById(R.id.et_otp_second);
        otpThird            = findViewById(R.id.et_otp_third);
        otpForth            = findViewById(R.id.et_otp_forth);
        otpToggle           = findViewById(R.id.toggle_otp);
        otpError            = findViewById(R.id.tv_otp_error);
        pinFirst            = findViewById(R.id.et_pin_first);
        pinSecond           = findViewById(R.id.et_pin_second);
        pinThird            = findViewById(R.id.et_pin_third);
        pinForth            = findViewById(R.id.et_pin_forth);
        pinField            = findViewById(R.id.et_pin);
        confirmPinFirst     = findViewById(R.id.et_confirm_pin_first);
        confirmPinSecond    = findViewById(R.id.et_confirm_pin_second);
        confirmPinThird     = findViewById(R.id.et_confirm_pin_third);
        confirmPinForth     = findViewById(R.id.et_confirm_pin_forth);
        confirmPinField     = findViewById(R.id.et_confirm_pin);
        pinError            = findViewById(R.id.tv_pin_error);
        confirmPinError     = findViewById(R.id.tv_confirm_pin_error);
        createButton        = findViewById(R.id.btn_create);
        progressBar         = findViewById(R.id.progress);
        pinToggle           = findViewById(R.id.toggle_pin);
        confirmPinToggle    = findViewById(R.id.toggle_confirm_pin);
        otpField            = findViewById(R.id.et_otp);
        verifyButton        = findViewById(R.id.btn_verify);
        pinMessage          = findViewById(R.id.tv_pin);
        loginButton         = findViewById(R.id.btn_login);

        createButton.setText(R.string.btn_create);
        // This literal replaces the resource text set on the line above, so the button shows the
        // literal.
        createButton.setText(" पिन बदलिए ");

        loginButton.setText(getString(R.string.change_pin));

        // All boxes start masked, which matches the "visibility off" icon setListeners gives the
        // unchecked toggles.
        otpFirst.setTransformationMethod(new PasswordTransformationMethod());
        otpSecond.setTransformationMethod(new PasswordTransformationMethod());
        otpThird.setTransformationMethod(new PasswordTransformationMethod());
        otpForth.setTransformationMethod(new PasswordTransformationMethod());

        pinFirst.setTransformationMethod(new PasswordTransformationMethod());
        pinSecond.setTransformationMethod(new PasswordTransformationMethod());
        pinThird.setTransformationMethod(new PasswordTransformationMethod());
        pinForth.setTransformationMethod(new PasswordTransformationMethod());

        confirmPinFirst.setTransformationMethod(new PasswordTransformationMethod());
        confirmPinSecond.setTransformationMethod(new PasswordTransformationMethod());
        confirmPinThird.setTransformationMethod(new PasswordTransformationMethod());
        confirmPinForth.setTransformationMethod(new PasswordTransformationMethod());
        setListeners();
    }

    /**
     * Everything runs inside one try, so an exception at any step stops the rest of the wiring and
     * is only logged.
     */
    public void setListeners() {
        try {
            pinFirst.setOnFocusChangeListener(this);
            pinSecond.setOnFocusChangeListener(this);
            pinThird.setOnFocusChangeListener(this);
            pinForth.setOnFocusChangeListener(this);
            confirmPinFirst.setOnFocusChangeListener(this);
            confirmPinSecond.setOnFocusChangeListener(this);
            confirmPinThird.setOnFocusChangeListener(this);
            confirmPinForth.setOnFocusChangeListener(this);

            // Key listeners go on the boxes as well as the field, but onKey acts only on the
            // backing field ids.
            pinField.setOnKeyListener(this);
            pinFirst.setOnKeyListener(this);
            pinSecond.setOnKeyListener(this);
            pinThird.setOnKeyListener(this);
            pinForth.setOnKeyListener(this);

            confirmPinField.setOnKeyListener(this);
            confirmPinFirst.setOnKeyListener(this);
            confirmPinSecond.setOnKeyListener(this);
            confirmPinThird.setOnKeyListener(this);
            confirmPinForth.setOnKeyListener(this);

            otpFirst.setOnFocusChangeListener(this);
            otpSecond.setOnFocusChangeListener(this);
            otpThird.setOnFocusChangeListener(this);
            otpForth.setOnFocusChangeListener(this);

            otpField.setOnKeyListener(this);
            otpFirst.setOnKeyListener(this);
            otpSecond.setOnKeyListener(this);
            otpThird.setOnKeyListener(this);
            otpForth.setOnKeyListener(this);

            // The text watchers for the backing fields are separate classes that receive this
            // activity.
            pinField.addTextChangedListener(new ChangePinFirstWatcher(this));

            confirmPinField.addTextChangedListener(new ChangePinSecondWatcher(this));

            pinToggle.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
            // When checked, the PIN boxes show plain text because the transformation is removed.
            // When unchecked, they are masked again with a new PasswordTransformationMethod. The
            // icon changes to match in both cases.
            pinToggle.setOnClickListener(v -> {

                if (pinToggle.isChecked()) {
                    pinFirst.setTransformationMethod(null);
                    pinSecond.setTransformationMethod(null);
                    pinThird.setTransformationMethod(null);
                    pinForth.setTransformationMethod(null);
                    pinToggle.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_24dp));
                } else {
                    pinFirst.setTransformationMethod(new PasswordTransformationMethod());
                    pinSecond.setTransformationMethod(new PasswordTransformationMethod());
                    pinThird.setTransformationMethod(new PasswordTransformationMethod());
                    pinForth.setTransformationMethod(new PasswordTransformationMethod());
                    pinToggle.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
                }

            });

            confirmPinToggle.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
            // Same reveal and mask behaviour, applied to the confirm boxes and their toggle icon.
            confirmPinToggle.setOnClickListener(v -> {

                if (confirmPinToggle.isChecked()) {
                    confirmPinFirst.setTransformationMethod(null);
                    confirmPinSecond.setTransformationMethod(null);
                    confirmPinThird.setTransformationMethod(null);
                    confirmPinForth.setTransformationMethod(null);
                    confirmPinToggle.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_24dp));
                } else {
                    confirmPinFirst.setTransformationMethod(new PasswordTransformationMethod());
                    confirmPinSecond.setTransformationMethod(new PasswordTransformationMethod());
                    confirmPinThird.setTransformationMethod(new PasswordTransformationMethod());
                    confirmPinForth.setTransformationMethod(new PasswordTransformationMethod());
                    confirmPinToggle.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
                }

            });

            // Clears old errors first, then checks in order: the PIN has at least 4 characters,
            // the confirmation has at least 4, the two are equal, and SMS permission is granted.
            // The first failed check shows its error, so only one error appears at a time.
            // Example: "1234" and "1243" pass the length checks but fail equality, so the re-enter
            // error shows under the confirm field.
            createButton.setOnClickListener(view -> {
                pinError.setVisibility(View.GONE);
                confirmPinError.setVisibility(View.GONE);

                String pin = Objects.requireNonNull(pinField.getText()).toString().trim();
                String repin = Objects.requireNonNull(confirmPinField.getText()).toString().trim();

                if(!(pin.isEmpty())&& pin.length()>=4) {
                    if (!(repin.isEmpty()) && repin.length()>=4) {
                        if(pin.equals(repin)) {
                            if (isSmsPermissionGranted()) {
                                // The URL comes first and the PIN second, matching how
                                // doInBackground reads args.
                                new ChangePinTask().execute("https://pin.service.example/api/changepin.php", pin);
                            } else {
                                // Without SMS permission no request is sent; showPermissionMessage
                                // shows a message on the main layout instead.
                                showPermissionMessage(mainLayout);
                            }
                        }else{
                            confirmPinError.setText(R.string.error_re_enter_pin);
                            confirmPinError.setVisibility(View.VISIBLE);
                        }
                    }else {
                        confirmPinError.setText(R.string.error_invalid_pin);
                        confirmPinError.setVisibility(View.VISIBLE);
                    }
                }else {
                    pinError.setText(R.string.error_invalid_pin);
                    pinError.setVisibility(View.VISIBLE);
                }
            });

            // The typed OTP must have exactly 4 characters and equal expectedOtp. Only then, with
            // SMS permission, is a new OTP requested for the stored admin mobile. Otherwise the
            // invalid-OTP error is shown.
            verifyButton.setOnClickListener(view -> {

                otpError.setVisibility(View.GONE);
                enteredOtp = Objects.requireNonNull(otpField.getText()).toString().trim();


                if (enteredOtp.length() == 4 && expectedOtp.equals(enteredOtp)) {

                    if (isSmsPermissionGranted()) {
                        requestOtp(PrefsHelper.getInstance(this).getString("adminmobile"));
                    } else {
                        showPermissionMessage(mainLayout);
                    }
                } else {
                    otpError.setText(R.string.error_invalid_Otp);
                    otpError.setVisibility(View.VISIBLE);
                }
            });

            // Opens the admin home screen in a new task and clears the old one, so back does not
            // return to this flow; finish also closes this activity.
            loginButton.setOnClickListener(v -> {
                Intent intent = new Intent(ChangePinActivity.this, Home_Admin_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            });

            otpField.addTextChangedListener(new ChangePinThirdWatcher(this));

            // Shows or masks the OTP boxes like the PIN toggles do, but never changes the toggle's
            // background.
            otpToggle.setOnClickListener(v -> {
                if (otpToggle.isChecked()) {
                    otpFirst.setTransformationMethod(null);
                    otpSecond.setTransformationMethod(null);
                    otpThird.setTransformationMethod(null);
                    otpForth.setTransformationMethod(null);
                } else {
                    otpFirst.setTransformationMethod(new PasswordTransformationMethod());
                    otpSecond.setTransformationMethod(new PasswordTransformationMethod());
                    otpThird.setTransformationMethod(new PasswordTransformationMethod());
                    otpForth.setTransformationMethod(new PasswordTransformationMethod());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the create panel and shows the OTP panel. The note is the caption in the regular style
     * followed by the stored mobile in quotes and in the bold style; each span covers its whole
     * string.
     */
    public void showOtpStep() {

        try {
            createPinLayout.setVisibility(View.GONE);
            otpLayout.setVisibility(View.VISIBLE);

            String mobile = "\"" + PrefsHelper.getInstance(this).getString("adminmobile") + "\"";
            SpannableString spannableString = new SpannableString(mobile);
            SpannableString captionText = new SpannableString("(4 अंक) का OTP ये नंबर पर भेजा गया हे  ");

            spannableString.setSpan(new TextAppearanceSpan(this, R.style.BoldBlackFontSansSerifStyle), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            captionText.setSpan(new TextAppearanceSpan(this, R.style.FontSansSerifStyle), 0, captionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(captionText);
            builder.append(spannableString);
            otpNote.setText(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides both input panels and shows the success panel, with the quoted PIN in bold followed by
     * the caption.
     */
    public void showSuccessStep() {

        try {
            createPinLayout.setVisibility(View.GONE);
            otpLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);

            // Reads the field again rather than the task's saved pin; the two match unless the
            // field was edited while the request ran.
            String pin = "\"" + Objects.requireNonNull(pinField.getText()).toString().trim() + "\"";
            SpannableString spannableString = new SpannableString(pin);
            SpannableString captionText = new SpannableString(" आपका लॉगिन पिन है!");

            spannableString.setSpan(new TextAppearanceSpan(this, R.style.BoldBlackFontSansSerifStyle), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            captionText.setSpan(new TextAppearanceSpan(this, R.style.FontSansSerifStyle), 0, captionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(spannableString);
            builder.append(captionText);
            pinMessage.setText(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
