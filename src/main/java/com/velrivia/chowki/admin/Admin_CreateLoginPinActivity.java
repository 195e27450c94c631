/*
 * Lets a user choose a four-digit login PIN, confirm it, register it with a server and then
 * continue into the app. Input goes into two full-length fields, pin and confirmPin. Each row also
 * has four single-digit boxes that only take focus and pass it on, and the focus and delete-key
 * handlers keep the boxes and fields in step. Tapping create validates both entries and runs
 * CreatePinTask with the district, mobile number and user type read from the launching intent. A
 * successful reply supplies the district name and swaps in the success layout, and the login
 * button then saves these values to preferences and opens the next screen.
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
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velrivia.s10.R;
import com.velrivia.s10.base.ApiClient;
import com.velrivia.s10.base.BaseActivity;
import com.velrivia.s10.dashboard.Projected_VillageAdd;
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
 * The activity is its own focus and key listener for every PIN view, so onFocusChange and onKey
 * tell the views apart by view id.
 */
public class Admin_CreateLoginPinActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnKeyListener{

    // UI
    LinearLayout createPinLayout, pinSuccessLayout;
    /**
     * The four numbered boxes are display cells for one row; pin is the field whose text is
     * actually validated, sent and saved.
     */
    AppCompatEditText pinFirst, pinSecond, pinThird, pinForth, pin;
    /**
     * Same layout as the first row: four display boxes plus confirmPin, the field compared against
     * pin on create.
     */
    AppCompatEditText confirmPinFirst, confirmPinSecond, confirmPinThird, confirmPinFourth, confirmPin;
    AppCompatTextView pinError, confirmPinError;
    AppCompatButton createButton, loginButton;
    ToggleButton togglePin, toggleConfirmPin;
    AppCompatTextView pinMessage;
    ConstraintLayout mainLayout;

    // progressdialog
    Dialog progressDialog;
    /**
     * Refers to the activity itself; used wherever a Context is needed for inflation, drawables
     * and preferences.
     */
    final Context context = this;

    /**
     * The first three come from intent extras and stay null when an extra is absent; districtName
     * is only set from a successful server reply.
     */
    String districtId, mobileNumber, userType, districtName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_login_pin_activity);

        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        // Each extra is read only when present, so a missing one leaves its field null rather than
        // overwriting it.
        if (getIntent().hasExtra("district")){
            districtId = getIntent().getStringExtra("district");
        }
        if (getIntent().hasExtra("MobileNumber")){
            mobileNumber = getIntent().getStringExtra("MobileNumber");
        }
        if (getIntent().hasExtra("usertype")){
            userType = getIntent().getStringExtra("usertype");
        }

        // Builds the dialog once; CreatePinTask shows and dismisses this same instance.
        createProgressDialog();

        // Must run after setContentView, because it looks up views in the inflated layout and also
        // wires all listeners.
        bindViews();


    }

    private void bindViews() {

        mainLayout = (ConstraintLayout) findViewById(R.id.main_layout);
        createPinLayout = (LinearLayout) findViewById(R.id.ll_create_pin);
        pinSuccessLayout = (LinearLayout) findViewById(R.id.ll_pin_success);

        pinFirst = (AppCompatEditText) findViewById(R.id.et_pin_first);
        pinSecond = (AppCompatEditText) findViewById(R.id.et_pin_second);
        pinThird = (AppCompatEditText) findViewById(R.id.et_pin_third);
        pinForth = (AppCompatEditText) findViewById(R.id.et_pin_forth);
        pin = (AppCompatEditText) findViewById(R.id.et_pin);
        confirmPinFirst = (AppCompatEditText) findViewById(R.id.et_confirm_pin_first);
        confirmPinSecond = (AppCompatEditText) findViewById(R.id.et_confirm_pin_second);
        confirmPinThird = (AppCompatEditText) findViewById(R.id.et_confirm_pin_third);
        confirmPinFourth = (AppCompatEditText) findViewById(R.id.et_confirm_pin_forth);
        confirmPin = (AppCompatEditText) findViewById(R.id.et_confirm_pin);

        pinError = (AppCompatTextView) findViewById(R.id.tv_pin_error);
        confirmPinError = (AppCompatTextView) findViewById(R.id.tv_confirm_pin_error);

        createButton = (AppCompatButton) findViewById(R.id.btn_create);
        togglePin = (ToggleButton) findViewById(R.id.toggle_pin);
        toggleConfirmPin = (ToggleButton) findViewById(R.id.toggle_confirm_pin);

        pinMessage = (AppCompatTextView) findViewById(R.id.tv_pin);
        loginButton = (AppCompatButton) findViewById(R.id.btn_login);


        createButton.setText(R.string.btn_create);
        loginButton.setText(R.string.btn_login);



        // Masks the display boxes from the start; the toggle buttons later switch this on and off.
        pinFirst.setTransformationMethod(new PasswordTransformationMethod());
        pinSecond.setTransformationMethod(new PasswordTransformationMethod());
        pinThird.setTransformationMethod(new PasswordTransformationMethod());
        pinForth.setTransformationMethod(new PasswordTransformationMethod());

        confirmPinFirst.setTransformationMethod(new PasswordTransformationMethod());
        confirmPinSecond.setTransformationMethod(new PasswordTransformationMethod());
        confirmPinThird.setTransformationMethod(new PasswordTransformationMethod());
        confirmPinFourth.setTransformationMethod(new PasswordTransformationMethod());

        // Called last, once every field is bound, since the listeners dereference these views.
        setListeners();


    }

    private void createProgressDialog() {
        try {
            View inflate = View.inflate(context, R.layout.processdialog, null);
            if (inflate != null){

                // Uses a no-title theme with a transparent window background, so only the inflated
                // layout is visible over the screen.
                progressDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(inflate);

                if (progressDialog.getWindow() != null) {
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                            android.graphics.Color.TRANSPARENT));
                }

                // Not cancelable by back press or an outside touch, so the dialog stays up until
                // onPostExecute dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setListeners() {

        // Focus landing on any display box is redirected by onFocusChange to the row's full field,
        // so digits are always typed there.
        pinFirst.setOnFocusChangeListener(this);
        pinSecond.setOnFocusChangeListener(this);
        pinThird.setOnFocusChangeListener(this);
        pinForth.setOnFocusChangeListener(this);

        confirmPinFirst.setOnFocusChangeListener(this);
        confirmPinSecond.setOnFocusChangeListener(this);
        confirmPinThird.setOnFocusChangeListener(this);
        confirmPinFourth.setOnFocusChangeListener(this);



        // The full fields get key handling so the delete key can also clear the matching display
        // box; the boxes are registered too, but onKey only acts for the two full fields.
        pin.setOnKeyListener(this);

        pinFirst.setOnKeyListener(this);
        pinSecond.setOnKeyListener(this);
        pinThird.setOnKeyListener(this);
        pinForth.setOnKeyListener(this);

        confirmPin.setOnKeyListener(this);

        confirmPinFirst.setOnKeyListener(this);
        confirmPinSecond.setOnKeyListener(this);
        confirmPinThird.setOnKeyListener(this);
        confirmPinFourth.setOnKeyListener(this);



        // Each full field gets its own watcher object, built with this activity.
        pin.addTextChangedListener(new PinFirstRowWatcher(this));
        confirmPin.addTextChangedListener(new PinSecondRowWatcher( this));




        // Starts with the eye-off icon to match the masked boxes and the toggle's unchecked state.
        togglePin.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));

        // Checked removes masking and shows the eye icon, unchecked masks again; only the four
        // display boxes change, not the pin field.
        togglePin.setOnClickListener(view -> {

            if (togglePin.isChecked()) {

                pinFirst.setTransformationMethod(null);
                pinSecond.setTransformationMethod(null);
                pinThird.setTransformationMethod(null);
                pinForth.setTransformationMethod(null);

                togglePin.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_24dp));
            } else {

                pinFirst.setTransformationMethod(new PasswordTransformationMethod());
                pinSecond.setTransformationMethod(new PasswordTransformationMethod());
                pinThird.setTransformationMethod(new PasswordTransformationMethod());
                pinForth.setTransformationMethod(new PasswordTransformationMethod());

                togglePin.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
            }
        });

        toggleConfirmPin.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));

        // Same show or hide behaviour as the first toggle, applied to the confirmation row.
        toggleConfirmPin.setOnClickListener(view -> {

            if (toggleConfirmPin.isChecked()){

                confirmPinFirst.setTransformationMethod(null);
                confirmPinSecond.setTransformationMethod(null);
                confirmPinThird.setTransformationMethod(null);
                confirmPinFourth.setTransformationMethod(null);

                toggleConfirmPin.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_24dp));
            }else {

                confirmPinFirst.setTransformationMethod(new PasswordTransformationMethod());
                confirmPinSecond.setTransformationMethod(new PasswordTransformationMethod());
                confirmPinThird.setTransformationMethod(new PasswordTransformationMethod());
                confirmPinFourth.setTransformationMethod(new PasswordTransformationMethod());

                toggleConfirmPin.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
            }

        });

        // Create hides any earlier errors, then checks the trimmed texts and shows at most one
        // error, or sends the PIN if all checks pass.
        createButton.setOnClickListener(view -> {
            // reset error
            pinError.setVisibility(View.GONE);
            confirmPinError.setVisibility(View.GONE);

            // get pin and confirm pin
            String pinStr = Objects.requireNonNull(pin.getText()).toString().trim();
            String confirmPinStr = Objects.requireNonNull(confirmPin.getText()).toString().trim();

            // Checks run in order and stop at the first failure: for example pin "12" gives the
            // invalid-PIN error on the first row, while "1234" against "1235" passes both length
            // checks and gives the re-enter error on the second row.
            TextView errorTV = null;

            // validate
            if (pinStr.isEmpty() || pinStr.length() < 4){
                pinError.setText(R.string.error_invalid_pin);
                errorTV = pinError;
            }else if (confirmPinStr.isEmpty() || confirmPinStr.length() < 4){
                confirmPinError.setText(R.string.error_invalid_pin);
                errorTV = confirmPinError;
            }else if (!pinStr.equals(confirmPinStr)){
                confirmPinError.setText(R.string.error_re_enter_pin);
                errorTV = confirmPinError;
            }

            // No error text was chosen, so the validated pin is passed as the second execute
            // argument, which doInBackground reads as params[1].
            if (errorTV != null){
                errorTV.setVisibility(View.VISIBLE);
            }else
                // Save pin to server
                new CreatePinTask().execute("https://app.example/api/createpin.php", pinStr);

        });

        // Saves the session values to preferences and moves on. districtName is only filled after
        // a successful create reply, so it is null if that reply never arrived.
        loginButton.setOnClickListener(view -> {

            String pinStr = Objects.requireNonNull(pin.getText()).toString().trim();

            // Stores false under the "admin" key along with the user type, mobile number, PIN text
            // and district id and name.
            PrefsHelper.getInstance(context).storeBoolean("admin", false);
            PrefsHelper.getInstance(context).setString("usertype", userType);
            PrefsHelper.getInstance(context).setString("adminmobile", mobileNumber);
            PrefsHelper.getInstance(context).setString("userpin", pinStr);
            PrefsHelper.getInstance(context).setString("admindistrictid", districtId);
            PrefsHelper.getInstance(context).setString("district_name", districtName);


            // finish() after starting the next screen removes this activity from the back stack,
            // so back does not return here.
            Intent intent = new Intent(this, Projected_VillageAdd.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        });
    }

    /**
     * Replaces the entry layout with the success layout and shows the PIN in quotes, styled bold,
     * followed by the message text in the regular style.
     */
    private void showSuccess(){

        createPinLayout.setVisibility(View.GONE);
        pinSuccessLayout.setVisibility(View.VISIBLE);

        // get pin string and set text
        String pinStr = "\"" + Objects.requireNonNull(pin.getText()).toString().trim() + "\"";
        // The spans cover each string fully before the strings are joined, so in the builder they
        // mark exactly the quoted PIN and the message.
        SpannableString pinText = new SpannableString(pinStr);
        SpannableString message = new SpannableString(" आपका लॉगिन पिन है!");

        pinText.setSpan(new TextAppearanceSpan(this, R.style.BoldBlackFontSansSerifStyle), 0, pinText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setSpan(new TextAppearanceSpan(this, R.style.FontSansSerifStyle), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(pinText);
        spannableStringBuilder.append(message);
        pinMessage.setText(spannableStringBuilder);


    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Any display box that gains focus hands focus to its row's full field and raises the
        // keyboard; losing focus is ignored.
        switch (view.getId()) {

            case R.id.et_pin_first:
            case R.id.et_pin_second:
            case R.id.et_pin_third:
            case R.id.et_pin_forth:

                if (hasFocus) {

                    requestFocusOn(pin);
                    showKeyboard(pin);
                }
                break;

            case R.id.et_confirm_pin_first:

                if (hasFocus){
                    requestFocusOn(confirmPin);
                    showKeyboard(confirmPin);

                    // The green border is set only on the first confirmation box, and only while
                    // confirmPin is still empty.
                    if (Objects.requireNonNull(confirmPin.getText()).length() == 0)
                        setGreenBorder(confirmPinFirst);
                }
                break;

            case R.id.et_confirm_pin_second:
            case R.id.et_confirm_pin_third:
            case R.id.et_confirm_pin_forth:

                if (hasFocus) {

                    requestFocusOn(confirmPin);
                    showKeyboard(confirmPin);
                }
                break;

        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only ACTION_DOWN is handled; key-up events and keys other than delete fall through and
        // return false, so normal input is unaffected.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
            switch (view.getId()) {

                case R.id.et_pin:
                    if (keyCode == KeyEvent.KEYCODE_DEL) {

                        // Clears the display box at the position of the current last digit: with
                        // pin "123" (length 3) the third box is emptied, then pin is cut to "12".
                        if (Objects.requireNonNull(pin.getText()).length() == 4)
                            pinForth.setText("");
                        else if (pin.getText().length() == 3)
                            pinThird.setText("");
                        else if (pin.getText().length() == 2)
                            pinSecond.setText("");
                        else if (pin.getText().length() == 1)
                            pinFirst.setText("");


                        // Removes the last character by hand and moves the cursor back to the end;
                        // the guard avoids subSequence(0, -1) on an empty field.
                        if (pin.length() > 0) {
                            pin.setText(pin.getText().subSequence(0, pin.length() - 1));
                            pin.setSelection(pin.getText().length());
                        }


                        // Returning true consumes the event, so the field's own delete handling
                        // does not remove a second character.
                        return true;
                    }
                    break;

                case R.id.et_confirm_pin:
                    if (keyCode == KeyEvent.KEYCODE_DEL) {

                        // Same position-matched clearing as the pin row, applied to the
                        // confirmation boxes.
                        if (Objects.requireNonNull(confirmPin.getText()).length() == 4)
                            confirmPinFourth.setText("");
                        else if (confirmPin.getText().length() == 3)
                            confirmPinThird.setText("");
                        else if (confirmPin.getText().length() == 2)
                            confirmPinSecond.setText("");
                        else if (confirmPin.getText().length() == 1)
                            confirmPinFirst.setText("");


                        if (confirmPin.length() > 0) {
                            confirmPin.setText(confirmPin.getText().subSequence(0, confirmPin.length() - 1));
                            confirmPin.setSelection(confirmPin.getText().length());
                        }


                        // Consumes the delete event for the same reason as the pin row; this is
                        // the last case, so no break is needed.
                        return true;
                    }
            }
        return false;
    }

    void hideKeyboard(AppCompatEditText editText) {

        if (editText == null)
            return;

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

    }

    private void setViewBackground(View view, Drawable drawable) {

        if (view != null && drawable != null)
            view.setBackground(drawable);

    }

    void setDefaultBorder(AppCompatEditText editText) {

        Drawable defaultBorder = getResources().getDrawable(R.drawable.bg_pin_bottom_border);

        setViewBackground(editText, defaultBorder);

    }

    /**
     * Makes the field focusable in both modes before requesting focus, so the request can succeed
     * even when the layout left the field unfocusable.
     */
    private static void requestFocusOn(AppCompatEditText editText) {

        if (editText == null)
            return;

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

    }

    /**
     * Sets the green bottom-border background; setViewBackground skips the call if the view or
     * drawable is null.
     */
    final void setGreenBorder(AppCompatEditText editText){

        Drawable greenBorder = getResources().getDrawable(R.drawable.bg_pin_bottom_border_green);

        setViewBackground(editText, greenBorder);
    }

    private void showKeyboard(AppCompatEditText editText){

        if (editText == null)
            return;

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);

    }

    /**
     * A non-static inner task, so it reads districtId, mobileNumber and userType from the activity
     * and writes districtName back to it.
     */
    @SuppressLint("StaticFieldLeak")
    public class CreatePinTask extends AsyncTask<String,String,JSONObject> {

        ApiClient apiClient = new ApiClient();

        @Override
        protected JSONObject doInBackground(String... params) {

            // Expects execute(url, pin): the first argument is the endpoint, the second the PIN
            // text.
            String url = params[0];
            String confirmPin = params[1];

            List<NameValuePair> apiParam = new ArrayList<>();
            apiParam.add(new BasicNameValuePair("pin", String.valueOf(confirmPin)));
            apiParam.add(new BasicNameValuePair("distid", districtId));
            apiParam.add(new BasicNameValuePair("mobile", mobileNumber));
            apiParam.add(new BasicNameValuePair("usertype", userType));

            // Sends the four parameters as a GET request; a null result is handled in
            // onPostExecute as a failure.
            return apiClient.sendRequest(url, "GET", apiParam);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();

        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                dismissProgress();
                // A null reply shows the generic failure snackbar, whose retry action re-clicks
                // create.
                if (jsonObject != null && !jsonObject.toString().isEmpty()) {
                    try {
                        // getString throws JSONException when the key is absent; the catch below
                        // only prints it, so the user then sees no message.
                        String success = jsonObject.getString("success");
                        if (success.equalsIgnoreCase("true")) {

                            // Kept in the field so the login button can store it; only a success
                            // value matching "true" with any letter case reaches here.
                            districtName = jsonObject.getString("district_name");

                            showSuccess();

                        } else {

                            // Shows the server's message with a retry action that dismisses the
                            // snackbar and clicks create again, which re-runs validation and
                            // starts a new task.
                            Snackbar snackbar = Snackbar.make(mainLayout, jsonObject.getString("message"), Snackbar.LENGTH_LONG);
                            snackbar.setAction("  पुन: प्रयास ", v -> {
                                snackbar.dismiss();
                                createButton.performClick();
                            });
                            snackbar.setActionTextColor(Color.GREEN);
                            snackbar.show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    Snackbar snackbar = Snackbar.make(mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें", Snackbar.LENGTH_LONG);
                    snackbar.setAction("  पुन: प्रयास ", v -> {
                        snackbar.dismiss();
                        createButton.performClick();
                    });
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Guarded against a null dialog (inflation failed) and against showing it twice.
     */
    private void showProgress() {
        try {
            if (progressDialog != null && !progressDialog.isShowing()){
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only a showing dialog; exceptions are printed so a failed dismiss does not stop
     * onPostExecute from handling the reply.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
