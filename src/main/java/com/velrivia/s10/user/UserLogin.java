/*
 * Runs a login screen where the user enters a 10-digit mobile number and a PIN of at least four
 * characters, then checks them against a server reply fetched off the main thread. The PIN is
 * typed into one field, pinInput, and that field is what gets submitted. Four separate digit boxes
 * are masked or unmasked by a toggle, send any focus they receive to pinInput, and are cleared one
 * by one as backspace shortens it. submitLogin validates the input and the network state, then
 * starts LoginTask. LoginTask's doInBackground sends the request, and its onPostExecute compares
 * the returned PIN, stores the profile in preferences and opens the home screen on a match.
 * onCreate must run initViews before setListeners, because the listeners are attached to views
 * that initViews looks up.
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
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ToggleButton;

import com.velrivia.s10.R;
import com.velrivia.s10.activity.UserOrLoginActivity;
import com.velrivia.s10.base.ApiClient;
import com.velrivia.s10.base.BaseActivity;
import com.velrivia.s10.utils.CrashReporter;
import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.DrawableHelper;
import com.velrivia.s10.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the focus, key and click listener interfaces itself, so one instance
 * handles events from every PIN field and button and tells them apart by view id.
 */
public class UserLogin extends BaseActivity implements View.OnFocusChangeListener, View.OnKeyListener, View.OnClickListener {

    /**
     * Holds the activity as a Context for building dialogs, drawables and preference helpers,
     * including from inside LoginTask.
     */
    final Context context = this;
    ConstraintLayout mainLayout;
    TextInputEditText mobileInput;
    /**
     * pinInput holds the PIN that submitLogin reads. pinFirst through pinForth are display boxes
     * that onKey clears and onFocusChange redirects away from.
     */
    AppCompatEditText pinInput, pinFirst, pinSecond, pinThird, pinForth;
    AppCompatTextView pinError;
    ToggleButton pinToggle;
    AppCompatButton loginButton;
    /**
     * Created once in initProgressDialog. It stays null if inflating the layout returns null,
     * which is why every use checks it for null.
     */
    Dialog progressDialog;
    AppCompatButton submitButton;

    /**
     * Static, so it needs no activity instance. It makes the view focusable in both touch and
     * non-touch mode before requesting focus, because requestFocus does nothing on a view that
     * cannot take focus. A null view is ignored, and any exception is only printed.
     */
    public static void focusPinField(AppCompatEditText editText) {
        if (editText == null)
            return;
        try {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the soft keyboard tied to the view's window token. A null view is ignored.
     */
    public void hideKeyboard(AppCompatEditText editText) {
        if (editText == null)
            return;

        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Nothing changes unless both arguments are non-null, so setDefaultBorder and setGreenBorder
     * quietly skip a missing view.
     */
    public void setViewBackground(View view, Drawable drawable) {
        if (view != null && drawable != null)
            view.setBackground(drawable);
    }

    public void setDefaultBorder(AppCompatEditText editText) {
        setViewBackground(editText, getResources().getDrawable(R.drawable.bg_pin_bottom_border));
    }

    public void setGreenBorder(AppCompatEditText editText) {
        setViewBackground(editText, getResources().getDrawable(R.drawable.bg_pin_bottom_border_green));
    }

    /**
     * Asks the input method to show the keyboard for the given field with no flags. onFocusChange
     * calls this right after moving focus to pinInput.
     */
    public void showKeyboard(AppCompatEditText editText) {
        if (editText == null)
            return;

        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(editText, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * super.onBackPressed finishes this screen first. The intent then restarts UserOrLoginActivity
     * with NEW_TASK and CLEAR_TASK, so it replaces the whole back stack instead of returning to
     * whatever was below.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            Intent intent = new Intent(this, UserOrLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Three buttons share this handler. resetPin and loginClick both open User_ForgotPinActivity
     * and are told apart only by the ResetPin extra value, ResetPin or LoginPin. submit_btn runs
     * submitLogin.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.resetPin: {
                Intent intent = new Intent(this, User_ForgotPinActivity.class);
                intent.putExtra("ResetPin", "ResetPin");
                startActivity(intent);
            }
            break;
            case R.id.submit_btn: {
                submitLogin();
            }
            break;
            case R.id.loginClick: {
                // Only the loginClick path checks the network before leaving. The offline alert
                // cannot be cancelled, and its retry button calls performClick on loginButton, so
                // the same check runs again and shows a fresh alert while the device is still
                // offline.
                if (!isNetworkConnected()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                    builder.setIcon(R.drawable.ic_up_police);
                    builder.setTitle("इंटरनेट कनेक्शन!");
                    builder.setMessage(primaryText("कोई इंटरनेट कनेक्शन नहीं!" +
                            "अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));
                    builder.setPositiveButton("  पुन: प्रयास ", (dialog, which) -> {
                        dialog.dismiss();
                        loginButton.performClick();
                    });
                    Dialog networkAlert = builder.create();
                    networkAlert.setCancelable(false);
                    networkAlert.setCanceledOnTouchOutside(false);
                    networkAlert.show();
                } else {
                    Intent intent = new Intent(this, User_ForgotPinActivity.class);
                    intent.putExtra("ResetPin", "LoginPin");
                    startActivity(intent);
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        CrashReporter.getInstance().initialize(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Order matters: initViews assigns the view fields that setListeners then dereferences, so
        // swapping the two calls would fail on null fields.
        this.initProgressDialog();
        initViews();
        setListeners();
    }


    /**
     * When any of the four digit boxes gains focus, focus moves to pinInput and the keyboard
     * opens, so typing always lands in the field that is submitted. Losing focus returns early.
     * Any other view, including pinInput itself, falls to default and returns, so pinInput gaining
     * focus triggers nothing further.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_pin_first:
                if (!hasFocus)
                    return;
                break;
            case R.id.et_pin_second:
                if (!hasFocus)
                    return;
                break;
            case R.id.et_pin_third:
                if (!hasFocus)
                    return;
                break;
            case R.id.et_pin_forth:
                if (!hasFocus)
                    return;
                break;
            default:
                return;
        }
        focusPinField(pinInput);
        showKeyboard(pinInput);
    }

    /**
     * Only key-down events on pinInput are handled. The same listener is set on the digit boxes,
     * but their ids fall to default and return false, which leaves their keys to normal
     * processing.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        try {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (v.getId()) {
                    case R.id.et_pin:
                        // Backspace is handled by hand and consumed by returning true, so the
                        // field's own deletion does not remove a second character.
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            // Backspace clears the digit box matching the last entered pin character
                            if (Objects.requireNonNull(pinInput.getText()).length() == 4) {
                                pinForth.setText("");
                            } else if (pinInput.getText().length() == 3) {
                                pinThird.setText("");
                            } else if (pinInput.getText().length() == 2) {
                                pinSecond.setText("");
                            } else if (pinInput.getText().length() == 1) {
                                pinFirst.setText("");
                            }
                            // Example: with 123 in pinInput, length 3 clears pinThird above, then
                            // the text becomes 12 and the cursor moves to the end so further
                            // typing appends. An empty field clears no box and changes no text,
                            // but the key is still consumed.
                            if(pinInput.length()>0)
                            {
                                pinInput.setText(pinInput.getText().subSequence(0,pinInput.length()-1));
                                pinInput.setSelection(pinInput.getText().length());
                            }

                            return true;
                        }
                        return false;
                    default:
                        return false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Dismisses only when the dialog exists and is showing, so repeated calls do nothing.
     * Exceptions are printed and swallowed.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a title-less dialog with a transparent window background around the processdialog
     * layout. Back and outside taps cannot cancel it, so only dismissProgress closes it.
     */
    public void initProgressDialog() {
        try {
            @SuppressLint("InflateParams") View view1 = View.inflate(context, R.layout.processdialog, null);
            if (view1 != null) {
                progressDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(view1);
                if (progressDialog.getWindow() != null)
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up every view, masks the four digit boxes, routes the three buttons to onClick, and
     * attaches text watchers to the mobile and PIN fields.
     */
    public void initViews() {
        mainLayout = findViewById(R.id.mainLayout);
        mobileInput = findViewById(R.id.et_mobile);

        pinFirst = findViewById(R.id.et_pin_first);
        pinSecond = findViewById(R.id.et_pin_second);

        // setBackground needs API 16, so older devices use setBackgroundDrawable instead. Only
        // pinSecond gets this starting border here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            pinSecond.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pin_bottom_border));
        else
            pinSecond.setBackground(getResources().getDrawable(R.drawable.bg_pin_bottom_border));

        pinThird = findViewById(R.id.et_pin_third);
        pinForth = findViewById(R.id.et_pin_forth);
        pinFirst.setTransformationMethod(new PasswordTransformationMethod());
        pinSecond.setTransformationMethod(new PasswordTransformationMethod());
        pinThird.setTransformationMethod(new PasswordTransformationMethod());
        pinForth.setTransformationMethod(new PasswordTransformationMethod());
        pinToggle = findViewById(R.id.toggle_pin);
        pinInput = findViewById(R.id.et_pin);
        pinError = findViewById(R.id.tv_pin_error);
        submitButton = findViewById(R.id.submit_btn);
        AppCompatButton resetPIN = findViewById(R.id.resetPin);
        loginButton = findViewById(R.id.loginClick);
        submitButton.setOnClickListener(this);
        resetPIN.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        mobileInput.addTextChangedListener(new MobileTextWatcher(this));
        pinInput.addTextChangedListener(new UserLoginTextWatcher(this));

        // Starts with the hidden-PIN icon to match the masking applied to the boxes above.
        pinToggle.setBackground(DrawableHelper.getInstance().getDrawable(context,R.drawable.ic_pin_visible_off_24dp));
        pinToggle.setOnClickListener(view -> {
            // When checked, the digits are shown by removing the transformation. When unchecked,
            // each box gets a new PasswordTransformationMethod and the hidden-PIN icon returns.
            if (pinToggle.isChecked()) {
                pinFirst.setTransformationMethod(null);
                pinSecond.setTransformationMethod(null);
                pinThird.setTransformationMethod(null);
                pinForth.setTransformationMethod(null);
                pinToggle.setBackground(DrawableHelper.getInstance().getDrawable(context,R.drawable.ic_pin_visible_24dp));
            } else {
                pinFirst.setTransformationMethod(new PasswordTransformationMethod());
                pinSecond.setTransformationMethod(new PasswordTransformationMethod());
                pinThird.setTransformationMethod(new PasswordTransformationMethod());
                pinForth.setTransformationMethod(new PasswordTransformationMethod());
                pinToggle.setBackground(DrawableHelper.getInstance().getDrawable(context,R.drawable.ic_pin_visible_off_24dp));
            }
        });

    }

    /**
     * Routes focus and key events from pinInput and all four digit boxes to this activity. It must
     * run after initViews because it uses the fields that method assigns.
     */
    public void setListeners() {

        pinInput.setOnFocusChangeListener(this);
        pinFirst.setOnFocusChangeListener(this);
        pinSecond.setOnFocusChangeListener(this);
        pinThird.setOnFocusChangeListener(this);
        pinForth.setOnFocusChangeListener(this);

        pinInput.setOnKeyListener(this);
        pinFirst.setOnKeyListener(this);
        pinSecond.setOnKeyListener(this);
        pinThird.setOnKeyListener(this);
        pinForth.setOnKeyListener(this);
    }

    public void checkProgress() {
        try {
            if (progressDialog != null)
                progressDialog.isShowing();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Validates in this order: empty mobile, mobile length, empty PIN, then a PIN shorter than
     * four. Each failure shows an error and stops, so only a 10-character mobile with a PIN of
     * four or more characters reaches the network check. Example: mobile 98765 has length 5 and
     * falls to the final else with the invalid-number error.
     */
    public void submitLogin() {
        try {
            // Hides any PIN error left from the previous attempt before validating again.
            pinError.setVisibility(View.GONE);
            // Both values are trimmed, so surrounding spaces do not count toward the length
            // checks.
            String mobileNumber = Objects.requireNonNull(mobileInput.getText()).toString().trim();
            String pin = Objects.requireNonNull(pinInput.getText()).toString().trim();
            if (mobileNumber.isEmpty()) {
                mobileInput.setError("   कृपया 10 अंकों का CUG का नंबर भरें! ");
                mobileInput.requestFocus();
            } else if (mobileNumber.length() == 10) {
                if (pin.isEmpty()) {
                    pinError.setText("  पिन दर्\u095b करे ");
                    pinError.setVisibility(View.VISIBLE);
                }else if(pin.length()<4){
                    pinError.setText("  अमान्य पिन, कृपया वैध पिन दर्ज करें ");
                    pinError.setVisibility(View.VISIBLE);
                } else {
                    // Clears the earlier mobile error now that both inputs have passed.
                    mobileInput.setError(null);
                    mobileInput.requestFocus();
                    // The offline retry clicks submitButton, which re-enters submitLogin and
                    // repeats all validation with the current field contents. When online,
                    // LoginTask receives its arguments in the order url, mobile, PIN, which
                    // doInBackground reads by index.
                    if (!isNetworkConnected()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                        builder.setIcon(R.drawable.ic_up_police);
                        builder.setTitle("इंटरनेट कनेक्शन!");
                        builder.setMessage(primaryText("कोई इंटरनेट कनेक्शन नहीं!" +
                                "अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));
                        builder.setPositiveButton("  पुन: प्रयास ", (dialog, which) -> {
                            dialog.dismiss();
                            submitButton.performClick();
                        });
                        Dialog networkAlert = builder.create();
                        networkAlert.setCancelable(false);
                        networkAlert.setCanceledOnTouchOutside(false);
                        networkAlert.show();
                    } else
                        new UserLogin.LoginTask().execute("https://login.example/api/registeredusers.php", mobileNumber, pin);
                }
            } else {
                mobileInput.setError(" अमान्य मोबाइल नंबर ");
                mobileInput.requestFocus();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A non-static inner class, so onPostExecute can reach the activity's views and fields; the
     * lint warning about holding the activity is suppressed. doInBackground returns one of three
     * things: the resultModel object as JSON text, the server's message, or null. onPostExecute
     * tells these apart.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoginTask extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground from params. pin is later compared with the server's stored PIN in
         * onPostExecute.
         */
        public String mobile, pin;
        ApiClient api = new ApiClient();

        /**
         * Runs off the main thread and touches no views. It sends mobile, userpin and a fixed
         * usertype of user as a GET request. A success value of true, in any letter case, returns
         * the resultModel object. Any other value returns the message field. A null reply or a
         * missing key, which raises JSONException, yields null.
         */
        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            this.mobile = params[1];
            this.pin = params[2];
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // String.valueOf turns a null into the text null instead of throwing.
            nameValuePairs.add(new BasicNameValuePair("mobile", String.valueOf(mobile)));
            nameValuePairs.add(new BasicNameValuePair("userpin", String.valueOf(pin)));
            nameValuePairs.add(new BasicNameValuePair("usertype", "user"));
            JSONObject json = api.sendRequest(url, "GET", nameValuePairs);
            if (json != null) {
                try {
                    if (json.getString("success").equalsIgnoreCase("true")) {
                        return json.getJSONObject("resultModel").toString();
                    } else {
                        String msg = json.getString("message");
                        Log.d("OTP Response msg >>> ", "" + msg);
                        return msg;
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            checkProgress();
        }

        /**
         * Runs on the main thread. isValidJson, inherited from the base activity, decides whether
         * response is the resultModel object or a plain server message.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                if (response != null && !response.isEmpty()) {
                    if (UserLogin.this.isValidJson(response)) {
                        try {
                            DebugLog.log("RESPONSE USER LOGIN >>>", "" + response);
                            JSONObject jsonRes = new JSONObject(response);
                            // Without a non-null userpin, none of the branches below run and
                            // control goes straight to the return that follows.
                            if (jsonRes.has("userpin") && !jsonRes.isNull("userpin")) {
                                String usrpin = jsonRes.getString("userpin");
                                // An empty PIN or 0 means the account has no PIN yet, so the user
                                // is asked to create one and no comparison is made.
                                if (usrpin.contentEquals("") || usrpin.contentEquals("0")) {
                                    Snackbar snackbar = Snackbar.make(mainLayout, " अपने पिन बनाया नहीं हे! कृपया पिन बनाएं! ", Snackbar.LENGTH_LONG);
                                    snackbar.show();
                                } else if (usrpin.equals(pin)) {
                                    PrefsHelper.getInstance(context).storeBoolean("isUserlogin", true);
                                    PrefsHelper.getInstance(context).setString("usertype", jsonRes.getString("usertype"));
                                    PrefsHelper.getInstance(context).setString("adminmobile", jsonRes.getString("mobile"));
                                    PrefsHelper.getInstance(context).setString("userpin", jsonRes.getString("userpin"));
                                    PrefsHelper.getInstance(context).setString("admindistrictid", jsonRes.getString("districtid"));
                                    PrefsHelper.getInstance(context).setString("district_name", jsonRes.getString("district_name"));
                                    Intent dashboard = new Intent(UserLogin.this, Home_User_Activity.class);
                                    dashboard.putExtra("dataSync", "true");
                                    dashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    dashboard.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(dashboard);
                                } else {
                                    // On a mismatch, the invalid-PIN text is set and the error
                                    // label is made visible only if it was hidden.
                                    pinError.setText(R.string.error_invalid_pin);
                                    if (pinError.getVisibility() == View.GONE) {
                                        pinError.setVisibility(View.VISIBLE);
                                    }
                                }
                                dismissProgress();
                            }
                            // This return means the shared dismissProgress at the end runs only
                            // for the non-JSON and empty branches. The JSON path dismisses inside
                            // its own block above.
                            return;
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            return;
                        }
                    } else {
                        // A non-JSON response is the server's message from doInBackground. It is
                        // shown as-is with a retry action that clicks submitButton and resubmits.
                        DebugLog.log("RESPONSE USER LOGIN >>>", "" + response);
                        Snackbar snackbar = Snackbar.make(mainLayout, response, Snackbar.LENGTH_LONG);
                        snackbar.setAction("  पुन: प्रयास ", view -> {
                            snackbar.dismiss();
                            submitButton.performClick();
                        });
                        snackbar.setActionTextColor(Color.GREEN);
                        snackbar.show();
                    }
                } else {
                    // A null or empty response means no reply or a parse failure in
                    // doInBackground, so a generic retry prompt is shown instead.
                    Snackbar snackbar = Snackbar.make(mainLayout, "   कृपया पुन: प्रयास करें  ", Snackbar.LENGTH_LONG);
                    snackbar.setAction("  पुन: प्रयास ", view -> {
                        snackbar.dismiss();
                        submitButton.performClick();
                    });
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();
                }
                dismissProgress();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
