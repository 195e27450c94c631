/*
 * Collects the projected village count for the district and sends it to the server. onCreate
 * clears the villageCount flag, builds a blocking progress dialog and wires the submit button. A
 * click validates the number and runs AddVillageTask, which sends the number with the stored
 * district id. On success the task stores the count and several flags in preferences and opens
 * Home_Admin_Activity in a fresh task. On failure it shows a snackbar whose retry action clicks
 * submit again. The progress dialog is shown in onPreExecute and dismissed on failure or when the
 * screen pauses.
 */
package com.velrivia.s10.dashboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.velrivia.s10.R;
import com.velrivia.chowki.admin.Home_Admin_Activity;
import com.velrivia.s10.base.ApiClient;
import com.velrivia.s10.base.BaseActivity;
import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Projected_VillageAdd extends BaseActivity implements View.OnClickListener {
    private static final String TAG = Projected_VillageAdd.class.getSimpleName();
    private final Context context = this;
    private ConstraintLayout mainLayout;
    //region Widgets
    private AppCompatButton submitButton;
    /**
     * Errors for an empty or out-of-range count are set on countEdit, while this layout only has
     * its error cleared.
     */
    private TextInputLayout countLayout;
    private TextInputEditText countEdit;
    //endregion
    private Dialog progressDialog;

    private void bindViews() {
        countEdit = findViewById(R.id.countEdittext);
        countLayout = findViewById(R.id.countInputText);

        submitButton = findViewById(R.id.submit_btn);
        // The activity is the listener, and onClick routes the submit button id to
        // validateAndSubmit.
        submitButton.setOnClickListener(this);
    }

    private void dismissProgress() {
        try {
            // The null check covers createProgressDialog having built nothing, because the inflate
            // returned null or an exception was caught there.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createProgressDialog() {
        try {
            View view = View.inflate(context, R.layout.processdialog, null);
            if (view != null) {
                // A no-title, full-screen theme with a transparent background makes the inflated
                // layout cover the screen.
                progressDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(view);
                if (progressDialog.getWindow() != null) {
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                // The dialog cannot be cancelled, so the user cannot touch the form until the task
                // finishes or the screen pauses.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void validateAndSubmit() {
        // requireNonNull throws NullPointerException if the field returns no Editable.
        String villageCount = Objects.requireNonNull(countEdit.getText()).toString();

        countLayout.setError(null);
        if (villageCount.isEmpty()) {
            countEdit.setError("कृपया गांव/महोला संख्या भरे!");
        } else {
            // Uses the same 1 to 3000 range as the dashboard's edit dialog. Example: 0 fails this
            // check, and 3001 fails the next.
            if (!(Integer.parseInt(villageCount) > 0)) {
                countEdit.setError("गांव/महोला संख्या 0 से ज्यादा होनी चाहिए कृपया फिरसे गांव/महोला संख्या भरे!");

            } else if (Integer.parseInt(villageCount) > 3000) {
                countEdit.setError("गांव/महोला संख्या 3000 से कम होनी चाहिए कृपया फिरसे गांव/महोला संख्या भरे!");

            } else {
                countLayout.setError(null);
                DebugLog.log(TAG, "initSubmitData: " + villageCount);
                // The URL comes first and the count second, matching the order doInBackground
                // reads them.
                new AddVillageTask().execute("https://api.example/api/projected_villages.php", villageCount);
            }
        }
    }

    private void showProgress() {
        try {
            // Skipped if the dialog is already visible, so a retry does not show it twice.
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit_btn) {
            validateAndSubmit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expection_village_add);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        mainLayout = findViewById(R.id.main_layouts);
        // The progress dialog must exist before any AddVillageTask, because onPreExecute shows it.
        createProgressDialog();
        String districtName = PrefsHelper.getInstance(context).getString("district_name");
        AppCompatTextView messages = findViewById(R.id.messageShow);
        messages.setText(districtName + " " + getResources().getString(R.string.showVillageCount));
        // The flag is cleared on every visit, so it becomes true only after a successful
        // submission in onPostExecute.
        PrefsHelper.getInstance(Projected_VillageAdd.this).setBoolean("villageCount", false);
        bindViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgress();
    }

    @SuppressLint("StaticFieldLeak")
    private class AddVillageTask extends AsyncTask<String, String, String> {
        ApiClient jsonClient = new ApiClient();
        private String villageCount;

        /**
         * Returns the JSON text when "success" is "true", ignoring case, or when the server sends a
         * message; otherwise returns null.
         */
        @Override
        protected String doInBackground(String... strings) {
            JSONObject json;
            String requestUrl = strings[0];
            villageCount = strings[1];
            String admindistid = PrefsHelper.getInstance(context).getString("admindistrictid");
            // Building Parameters
            List<NameValuePair> queryParams = new ArrayList<>();
            queryParams.add(new BasicNameValuePair("projected_villages", String.valueOf(villageCount)));
            queryParams.add(new BasicNameValuePair("distid", String.valueOf(admindistid)));

            // There is no try around this call, so an exception thrown by sendRequest is not
            // caught in this method.
            json = jsonClient.sendRequest(requestUrl, "GET", queryParams);

            if (json != null) {
                try {
                    String message = json.getString("success");
                    // Example: a response with success "false" and a message is passed through, so
                    // that onPostExecute can show the server's message with a retry action.
                    if (message.equalsIgnoreCase("true") || json.has("message")) {
                        Log.d("OTP Response msg >>> ", "" + message);
                        return json.toString();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()) {
                if (isValidJson(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String success = json.getString("success");
                        if (success.equalsIgnoreCase("true")) {
                            // All preferences are written before the next screen starts, so that
                            // screen can read the new count and flags.
                            PrefsHelper.getInstance(context).setSyncCheck(true);
                            PrefsHelper.getInstance(context).
                                    storeBoolean("admin", true);
                            PrefsHelper.getInstance(Projected_VillageAdd.this).setBoolean("villageCount", true);
                            PrefsHelper.getInstance(Projected_VillageAdd.this).setString("projected_villages", villageCount);
                            Intent i = new Intent(Projected_VillageAdd.this, Home_Admin_Activity.class);
                            // FLAG_ACTIVITY_CLEAR_TASK with NEW_TASK removes this screen from the
                            // back stack, so Back cannot return to the entry form. Starting the
                            // new activity pauses this one, and onPause dismisses the progress
                            // dialog.
                            i.putExtra("dataSync", "true");
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(i);
                            // The return skips the dismissProgress call at the end. That is left
                            // to onPause.
                            return;
                        } else {
                            // The dialog is dismissed before the snackbar, so the retry action can
                            // be tapped.
                            dismissProgress();
                            Snackbar snackbar = Snackbar.make(mainLayout, json.getString("message"), Snackbar.LENGTH_LONG);
                            snackbar.setAction("  पुन: प्रयास ", view -> {
                                snackbar.dismiss();
                                // The retry re-runs onClick, which validates the current text
                                // again and starts a new task.
                                submitButton.performClick();
                            });
                            snackbar.setActionTextColor(Color.GREEN);
                            snackbar.show();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    // Text that is not valid JSON is shown as it is, with the same retry action.
                    Snackbar snackbar = Snackbar.make(mainLayout, result, Snackbar.LENGTH_LONG);
                    snackbar.setAction("  पुन: प्रयास ", view -> {

                        snackbar.dismiss();
                        submitButton.performClick();
                    });
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();
                }
            } else {
                // A null result covers a failed request and a rejection without a message.
                Snackbar snackbar = Snackbar.make(mainLayout, "   " + "कृपया पुन: प्रयास करें" + "  ", Snackbar.LENGTH_LONG);
                snackbar.setAction("  पुन: प्रयास ", view -> {
                    snackbar.dismiss();
                    submitButton.performClick();
                });
                snackbar.setActionTextColor(Color.GREEN);
                snackbar.show();
            }
            // Only the invalid-JSON and null-result branches reach this line, because the other
            // branches return first.
            dismissProgress();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the blocking dialog on the UI thread before the request starts.
            showProgress();
        }
    }
}
