/*
 * Lets a user set a four-digit login PIN, entering it twice, then logs them in. Each PIN has four
 * display boxes and one field that takes the typing. Tapping a box moves focus to that field, and
 * backspace on the field clears the box of the removed digit. The two text watchers are attached
 * to these fields. Create checks lengths and equality, then runs CreatePinTask, which sends the
 * PIN with the three intent extras and, on success, stores districtName and swaps in the success
 * layout. Login then writes the session into PrefsHelper and opens Home_User_Activity as a new
 * task. Several static helpers here are shared with the change-PIN screen.
 */
package com.velrivia.s10.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
 * A user whose account has no PIN yet creates one here, after the OTP check of
 * User_ForgotPinActivity. The flow and the layout are those of Admin_CreateLoginPinActivity; on
 * success the user is logged in and taken to Home_User_Activity.
 */
public class User_CreateLoginPinActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnKeyListener {

    LinearLayout createPinLayout, pinSuccessLayout;
    /**
     * pin and confirmPin hold the typed PIN and are what gets sent. The four boxes beside each are
     * only what focus is redirected from and what deleteLastDigit clears.
     */
    AppCompatEditText pinFirst, pinSecond, pinThird, pinForth, pin;
    AppCompatEditText confirmPinFirst, confirmPinSecond, confirmPinThird, confirmPinFourth, confirmPin;
    AppCompatTextView pinError, confirmPinError;
    AppCompatButton createButton, loginButton;
    ToggleButton togglePin, toggleConfirmPin;
    AppCompatTextView pinMessage;
    ConstraintLayout mainLayout;
    Dialog progressDialog;
    final Context context = this;

    /**
     * districtName is not an intent extra: it stays null until a successful CreatePinTask reply
     * sets it.
     */
    String districtId, mobileNumber, userType, districtName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_login_pin_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The three extras are sent with the create request and, on login, copied into the
        // preferences.
        districtId = getIntent().getStringExtra("district");
        mobileNumber = getIntent().getStringExtra("MobileNumber");
        userType = getIntent().getStringExtra("usertype");

        // The dialog is made before any task can run. If it were never made, showProgress and
        // dismissProgress would silently do nothing.
        createProgressDialog();
        bindViews();
    }

    private void bindViews() {
        mainLayout = findViewById(R.id.main_layout);
        createPinLayout = findViewById(R.id.ll_create_pin);
        pinSuccessLayout = findViewById(R.id.ll_pin_success);

        pinFirst = findViewById(R.id.et_pin_first);
        pinSecond = findViewById(R.id.et_pin_second);
        pinThird = findViewById(R.id.et_pin_third);
        pinForth = findViewById(R.id.et_pin_forth);
        pin = findViewById(R.id.et_pin);
        confirmPinFirst = findViewById(R.id.et_confirm_pin_first);
        confirmPinSecond = findViewById(R.id.et_confirm_pin_second);
        confirmPinThird = findViewById(R.id.et_confirm_pin_third);
        confirmPinFourth = findViewById(R.id.et_confirm_pin_forth);
        confirmPin = findViewById(R.id.et_confirm_pin);

        pinError = findViewById(R.id.tv_pin_error);
        confirmPinError = findViewById(R.id.tv_confirm_pin_error);
        createButton = findViewById(R.id.btn_create);
        togglePin = findViewById(R.id.toggle_pin);
        toggleConfirmPin = findViewById(R.id.toggle_confirm_pin);
        pinMessage = findViewById(R.id.tv_pin);
        loginButton = findViewById(R.id.btn_login);

        createButton.setText(R.string.btn_create);

        // The boxes start hidden, which matches the "off" icon that setupToggle gives the toggles.
        setPinVisible(false, pinFirst, pinSecond, pinThird, pinForth);
        setPinVisible(false, confirmPinFirst, confirmPinSecond, confirmPinThird, confirmPinFourth);

        setListeners();
    }

    private void createProgressDialog() {
        try {
            // If inflation fails or returns null, progressDialog stays null and the progress calls
            // become no-ops.
            View view = View.inflate(context, R.layout.processdialog, null);
            if (view != null) {
                progressDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(view);
                if (progressDialog.getWindow() != null) {
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                // The user cannot close the dialog while a request runs; only dismissProgress,
                // from the task, closes it.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        // The boxes also get the key listener, but onKey acts only on the ids of the two hidden
        // fields. Backspace on a box returns false and is left to the default handling.
        for (AppCompatEditText box : new AppCompatEditText[]{pinFirst, pinSecond, pinThird, pinForth,
                confirmPinFirst, confirmPinSecond, confirmPinThird, confirmPinFourth}) {
            box.setOnFocusChangeListener(this);
            box.setOnKeyListener(this);
        }
        pin.setOnKeyListener(this);
        confirmPin.setOnKeyListener(this);

        pin.addTextChangedListener(new CreatePinTextWatcher(this));
        confirmPin.addTextChangedListener(new ConfirmPinTextWatcher(this));

        setupToggle(context, togglePin, pinFirst, pinSecond, pinThird, pinForth);
        setupToggle(context, toggleConfirmPin, confirmPinFirst, confirmPinSecond, confirmPinThird, confirmPinFourth);

        // Only the first failing check is shown, in the order: PIN length, then confirm length,
        // then equality. With PIN "12" and confirm "1234", only pinError appears. Only a lower
        // bound of 4 is checked here.
        createButton.setOnClickListener(view -> {
            pinError.setVisibility(View.GONE);
            confirmPinError.setVisibility(View.GONE);

            String pinStr = Objects.requireNonNull(pin.getText()).toString().trim();
            String confirmPinStr = Objects.requireNonNull(confirmPin.getText()).toString().trim();

            TextView errorTV = null;
            if (pinStr.length() < 4) {
                pinError.setText(R.string.error_invalid_pin);
                errorTV = pinError;
            } else if (confirmPinStr.length() < 4) {
                confirmPinError.setText(R.string.error_invalid_pin);
                errorTV = confirmPinError;
            } else if (!pinStr.equals(confirmPinStr)) {
                confirmPinError.setText(R.string.error_re_enter_pin);
                errorTV = confirmPinError;
            }

            if (errorTV != null) {
                errorTV.setVisibility(View.VISIBLE);
            } else {
                // The order of the arguments matters: doInBackground reads the address from
                // params[0] and the PIN from params[1].
                new CreatePinTask().execute("https://app.example/api/createpin.php", pinStr);
            }
        });

        // Logs the user in with the new PIN, as UserLogin does after a successful login
        loginButton.setOnClickListener(view -> {
            // The PIN is read from the field again at tap time, not kept from the create request.
            String pinStr = Objects.requireNonNull(pin.getText()).toString().trim();

            PrefsHelper.getInstance(context).storeBoolean("isUserlogin", true);
            PrefsHelper.getInstance(context).setString("usertype", userType);
            PrefsHelper.getInstance(context).setString("adminmobile", mobileNumber);
            PrefsHelper.getInstance(context).setString("userpin", pinStr);
            PrefsHelper.getInstance(context).setString("admindistrictid", districtId);
            // This is the district name from the create reply, or null if none arrived.
            PrefsHelper.getInstance(context).setString("district_name", districtName);

            Intent intent = new Intent(this, Home_User_Activity.class);
            intent.putExtra("dataSync", "true");
            // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the home
            // screen does not return to the PIN screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        });
    }

    /**
     * Shows the digits of the boxes, or hides them behind dots (the change-PIN screen uses it too).
     */
    static void setPinVisible(boolean visible, AppCompatEditText... boxes) {
        for (AppCompatEditText box : boxes) {
            // A null transformation shows the plain digits; the password transformation shows
            // dots.
            box.setTransformationMethod(visible ? null : new PasswordTransformationMethod());
        }
    }

    /**
     * The toggle starts with the digits hidden and shows or hides them on each tap (the change-PIN
     * screen uses it too).
     */
    static void setupToggle(Context context, ToggleButton toggle, AppCompatEditText... boxes) {
        toggle.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
        toggle.setOnClickListener(view -> {
            // A ToggleButton flips its checked state before the click listener runs, so isChecked
            // here is the new state: checked means the digits are shown.
            setPinVisible(toggle.isChecked(), boxes);
            toggle.setBackground(DrawableHelper.getInstance().getDrawable(context,
                    toggle.isChecked() ? R.drawable.ic_pin_visible_24dp : R.drawable.ic_pin_visible_off_24dp));
        });
    }

    private void showSuccess() {
        createPinLayout.setVisibility(View.GONE);
        pinSuccessLayout.setVisibility(View.VISIBLE);
        pinMessage.setText(pinMessage(this, Objects.requireNonNull(pin.getText()).toString().trim()));
    }

    /**
     * The success line: the PIN in quotes and bold, then " आपका लॉगिन पिन है!" (the change-PIN
     * screen uses it too).
     */
    static CharSequence pinMessage(Context context, String pin) {
        // For PIN "1234" the result is "\"1234\" आपका लॉगिन पिन है!", with the quoted part in the
        // bold style.
        SpannableString pinText = new SpannableString("\"" + pin + "\"");
        SpannableString message = new SpannableString(" आपका लॉगिन पिन है!");
        pinText.setSpan(new TextAppearanceSpan(context, R.style.BoldBlackFontSansSerifStyle), 0, pinText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setSpan(new TextAppearanceSpan(context, R.style.FontSansSerifStyle), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Appending a Spanned to a SpannableStringBuilder keeps its spans, so each part keeps its
        // own style.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(pinText);
        builder.append(message);
        return builder;
    }

    /**
     * A tap on any of the four boxes moves the focus to the hidden field that takes the typing.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus needs no action; only gaining it triggers the redirect.
        if (!hasFocus) {
            return;
        }
        int id = view.getId();
        if (id == R.id.et_pin_first || id == R.id.et_pin_second || id == R.id.et_pin_third || id == R.id.et_pin_forth) {
            focusField(this, pin, pinFirst);
        } else if (id == R.id.et_confirm_pin_first || id == R.id.et_confirm_pin_second
                || id == R.id.et_confirm_pin_third || id == R.id.et_confirm_pin_forth) {
            focusField(this, confirmPin, confirmPinFirst);
        }
    }

    /**
     * Focuses the hidden field and shows the keyboard for it; while the field is empty its first
     * box is marked as the next one to fill (the change-PIN screen uses it too).
     */
    static void focusField(Activity activity, AppCompatEditText field, AppCompatEditText firstBox) {
        // The field is made focusable first, because requestFocus on a view that cannot take focus
        // does nothing.
        field.setFocusable(true);
        field.setFocusableInTouchMode(true);
        field.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(field, 0);
        // When the field already holds digits, the first box's border is left alone.
        if (Objects.requireNonNull(field.getText()).length() == 0) {
            firstBox.setBackground(activity.getResources().getDrawable(R.drawable.bg_pin_bottom_border_green));
        }
    }

    /**
     * Backspace on a hidden field clears the box of its last digit and removes that digit.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only the key-down of backspace is handled. Returning false lets every other key reach
        // the field normally.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DEL) {
            return false;
        }
        if (view.getId() == R.id.et_pin) {
            deleteLastDigit(pin, pinFirst, pinSecond, pinThird, pinForth);
            // Returning true consumes the event, so the field does not also delete a character on
            // its own.
            return true;
        }
        if (view.getId() == R.id.et_confirm_pin) {
            deleteLastDigit(confirmPin, confirmPinFirst, confirmPinSecond, confirmPinThird, confirmPinFourth);
            return true;
        }
        return false;
    }

    /**
     * With field "123" and four boxes, the length is 3: the third box is cleared and the field
     * becomes "12". A field longer than the number of boxes loses its last character without
     * clearing any box. An empty field is left as it is.
     */
    static void deleteLastDigit(AppCompatEditText field, AppCompatEditText... boxes) {
        int length = Objects.requireNonNull(field.getText()).length();
        if (length > 0) {
            if (length <= boxes.length) {
                boxes[length - 1].setText("");
            }
            field.setText(field.getText().subSequence(0, length - 1));
            // The cursor moves to the end so that the next digit is added after the others.
            field.setSelection(field.getText().length());
        }
    }

    /**
     * The keyboard is hidden through the window token of the given field. A null field is ignored.
     */
    void hideKeyboard(AppCompatEditText editText) {
        if (editText == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    void setDefaultBorder(AppCompatEditText editText) {
        if (editText != null) {
            editText.setBackground(getResources().getDrawable(R.drawable.bg_pin_bottom_border));
        }
    }

    void setSuccessBorder(AppCompatEditText editText) {
        if (editText != null) {
            editText.setBackground(getResources().getDrawable(R.drawable.bg_pin_bottom_border_green));
        }
    }

    private void showProgress() {
        try {
            // The isShowing checks make repeated show or dismiss calls harmless. Any exception
            // from the dialog is only printed.
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRetry(String message) {
        // Retry clicks Create again, which repeats validation on the current field contents before
        // starting a new task.
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        snackbar.setAction("  पुन: प्रयास ", view -> {
            snackbar.dismiss();
            createButton.performClick();
        });
        snackbar.setActionTextColor(Color.GREEN);
        snackbar.show();
    }

    /**
     * Sets the PIN of the account on the server; its reply names the user's district.
     */
    @SuppressLint("StaticFieldLeak")
    public class CreatePinTask extends AsyncTask<String, String, JSONObject> {

        /**
         * Each execute creates a new task and its own ApiClient; an AsyncTask instance runs only
         * once.
         */
        ApiClient apiClient = new ApiClient();

        @Override
        protected JSONObject doInBackground(String... params) {
            List<NameValuePair> apiParam = new ArrayList<>();
            apiParam.add(new BasicNameValuePair("pin", params[1]));
            apiParam.add(new BasicNameValuePair("distid", districtId));
            apiParam.add(new BasicNameValuePair("mobile", mobileNumber));
            apiParam.add(new BasicNameValuePair("usertype", userType));
            // The parameters go out with a GET. onPostExecute treats a null result as failure.
            return apiClient.sendRequest(params[0], "GET", apiParam);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // The progress dialog is dismissed before parsing, so it closes even when the reply
            // throws JSONException.
            dismissProgress();
            try {
                if (jsonObject == null) {
                    showRetry(" कुछ गलत हो गया। कृपया पुन: प्रयास करें");
                } else if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                    // If the reply has no district_name, an exception is thrown here, and the
                    // success layout never appears.
                    districtName = jsonObject.getString("district_name");
                    showSuccess();
                } else {
                    showRetry(jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
