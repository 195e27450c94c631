/*
 * Lets a user add and remove chowki records for one police station, whose id and name arrive as
 * intent extras. Names typed as a comma-separated list are confirmed, then posted to the server,
 * posted after a full sync with the admin server, or written straight to the local database when
 * there is no network. Deletion follows the same three paths for a single record picked from a
 * searchable list of the station's non-deleted rows. The chowkiNames array and the chowkis list
 * are shared state: the add dialog must fill chowkiNames before the upload, sync or local-save
 * paths read it, and showDeleteDialog refills chowkis before the list dialog's adapter shows it.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;

import com.velrivia.s10.R;
import com.velrivia.s10.adapter.ChowkiAdapter;
import com.velrivia.s10.base.ApiClient;
import com.velrivia.s10.base.BaseActivity;
import com.velrivia.s10.base.RecordMapper;
import com.velrivia.s10.db.S10DatabaseHelper;
import com.velrivia.s10.model.ChowkiModel;
import com.velrivia.s10.net.ApiConfig;
import com.velrivia.s10.utils.DataSync;
import com.velrivia.s10.utils.DateTimeHelper;
import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.PrefsHelper;
import com.velrivia.s10.utils.RecyclerTouchListener;
import com.velrivia.s10.utils.SyncStatus;
import com.velrivia.s10.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Add_Chowki extends BaseActivity {

    /**
     * Created in onCreate; answers the synced-or-not question that picks the online path, and runs
     * the existence checks, queries and deletes.
     */
    S10DatabaseHelper dbHelper;
    /**
     * Created in onCreate; inserts new rows and turns cursor rows into ChowkiModel objects.
     */
    RecordMapper chowkiRepository;
    /**
     * Both come from the intent extras; the id scopes every query and upload, and both are stored
     * on locally saved rows.
     */
    String policeStationId, policeStationName;
    Dialog chowkiDialog;
    ProgressDialog progressDialog;

    /**
     * Holds the activity itself, passed wherever a Context is needed, including from inside the
     * inner task classes.
     */
    Context context = this;
    /**
     * The add-confirmation dialog; kept as a field so the ok and cancel listeners built before it
     * exists can dismiss it later.
     */
    AlertDialog alertDialog = null;
    /**
     * Set by the add dialog's split on commas and trimmed in place by showConfirmAddDialog; read
     * later by addChowkisLocal and uploadChowkis, including after the async sync finishes.
     */
    String[] chowkiNames = null;
    /**
     * Filled by showDeleteDialog and handed to the list dialog's adapter; tap positions index into
     * this same list.
     */
    ArrayList<ChowkiModel> chowkis = new ArrayList<>();

    /**
     * Toggles the list dialog's search bar by its current visibility: when visible it fades to
     * alpha 0 and shows the search icon, otherwise it fades to alpha 1 and shows the clear icon.
     * The method never sets visibility itself; it only starts the fade and attaches the listener.
     */
    private void setupSearchToggle(final Dialog dialog) {
        try {
            final LinearLayout searchLayout = dialog.findViewById(R.id.searchLayout);
            final AppCompatImageView clickShowSearch = dialog.findViewById(R.id.clickShowSearch);
            clickShowSearch.setOnClickListener(v -> {
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    searchLayout.animate().alpha(0.0f)
                            .setListener(new ChowkiCollapseListener(this, searchLayout));
                    clickShowSearch.setImageResource(R.drawable.ic_search_white);
                } else {
                    searchLayout.animate().alpha(1.0f)
                            .setListener(new ChowkiExpandListener(this, searchLayout));
                    clickShowSearch.setImageResource(R.drawable.ic_clear_white);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Used when online but the local store has not yet synced; the task syncs first and only then
     * deletes on the server.
     */
    private void syncAndDelete(ChowkiModel cModel) {
        try {
            new SyncAndDeleteTask(cModel).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the numbered list of entered names for confirmation, and on ok picks the save path:
     * online and synced uploads directly, online and unsynced syncs first, offline saves locally.
     */
    private void showConfirmAddDialog(String[] enteredNames) {
        try {

            View viewAlert;
            Button cancel, ok;

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Add_Chowki.this, R.style.MyAlertDialogMaterialStyle);
            viewAlert = Add_Chowki.this.getLayoutInflater().inflate(R.layout.settings_district_upload_confirm_dialog, null);
            ok = viewAlert.findViewById(R.id.ok);
            cancel = viewAlert.findViewById(R.id.cancel);

            alertBuilder.setView(viewAlert);
            alertBuilder.setIcon(R.drawable.ic_up_police);
            alertBuilder.setTitle(primaryText("\u0915\u094d\u092f\u093e \u0906\u092a \u0907\u0928 \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u0915\u094b \u091c\u094b\u0921\u093c\u0928\u093e \u091a\u093e\u0939\u0924\u0947 \u0939\u0948\u0902?"));

            AppCompatTextView chowkiListText = viewAlert.findViewById(R.id.show_districts);
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < enteredNames.length; i++) {
                // Trims in place; since this is the same array as chowkiNames, the trimmed names
                // are what later get saved or uploaded. For example, input "A, B" splits to ["A",
                // " B"], becomes ["A", "B"], and is shown as "1. A" and "2. B" on separate lines.
                enteredNames[i] = enteredNames[i].trim();
                result.append(i + 1);
                result.append(". ").append(enteredNames[i]).append("\n");
            }
            chowkiListText.setText(result.toString());

            // Dismisses first so the confirmation is gone before any sync progress dialog or
            // network work starts.
            ok.setOnClickListener(v -> {
                try {
                    alertDialog.dismiss();
                    if (isNetworkConnected()) {
                        if (dbHelper.isChowkiSynced()) {
                            uploadChowkis();
                        } else {
                            syncWithAdmin();
                        }
                    } else {
                        addChowkisLocal();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            cancel.setOnClickListener(v -> alertDialog.dismiss());
            // When the built list comes out empty, any confirmation already showing is closed and
            // a toast is shown instead of a new dialog.
            if (result.toString().contentEquals("")) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                UiHelper.showToast(context, " \u0915\u0943\u092a\u092f\u093e \u092a\u094d\u0930\u0949\u092a\u0930 \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u0926\u0930\u094d\u091c  \u0915\u0930\u0947!");
            } else {
                alertDialog = alertBuilder.create();
                alertDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for a yes/no confirmation, then deletes by one of three paths chosen the same way as
     * adding: online and synced goes straight to the server, online and unsynced syncs first,
     * offline deletes locally.
     */
    private void confirmDelete(final ChowkiModel cModel) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            builder.setMessage(greenText(cModel.getChowkiName() + " \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u0915\u094b \u0939\u091f\u093e \u0926\u0947\u0902 "));
            builder.setNegativeButton("\u0928\u0939\u0940\u0902", (dialog, which) -> dialog.cancel());
            builder.setPositiveButton("\u0939\u093e\u0901", (dialog, which) -> {
                if (isNetworkConnected()) {
                    if (dbHelper.isChowkiSynced()) {
                        deleteChowkiRemote(cModel);
                    } else {
                        // In the unsynced online case, a record already marked deleted is skipped,
                        // so no sync starts for it.
                        if (!cModel.isDeleted()) {
                            syncAndDelete(cModel);
                        }
                    }
                } else {
                    deleteChowkiLocal(cModel);
                }
            });
            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A record that is synced and not yet deleted is removed from the database; any other record
     * is only flagged deleted.
     */
    private void deleteChowkiLocal(ChowkiModel cModel) {
        try {
            if (cModel.isSynced() && !cModel.isDeleted())
                dbHelper.deleteChowki(cModel.getChowkiId());
            else
                dbHelper.markChowkiDeleted(cModel.getChowkiId());
            // Flags the chowki data as changed for the sync status, then reports success.
            SyncStatus.getInstance().setStatus(true, "chowki");
            UiHelper.showToast(this, "\u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u0938\u092b\u0932\u0924\u093e\u092a\u0942\u0930\u094d\u0935\u0915 \u0939\u091f\u093e \u0926\u093f\u092f\u093e \u0917\u092f\u093e \u0939\u0948!");

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Posts the record id under keydelete with basic auth from ApiConfig; RemoveChowkiHandler
     * receives the response along with the model.
     */
    private void deleteChowkiRemote(ChowkiModel cModel) {
        try {
            final RequestParams params = new RequestParams();
            params.put("keydelete", cModel.getChowkiId());
            final AsyncHttpClient request = new AsyncHttpClient();
            request.setBasicAuth(ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getSecret());
            request.post("https://api.example/api/createChowki.php", params, new RemoveChowkiHandler(this, cModel));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a new row for one name under the current police station and inserts it through the
     * repository. Failures are printed and swallowed, so the caller gets no signal.
     */
    private void saveChowki(String record) {
        try {
            final ChowkiModel cModel = new ChowkiModel();
            // The id comes from DateTimeHelper rather than from the server, since this row is
            // created offline.
            cModel.setChowkiId(DateTimeHelper.getInstance().generateFinalId(context));
            cModel.setChowkiName(record);
            cModel.setDeleted(false);
            cModel.setSync("true");
            cModel.setPoliceStationId(policeStationId);
            cModel.setPoliceStationName(policeStationName);
            chowkiRepository.insertChowki(cModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // true when no active chowki with this name exists for the police station
    final boolean isChowkiAbsent(String chowkiName) {
        // Single quotes in the name are doubled before building the SQL condition, so "Ram's" is
        // matched as 'Ram''s'. A null name returns false, so it counts as existing.
        return chowkiName != null && dbHelper.isRecordAbsent("chowki", "chowki_name = '" + chowkiName.replace("'", "''") + "' and police_station_id = '" + quoteLiteral(policeStationId) + "' and IsDeleted = 0");
    }

    /**
     * Doubles single quotes for use inside a SQL string literal; String.valueOf turns a null id
     * into the text "null" rather than throwing.
     */
    private static String quoteLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Starts the full sync; after a successful sync, its onPostExecute calls uploadChowkis.
     */
    private void syncWithAdmin() {
        try {
            new SyncWithAdminTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves each name with no active duplicate for this station and collects the rest, then shows
     * one toast for existing names and one for added names. Names are checked one at a time after
     * each insert, so a name typed twice is saved once and reported as existing the second time.
     */
    private void addChowkisLocal() {
        try {
            ArrayList<String> existingNames = new ArrayList<>();
            ArrayList<String> addedNames = new ArrayList<>();
            for (String str : chowkiNames) {
                if (isChowkiAbsent(str)) {
                    saveChowki(str);
                    addedNames.add(str);
                } else {
                    existingNames.add(str);
                }
            }
            if (existingNames.size() > 0) {
                // Joining with " , " and then turning commas into line breaks puts one name per
                // line; ["X", "Y"] becomes "X \n Y".
                String list = TextUtils.join(" , ", existingNames);
                list = list.replace(",", "\n");
                UiHelper.showToast(context, list + "\n" + "\u092f\u0939 \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u092a\u0939\u0932\u0947 \u0938\u0947 \u092e\u094c\u091c\u0942\u0926 \u0939\u0948");
            }
            if (addedNames.size() > 0) {
                String list = TextUtils.join(" , ", addedNames);
                list = list.replace(",", "\n");
                UiHelper.showToast(context, list + "\n" + " \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u0915\u094b \u0938\u092b\u0932\u0924\u093e\u092a\u0942\u0930\u094d\u0935\u0915 \u091c\u094b\u0921\u093c\u093e \u0917\u092f\u093e");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends every entered name as one JSON array under keyarray, together with policestationid,
     * using basic auth from ApiConfig. ChowkiAddHandler handles the reply.
     */
    private void uploadChowkis() {
        try {
            JSONArray array = new JSONArray();
            for (String str : chowkiNames) {
                array.put(str);
            }
            final RequestParams params = new RequestParams();
            params.put("keyarray", array);
            params.put("policestationid", policeStationId);

            Log.d("TAG", "sending:" + array + " " + policeStationId);
            final AsyncHttpClient request = new AsyncHttpClient();
            request.setBasicAuth(ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getSecret());
            request.post("https://api.example/api/createChowki.php", params, new ChowkiAddHandler(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the entry dialog: an empty field shows the error text, and anything else is split on
     * commas into chowkiNames and passed to the confirmation dialog.
     */
    private void showAddDialog() {
        try {
            final Dialog addChowkiDialog = new Dialog(context, R.style.DialogTheme);
            if (addChowkiDialog.getWindow() != null) {
                addChowkiDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            }
            addChowkiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            addChowkiDialog.setContentView(R.layout.settings_chowki_add_dialog_view);
            addChowkiDialog.setCancelable(true);
            // Back may close the dialog, but a touch outside it does not.
            addChowkiDialog.setCanceledOnTouchOutside(false);

            final TextView tv_error = addChowkiDialog.findViewById(R.id.error);
            Button add = addChowkiDialog.findViewById(R.id.ok);
            Button cancel = addChowkiDialog.findViewById(R.id.cancel);
            tv_error.setVisibility(View.GONE);
            TextView title = addChowkiDialog.findViewById(R.id.tv_dialog_title);
            title.setText(" \u0928\u090f \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u091c\u094b\u095c\u0947\u0902 ");
            final AppCompatEditText chowkiInput = addChowkiDialog.findViewById(R.id.add_district_ev);

            addChowkiDialog.show();

            add.setOnClickListener(v -> {
                BaseActivity.hideKeyboard(this);
                // requireNonNull throws if the field's Editable is null, rather than passing null
                // on.
                String enteredNames = Objects.requireNonNull(chowkiInput.getText()).toString();
                if (enteredNames.isEmpty()) {
                    tv_error.setVisibility(TextView.VISIBLE);
                } else {
                    tv_error.setVisibility(TextView.INVISIBLE);
                    chowkiNames = enteredNames.split(",");
                    showConfirmAddDialog(chowkiNames);
                    // The entry dialog is closed only after the confirmation has been built, so
                    // the confirmation is not lost if it fails.
                    if (addChowkiDialog.isShowing())
                        addChowkiDialog.dismiss();
                }
            });

            cancel.setOnClickListener(v -> {
                if (addChowkiDialog.isShowing())
                    addChowkiDialog.dismiss();
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads this station's rows, skips those flagged deleted, and opens the list dialog only when
     * at least one remains.
     */
    private void showDeleteDialog() {
        try {
            final Cursor cursor = dbHelper.queryRows("chowki", "police_station_id='" + quoteLiteral(policeStationId) + "'");
            chowkis.clear();
            if (cursor.moveToFirst()) {
                do {
                    final ChowkiModel cModel = chowkiRepository.cursorToChowki(cursor);
                    // continue in a do-while still runs the moveToNext condition, so a deleted row
                    // is skipped without ending the loop.
                    if (cModel.isDeleted()) continue;
                    chowkis.add(cModel);
                } while (cursor.moveToNext());
            } else {
                UiHelper.showToast(this, "\u0915\u094b\u0908 \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u0909\u092a\u0932\u092c\u094d\u0927 \u0928\u0939\u0940\u0902 \u0939\u0948 \u0915\u0943\u092a\u092f\u093e \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u091c\u094b\u0921\u093c\u0947\u0902");
            }
            cursor.close();
            // This second check also covers a station whose rows all exist but are all flagged
            // deleted.
            if (chowkis.size() > 0) showChowkiList();
            else {
                UiHelper.showToast(this, "\u0915\u094b\u0908 \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u0909\u092a\u0932\u092c\u094d\u0927 \u0928\u0939\u0940\u0902 \u0939\u0948 \u0915\u0943\u092a\u092f\u093e \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u091c\u094b\u0921\u093c\u0947\u0902");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the activity directly with finish instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Reads the police station extras, then creates the database helpers and progress dialog and
     * wires the add and delete buttons.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_chowki);
        try {
            final View addChowki;
            final View deleteChowki;

            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            //getting data from intent
            if (getIntent().getExtras() != null) {
                // When the intent has no extras at all, none of these checks run and both fields
                // stay null.
                Bundle bundle = getIntent().getExtras();
                if (bundle.containsKey("PoliceStationId")) {
                    policeStationId = bundle.getString("PoliceStationId");
                    // onBackPressed here only calls finish, which does not return from onCreate,
                    // so the rest of setup still runs before the activity closes.
                    if (policeStationId == null || policeStationId.contentEquals(""))
                        onBackPressed();
                } else {
                    onBackPressed();
                }
                if (bundle.containsKey("PoliceStationName")) {
                    policeStationName = bundle.getString("PoliceStationName");
                    if (policeStationName == null || policeStationName.contentEquals(""))
                        onBackPressed();
                } else {
                    onBackPressed();
                }
            }

            chowkiRepository = new RecordMapper(this);
            dbHelper = new S10DatabaseHelper(this);
            progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle2);
            progressDialog.setIcon(R.drawable.ic_up_police);
            progressDialog.setIndeterminate(true);

            addChowki = findViewById(R.id.add_chowki);
            deleteChowki = findViewById(R.id.delete_chowki);
            //setting onclick listeners
            addChowki.setOnClickListener(v -> showAddDialog());

            deleteChowki.setOnClickListener(v -> showDeleteDialog());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the station's chowkis in a searchable list; tapping a row starts the delete
     * confirmation, clears the search text and closes this dialog.
     */
    private void showChowkiList() {
        try {

            chowkiDialog = new Dialog(context, R.style.DialogTheme);
            if (chowkiDialog.getWindow() != null) {
                chowkiDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            }
            chowkiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            chowkiDialog.setContentView(R.layout.dialog_chowki_recycler_view);
            chowkiDialog.setCancelable(true);
            chowkiDialog.setCanceledOnTouchOutside(false);
            chowkiDialog.show();
            //declaring components
            final RecyclerView recyclerView = chowkiDialog.findViewById(R.id.recycler_view);
            final AppCompatEditText edtText = chowkiDialog.findViewById(R.id.edt_search_text);
            final AppCompatImageView clear = chowkiDialog.findViewById(R.id.iv_clear_text);
            final ChowkiAdapter chowkiAdapter = new ChowkiAdapter(context, chowkis);
            final Button cancel, ok;

            //setting recycler View
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(chowkiAdapter);
            chowkiAdapter.notifyDataSetChanged();
            // The tap position indexes chowkis directly.
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context,
                    (view, position) -> {
                        final ChowkiModel delModel = chowkis.get(position);
                        confirmDelete(delModel);

                        if (clear != null) {
                            clear.performClick();
                        }
                        if (chowkiDialog != null && chowkiDialog.isShowing()) {
                            chowkiDialog.dismiss();
                        }
                    }));

            //setting buttons
            cancel = chowkiDialog.findViewById(R.id.btn_cancel);
            ok = chowkiDialog.findViewById(R.id.btn_apply);
            // Only cancel stays visible; both buttons would just dismiss the dialog.
            ok.setVisibility(View.GONE);

            ok.setOnClickListener(v -> {
                if (chowkiDialog != null && chowkiDialog.isShowing()) {
                    chowkiDialog.dismiss();
                }

            });
            cancel.setOnClickListener(v -> {
                if (chowkiDialog != null && chowkiDialog.isShowing()) {
                    chowkiDialog.dismiss();
                }

            });

            //setting search toggle
            setupSearchToggle(chowkiDialog);

            //setting search text cancel icon
            clear.setOnClickListener(v -> edtText.setText(""));

            // ClearIconWatcher gets the adapter and the clear icon, so typing in the search field
            // is handled outside this activity.
            edtText.addTextChangedListener(new ClearIconWatcher(this, chowkiAdapter, clear));


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Syncs the local store with the admin server on a background thread, then deletes the chosen
     * record on the server if the sync worked.
     */
    @SuppressLint("StaticFieldLeak")
    public class SyncAndDeleteTask extends AsyncTask<String, Integer, Boolean> {

        ApiClient jsonParser = new ApiClient();
        /**
         * Shadows the activity's progressDialog; it is set in onPreExecute before doInBackground
         * runs and is passed to importServerData.
         */
        private ProgressDialog progressDialog;
        ChowkiModel chowki;

        SyncAndDeleteTask(ChowkiModel chowki) {
            this.chowki = chowki;
        }

        /**
         * Reads admindistrictid from preferences; only when it is non-null and non-empty are the
         * collected local data (as jsonarray) and the district id (as distid) sent, otherwise the
         * request goes out with no params. Returns true only when a response arrives and
         * importServerData accepts it.
         */
        @Override
        protected Boolean doInBackground(String... aurl) {
            List<NameValuePair> params = new ArrayList<>();

            PrefsHelper preference = PrefsHelper.getInstance(Add_Chowki.this.context);
            String distCode = preference.getString("admindistrictid");
            DebugLog.log("OLD USER DISTRICT ID ", distCode + "");
            if (distCode != null && !distCode.contentEquals("")) {
                //collecting local data
                JSONObject dataObject = DataSync.getInstance().collectLocalData(Add_Chowki.this.context);

                //adding params
                params.add(new BasicNameValuePair("jsonarray", dataObject.toString()));
                params.add(new BasicNameValuePair("distid", distCode));
            }
            //getting response from server
            JSONObject jsonObject = jsonParser.sendRequest("https://api.example/api/syncWithAdmin.php", "POST", params);

            //importing the response
            return jsonObject != null && DataSync.getInstance().importServerData(progressDialog, Add_Chowki.this, jsonObject);
        }

        /**
         * Runs on the UI thread: closes the progress dialog, then deletes on the server on success
         * or asks the user to retry.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
            if (result) {
                deleteChowkiRemote(chowki);
            } else {
                UiHelper.showToast(Add_Chowki.this.context, "   \u0915\u0943\u092a\u092f\u093e \u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 \u0915\u0930\u0947\u0902  ");
            }

        }


        /**
         * Creates and shows the sync dialog on the UI thread before the background work starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = Add_Chowki.this.createSyncDialog();
            progressDialog.show();
        }
    }

    /**
     * Same sync as SyncAndDeleteTask, but on success it uploads the pending chowkiNames instead of
     * deleting.
     */
    @SuppressLint("StaticFieldLeak")
    public class SyncWithAdminTask extends AsyncTask<String, Integer, Boolean> {

        final ApiClient jsonParser = new ApiClient();
        private ProgressDialog progressDialog;

        /**
         * Sends local data and district id only when admindistrictid is set; the result is true
         * only for a non-null response that importServerData accepts.
         */
        @Override
        protected Boolean doInBackground(String... aurl) {
            List<NameValuePair> params = new ArrayList<>();

            PrefsHelper preference = PrefsHelper.getInstance(Add_Chowki.this.context);
            String distCode = preference.getString("admindistrictid");
            DebugLog.log("OLD USER DISTRICT ID ", distCode + "");
            if (distCode != null && !distCode.contentEquals("")) {
                //collecting local data
                JSONObject dataObject = DataSync.getInstance().collectLocalData(Add_Chowki.this.context);

                //adding params
                params.add(new BasicNameValuePair("jsonarray", dataObject.toString()));
                params.add(new BasicNameValuePair("distid", distCode));
            }
            //getting response from server
            JSONObject jsonObject = jsonParser.sendRequest("https://api.example/api/syncWithAdmin.php", "POST", params);

            //importing the response
            return jsonObject != null && DataSync.getInstance().importServerData(progressDialog, Add_Chowki.this, jsonObject);
        }

        /**
         * Null-checks result before unboxing; success calls uploadChowkis, which reads the
         * chowkiNames confirmed before the sync started.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
            if (result != null && result) {
                try {
                    uploadChowkis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                UiHelper.showToast(Add_Chowki.this.context, "   \u0915\u0943\u092a\u092f\u093e \u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 \u0915\u0930\u0947\u0902  ");
            }

        }


        /**
         * The task's own progress dialog is created here, on the UI thread, so it exists before
         * doInBackground passes it on.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = Add_Chowki.this.createSyncDialog();
            progressDialog.show();
        }
    }

}
