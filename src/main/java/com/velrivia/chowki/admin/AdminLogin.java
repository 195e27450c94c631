/*
 * Runs an administrator sign-in screen. A mobile number and PIN are checked locally, sent to a
 * login endpoint off the main thread, and the server's reply picks the next screen. All PIN digits
 * are typed into one hidden field whose text is mirrored into four display boxes through the text,
 * key and focus callbacks. A successful login stores the admin's details in preferences. If local
 * data is still unsynced, that data is first posted to a sync endpoint and the local tables are
 * cleared before the admin home opens; otherwise the server's village count picks between the
 * projected-village screen and the admin home. One shared progress dialog covers both network
 * tasks.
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
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.velrivia.s10.R;
import com.velrivia.s10.activity.UserOrLoginActivity;
import com.velrivia.s10.base.ApiClient;
import com.velrivia.s10.base.BaseActivity;
import com.velrivia.s10.dashboard.Projected_VillageAdd;
import com.velrivia.s10.db.S10DatabaseHelper;
import com.velrivia.s10.utils.CrashReporter;
import com.velrivia.s10.utils.DataSync;
import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.DrawableHelper;
import com.velrivia.s10.utils.PrefsHelper;
import com.velrivia.s10.utils.UiHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as click, focus, key and text listener, so each callback below
 * must tell its views apart by id.
 */
public class AdminLogin extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, TextWatcher {
      
    public static String mobileNumber,userPin,districtId;
    TextInputEditText mobileInput;
    ToggleButton pinToggle;
    /**
     * pinField is the hidden input that really holds the PIN; pinFirst to pinFourth only show one
     * digit each and hand focus on to pinField.
     */
    private AppCompatEditText pinField,pinFirst, pinSecond, pinThird, pinFourth;
    private AppCompatTextView pinErrorText;
    AppCompatButton submitButton;
    AppCompatButton loginButton;
    ConstraintLayout mainLayout;
    /**
     * This is the activity itself, kept in a field so the inner tasks and lambdas can pass it to
     * the helpers.
     */
    final Context context = this;
    /**
     * It is built once in onCreate and shown or hidden by both network tasks; if its layout fails
     * to inflate it stays null and those calls do nothing.
     */
    Dialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_login);
        CrashReporter.getInstance().initialize(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // The toggle listener set up here reads the PIN boxes that initPinFields assigns later;
        // this works only because the listener reads them at click time, not at setup.
        initViews();
        createProgressDialog();
        initPinFields();
    }

    /**
     * A view that is not focusable ignores requestFocus, so both focus flags are set first; a null
     * field is ignored.
     */
    public static void focusField(EditText pinEditText) {
        if (pinEditText == null)
            return;
        pinEditText.setFocusable(true);
        pinEditText.setFocusableInTouchMode(true);
        pinEditText.requestFocus();
    }

    private void setPinBorderDefault(EditText et) {
        setBackgroundCompat(et, getResources().getDrawable(R.drawable.bg_pin_bottom_border));
    }

    private void setPinBorderGreen(EditText et) {
        setBackgroundCompat(et, getResources().getDrawable(R.drawable.bg_pin_bottom_border_green));
    }

    /**
     * Only the hidden pinField gets the text watcher, so typing there drives every box; the boxes
     * get focus and key listeners, but onKey acts only for pinField.
     */
    private void initPinFields() {
        pinFirst = (AppCompatEditText) findViewById(R.id.et_pin_first);
        pinSecond = (AppCompatEditText) findViewById(R.id.et_pin_second);
        pinThird = (AppCompatEditText) findViewById(R.id.et_pin_third);
        pinFourth = (AppCompatEditText) findViewById(R.id.et_pin_forth);
        pinField = (AppCompatEditText) findViewById(R.id.et_pin);

        pinFirst.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinSecond.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinThird.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinFourth.setInputType(InputType.TYPE_CLASS_NUMBER);


        pinField.addTextChangedListener(this);
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER);

        pinFirst.setOnFocusChangeListener(this);
        pinSecond.setOnFocusChangeListener(this);
        pinThird.setOnFocusChangeListener(this);
        pinFourth.setOnFocusChangeListener(this);

        pinFirst.setOnKeyListener(this);
        pinSecond.setOnKeyListener(this);
        pinThird.setOnKeyListener(this);
        pinFourth.setOnKeyListener(this);

        pinField.setOnKeyListener(this);

    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int i = v.getId();
        // Gaining focus on any of the four boxes sends focus and the keyboard to pinField, so the
        // boxes never take input; losing focus, or any other view, returns early.
        if (i == R.id.et_pin_first) {
            if (!hasFocus)
                return;
        } else if (i == R.id.et_pin_second) {
            if (!hasFocus)
                return;

        } else if (i == R.id.et_pin_third) {
            if (!hasFocus)
                return;

        } else if (i == R.id.et_pin_forth) {
            if (!hasFocus)
                return;
        } else {
            return;
        }
        focusField(pinField);
        showKeyboard(pinField);

    }
    public void hideKeyboard(AppCompatEditText ev) {
        if (ev == null)
            return;

        // hideKeyboard and showKeyboard do nothing for a null view; hiding uses the view's window
        // token, so it only affects the window the view is attached to.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ev.getWindowToken(), 0);
    }
    public void showKeyboard(AppCompatEditText ev) {
        if (ev == null)
            return;

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(ev, 0);
    }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Each key press sends both a down and an up event; only the down event is acted on, so
        // one press removes one digit.
        if (event.getAction() != KeyEvent.ACTION_DOWN)
            return false;
        else {
            final int id = v.getId();
            if (id == R.id.et_pin) {
                if ((keyCode == KeyEvent.KEYCODE_DEL)) {
                    // The box at the current length is cleared before the text is shortened; for
                    // example, text "123" clears pinThird, and pinField becomes "12".
                    if (pinField.getEditableText().length() == 4) {
                        pinFourth.setText("");
                    } else if (pinField.getEditableText().length() == 3) {
                        pinThird.setText("");
                    } else if (pinField.getEditableText().length() == 2) {
                        pinSecond.setText("");
                    } else if (pinField.getEditableText().length() == 1) {
                        pinFirst.setText("");
                    }

                    // Shortening the text calls onTextChanged again, which redraws the boxes for
                    // the new length; an empty field is left as it is.
                    if (pinField.length() > 0)
                        pinField.setText(pinField.getEditableText().subSequence(0, pinField.length() - 1));

                    // Returning true consumes the delete key, so the field's own deletion does not
                    // also remove a second character.
                    return true;

                }
            }

        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Every box is first reset to the plain border, so at most one box is green afterwards:
        // the next one to be filled.
        setPinBorderDefault(pinFirst);
        setPinBorderDefault(pinSecond);
        setPinBorderDefault(pinThird);
        setPinBorderDefault(pinFourth);

        // With empty text, the first box is highlighted and cleared; the early return skips the
        // final clearing of pinFourth.
        if (s.length() == 0) {
            setPinBorderGreen(pinFirst);

            pinFirst.setText("");
            return;
        } else if (s.length() == 1) {

            // For each length from 1 to 3, the newest digit is written to its box and the later
            // boxes are cleared; for example, length 2 writes s.charAt(1) into pinSecond and
            // clears pinThird, and pinFourth is cleared below.
            setPinBorderGreen(pinSecond);
            pinFirst.setText(String.format("%s", s.charAt(0)));
            pinSecond.setText("");
            pinThird.setText("");
        } else if (s.length() == 2) {
            setPinBorderGreen(pinThird);
            pinSecond.setText(String.format("%s", s.charAt(1)));
            pinThird.setText("");
        } else if (s.length() == 3) {
            setPinBorderGreen(pinFourth);

            pinThird.setText(String.format("%s", s.charAt(2)));
        } else {
            // At length 4 the last digit is shown, no box stays green and the keyboard closes;
            // text longer than four characters changes no box.
            if (s.length() == 4) {
                setPinBorderDefault(pinFourth);

                pinFourth.setText("" + s.charAt(3));
                hideKeyboard(pinFourth);
            }
            return;
        }
        pinFourth.setText("");

    }

    @Override
    public void afterTextChanged(Editable s) {

    }



    /**
     * Called after a good login when local data is unsynced: it stores the new admin details and
     * then posts the old data through SyncAdminTask, which clears the tables and opens the admin
     * home.
     */
    public void saveAdminSession(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                // The district id and local data are read before the new login overwrites the
                // preferences, so the sync is sent with the previously stored district.
                String districtId = PrefsHelper.getInstance(context).getString("admindistrictid");
                String localData = DataSync.getInstance().collectLocalData(context).toString();
                PrefsHelper.getInstance(context).storeBoolean("admin", true);
                PrefsHelper.getInstance(context).setString("usertype", jsonObject.getString("usertype"));
                PrefsHelper.getInstance(context).setString("adminmobile", jsonObject.getString("mobile"));
                PrefsHelper.getInstance(context).setString("userpin", jsonObject.getString("userpin"));
                PrefsHelper.getInstance(context).setString("admindistrictid", jsonObject.getString("districtid"));
                PrefsHelper.getInstance(context).setString("district_name", jsonObject.getString("district_name"));


                // With no previous district, nothing is posted: the local tables are cleared, the
                // progress dialog is closed and a retry message is shown.
                if (districtId != null && !districtId.contentEquals("")) {

                    new SyncAdminTask().execute(String.valueOf(true), districtId, localData);

                } else {
                    S10DatabaseHelper dbHelper = new S10DatabaseHelper(context);
                    dbHelper.clearAllTables();
                    hideProgress();
                    UiHelper.showToast(context, "   कृपया पुन: प्रयास करें  ");

                }
            } else {
                // For a null reply, the tables are cleared and the admin home opens directly with
                // the dataSync extra, without any sync request.
                S10DatabaseHelper dbHelper = new S10DatabaseHelper(context);
                dbHelper.clearAllTables();

                Intent mainIntent = new Intent(AdminLogin.this, Home_Admin_Activity.class);
                mainIntent.putExtra("dataSync", "true");
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(mainIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("StaticFieldLeak")
    public class LoginTask extends AsyncTask<String, String, String> {
        ApiClient httpHelper = new ApiClient();
        String mobile, pin;
        @Override
        protected String doInBackground(String... params) {

            try {
                // The parameters are read by position: the endpoint, then the mobile number, then
                // the PIN, matching the execute call in validateAndLogin.
                String strUrl = params[0];
                mobile = params[1];
                pin = params[2];

                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("mobile", String.valueOf(mobile)));
                nameValuePairs.add(new BasicNameValuePair("userpin", String.valueOf(pin)));
                nameValuePairs.add(new BasicNameValuePair("usertype", "admin"));

                JSONObject result = httpHelper.sendRequest(strUrl, "GET", nameValuePairs);

                if (result != null) {

                    // The success flag is compared as text, case-insensitively, so both "true" and
                    // "TRUE" count as success.
                    String msg = result.getString("success");

                    if (msg.equalsIgnoreCase("true")) {

                        Log.d("OTP Response msg >>> ", "" + msg);

                        // On success, only the nested resultModel object is passed on, as JSON
                        // text; on failure, the server message is returned as plain text; a null
                        // reply or a parse error returns null.
                        return result.getJSONObject("resultModel").toString();

                    } else {
                        msg = result.getString("message");
                        Log.d("OTP Response msg >>> ", "" + msg);
                        return msg;
                    }
                } else return null;

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            Snackbar snackbar;
            if (msg != null && !msg.isEmpty()) {

                // isValidJson tells a resultModel object apart from a plain failure message,
                // because both arrive as strings.
                boolean isJSON = isValidJson(msg);
                if (isJSON) {
                    try {
                        S10DatabaseHelper dbHelper = new S10DatabaseHelper(context);
                        dbHelper.releaseDbMemory();

                        JSONObject jsonObject = new JSONObject(msg);

                        // A userpin of "0" means no PIN has been created yet; a userpin equal to
                        // the typed PIN is a login; any other value shows the wrong-PIN error.
                        if (jsonObject.has("userpin") && !jsonObject.isNull("userpin")) {
                            String pin = jsonObject.getString("userpin");
                            if (pin.contentEquals("0")) {

                                Snackbar.make(mainLayout, " अपने पिन बनाया नहीं हे! कृपया पिन बनाएं! ", Snackbar.LENGTH_LONG).show();

                            } else if (pin.equals(this.pin)) {

                                // When local data is unsynced, the session is handed to
                                // saveAdminSession; the return leaves the progress dialog open,
                                // and the sync task closes it later.
                                boolean syncFlag = dbHelper.hasUnsyncedData();

                                if (syncFlag) {
                                    DebugLog.log("SYNC DATA", "PLEASE SYNC DATA");
                                    saveAdminSession(jsonObject);
                                    return;
                                } else {
                                    PrefsHelper.getInstance(context).storeBoolean("admin", true);
                                    PrefsHelper.getInstance(context).setString("usertype", jsonObject.getString("usertype"));
                                    PrefsHelper.getInstance(context).setString("adminmobile", jsonObject.getString("mobile"));
                                    PrefsHelper.getInstance(context).setString("userpin", jsonObject.getString("userpin"));
                                    PrefsHelper.getInstance(context).setString("admindistrictid", jsonObject.getString("districtid"));
                                    PrefsHelper.getInstance(context).setString("district_name", jsonObject.getString("district_name"));

								/*projected villages*/

                                    if (!jsonObject.has("projected_villages")) {

                                        // Reached when the reply has no projected_villages key:
                                        // the admin is sent to add villages, and the task is
                                        // cleared so Back cannot return to the login screen.
                                        Intent vilLIntent = new Intent(AdminLogin.this, Projected_VillageAdd.class);
                                        vilLIntent.putExtra("dataSync", "true");
                                        vilLIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        vilLIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(vilLIntent);
                                        return;
                                    } else {
                                        String projectedVillage = jsonObject.getString("projected_villages");

                                        // The count arrives as text and is parsed here; "0" leads
                                        // to the village screen, while "3" is stored, the sync and
                                        // village flags are set and the admin home opens.
                                        if (Integer.valueOf(projectedVillage) < 1) {

                                            Intent vilLIntent = new Intent(AdminLogin.this, Projected_VillageAdd.class);
                                            vilLIntent.putExtra("dataSync", "true");
                                            vilLIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            vilLIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(vilLIntent);
                                            return;


                                        } else {
                                            PrefsHelper.getInstance(context).setString("projected_villages", projectedVillage);
                                            PrefsHelper.getInstance(context).setSyncCheck(true);
                                            PrefsHelper.getInstance(AdminLogin.this).setBoolean("villageCount", true);
                                            dbHelper.releaseDbMemory();

                                            Intent adminIntent = new Intent(AdminLogin.this, Home_Admin_Activity.class);
                                            adminIntent.putExtra("dataSync", "true");
                                            adminIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            adminIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(adminIntent);
                                        }
                                    }
                                }
                            } else {
                                // The error label is only made visible if it was gone; its text is
                                // replaced in either case.
                                pinErrorText.setText("गलत पिन, कृपया सही पिन दर्ज करें");
                                if (pinErrorText.getVisibility() == View.GONE)
                                    pinErrorText.setVisibility(View.VISIBLE);
                            }


                        } else {

                            // A reply object without a usable userpin is shown as-is, and its
                            // retry action clicks submit again, repeating the whole validation and
                            // request.
                            snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
                            snackbar.setAction("  पुन: प्रयास ", v -> {
                                snackbar.dismiss();
                                submitButton.performClick();
                            });

                            snackbar.setActionTextColor(Color.GREEN);// button color
                            snackbar.show();

                        }

                        // This closes the dialog for the branches above that did not return or
                        // start another screen first; a JSONException skips it.
                        hideProgress();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;

                } else {

                    // A non-JSON string is the server's failure message from doInBackground, shown
                    // with the same retry action.
                    snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
                    snackbar.setAction("  पुन: प्रयास ", v -> {
                        snackbar.dismiss();
                        submitButton.performClick();
                    });

                    snackbar.setActionTextColor(Color.GREEN);// button color
                    snackbar.show();

                }

            } else {

                // A null or empty result, meaning no reply or a parse error, gets a generic retry
                // message.
                snackbar = Snackbar.make(mainLayout, "   कृपया पुन: प्रयास करें  ", Snackbar.LENGTH_LONG);
                snackbar.setAction("  पुन: प्रयास ", v -> {
                    snackbar.dismiss();
                    submitButton.performClick();
                });

                snackbar.setActionTextColor(Color.GREEN);// button color
                snackbar.show();
            }
            hideProgress();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown before the request starts and cannot be cancelled, which blocks
            // repeated submits while the request is running.
            showProgress();
        }
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling, the user-or-login screen is started in a fresh task and
        // this activity is finished.
        super.onBackPressed();
        try {

            Intent login_activity = new Intent(this, UserOrLoginActivity.class);
            login_activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            login_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            login_activity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(login_activity);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // Reset PIN and login-PIN both open Admin_ForgotPinActivity, told apart by the ResetPin
        // extra; only the login-PIN path checks the network first.
        switch (v.getId()) {


            case R.id.submit_btn:
                validateAndLogin();
                break;

            case R.id.resetPin:

                Intent resetPinIntent = new Intent(this, Admin_ForgotPinActivity.class);
                resetPinIntent.putExtra("ResetPin", "ResetPin");
                startActivity(resetPinIntent);
                break;
            case R.id.loginClick:

                if (isNetworkConnected()) {
                    Intent intent = new Intent(this, Admin_ForgotPinActivity.class);
                    intent.putExtra("ResetPin", "LoginPin");
                    startActivity(intent);

                } else {
                    try {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(AdminLogin.this, R.style.MyAlertDialogStyle);
                        builder.setIcon(R.drawable.ic_up_police);
                        builder.setTitle("इंटरनेट कनेक्शन!");
                        builder.setMessage(primaryText("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));
                        // The dialog cannot be cancelled and has only this button, which closes it
                        // and clicks loginButton again; while still offline, the dialog appears
                        // again.
                        builder.setPositiveButton("  पुन: प्रयास ", (dialog, which) -> {
                            loginButton.performClick();
                        });
                        final Dialog alertNetwork = builder.create();
                        alertNetwork.setCancelable(false);
                        alertNetwork.setCanceledOnTouchOutside(false);
                        alertNetwork.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


                break;

        }

    }

    @SuppressLint("StaticFieldLeak")
    public class SyncAdminTask extends AsyncTask<String, Integer, Boolean> {

        ApiClient httpHelper = new ApiClient();


        @Override
        protected Boolean doInBackground(String... params) {
            boolean isDataSync = false;

            // The parameters are read by position: a boolean flag passed as text, the stored
            // district id, then the local data as JSON text; saveAdminSession always passes
            // "true".
            boolean isDataOld = Boolean.parseBoolean(params[0]);
            String storedDistrictId = params[1];


            List<NameValuePair> nameValuePairs = new ArrayList<>();

            // The local data is attached only when the flag is set and the district id is
            // non-empty; every other path sends just distid.
            if (isDataOld) {
                DebugLog.log("OLD USER DISTRICT ID ", "" + storedDistrictId);
                if (storedDistrictId != null && !storedDistrictId.contentEquals("")) {
                    nameValuePairs.add(new BasicNameValuePair("jsonarray", params[2]));

                    nameValuePairs.add(new BasicNameValuePair("distid", storedDistrictId));

                } else {
                    nameValuePairs.add(new BasicNameValuePair("distid", storedDistrictId));
                }

            } else {
                nameValuePairs.add(new BasicNameValuePair("distid", storedDistrictId));

            }

            JSONObject jsonObject = httpHelper.sendRequest("https://api.example/api/syncWithAdmin.php", "POST", nameValuePairs);
            // A null reply leaves isDataSync false, and onPostExecute then shows the failure
            // message.
            if (jsonObject != null)
                isDataSync = true;

            return isDataSync;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            DebugLog.log("Process : ", Arrays.toString(values));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog left open by the login flow is closed here, before either outcome is
            // handled.
            hideProgress();
            if (result) {
                S10DatabaseHelper dbHelper = new S10DatabaseHelper(context);
                // After a successful post, the local tables are cleared so the admin home starts
                // from empty storage.
                dbHelper.clearAllTables();

                Intent adminIntent = new Intent(AdminLogin.this, Home_Admin_Activity.class);
                adminIntent.putExtra("dataSync", "true");
                adminIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                adminIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                adminIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(adminIntent);


            } else {

                // On failure nothing is cleared, and retry clicks submit, so the login and the
                // sync run again from the start.
                Snackbar snackbar = Snackbar.make(mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG);
                snackbar.setAction("  पुन: प्रयास ", v -> {
                    snackbar.dismiss();
                    submitButton.performClick();
                });

                snackbar.setActionTextColor(Color.GREEN);// button color
                snackbar.show();
            }

        }


    }

    /**
     * Binds the mobile, toggle, error and button views and attaches their listeners; the PIN boxes
     * themselves are set up separately in initPinFields.
     */
    public void initViews() {
        mainLayout = findViewById(R.id.mainLayout);
        mobileInput = findViewById(R.id.et_mobile);
        pinToggle = findViewById(R.id.toggle_pin);
        pinErrorText = findViewById(R.id.tv_pin_error);
        submitButton = findViewById(R.id.submit_btn);
        Button resetPin = findViewById(R.id.resetPin);
        loginButton = findViewById(R.id.loginClick);

        submitButton.setOnClickListener(this);
        resetPin.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        mobileInput.addTextChangedListener(new com.velrivia.s10.user.MobileTextWatcher(this));

        pinToggle.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
        // When checked, the transformation is removed from the four display boxes so digits show;
        // when unchecked, they are masked again. The hidden pinField is never changed, and the
        // icon follows the state.
        pinToggle.setOnClickListener(v -> {
            if (pinToggle.isChecked()) {
                pinFirst.setTransformationMethod(null);
                pinSecond.setTransformationMethod(null);
                pinThird.setTransformationMethod(null);
                pinFourth.setTransformationMethod(null);
                pinToggle.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_24dp));
            } else {
                pinFirst.setTransformationMethod(new PasswordTransformationMethod());
                pinSecond.setTransformationMethod(new PasswordTransformationMethod());
                pinThird.setTransformationMethod(new PasswordTransformationMethod());
                pinFourth.setTransformationMethod(new PasswordTransformationMethod());
                pinToggle.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
            }
        });

    }

    /**
     * setBackground exists only from API 16 (Jelly Bean) onward; older devices use the older
     * setBackgroundDrawable. A null view or drawable makes the call do nothing.
     */
    public void setBackgroundCompat(View v, Drawable d) {
        if (v == null || d == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            v.setBackground(d);
        else v.setBackgroundDrawable(d);
    }


    /**
     * Both methods check isShowing first, so repeated calls from several code paths are harmless;
     * any exception is printed and then ignored.
     */
    public void showProgress() {
        try {
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the dialog once, from an inflated layout with a no-title theme and a transparent
     * window, so only the layout's own content appears over the screen.
     */
    public void createProgressDialog() {
        try {
            View contentView = View.inflate(context, R.layout.processdialog, null);
            if (contentView != null) {
                progressDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(contentView);

                if (progressDialog.getWindow() != null) {
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                // The dialog cannot be dismissed by Back or by an outside touch, so the user waits
                // until a task hides it.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void validateAndLogin() {
        // Any earlier PIN error is hidden first, so only the current check's message is shown.
        pinErrorText.setVisibility(View.GONE);


        String mobile = Objects.requireNonNull(mobileInput.getText()).toString().trim();
        // The PIN is read from the hidden field, not from the four boxes, which only show it.
        String pin = pinField.getText().toString();

        // The mobile number must be exactly 10 characters after trimming; for example, "98765"
        // fails with the invalid-number error and the request is never sent.
        if (mobile.isEmpty()) {
            mobileInput.setError("   कृपया 10 अंकों का CUG का नंबर भरें! ");
            mobileInput.requestFocus();

        } else if (mobile.length() == 10) {

            if (pin.isEmpty()) {
                pinErrorText.setText("  पिन दर्\u095b करे ");
                pinErrorText.setVisibility(View.VISIBLE);

            } else if (pin.length() >= 4) {

                // PINs of four or more characters pass; shorter ones get the invalid-PIN message
                // in the else branch.
                mobileInput.setError(null);
                mobileInput.requestFocus();

                if (isNetworkConnected()) {

                    // The order of these arguments must match how LoginTask.doInBackground reads
                    // its parameters.
                    new LoginTask().execute("https://api.example/api/registeredAdmins.php", mobile, pin);
                } else {

                    try {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(AdminLogin.this, R.style.MyAlertDialogStyle);
                        builder.setIcon(R.drawable.ic_up_police);
                        builder.setTitle("इंटरनेट कनेक्शन!");
                        builder.setMessage(primaryText("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));
                        // Retry clicks submit, which checks the fields and the network again; "No"
                        // only closes the dialog.
                        builder.setPositiveButton("  पुन: प्रयास ", (dialog, which) -> {
                            submitButton.performClick();
                        });
                        builder.setNegativeButton("नहीं", (dialog, which) -> dialog.dismiss());
                        final Dialog alertNetwork = builder.create();
                        alertNetwork.setCancelable(false);
                        alertNetwork.setCanceledOnTouchOutside(false);
                        alertNetwork.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                return;
            } else {
                pinErrorText.setText("  अमान्य पिन, कृपया वैध पिन दर्ज करें ");
                pinErrorText.setVisibility(View.VISIBLE);

                return;
            }
        } else {
            mobileInput.setError(" अमान्य मोबाइल नंबर ");
            mobileInput.requestFocus();

        }
    }


}
