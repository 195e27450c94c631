/*
 * Shows and edits the list of user mobile numbers for the district id kept in preferences under
 * "admindistrictid". When the device is online, the list is read from the server one page at a
 * time by UserListTask. Adds and deletes also go to the server, but any unsynced local data is
 * pushed first through SyncAndAddTask or SyncAndDeleteTask. When offline, the same actions read
 * and write the local adduser table, and the list is rebuilt from it. The users list, page,
 * isLastPage and userAdapter are shared by the loaders, the tasks and the refresh paths. onCreate
 * must create db, users and userRepository and bind the views before setupRecyclerView triggers
 * the first load.
 */
package com.velrivia.s10.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;

import com.velrivia.s10.R;
import com.velrivia.s10.adapter.UserAdapter;
import com.velrivia.s10.base.ApiClient;
import com.velrivia.s10.base.BaseActivity;
import com.velrivia.s10.base.RecordMapper;
import com.velrivia.s10.db.S10DatabaseHelper;
import com.velrivia.s10.listener.UserClickListener;
import com.velrivia.s10.model.UserModel;
import com.velrivia.s10.net.ApiConfig;
import com.velrivia.s10.utils.CrashReporter;
import com.velrivia.s10.utils.DataSync;
import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.PrefsHelper;
import com.velrivia.s10.utils.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed to UserAdapter as its second argument; onUserClick is the callback this class supplies
 * for a tapped user, and it leads to deletion.
 */
public class Add_User extends BaseActivity implements UserClickListener {

    /**
     * Local database helper. It reports whether users are synced and whether unsynced data exists,
     * and it runs the row queries, updates and deletes on the adduser table.
     */
    S10DatabaseHelper db;
    /**
     * The field initializer runs during construction, so this is the activity itself. The inner
     * tasks declare their own context field, so they reach this one as Add_User.this.context.
     */
    Context context = this;
    UserAdapter userAdapter;
    /**
     * The list the adapter shows. Several UserListTask branches replace it with a new list object
     * and then pass the new reference to the adapter through setUsers, so every replacement has to
     * be handed over again.
     */
    List<UserModel> users;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView noUserTextView;
    RelativeLayout mainLayout;
    // Paging
    int page = 1, pageSize = 50;
    // Scrolling
    boolean loading;
    int scrollIndex;
    // LoadMore
    UserListTask userListTask = null;
    /**
     * Converts between UserModel and adduser rows: insertUser for local adds and cursorToUser when
     * reading the table back.
     */
    RecordMapper userRepository;
    // Searching
    private SearchView searchView;
    // Refresher
    SwipeRefreshLayout swipeRefresh;
    /**
     * Set to true when a page returns fewer than pageSize records (Update and LoadMore), or, on
     * the first load, when page ends up past the server's lastpage value.
     */
    boolean isLastPage;
    /**
     * The list size recorded just before a LoadMore page is appended, which is the index of the
     * first newly added row.
     */
    int previousUserCount;
    ProgressDialog progressDialog;

    /**
     * The first field is mandatory and the other two are optional. Fields are checked in order and
     * the method stops at the first failure. The dialog stays open so the entry can be corrected,
     * and only when all three pass does addUsersFromMobiles run and dismiss it.
     */
    private void validateAndAddUsers(EditText et_mobileF, EditText et_mobileS, EditText et_mobileT, Dialog addUserDialog) {
        try {
            if (TextUtils.isEmpty(et_mobileF.getText().toString())) {
                et_mobileF.setError("नंबर दर्\u095B करे ");
                return;
            }

            // isMobileFieldInvalid returns true for a bad value, so each early return leaves the
            // later fields unchecked. For example, "12345" in the second field marks that field
            // with an error, and the third field is never looked at.
            if (isMobileFieldInvalid(et_mobileF.getEditableText().toString(), et_mobileF)) {
                return;
            }
            if (isMobileFieldInvalid(et_mobileS.getEditableText().toString(), et_mobileS)) {
                return;
            }
            if (isMobileFieldInvalid(et_mobileT.getEditableText().toString(), et_mobileT)) {
                return;
            }

            addUsersFromMobiles(et_mobileF.getText().toString(), et_mobileS.getText().toString(), et_mobileT.getText().toString(), addUserDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the number under keydelete, together with the district id, to the same endpoint that
     * addUsersOnline sends new numbers to. The reply goes to DeleteUserResponseHandler, which is
     * given the user being removed.
     */
    private void deleteUserRemote(UserModel user) {
        try {
            RequestParams params = new RequestParams();

            params.put("keydelete", user.getMobile());
            params.put("distid", PrefsHelper.getInstance(context).getString("admindistrictid"));

            AsyncHttpClient syncClient = new AsyncHttpClient();
            // Basic auth uses the app name and secret from ApiConfig, the same credentials as the
            // add request.
            syncClient.setBasicAuth(ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getSecret());
            syncClient.post("https://app.example/api/createuser.php", params, new DeleteUserResponseHandler(Add_User.this, user));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an array of {"mobile": value} objects and skips empty strings. For example,
     * "9876543210", "", "" yields a one-element array. It then chooses the online or offline path
     * for those numbers.
     */
    private void addUsersFromMobiles(String et_mobileF, String et_mobileS, String et_mobileT, Dialog addUserDialog) {
        // Saving the Mobile Numbers in JSONArray Object
        try {
            JSONArray mobilesArray = new JSONArray();

            if (!et_mobileF.contentEquals("")) {
                try {
                    JSONObject mobile1 = new JSONObject();
                    mobile1.put("mobile", et_mobileF);
                    mobilesArray.put(mobile1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!et_mobileS.contentEquals("")) {
                try {
                    JSONObject mobile1 = new JSONObject();
                    mobile1.put("mobile", et_mobileS);
                    mobilesArray.put(mobile1);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
            if (!et_mobileT.contentEquals("")) {
                try {
                    JSONObject mobile1 = new JSONObject();
                    mobile1.put("mobile", et_mobileT);
                    mobilesArray.put(mobile1);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            // The dialog is dismissed before any branch is taken, including the case where there
            // is nothing to send.
            if (addUserDialog.isShowing()) {
                addUserDialog.dismiss();
            }

            // making sure the 'mobilesArray' is not empty,
            // then we will send mobile numbers present in 'mobilesArray' to server;
            // else notifying user to enter any mobile number that he wants to add
            if (mobilesArray.length() > 0) {
                //call api to add the user's online;

                if (isNetworkConnected()) {
                    // When local data is already synced, the numbers are posted straight away.
                    // Otherwise SyncAndAddTask pushes the pending data first and posts the new
                    // numbers only if that sync succeeds.
                    if (db.isUserSynced()) {
                        addUsersOnline(mobilesArray);
                    } else {
                        syncThenAddUsers(mobilesArray);
                    }

                    // Adding Users Offline

                } else {
                    // With no network, the numbers are written to the local table, each with the
                    // sync value "true" passed to setSync. The list is then reloaded from that
                    // table.
                    saveUsersLocally(mobilesArray, "true");
                }
            } else {
                UiHelper.showToast(context, "कृपया मोबाइल नंबर दर्ज करें");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the whole array as the jsonarray parameter along with the district id, and
     * AddUserResponseHandler handles the reply. SyncAndAddTask also calls this after a successful
     * sync.
     */
    private void addUsersOnline(JSONArray mobilesArray) {
        try {
            String distid = PrefsHelper.getInstance(context).getString("admindistrictid");
            RequestParams params = new RequestParams();

            params.put("jsonarray", mobilesArray);
            params.put("distid", distid);

            AsyncHttpClient syncClient = new AsyncHttpClient();
            syncClient.setBasicAuth(ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getSecret());
            syncClient.post("https://app.example/api/createuser.php", params, new AddUserResponseHandler(Add_User.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like saveUsersLocally, except that the array elements are plain strings read with
     * getString(i) rather than objects with a "mobile" key. The array passed in must have that
     * shape.
     */
    void saveOfflineUsers(JSONArray mobileNo, String sync) {
        try {
            ArrayList<String> mobile_duplicates = new ArrayList<>();
            boolean add_success = false;
            // Adding the Values of JSONArray's object to User table one by one
            for (int i = 0; i < mobileNo.length(); i++) {
                String mobileAtIndex = null;
                try {
                    mobileAtIndex = mobileNo.getString(i);
                    // prepare a new user Object
                    if (mobileAtIndex != null && db.isRecordAbsent("adduser", "userMobileNo = " + DatabaseUtils.sqlEscapeString(mobileAtIndex) + " and IsDeleted = 0")) {
                        UserModel userModel = new UserModel();
                        userModel.setDistrictId(PrefsHelper.getInstance(this).getString("admindistrictid"));
                        userModel.setMobile(mobileAtIndex);
                        userModel.setSync(sync);
                        userModel.setDeleted(false);

                        userRepository.insertUser(userModel);
                        add_success = true;
                    }
                    // Duplicate
                    else if (mobileAtIndex != null) {
                        mobile_duplicates.add(mobileAtIndex);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The success toast appears if at least one number was inserted, and duplicates get a
            // separate toast, so a mixed batch shows both.
            if (add_success) {
                UiHelper.showToast(context, " यूजर ऐड कर दिया गया हे ");
            }

            // notify users
            if (mobile_duplicates.size() > 0) {
                // For example, ["111","222"] joins to "111 , 222", and the comma replacement turns
                // it into "111 \n 222", putting one number per line ahead of the message.
                String mobileD = TextUtils.join(" , ", mobile_duplicates);
                mobileD = mobileD.replace(",", "\n");
                UiHelper.showToast(context, mobileD + "\n यह संख्या पहले से मौजूद है");
            }

            // The list is reloaded from the server when online, or from the table when offline, so
            // the new rows appear.
            refreshUsers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the value is invalid. An empty string returns false, which keeps the
     * optional fields optional. A letters-only value returns true without setting an error. Any
     * other value is valid only if the field's text is exactly 10 characters long; otherwise the
     * field gets an error and focus. Examples: "9876543210" is valid, "98765" is an error, "abc"
     * is rejected silently.
     */
    private boolean isMobileFieldInvalid(String mobileText, EditText mobileEditText) {
        boolean ret = false;

        if (mobileText.length() > 0) {
            if (!Pattern.matches("[a-zA-Z]+", mobileText)) {
                if (mobileEditText.getText().toString().length() != 10) {
                    mobileEditText.setError("कृपया 10 अंकों का मोबाइल का नंबर भरें ");
                    mobileEditText.requestFocus();
                } else {
                    ret = true;
                }
            }
            return !ret;
        }
        return false;
    }

    /**
     * The delete request for this user is sent only after SyncAndDeleteTask reports a successful
     * sync.
     */
    private void syncThenDeleteUser(UserModel user) {
        try {
            new SyncAndDeleteTask(context, user).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pending numbers are posted only after SyncAndAddTask reports a successful sync.
     */
    private void syncThenAddUsers(JSONArray usersArray) {
        try {
            new SyncAndAddTask(context, usersArray).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the {"mobile": value} objects built by addUsersFromMobiles. A JSONException on one
     * element skips only that element, and the rest of the batch is still processed.
     */
    private void saveUsersLocally(JSONArray users, String sync) {
        try {
            ArrayList<String> mobile_duplicates = new ArrayList<>();
            boolean add_success = false;
            // Adding the Values of JSONArray's object to User table one by one
            for (int i = 0; i < users.length(); i++) {
                String mobileAtIndex = null;
                try {
                    JSONObject user_object = users.getJSONObject(i);
                    mobileAtIndex = user_object.getString("mobile");
                    // prepare a new user Object
                    if (mobileAtIndex != null && db.isRecordAbsent("adduser", "userMobileNo = " + DatabaseUtils.sqlEscapeString(mobileAtIndex) + " and IsDeleted = 0")) {
                        UserModel userModel = new UserModel();
                        userModel.setDistrictId(PrefsHelper.getInstance(this).getString("admindistrictid"));
                        userModel.setMobile(mobileAtIndex);
                        userModel.setSync(sync);
                        userModel.setDeleted(false);

                        userRepository.insertUser(userModel);
                        add_success = true;
                    }
                    // Duplicate
                    else if (mobileAtIndex != null) {
                        mobile_duplicates.add(mobileAtIndex);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (add_success) {
                UiHelper.showToast(this, " यूजर ऐड कर दिया गया हे ");
            }

            // notify users
            if (mobile_duplicates.size() > 0) {
                String mobileD = TextUtils.join(" , ", mobile_duplicates);
                mobileD = mobileD.replace(",", "\n");
                UiHelper.showToast(context, mobileD + "\n यह संख्या पहले से मौजूद है");
            }

            refreshUsers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from every adduser row and keeps only those not marked deleted. The list
     * is cleared and the adapter notified first, so stale rows are not shown during the reload. On
     * the first call from setupRecyclerView, the adapter is still null, so the list is filled in
     * place and the adapter is built over that same list afterwards.
     */
    final void loadLocalUsers() {
        try {

            if (users != null) {
                users.clear();
                if (userAdapter != null) {
                    userAdapter.notifyDataSetChanged();
                }
            }
            Cursor query = db.queryRows("adduser", "");
            if (query != null) {
                if (query.moveToFirst()) {
                    if (query.getCount() > 0) {
                        do {
                            // Each row goes through cursorToUser. After the loop, the kept users
                            // are sorted by mobile as strings, which matches numeric order for
                            // numbers of the same length.
                            UserModel userModel = userRepository.cursorToUser(query);

                            // Getting only non deleted users
                            if (!userModel.isDeleted()) {
                                users.add(userModel);
                            }
                        } while (query.moveToNext());

                        // Sorting in Ascending Order
                        Collections.sort(users, (u1, u2) -> u1.getMobile().compareTo(u2.getMobile()));
                    }

                }
            }

            // An empty result shows the no-user text and leaves the recycler's visibility as it
            // was.
            if (users != null && users.size() > 0) {

                if (noUserTextView.getVisibility() == View.VISIBLE) {
                    noUserTextView.setVisibility(View.GONE);
                }
                recyclerView.setVisibility(View.VISIBLE);
                if (userAdapter != null) {
                    // The adapter receives the list through setUsers when online and through
                    // setOfflineUsers when offline, chosen by connectivity at the time of loading.
                    if (isNetworkConnected()) {
                        userAdapter.setUsers(users);
                    } else {
                        userAdapter.setOfflineUsers(users);
                    }
                    userAdapter.notifyDataSetChanged();
                }

                // RecyclerView keeps every scroll listener that is added, so each non-empty
                // offline load adds another NoInternetScrollListener next to those from earlier
                // loads.
                recyclerView.addOnScrollListener(new NoInternetScrollListener(this));

            } else {
                noUserTextView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * refreshUsers runs before the adapter exists. Offline, loadLocalUsers fills users
     * synchronously and the new adapter then wraps that list. Online, the task's result is
     * delivered later on the main thread, after userAdapter has been assigned here. The FirstTime
     * branch of UserListTask depends on that, because it calls setUsers without a null check.
     */
    private void setupRecyclerView() {
        try {
            refreshUsers();
            userAdapter = new UserAdapter(users, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(userAdapter);
            RecyclerViewHelper.getInstance().attach(recyclerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog with three number fields. The back key closes it, but a tap outside does not,
     * so typed numbers stay in place.
     */
    private void showAddUserDialog() {
        try {

            final Dialog dialog = new Dialog(context, R.style.DialogTheme);
            if (dialog.getWindow() != null) {
                //noinspection ConstantConditions
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            }

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.dialog_recycler_view);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

            if (dialog.getWindow() != null) {
                //noinspection ConstantConditions
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            }

            // The fields and buttons are looked up after show(). Both buttons are made visible
            // explicitly before their listeners are attached.
            dialog.show();
            final EditText et_mobileF = dialog.findViewById(R.id.etMobile1);
            final EditText et_mobileS = dialog.findViewById(R.id.etMobile2);
            final EditText et_mobileT = dialog.findViewById(R.id.etMobile3);
            final Button cancel = (AppCompatButton) dialog.findViewById(R.id.btn_cancel);
            final Button apply = (AppCompatButton) dialog.findViewById(R.id.btn_apply);

            apply.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);

            // Apply does not dismiss the dialog itself. Dismissal happens in addUsersFromMobiles,
            // only after validation passes.
            apply.setOnClickListener(view -> validateAndAddUsers(et_mobileF, et_mobileS, et_mobileT, dialog));

            cancel.setOnClickListener(view -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes two parameters: the URL and a mode, which is "FirstTime", "Update" or "LoadMore". The
     * mode decides how onPostExecute merges the returned records into users.
     */
    @SuppressLint("StaticFieldLeak")
    private class UserListTask extends AsyncTask<String, Integer, JSONObject> {
        String loadMode;
        private JSONObject json;
        ApiClient httpClient = new ApiClient();

        @Override
        protected JSONObject doInBackground(String... data) {
            try {
                try {
                    String networkURL = data[0];
                    loadMode = data[1];
                    List<NameValuePair> nameValuePairs = new ArrayList<>();

                    String distid = PrefsHelper.getInstance(context).getString("admindistrictid");
                    DebugLog.log("OLD USER DISTRICT ID ", "" + distid);
                    if (distid != null && !distid.contentEquals("")) {
                        nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(page)));
                        nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(pageSize)));
                        nameValuePairs.add(new BasicNameValuePair("district_id", distid));
                    }

                    // getting JSON string from URL
                    json = httpClient.sendRequest(networkURL, "GET", nameValuePairs);

                    if (json != null) {
                        if (json.getString("success").equalsIgnoreCase("true")) {
                            return json;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {

                DebugLog.log("TAG", "progressbar visible");

                // The reference to the running list task is cleared as soon as any result arrives,
                // whatever the mode or outcome.
                userListTask = null;

                if (jsonObject != null) {

                    // Every mode other than FirstTime is handled here, and a non-null reply is
                    // known to be successful at this point.
                    if (!(loadMode.equalsIgnoreCase("FirstTime"))) {
                        // Update Mode
                        if (loadMode.equalsIgnoreCase("Update")) {
                            // In Update mode, a reply without a records key, an empty records
                            // array, or a parse failure all end with an empty list and the no-user
                            // text.
                            if (jsonObject.has("records")) {
                                try {
                                    JSONArray usersArray = jsonObject.getJSONArray("records");
                                    if (usersArray != null) {
                                        if (usersArray.length() > 0) {

                                            RecordMapper repo = new RecordMapper(context);

                                            // create a new users list
                                            users.clear();
                                            users = new ArrayList<>();
                                            // Update replaces the whole list with this one page.
                                            // With pageSize 50, a page of 37 sets isLastPage to
                                            // true, and a page of 50 leaves it false.
                                            users = repo.parseUsers(context, usersArray);

                                            // ============================================================================================================
                                            // IMPORTANT MATCH THE CALCULATED PAGE SIZE EXACT
                                            isLastPage = (users.size() < pageSize);
                                            if (userAdapter != null) {
                                                userAdapter.setUsers(users);
                                                userAdapter.notifyDataSetChanged();
                                            }
                                            noUserTextView.setVisibility(View.INVISIBLE);
                                            progressBar.setVisibility(View.GONE);
                                            swipeRefresh.setRefreshing(false);

                                        } else {
                                            // create a new users list
                                            users.clear();
                                            users = new ArrayList<>();

                                            if (userAdapter != null) {
                                                userAdapter.setUsers(users);
                                                userAdapter.notifyDataSetChanged();
                                                recyclerView.invalidate();
                                            }

                                            noUserTextView.setVisibility(View.VISIBLE);
                                            progressBar.setVisibility(View.GONE);
                                            swipeRefresh.setRefreshing(false);
                                        }
                                    } else {
                                        // create a new users list
                                        users = new ArrayList<>();

                                        if (userAdapter != null) {
                                            userAdapter.setUsers(users);
                                            userAdapter.notifyDataSetChanged();
                                        }
                                        noUserTextView.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        swipeRefresh.setRefreshing(false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // create a new users list
                                    users = new ArrayList<>();

                                    if (userAdapter != null) {
                                        userAdapter.setUsers(users);
                                        userAdapter.notifyDataSetChanged();
                                    }
                                    noUserTextView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefresh.setRefreshing(false);
                                }
                            } else {
                                // create a new users list
                                users = new ArrayList<>();

                                if (userAdapter != null) {
                                    userAdapter.setUsers(users);
                                    userAdapter.notifyDataSetChanged();
                                }
                                noUserTextView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefresh.setRefreshing(false);
                            }
                        } else if (loadMode.equalsIgnoreCase("LoadMore")) {
                            if (jsonObject.has("records")) {
                                try {
                                    // Recorded before appending, so it marks where the new page
                                    // starts in users.
                                    previousUserCount = users.size();
                                    JSONArray usersArray = jsonObject.getJSONArray("records");
                                    if (usersArray.length() > 0) {

                                        RecordMapper repo = new RecordMapper(context);

                                        // create a new users list
                                        List<UserModel> tempUsers = repo.parseUsers(context, usersArray);
                                        // For example, with pageSize 50, a LoadMore page of 12
                                        // sets isLastPage to true, and a full page of 50 keeps
                                        // paging open.
                                        isLastPage = tempUsers.size() < pageSize;

                                        // Add newly loaded users into the previous Users List
                                        users.addAll(tempUsers);

                                        if (userAdapter != null) {
                                            userAdapter.setUsers(users);
                                            userAdapter.notifyDataSetChanged();
                                            recyclerView.invalidate();
                                        }
                                        noUserTextView.setVisibility(View.GONE);
                                        progressBar.setEnabled(false);
                                        progressBar.setVisibility(View.GONE);
                                    } else {
                                        // An empty page appends nothing, leaves isLastPage
                                        // unchanged and keeps the page number that loadMoreUsers
                                        // already incremented.
                                        progressBar.setEnabled(false);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // create a new users list
                                    users = new ArrayList<>();
                                    if (userAdapter != null) {
                                        userAdapter.setUsers(users);
                                        userAdapter.notifyDataSetChanged();
                                    }
                                    progressBar.setEnabled(false);
                                    progressBar.setVisibility(View.GONE);
                                }
                            } else {
                                progressBar.setEnabled(false);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }

                    // First time run
                    else {

                        // The first load requires both records and lastpage. If lastpage is
                        // absent, getInt throws, and the catch below shows an empty list.
                        if (jsonObject.has("records")) {
                            try {
                                JSONArray usersArray = jsonObject.getJSONArray("records");
                                int lastPage = jsonObject.getInt("lastpage");
                                if (usersArray != null) {
                                    if (usersArray.length() > 0) {

                                        RecordMapper repo = new RecordMapper(context);

                                        // create a new users list
                                        users = repo.parseUsers(context, usersArray);
                                        // page advances only when the first page is short. With
                                        // lastpage 1 and 20 records, page becomes 2, so isLastPage
                                        // is true. With lastpage 3 and 50 records, page stays 1,
                                        // so isLastPage is false.
                                        if (users.size() < pageSize) {
                                            page += 1;
                                        }

                                        // ============================================================================================================
                                        // IMPORTANT MATCH THE CALCULATED PAGE SIZE EXACT
                                        isLastPage = (page > lastPage);
                                        // There is no null check here. The adapter always exists
                                        // by the time this runs, because setupRecyclerView assigns
                                        // it before the first task's result is delivered.
                                        userAdapter.setUsers(users);
                                        userAdapter.notifyDataSetChanged();
                                        recyclerView.invalidate();
                                        noUserTextView.setVisibility(View.INVISIBLE);
                                        progressBar.setEnabled(false);
                                        progressBar.setVisibility(View.GONE);
                                    } else {
                                        // An empty first page shows the no-user text and returns
                                        // early, skipping the log line below.
                                        if (page == 1) {
                                            // create a new users list
                                            users = new ArrayList<>();

                                            if (userAdapter != null) {
                                                userAdapter.setUsers(users);
                                                userAdapter.notifyDataSetChanged();
                                                recyclerView.invalidate();
                                            }

                                            noUserTextView.setVisibility(View.VISIBLE);
                                            progressBar.setEnabled(false);
                                            progressBar.setVisibility(View.GONE);
                                            return;
                                        } else {
                                            progressBar.setEnabled(false);
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    // create a new users list
                                    users = new ArrayList<>();

                                    userAdapter.setUsers(users);
                                    userAdapter.notifyDataSetChanged();
                                    noUserTextView.setVisibility(View.VISIBLE);
                                    progressBar.setEnabled(false);
                                    progressBar.setVisibility(View.GONE);
                                }

                                Log.d("TAG", "progressbar gone");
                            } catch (Exception e) {
                                e.printStackTrace();
                                // create a new users list
                                users = new ArrayList<>();

                                if (userAdapter != null) {
                                    userAdapter.setUsers(users);
                                    userAdapter.notifyDataSetChanged();
                                }
                                noUserTextView.setVisibility(View.VISIBLE);
                                progressBar.setEnabled(false);
                                progressBar.setVisibility(View.GONE);
                            }
                        } else {
                            // create a new users list
                            users = new ArrayList<>();

                            if (userAdapter != null) {
                                userAdapter.setUsers(users);
                                userAdapter.notifyDataSetChanged();
                            }
                            noUserTextView.setVisibility(View.VISIBLE);
                            progressBar.setEnabled(false);
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                } else {
                    // For FirstTime and Update, a failed or unsuccessful reply shows the no-user
                    // text. For LoadMore, the page number is stepped back instead.
                    if (loadMode.equalsIgnoreCase("FirstTime") || loadMode.equalsIgnoreCase("Update")) {
                        noUserTextView.setVisibility(View.VISIBLE);
                    } else {
                        // the failed page is asked for again on the next scroll
                        page -= 1;
                    }

                    progressBar.setEnabled(false);
                    progressBar.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The swipe spinner is stopped first, because the FirstTime branch never stops it. When
     * online, pending local changes are pushed and the server list is reloaded; when offline, the
     * list is read from the table.
     */
    final void refreshUsers() {

        // disable refresh
        swipeRefresh.setRefreshing(false);

        if (isNetworkConnected()) {

            // sync first
            if (db.hasUnsyncedData()) {
                // A null user makes this a sync-only run, because onPostExecute sends a delete
                // only when a user is held. Both this task and the list task use execute(), which
                // by default runs AsyncTasks one at a time in the order submitted. The sync
                // therefore finishes its background work before the list request is sent.
                new SyncAndDeleteTask(context, null).execute();
            }

            // Clear previous data and load pre-requisite for the new set
            fetchUsersFromServer();
        }

        // No Internet, fetch them locally (Means Offline)
        else {
            loadLocalUsers();
        }
    }

    /**
     * Always restarts at page 1 in FirstTime mode, clearing the current list before the request.
     * Each call also adds a new UserListScrollListener to the recycler.
     */
    private void fetchUsersFromServer() {

        if (users != null) {
            users.clear();
        }
        try {

            // Fresh Start
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setEnabled(true);

            DebugLog.log("URL is :", "https://app.example/api/readUser.php");
            page = 1;
            userListTask = new UserListTask();
            userListTask.execute("https://app.example/api/readUser.php", "FirstTime");

            recyclerView.setVisibility(View.VISIBLE);

            // Adding scroll listener to perform pagination over the Recycler view
            recyclerView.addOnScrollListener(new UserListScrollListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before setupRecyclerView, because refreshUsers uses swipeRefresh, progressBar,
     * recyclerView and noUserTextView.
     */
    private void bindViews() {
        try {
            progressBar = findViewById(R.id.progress);

            noUserTextView = findViewById(R.id.noUserTextView);
            noUserTextView.setVisibility(View.GONE);

            recyclerView = findViewById(R.id.recycleview);

            mainLayout = findViewById(R.id.main_layout);

            swipeRefresh = findViewById(R.id.swipeRefresh);
            // add color to refresher here
            swipeRefresh.setColorSchemeResources(R.color.colorBlue,
                    R.color.colorGreen,
                    R.color.colorYellow,
                    R.color.colorRed);
            // refresh users on refresh
            swipeRefresh.setOnRefreshListener(() -> {
                // Offline, the spinner is stopped at once. refreshUsers also stops it before
                // falling back to the local table.
                if (!isNetworkConnected()) {
                    swipeRefresh.setRefreshing(false);
                }
                // searchView stays null until onCreateOptionsMenu runs, so the search text is
                // cleared only after the menu exists.
                if (searchView != null) {
                    searchView.setQuery("", true);
                    BaseActivity.hideKeyboard(Add_User.this);
                }
                refreshUsers();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * page is incremented before the request, and the failure branch of UserListTask steps it
     * back. The progress bar is moved to the bottom centre with 10-pixel margins. Nothing here
     * restores its earlier layout, so it stays there for later loads.
     */
    final void loadMoreUsers() {
        try {
            page += 1;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(10, 10, 10, 10);
            progressBar.setLayoutParams(params);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setEnabled(true);

            DebugLog.log("URL is :", "https://app.example/api/readUser.php");
            userListTask = new UserListTask();
            userListTask.execute("https://app.example/api/readUser.php", "LoadMore");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserClick(View V, final UserModel user) {
        try {
            android.support.v7.app.AlertDialog.Builder alertDialog;

            alertDialog = new android.support.v7.app.AlertDialog.Builder(Add_User.this, R.style.AlertDialogCustom);
            alertDialog.setTitle(greenText(user.getMobile() + " यूजर  को हटा दें"));
            alertDialog.setNegativeButton("नहीं", (dialog, which) -> dialog.cancel());
            alertDialog.setPositiveButton("हाँ", (dialog, which) -> {
                if (isNetworkConnected()) {
                    if (db.isUserSynced()) {
                        deleteUserRemote(user);
                    } else {
                        syncThenDeleteUser(user);
                    }
                } else {
                    // delete the row outright when it is still only pending sync and not deleted
                    if (user.isSynced() && !user.isDeleted()) {
                        // This removes every row with that mobile number, not just the one that
                        // was tapped.
                        db.deleteRows("adduser", "userMobileNo = " + DatabaseUtils.sqlEscapeString(user.getMobile()));
                    }
                    // otherwise perform a soft delete
                    else {
                        // The row is kept with IsDeleted 1 and IsSync 1. loadLocalUsers then hides
                        // it, and the duplicate check in saveUsersLocally ignores it.
                        ContentValues contentVal = new ContentValues();
                        contentVal.put("IsDeleted", 1);
                        contentVal.put("IsSync", 1);
                        db.updateRows("adduser", contentVal, "userMobileNo = " + DatabaseUtils.sqlEscapeString(user.getMobile()));

                    }
                    // Only the offline path shows the toast and refreshes here; the online paths
                    // finish in the response handlers.
                    UiHelper.showToast(Add_User.this, "यूजर सफलतापूर्वक हटा दिया गया है");
                    refreshUsers();
                }
            });
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class SyncAndDeleteTask extends AsyncTask<String, Integer, Boolean> {
        ApiClient httpClient = new ApiClient();
        Context context;
        UserModel user;
        private ProgressDialog progressDialog;

        private SyncAndDeleteTask(Context context, UserModel user) {
            this.context = context;
            this.user = user;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // createSyncDialog comes from BaseActivity. The dialog is shown on the main thread
            // before the background work starts.
            progressDialog = createSyncDialog();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... data) {

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // Add_User.this.context selects the activity's field rather than the task's own field
            // of the same name.
            String distid = PrefsHelper.getInstance(Add_User.this.context).getString("admindistrictid");

            DebugLog.log("OLD USER DISTRICT ID ", "" + distid);
            // Without a stored district id, the POST goes out with no parameters.
            if (distid != null && !distid.contentEquals("")) {
                nameValuePairs.add(new BasicNameValuePair("jsonarray", DataSync.getInstance().collectLocalData(Add_User.this.context).toString()));
                nameValuePairs.add(new BasicNameValuePair("distid", distid));
            }

            // getting JSON string from URL
            JSONObject json = httpClient.sendRequest("https://app.example/api/syncWithAdmin.php", "POST", nameValuePairs);

            // The result is true only if a reply arrived and importServerData reports success. The
            // task's progress dialog is passed into the import.
            return json != null && DataSync.getInstance().importServerData(progressDialog, Add_User.this, json);
        }

        @Override
        protected void onPostExecute(Boolean results) {
            super.onPostExecute(results);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // On success with a null user, the sync-only run started by refreshUsers ends here
            // with no further request.
            if (results) {
                if (user != null) {
                    deleteUserRemote(user);
                }
            } else {
                UiHelper.showToast(Add_User.this.context, "   कृपया पुन: प्रयास करें  ");
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class SyncAndAddTask extends AsyncTask<String, Integer, Boolean> {
        ApiClient httpClient = new ApiClient();
        Context context;
        JSONArray users;
        private ProgressDialog progressDialog;

        private SyncAndAddTask(Context context, JSONArray users) {
            this.context = context;
            this.users = users;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = createSyncDialog();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... data) {

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            String distid = PrefsHelper.getInstance(Add_User.this.context).getString("admindistrictid");

            DebugLog.log("OLD USER DISTRICT ID ", "" + distid);
            if (distid != null && !distid.contentEquals("")) {
                nameValuePairs.add(new BasicNameValuePair("jsonarray", DataSync.getInstance().collectLocalData(Add_User.this.context).toString()));
                nameValuePairs.add(new BasicNameValuePair("distid", distid));
            }

            // getting JSON string from URL
            JSONObject json = httpClient.sendRequest("https://app.example/api/syncWithAdmin.php", "POST", nameValuePairs);

            return json != null && DataSync.getInstance().importServerData(progressDialog, Add_User.this, json);
        }

        @Override
        protected void onPostExecute(Boolean results) {
            super.onPostExecute(results);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (results) {
                // The pending numbers are posted only after a successful sync. On failure, nothing
                // is saved locally, and the user sees a retry toast instead.
                addUsersOnline(users);
            } else {
                UiHelper.showToast(Add_User.this.context, "   कृपया पुन: प्रयास करें  ");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_user_activity);


        try {


            // Set up crash reporting
            CrashReporter.getInstance().initialize(this);

            // Find the toolbar view inside the activity layout
            Toolbar toolbar = findViewById(R.id.toolbar);

            // The toolbar's navigation icon behaves like the back key.
            toolbar.setNavigationOnClickListener(v -> onBackPressed());

            // Sets a toolbar to act as the ActionBar for this Activity window.
            setSupportActionBar(toolbar);

            // Adds the back button to the screen
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // These three must exist before setupRecyclerView, because the refreshUsers call
            // inside it uses the list, the database and the repository.
            users = new ArrayList<>();
            db = new S10DatabaseHelper(this);
            userRepository = new RecordMapper(this);
            // Initialize a progressDialog
            progressDialog = new ProgressDialog(this);
            // Bind Views
            bindViews();

            // Setup Recycler view
            setupRecyclerView();
            scrollIndex = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();

        // Now check , this search view is not null
        if (searchView != null) {
            // A numeric input type keeps the keyboard on digits, since searches are by mobile
            // number.
            searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Search text changes go to UserSearchListener, which is given this activity.
            searchView.setOnQueryTextListener(new UserSearchListener(this));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.add_user) {
            showAddUserDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
