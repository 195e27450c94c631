/*
 * Adds villages to, and deletes villages from, the chowki or police station named in the launching
 * intent. Adding runs from the add dialog, which splits the text on commas, to a confirm dialog.
 * When online, the names are posted to the server directly if the local village table reports
 * synced, or after a background sync task if not. When offline, they are inserted into the local
 * database. Deleting loads the current unit's non-deleted villages from the local database and
 * shows them in a searchable list; a confirmed tap deletes remotely (after a sync if needed) or
 * locally. The fields selectedNames, villages and alertDialog carry state between these dialogs
 * and tasks.
 */
package com.velrivia.chowki.admin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;

import com.velrivia.s10.R;
import com.velrivia.s10.adapter.AreaSpinnerAdapter;
import com.velrivia.s10.base.AppConstants;
import com.velrivia.s10.base.ApiClient;
import com.velrivia.s10.base.BaseActivity;
import com.velrivia.s10.base.RecordMapper;
import com.velrivia.s10.db.S10DatabaseHelper;
import com.velrivia.s10.model.VillageModel;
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
import org.json.JSONObject;

public class Add_Village extends BaseActivity {
    S10DatabaseHelper databaseHelper;
    Dialog villageDialog;
    ProgressDialog progressDialog = null;
    final Context context = this;
    /**
     * Keeps its default "0" when the intent supplies only a police station id. saveVillages stores
     * both ids, and setupDeleteButton compares them with AppConstants.zeroText to choose which
     * column to query.
     */
    String chowkiId = "0";
    String policeStationId = "0";
    String chowkiName = "";
    String policeStationName = "";
    AlertDialog alertDialog = null;
    /**
     * The comma-split names from the add dialog. It is the same array that showConfirmDialog trims
     * in place, and SyncUploadTask uploads this field once its sync succeeds.
     */
    String[] selectedNames = null;
    RecordMapper recordMapper;
    /**
     * Filled only by the delete button with non-deleted rows, sorted by name. The list dialog
     * shows it, and deleteVillage and deleteVillageRemote look entries up in it by index.
     */
    ArrayList<VillageModel> villages = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // Only closes the activity. onCreate also calls it when the intent carries neither name
        // extra.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_village);
        try {
            if (getSupportActionBar() != null)
                getSupportActionBar().hide();

            CrashReporter.getInstance().initialize(this);

            if (getIntent().getExtras() != null) {
                Bundle msg = getIntent().getExtras();
                // The chowki id takes precedence, and the police station id is read only when no
                // chowki id is present. At most one of the two ids therefore leaves its default.
                if (msg.getString("ChowkiId") != null) {
                    this.chowkiId = msg.getString("ChowkiId");
                } else if (msg.getString("PoliceStationId") != null) {
                    this.policeStationId = msg.getString("PoliceStationId");
                }

                if (msg.getString("ChowkiName") != null) {
                    this.chowkiName = msg.getString("ChowkiName");
                } else if (msg.getString("PoliceStationName") != null) {
                    this.policeStationName = msg.getString("PoliceStationName");
                } else {
                    // Calling finish() here does not stop onCreate, so the helpers and button
                    // listeners below are still set up.
                    onBackPressed();
                }
            }

            databaseHelper = new S10DatabaseHelper(this);
            recordMapper = new RecordMapper(this);


            progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle2);
            progressDialog.setIcon(R.drawable.ic_up_police);
            progressDialog.setIndeterminate(true);

            // The delete button is wired separately in setupDeleteButton, which does its database
            // query on each click rather than here.
            findViewById(R.id.add_village).setOnClickListener(view -> showAddVillageDialog());

            setupDeleteButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CALL FROM showConfirmDialog method
     */
    private void syncThenUpload(String[] villageNames) {
        try {
            // The task syncs in the background, and the upload itself happens in its onPostExecute
            // only when that sync reports success.
            new SyncUploadTask(villageNames).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * insert records in the local database.
     */
    private void saveVillages(String[] villageNames) {
        try {

            // The offline path is reached from the confirm dialog's OK handler, so the confirm
            // dialog is closed before any toasts appear.
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
            ArrayList<String> notInsertedNames = new ArrayList<>();
            ArrayList<String> insertedNames = new ArrayList<>();

            // Each name is checked against the non-deleted rows of the current chowki, so names
            // that repeat in one input are inserted only once. For input "a,a", the first "a" is
            // inserted and the second lands in notInsertedNames.
            for (String villageName : villageNames) {
                if (isVillageAbsent(villageName)) {
                    VillageModel villageModel = new VillageModel();
                    DateTimeHelper dt = DateTimeHelper.getInstance();
                    // A fresh id is generated for every inserted row, and it becomes the key that
                    // later local deletes use.
                    String vid = dt.generateFinalId(context);
                    villageModel.setVillageId(vid);
                    villageModel.setChowkiId(this.chowkiId);
                    villageModel.setPoliceId(this.policeStationId);
                    villageModel.setChowkiName(this.chowkiName);
                    villageModel.setPoliceStationName(this.policeStationName);
                    villageModel.setVillageName(villageName);
                    villageModel.setSync("true");
                    villageModel.setDeleted(false);
                    recordMapper.insertVillage(villageModel);
                    insertedNames.add(villageName);
                } else {
                    notInsertedNames.add(villageName);
                }
            }

            if (notInsertedNames.size() > 0) {
                // Example: ["Ram","Shyam"] is joined as "Ram , Shyam", and replacing the commas
                // gives "Ram \n Shyam", so each name sits on its own line above the appended
                // message.
                String str = TextUtils.join(" , ", notInsertedNames);
                str = str.replace(",", "\n") + "\n \u092f\u0939 \u0917\u093e\u0901\u0935/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u092a\u0939\u0932\u0947 \u0938\u0947 \u092e\u094c\u091c\u0942\u0926 \u0939\u0948";
                UiHelper.showToast(context, str);
            }

            if (insertedNames.size() > 0) {
                String str = TextUtils.join(" , ", insertedNames);
                str = str.replace(",", "\n") + "\n\u0917\u093e\u0901\u0935/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u0915\u094b \u0938\u092b\u0932\u0924\u093e\u092a\u0942\u0930\u094d\u0935\u0915 \u091c\u094b\u0921\u093c\u093e \u0917\u092f\u093e";
                UiHelper.showToast(context, str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * upload village to server
     *
     * @param villageNames : village names
     */

    private void uploadVillages(String[] villageNames) {
        try {
            // The names are sent as a JSON array together with both ids. Whichever id the intent
            // did not supply goes out as its default "0".
            JSONArray jDataArray = new JSONArray();
            for (String str : villageNames) {
                jDataArray.put(str);
            }

            // An empty array, from input such as ",", sends no request at all.
            if (jDataArray.length() > 0) {
                RequestParams params = new RequestParams();
                params.put("keyarray", jDataArray);
                params.put("chowkiid", this.chowkiId);
                params.put("policeid", this.policeStationId);

                String url = "https://portal.example/api/createVillage.php";
                AsyncHttpClient httpRequest = new AsyncHttpClient();
                // Both requests in this class authenticate with the app name and secret held by
                // ApiConfig.
                httpRequest.setBasicAuth(ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getSecret());
                // The request is asynchronous. The handler receives the activity and the array
                // that was sent, so any follow-up runs on the response rather than here.
                httpRequest.post(url, params, new AddVillageResponseHandler(this,jDataArray));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ask for confirmation, then delete the selected village
     * on the server when online, otherwise in the local database
     *
     * @param index : position of the selected village in the list
     */
    private void deleteVillage(int index) {
        try {
            // The size check only guards an empty list. The index comes from the tapped row in the
            // list dialog.
            if (villages.size() > 0) {
                VillageModel vm = villages.get(index);
                // Online, the user confirms first. If the local table reports synced, the delete
                // goes straight to the server; otherwise SyncDeleteTask syncs first and then
                // deletes.
                if (isNetworkConnected()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
                    builder.setMessage(greenText(vm.getVillageName()
                            + " \u0917\u093e\u0901\u0935/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u0915\u094b \u0939\u091f\u093e \u0926\u0947\u0902 "));
                    builder.setNegativeButton("\u0928\u0939\u0940\u0902", (dialogInterface, which) -> dialogInterface.cancel());
                    builder.setPositiveButton("\u0939\u093e\u0901", (dialogInterface, which) -> {
                        if (databaseHelper.isVillageSynced()) {
                            deleteVillageRemote(index);
                        } else {
                            syncThenDelete(index);
                        }
                    });
                    builder.show();
                } else if (!vm.isDeleted()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
                    builder.setMessage(greenText(vm.getVillageName()
                            + " \u0917\u093e\u0901\u0935/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u0915\u094b \u0939\u091f\u093e \u0926\u0947\u0902 "));
                    builder.setNegativeButton("\u0928\u0939\u0940\u0902", (dialogInterface, which) -> dialogInterface.cancel());
                    builder.setPositiveButton("\u0939\u093e\u0901", (dialogInterface, which) -> {
                        // A synced, undeleted row is removed outright. Any other row is only
                        // flagged deleted in the local database.
                        if (vm.isSynced() && !vm.isDeleted()) {
                            databaseHelper.deleteVillage(vm.getVillageId());
                        } else {
                            databaseHelper.markVillageDeleted(vm.getVillageId());
                        }
                        // Records that the village data changed locally, under the "village" key
                        // of SyncStatus.
                        SyncStatus.getInstance().setStatus(true, "village");
                        UiHelper.showToast(this,
                                "\u0917\u093e\u0901\u0935 \u0938\u092b\u0932\u0924\u093e\u092a\u0942\u0930\u094d\u0935\u0915 \u0939\u091f\u093e \u0926\u093f\u092f\u093e \u0917\u092f\u093e \u0939\u0948");
                    });
                    builder.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * remove village from server using web service
     *
     * @param index : position of the selected village in the list
     */

    private void deleteVillageRemote(int index) {
        try {
            VillageModel vm = villages.get(index);
            RequestParams params = new RequestParams();
            // Only the village id is posted, under the "keydelete" parameter, to the same endpoint
            // that the create request uses.
            params.put("keydelete", vm.getVillageId());

            String url = "https://portal.example/api/createVillage.php";
            AsyncHttpClient httpRequest = new AsyncHttpClient();
            httpRequest.setBasicAuth(ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getSecret());
            // The handler is given the model itself rather than the index, so its response
            // handling does not depend on the list afterwards.
            httpRequest.post(url, params, new RemoveVillageResponseHandler(this, vm));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * confirmation dialog for adding new village for current chowki
     *
     * @param villageNames :village names
     */
    private void showConfirmDialog(final String[] villageNames) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.settings_district_upload_confirm_dialog, null);
            builder.setView(view);
            builder.setIcon(R.drawable.ic_up_police);
            builder.setTitle(primaryText("\u0915\u094d\u092f\u093e \u0906\u092a \u0907\u0928 \u0917\u093e\u0901\u0935/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u0915\u094b \u091c\u094b\u0921\u093c\u0928\u093e \u091a\u093e\u0939\u0924\u0947 \u0939\u0948\u0902?"));

            StringBuilder nameList = new StringBuilder();
            final TextView tv = view.findViewById(R.id.show_districts);
            int counter = 1;
            // Names are trimmed in place. Because the caller passes selectedNames, the upload,
            // sync and save paths all see the trimmed names. For " Ram, Shyam ", the array becomes
            // ["Ram","Shyam"] and the list shows "1. Ram" and "2. Shyam".
            for (int i = 0; i < villageNames.length; ++i) {
                villageNames[i] = villageNames[i].trim();
                nameList.append(counter++);
                nameList.append(". ");
                nameList.append(villageNames[i]);
                nameList.append("\n");
            }
            tv.setText(nameList.toString());
            view.findViewById(R.id.ok).setOnClickListener(v -> {
                hideKeyboard(this);
                // This mirrors the delete flow: online, upload directly when the local table
                // reports synced, or sync first; offline, insert into the local database.
                if (isNetworkConnected()) {
                    try {
                        if (databaseHelper.isVillageSynced()) {
                            uploadVillages(villageNames);
                        } else {
                            syncThenUpload(villageNames);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    saveVillages(villageNames);
                }
                // alertDialog is assigned only after create() below, so this dismisses the dialog
                // that holds this OK button.
                if (alertDialog != null)
                    alertDialog.dismiss();
            });

            view.findViewById(R.id.cancel).setOnClickListener(v -> alertDialog.dismiss());

            // The list is empty only when the array has no entries, for example input "," or ",,,"
            // because split drops trailing empty strings. Input " " still yields one blank entry
            // and opens the dialog.
            if (nameList.toString().contentEquals("")) {
                if (alertDialog != null) {
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
                UiHelper.showToast(context, " \u0915\u0943\u092a\u092f\u093e \u092a\u094d\u0930\u0949\u092a\u0930 \u0917\u093e\u0902\u0935/\u092e\u0939\u094b\u0932\u093e  \u0926\u0930\u094d\u091c  \u0915\u0930\u0947!");

            } else {
                // The dialog is kept in the field so that the OK and cancel buttons, and
                // saveVillages, can dismiss it.
                alertDialog = builder.create();
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class SyncUploadTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog progressDialog;
        String[] villageNames;
        /**
         * Each task instance builds its own ApiClient.
         */
        ApiClient httpClient = new ApiClient();

        SyncUploadTask(String[] villageNames) {
            this.villageNames = villageNames;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This task uses its own progress dialog rather than the activity's field, and it
            // passes that dialog to importServerData.
            progressDialog = createSyncDialog();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... aurl) {
            List<NameValuePair> params = new ArrayList<>();
            // Local data and the district id are attached only when a non-empty "admindistrictid"
            // preference exists. Without it, the request is still posted, but with no parameters.
            String str = PrefsHelper.getInstance(context).getString("admindistrictid");
            DebugLog.log("OLD USER DISTRICT ID ", "" + str);
            if (str != null && !str.contentEquals("")) {
                JSONObject localData = DataSync.getInstance().collectLocalData(context);
                params.add(new BasicNameValuePair("jsonarray", localData.toString()));
                params.add(new BasicNameValuePair("distid", str));
            }

            // A blocking request, which is acceptable here only because doInBackground runs off
            // the main thread.
            JSONObject json = httpClient.sendRequest("https://portal.example/api/syncWithAdmin.php", "POST", params);
            // Success needs both a non-null response and a successful import. Short-circuiting
            // skips the import when the response is null.
            return (json != null && DataSync.getInstance().importServerData(progressDialog, Add_Village.this, json));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            if (result) {
                try {
                    // Uploads the selectedNames field, which holds the names the user confirmed,
                    // trimmed by showConfirmDialog.
                    uploadVillages(selectedNames);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // On a failed sync nothing is uploaded or saved, and the user only sees a message.
                UiHelper.showToast(context, "   \u0915\u0943\u092a\u092f\u093e \u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 \u0915\u0930\u0947\u0902  ");
            }
        }
    }

    /**
     * check already village exist or not
     */
    boolean isVillageAbsent(String villageName) {
        // quotes are doubled so the values cannot break the SQL condition
        return villageName != null && databaseHelper.isRecordAbsent("village", "village_name = '" + villageName.replace("'", "''") + "' and chowki_id = '" + String.valueOf(this.chowkiId).replace("'", "''") + "' and IsDeleted = 0");
    }


    /**
     * dialog for choose appropriate village that user want to delete
     */
    private void showVillageListDialog() {
        try {
            // A new dialog is built on each open and kept in the field so that every button and
            // the row-tap handler can dismiss it.
            villageDialog = new Dialog(context, R.style.DialogTheme);
            if (villageDialog.getWindow() != null)
                villageDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            villageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            villageDialog.setContentView(R.layout.dialog_village_recycler_view);
            villageDialog.setCancelable(true);
            villageDialog.setCanceledOnTouchOutside(false);

            villageDialog.show();
            RecyclerView recyclerView = villageDialog.findViewById(R.id.recycler_view);
            AppCompatEditText edtSearchText = villageDialog.findViewById(R.id.edt_search_text);
            AppCompatImageView clearText = villageDialog.findViewById(R.id.iv_clear_text);

            // The adapter receives villages, which setupDeleteButton has just refilled and sorted.
            AreaSpinnerAdapter adapter = new AreaSpinnerAdapter(context, villages);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            //  implement so that event fired when any item in list is clicked
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this.context, (view, position) -> {
                // The position is passed straight to deleteVillage as an index into villages. The
                // search is then cleared and the list closed, so the confirmation appears on its
                // own.
                deleteVillage(position);
                // performClick runs the clear listener below, which empties the search text and so
                // triggers the filter with an empty key.
                if (clearText != null)
                    clearText.performClick();
                if (villageDialog != null && villageDialog.isShowing())
                    villageDialog.dismiss();
            }));

            Button btnCancel = villageDialog.findViewById(R.id.btn_cancel);
            Button btnApply = villageDialog.findViewById(R.id.btn_apply);
            // The apply button is hidden, because a row tap alone starts the delete.
            btnApply.setVisibility(View.GONE);// no required for this list view
            btnApply.setOnClickListener(v -> {
                if (villageDialog != null && villageDialog.isShowing())
                    villageDialog.dismiss();
            });

            btnCancel.setOnClickListener(view -> {
                if (villageDialog != null && villageDialog.isShowing())
                    villageDialog.dismiss();
            });

            // Wires the search icon that shows and hides the search row.
            setupSearchToggle(villageDialog);

            // This listener is set after the row-tap handler is created. It is in place before any
            // tap can happen, because taps arrive only after this method returns.
            clearText.setOnClickListener(view -> edtSearchText.setText(""));


            edtSearchText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // empty
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Surrounding spaces are trimmed, so typing " ram " filters the same way
                        // as "ram".
                        String filterkey = s.toString().trim();
                        adapter.filter(filterkey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * dialog for add village to currents chowki
     */
    private void showAddVillageDialog() {
        try {
            // A new dialog is created for each click of the add button, so its text field always
            // starts empty.
            final Dialog dialog = new Dialog(context, R.style.DialogTheme);
            if (dialog.getWindow() != null)
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.settings_village_add_dialog_view);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            final AppCompatTextView error = dialog.findViewById(R.id.error);
            final AppCompatTextView tvTitle = dialog.findViewById(R.id.tv_dialog_title);
            final AppCompatEditText edt = dialog.findViewById(R.id.add_district_ev);
            error.setVisibility(View.GONE);
            tvTitle.setText(" \u0928\u090f \u0917\u093e\u0901\u0935/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u0915\u094b \u091c\u094b\u0921\u093c\u0947\u0902 ");
            dialog.show();

            dialog.findViewById(R.id.ok).setOnClickListener(view -> {
                // requireNonNull throws if getText returns null, and the catch block below then
                // only prints the exception.
                String villageName = Objects.requireNonNull(edt.getText()).toString();
                // Only a completely empty field shows the error. Whitespace-only input passes here
                // and is later trimmed to blank entries.
                if (villageName.isEmpty()) {
                    error.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE, so the error keeps its space and the layout does
                    // not shift.
                    error.setVisibility(View.INVISIBLE);
                    // Example: "Ram, Shyam" gives ["Ram"," Shyam"], and the leading space is
                    // trimmed later in showConfirmDialog.
                    selectedNames = villageName.split(",");
                    if (dialog.isShowing())
                        dialog.dismiss();

                    // The add dialog is dismissed first, so only the confirm dialog stays on
                    // screen.
                    showConfirmDialog(selectedNames);
                }
            });
            dialog.findViewById(R.id.cancel).setOnClickListener(view -> dialog.dismiss());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the search row by fading its alpha. The icon swaps at once, but the visibility
     * changes at the animation's edges.
     */
    private void setupSearchToggle(Dialog villageDialog) {
        try {

            LinearLayout searchLayout = villageDialog.findViewById(R.id.searchLayout);
            AppCompatImageView clickSearch = villageDialog.findViewById(R.id.clickShowSearch);
            clickSearch.setOnClickListener(v -> {
                if (searchLayout.getVisibility() == View.VISIBLE) {

                    // Fading out leaves the row visible until the animation ends, and only then
                    // removes it from the layout.
                    searchLayout.animate()
                            .alpha(0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    searchLayout.setVisibility(View.GONE);
                                }
                            });
                    clickSearch.setImageResource(R.drawable.ic_search_white);
                } else {
                    // Fading in makes the row visible when the animation starts, so the alpha
                    // change can be seen.
                    searchLayout.animate()
                            .alpha(1f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    searchLayout.setVisibility(View.VISIBLE);
                                }
                            });
                    clickSearch.setImageResource(R.drawable.ic_clear_white);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * load the villages of the current chowki or police station and
     * show them for deletion, otherwise show a message
     */
    private void setupDeleteButton() {
        try {
            // The query runs on every click, so the list reflects rows added or deleted since the
            // last click.
            findViewById(R.id.delete_village).setOnClickListener(view -> {

                Cursor res = null;
                // The chowki id is checked first. The police station query runs only when the
                // chowki id is null or equals AppConstants.zeroText.
                if (chowkiId != null && !chowkiId.contentEquals(AppConstants.zeroText)) {
                    res = databaseHelper.queryRows("village", "chowki_id='" + chowkiId.replace("'", "''") + "'");
                } else if (policeStationId != null && !policeStationId.contentEquals(AppConstants.zeroText)) {
                    res = databaseHelper.queryRows("village", "police_station_id='" + policeStationId.replace("'", "''") + "'");
                }

                if (res != null) {
                    if (res.getCount() > 0) {
                        // The list is cleared only when the query returned rows. Otherwise it
                        // keeps its previous contents, but it is not shown.
                        villages.clear();
                        if (res.moveToFirst()) {
                            do {
                                VillageModel vm = recordMapper.cursorToVillage(res);
                                // Rows flagged deleted are skipped, so a unit whose rows are all
                                // flagged deleted ends with an empty list and falls through to the
                                // message at the end.
                                if (!vm.isDeleted())
                                    villages.add(vm);
                            } while (res.moveToNext());

                        } else {
                            UiHelper.showToast(Add_Village.this, "\u0915\u094b\u0908 \u0917\u094d\u0930\u093e\u092e/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u0909\u092a\u0932\u092c\u094d\u0927 \u0928\u0939\u0940\u0902 \u0939\u0948! \u0915\u0943\u092a\u092f\u093e \u0917\u094d\u0930\u093e\u092e/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u091c\u094b\u0921\u093c\u0947\u0902");
                        }
                        res.close();
                        if (villages.size() > 0) {
                            // String.compareTo sorts by UTF-16 code units, so uppercase Latin
                            // names sort before lowercase ones.
                            Collections.sort(villages, (v1, v2) -> v1.getVillageName().compareTo(v2.getVillageName()));
                            showVillageListDialog();
                            // The early return skips the message below, and the cursor has already
                            // been closed.
                            return;
                        }
                    }
                    // The isClosed check keeps a cursor that was already closed above from being
                    // closed twice.
                    if (!res.isClosed()) res.close();
                }
                // Shown when no query ran, no rows matched, or every matching row was flagged
                // deleted.
                UiHelper.showToast(Add_Village.this, "\u0915\u094b\u0908 \u0917\u094d\u0930\u093e\u092e/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u0909\u092a\u0932\u092c\u094d\u0927 \u0928\u0939\u0940\u0902 \u0939\u0948! \u0915\u0943\u092a\u092f\u093e \u0917\u094d\u0930\u093e\u092e/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u091c\u094b\u0921\u093c\u0947\u0902");
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same sync exchange as SyncUploadTask, but on success it deletes the village at the
     * stored index instead of uploading.
     */
    @SuppressLint("StaticFieldLeak") public class SyncDeleteTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog progressDialog;
        ApiClient httpClient = new ApiClient();
        /**
         * An index into villages, kept until onPostExecute so the remote delete runs only after
         * the sync.
         */
        int villageIndex = 0;

        SyncDeleteTask(int index) {
            this.villageIndex = index;
        }

        @Override
        protected Boolean doInBackground(String... aurl) {

            List<NameValuePair> params = new ArrayList<>();
            String str = PrefsHelper.getInstance(context).getString("admindistrictid");
            DebugLog.log("OLD USER DISTRICT ID ", "" + str);
            if (str != null && !str.contentEquals("")) {
                JSONObject localData = DataSync.getInstance().collectLocalData(context);
                params.add(new BasicNameValuePair("jsonarray", localData.toString()));
                params.add(new BasicNameValuePair("distid", str));
            }

            JSONObject json = httpClient.sendRequest("https://portal.example/api/syncWithAdmin.php", "POST", params);
            // As in SyncUploadTask, success needs a non-null response and a successful import.
            return (json != null && DataSync.getInstance().importServerData(progressDialog, Add_Village.this, json));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = createSyncDialog();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            if (result) {
                // deleteVillageRemote looks the village up in villages again, using the index
                // captured when the task was created.
                deleteVillageRemote(villageIndex);
            } else {
                UiHelper.showToast(context, "   \u0915\u0943\u092a\u092f\u093e \u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 \u0915\u0930\u0947\u0902  ");
            }
        }
    }

    /**
     * Called from the online delete confirmation when the local table reports unsynced. The remote
     * delete then waits for the sync to finish.
     */
    void syncThenDelete(int index) {
        try {
            new SyncDeleteTask(index).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
