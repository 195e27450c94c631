/*
 * Lets an administrator add police stations to, and remove them from, the district whose id and
 * name are read from preferences when the activity starts. Adding goes from a form dialog to a
 * confirmation dialog. From there the station is sent straight to the server, sent after a full
 * sync, or stored in the local policestation table when offline. Removing starts from a searchable
 * list of the district's undeleted stations, held in the shared stations list. A tap leads to a
 * confirmation that deletes on the server, syncs first, or deletes or flags the row locally.
 * SyncStationTask tells the two flows apart by comparing its station with pendingStation by
 * reference.
 */
package com.velrivia.chowki.admin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;

import com.velrivia.s10.R;
import com.velrivia.s10.adapter.DistrictSpinnerAdapter;
import com.velrivia.s10.base.ApiClient;
import com.velrivia.s10.base.BaseActivity;
import com.velrivia.s10.base.RecordMapper;
import com.velrivia.s10.db.S10DatabaseHelper;
import com.velrivia.s10.model.PoliceStationModel;
import com.velrivia.s10.net.ApiConfig;
import com.velrivia.s10.utils.CrashReporter;
import com.velrivia.s10.utils.DataSync;
import com.velrivia.s10.utils.DateTimeHelper;
import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.PrefsHelper;
import com.velrivia.s10.utils.RecyclerTouchListener;
import com.velrivia.s10.utils.SyncStatus;
import com.velrivia.s10.utils.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPoliceStation extends BaseActivity {
    /**
     * Kept as a field so the confirm dialog's button listeners, which are built before the dialog
     * exists, can dismiss whichever instance showUploadConfirm last created.
     */
    AlertDialog alertDialog = null;
    /**
     * Assigned anew on each showStationListDialog call; the list's tap and cancel handlers read
     * this field to close the current instance.
     */
    Dialog stationListDialog;
    /**
     * Built in onCreate as an indeterminate dialog; SyncStationTask uses its own dialog from
     * createSyncDialog instead.
     */
    ProgressDialog progressDialog;
    /**
     * The field initializer captures the activity itself, which is then used for toasts,
     * preferences and dialogs.
     */
    Context context = this;
    /**
     * Both values are read from preferences in onCreate. districtId scopes every duplicate check,
     * list query and upload, and districtName is copied onto inserted rows.
     */
    String districtId;
    String districtName;
    RecordMapper policeStationStore;
    S10DatabaseHelper databaseHelper;
    /**
     * Filled and sorted by the delete button handler; the list adapter and showDeleteConfirm both
     * read it, and showDeleteConfirm indexes it by the tapped list position.
     */
    final ArrayList<PoliceStationModel> stations = new ArrayList<>();
    /**
     * Set only by the add form's OK handler. SyncStationTask compares its station to this
     * reference to decide whether to continue with an upload or a server delete after a sync.
     */
    private PoliceStationModel pendingStation;

    /**
     * Wires the search icon to fade the search row out or in, depending on its current visibility,
     * and swaps the icon between the search and clear images on each tap.
     */
    private void toggleSearchLayout(Dialog dialog) {
        try {
            LinearLayout searchLayout = dialog.findViewById(R.id.searchLayout);
            AppCompatImageView searchIcon = dialog.findViewById(R.id.clickShowSearch);
            searchIcon.setOnClickListener(v -> {
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    searchLayout.animate()
                            .alpha(0f)
                            .setListener(new HideAnimationListener(this, searchLayout));
                    searchIcon.setImageResource(R.drawable.ic_search_white);
                } else {
                    searchLayout.animate()
                            .alpha(1f)
                            .setListener(new ShowAnimationListener(this, searchLayout));
                    searchIcon.setImageResource(R.drawable.ic_clear_white);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the activity directly rather than passing the back press to the superclass.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Used by the offline add path. It re-checks that the name is absent, then stamps a generated
     * id, the current district and sync flag "true" before inserting. A duplicate or null name
     * inserts nothing.
     */
    private void insertSyncedStation(PoliceStationModel policeStationModel) {
        try {
            if (isStationAbsent(policeStationModel.getPoliceStationName())) {
                // The id comes from DateTimeHelper and replaces any id the model already carried.
                policeStationModel.setId(DateTimeHelper.getInstance().generateFinalId(context));
                policeStationModel.setDistrictId(this.districtId);
                policeStationModel.setDistrictName(this.districtName);
                policeStationModel.setSync("true");
                policeStationModel.setDeleted(false);
                policeStationStore.insertPoliceStation(policeStationModel);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a fresh model with the caller's id and sync flag "false". It is inserted only when no
     * undeleted station of that name exists in the district.
     */
    final void insertLocalStation(String policeStationId, String policeStationName, String policeStationNumber) {
        try {

            if (isStationAbsent(policeStationName)) {
                PoliceStationModel policeStationModel = new PoliceStationModel();
                policeStationModel.setId(policeStationId);
                policeStationModel.setDistrictId(districtId);
                policeStationModel.setDistrictName(districtName);
                policeStationModel.setSync("false");
                policeStationModel.setDeleted(false);
                policeStationModel.setPoliceStationName(policeStationName);
                policeStationModel.setPoliceStationNumber(policeStationNumber);
                policeStationStore.insertPoliceStation(policeStationModel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Confirms removal of the station at the given position in stations. Which path runs depends
     * on connectivity and on whether the local police station data is marked synced.
     */
    private void showDeleteConfirm(int position) {
        try {
            PoliceStationModel item = stations.get(position);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            builder.setTitle(greenText(String.format("%s थाने को हटा दें", item.getPoliceStationName())));

            builder.setNegativeButton("नहीं", (dialog, id) -> dialog.cancel());
            builder.setPositiveButton("हाँ", (dialog, id) -> {
                // Online and synced: delete on the server directly. Online but unsynced: run a
                // full sync first, which then calls deleteStationOnServer because the item is not
                // pendingStation; items already flagged deleted are skipped here. Offline: change
                // the local row only.
                if (isNetworkConnected()) {
                    if (databaseHelper.isPoliceStationSynced()) {
                        deleteStationOnServer(item);
                    } else {
                        if (!item.isDeleted()) {
                            runSyncTask(item);
                        }
                    }
                } else {
                    deleteStationLocally(item);
                }
            });

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a SyncStationTask for the item. What happens after the task completes decides the
     * next step, so the same entry point serves both adding and deleting.
     */
    private void runSyncTask(PoliceStationModel item) {
        try {
            new SyncStationTask(item).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A synced, undeleted row is removed outright; any other row is only flagged deleted. Either
     * way SyncStatus is set for policestation and a success toast is shown.
     */
    private void deleteStationLocally(PoliceStationModel item) {
        try {
            if (item.isSynced() && !item.isDeleted()) {
                databaseHelper.deletePoliceStation(item.getId());
            } else {
                databaseHelper.markPoliceStationDeleted(item.getId());
            }
            SyncStatus.getInstance().setStatus(true, "policestation");
            UiHelper.showToast(this, "थाना सफलतापूर्वक हटा दिया गया है");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the station id as keydelete to the same endpoint used for creation, with basic auth
     * from ApiConfig's app name and secret. PoliceStationDeleteHandler receives the response along
     * with the item.
     */
    private void deleteStationOnServer(PoliceStationModel item) {
        try {
            RequestParams params = new RequestParams();
            params.put("keydelete", item.getId());
            AsyncHttpClient client = new AsyncHttpClient();
            client.setBasicAuth(ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getSecret());
            client.post("https://api.example/api/createPolicestation.php", params, new PoliceStationDeleteHandler(this, item));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // True when no undeleted station with this name is stored for the district.
    private boolean isStationAbsent(String policeStationName) {
        // Starts false, so a null name counts as already present and callers skip the insert.
        boolean result = false;
        if (policeStationName != null) {
            // Single quotes in the name are doubled before it goes into the SQL text, so Shiv's
            // becomes Shiv''s. Rows with IsDeleted = 1 do not count as matches.
            String whereClause = "police_station_name = '" + policeStationName.replace("'", "''") + "' and districtid = '" + districtId + "' and IsDeleted = 0";
            result = databaseHelper.isRecordAbsent("policestation", whereClause);
        }
        return result;
    }

    /**
     * Offline add path. The two lists hold at most this one item and only choose which toast to
     * show: a name already present gives the duplicate message, otherwise the insert is attempted
     * and the success message is shown.
     */
    private void addStationLocally(PoliceStationModel item) {
        try {
            List<PoliceStationModel> nonSyncedNewItems = new ArrayList<>();
            List<PoliceStationModel> onlyUpdateRecords = new ArrayList<>();
            if (isStationAbsent(item.getPoliceStationName())) {
                insertSyncedStation(item);
                onlyUpdateRecords.add(item);
            } else {
                nonSyncedNewItems.add(item);
            }

            if (nonSyncedNewItems.size() > 0) {
                UiHelper.showToast(context, item.getPoliceStationName() + " यह थाना पहले से मौजूद है");
            }

            if (onlyUpdateRecords.size() > 0) {
                UiHelper.showToast(context, "थाना  को सफलतापूर्वक जोड़ा गया!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a full sync with the server before an add or delete when local data is not yet marked
     * synced. The result of importServerData decides whether the pending operation continues.
     */
    @SuppressLint("StaticFieldLeak")
    public class SyncStationTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog progressDialog;
        ApiClient httpClient = new ApiClient();
        PoliceStationModel station;

        SyncStationTask(PoliceStationModel station) {
            this.station = station;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = createSyncDialog();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<>();
            // The district id is read from preferences again here rather than taken from
            // districtId. When it is null or empty, no parameters are added and the request goes
            // out with an empty parameter list.
            String dist_id = PrefsHelper.getInstance(context).getString("admindistrictid");
            DebugLog.log("OLD USER DISTRICT ID ", dist_id + "");
            if (dist_id != null && !dist_id.contentEquals("")) {
                params.add(new BasicNameValuePair("jsonarray", DataSync.getInstance().collectLocalData(context).toString()));
                params.add(new BasicNameValuePair("distid", dist_id));
            }
            // Runs on the background thread. A null response leaves status false, which makes
            // onPostExecute show the retry toast.
            JSONObject jsonResponse = httpClient.sendRequest("https://api.example/api/syncWithAdmin.php", "POST", params);
            boolean status = false;
            if (jsonResponse != null) {
                // importServerData also receives this task's progress dialog and the activity.
                status = DataSync.getInstance().importServerData(progressDialog, AddPoliceStation.this, jsonResponse);
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result) {
                // This is an identity comparison. The object created by the add form goes to
                // uploadStation. Any other station, such as one picked from the delete list, goes
                // to deleteStationOnServer.
                if (station == pendingStation) uploadStation(station); else deleteStationOnServer(station);
            } else {
                UiHelper.showToast(context, "   कृपया पुन: प्रयास करें  ");
            }
        }
    }

    /**
     * Wraps the name and number in a one-element JSON array, sent as keyarray together with
     * dist_id. If building the object throws, the array stays empty and no request is sent.
     * PoliceStationAddHandler handles the reply.
     */
    private void uploadStation(PoliceStationModel item) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject mainObject = new JSONObject();
            try {
                mainObject.put("police_station_name", item.getPoliceStationName());
                mainObject.put("police_station_number", item.getPoliceStationNumber());
                jsonArray.put(mainObject);
            } catch (JSONException je) {
                je.printStackTrace();
            }
            if (jsonArray.length() > 0) {
                RequestParams params = new RequestParams();
                params.put("keyarray", jsonArray);
                params.put("dist_id", districtId);
                AsyncHttpClient client = new AsyncHttpClient();
                client.setBasicAuth(ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getSecret());
                client.post("https://api.example/api/createPolicestation.php", params, new PoliceStationAddHandler(this, item));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the name and number for a final confirmation. The dialog is kept in alertDialog so its
     * buttons can close it.
     */
    private void showUploadConfirm(PoliceStationModel item) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.settings_district_upload_confirm_dialog, null);
            AppCompatButton ok = view.findViewById(R.id.ok);
            builder.setIcon(R.drawable.ic_up_police);
            AppCompatButton cancel = view.findViewById(R.id.cancel);

            builder.setView(view);
            builder.setTitle(primaryText("क्या आप इन थानों को जोड़ना चाहते हैं?"));
            AppCompatTextView stationNameText = view.findViewById(R.id.show_districts);
            AppCompatTextView stationNumberText = view.findViewById(R.id.show_districtsNumber);
            stationNameText.setText(item.getPoliceStationName());
            stationNumberText.setVisibility(View.VISIBLE);
            stationNumberText.setText(item.getPoliceStationNumber());

            // OK follows the same rules as the delete flow: online and synced uploads directly,
            // online and unsynced syncs first, and offline stores the station locally.
            ok.setOnClickListener(v -> {
                if (isNetworkConnected()) {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    if (databaseHelper.isPoliceStationSynced()) {
                        uploadStation(item);
                    } else {
                        runSyncTask(item);
                    }
                } else {
                    addStationLocally(item);
                }
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            });
            cancel.setOnClickListener(v -> {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            });

            // An empty name shows a toast instead of opening the dialog.
            if (item.getPoliceStationName().contentEquals("")) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                UiHelper.showToast(context, " कृपया प्रॉपर थाना दर्ज  करे!");
            } else {
                alertDialog = builder.create();
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects a name and an optional number. On valid input it stores a new model in
     * pendingStation, hands it to showUploadConfirm and closes itself.
     */
    private void showAddStationDialog() {
        try {
            final Dialog dialog = new Dialog(context, R.style.DialogTheme);
            if (dialog.getWindow() != null)
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.settings_police_station_add_dialog_view);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

            final AppCompatTextView dialogTitle = dialog.findViewById(R.id.tv_dialog_title);
            final AppCompatTextView error = dialog.findViewById(R.id.error);
            final AppCompatEditText add_station_ev = dialog.findViewById(R.id.add_district_ev);
            final AppCompatEditText add_station_number = dialog.findViewById(R.id.add_district_number);

            error.setVisibility(View.GONE);
            dialogTitle.setText(" नए थाना को जोड़ें ");

            ((Button) dialog.findViewById(R.id.ok)).setOnClickListener(view -> {
                if (add_station_ev == null) {
                    return;
                }
                if (add_station_number == null) {
                    return;
                }
                String policeStationNumber = add_station_number.getEditableText().toString();
                // The number may be left blank. When given, it must be 6 to 13 characters long, so
                // 12345 (5 characters) is rejected with a field error and 1234567 (7 characters)
                // passes.
                if (policeStationNumber.length() > 0) {
                    if ((policeStationNumber.length() < 6) || (policeStationNumber.length() > 13)) {
                        add_station_number.setError("कृपया  मान्य नंबर  दर्ज़ करे! न्यूनतम 6 आंक तथा ज्यादा से ज्यादा 13 नंबर दर्ज़ करे!");
                        return;
                    }
                }

                String policeStationName = Objects.requireNonNull(add_station_ev.getText()).toString();
                // An empty name shows the error label and a field error, and the dialog stays
                // open.
                if (policeStationName.isEmpty()) {
                    error.setVisibility(View.VISIBLE);
                    add_station_ev.setError("कृपया नाम दर्ज करें !");
                } else {
                    add_station_number.setError(null);
                    add_station_number.requestFocus();
                    error.setVisibility(View.INVISIBLE);

                    // A new object is created each time, so SyncStationTask's reference check
                    // matches only this latest entry.
                    pendingStation = new PoliceStationModel();
                    pendingStation.setPoliceStationName(policeStationName);
                    pendingStation.setPoliceStationNumber(policeStationNumber);
                    showUploadConfirm(pendingStation);
                    // The form closes after the confirm dialog is requested, so cancelling the
                    // confirm does not return to this form.
                    if (dialog.isShowing()) dialog.dismiss();
                }
            });

            dialog.findViewById(R.id.cancel).setOnClickListener(v -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
            if (!dialog.isShowing()) dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows stations in a list with a search box. The dialog is shown before its views are looked
     * up and wired.
     */
    private void showStationListDialog() {
        try {
            stationListDialog = new Dialog(context, R.style.DialogTheme);
            if (stationListDialog.getWindow() != null)
                stationListDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            stationListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            stationListDialog.setContentView(R.layout.dialog_thana_recycler_view);
            stationListDialog.setCancelable(true);
            stationListDialog.setCanceledOnTouchOutside(false);
            stationListDialog.show();

            RecyclerView recyclerView = stationListDialog.findViewById(R.id.recycler_view);
            AppCompatEditText editText = stationListDialog.findViewById(R.id.edt_search_text);
            AppCompatImageView clearText = stationListDialog.findViewById(R.id.iv_clear_text);
            DistrictSpinnerAdapter adapter = new DistrictSpinnerAdapter(context, stations);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // A tap opens the delete confirmation for that position, then clears the search text
            // and closes the list.
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, (view, position) -> {
                showDeleteConfirm(position);
                if (clearText != null) clearText.performClick();
                if (stationListDialog != null && stationListDialog.isShowing()) {
                    stationListDialog.dismiss();
                }
            }));

            AppCompatButton cancel = stationListDialog.findViewById(R.id.btn_cancel);
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(v -> {
                if (clearText != null) clearText.performClick();
                if (stationListDialog != null && stationListDialog.isShowing()) {
                    stationListDialog.dismiss();
                }
            });

            toggleSearchLayout(stationListDialog);

            // Clearing the text through this icon also triggers SearchTextWatcher, which was given
            // the adapter and the icon.
            clearText.setOnClickListener(v -> editText.setText(""));
            editText.addTextChangedListener(new SearchTextWatcher(this, adapter, clearText));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up database access, the progress dialog and the district from preferences, then wires
     * the add and delete buttons. Everything after setContentView sits in one try block, so a
     * failure there leaves the later steps unwired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_police_station);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            CrashReporter.getInstance().initialize(this);

            databaseHelper = new S10DatabaseHelper(this);
            policeStationStore = new RecordMapper(this);

            progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle2);
            progressDialog.setIcon(R.drawable.ic_up_police);
            progressDialog.setIndeterminate(true);

            districtId = PrefsHelper.getInstance(context).getString("admindistrictid");
            districtName = PrefsHelper.getInstance(context).getString("district_name");

            findViewById(R.id.add_police_station).setOnClickListener(view -> showAddStationDialog());

            findViewById(R.id.delete_police_station).setOnClickListener(view -> {
                // Loads every row for the district, drops those flagged deleted and sorts the rest
                // by name with String.compareTo. That comparison puts uppercase Latin letters
                // before lowercase ones. An empty result shows a toast instead of the list.
                Cursor cursor = databaseHelper.queryRows("policestation", "districtid='" + districtId + "'");
                if (cursor != null && cursor.getCount() > 0) {
                    stations.clear();
                    if (cursor.moveToFirst()) {
                        do {
                            PoliceStationModel station = policeStationStore.cursorToPoliceStation(cursor);
                            if (!station.isDeleted()) {
                                stations.add(station);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    if (stations.size() > 0) {
                        Collections.sort(stations, (currentStation, nextStation) -> currentStation.getPoliceStationName().compareTo(nextStation.getPoliceStationName()));
                        showStationListDialog();
                        return;
                    }
                }
                // Reached when the cursor was empty or every row was flagged deleted. It closes
                // the cursor if the earlier branch did not.
                if (cursor != null && !cursor.isClosed()) cursor.close();
                UiHelper.showToast(context, "कोई थाना उपलब्ध नहीं है कृपया थाना जोड़ें");
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
