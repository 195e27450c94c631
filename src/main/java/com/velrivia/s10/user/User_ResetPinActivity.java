/*
 * Runs the reset-PIN screen, where a new PIN is typed twice and sent together with the mobile
 * number and user type taken from the launching intent. Each group has four masked digit boxes
 * plus one input field, pin or confirmPin, which holds the real text. Focusing any box sends focus
 * and the keyboard to its group's input, and the delete key trims that input and clears the
 * matching box. The create button validates both inputs, then starts ResetPinTask, which shows a
 * progress dialog, sends the request off the main thread and switches to the success layout.
 * onCreate must run createProgressDialog, then bindViews, which calls setListeners.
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.velrivia.s10.R;
import com.velrivia.s10.activity.UserOrLoginActivity;
import com.velrivia.s10.base.ApiClient;
import com.velrivia.s10.base.BaseActivity;
import com.velrivia.s10.utils.DrawableHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class User_ResetPinActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnKeyListener {

    AppCompatEditText confirmPinForth;
    AppCompatEditText confirmPin;
    AppCompatTextView pinError;
    AppCompatTextView confirmPinError;
    AppCompatTextView pinText;
    AppCompatButton createButton;
    AppCompatButton loginButton;
    ToggleButton pinToggle;
    ToggleButton confirmPinToggle;
    /**
     * Filled from intent extras in onCreate; each stays null when its extra is absent, and
     * ResetPinTask sends mobileNumber and userType as they are.
     */
    String otp, mobileNumber, userType;
    /**
     * Built once by createProgressDialog; it stays null if inflation returns null, which is why
     * showProgress and dismissProgress check for null.
     */
    Dialog progressDialog;
    ConstraintLayout mainLayout;
    LinearLayout createPinLayout, pinSuccessLayout;
    /**
     * pin is the field that onKey trims and the create button reads; the four boxes are focus
     * targets that redirect to it.
     */
    AppCompatEditText pinFirst, pinSecond, pinThird, pinForth, pin;
    AppCompatEditText confirmPinFirst, confirmPinSecond, confirmPinThird;
    final Context context = this;

    /**
     * The view is made focusable in touch mode first, because requestFocus does nothing on a view
     * that cannot take focus. A null view is ignored.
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
     * Hides the soft keyboard through the view's window token; a null view is a no-op.
     */
    public void hideKeyboard(AppCompatEditText view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * When either argument is null the background stays as it is.
     */
    public void setViewBackground(View view, Drawable drawable) {
        if (view != null && drawable != null) {
            view.setBackground(drawable);
        }
    }

    /**
     * Loads the drawable again on every call, so each box gets its own instance.
     */
    public void setDefaultBorder(AppCompatEditText view) {
        setViewBackground(view, this.getResources().getDrawable(R.drawable.bg_pin_bottom_border));
    }

    public void setGreenBorder(AppCompatEditText view) {
        setViewBackground(view, this.getResources().getDrawable(R.drawable.bg_pin_bottom_border_green));
    }

    public void showKeyboard(AppCompatEditText view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, 0);
    }

    /**
     * Extras are only read when present, so missing ones leave the fields null instead of
     * overwriting them. Any exception is only printed, which can leave the screen partly bound
     * with no listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_pin_activity_user);
        try {

            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            if (getIntent().hasExtra("OTP"))
                otp = getIntent().getStringExtra("OTP");
            if (getIntent().hasExtra("MobileNumber"))
                mobileNumber = getIntent().getStringExtra("MobileNumber");
            if (getIntent().hasExtra("usertype"))
                userType = getIntent().getStringExtra("usertype");

            createProgressDialog();

            bindViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //On focus change methods
    @Override
    public void onFocusChange(View view, boolean b) {
        // Any digit box that gains focus hands focus and the keyboard to its group's input, so the
        // user types only into pin or confirmPin. Losing focus is ignored.
        try {
            switch (view.getId()) {
                case R.id.et_pin_first:
                    if (b) {
                        focusEditText(pin);
                        showKeyboard(pin);
                        // Only the first box is highlighted, and only while the input is empty.
                        // requireNonNull throws if getText is null, and the outer catch swallows
                        // that.
                        if (Objects.requireNonNull(pin.getText()).length() == 0)
                            setGreenBorder(pinFirst);
                    }
                    break;
                case R.id.et_pin_second:
                    if (b) {
                        focusEditText(pin);
                        showKeyboard(pin);
                    }
                    break;
                case R.id.et_pin_third:
                    if (b) {
                        focusEditText(pin);
                        showKeyboard(pin);
                    }
                    break;
                case R.id.et_pin_forth:
                    if (b) {
                        focusEditText(pin);
                        showKeyboard(pin);
                    }
                    break;

                // The confirm group works the same way, sending focus to confirmPin.
                case R.id.et_confirm_pin_first:
                    if (b) {
                        focusEditText(confirmPin);
                        showKeyboard(confirmPin);
                        if (Objects.requireNonNull(confirmPin.getText()).length() == 0)
                            setGreenBorder(confirmPinFirst);
                    }
                    break;
                case R.id.et_confirm_pin_second:
                    if (b) {
                        focusEditText(confirmPin);
                        showKeyboard(confirmPin);
                    }
                    break;
                case R.id.et_confirm_pin_third:
                    if (b) {
                        focusEditText(confirmPin);
                        showKeyboard(confirmPin);
                    }
                    break;
                case R.id.et_confirm_pin_forth:
                    if (b) {
                        focusEditText(confirmPin);
                        showKeyboard(confirmPin);
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //On key listener
    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Only ACTION_DOWN is handled, so one key press is processed once rather than on both down
        // and up.
        try {
            int action = keyEvent.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                switch (view.getId()) {
                    case R.id.et_pin:
                        if (i == KeyEvent.KEYCODE_DEL) {
                            // Clears the box that shows the last character before the input is
                            // shortened. For example, with pin "123", DEL empties pinThird and
                            // leaves pin as "12" with the cursor at index 2.
                            if (Objects.requireNonNull(pin.getText()).length() == 4)
                                pinForth.setText("");
                            else if (pin.getText().length() == 3)
                                pinThird.setText("");
                            else if (pin.getText().length() == 2)
                                pinSecond.setText("");
                            else if (pin.getText().length() == 1)
                                pinFirst.setText("");
                            // The length check keeps subSequence from getting an end index of -1
                            // on empty text.
                            if (pin.length() > 0) {
                                pin.setText(pin.getText().subSequence(0, pin.length() - 1));
                                // setText moves the cursor, so it is put back at the end to let
                                // later characters append.
                                pin.setSelection(pin.getText().length());
                            }
                            // Returning true consumes DEL, so the framework does not also delete a
                            // character after the manual trim.
                            return true;
                        }
                        break;
                    case R.id.et_confirm_pin:
                        if (i == KeyEvent.KEYCODE_DEL) {
                            if (Objects.requireNonNull(confirmPin.getText()).length() == 4)
                                confirmPinForth.setText("");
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
                            return true;
                        }
                        break;
                }
                // Other keys, and every key on the digit boxes, return false so normal handling
                // goes on. ACTION_UP events fall through to the final false.
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setListeners is called last because it uses every view found here. A missing view causes an
     * exception that is caught, so listeners are never attached. All eight boxes start masked, and
     * the create button's label is replaced with the reset string.
     */
    public void bindViews() {
        try {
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
            confirmPinForth = findViewById(R.id.et_confirm_pin_forth);
            confirmPin = findViewById(R.id.et_confirm_pin);

            pinError = findViewById(R.id.tv_pin_error);
            confirmPinError = findViewById(R.id.tv_confirm_pin_error);
            createButton = findViewById(R.id.btn_create);
            pinText = findViewById(R.id.tv_pin);
            loginButton = findViewById(R.id.btn_login);
            pinToggle = findViewById(R.id.toggle_pin);
            confirmPinToggle = findViewById(R.id.toggle_confirm_pin);
            createButton.setText(R.string.btn_reset);
            pinFirst.setTransformationMethod(new PasswordTransformationMethod());
            pinSecond.setTransformationMethod(new PasswordTransformationMethod());
            pinThird.setTransformationMethod(new PasswordTransformationMethod());
            pinForth.setTransformationMethod(new PasswordTransformationMethod());

            confirmPinFirst.setTransformationMethod(new PasswordTransformationMethod());
            confirmPinSecond.setTransformationMethod(new PasswordTransformationMethod());
            confirmPinThird.setTransformationMethod(new PasswordTransformationMethod());
            confirmPinForth.setTransformationMethod(new PasswordTransformationMethod());

            setListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is full-screen with no title and a transparent window. It cannot be cancelled by
     * the back key or by touching outside, so it stays until dismissProgress runs in
     * onPostExecute.
     */
    public void createProgressDialog() {
        try {
            View view = View.inflate(context, R.layout.processdialog, null);
            if (view != null) {
                progressDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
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
     * Focus listeners go only on the digit boxes, because the inputs themselves need no redirect.
     */
    public void setListeners() {
        try {
            //Focus change listeners
            pinFirst.setOnFocusChangeListener(this);
            pinSecond.setOnFocusChangeListener(this);
            pinThird.setOnFocusChangeListener(this);
            pinForth.setOnFocusChangeListener(this);

            confirmPinFirst.setOnFocusChangeListener(this);
            confirmPinSecond.setOnFocusChangeListener(this);
            confirmPinThird.setOnFocusChangeListener(this);
            confirmPinForth.setOnFocusChangeListener(this);

            //key listeners
            pin.setOnKeyListener(this);
            // The boxes also get the key listener, but onKey returns false for their ids, so their
            // keys pass through.
            pinFirst.setOnKeyListener(this);
            pinSecond.setOnKeyListener(this);
            pinThird.setOnKeyListener(this);
            pinForth.setOnKeyListener(this);
            confirmPin.setOnKeyListener(this);
            confirmPinFirst.setOnKeyListener(this);
            confirmPinSecond.setOnKeyListener(this);
            confirmPinThird.setOnKeyListener(this);
            confirmPinForth.setOnKeyListener(this);

            //set text watchers to edit text
            pin.addTextChangedListener(new PinFirstGroupWatcher(this));
            // Each input gets its own watcher instance that holds this activity.
            confirmPin.addTextChangedListener(new PinSecondGroupWatcher(this));

            // The toggle starts with the visibility-off icon to match the masking set in
            // bindViews.
            pinToggle.setBackground(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_pin_visible_off_24dp));
            // Checked removes the transformation so the boxes show the digits; unchecked puts a
            // new PasswordTransformationMethod back. Only the four boxes change, not the pin
            // input.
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
            // Works the same way for the confirm group.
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

            // Both errors are hidden first, then at most one is set and shown again. Empty or
            // short pin sets pinError. A valid pin with a confirm shorter than 4 sets the
            // invalid-PIN error, and a mismatch sets the re-enter error. For example, "1234" and
            // "1243" show error_re_enter_pin under the confirm field.
            createButton.setOnClickListener(v -> {
                pinError.setVisibility(View.GONE);
                confirmPinError.setVisibility(View.GONE);
                // Surrounding whitespace is trimmed before the lengths are checked.
                String typedPin = Objects.requireNonNull(pin.getText()).toString().trim();
                String typedConfirmPin = Objects.requireNonNull(confirmPin.getText()).toString().trim();
                if (typedPin.isEmpty())
                    pinError.setText("  \u092a\u093f\u0928 \u0926\u0930\u094d\u095b \u0915\u0930\u0947 ");
                else if (typedPin.length() >= 4) {
                    if (typedConfirmPin.isEmpty() || typedConfirmPin.length() < 4)

                        confirmPinError.setText(R.string.error_invalid_pin);

                    else if (typedPin.equals(typedConfirmPin)) {
                        // Uses the inherited isNetworkConnected before starting the task.
                        if (isNetworkConnected()) {
                            String url = "https://pinservice.example/api/changepin.php";
                            // The order of the arguments matters: doInBackground reads the URL
                            // from index 0 and the PIN from index 1.
                            new ResetPinTask().execute(url, typedPin, otp, mobileNumber);
                        } else {
                            Snackbar snackbar = Snackbar.make(mainLayout, "कोई इंटरनेट कनेक्शन नहीं!" +
                                    "अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें.", Snackbar.LENGTH_LONG);
                            // Retry dismisses the snackbar and clicks create again, which repeats
                            // validation and the network check.
                            snackbar.setAction("  पुन: प्रयास ", v1 -> {
                                snackbar.dismiss();
                                createButton.performClick();
                            });
                            snackbar.setActionTextColor(Color.GREEN);
                            snackbar.show();
                        }
                        // Returning here skips the visibility block below, so no error label is
                        // shown once a request starts or the offline snackbar appears.
                        return;
                    } else
                        confirmPinError.setText(R.string.error_re_enter_pin);

                } else
                    pinError.setText("  अमान्य पिन, कृपया वैध पिन दर्ज करें ");
                // Picks the label to show. pinError appears for an empty or short pin; otherwise
                // the failure came from the confirm checks.
                if (typedPin.isEmpty() || typedPin.length() < 4)
                    pinError.setVisibility(View.VISIBLE);
                else
                    confirmPinError.setVisibility(View.VISIBLE);
            });


            // NEW_TASK with CLEAR_TASK clears the back stack, so back cannot return to this screen
            // after going to login.
            loginButton.setOnClickListener(view ->
            {
                Intent intent = new Intent(this, UserOrLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides the form and shows the success layout. The text is the trimmed pin in quotes in bold
     * style, followed by the note in regular style. For example, pin "1234" shows as " 1234 " in
     * bold before the note.
     */
    public void showSuccess() {
        try {
            createPinLayout.setVisibility(View.GONE);
            pinSuccessLayout.setVisibility(View.VISIBLE);
            String pinStr = "\" " + Objects.requireNonNull(pin.getText()).toString().trim() + " \"";

            SpannableString spannableString = new SpannableString(pinStr);
            SpannableString pinNote = new SpannableString(" आपका लॉगिन पिन है!");
            spannableString.setSpan(new TextAppearanceSpan(this, R.style.BoldBlackFontSansSerifStyle), 0, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pinNote.setSpan(new TextAppearanceSpan(this, R.style.FontSansSerifStyle), 0, pinNote.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(spannableString);
            builder.append(pinNote);
            pinText.setText(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The isShowing check stops a second show when the dialog is already up.
     */
    public void showProgress() {
        try {
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Async Task method
    @SuppressLint("StaticFieldLeak")
    public class ResetPinTask extends AsyncTask<String, String, JSONObject> {

        /**
         * A new ApiClient is made for each task. The class is an inner class, so it reads
         * mobileNumber and userType from the activity.
         */
        ApiClient httpClient;

        ResetPinTask() {
            httpClient = new ApiClient();
        }

        /**
         * Runs off the main thread and sends the pin, mobile and usertype fields as a GET through
         * sendRequest. The resulting JSONObject goes to onPostExecute.
         */
        @Override
        protected JSONObject doInBackground(String[] param) {
            String url = param[0];
            String pin = param[1];

            List<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("pin", String.valueOf(pin)));
            parameters.add(new BasicNameValuePair("mobile", mobileNumber));
            parameters.add(new BasicNameValuePair("usertype", userType));
            return httpClient.sendRequest(url, "GET", parameters);
        }

        /**
         * Runs on the main thread and always dismisses the progress dialog first. Success is a
         * "success" value equal to "true", ignoring case. Otherwise the server's "message" is
         * shown with retry. A null response shows a generic message. A missing key throws
         * JSONException, which is only printed, so nothing is shown.
         */
        @Override
        protected void onPostExecute(JSONObject json) {
            //remove dialog
            super.onPostExecute(json);
            try {
                dismissProgress();
                try {
                    if (json != null && !json.toString().isEmpty()) {
                        try {
                            if (json.getString("success").equalsIgnoreCase("true"))
                                showSuccess();
                            else {
                                Snackbar snackbar = Snackbar.make(mainLayout, json.getString("message"), Snackbar.LENGTH_LONG);
                                snackbar.setAction("  पुन: प्रयास ", v2 -> {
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
                        Snackbar snackbar = Snackbar.make(mainLayout, " कुछ गलत हो गया। कृपया पुन: प्रयास करें",
                                Snackbar.LENGTH_LONG);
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

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows the progress dialog on the main thread before the background work starts.
         */
        @Override
        protected void onPreExecute() {
            //show dialog
            super.onPreExecute();
            showProgress();
        }
    }
}
