/*
 * Drives the admin "forgot PIN" flow, in which the admin enters a mobile number, the account is
 * checked, an OTP is sent and checked, and the flow moves on to PIN creation or reset. onCreate
 * reads the mode ("LoginPin" or "ResetPin") from the launching intent, and the submit button
 * routes to the matching validate method. That method runs LoginPinTask or ResetPinTask, whose
 * onPostExecute decides whether requestOtp is called. The OTP is typed into otpEdit, and the four
 * single-digit boxes only mirror it; SMS text can also fill them through SmsReceiver. Verify
 * compares otpEdit with serverOtp before starting the next activity with districtId and
 * mobileNumber.
 */
package com.velrivia.chowki.admin;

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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import com.velrivia.s10.config.ApiCredentials;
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

public class Admin_ForgotPinActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnKeyListener, View.OnClickListener {
    AppCompatTextView             messageView;
    AppCompatButton               submitButton, resendButton;
    LinearLayout                  backScreenLayout, resendLayout, otpLayout;
    TextInputEditText             mobileEdit;
    ConstraintLayout              mainLayout;
    /**
     * Holds the value of the intent extra keyed "ResetPin"; the code acts only on "ResetPin" or
     * "LoginPin", and it stays null when the intent carries no extras.
     */
    String                        requestMode;
    /**
     * Code that the verify branch of onClick compares with the typed four-digit OTP; an empty
     * string makes verify show the error view.
     */
    String                        serverOtp;
    /**
     * Set by LoginPinTask from the server's "districtid" when the account has no PIN yet, then
     * forwarded as an intent extra in both verify branches; ResetPinTask does not write it.
     */
    String districtId;
    /**
     * Trimmed number stored by the validate methods; it is reused for a resend and forwarded to
     * the next activity.
     */
    String                        mobileNumber;
    /**
     * Four display boxes, one per OTP digit; focus on any of them is redirected to otpEdit.
     */
    AppCompatEditText             otpFirstEdit, otpSecondEdit, otpThirdEdit, otpFourthEdit;
    /**
     * Single field that holds the whole typed OTP; its length drives which box onKey clears, and
     * verify reads it.
     */
    AppCompatEditText             otpEdit;
    /**
     * When true, onBackPressed returns from the OTP panel to the mobile panel instead of closing
     * the activity.
     */
    boolean                       otpVisible        = false;
    AppCompatTextView             otpErrorView, otpNoteView;
    ToggleButton                  passwordToggle;
    /**
     * Full-screen, non-cancelable overlay built once in createProgressDialog and shared by both
     * tasks, the resend path and showOtpScreen.
     */
    Dialog                        progressDialog;
    final   Context               context           = this;

    /**
     * Shows the overlay only when it exists and is not already visible, so repeated calls from
     * onPreExecute and resend do not stack; any exception is printed and ignored.
     */
    final void showProgress() {
        try {
            if(progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Thin wrapper over String.substring, used by fillOtpFields to cut single characters; it
     * throws on out-of-range indexes like substring does.
     */
    private String substringOf(String data_string, int start, int end)
    {
        return data_string.substring(start, end);
    }
    /**
     * A null view is ignored; otherwise the soft keyboard is hidden using the view's window token.
     */
    void hideKeyboard(AppCompatEditText view) {
        if ( view == null)
            return;
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * Does nothing when either argument is null, so a missing view or drawable leaves the old
     * background in place.
     */
    private void setViewBackground(View view, Drawable drawable) {
        if ( view == null || drawable == null)
            return;
        view.setBackground(drawable);
    }

    /**
     * requests an OTP from the server for the given mobile number
     */
    private void requestOtp(String mobileNumber, boolean isResend) {
        try {
            // Sends the number as the "Number" query parameter with basic-auth credentials from
            // the ApiCredentials singleton. AsyncHttpClient returns at once and the reply goes to
            // OtpRequestHandler, which gets this activity and the resend flag. Exceptions thrown
            // while building the request are printed and swallowed.
            RequestParams params = new RequestParams();
            //	for sending OTP request
            params.put("Number", mobileNumber);
            AsyncHttpClient request = new AsyncHttpClient();
            //  request credentials
            request.setBasicAuth(ApiCredentials.getInstance().getUserName(), ApiCredentials.getInstance().getPassword());
            request.get("https://otp.service.example/api/user/GetDeviceOTP", params, new OtpRequestHandler(this,isResend));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether the admin mobile is registered and has no PIN yet; only then is an OTP
     * requested to create one. As an inner class it reads and writes the activity's fields and
     * views directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoginPinTask extends AsyncTask<String, String, String> {
        private String mobileNumber;
        ApiClient apiClient = new ApiClient();

        /**
         * Returns one of three things: the "resultModel" object as a JSON string when "success" is
         * "true" (case-insensitive), the server "message" text otherwise, or null when the reply
         * is null or parsing throws. onPostExecute tells the first two apart with isValidJson.
         */
        @Override
        protected String doInBackground(String... args)
        {
            try
            {
                // args[0] is the endpoint and args[1] the mobile number, in the order
                // validateLoginMobile passes them.
                String URL = args[0];
                mobileNumber = args[1];
                // building parameters
                List<NameValuePair> params = new ArrayList<>();
                //	for sending mobile number request
                params.add(new BasicNameValuePair("mobile",String.valueOf(mobileNumber)));
                params.add(new BasicNameValuePair("usertype","admin"));
                // getting JSON Object
                JSONObject json = apiClient.sendRequest(URL,
                        "GET", params);
                // check for success tag
                if(json != null)
                {
                    try {
                        if (json.getString("success").equalsIgnoreCase("true")) {
                            return json.getJSONObject("resultModel").toString();
                        } else {
                            String message = json.getString("message");
                            Log.d("OTP Response msg >>> ", ""+message);
                            return message;
                        }
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread. A valid JSON reply is a result model. Any other non-empty text is
         * a server message shown with a retry action that clicks submit again. Null or empty shows
         * a generic retry snackbar.
         */
        @Override
        protected void onPostExecute(String serverReply) {
            super.onPostExecute(serverReply);
            try {
                //	fetching user objects from formatted JSON String
                if(serverReply != null && !serverReply.isEmpty()) {
                    // A server message such as a plain error sentence fails isValidJson and goes
                    // to the snackbar branch below.
                    if (Admin_ForgotPinActivity.this.isValidJson(serverReply)) {
                        try {
                            JSONObject object   = new JSONObject(serverReply);
                            //  getting login pin string
                            if(object.has("userpin") && !object.isNull("userpin")) {
                                // A userpin of "0" means no PIN is set, so districtId is kept and
                                // an OTP is requested. Any other non-empty value means a PIN
                                // exists, so the admin is told to log in. An empty value shows the
                                // OTP error view.
                                String loginPin = object.getString("userpin") ;
                                //  getting login pin string
                                if (loginPin.contentEquals("0")) {
                                    districtId = object.getString("districtid") ;
                                    //  send OTP to the mobile for new pin generation
                                    requestOtp(mobileNumber, false);
                                } else if (loginPin.length() > 0) {
                                    hideProgress();
                                    Snackbar.make(mainLayout, " आपका पिन पहले से ही दर्ज हे! कृपिय लॉगिन करे. ", Snackbar.LENGTH_LONG).show();
                                } else {
                                    hideProgress();
                                    if(otpErrorView.getVisibility() == View.GONE) {
                                        otpErrorView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                hideProgress();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgress();
                        }
                        // Returns early so the shared hideProgress at the end does not close the
                        // overlay that the OTP request path left open; every other JSON branch
                        // hides it itself.
                        return;
                    } else {
                        Snackbar   snackbar   = Snackbar.make(mainLayout, serverReply, Snackbar.LENGTH_LONG);
                        snackbar.setAction("  पुन: प्रयास ", v -> {
                            snackbar.dismiss();
                            // Retry simply re-clicks submit, which re-runs validation and starts a
                            // fresh task instance, since an AsyncTask can run only once.
                            submitButton.performClick();
                        });
                        snackbar.setActionTextColor(Color.GREEN);
                        snackbar.show();
                    }
                } else {
                    Snackbar   snackbar   = Snackbar.make(mainLayout, "   कृपया पुन: प्रयास करें  ", Snackbar.LENGTH_LONG);
                    snackbar.setAction("  पुन: प्रयास ", v -> {
                        snackbar.dismiss();
                        submitButton.performClick();
                    });
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();
                }
                // Reached only from the two snackbar branches, both of which end the attempt.
                hideProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows the shared overlay before the background request starts; the matching hide happens
         * in onPostExecute or after the OTP screen opens.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }
    }
    /**
     * Restores the default bottom-border drawable on a digit box.
     */
    void setNormalBorder(AppCompatEditText view) {
        setViewBackground(view, getResources().getDrawable(R.drawable.bg_pin_bottom_border));
    }
    /**
     * Makes the view focusable in both touch and non-touch modes before asking for focus, so the
     * request is not refused when the view was created non-focusable.
     */
    private static void focusEditText(AppCompatEditText view) {
        if (view == null)
            return;
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }
    /**
     * Marks the active digit box with the green bottom border; onFocusChange uses it on the first
     * box when nothing has been typed.
     */
    final void setGreenBorder(AppCompatEditText view) {
        setViewBackground(view, getResources().getDrawable(R.drawable.bg_pin_bottom_border_green));
    }
    /**
     * A null view is ignored; otherwise the soft keyboard is requested for the given field.
     */
    private void showKeyboard(AppCompatEditText view) {
        if ( view == null)
            return;
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }
    /**
     * Fills the OTP from an SMS body, accepting only text that contains "S10" and treating the
     * last four characters as the code. For example, "S10 OTP 4821" puts "4821" into otpEdit and
     * '4', '8', '2', '1' into the four boxes.
     */
    private void fillOtpFields(String message) {
        try {
            if(message != null && !message.contentEquals("")) {
                String  otpReceived = message.trim();
                // The empty and "null" checks guard against bodies passed through as those literal
                // strings; a body shorter than four characters throws inside substring and is
                // swallowed by the catch.
                if(otpReceived.contains("S10") &&
                        !otpReceived.contentEquals("")
                        && !otpReceived.contentEquals("null"))
                {
                    // otpEdit is set first, so its text watcher runs before the boxes are written
                    // directly below.
                    otpEdit.setText(otpReceived.substring(otpReceived.length()-4));
                    otpFirstEdit.setText(substringOf(otpReceived, otpReceived.length()-4, otpReceived.length()-3));
                    otpSecondEdit.setText(substringOf(otpReceived, otpReceived.length()-3, otpReceived.length()-2));
                    otpThirdEdit.setText(substringOf(otpReceived, otpReceived.length()-2, otpReceived.length()-1));
                    otpFourthEdit.setText(otpReceived.substring(otpReceived.length()-1));
                    DebugLog.log("OTP ","");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Dismisses only a visible overlay, so calling it from several branches in one flow is
     * harmless; exceptions are printed and ignored.
     */
    final void hideProgress() {
        try {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reset flow counterpart of LoginPinTask, with the same request and reply handling but the
     * opposite rule: an OTP is requested only when a PIN already exists, because a reset needs an
     * existing PIN.
     */
    @SuppressLint("StaticFieldLeak")
    public class ResetPinTask extends AsyncTask<String, String, String> {
        private String mobileNumber;
        ApiClient apiClient = new ApiClient();

        /**
         * Same three-way return as LoginPinTask: result model JSON, server message, or null on a
         * null reply or any exception.
         */
        @Override
        protected String doInBackground(String... args)
        {
            try {
                String URL = args[0];
                mobileNumber = args[1];
                // building parameters
                List<NameValuePair> params = new ArrayList<>();
                //	for sending mobile number request
                params.add(new BasicNameValuePair("mobile",String.valueOf(mobileNumber)));
                params.add(new BasicNameValuePair("usertype","admin"));
                // getting JSON Object
                JSONObject json = apiClient.sendRequest(URL,
                        "GET", params);
                // check for success tag
                if(json != null) {
                    try {
                        if (json.getString("success").equalsIgnoreCase("true")) {
                            return json.getJSONObject("resultModel").toString();
                        } else {
                            String message = json.getString("message");
                            Log.d("OTP Response msg >>> ", "" + message);
                            return message;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String serverReply) {
            super.onPostExecute(serverReply);
            try {
                //	fetching user objects from formatted JSON String
                if(serverReply != null && !serverReply.isEmpty()) {
                    if (Admin_ForgotPinActivity.this.isValidJson(serverReply)) {
                        try {
                            JSONObject object   = new JSONObject(serverReply);
                            //  getting login pin string
                            if(object.has("userpin") && !object.isNull("userpin")) {
                                String loginPin = object.getString("userpin") ;
                                //  getting login pin string
                                if (!loginPin.contentEquals("0")) {
                                    //  send OTP to the mobile for new pin generation
                                    requestOtp(mobileNumber, false);
                                } else {
                                    hideProgress();
                                    Snackbar.make(mainLayout, " अपने पिन बनाया नहीं हे! कृपया पिन बनाएं! ", Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                hideProgress();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgress();
                        }
                        // Early return keeps the overlay up for the OTP path, matching the login
                        // task.
                        return;
                    } else {
                        Snackbar   snackbar   = Snackbar.make(mainLayout, serverReply, Snackbar.LENGTH_LONG);
                        snackbar.setAction("  पुन: प्रयास ", v -> {
                            snackbar.dismiss();
                            submitButton.performClick();
                        });
                        snackbar.setActionTextColor(Color.GREEN);
                        snackbar.show();
                    }
                } else {
                    Snackbar   snackbar   = Snackbar.make(mainLayout, "   कृपया पुन: प्रयास करें  ", Snackbar.LENGTH_LONG);
                    snackbar.setAction("  पुन: प्रयास ", v -> {
                        snackbar.dismiss();
                        submitButton.performClick();
                    });
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();
                }
                hideProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }
    }
    /**
     * Validates the mobile field and starts LoginPinTask. Only emptiness and length are checked,
     * so "9876543210" passes while "987654321" fails, and any ten characters are accepted. Leading
     * and trailing spaces are trimmed first.
     */
    private void validateLoginMobile() {
        try {
            mobileNumber   = Objects.requireNonNull(mobileEdit.getText()).toString().trim();
            if (mobileNumber.isEmpty()) {
                mobileEdit.setError("   कृपया 10 अंकों का CUG का नंबर भरें! ");
                mobileEdit.requestFocus();
            } else if (mobileNumber.length() != 10) {
                mobileEdit.setError("मोबाइल नंबर जोड़ें");
                mobileEdit.requestFocus();
            } else {
                // Clearing the error before the network check keeps a stale length error from
                // showing during the request.
                mobileEdit.setError(null);
                mobileEdit.requestFocus();
                // Without a connection no task starts; the snackbar's retry re-clicks submit, so
                // validation runs again from the start.
                if(isNetworkConnected()) {
                    new LoginPinTask().execute("https://admin.service.example/api/registeredAdmins.php", mobileNumber);
                } else {
                    Snackbar   snackbar   = Snackbar.make(mainLayout, "कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें.", Snackbar.LENGTH_LONG);
                    snackbar.setAction("  पुन: प्रयास ", v -> {
                        snackbar.dismiss();
                        submitButton.performClick();
                    });
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the progress overlay from the processdialog layout with a transparent window
     * background. Cancel-on-back and cancel-on-touch-outside are both off, so only hideProgress
     * closes it. If inflation fails the field stays null and showProgress and hideProgress do
     * nothing.
     */
    private void createProgressDialog() {
        try {
            View view               = View.inflate(context, R.layout.processdialog, null);
            if ( view != null ) {
                progressDialog       = new Dialog(this, android.R.style.Theme_NoTitleBar);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(view);
                if (progressDialog.getWindow() != null)
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reset-mode twin of validateLoginMobile with identical checks; it differs only in starting
     * ResetPinTask.
     */
    private void validateResetMobile() {
        try {
            mobileNumber   = Objects.requireNonNull(mobileEdit.getText()).toString().trim();
            if (mobileNumber.isEmpty()) {
                mobileEdit.setError("   कृपया 10 अंकों का CUG का नंबर भरें! ");
                mobileEdit.requestFocus();
            } else if (mobileNumber.length() != 10) {
                mobileEdit.setError("मोबाइल नंबर जोड़ें");
                mobileEdit.requestFocus();
            } else {
                mobileEdit.setError(null);
                mobileEdit.requestFocus();
                if (isNetworkConnected()) {
                    new ResetPinTask().execute("https://admin.service.example/api/registeredAdmins.php", mobileNumber);
                } else {
                    Snackbar   snackbar   = Snackbar.make(mainLayout, "कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें.", Snackbar.LENGTH_LONG);
                    snackbar.setAction("  पुन: प्रयास ", v -> {
                        snackbar.dismiss();
                        submitButton.performClick();
                    });
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Binds views and sets the starting state with the mobile panel visible and the OTP panel
     * hidden. Back, submit, verify and resend all share this activity's onClick, which dispatches
     * on view id. setListeners must run after the bindings because it uses the OTP fields.
     */
    private void initViews() {
        try {
            messageView     = findViewById(R.id.messageShow);
            submitButton    = findViewById(R.id.submit_btn);
            Button          backScreenButton    = findViewById(R.id.backScreen);
            backScreenLayout                    = findViewById(R.id.backScreenLayout);

            resendLayout    = findViewById(R.id.ll_resent);
            otpLayout       = findViewById(R.id.ll_otp);

            resendLayout.setVisibility(View.VISIBLE);
            otpLayout.setVisibility(View.GONE);
            //  click listeners
            backScreenButton.setOnClickListener(this);

            submitButton.setOnClickListener(this);

            //  initializing EditText
            mobileEdit      = findViewById(R.id.et_mobile);
            mainLayout      = findViewById(R.id.mainLayout);
            //  otp layout
            otpFirstEdit    = findViewById(R.id.et_otp_first);
            otpSecondEdit   = findViewById(R.id.et_otp_second);
            otpThirdEdit    = findViewById(R.id.et_otp_third);
            otpFourthEdit   = findViewById(R.id.et_otp_forth);
            passwordToggle  = findViewById(R.id.toggle_otp);
            otpErrorView    = findViewById(R.id.tv_otp_error);
            otpNoteView     = findViewById(R.id.tv_otp_note);
            otpEdit         = findViewById(R.id.et_otp);
            AppCompatButton
                    verifyButton    = findViewById(R.id.btn_verify),
                    resendOtpButton = findViewById(R.id.btn_resend_otp);

            verifyButton.setOnClickListener(this);
            resendOtpButton.setOnClickListener(this);
            // Kept as a field so the offline retry action in onClick can click resend again.
            resendButton    = resendOtpButton;

            //  change password transformation
            otpFirstEdit.setTransformationMethod(new PasswordTransformationMethod());
            otpSecondEdit.setTransformationMethod(new PasswordTransformationMethod());
            otpThirdEdit.setTransformationMethod(new PasswordTransformationMethod());
            otpFourthEdit.setTransformationMethod(new PasswordTransformationMethod());
            setListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Wires focus and key handling for the OTP fields, text watchers for the mobile and full OTP
     * fields, and the show/hide toggle.
     */
    private void setListeners() {
        try {
            otpFirstEdit.setOnFocusChangeListener(this);
            otpSecondEdit.setOnFocusChangeListener(this);
            otpThirdEdit.setOnFocusChangeListener(this);
            otpFourthEdit.setOnFocusChangeListener(this);

            // Key events on all five fields come to onKey, but only otpEdit's delete key is
            // handled there.
            otpEdit.setOnKeyListener(this);
            otpFirstEdit.setOnKeyListener(this);
            otpSecondEdit.setOnKeyListener(this);
            otpThirdEdit.setOnKeyListener(this);
            otpFourthEdit.setOnKeyListener(this);

            mobileEdit.addTextChangedListener(new com.velrivia.s10.user.MobileTextWatcher(this));
            otpEdit.addTextChangedListener(new ForgotPinDigitWatcher(this));
            //  set toggle background drawable
            passwordToggle.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
            // Checked shows the digits by removing the transformation; unchecked masks them again
            // with a fresh PasswordTransformationMethod.
            passwordToggle.setOnClickListener(v -> {
                if (passwordToggle.isChecked()) {
                    otpFirstEdit.setTransformationMethod(null);
                    otpSecondEdit.setTransformationMethod(null);
                    otpThirdEdit.setTransformationMethod(null);
                    otpFourthEdit.setTransformationMethod(null);
                } else {
                    otpFirstEdit.setTransformationMethod(new PasswordTransformationMethod());
                    otpSecondEdit.setTransformationMethod(new PasswordTransformationMethod());
                    otpThirdEdit.setTransformationMethod(new PasswordTransformationMethod());
                    otpFourthEdit.setTransformationMethod(new PasswordTransformationMethod());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //  This function shows the OTP screen for the entered mobile number
    final void showOtpScreen() {
        // Switches from the mobile panel to the OTP panel and clears the four boxes and the error
        // view; otpEdit itself is not cleared here.
        try {
            otpLayout.setVisibility(View.VISIBLE);
            resendLayout.setVisibility(View.GONE);

            //  clear the OTP field
            otpFirstEdit.setText("");
            otpSecondEdit.setText("");
            otpThirdEdit.setText("");
            otpFourthEdit.setText("");
            otpErrorView.setVisibility(View.GONE);

            // Builds the note as the plain-styled sentence followed by the quoted number in bold;
            // "9876543210" appears as "\"9876543210\"" at the end.
            String          mobileStr   = "\"" + Objects.requireNonNull(mobileEdit.getText()).toString().trim() + "\"";
            SpannableString numberStr   = new SpannableString(mobileStr);
            SpannableString otpNoteText = new SpannableString("(4 अंक) का OTP ये नंबर पर भेजा गया हे  ");
            //  set text appearance on both parts
            numberStr.setSpan(new TextAppearanceSpan(Admin_ForgotPinActivity.this, R.style.BoldBlackFontSansSerifStyle), 0, numberStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            otpNoteText.setSpan(new TextAppearanceSpan(Admin_ForgotPinActivity.this, R.style.FontSansSerifStyle), 0, otpNoteText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder      formatStr = new SpannableStringBuilder();
            formatStr.append(otpNoteText);
            formatStr.append(numberStr);
            //  set text on view as formatted
            otpNoteView.setText(formatStr);
            // Closes the overlay left open by the task's OTP request path.
            hideProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * While otpVisible is true, back returns to the mobile panel and stays in this activity;
     * otherwise the normal back behavior runs.
     */
    @Override
    public void onBackPressed() {
        try {
            if (otpVisible) {
                otpLayout.setVisibility(View.GONE);
                resendLayout.setVisibility(View.VISIBLE);
                otpVisible  = false;
                return;
            }
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        try {
            int id   = v.getId();
            switch (id) {
                case R.id.backScreen:
                    onBackPressed();
                    break;
                case R.id.submit_btn:
                    // Both mode checks run in turn, but only one can match, so exactly one
                    // validator runs for a known mode.
                    if (requestMode.equals("ResetPin")) {
                        validateResetMobile();
                    }

                    if (requestMode.equals("LoginPin")) {
                        validateLoginMobile();
                    }
                    break;
                case R.id.btn_verify:
                    otpErrorView.setVisibility(View.GONE);
                    //  check for OTP field
                    String enteredOtp   = Objects.requireNonNull(otpEdit.getText()).toString().trim();
                    // The entered code must be exactly four characters before it is compared with
                    // serverOtp; any other length shows the invalid-OTP message.
                    if (enteredOtp.length() == 4) {
                        if (requestMode.equals("ResetPin")) {
                            // An empty serverOtp shows the error view with whatever text it
                            // already holds, since no text is set on this path.
                            if(!serverOtp.equals("")) {
                                if(serverOtp.equals(enteredOtp)) {
                                    Intent  resetIntent = new Intent(this, com.velrivia.s10.user.User_ResetPinActivity.class);
                                    // The value stored under the "OTP" key is districtId, not the
                                    // OTP, and the "usertype" extra is always "admin".
                                    resetIntent.putExtra("OTP",districtId);
                                    resetIntent.putExtra("MobileNumber",mobileNumber);
                                    resetIntent.putExtra("usertype","admin");
                                    startActivity(resetIntent);
                                    // finish removes this screen, so back from the next activity
                                    // does not return to the OTP step.
                                    finish();
                                } else {
                                    otpErrorView.setText(R.string.error_invalid_Otp);
                                    otpErrorView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                otpErrorView.setVisibility(View.VISIBLE);
                            }
                        }

                        // Login mode forwards districtId under the "district" key to
                        // Admin_CreateLoginPinActivity.
                        if (requestMode.equals("LoginPin")) {
                            if(!serverOtp.equals("")) {
                                if(serverOtp.equals(enteredOtp)) {
                                    Intent  loginIntent = new Intent(this, Admin_CreateLoginPinActivity.class);
                                    loginIntent.putExtra("district",districtId);
                                    loginIntent.putExtra("MobileNumber",mobileNumber);
                                    loginIntent.putExtra("usertype","admin");
                                    startActivity(loginIntent);
                                    finish();
                                } else {
                                    otpErrorView.setText(R.string.error_invalid_Otp);
                                    otpErrorView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                otpErrorView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        otpErrorView.setText(R.string.error_invalid_Otp);
                        otpErrorView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Resend clears the full field and all four boxes so an old code cannot be
                // verified against a new one, then requests a new OTP with isResend true.
                case R.id.btn_resend_otp:
                    otpErrorView.setVisibility(View.GONE);
                    otpEdit.setText("");
                    otpFirstEdit.setText("");
                    otpSecondEdit.setText("");
                    otpThirdEdit.setText("");
                    otpFourthEdit.setText("");
                    if(isNetworkConnected()) {
                        showProgress();
                        requestOtp(mobileNumber, true);
                    } else {
                        Snackbar   snackbar   = Snackbar.make(mainLayout, "कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें.", Snackbar.LENGTH_LONG);
                        // Offline retry clicks the saved resend button, so the clearing and the
                        // connectivity check run again.
                        snackbar.setAction("  पुन: प्रयास ", actionView -> {
                            snackbar.dismiss();
                            resendButton.performClick();
                        });
                        snackbar.setActionTextColor(Color.GREEN);
                        snackbar.show();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The layout must be set before initViews looks up views. The mode extra then decides the
     * heading, submit label and back-bar visibility; a missing mode closes the screen through
     * onBackPressed. Last, the SMS listener is registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registation_admin_activity);
        try {
            if(getSupportActionBar() != null)
                getSupportActionBar().hide();
            //  init views
            initViews();
            createProgressDialog();
            if(getIntent().getExtras() != null) {
                // Mode arrives under the key "ResetPin" in both modes; only its value tells
                // "ResetPin" from "LoginPin".
                requestMode = getIntent().getExtras().getString("ResetPin");
                if (requestMode != null) {
                    if (requestMode.equals("ResetPin")) {
                        messageView.setText(" पिन को फिर से बनाने के लिए रजिस्टर मोबाइल नंबर दर्ज करें. ");
                        backScreenLayout.setVisibility(View.GONE);
                        submitButton.setText(" पिन रीसेट ");
                    }

                    if (requestMode.equals("LoginPin")) {
                        messageView.setVisibility(View.GONE);
                        backScreenLayout.setVisibility(View.VISIBLE);
                        submitButton.setText(" जमा करें ");
                    }
                } else {
                    // With otpVisible still false this reaches super.onBackPressed and closes the
                    // activity.
                    onBackPressed();
                }
            }

            // Registers a static listener on SmsReceiver that captures this activity; incoming
            // text fills the OTP only when online, otherwise the overlay is closed and the
            // internet settings dialog is shown.
            SmsReceiver.setListener(message -> {
                if (isNetworkConnected()) {
                    //  set the message to the field
                    fillOtpFields(message);
                } else {
                    hideProgress();
                    showInternetSettingsDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The four boxes never take input themselves: whichever gains focus hands focus and the
     * keyboard to otpEdit, and the first box also gets the green border while otpEdit is empty.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_otp_first:
                if(hasFocus) {
                    focusEditText(otpEdit);
                    showKeyboard(otpEdit);
                    if (Objects.requireNonNull(otpEdit.getText()).length() == 0)
                        setGreenBorder(otpFirstEdit);
                }
                break;
            case R.id.et_otp_second:
                if (hasFocus) {
                    focusEditText(otpEdit);
                    showKeyboard(otpEdit);
                }
                break;
            case R.id.et_otp_third:
                if (hasFocus) {
                    focusEditText(otpEdit);
                    showKeyboard(otpEdit);
                }
                break;
            case R.id.et_otp_forth:
                if (hasFocus) {
                    focusEditText(otpEdit);
                    showKeyboard(otpEdit);
                }
                break;
        }
    }
    /**
     * Handles only ACTION_DOWN of the delete key on otpEdit; all other keys and fields return
     * false so normal handling continues.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
            switch (v.getId()) {
                case R.id.et_otp:
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DEL:
                            // Clears the box for the digit being removed, chosen by the current
                            // length. With "482" (length 3) the third box is emptied, and then the
                            // last character is dropped below.
                            if (Objects.requireNonNull(otpEdit.getText()).length() == 4) {
                                //	new digit set as empty string
                                otpFourthEdit.setText("");
                            } else if (otpEdit.getText().length() == 3) {
                                //	new digit set as empty string
                                otpThirdEdit.setText("");
                            } else if (otpEdit.getText().length() == 2) {
                                //	new digit set as empty string
                                otpSecondEdit.setText("");
                            } else if (otpEdit.getText().length() == 1) {
                                //	new digit set as empty string
                                otpFirstEdit.setText("");
                            }
                            // Removing the last character by hand and moving the cursor to the end
                            // keeps otpEdit and the boxes in step; setText also fires otpEdit's
                            // text watcher.
                            if (otpEdit.length() > 0) {
                                //	remove last digit from full bar
                                otpEdit.setText(otpEdit.getText().subSequence(0, otpEdit.length() - 1));
                                otpEdit.setSelection(otpEdit.getText().length());
                            }
                            // Consuming the event stops the default delete from removing a second
                            // character.
                            return true;
                    }
                    break;
            }
        }
        return false;
    }
}
