/*
 * Verifies an admin's one-time PIN and, once it matches, syncs with the server before opening the
 * admin home screen. The expected code and mobile number arrive as intent extras. The user types
 * into pinField, which holds the whole PIN, while four single-digit boxes show it, and an incoming
 * SMS can fill both. Submit compares pinField with the expected code, then SyncWithAdminTask posts
 * either local data with the stored district id or the district id alone, stores the admin session
 * in preferences and hands the reply to DataStoreTask. Two progress indicators are in play: the
 * activity's transparent Dialog and the task's own ProgressDialog.
 */
package com.velrivia.chowki.admin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;

import com.velrivia.s10.R;
import com.velrivia.s10.activity.DataStoreTask;
import com.velrivia.s10.base.ApiClient;
import com.velrivia.s10.base.AppConstants;
import com.velrivia.s10.base.BaseActivity;
import com.velrivia.s10.net.ApiConfig;
import com.velrivia.s10.db.S10DatabaseHelper;
import com.velrivia.s10.receiver.SmsReceiver;
import com.velrivia.s10.utils.CrashReporter;
import com.velrivia.s10.utils.DataSync;
import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.DrawableHelper;
import com.velrivia.s10.utils.PrefsHelper;
import com.velrivia.s10.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AdminOTP extends BaseActivity implements View.OnFocusChangeListener , View.OnKeyListener {

    /**
     * pinField carries the full entered PIN that submit compares; pinFirst to pinForth each show
     * one character of it.
     */
    AppCompatEditText pinField,pinFirst,pinSecond,pinThird,pinForth;
    AppCompatTextView pinError;
    ToggleButton pinToggle;
    /**
     * Expected code, read from the "OTP" extra; it stays null if the intent has no extras, so no
     * entry can then match it.
     */
    String otp;
    /**
     * Full-screen transparent dialog built once by initProgressDialog and driven by showProgress
     * and hideProgress; the sync task declares its own field with the same name.
     */
    Dialog progressDialog;
    public ScrollView mainScrollView;
    /**
     * The activity itself, captured so lambdas and the inner task can pass a Context without
     * qualifying this.
     */
    final Context context = this;
    /**
     * Number read from the "MOBILE_NO" extra and sent again by the resend button.
     */
    String mobileNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_otp);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Everything after the layout runs inside one try, so an exception here skips the
        // remaining listener setup and is only printed.
        try {
            CrashReporter.getInstance().initialize(this);
            if (getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras();
                otp = bundle.getString("OTP", "");
                mobileNo = bundle.getString("MOBILE_NO", "");
            }

            // Built before any listener can call showProgress or hideProgress, which both skip
            // work while the dialog is still null.
            initProgressDialog();

            TextView submitButton = (TextView) findViewById(R.id.submit_btn);
            TextView resendButton = (TextView) findViewById(R.id.resend_otp);
            mainScrollView = findViewById(R.id.mainLayout);

            // The lambda reads the pin fields only when clicked, by which time initPinViews below
            // has assigned them.
            resendButton.setOnClickListener(view -> {
                // All five fields are emptied before a new code is requested, so digits from the
                // previous attempt are not left in the boxes.
                pinField.setText(("")) ;
                pinForth .setText(("")) ;
                pinFirst.setText(("")) ;
                pinSecond.setText(("")) ;
                pinThird.setText(("")) ;
                if (isNetworkConnected()) {
                    showProgress();
                    // The server reply goes to AdminOtpResponseHandler, constructed with this
                    // activity.
                    requestOtp(mobileNo);
                } else {
                    hideProgress();
                    showInternetSettingsDialog();
                }
            });
            initPinViews();

            submitButton.setOnClickListener(view -> {
                pinError.setVisibility(View.GONE);
                // Only pinField is compared; the four boxes are display only.
                String enteredPin = Objects.requireNonNull(pinField.getText()).toString();
                pinError.setVisibility(View.GONE);
                if (enteredPin.equals(otp)) {
                    pinError.setVisibility(View.GONE);
                    S10DatabaseHelper database = new S10DatabaseHelper(context);
                    // With unsynced local rows the task uploads them along with the district id;
                    // otherwise it sends the district id alone.
                    if (database.hasUnsyncedData()) {
                        DebugLog.log("SYNC DATA", "PLEASE SYNC DATA");
                        syncWithAdmin(true);

                    } else {
                        syncWithAdmin(false);
                    }
                } else {
                    pinError.setVisibility(View.VISIBLE);
                }
            });
            // Registers a listener through SmsReceiver. With a network connection the message text
            // fills the PIN; without one the settings dialog is shown instead.
            SmsReceiver.setListener(s -> {
                Log.d("Text", "SMS received");
                if (isNetworkConnected()) {
                    fillPinFromSms(s);
                } else {
                    hideProgress();
                    showInternetSettingsDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initProgressDialog() {
        try {
            View prDialog = View.inflate(context, R.layout.processdialog, null);
            // The no-title theme, the transparent window background and the blocked cancel paths
            // make the inflated layout appear as a blocking overlay.
            progressDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(prDialog);
            Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the dialog is already up it is dismissed and shown again, so in every case where the
     * dialog exists it ends up showing.
     */
    public void showProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestOtp(String mobileNumber) {
        try {
            RequestParams params = new RequestParams();
            params.put("Number", mobileNumber);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setBasicAuth(ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getSecret());
            client.get("https://otp.example/api/user/GetDeviceOTP", params, new AdminOtpResponseHandler(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag crosses into the AsyncTask as a String and is parsed back with Boolean.parseBoolean
     * in doInBackground.
     */
    public void syncWithAdmin(boolean sendLocalData) {
        try {
            new SyncWithAdminTask().execute(String.valueOf(sendLocalData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so it uses the activity's context, hideProgress and startActivity directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class SyncWithAdminTask extends AsyncTask<String, Integer, JSONObject> {
        ApiClient syncClient = new ApiClient();
        /**
         * This field hides the activity's progressDialog inside the task, so every plain
         * progressDialog reference in the task means this ProgressDialog.
         */
        public ProgressDialog progressDialog;

        @Override
        protected JSONObject doInBackground(String... strings) {
            boolean sendLocalData = Boolean.parseBoolean(strings[0]);
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // For example, with district id "7" and sendLocalData true, the request carries
            // jsonarray holding the collected local data plus distid=7. With a null or empty id
            // the list is set to null and rebuilt below with distid alone.
            if (sendLocalData) {
                String districtId = PrefsHelper.getInstance(context).getString("admindistrictid");
                DebugLog.log("OLD USER DISTRICT ID ", "" + districtId);
                if (districtId != null && !districtId.contentEquals("")) {
                    JSONObject localData = DataSync.getInstance().collectLocalData(context);
                    nameValuePairs.add(new BasicNameValuePair("jsonarray", localData.toString()));
                    nameValuePairs.add(new BasicNameValuePair("distid", districtId));
                } else {
                    nameValuePairs = null;
                }
            } else {
                nameValuePairs.add(new BasicNameValuePair("distid", PrefsHelper.getInstance(context).getString("admindistrictid")));
            }
            // Fall back to the district of the current login when there is no stored district
            if (nameValuePairs == null) {
                nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("distid", PrefsHelper.getInstance(context).getString("admindistrictid")));
            }
            // Runs on the worker thread. A null return is treated in onPostExecute as failure.
            return syncClient.sendRequest("https://sync.example/api/syncWithAdmin.php", "POST", nameValuePairs);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // A non-null reply counts as success whatever it contains.
            if (jsonObject != null) {
                // Copies the admin mobile, district id and district name held by PrefsHelper into
                // the "MyPref" file and sets admin=true; apply writes them asynchronously.
                SharedPreferences.Editor sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
                sharedPreferences.putBoolean("admin", true);
                sharedPreferences.putString("adminmobile", PrefsHelper.getInstance(context).getString("adminmobile"));
                sharedPreferences.putString("admindistrictid", PrefsHelper.getInstance(context).getString("admindistrictid"));
                sharedPreferences.putString("district_name",PrefsHelper.getInstance(context).getString("district_name"));
                sharedPreferences.apply();
                PrefsHelper.getInstance(context).setSyncCheck(false);
                // DataStoreTask receives the server reply before this activity navigates away.
                new DataStoreTask(context, jsonObject).execute();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();

                }
                // NEW_TASK combined with CLEAR_TASK clears the existing task, so Back from the
                // home screen cannot return to this PIN screen.
                Intent intent = new Intent(AdminOTP.this, Home_Admin_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            } else {
                UiHelper.showToast(context, "   कृपया पुन: प्रयास करें  ");
                // Dismisses the task's ProgressDialog; hideProgress then closes the activity's
                // overlay dialog if it is showing.
                progressDialog.dismiss();
                hideProgress();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Closes the overlay started by resend or elsewhere so only the sync message is shown
            // during the upload.
            hideProgress();
            progressDialog = new ProgressDialog(AdminOTP.this);
            progressDialog.setMessage(" नया डेटा सिंक हो रहा है! " + AppConstants.closeAppWarning);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Safe to call when the dialog was never built or is already hidden; both checks just fall
     * through.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // The last four characters of the SMS are the PIN digits
    public void fillPinFromSms(String sms) {
        try {
            if (sms != null && !sms.contentEquals("")) {
                String smsText = sms.trim();
                if(smsText.contains("S10")){
                    if (!smsText.contentEquals("") && !smsText.contentEquals("null")) {
                        pinField.setText(smsText.substring(smsText.length() - 4));
                        pinFirst.setText(substring(smsText,smsText.length() - 4,smsText.length() - 3));
                        pinSecond.setText(substring(smsText,smsText.length() - 3,smsText.length() - 2));
                        pinThird.setText(substring(smsText,smsText.length() - 2,smsText.length() - 1));
                        pinForth.setText(smsText.substring(smsText.length() - 1));
                        // Logs each extracted character under its box label for debugging.
                        DebugLog.log("OTP ","");
                        DebugLog.log("FIRST : " , substring(smsText,smsText.length() - 4,smsText.length() - 3));
                        DebugLog.log("SECOND : " , substring(smsText,smsText.length() - 3,smsText.length() - 2));
                        DebugLog.log("THIRD : " , substring(smsText,smsText.length() - 2,smsText.length() - 1));
                        DebugLog.log("FORTH : " , smsText.substring(smsText.length() - 1));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Thin wrapper over String.substring: start inclusive, stop exclusive, with the same
     * out-of-range exceptions.
     */
    public String substring(String text,int start,int stop){
        return text.substring(start,stop);
    }

    public void initPinViews(){
        try {
            pinFirst = (AppCompatEditText) findViewById(R.id.et_pin_first);
            pinSecond = (AppCompatEditText) findViewById(R.id.et_pin_second);
            pinThird = (AppCompatEditText) findViewById(R.id.et_pin_third);
            pinForth = (AppCompatEditText) findViewById(R.id.et_pin_forth);

            pinField = (AppCompatEditText) findViewById(R.id.et_pin);
            pinError = (AppCompatTextView) findViewById(R.id.tv_pin_error);
            pinToggle = (ToggleButton) findViewById(R.id.toggle_pin);

            pinFirst.setTransformationMethod(new PasswordTransformationMethod());
            pinSecond.setTransformationMethod(new PasswordTransformationMethod());
            pinThird.setTransformationMethod(new PasswordTransformationMethod());
            pinForth.setTransformationMethod(new PasswordTransformationMethod());

            // The activity handles focus and key events for all five fields through onFocusChange
            // and onKey.
            pinField.setOnFocusChangeListener(this);
            pinFirst.setOnFocusChangeListener(this);
            pinSecond.setOnFocusChangeListener(this);
            pinThird.setOnFocusChangeListener(this);
            pinForth.setOnFocusChangeListener(this);

            pinField.setOnKeyListener(this);
            pinFirst.setOnKeyListener(this);
            pinSecond.setOnKeyListener(this);
            pinThird.setOnKeyListener(this);
            pinForth.setOnKeyListener(this);

            // Text changes in pinField go to AdminOtpDigitWatcher, built with this activity.
            pinField.addTextChangedListener(new AdminOtpDigitWatcher(this));

            // The screen starts with the toggle checked and the masking just applied removed
            // again, so digits are visible at first.
            pinToggle.setChecked(true);

            pinFirst.setTransformationMethod(null);
            pinSecond.setTransformationMethod(null);
            pinThird.setTransformationMethod(null);
            pinForth.setTransformationMethod(null);

            pinToggle.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
            // Checked means plain digits and unchecked means masked; the background icon is
            // swapped to match. pinField itself is never masked here.
            pinToggle.setOnClickListener(view -> {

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
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    // A digit box that gains focus hands the focus and the keyboard to the hidden PIN field
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only a digit box gaining focus falls through to the redirect. Losing focus, or any other
        // view including pinField itself, returns early, which also keeps pinField from
        // redirecting to itself.
        switch (v.getId()) {
            case R.id.et_pin_first:
                if (!hasFocus) {
                    return;
                }
                break;
            case R.id.et_pin_second:
                if (!hasFocus) {
                    return;
                }
                break;
            case R.id.et_pin_third:
                if (!hasFocus) {
                    return;
                }
                break;
            case R.id.et_pin_forth:
                if (!hasFocus) {
                    return;
                }
                break;
            default:
                return;
        }
        focusEditText(pinField);
        showKeyboard(pinField);
    }

    /**
     * Flags of 0 request the soft keyboard for the view without forcing it; a null view is
     * ignored.
     */
    public void showKeyboard(AppCompatEditText view) {
        if(view == null){
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService
                    (INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Hides the keyboard using the view's window token; a null view is ignored.
     */
    public void hideKeyboard(AppCompatEditText view) {
        if(view == null){
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService
                    (INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Backspace on the PIN field clears the matching digit box and drops the last character
    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Only key-down events are handled, so each backspace press acts once rather than again on
        // key-up.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            switch (view.getId()) {
                case R.id.et_pin:
                    switch (i) {
                        case KeyEvent.KEYCODE_DEL:
                            // The current length says which box holds the last digit. For example,
                            // with "482" the third box is cleared and pinField becomes "48".
                            if (Objects.requireNonNull(pinField.getText()).length() == 4) {
                                pinForth .setText(("")) ;
                            } else if (pinField.getText().length() == 3) {
                                pinThird .setText(("")) ;
                            } else if (pinField.getText().length() == 2) {
                                pinSecond .setText(("")) ;
                            } else if (pinField.getText().length() == 1) {
                                pinFirst .setText(("")) ;
                            }
                            if (pinField.length() > 0) {
                                pinField.setText(pinField.getText().subSequence(0, pinField.length() - 1));
                                // Moves the cursor back to the end after the text is replaced.
                                pinField.setSelection(pinField.getText().length());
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

    /**
     * Applies the green bottom-border drawable; a missing resource is printed and the background
     * is left unchanged.
     */
    public void setPinGreenBorder(AppCompatEditText editText) {
        try {
            setViewBackground(editText, getResources().getDrawable(R.drawable.bg_pin_bottom_border_green));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the plain bottom-border drawable, with the same handling of a missing resource.
     */
    public void setPinBottomBorder(AppCompatEditText editText) {
        try {
            setViewBackground(editText, getResources().getDrawable(R.drawable.bg_pin_bottom_border));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void focusEditText(AppCompatEditText editText) {
        if (editText == null) {
            return;
        }
        try {
            // Focusable in both modes is set first, because requestFocus has no effect on a view
            // that cannot take focus.
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null view or drawable leaves the background as it is.
     */
    public void setViewBackground(View view, Drawable background) {
        if (view == null || background == null) {
            return;
        }
        try {
            view.setBackground(background);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
