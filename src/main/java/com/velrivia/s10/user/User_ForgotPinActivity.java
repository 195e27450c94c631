/*
 * Runs the phone-number and OTP check that comes before resetting a PIN or creating a first login
 * PIN, with the mode taken from the "ResetPin" intent extra. Submitting a 10-character number
 * starts ResetPinCheckTask or LoginPinCheckTask, which query the registered-users service on a
 * background thread and, depending on the stored userpin, go on to requestOtp. The code typed into
 * a hidden field, or filled from an incoming SMS through SmsReceiver, is mirrored into four masked
 * boxes. The verify button compares it with serverOtp before opening the next PIN screen. One
 * non-cancelable progress dialog spans the network steps, and mobileNumber, districtId and
 * serverOtp carry state between them.
 */
package com.velrivia.s10.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import com.velrivia.s10.R;
import com.velrivia.s10.base.ApiClient;
import com.velrivia.s10.base.BaseActivity;
import com.velrivia.s10.net.ApiConfig;
import com.velrivia.s10.receiver.SmsReceiver;
import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.DrawableHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class User_ForgotPinActivity extends BaseActivity implements
        View.OnFocusChangeListener, View.OnKeyListener, View.OnClickListener {
    /**
     * pinAction is the mode read from the intent, expected to be "ResetPin" or "LoginPin"; onClick
     * calls equals on it, so it must be set before the submit or verify buttons are pressed.
     * districtId is filled only by LoginPinCheckTask from the server's districtid and is passed on
     * to the next screen.
     */
    String pinAction,districtId;
    AppCompatTextView messageText,errorText,noteText;
    AppCompatButton submitButton, resendButton;
    LinearLayout backScreenLayout,resendLayout,otpLayout;
    TextInputEditText mobileInput;
    /**
     * The trimmed number taken from mobileInput at submit time; resend and the next activity reuse
     * this stored value rather than reading the field again.
     */
    String mobileNumber;
    ConstraintLayout mainLayout;
    final Context context = this;
    ToggleButton toggleOtp;
    /**
     * otpInput is the field that actually receives typed digits; the four boxes each display one
     * character of it and hand focus back to it.
     */
    AppCompatEditText otpInput,otpFirst, otpSecond, otpThird, otpForth;
    /**
     * The code the entered OTP must equal on verify; an empty value makes verify show errorText
     * instead of comparing.
     */
    String serverOtp;
    Dialog progressDialog;
    /**
     * When true, back returns from the OTP panel to the number panel instead of leaving the
     * activity.
     */
    boolean otpShown=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before the mode handling below, because both mode branches set text
        // and visibility on them.
        setContentView(R.layout.registation_user_activity);

        if (getSupportActionBar() != null) getSupportActionBar().hide();

        try {
            initViews();
            initProgressDialog();

            if (getIntent().getExtras() != null) {

                // The extra's key and one of its expected values are the same string, "ResetPin".
                pinAction = getIntent().getExtras().getString("ResetPin");

                // A value other than the two handled modes leaves the screen as initViews set it
                // up.
                if (pinAction != null) {
                    if(pinAction.equals("ResetPin")){
                        messageText.setText(" पिन को फिर से बनाने के लिए रजिस्टर मोबाइल नंबर दर्ज करें. ");
                        backScreenLayout.setVisibility(View.GONE);
                        submitButton.setText(" पिन रीसेट ");
                    }
                    if(pinAction.equals("LoginPin")){
                        messageText.setVisibility(View.GONE);
                        backScreenLayout.setVisibility(View.VISIBLE);
                        submitButton.setText(" जमा करें ");
                    }

                } else {
                    // Without a mode there is nothing to check; otpShown is still false here, so
                    // this reaches the default back behaviour.
                    onBackPressed();
                }
                // The SMS listener is registered only when extras are present; an incoming message
                // is parsed only while the network is up, otherwise the dialog is closed and the
                // settings dialog is shown.
                SmsReceiver.setListener(sms -> {
                    if (isNetworkConnected()) fillOtpFromSms(sms);
                    else {
                        dismissProgress();
                        showInternetSettingsDialog();
                    }

                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Whichever of the four display boxes gains focus passes it straight to otpInput and raises
     * the keyboard, so all typing lands in one field no matter which box was tapped.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        try {
            switch (v.getId()) {
                case R.id.et_otp_first:

                    if (hasFocus) {
                        focusEditText(otpInput);
                        showKeyboard(otpInput);
                        // Only the first box gets the green border, and only while nothing has
                        // been typed, marking where the first digit will appear.
                        if (Objects.requireNonNull(otpInput.getText()).length() == 0)
                            setGreenBorder(otpFirst);

                    }

                    break;
                case R.id.et_otp_second:
                    if (hasFocus) {
                        focusEditText(otpInput);
                        showKeyboard(otpInput);

                    }

                    break;
                case R.id.et_otp_third:
                    if (hasFocus) {
                        focusEditText(otpInput);
                        showKeyboard(otpInput);

                    }
                    break;
                case R.id.et_otp_forth:
                    if (hasFocus) {
                        focusEditText(otpInput);
                        showKeyboard(otpInput);
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles the delete key for the hidden OTP field so that the four display boxes stay in step
     * with it.
     */
    @Override
    public boolean onKey(final View v, int keyCode, KeyEvent event) {

        try {
            // Only key-down is handled, so a single press removes one digit rather than one on
            // down and another on up.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (v.getId()) {
                    case R.id.et_otp:
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            // The box cleared matches the current length: with "482" typed (length
                            // 3) the third box is emptied, leaving the first two showing "4" and
                            // "8".
                            if (Objects.requireNonNull(otpInput.getText()).length() == 4)
                                otpForth.setText("");
                            else if (otpInput.getText().length() == 3)
                                otpThird.setText("");
                            else if (otpInput.getText().length() == 2)
                                otpSecond.setText("");
                            else if (otpInput.getText().length() == 1)
                                otpFirst.setText("");
                            if (otpInput.length() > 0) {
                                // Then the last character is dropped, so "482" becomes "48", and
                                // the cursor is moved to the end so the next delete trims from the
                                // end again.
                                otpInput.setText(otpInput.getText().subSequence(0, otpInput.length() - 1));
                                otpInput.setSelection(otpInput.getText().length());
                            }

                            // Returning true consumes the delete so the field's own key handling
                            // does not remove a second character.
                            return true;
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Other keys, and any key on the four boxes, fall through to default handling because only
        // et_otp is matched above.
        return false;
    }

    /**
     * Validates the number and, on success, starts ResetPinCheckTask with the URL and number as
     * params[0] and params[1].
     */
    public void checkResetPin() {
        try {
            // Storing the trimmed value in mobileNumber here is what later resend requests and the
            // next screen rely on.
            mobileNumber = Objects.requireNonNull(mobileInput.getText()).toString().trim();

            if (mobileNumber.isEmpty()) {
                mobileInput.setError("   कृपया 10 अंकों का CUG का नंबर भरें! ");
                mobileInput.requestFocus();
            }
            else if (mobileNumber.length() == 10) {
                mobileInput.setError(null);
                mobileInput.requestFocus();

                if (isNetworkConnected()) {
                    new User_ForgotPinActivity.ResetPinCheckTask()
                            .execute("https://s10.app.example/api/registeredusers.php", mobileNumber);
                } else {
                    Snackbar snackbar = Snackbar.make(mainLayout,
                            "कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें.",
                            Snackbar.LENGTH_LONG);

                    // Retry clicks submit again, which goes back through onClick so the mode and
                    // connectivity are checked once more.
                    snackbar.setAction("  पुन: प्रयास ", view -> {
                        snackbar.dismiss();
                        submitButton.performClick();
                    });
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();
                }

            } else {
                mobileInput.setError("मोबाइल नंबर जोड़ें");
                mobileInput.requestFocus();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same validation as checkResetPin, but starts LoginPinCheckTask, which reads the stored
     * userpin the opposite way.
     */
    public void checkLoginPin() {
        try {
            mobileNumber = Objects.requireNonNull(mobileInput.getText()).toString().trim();

            if (mobileNumber.isEmpty()) {
                mobileInput.setError("   कृपया 10 अंकों का CUG का नंबर भरें! ");
                mobileInput.requestFocus();
            }
            else if (mobileNumber.length() == 10) {
                mobileInput.setError(null);
                mobileInput.requestFocus();

                if (isNetworkConnected()) {
                    new User_ForgotPinActivity.LoginPinCheckTask()
                            .execute("https://s10.app.example/api/registeredusers.php", mobileNumber);
                } else {
                    Snackbar snackbar = Snackbar.make(mainLayout,
                            "कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें.",
                            Snackbar.LENGTH_LONG);

                    snackbar.setAction("  पुन: प्रयास ", view -> {
                        snackbar.dismiss();
                        submitButton.performClick();
                    });
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();
                }

            } else {
                mobileInput.setError("मोबाइल नंबर जोड़ें");
                mobileInput.requestFocus();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initViews() {
        try {

            messageText = findViewById(R.id.messageShow);

            submitButton = findViewById(R.id.submit_btn);
            Button backScreenButton = findViewById(R.id.backScreen);
            backScreenLayout = findViewById(R.id.backScreenLayout);


            resendLayout = findViewById(R.id.ll_resent);
            otpLayout = findViewById(R.id.ll_otp);
            // The screen starts on the number-entry panel with the OTP panel hidden; showOtpLayout
            // and onBackPressed swap the two later.
            resendLayout.setVisibility(View.VISIBLE);
            otpLayout.setVisibility(View.GONE);

            backScreenButton.setOnClickListener(this);

            submitButton.setOnClickListener(this);

            mobileInput = findViewById(R.id.et_mobile);


            mainLayout = findViewById(R.id.mainLayout);


            otpFirst = findViewById(R.id.et_otp_first);
            otpSecond = findViewById(R.id.et_otp_second);
            otpThird = findViewById(R.id.et_otp_third);
            otpForth = findViewById(R.id.et_otp_forth);
            toggleOtp = findViewById(R.id.toggle_otp);
            errorText = findViewById(R.id.tv_otp_error);
            noteText = findViewById(R.id.tv_otp_note);

            otpInput = findViewById(R.id.et_otp);
            Button verifyButton = findViewById(R.id.btn_verify);
            resendButton = findViewById(R.id.btn_resend_otp);

            verifyButton.setOnClickListener(this);
            resendButton.setOnClickListener(this);

            /**
             * OTP Field
             */
            otpFirst.setTransformationMethod(new PasswordTransformationMethod());
            // Masking starts on, which matches the toggle's initial "visible off" icon set in
            // setListeners.
            otpSecond.setTransformationMethod(new PasswordTransformationMethod());
            otpThird.setTransformationMethod(new PasswordTransformationMethod());
            otpForth.setTransformationMethod(new PasswordTransformationMethod());


            // Must follow all the lookups above, because setListeners attaches to those fields.
            setListeners();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {

        try {
            otpFirst.setOnFocusChangeListener(this);
            otpSecond.setOnFocusChangeListener(this);
            otpThird.setOnFocusChangeListener(this);
            otpForth.setOnFocusChangeListener(this);

            // otpInput is the key listener that matters, since focus is always moved to it; the
            // boxes are registered too but onKey ignores their ids.
            otpInput.setOnKeyListener(this);
            otpFirst.setOnKeyListener(this);
            otpSecond.setOnKeyListener(this);
            otpThird.setOnKeyListener(this);
            otpForth.setOnKeyListener(this);
            // Both watchers receive this activity; ForgotPinTextWatcher watches the hidden OTP
            // field that the boxes mirror.
            mobileInput.addTextChangedListener(new MobileTextWatcher(this));


            otpInput.addTextChangedListener(new ForgotPinTextWatcher(this));
            toggleOtp.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
            // Checked removes masking from the four boxes so the digits show; unchecked restores a
            // new PasswordTransformationMethod on each. otpInput itself is left as it is.
            toggleOtp.setOnClickListener(v -> {
                if (toggleOtp.isChecked()) {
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

    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {

                case R.id.submit_btn:

                    // The two mode checks are independent ifs, but pinAction can equal only one
                    // value, so at most one branch runs.
                    if (pinAction.equals("ResetPin")) {
                        if (isNetworkConnected())
                            checkResetPin();
                        else
                            showInternetError(mainLayout);
                    }

                    if (pinAction.equals("LoginPin")) {
                        if (isNetworkConnected())
                            checkLoginPin();
                        else
                            showInternetError(mainLayout);
                    }

                    break;

                case R.id.backScreen:
                    onBackPressed();
                    break;

                // Verify needs exactly four characters; any other length shows the invalid-OTP
                // message without comparing.
                case R.id.btn_verify: {

                    errorText.setVisibility(View.GONE);

                    String otpInputCode = Objects.requireNonNull(otpInput.getText()).toString().trim();

                    if (otpInputCode.length() == 4) {
                        // In reset mode a match opens User_ResetPinActivity with the number and
                        // user type.
                        if (pinAction.equals("ResetPin")) {
                            if (!serverOtp.equals("")) {
                                if (serverOtp.equals(otpInputCode)) //Correct

                                {
                                    //case -> match found
                                    Intent intent = new Intent(this, User_ResetPinActivity.class);
                                    intent.putExtra("OTP", districtId);
                                    intent.putExtra("MobileNumber", mobileNumber);
                                    intent.putExtra("usertype", "user");
                                    startActivity(intent);
                                    // finish removes this screen, so back from the next screen
                                    // does not return to the OTP step.
                                    finish();
                                } else {
                                    errorText.setText(R.string.error_invalid_Otp);
                                    errorText.setVisibility(View.VISIBLE);

                                }
                            } else {
                                // With an empty serverOtp, errorText is shown with whatever text
                                // it currently holds.
                                errorText.setVisibility(View.VISIBLE);

                            }
                        }

                        // In login-PIN mode a match opens User_CreateLoginPinActivity and passes
                        // districtId under "district".
                        if (pinAction.equals("LoginPin")) {
                            if (!serverOtp.equals("")) {
                                if (serverOtp.equals(otpInputCode)) //Correct

                                {
                                    //case -> match found
                                    Intent intent = new Intent(this, User_CreateLoginPinActivity.class);
                                    intent.putExtra("district", districtId);
                                    intent.putExtra("MobileNumber", mobileNumber);
                                    intent.putExtra("usertype", "user");
                                    startActivity(intent);
                                    finish();
                                } else {
                                    errorText.setText(R.string.error_invalid_Otp);
                                    errorText.setVisibility(View.VISIBLE);

                                }
                            } else {
                                errorText.setVisibility(View.VISIBLE);

                            }
                        }


                    } else {
                        errorText.setText(R.string.error_invalid_Otp);
                        errorText.setVisibility(View.VISIBLE);
                    }


                    break;
                }
                case R.id.btn_resend_otp: {

                    errorText.setVisibility(View.GONE);
                    // Clearing the hidden field and all boxes keeps an old code from being
                    // verified against a newly sent one.
                    otpInput.setText("");
                    otpFirst.setText("");
                    otpSecond.setText("");
                    otpThird.setText("");
                    otpForth.setText("");
                    if (isNetworkConnected()) {
                        showProgress();

                        // Uses the stored mobileNumber, not the field's current text, so edits
                        // after submit are not sent.
                        requestOtp(mobileNumber, true);
                    } else {
                        Snackbar snackbar = Snackbar.make(mainLayout,
                                "कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें.",
                                Snackbar.LENGTH_LONG);

                        snackbar.setAction("  पुन: प्रयास ", view -> {
                            snackbar.dismiss();
                            resendButton.performClick();
                        });
                        snackbar.setActionTextColor(Color.GREEN);
                        snackbar.show();
                    }


                    break;
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a GET carrying the number as "Number", using basic auth credentials from ApiConfig,
     * and hands the reply to OtpRequestCallback along with this activity and isShow. isShow only
     * controls whether this method opens the dialog; the check tasks pass false because their
     * onPreExecute has already shown it.
     */
    public void requestOtp(String mobile, boolean isShow) {
        try {
            if (isShow) {
                showProgress();

            }

            RequestParams params = new RequestParams();
            params.put("Number", mobile);

            // A new client is created for each request.
            AsyncHttpClient httpRequest = new AsyncHttpClient();
            httpRequest.setBasicAuth(ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getSecret());
            String url = "https://reunion.app.example/api/user/GetDeviceOTP";

            httpRequest.get(url, params, new OtpRequestCallback(this, isShow));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The end index is exclusive, so (len - 4, len - 3) yields exactly one character.
     */
    public String substringOf(String msg, int start, int end) {
        return msg.substring(start, end);
    }


    public void fillOtpFromSms(String message) {
        try {
            if (message != null && !message.contentEquals("")) {
                message = message.trim();
                // Only messages containing "S10" are treated as OTP messages; everything else is
                // ignored.
                if (message.contains("S10") && !message.contentEquals("") && !message.contentEquals("null")) {

                    // the OTP is the last four characters of the SMS
                    otpInput.setText(message.substring(message.length() - 4));
                    // For a message ending in "7391", otpInput gets "7391" and the boxes get "7",
                    // "3", "9" and "1" from the windows [len-4, len-3) through [len-1, len). A
                    // message shorter than four characters makes the first substring throw, so the
                    // catch leaves every field unchanged.
                    otpFirst.setText(substringOf(message, message.length() - 4, message.length() - 3));
                    otpSecond.setText(substringOf(message, message.length() - 3, message.length() - 2));
                    otpThird.setText(substringOf(message, message.length() - 2, message.length() - 1));
                    otpForth.setText(message.substring(message.length() - 1));
                    DebugLog.log("OTP ", "");
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing when the dialog was never created or is not showing, so any exit path may call
     * it.
     */
    public void dismissProgress() {

        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flag 0 asks the input method to show with no extra options; a null field is ignored.
     */
    public void showKeyboard(final AppCompatEditText textView) {
        if (textView == null) {
            return;
        }

        InputMethodManager inputMethodManager =
                (InputMethodManager) User_ForgotPinActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(textView, 0);
    }

    /**
     * On the OTP panel, back returns to the number panel and clears otpShown; otherwise the
     * default behaviour runs.
     */
    @Override
    public void onBackPressed() {
        try {

            if(otpShown){
                otpLayout.setVisibility(View.GONE);
                resendLayout.setVisibility(View.VISIBLE);
                otpShown=false;
            }

            else {
                super.onBackPressed();


            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Uses a full-screen, no-title theme with a transparent window background, so only the
     * inflated view appears over the activity. It cannot be cancelled by back or by touching
     * outside, so it stays up until dismissProgress.
     */
    public  void  initProgressDialog(){
        try {
            @SuppressLint("InflateParams") final View progressView = View.inflate(context, R.layout.processdialog, null);

            // If inflation returns nothing, progressDialog stays null and showProgress and
            // dismissProgress do nothing.
            if (progressView == null) {
                return;
            }
            progressDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(progressView);
            if (progressDialog.getWindow() != null)
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Swaps to the OTP panel, empties the four boxes, hides any earlier error and writes the note.
     * It ends by closing the progress dialog opened for the check and OTP request.
     */
    public void showOtpLayout() {
        try {
            otpLayout.setVisibility(View.VISIBLE);
            resendLayout.setVisibility(View.GONE);
            otpFirst.setText("");
            otpSecond.setText("");
            otpThird.setText("");
            otpForth.setText("");

            errorText.setVisibility(View.GONE);
            // The number is re-read from the field and wrapped in quotes, so the note ends with
            // something like "9876543210" in quotes.
            String colored = "\"" + Objects.requireNonNull(mobileInput.getText()).toString().trim() + "\"";

            SpannableString text = new SpannableString(colored);
            SpannableString note = new SpannableString("(4 अंक) का OTP ये नंबर पर भेजा गया हे  ");

            TextAppearanceSpan highlightSpanText = new TextAppearanceSpan(this, R.style.BoldBlackFontSansSerifStyle);
            text.setSpan(highlightSpanText, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            TextAppearanceSpan highlightSpanNote = new TextAppearanceSpan(this, R.style.FontSansSerifStyle);
            note.setSpan(highlightSpanNote, 0, note.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder builder = new SpannableStringBuilder();

            // The fixed sentence, in the plain style, comes first, and the bold quoted number
            // follows it.
            builder.append(note);
            builder.append(text);

            noteText.setText(builder);
            dismissProgress();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The isShowing check means repeated calls, such as resend's showProgress followed by
     * requestOtp(..., true), open the dialog only once.
     */
    public void showProgress() {
        try {
            if (progressDialog != null) {
                if (!progressDialog.isShowing())
                    progressDialog.show();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Leaves the view unchanged when either argument is null.
     */
    public void setViewBackground(View view, Drawable background) {
        if (view != null && background != null) {
            view.setBackground(background);
        }
    }

    /**
     * Green bottom border marks the active box; onFocusChange applies it to the first box while
     * nothing is typed.
     */
    public void setGreenBorder(AppCompatEditText editText) {
        setViewBackground(editText, getResources().
                getDrawable(R.drawable.bg_pin_bottom_border_green));
    }

    public void setGrayBorder(AppCompatEditText editText) {
        setViewBackground(editText, getResources().
                getDrawable(R.drawable.bg_pin_bottom_border));
    }

    /**
     * Makes the field focusable in touch mode first so that requestFocus takes effect when reached
     * from a tap.
     */
    public static void focusEditText(AppCompatEditText editText) {
        if (editText == null) {
            return;
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Hides the keyboard for the window that holds the field; a null field is ignored.
     */
    public void hideKeyboard(AppCompatEditText editText) {
        if (editText == null) {
            return;
        }

        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager
                .hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    /**
     * An inner class that keeps a reference to the activity, which is why the lint warning is
     * suppressed; its callbacks use the activity's views and helpers directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class ResetPinCheckTask extends AsyncTask<String, String, String> {
        ApiClient api = new ApiClient();
        /**
         * Set in doInBackground and read in onPostExecute, so the OTP request uses the same number
         * the check used.
         */
        public String mobile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                showProgress();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns resultModel as JSON text on success, the server's message when success is not
         * "true", and null when there is no response or an exception occurs. onPostExecute tells
         * the first two apart with isValidJson.
         */
        @Override
        protected String doInBackground(String... params) {

            try {
                JSONObject json;
                String responseMessage = null;

                String url = params[0];
                mobile = params[1];

                // Building Parameters
                List<NameValuePair> parameters = new ArrayList<>();

                parameters.add(new BasicNameValuePair("mobile", String.valueOf(mobile)));
                parameters.add(new BasicNameValuePair("usertype", "user"));
                // getting JSON string from URL
                json = api.sendRequest(url, "GET", parameters);

                if (json != null) {
                    try {
                        // org.json's getString turns a boolean into "true" or "false", so both a
                        // JSON boolean and the string "true" count as success, in any letter case.
                        boolean isSuccess = json.getString("success").equalsIgnoreCase("true");

                        if (isSuccess) {
                            JSONObject resultModel = json.getJSONObject("resultModel");
                            responseMessage = resultModel.toString();

                        } else {

                            responseMessage = json.getString("message");
                            Log.d("OTP Response msg >>> ", "" + responseMessage);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return responseMessage;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }


        /**
         * Interprets the check result: JSON means a user record, plain text is a server message,
         * and null or empty means the request failed.
         */
        @Override
        protected void onPostExecute(String checkResult) {
            super.onPostExecute(checkResult);
            try {


                if (checkResult != null && !checkResult.isEmpty()) {

                    if (isValidJson(checkResult)) {
                        try {
                            JSONObject object = new JSONObject(checkResult);
                            if (object.has("userpin") && !object.isNull("userpin")) {

                                String storedPin = object.getString("userpin");

                                // A stored pin of "0" means no PIN exists yet, so a reset makes no
                                // sense; any other value goes on to request an OTP with the dialog
                                // left open.
                                if (!storedPin.contentEquals("0")) {
                                    requestOtp(mobile, false);
                                } else {


                                        // Only this branch closes the dialog; the OTP branch
                                        // leaves it open for the OTP request.
                                        dismissProgress();
                                        Snackbar.make(mainLayout,
                                                " अपने पिन बनाया नहीं हे! कृपया पिन बनाएं! ",
                                                Snackbar.LENGTH_LONG).show();

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Non-JSON text is the server's own message, shown with a retry that
                        // repeats the submit.
                        Log.d("RESPONSE MESSAGE >>> ", "" + checkResult);

                        Snackbar snackbar = Snackbar.make(mainLayout, checkResult, Snackbar.LENGTH_LONG);

                        snackbar.setAction("  पुन: प्रयास ", view -> {
                            snackbar.dismiss();
                            submitButton.performClick();
                        });
                        snackbar.setActionTextColor(Color.GREEN);
                        snackbar.show();
                        dismissProgress();

                    }
                } else {

                    // Null or empty result covers a missing response and a failed parse alike.
                    Snackbar snackbar = Snackbar.make(mainLayout,
                            "   कृपया पुन: प्रयास करें  ",
                            Snackbar.LENGTH_LONG);

                    snackbar.setAction("  पुन: प्रयास ", view -> {
                        snackbar.dismiss();
                        submitButton.performClick();
                    });
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();
                    dismissProgress();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Runs the same registered-user lookup as ResetPinCheckTask, but in onPostExecute it continues
     * only when no PIN exists yet.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoginPinCheckTask extends AsyncTask<String, String, String> {
        ApiClient api = new ApiClient();
        public String mobile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                JSONObject json;
                String responseMessage = null;

                String url = params[0];
                // Kept for onPostExecute, which passes it to requestOtp.
                mobile = params[1];

                // Building Parameters
                List<NameValuePair> parameters = new ArrayList<>();

                parameters.add(new BasicNameValuePair("mobile", String.valueOf(mobile)));
                parameters.add(new BasicNameValuePair("usertype", "user"));
                // getting JSON string from URL
                json = api.sendRequest(url, "GET", parameters);

                if (json != null) {
                    try {
                        boolean isSuccess = json.getString("success").equalsIgnoreCase("true");

                        if (isSuccess) {
                            JSONObject resultModel = json.getJSONObject("resultModel");
                            responseMessage = resultModel.toString();

                        } else {

                            responseMessage = json.getString("message");
                            Log.d("OTP Response msg >>> ", "" + responseMessage);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return responseMessage;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(String checkResult) {
            super.onPostExecute(checkResult);

            if (checkResult != null && !checkResult.isEmpty()) {
                if (isValidJson(checkResult)) {
                    try {
                            JSONObject object = new JSONObject(checkResult);
                            if (object.has("userpin") && !object.isNull("userpin")) {

                                String storedPin = object.getString("userpin");

                                // "0" means no PIN yet, which is the case that allows creating
                                // one; districtid is saved before the OTP request so verify can
                                // pass it on.
                                if (storedPin.contentEquals("0")) {
                                    districtId = object.getString("districtid");

                                    requestOtp(mobile, false);
                                } else {
                                    // A non-empty value other than "0" means a PIN already exists,
                                    // and the user is told to log in instead.
                                    if (storedPin.length() > 0) {

                                        Snackbar.make(mainLayout,
                                                " आपका पिन पहले से ही दर्ज से कृपिय लॉगिन करे. ",
                                                Snackbar.LENGTH_LONG).show();
                                    } else {
                                        // An empty userpin shows errorText with whatever text it
                                        // currently holds.
                                        if (errorText.getVisibility() == View.GONE)
                                            errorText.setVisibility(View.VISIBLE);
                                    }
                                    // Both non-OTP outcomes close the dialog here, since no
                                    // further request follows.
                                    dismissProgress();
                                }
                            }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Server message text is shown as it is, with a retry that clicks submit
                    // again.
                    Snackbar snackbar = Snackbar.make(mainLayout, checkResult, Snackbar.LENGTH_LONG);

                    snackbar.setAction("  पुन: प्रयास ", view -> {
                        snackbar.dismiss();
                        submitButton.performClick();
                    });
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();

                    dismissProgress();

                }
            } else {
                // Null or empty result means the request or parse failed; the same retry path is
                // offered.
                Snackbar snackbar = Snackbar.make(mainLayout,
                        "   कृपया पुन: प्रयास करें  ",
                        Snackbar.LENGTH_LONG);

                snackbar.setAction("  पुन: प्रयास ", view -> {
                    snackbar.dismiss();
                    submitButton.performClick();
                });
                snackbar.setActionTextColor(Color.GREEN);
                snackbar.show();
                dismissProgress();
            }

        }

    }

}
