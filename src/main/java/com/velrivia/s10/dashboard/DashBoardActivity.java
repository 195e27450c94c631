/*
 * Shows district progress counts against a projected village target and lets the user change that
 * target. onCreate binds the views, reads the district name and opens the counts database, then
 * loadCounts fills the counters, percentages and progress bars from active row counts and the
 * stored projected village count. Tapping the edit icon opens a dialog whose Apply button runs
 * validateAndSubmit, which starts UpdateVillageTask with the new number. On success the task saves
 * the number to preferences and calls loadCounts again, so that preference is the state shared by
 * the screen and the request.
 */
package com.velrivia.s10.dashboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.velrivia.s10.R;
import com.velrivia.s10.base.ApiClient;
import com.velrivia.s10.base.BaseActivity;
import com.velrivia.s10.db.S10DatabaseHelper;
import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.PrefsHelper;
import com.velrivia.s10.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardActivity extends BaseActivity {

    private final Context context = this;
    private String TAG = DashBoardActivity.class.getSimpleName();
    private CoordinatorLayout mainLayout;
    /**
     * Created in onCreate, shown by UpdateVillageTask.onPreExecute and dismissed in its
     * onPostExecute.
     */
    private ProgressDialog progressDialog = null;
    //region Widgets
    private AppCompatTextView districtNameText, s10CountText, villageShowText, s10PercentText, villagePercentText, thanaCountText,
            chowkiCountText;
    //endregion
    private S10DatabaseHelper countsDb;
    private ProgressBar s10ProgressBar, villageProgressBar;
    private AppCompatImageView editImage;
    /**
     * Set by loadCounts to the active village row count. validateAndSubmit declares a local of the
     * same name, so that method never reads or changes this field.
     */
    private int villageCount;
    /**
     * Holds the stored projected count as text. It is parsed by loadCounts, placed in the edit
     * dialog, and compared with the typed value so that an unchanged number is not sent.
     */
    private String districtName, projectedVillages;

    // Rounds the value to the given number of decimal places
    private static double round(double value, int places) {
        // A negative places value would give a factor of 0 after the cast to long, so it is
        // rejected.
        if (places < 0) throw new IllegalArgumentException();

        // Example: round(33.333, 1) uses factor 10, so 333.33 rounds to 333 and 333 / 10 gives
        // 33.3.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    private float calculatePercent(int startAmount, int maxAmount) {
        // The multiplication by 100 happens in int before the double division. Example: 1 of 3
        // gives 100 / 3 = 33.333, which rounds to 33.3. Callers only pass a positive maxAmount,
        // because of the guard in loadCounts.
        return (float) round(((double) (startAmount * 100) / maxAmount), 1);
    }

    /**
     * Accepts whole numbers from 1 to 3000 that differ from the current projected count. Each
     * rejection sets an error on the field and keeps the dialog open. A valid value closes the
     * dialog and starts the update task with the URL and the count, in the order doInBackground
     * reads them.
     */
    private void validateAndSubmit(EditText etVillage, Dialog dialog) {
        try {
            String villageCount = etVillage.getText().toString();

            // Clears any earlier error so that only the current problem is shown.
            etVillage.setError(null);
            if (villageCount.isEmpty()) {
                etVillage.setError("कृपया गांव/महोला संख्या भरे!");
            } else {
                if (!(Integer.parseInt(villageCount) > 0)) {
                    etVillage.setError("गांव/महोला संख्या 0 से ज्यादा होनी चाहिए कृपया फिरसे गांव/महोला संख्या भरे!");

                } else if (Integer.parseInt(villageCount) > 3000) {
                    etVillage.setError("गांव/महोला संख्या 3000 से कम होनी चाहिए कृपया फिरसे गांव/महोला संख्या भरे!");

                } else {
                    // Compares text against the stored value, so retyping the current number shows
                    // an already-entered message instead of sending a request.
                    if (!projectedVillages.equals(villageCount)) {
                        etVillage.setError(null);
                        DebugLog.log(TAG, "initSubmitData: " + villageCount);
                        // The dialog is closed before the task starts, so the task's progress
                        // dialog is the only thing shown while the request runs.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        new UpdateVillageTask().execute("https://api.example/api/projected_villages.php", villageCount);

                    } else {
                        etVillage.setError("ये गांव/महोला की संख्या पहले से ही दर्ज हे!");

                    }
                }
            }
        } catch (NumberFormatException e) {
            // Text that is not an integer reaches this point. The dialog stays open with no field
            // error.
            e.printStackTrace();
        }
    }

    private void bindViews() {
        try {
            districtNameText = findViewById(R.id.display_district_name);
            mainLayout = findViewById(R.id.mainLayout);

            villageProgressBar = findViewById(R.id.villagePro);
            villageProgressBar = findViewById(R.id.villagePro);


            s10PercentText = findViewById(R.id.showPerS10);
            villagePercentText = findViewById(R.id.showPerVillage);
            s10ProgressBar = findViewById(R.id.s10PersonPro);
            villageProgressBar = findViewById(R.id.villagePro);
            villageShowText = findViewById(R.id.VillageShow);
            thanaCountText = findViewById(R.id.showCountThana);
            chowkiCountText = findViewById(R.id.showCountChowki);
            editImage = findViewById(R.id.editVillageShow);
            // Visibility is decided once, when the views are bound. If there is no connection the
            // icon is hidden, and the edit dialog cannot be opened for the rest of this screen's
            // life.
            if (isNetworkConnected()) {
                editImage.setVisibility(View.VISIBLE);
            } else {
                editImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadCounts() {
        try {

            // Counts are taken from the village, s10person, policestation and chowki tables. The
            // village count is kept in a field, and the other three counts are only used here.
            villageCount = countsDb.countActiveRows("village");
            int s10Count = countsDb.countActiveRows("s10person");
            int thanaCount = countsDb.countActiveRows("policestation");
            int chowkiCount = countsDb.countActiveRows("chowki");
            // Re-read on every call, so the value saved by UpdateVillageTask is picked up when it
            // calls this method again.
            projectedVillages = PrefsHelper.getInstance(context).getString("projected_villages");

            // The S10 target is ten per projected village. Example: 50 villages gives 500. A
            // stored value that is not an integer throws NumberFormatException here, which is
            // caught below, and no view is updated.
            int projectedS10s = Integer.valueOf(projectedVillages) * 10;
            // Because projectedS10s is ten times the village target, this guard also keeps both
            // divisors positive. A target of 0 leaves every view, including the district name,
            // unchanged.
            if (projectedS10s > 0) {
                s10CountText.setText(String.format(Locale.getDefault(), "%d / %d", s10Count, projectedS10s));
                villageShowText.setText(String.format(Locale.getDefault(), "%d / %d", villageCount, Integer.valueOf(projectedVillages)));

                float percentCalS10 = calculatePercent(s10Count, projectedS10s);
                float percentCal = calculatePercent(villageCount, Integer.valueOf(projectedVillages));
                // Example: 120 of 500 gives 24.0. The bar gets 24 and the text reads "24.0%". A
                // zero percentage takes the else branch, which shows "0%" without a decimal.
                if (percentCalS10 > 0) {
                    s10ProgressBar.setProgress(Math.round(percentCalS10));
                    s10ProgressBar.setMax(100);
                    // The bar is disabled, so it only displays progress.
                    s10ProgressBar.setEnabled(false);
                    s10PercentText.setText(String.format("%s%%", String.valueOf(percentCalS10)));
                } else {
                    int percent = 0;
                    s10PercentText.setText(String.format("%s%%", String.valueOf(percent)));
                    s10ProgressBar.setProgress(0);
                }
                // The village bar follows the same steps as the S10 bar. Example: 30 of 50
                // villages gives 60.0, so the bar is set to 60 and the text to "60.0%".
                if (percentCal > 0) {
                    villagePercentText.setText(String.format("%s%%", String.valueOf(percentCal)));
                    villageProgressBar.setClickable(false);
                    villageProgressBar.setFocusable(false);

                    villageProgressBar.setProgress(Math.round(percentCal));
                    villageProgressBar.setMax(100);
                    villageProgressBar.setEnabled(false);
                } else {
                    int percent = 0;
                    villagePercentText.setText(String.format("%s%%", String.valueOf(percent)));
                    villageProgressBar.setProgress(0);
                }
                thanaCountText.setText(String.valueOf(thanaCount));
                chowkiCountText.setText(String.valueOf(chowkiCount));
                // The district name read in onCreate is shown only when the guard above passes.
                districtNameText.setText(districtName);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void showEditDialog() {
        try {
            // Builds the edit dialog each time the icon is tapped. Its Apply button goes through
            // validateAndSubmit, and its Cancel button closes it without a request.
            final Dialog dialog = new Dialog(context, R.style.DialogTheme);
            if (dialog.getWindow() != null) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            }
            // Android requires window features to be requested before setContentView adds content,
            // so this line must stay above the next.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_village);
            dialog.setCancelable(true);
            // Back can close the dialog, but a tap outside it cannot, so a stray touch does not
            // discard the typed number.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            final EditText etVillage = dialog.findViewById(R.id.etVilage1);
            // The field starts with the current target, and the cursor is placed at its end for
            // editing.
            etVillage.setText(String.valueOf(projectedVillages));
            etVillage.setSelection(String.valueOf(projectedVillages).length());
            AppCompatButton btnCancel = dialog.findViewById(R.id.btn_cancel);
            AppCompatButton btnApply = dialog.findViewById(R.id.btn_apply);
            btnApply.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            AppCompatTextView messages = dialog.findViewById(R.id.messageid);
            messages.setText(districtName + " " + getResources().getString(R.string.showVillageCount));

            btnApply.setOnClickListener(v -> {
                validateAndSubmit(etVillage, dialog);
            });

            btnCancel.setOnClickListener(v -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: districtName, countsDb and s10CountText must all be set before
     * loadCounts, which reads them. progressDialog must exist before any UpdateVillageTask runs.
     * An exception skips the remaining setup, including the edit icon listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.village_projected_activity);

        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            progressDialog = new ProgressDialog(this);
            bindViews();
            districtName = PrefsHelper.getInstance(context).getString("district_name");
            countsDb = new S10DatabaseHelper(this);
            s10CountText = findViewById(R.id.showCountS10);

            loadCounts();

            editImage.setOnClickListener(v -> {
                showEditDialog();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The inner task keeps a reference to the activity for the dialogs, preferences and
     * loadCounts. The suppression silences the lint warning about that.
     */
    @SuppressLint("StaticFieldLeak")
    private class UpdateVillageTask extends AsyncTask<String, String, String> {

        /**
         * Saved in doInBackground so that onPostExecute can store the exact value that was sent.
         */
        private String villageCount;
        ApiClient jsonClient = new ApiClient();

        @Override
        protected String doInBackground(String... strings) {
            JSONObject json = null;
            try {
                // Arguments are read by position: the URL first, then the new count, as passed by
                // validateAndSubmit.
                String requestUrl = strings[0];
                villageCount = strings[1];
                String admindistid = PrefsHelper.getInstance(context).getString("admindistrictid");
                // Building Parameters
                List<NameValuePair> queryParams = new ArrayList<>();
                queryParams.add(new BasicNameValuePair("projected_villages", String.valueOf(villageCount)));
                queryParams.add(new BasicNameValuePair("distid", String.valueOf(admindistid)));

                // The count and the stored district id are sent as query parameters of a GET
                // request.
                json = jsonClient.sendRequest(requestUrl, "GET", queryParams);

                if (json != null) {
                    try {
                        // A response without a success key throws JSONException here, and the
                        // method ends with null.
                        String message = json.getString("success");
                        // Only a success value of "true", in any letter case, returns the JSON
                        // text. Every other response or failure returns null.
                        if (message.equalsIgnoreCase("true")) {
                            Log.d("OTP Response msg >>> ", "" + message);
                            return json.toString();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Null makes onPostExecute show the generic retry message.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null && !result.isEmpty()) {

                    if (isValidJson(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String success = json.getString("success");
                            if (success.equalsIgnoreCase("true")) {
                                // The preference is written before loadCounts, because loadCounts
                                // reads the target from preferences. In the other order the old
                                // value would be shown.
                                PrefsHelper.getInstance(DashBoardActivity.this).setString("projected_villages", villageCount);
                                loadCounts();
                                UiHelper.showToast(context, "गांव/महोला की संख्या सफलता पूर्वक अपडेट कर दि यी हे");
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } else {
                                Snackbar snackbar = Snackbar.make(mainLayout, json.getString("message"), Snackbar.LENGTH_LONG);
                                snackbar.setActionTextColor(Color.GREEN);
                                snackbar.show();
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(mainLayout, result, Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.GREEN);
                        snackbar.show();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } else {
                    // Reached for null or empty results. With the doInBackground above, this
                    // covers failed requests and every unsuccessful response.
                    Snackbar snackbar = Snackbar.make(mainLayout, "   " + "कृपया पुन: प्रयास करें" + "  ", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.GREEN);
                    snackbar.show();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.setMessage("कृपया प्रतीक्षा करें....");
                // The dialog is cancelable, so Back can hide it while the request keeps running.
                // onPostExecute checks isShowing before dismissing it.
                progressDialog.setCancelable(true);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
