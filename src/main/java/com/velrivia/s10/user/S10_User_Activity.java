/*
 * Shows the members listed for one village in a searchable, pull-to-refresh list fetched from a
 * remote API, and binds the district, police station and chowki details of that village from a
 * JSON object. onCreate takes the village id and name from intent extras, prunes old rows from the
 * local callLog table and hands the shared persons list to the adapter. logCall records each call
 * both in callLog and by posting to the call-log endpoint, and toggleFavourite changes the local
 * list before posting to the favourite endpoint. Every network step first checks connectivity;
 * when offline it shows a non-cancelable retry dialog that runs the same method again. The
 * package-private methods are visible to the listener and handler objects built with this
 * activity.
 */
package com.velrivia.s10.user;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;

import com.velrivia.s10.R;
import com.velrivia.s10.adapter.FavoriteListAdapter;
import com.velrivia.s10.base.BaseActivity;
import com.velrivia.s10.db.S10DatabaseHelper;
import com.velrivia.s10.dialog.WarningDialog;
import com.velrivia.s10.model.SettingModel;
import com.velrivia.s10.net.ApiConfig;
import com.velrivia.s10.services.ReminderScheduler;
import com.velrivia.s10.utils.CrashReporter;
import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.DrawableHelper;
import com.velrivia.s10.utils.PrefsHelper;
import com.velrivia.s10.utils.UiHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class S10_User_Activity extends BaseActivity {
    /**
     * The same list instance is handed to the adapter, so in-place edits followed by
     * notifyDataSetChanged show up without rebinding; being final, it is never replaced.
     */
    final List<SettingModel> persons = new ArrayList<>();
    Context context = S10_User_Activity.this;
    String tag = S10_User_Activity.class.getSimpleName();
    TextView noVillageText;
    /**
     * Set by logCall and read later, when the repeat-call warning is confirmed and after a
     * permission result, so it holds the last person whose call was logged.
     */
    SettingModel selectedPerson;
    ProgressDialog progressDialog;
    S10DatabaseHelper dbHelper;
    /**
     * Taken from the VillageID extra and stays null when the activity starts without extras;
     * fetchPersons and sendCallLog both send it as it is.
     */
    String villageId;
    SwipeRefreshLayout swipeRefresh;
    FavoriteListAdapter adapter;
    RecyclerView recyclerView;
    RelativeLayout mainLayout;
    private SearchView searchView;

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the action-bar up arrow like the back key and returns true to mark the event
        // handled.
        this.onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s10);

        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
                if (actionBar != null)
                    actionBar.setTitle(R.string.S10member);

            }

            dbHelper = new S10DatabaseHelper(this);
            // Must follow the dbHelper assignment because pruning reads and writes through it; it
            // runs on every start.
            deleteOldCallLogs();

            progressDialog = new ProgressDialog(this);

            CrashReporter.getInstance().initialize(this);
            mainLayout = findViewById(R.id.mainLayout);
            noVillageText = findViewById(R.id.No_Village);

            recyclerView = this.findViewById(R.id.recycler_view);


            adapter = new FavoriteListAdapter(S10_User_Activity.this, persons, noVillageText, new S10ItemActionListener(S10_User_Activity.this));
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            // Without extras, villageId stays null, no subtitle is set and no fetch is started
            // from here.
            if (getIntent().getExtras() != null) {
                final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
                String villageName = getIntent().getExtras().getString("VillageName");
                villageId = getIntent().getExtras().getString("VillageID");
                if (actionBar != null) {
                    actionBar.setTitle(R.string.S10member);
                    actionBar.setSubtitle(villageName);
                }
                // Runs before swipeRefresh is looked up; the offline retry lambda reads
                // swipeRefresh only when its button is pressed, which happens after onCreate has
                // assigned it.
                loadPersons();
            }

            swipeRefresh = findViewById(R.id.swipe_container);
            // The spinner starts on at once; within this class only the offline retry buttons turn
            // it off.
            swipeRefresh.setRefreshing(true);
            // A pull clears any search query and refetches through refreshPersons.
            swipeRefresh.setOnRefreshListener(() -> {
                swipeRefresh.setRefreshing(true);
                refreshPersons();
            });
            swipeRefresh.setColorSchemeResources(
                    R.color.colode_process,
                    R.color.white,
                    R.color.colorPrimary,
                    R.color.green
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_show, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Kept in a field so that refreshPersons can reset the query before reloading.
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new S10SearchListener(S10_User_Activity.this));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Only this id returns early; every other item goes to the superclass.
        if (id == R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Online, a first call to a person is posted and inserted into callLog. A repeat call, meaning
     * a row with the same id and mobileNo already exists, first needs confirmation in a warning
     * dialog, then posts again and updates the date on the matching rows. Offline, the retry
     * dialog calls this method again with the same person.
     */
    void logCall(final SettingModel person) {
        try {
            if (isNetworkConnected()) {
                this.selectedPerson = person;
                String today = todayDate();
                // Both values pass through sqlLiteral, so embedded quotes are escaped; for example
                // ab'c becomes 'ab''c'.
                String whereClause = "id=" + sqlLiteral(selectedPerson.getName()) + " and mobileNo=" + sqlLiteral(selectedPerson.getDescription());
                // The person's name is matched as id and the description as mobileNo, the same two
                // values written into the row below.
                if (dbHelper.isRecordAbsent("callLog", whereClause)) {
                    DebugLog.log("INSERT DATA : ", whereClause);

                    // The post is sent before the local insert and its result is not awaited, so
                    // the row is written whatever the server replies.
                    sendCallLog(selectedPerson);
                    ContentValues cv = new ContentValues();
                    cv.put("id", selectedPerson.getName());
                    cv.put("date", today);
                    cv.put("mobileNo", selectedPerson.getDescription());
                    dbHelper.insertRow("callLog", cv);
                } else {
                    // This person was already called before: warn, then log the call again on confirmation
                    WarningDialog dialog = new WarningDialog(S10_User_Activity.this);
                    dialog.setDialogType(2);
                    dialog.setAlertFlag(true);
                    dialog.setTitleText(getString(R.string.warning));
                    dialog.setContentText(getString(R.string.warning_error));
                    // today and whereClause were captured when the dialog was built, so a later
                    // confirmation still updates the rows matched then and stamps the date
                    // computed then.
                    dialog.setConfirmButton(getString(R.string.ok), warningDialog -> {
                        warningDialog.dismiss();
                        DebugLog.log("UPDATE DATA : ", whereClause);
                        ContentValues cv = new ContentValues();
                        cv.put("id", selectedPerson.getName());
                        cv.put("date", today);
                        cv.put("mobileNo", selectedPerson.getDescription());
                        sendCallLog(selectedPerson);
                        dbHelper.updateRows("callLog", cv, whereClause);
                    });

                    dialog.show();
                }
            } else {
                // A new dialog is built on every failed attempt; because it cannot be cancelled,
                // the retry button is the only way out.
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                builder.setIcon(R.drawable.ic_up_police);
                builder.setTitle("इंटरनेट कनेक्शन!");
                builder.setMessage(primaryText("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));
                builder.setPositiveButton("  पुन: प्रयास ", (dialog, which) -> {
                    dialog.dismiss();
                    if (swipeRefresh.isRefreshing())
                        swipeRefresh.setRefreshing(false);
                    logCall(person);
                });
                Dialog retryDialog = builder.create();
                retryDialog.setCancelable(false);
                retryDialog.setCanceledOnTouchOutside(false);
                retryDialog.show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the enabled flag of each listed person with the same name to "0" for remove or "1" for
     * add, redraws the list, and then posts the action to the favourite endpoint whatever the
     * local outcome. Any other type leaves the flag unchanged but still redraws and posts.
     */
    void toggleFavourite(String type, final SettingModel person) {
        DebugLog.log("CALL : ", type);

        // The loop visits every entry, so all entries sharing that name get the same flag.
        if (persons.size() > 0) {
            for (int i = 0; i < persons.size(); i++) {
                final SettingModel listedPerson = persons.get(i);
                if (listedPerson.getName().equals(person.getName())) {
                    String flag;
                    if (type.equals("remove")) {
                        flag = "0";
                        listedPerson.setEnabled(flag);
                    } else if (type.equals("add")) {
                        flag = "1";
                        listedPerson.setEnabled(flag);
                    }
                    // Removing and re-inserting at index i leaves the order as it was, and the
                    // loop moves on to i+1, so each entry is still visited once.
                    persons.remove(listedPerson);
                    persons.add(i, listedPerson);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        RequestParams params = new RequestParams();
        params.put("action", type);
        // The name value doubles as the s10_id sent to the server, as it does in sendCallLog.
        params.put("s10_id", person.getName());
        params.put("curr_user_phone", PrefsHelper.getInstance(context).getString("adminmobile"));


        AsyncHttpClient request = new AsyncHttpClient();
        request.setBasicAuth(ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getSecret());
        request.post("https://api.example/api/FavouriteS10Person.php", params, new FavouriteResponseHandler(this));
    }

    /**
     * Fills the district, police station and chowki rows from the JSON and hides each row whose
     * key is missing or JSON null. A JSONException stops the binding, so the rows after the
     * failing key keep their previous state.
     */
    void bindLocationDetails(JSONObject object) {

        try {

            AppCompatTextView districtName;
            ConstraintLayout districtViewLayout;
            districtName = findViewById(R.id.districtName);
            districtViewLayout = findViewById(R.id.districtNameViewLayout);
            if (object.has("district_name") && !object.isNull("district_name")) {
                districtViewLayout.setVisibility(View.VISIBLE);
                districtName.setText(object.getString("district_name"));
            } else
                districtViewLayout.setVisibility(View.GONE);

            AppCompatTextView PoliceName;
            ConstraintLayout PoliceViewLayout;
            PoliceViewLayout = findViewById(R.id.PoliceNameViewLayout);
            PoliceName = findViewById(R.id.thanaName);
            if (object.has("police_station_name") && !object.isNull("police_station_name")) {
                PoliceViewLayout.setVisibility(View.VISIBLE);
                PoliceName.setText(object.getString("police_station_name"));
            } else
                PoliceViewLayout.setVisibility(View.GONE);

            AppCompatImageView policeCall;
            policeCall = findViewById(R.id.s10_call);
            policeCall.setImageDrawable(DrawableHelper.getInstance().getDrawable(context, R.drawable.ic_call_white));
            if (object.has("police_station_number") && !object.isNull("police_station_number")) {
                final String policeMobile = object.getString("police_station_number");
                // Read right after the station name was set above, so it holds the name alone; if
                // the view has no text, the number is not appended.
                final String policeName = PoliceName.getText().toString();
                if (!TextUtils.isEmpty(policeName))
                    PoliceName.setText(String.format("%s / %s", policeName, policeMobile));
                policeCall.setOnClickListener(v -> {
                    // A number that is empty, the text "null" or "0" counts as unavailable and
                    // shows a toast instead of the confirm dialog; dialNumber repeats the same
                    // test.
                    if (!TextUtils.isEmpty(policeMobile) && !policeMobile.contentEquals("null") && !policeMobile.contentEquals("0")) {
                        try {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(S10_User_Activity.this, R.style.MyAlertDialogStyle);
                            builder.setIcon(R.drawable.ic_up_police);
                            builder.setTitle("थाना कॉल?");
                            builder.setMessage(primaryText("क्या आप " + " " + policeName + " " + " थाना में कॉल करना चाहते हे?"));
                            builder.setPositiveButton("हाँ", (dialog, which) -> dialNumber(policeMobile));
                            builder.setNegativeButton("नहीं", (dialog, which) -> dialog.dismiss());
                            Dialog callDialog = builder.create();
                            callDialog.setCancelable(false);
                            callDialog.setCanceledOnTouchOutside(false);
                            callDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(this, "थाना का नंबर उपलब्ध नहीं हे!", Toast.LENGTH_LONG).show();
                    }
                });
                policeCall.setVisibility(View.VISIBLE);
            } else
                policeCall.setVisibility(View.GONE);

            AppCompatTextView ChowkiName;
            ConstraintLayout ChowkiViewLayout;
            ChowkiViewLayout = findViewById(R.id.ChowkiNameViewLayout);
            if (object.has("chowki_name") && !object.isNull("chowki_name")) {
                ChowkiName = findViewById(R.id.chowkiName);
                ChowkiViewLayout.setVisibility(View.VISIBLE);
                ChowkiName.setText(object.getString("chowki_name"));
            } else
                ChowkiViewLayout.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 9 with a first result of PERMISSION_GRANTED proceeds, and it then
        // dials selectedPerson, the last person passed to logCall. An empty result array counts as
        // a denial.
        boolean result = requestCode == 9 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (result)
            callPerson(selectedPerson);
        else
            UiHelper.showToast(context, "आप कॉल की अनुमति नहीं सौंपना चाहते हैं!");
    }

    private void callPerson(final SettingModel person) {
        dialPerson(person);
    }

    /**
     * Opens the dialer with the person's description as the number; ACTION_DIAL only prefills the
     * number and needs no call permission. checkReminder runs first, so dialing can switch off a
     * pending reminder.
     */
    void dialPerson(final SettingModel person) {
        if (person != null) {
            checkReminder();
            Intent intentCall = new Intent(Intent.ACTION_DIAL);
            intentCall.setData(Uri.parse("tel:" + person.getDescription()));
            startActivity(intentCall);
        } else {
            DebugLog.log("NULL PHONE NO", " ");
        }
    }

    // Returns the given dd/MM/yyyy date moved two days back, or "" if it cannot be parsed
    private String shiftDate(String day) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String selectedDate = "";
        try {
            Date sDate = sdf.parse(day);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sDate);
            // Subtracting through Calendar rolls over months and years, so the first day of a
            // month moves back into the previous month.
            calendar.add(Calendar.DATE, -2);
            selectedDate = sdf.format(calendar.getTime());
            Log.d("asd", "selected date : " + selectedDate);
            System.out.println(sDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedDate;
    }

    /**
     * Sends one JSON object under the call_logs parameter: the user's phone and district id from
     * preferences, the person's mobile and s10 id, and villageId. S10ItemResponseHandler, given
     * the same person, handles the reply.
     */
    private void sendCallLog(final SettingModel selectedPerson) {
        try {
            JSONObject userData = new JSONObject();
            userData.put("logged_in_num", PrefsHelper.getInstance(context).getString("adminmobile"));
            userData.put("mobile", selectedPerson.getDescription());
            userData.put("village_id", villageId);
            userData.put("s10_id", selectedPerson.getName());
            userData.put("admin_id", PrefsHelper.getInstance(context).getString("admindistrictid"));
            DebugLog.log(tag, "PASS OBJECT: " + userData.toString());

            RequestParams params = new RequestParams();
            params.put("call_logs", userData);

            AsyncHttpClient request = new AsyncHttpClient();
            request.setBasicAuth(ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getSecret());
            request.post("https://api.example/api/calllogs.php", params, new S10ItemResponseHandler(S10_User_Activity.this, selectedPerson));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same empty, "null" and "0" checks as the police-call click, since this is the
     * last step before the dialer opens.
     */
    private void dialNumber(final String number) {
        if (!TextUtils.isEmpty(number) && !number.contentEquals("null") && !number.contentEquals("0")) {
            Intent intentCall = new Intent(Intent.ACTION_DIAL);
            intentCall.setData(Uri.parse("tel:" + number));
            startActivity(intentCall);
        } else {
            Toast.makeText(this, "थाना का नंबर उपलब्ध नहीं हे!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the village id and the current user's phone with basic auth from ApiConfig;
     * S10PersonsResponseHandler handles the reply asynchronously, not this method.
     */
    private void fetchPersons(String villageID) {
        try {
            RequestParams requestParams = new RequestParams();
            requestParams.put("village_id", villageID);
            requestParams.put("curr_user_phone", PrefsHelper.getInstance(context).getString("adminmobile"));

            AsyncHttpClient request = new AsyncHttpClient();
            request.setBasicAuth(ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getSecret());
            request.post("https://api.example/api/getAlls10Person.php", requestParams, new S10PersonsResponseHandler(S10_User_Activity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the device's default locale and the same pattern in which callLog dates are stored and
     * which deleteOldCallLogs slices apart.
     */
    public static String todayDate() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    /**
     * String.valueOf turns null into the text null, so a null value becomes the quoted literal
     * 'null' rather than SQL NULL.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    private void checkReminder() {
        // Both flags must be true; both are then cleared and the alarm is cancelled, so this acts
        // once until something sets the flags again.
        Boolean flag = PrefsHelper.getInstance(this).getBoolean("S10PersonCall");
        Boolean dailyRemainder = PrefsHelper.getInstance(this).getBoolean("DailyRemainder");
        if (dailyRemainder && flag) {
            PrefsHelper.getInstance(this).setBoolean("S10PersonCall", false);
            PrefsHelper.getInstance(this).setBoolean("DailyRemainder", false);
            new ReminderScheduler(this).cancelAlarm();
        }
    }

    private void deleteOldCallLogs() {
        // Dates are kept as dd/MM/yyyy, so both sides are compared as yyyyMMdd
        String dayKey = "substr(%1$s,7,4)||substr(%1$s,4,2)||substr(%1$s,1,2)";
        // Formatting the same pattern with ?1 makes all three substr calls read the one bound
        // argument.
        String whereClause = String.format(dayKey, "date") + " <= " + String.format(dayKey, "?1");
        // The cut-off is today minus two days, and because of <= rows dated on that day or earlier
        // are deleted while those from yesterday and today stay.
        String[] cutOff = {shiftDate(todayDate())};
        // The count only decides which message is logged; the delete uses the same clause and
        // argument.
        if (DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "callLog", whereClause, cutOff) > 0) {
            DebugLog.log("DELETE DATA : ", whereClause);
            dbHelper.getWritableDatabase().delete("callLog", whereClause, cutOff);
        } else
            DebugLog.log("DELETE DATA : ", "NOT FOUND");

    }

    /**
     * Fetches for villageId when online; otherwise shows a non-cancelable retry dialog whose
     * button stops the refresh spinner and calls loadPersons again.
     */
    private void loadPersons() {
        if (isNetworkConnected()) {
            fetchPersons(villageId);
        } else {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
            builder.setIcon(R.drawable.ic_up_police);
            builder.setTitle("इंटरनेट कनेक्शन!");
            builder.setMessage(primaryText("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));
            builder.setPositiveButton("  पुन: प्रयास ", (dialog, which) -> {
                dialog.dismiss();
                if (swipeRefresh.isRefreshing())
                    swipeRefresh.setRefreshing(false);
                loadPersons();
            });
            Dialog retryDialog = builder.create();
            retryDialog.setCancelable(false);
            retryDialog.setCanceledOnTouchOutside(false);
            retryDialog.show();
        }
    }

    /**
     * Works like loadPersons, except that when online it first clears the search query and hides
     * the keyboard, so the query text is reset before the refetch.
     */
    private void refreshPersons() {
        if (isNetworkConnected()) {
            if (searchView != null) {
                // Passing true submits the empty query to the listener attached in
                // onCreateOptionsMenu.
                searchView.setQuery("", true);
                hideKeyboard(this);
            }
            fetchPersons(villageId);
        } else {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
            builder.setIcon(R.drawable.ic_up_police);
            builder.setTitle("इंटरनेट कनेक्शन!");
            builder.setMessage(primaryText("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));
            builder.setPositiveButton("  पुन: प्रयास ", (dialog, which) -> {
                dialog.dismiss();
                if (swipeRefresh.isRefreshing())
                    swipeRefresh.setRefreshing(false);
                refreshPersons();
            });
            Dialog retryDialog = builder.create();
            retryDialog.setCancelable(false);
            retryDialog.setCanceledOnTouchOutside(false);
            retryDialog.show();
        }
    }
}
