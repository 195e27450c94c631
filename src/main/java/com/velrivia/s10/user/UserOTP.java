/*
 * Checks a four-digit one-time code against the code passed in by the launching intent, then marks
 * the user as logged in and opens the home screen. Typing goes into one hidden pin field, and four
 * digit boxes show it one digit each. Focus on a box is passed to the pin field, and the delete
 * key there clears the last filled box. An incoming SMS can fill the code through SmsReceiver. The
 * resend link posts the mobile number to the server while a blocking progress dialog, which must
 * first be built by createProgressDialog, is shown.
 */
package com.velrivia.s10.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;

import com.velrivia.s10.R;
import com.velrivia.s10.base.BaseActivity;
import com.velrivia.s10.net.ApiConfig;
import com.velrivia.s10.receiver.SmsReceiver;
import com.velrivia.s10.utils.CrashReporter;
import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.UiHelper;
import com.velrivia.s10.utils.DrawableHelper;

import java.util.Objects;

/**
 * The activity acts as the focus and key listener for all five input fields, which initViews
 * registers.
 */
public class UserOTP extends BaseActivity implements View.OnFocusChangeListener, View.OnKeyListener {
    /**
     * Holds the activity itself, so the lambdas can pass a Context to the inflater and
     * DrawableHelper.
     */
    final Context context = this;
    /**
     * Both stay null when the intent has no extras. Resend then does nothing, and submit always
     * fails because equals(null) is false.
     */
    String otp, mobileNo;
    ToggleButton togglePin;
    /**
     * The four boxes only display digits; pinField holds the text that submit compares with otp.
     */
    AppCompatEditText firstPin, secondPin, thirdPin, forthPin, pinField;
    /**
     * Built once in createProgressDialog; show and dismiss do nothing while it is still null.
     */
    Dialog processDialog;

    /**
     * Makes the view focusable, also in touch mode, before requesting focus, because requestFocus
     * has no effect on a view that cannot take focus. Null is ignored.
     */
    public static void focusField(AppCompatEditText field) {
        if (field == null) {
            return;
        }
        field.setFocusable(true);
        field.setFocusableInTouchMode(true);
        field.requestFocus();
    }

    /**
     * Works like String.substring and throws on out-of-range indices; fillOtpFromText catches
     * that.
     */
    public String substring(String str, int step, int endStep) {
        return str.substring(step, endStep);
    }

    public void hideKeyboard(AppCompatEditText field) {
        if (field == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
    }

    public void applyBackground(View view, Drawable background) {
        if (view == null || background == null) {
            return;
        }
        view.setBackground(background);
    }

    public void setNormalBorder(AppCompatEditText view) {
        applyBackground(view, getResources().getDrawable(R.drawable.bg_pin_bottom_border));
    }

    public void setGreenBorder(AppCompatEditText view) {
        applyBackground(view, getResources().getDrawable(R.drawable.bg_pin_bottom_border_green));
    }

    /**
     * Sends the number as the form parameter "Number", using basic auth from ApiConfig. The reply
     * is handled later by OtpResendCallback, which gets this activity. Errors while building the
     * request are only printed.
     */
    public void requestOtp(String mobile) {
        try {
            RequestParams requestParams = new RequestParams();
            requestParams.put("Number", mobile);
            AsyncHttpClient httpRequest = new AsyncHttpClient();
            httpRequest.setBasicAuth(ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getSecret());
            httpRequest.post("https://api.example/api/user/GetDeviceOTP", requestParams, new OtpResendCallback(this));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showKeyboard(AppCompatEditText field) {
        if (field == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(field, 0);
    }

    /**
     * Fills in the code only when the trimmed text contains "S10", and always takes its last four
     * characters. Example: a message ending "...is 4821" gives pin "4821" and boxes 4, 8, 2, 1. A
     * text of fewer than four characters, such as "S10" alone, gives a negative index, and the
     * exception is caught below.
     */
    public void fillOtpFromText(String data) {
        try {
            if (data != null && !data.contentEquals("")) {
                String message = data.trim();
                if (message.contains("S10") && !message.contentEquals("") && !message.contentEquals("null")) {
                    // Setting the pin field also fires its OtpTextWatcher, and the boxes are then
                    // set directly.
                    pinField.setText(message.substring(message.length() - 4));
                    firstPin.setText(substring(message, message.length() - 4, message.length() - 3));
                    secondPin.setText(substring(message, message.length() - 3, message.length() - 2));
                    thirdPin.setText(substring(message, message.length() - 2, message.length() - 1));
                    forthPin.setText(message.substring(message.length() - 1));
                    DebugLog.log("OTP ", "");
                    DebugLog.log("FIRST : ", substring(message, message.length() - 4, message.length() - 3));
                    DebugLog.log("SECOND : ", substring(message, message.length() - 3, message.length() - 2));
                    DebugLog.log("THIRD : ", substring(message, message.length() - 2, message.length() - 1));
                    DebugLog.log("FORTH : ", message.substring(message.length() - 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_otp);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        try {
            // Starts the crash reporter before any view work, inside the same try as the rest of
            // the setup.
            CrashReporter.getInstance().initialize(this);
            if (getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras();
                otp = bundle.getString("OTP", "");
                mobileNo = bundle.getString("MOBILE_NO", "");
            }
            // The dialog must exist before the resend click can call showProgressDialog.
            createProgressDialog();
            TextView submit_btn = (TextView)findViewById(R.id.submit_btn);
            TextView resendOtp = (TextView)findViewById(R.id.resend_otp);
            resendOtp.setOnClickListener(v -> {
                // Resend needs a mobile number from the intent; without one the click is ignored.
                if (mobileNo != null && !mobileNo.contentEquals("")) {
                    showProgressDialog();
                    requestOtp(mobileNo);
                }
            });

            // Must come before the SMS listener and submit handler, since both use the fields it
            // looks up.
            initViews();

            SmsReceiver.setListener(data -> {
                // The message carries the OTP, so its text is not logged
                Log.d("Text", "OTP message received");
                fillOtpFromText(data);
            });

            submit_btn.setOnClickListener(v -> {
                // Exact string match of the whole pin field against otp, so "482" or "48210" never
                // equals "4821".
                if (Objects.requireNonNull(pinField.getText()).toString().equals(otp)) {

                    // Stores the logged-in flag in the private "MyPref" file; apply writes it in
                    // the background.
                    SharedPreferences mSharedPreference = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = mSharedPreference.edit();
                    prefsEditor.putBoolean("isUserlogin", true);
                    prefsEditor.apply();

                    Intent intent = new Intent(UserOTP.this, Home_User_Activity.class);
                    // NEW_TASK with CLEAR_TASK removes this screen from the back stack, so back
                    // does not return to it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else {
                    // Shows a toast, in Hindi, saying the code is wrong; the entered text is left
                    // as it is.
                    UiHelper.showToast(UserOTP.this, "  आपने गलत OTP भरा है | कृपया सही OTP भरे ");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Only a digit box that gains focus reaches the redirect below. Losing focus, the pin
        // field itself and any other view return at once.
        switch (view.getId()) {
            case R.id.et_pin_first:
                if (b) {
                    break;
                }
                return;
            case R.id.et_pin_second:
                if (b) {
                    break;
                }
                return;
            case R.id.et_pin_third:
                if (b) {
                    break;
                }
                return;
            case R.id.et_pin_forth:
                if (b) {
                    break;
                }
                return;
            default:
                return;
        }

        // A digit box that gains focus hands it on to the hidden pin field
        focusField(pinField);

        showKeyboard(pinField);
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {

        // Only key presses, not releases, count, and only on the pin field. Keys pressed on the
        // boxes fall through to false.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            switch (view.getId()) {
                case R.id.et_pin:
                    if (i == KeyEvent.KEYCODE_DEL) {
                        // The box to clear is the one at the current length. Example: with "482"
                        // typed, the length is 3, so the third box is cleared and the pin becomes
                        // "48".
                        if (Objects.requireNonNull(pinField.getText()).length() == 4) {
                            forthPin.setText("");
                        } else if (pinField.getText().length() == 3) {
                            thirdPin.setText("");
                        } else if (pinField.getText().length() == 2) {
                            secondPin.setText("");
                        } else if (pinField.getText().length() == 1) {
                            firstPin.setText("");
                        }

                        // Skips the trim when the field is empty, where subSequence(0, -1) would
                        // throw.
                        if (pinField.length() > 0) {
                            pinField.setText(pinField.getText().subSequence(0, pinField.length() - 1));
                            // Moves the cursor to the end so the next digit is appended.
                            pinField.setSelection(pinField.getText().length());
                        }
                        // Consuming the delete key stops the field from deleting a second
                        // character on its own.
                        return true;
                    }
                    break;
            }
        }
        // Other keys are not consumed, so digits reach the pin field normally.
        return false;
    }

    public void dismissProgress() {
        try {
            // Nothing happens if the dialog was never built or is already hidden.
            if (processDialog != null && processDialog.isShowing()) {
                processDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initViews() {
        try {
            firstPin = (AppCompatEditText)findViewById(R.id.et_pin_first);
            secondPin = (AppCompatEditText)findViewById(R.id.et_pin_second);
            thirdPin = (AppCompatEditText)findViewById(R.id.et_pin_third);
            forthPin = (AppCompatEditText)findViewById(R.id.et_pin_forth);
            pinField = (AppCompatEditText)findViewById(R.id.et_pin);
            togglePin = (ToggleButton)findViewById(R.id.toggle_pin);

            firstPin.setTransformationMethod(new PasswordTransformationMethod());
            secondPin.setTransformationMethod(new PasswordTransformationMethod());
            thirdPin.setTransformationMethod(new PasswordTransformationMethod());
            forthPin.setTransformationMethod(new PasswordTransformationMethod());

            // The pin field also gets a focus listener, but onFocusChange ignores its id.
            pinField.setOnFocusChangeListener(this);
            firstPin.setOnFocusChangeListener(this);
            secondPin.setOnFocusChangeListener(this);
            thirdPin.setOnFocusChangeListener(this);
            forthPin.setOnFocusChangeListener(this);
            pinField.setOnKeyListener(this);
            firstPin.setOnKeyListener(this);
            secondPin.setOnKeyListener(this);
            thirdPin.setOnKeyListener(this);
            forthPin.setOnKeyListener(this);


            pinField.addTextChangedListener(new OtpTextWatcher(this));

            // Masking set above is cleared here, so the screen opens with the toggle checked and
            // digits visible.
            togglePin.setChecked(true);
            firstPin.setTransformationMethod(null);
            secondPin.setTransformationMethod(null);
            thirdPin.setTransformationMethod(null);
            forthPin.setTransformationMethod(null);

            togglePin.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));

            togglePin.setOnClickListener(view -> {

                // Checked shows plain digits; unchecked masks each box again with a new
                // PasswordTransformationMethod.
                if (togglePin.isChecked()) {
                    firstPin.setTransformationMethod(null);
                    secondPin.setTransformationMethod(null);
                    thirdPin.setTransformationMethod(null);
                    forthPin.setTransformationMethod(null);

                    togglePin.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_24dp));
                } else {
                    firstPin.setTransformationMethod(new PasswordTransformationMethod());
                    secondPin.setTransformationMethod(new PasswordTransformationMethod());
                    thirdPin.setTransformationMethod(new PasswordTransformationMethod());
                    forthPin.setTransformationMethod(new PasswordTransformationMethod());

                    togglePin.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createProgressDialog() {
        try {
            View view = View.inflate(context, R.layout.processdialog, null);
            // A full-screen theme with a transparent window, so only the inflated layout is seen.
            processDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
            processDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            processDialog.setContentView(view);
            if (processDialog.getWindow() != null)
                processDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back and outside taps cannot close it; only dismissProgress does.
            processDialog.setCancelable(false);
            processDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgressDialog() {
        try {
            // Skips the call when the dialog is null or already showing, so repeated resend taps
            // do not show it twice.
            if (processDialog != null && !processDialog.isShowing()) {
                processDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
