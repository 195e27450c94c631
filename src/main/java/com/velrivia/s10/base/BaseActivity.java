/*
 * Gives its activity subclasses shared UI helpers: keyboard hiding, bold menu titles and coloured
 * spans, JSON and connectivity checks, progress dialogs, and internet-error dialogs that open
 * system Settings. The READ_SMS flow spans three calls. isSmsPermissionGranted tests the grant,
 * the snackbar of showPermissionMessage requests it with code 3004, and onRequestPermissionsResult
 * receives that code. Progress dialogs come back unshown for the caller to show and dismiss, while
 * the error dialogs show themselves.
 */
package com.velrivia.s10.base;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.velrivia.s10.R;
import com.velrivia.s10.utils.CustomTypefaceSpan;

import org.json.JSONException;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Needs an Activity so that both the input method service and the current focus can be read;
     * flag 0 hides the keyboard however it was opened.
     */
    public static void hideKeyboard(Activity act) {

        InputMethodManager inputMethodManager = (InputMethodManager) act.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        View focusedView = act.getCurrentFocus();
        // With nothing focused, a new detached view supplies the window token, so the call still
        // gets a view instead of failing on a null reference.
        if (focusedView == null) {
            focusedView = new View(act);
        }
        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(),
                0);
    }

    /**
     * Replaces the title with a copy spanned bold end to end through CustomTypefaceSpan;
     * INCLUSIVE_INCLUSIVE lets text inserted later at either edge take the same style.
     */
    private void boldMenuItem(MenuItem menuItem) {
        Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD);
        SpannableString mNewTitle = new SpannableString(
                menuItem.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", typeface), 0,
                mNewTitle.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        menuItem.setTitle(mNewTitle);
    }

    /**
     * Returns true if the device is below Android 6.0 or the SMS permission has been granted.
     */
    protected boolean isSmsPermissionGranted() {
        // checkSelfPermission only exists from API 23, so the version test comes first and
        // short-circuits on older devices, where permissions are granted at install.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Colours the whole text with colorPrimary and bolds it; EXCLUSIVE_EXCLUSIVE keeps characters
     * added later at the edges unstyled.
     */
    public SpannableString primaryText(String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Bolds every top-level item and each item of its direct submenu; items nested deeper than one
     * submenu level keep their style.
     */
    protected void boldNavigationMenu(NavigationView navigationView) {
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    boldMenuItem(subMenuItem);
                }
            }
            boldMenuItem(menuItem);
        }
    }

    /**
     * Builds and shows at once a dialog whose one button opens the system Settings screen; any
     * exception while building or showing it is printed and swallowed.
     */
    protected void showInternetError(View anchorView) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

            builder.setIcon(R.drawable.ic_up_police);
            builder.setTitle("इंटरनेट कनेक्शन!");
            builder.setMessage(primaryText("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));

            builder.setPositiveButton("  पुन: प्रयास ", (dialog, which) -> {
                // Opens general Settings instead of retrying; the dialog closes on the tap, and
                // nothing here checks the connection again.
                startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
            });

            Dialog dialog = builder.create();
            // Back presses and outside taps cannot dismiss it, so the Settings button is the only
            // way to close it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Applies the same full-length colour and bold styling as primaryText, using R.color.green.
     */
    public SpannableString greenText(String txt) {
        SpannableString text = new SpannableString(txt);
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }


    /**
     * Accepts text that parses as a JSON object or, failing that, as a JSON array; null and empty
     * input are rejected before any parsing. For example, "[1,2]" throws in the object parse, then
     * parses as an array and returns true, while "abc" fails both and returns false.
     */
    public boolean isValidJson(String jsonStr) {
        try {
            if (jsonStr == null || jsonStr.contentEquals("")) {
                return false;
            }

            new org.json.JSONObject(jsonStr);
        } catch (JSONException ex) {
            try {
                new org.json.JSONArray(jsonStr);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    protected void checkSmsPermission() {
        // Only checks the READ_SMS permission; the result is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isSmsPermissionGranted();
        }
    }

    /**
     * Says on the anchor that the SMS permission is missing; its action asks for it with the
     * request code onRequestPermissionsResult knows.
     */
    protected void showPermissionMessage(View anchorView) {
        // Shows for the long duration; the permission request appears only if the user taps the
        // action, not when the snackbar times out.
        Snackbar snackbar = Snackbar.make(anchorView, " SMS पढ़ने की अनुमति आवश्यक है ", Snackbar.LENGTH_LONG);
        snackbar.setAction(" अनुमति दें ", v -> ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS}, 3004));
        snackbar.show();
    }

    /**
     * Returns an unshown, non-cancellable indeterminate horizontal bar for data syncing, with the
     * close-app warning as its message; the caller must show it and dismiss it when syncing ends.
     */
    protected ProgressDialog createSyncDialog() {
        ProgressDialog waitingDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        waitingDialog.setTitle(" नया डेटा सिंक हो रहा है! ");
        waitingDialog.setIcon(R.drawable.ic_police_logo);
        waitingDialog.setMessage(primaryText(AppConstants.closeAppWarning));
        waitingDialog.setCancelable(false);
        waitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitingDialog.setIndeterminate(true);
        waitingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        waitingDialog.setCanceledOnTouchOutside(false);
        return waitingDialog;
    }

    /**
     * Only the first entry is read, which fits the one-permission request from
     * showPermissionMessage; a denial or any other request code does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Hands the result to the base class first, which routes results of requests made by its
        // fragments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults can be empty when the request is interrupted, hence the length check.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // 3004 is the READ_SMS permission request code
            if (3004 == requestCode) {
                System.out.println("REQUEST_READ_SMS_PERMISSION Permission Granted");
            }

        }

    }

    /**
     * Returns an unshown, non-cancellable spinner for general processing; the caller shows it
     * before the work and dismisses it after.
     */
    public ProgressDialog createWaitDialog() {
        ProgressDialog waitingDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        waitingDialog.setTitle(" कृपया प्रतीक्षा करें..... ");
        waitingDialog.setIcon(R.drawable.ic_police_logo);
        waitingDialog.setMessage(primaryText("डेटा प्रोसेस हो रहा हे ..."));
        waitingDialog.setCancelable(false);
        waitingDialog.setIndeterminate(true);
        waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitingDialog.setCanceledOnTouchOutside(false);
        return waitingDialog;
    }

    /**
     * Returns true only when a ConnectivityManager exists and its active network is both connected
     * and available; with no active network it returns false. It checks the device link, not
     * whether any server answers.
     */
    public boolean isNetworkConnected() {
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isConnected = activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable();
        }
        return isConnected;
    }

    /**
     * Same dialog as showInternetError, except that it makes the extra builder.setCancelable(false) call.
     */
    public void showInternetSettingsDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

            builder.setIcon(R.drawable.ic_up_police);
            builder.setTitle("इंटरनेट कनेक्शन!");
            builder.setMessage(primaryText("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));
            builder.setCancelable(false);

            builder.setPositiveButton("  पुन: प्रयास ", (dialog, which) -> {
                startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
            });

            Dialog dialog = builder.create();

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            // Errors are printed and swallowed, so the caller gets no signal that the dialog never
            // appeared.
            e.printStackTrace();
        }

    }
}
