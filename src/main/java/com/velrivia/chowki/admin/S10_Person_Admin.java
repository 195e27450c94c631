/*
 * Lists the people stored for one village in the local s10person table and lets an admin add,
 * remove or un-favourite them, choosing between server requests and local-only edits by network
 * state. The village id comes from an intent extra in onCreate and scopes every list query and
 * create request. Adds and removes made online first check database.isPersonSynced(). If local
 * data is not synced, a SyncThenCreateTask or SyncThenRemoveTask uploads it and imports the
 * server's reply before the create or remove request is sent. Offline adds and deletes only touch
 * the local table, and each local change ends with reloadList redrawing the list from the
 * database.
 */
package com.velrivia.chowki.admin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;

import com.velrivia.s10.R;
import com.velrivia.s10.adapter.AdminListAdapter;
import com.velrivia.s10.base.ApiClient;
import com.velrivia.s10.base.BaseActivity;
import com.velrivia.s10.base.RecordMapper;
import com.velrivia.s10.db.S10DatabaseHelper;
import com.velrivia.s10.listener.PersonClickListener;
import com.velrivia.s10.model.PersonModel;
import com.velrivia.s10.net.ApiConfig;
import com.velrivia.s10.utils.CrashReporter;
import com.velrivia.s10.utils.DataSync;
import com.velrivia.s10.utils.DateTimeHelper;
import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.PrefsHelper;
import com.velrivia.s10.utils.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class S10_Person_Admin extends BaseActivity implements PersonClickListener {
	/**
	 * The activity itself; the async tasks use it for PrefsHelper and toasts, and the dialogs use
	 * it as their context.
	 */
	Context context = this;
	/**
	 * Set from the VillageID extra in onCreate; reloadList, addPerson and createPersonOnServer all
	 * scope their work to it.
	 */
	String villageId;
	RecordMapper personRepository;
	AdminListAdapter adapter;
	Context appContext;
	@SuppressLint("StaticFieldLeak")
    TextView emptyView;
	/**
	 * Shared by reference with the adapter built in onCreate; reloadList clears and refills this
	 * same list rather than replacing it.
	 */
	final List<PersonModel> persons = new ArrayList<>();
	/**
	 * Static, so each onCreate replaces the helper seen by every instance of this activity.
	 */
	static S10DatabaseHelper database;
	RecyclerView recyclerView;
	ProgressDialog progressDialog;

	@Override
	public void onPersonClick(View v, final PersonModel person) {
		try {

			// Routes a tap by state. Favourites go to the un-favourite prompt. Otherwise, when
			// online with synced data the user is asked about a server remove; when online with
			// unsynced data a sync runs first and then asks; when offline the prompt deletes only
			// the local row.
			if (person.isFavorite()) {
				confirmClearFavourites(person);
			} else {
				if (isNetworkConnected()) {
					if (database.isPersonSynced()) {
						confirmRemove(person);
					} else {
						syncThenConfirmRemove(person);
					}
				} else {
					confirmDeletePerson(person);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void syncThenConfirmRemove(PersonModel person) {
		try {
			// The task stores appContext, but its callbacks read the outer activity's context
			// field instead.
			new SyncThenRemoveTask(appContext, person).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("StaticFieldLeak")
	public class SyncThenRemoveTask extends AsyncTask<String, Integer, Boolean> {

		Context context;
		PersonModel person;
		/**
		 * Created in onPreExecute, which runs before doInBackground, so importServerData receives
		 * this dialog rather than null.
		 */
		public ProgressDialog progressDialog;

		ApiClient httpClient = new ApiClient();

		SyncThenRemoveTask(Context context, PersonModel person) {
			this.context = context;
			this.person = person;
		}

		@Override
		protected Boolean doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<>();
			String districtId = PrefsHelper.getInstance(S10_Person_Admin.this.context).getString("admindistrictid");
			DebugLog.log("OLD USER DISTRICT ID ", "" + districtId);
			// When no district id is stored the request is still sent, but with no parameters.
			if (districtId != null && !districtId.contentEquals("")) {
				params.add(new BasicNameValuePair("jsonarray", DataSync.getInstance().collectLocalData(S10_Person_Admin.this.context).toString()));
				params.add(new BasicNameValuePair("distid", districtId));
			}
			JSONObject jObj = httpClient.sendRequest("https://server.example/api/syncWithAdmin.php", "POST", params);
			// True only when the server answered and importServerData reports success; a null
			// reply short-circuits, so no import is attempted.
			return jObj != null && DataSync.getInstance().importServerData(progressDialog, S10_Person_Admin.this, jObj);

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
			// Dismissed on both outcomes before any follow-up prompt or toast appears.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result) {
				confirmRemove(person);
			} else {

				UiHelper.showToast(S10_Person_Admin.this.context, "   कृपया पुन: प्रयास करें  ");
			}
		}
	}

	@SuppressLint("StaticFieldLeak")
	public class SyncThenCreateTask extends AsyncTask<String, Integer, Boolean> {
		JSONArray jsonArray;
		Context context;
		public ProgressDialog progressDialog;

		ApiClient httpClient = new ApiClient();

		SyncThenCreateTask(Context context, JSONArray jsonArray) {
			this.context = context;
			this.jsonArray = jsonArray;
		}

		@Override
		protected Boolean doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<>();
			String districtId = PrefsHelper.getInstance(S10_Person_Admin.this.context).getString("admindistrictid");
			DebugLog.log("OLD USER DISTRICT ID ", "" + districtId);
			if (districtId != null && !districtId.contentEquals("")) {
				params.add(new BasicNameValuePair("jsonarray", DataSync.getInstance().collectLocalData(S10_Person_Admin.this.context).toString()));
				params.add(new BasicNameValuePair("distid", districtId));
			}
			JSONObject jObj = httpClient.sendRequest("https://server.example/api/syncWithAdmin.php", "POST", params);
			return jObj != null && DataSync.getInstance().importServerData(progressDialog, S10_Person_Admin.this, jObj);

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
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result) {
				// The array built by the add dialog is sent only after the upload and import have
				// succeeded.
				createPersonOnServer(jsonArray);
			} else {

				UiHelper.showToast(S10_Person_Admin.this.context, "   कृपया पुन: प्रयास करें  ");
			}
		}
	}

	/**
	 * Inserts one local row unless this mobile already exists for this village; the id, sync flag
	 * and police flag come from the caller, and the favourite and deleted flags always start off.
	 * For example, adding mobile 9876543210 twice to the same village inserts it once, and the
	 * second call shows that number in a toast.
	 */
	public void addPerson(String personName, String personMobile, String padName, String id, String send, String police) {
		try {
			ArrayList<String> entries = new ArrayList<>();
			if (personName != null && database.isPersonAbsent("s10person", "person_mobile", personMobile, villageId)) {
				PersonModel personModel = new PersonModel();
				personModel.setPersonId(id);
				personModel.setVillageId(villageId);
				personModel.setPersonName(personName);
				personModel.setPadName(padName);
				personModel.setFavorite("0");
				personModel.setPersonMobile(personMobile);
				personModel.setSync(send);
				personModel.setPolice(String.valueOf(police));
				personModel.setDeleted(false);
				personRepository.insertPerson(personModel);
			} else if (personMobile != null) {
				entries.add(personMobile);
			}
			// The list holds at most one number, so the join and the comma-to-newline replace
			// leave that number on its own line above the notice.
			if ((entries.size() > 0)) {
				UiHelper.showToast(S10_Person_Admin.this, TextUtils.join(" , ", entries).replace(",", "\n") + "\nयह व्यक्ति पहले से मौजूद है");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void syncThenCreate(JSONArray jsonArray) {
		try {
			new SyncThenCreateTask(appContext, jsonArray).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty string counts as valid, so callers must check for emptiness first, as the add
	 * dialog does. Otherwise the number is invalid unless mb is all digits and the field's text is
	 * exactly 10 characters: 98765 fails on length, 98765x4321 fails the digit pattern, and
	 * 9876543210 passes. The digit test reads mb but the length test reads the EditText, so both
	 * must hold the same text.
	 */
	public boolean isInvalidMobile(String mb, EditText add_mobile_e) {
		if (mb.length() > 0) {
			return (!Pattern.matches("[0-9]+", mb) || !(add_mobile_e.getText().toString().length() == 10));
		}
		return false;
	}

	@Override
	public void onPersonLongClick(View v, PersonModel p) {

		// Empty text, the literal text null and 0 all mean no number. Any other value opens the
		// dialer through ACTION_DIAL, which fills in the number but does not place the call.
		if (TextUtils.isEmpty(p.getPersonMobile()) || p.getPersonMobile().contentEquals("null") || p.getPersonMobile().contentEquals("0")) {
			Toast.makeText(this, "S10 का नंबर उपलब्ध नहीं हे!", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + p.getPersonMobile()));
			startActivity(intent);
		}

	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s10_for_admin);
		try {
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
				final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
				if (actionBar != null) {
					actionBar.setTitle(R.string.S10member);
				}
			}

			CrashReporter.getInstance().initialize(S10_Person_Admin.this);
			personRepository = new RecordMapper(this);
			database = new S10DatabaseHelper(this);
			// VillageID is the key that every list query and create request depends on; when it is
			// absent onBackPressed is called, and the rest of setup still runs.
			if (getIntent().getExtras() != null) {

				final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
				Bundle bundle = getIntent().getExtras();
				String villageName = bundle.getString("VillageName");
				villageId = bundle.getString("VillageID");
				if (villageId == null) {
					onBackPressed();
				}

				if (actionBar != null) {
					actionBar.setTitle(R.string.S10member);
					actionBar.setSubtitle(villageName);
				}
			}
			// Must be set before any sync task starts, because syncThenConfirmRemove and
			// syncThenCreate pass it to the tasks.
			appContext = this;
			progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle2);
			progressDialog.setIcon(R.drawable.ic_up_police);
			progressDialog.setIndeterminate(true);
			emptyView = (TextView) findViewById(R.id.No_Village);
			emptyView.setText("मेंबर दर्ज करे!");
			// While no members are listed, the empty-state text also works as an add button.
			emptyView.setOnClickListener(v -> {
                if (emptyView.getVisibility() == View.VISIBLE) {
                    showAddPersonDialog();
                }
            });

			recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
			// The adapter receives persons itself plus emptyView, so the changes reloadList makes
			// show up through the same list object.
			adapter = new AdminListAdapter(this, persons, emptyView, this);
			recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
			recyclerView.setAdapter(adapter);
			// The first load happens only here, after the adapter and both views exist, because
			// reloadList uses all three.
			reloadList();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add, menu);
		MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) myActionMenuItem.getActionView();
		searchView.setOnQueryTextListener(new S10PersonSearchListener(S10_Person_Admin.this));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.add_user) {
			showAddPersonDialog();
			return true;

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Validation runs in order: name present, mobile present, mobile format. It stops at the first
	 * failure and puts an error on that field; the pad name is never required.
	 */
	public void showAddPersonDialog() {
		try {

			final Dialog dialog = new Dialog(context, R.style.DialogTheme);
			if (dialog.getWindow() != null) {
				dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
			}
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.one_add_s10person_dialog_view);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);

			final CheckBox policeCheckBox = (CheckBox) dialog.findViewById(R.id.CheckBox);
			final Button ok = (Button) dialog.findViewById(R.id.okSubmit);
			Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
			final EditText add_name_e = (EditText) dialog.findViewById(R.id.add_name_ev10);
			final EditText add_padName_e = (EditText) dialog.findViewById(R.id.add_padName_ev10);
			final EditText add_mobile_e = (EditText) dialog.findViewById(R.id.add_mobilet_ev10);
			add_name_e.setVisibility(View.VISIBLE);
			add_padName_e.setVisibility(View.VISIBLE);
			add_mobile_e.setVisibility(View.VISIBLE);

			ok.setOnClickListener(v -> {
                final JSONArray jsonArray = new JSONArray();
                String name = add_name_e.getText().toString();
                String padName = add_padName_e.getText().toString();
                String mobile = add_mobile_e.getText().toString();
                if (name.isEmpty()) {
                    add_name_e.setError("S१० का नाम दर्\u095b करे.");
                    add_name_e.requestFocus();

                    return;
                }

                if (mobile.isEmpty()) {
                    add_mobile_e.setError("S१० का नंबर दर्\u095b करे.");
                    add_mobile_e.requestFocus();

                    return;

                }
                // validating mobile number
                if (isInvalidMobile(mobile, add_mobile_e)) {
                    add_mobile_e.setError(" कृपया 10 अंकों का मोबाइल का नंबर भरें.");
                    add_mobile_e.requestFocus();
                    return;
                } else {
                    add_name_e.setError(null);
                    add_name_e.requestFocus();
                    add_mobile_e.setError(null);
                    add_mobile_e.requestFocus();
                }
                // An online add becomes a one-element JSON array with isPolice set to 1 or 0 and
                // goes to the server, after a sync first when local data is not synced. An offline
                // add goes straight into the local table with a generated id and the send flag set
                // to true.
                if (isNetworkConnected()) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("name", name);
                        jsonObj.put("mobile", mobile);
                        jsonObj.put("padname", padName);
                        jsonObj.put("isPolice", policeCheckBox.isChecked() ? "1" : "0");
                        jsonArray.put(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonArray.length() > 0) {
                        invalidateOptionsMenu();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (database.isPersonSynced()) {
                            createPersonOnServer(jsonArray);
                        } else {
                            syncThenCreate(jsonArray);
                        }
                    }
                } else {
                    addPerson(name, mobile, padName, DateTimeHelper.getInstance().generateFinalId(appContext), "true", policeCheckBox.isChecked() ? "1" : "0");
                    reloadList();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

            });

			cancelButton.setOnClickListener(v -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds persons from this village's s10person rows, skipping rows marked deleted, then
	 * sorts them by name with String.compareTo, so the order is case-sensitive and follows UTF-16
	 * code units. When no rows remain it shows the empty-state view and hides the list.
	 */
	public void reloadList() {
		try {

			Cursor cursor = database.queryRows("s10person", "village_id = '" + villageId + "'");
			persons.clear();
			// moveToFirst returns false for an empty cursor, which skips the do-while, so an empty
			// village gives an empty list.
			if (cursor.moveToFirst()) {
				do {
					PersonModel e = personRepository.cursorToPerson(cursor);
					if (!e.isDeleted()) {
						persons.add(e);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			if ((persons.size() > 0)) {
				Collections.sort(persons, (p1, p2) -> p1.getPersonName().compareTo(p2.getPersonName()));
				emptyView.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
				adapter.replaceItems(persons);
				adapter.notifyItemInserted(persons.size() - 1);
				adapter.notifyDataSetChanged();
			} else {

				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText("मेंबर दर्ज करे!");
				recyclerView.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			adapter.notifyItemInserted(persons.size() - 1);
			// invalidateOptionsMenu rebuilds the menu, which runs onCreateOptionsMenu again and
			// attaches a new search listener.
			invalidateOptionsMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the array and the current village id with the basic-auth credentials from ApiConfig.
	 * The reply is handled by S10PersonAddHandler, and no local row is written here.
	 */
	public void createPersonOnServer(JSONArray jsonArray) {

		try {
			RequestParams params = new RequestParams();
			params.put("jsonarray", jsonArray);
			params.put("villageid", villageId);
			AsyncHttpClient request = new AsyncHttpClient();
			request.setBasicAuth(ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getSecret());
			request.post("https://server.example/api/createS10Person.php", params, new S10PersonAddHandler(S10_Person_Admin.this));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Does nothing for a person already marked deleted. Confirming calls deletePerson, the same
	 * routine the offline delete uses.
	 */
	public void confirmClearFavourites(final PersonModel p) {
		try {
			if (!p.isDeleted()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle2);
				builder.setTitle("फेवरिट्स कांटेक्ट!");
				builder.setIcon(R.drawable.ic_up_police);
				builder.setMessage(greenText("क्या स१० यूजर का फेवरिट्स कांटेक्ट हटा देना चाहते हो?"));
				builder.setPositiveButton(" हाँ ", (dialog, id) -> deletePerson(p));
				builder.setNegativeButton(" नहीं ", null);
				builder.create();
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deletePerson(PersonModel person) {
		try {
			// A synced row that is not deleted is removed outright. Any other row is overwritten
			// with IsSync, IsDeleted and IsFav all set to 1. Both paths end with reloadList.
			if (person.isSynced() && !person.isDeleted()) {

				database.deleteRows("s10person", "id = '" + person.getPersonId() + "'");
			} else {
				ContentValues contentValues = new ContentValues();
				contentValues.put("id", person.getPersonId());
				contentValues.put("person_name", person.getPersonName());
				contentValues.put("padname", person.getPadName());
				contentValues.put("person_mobile", person.getPersonMobile());
				contentValues.put("village_id", person.getVillageId());
				contentValues.put("IsSync", 1);
				contentValues.put("IsDeleted", 1);
				contentValues.put("IsFav", 1);
				database.updateRows("s10person", contentValues, "id = '" + person.getPersonId() + "'");

			}
			reloadList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The offline remove prompt: confirming only changes the local table through deletePerson, and
	 * nothing is sent to the server.
	 */
	public void confirmDeletePerson(final PersonModel p) {
		try {
			if (!p.isDeleted()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle2);
				builder.setMessage(greenText(" क्या " + primaryText(p.getPersonName()) + " को हटा दिया जाये ? "));

				builder.setPositiveButton(" हाँ ", (dialog, id) -> deletePerson(p));
				builder.setNegativeButton(" नहीं ", null);
				builder.create();
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void confirmRemove(final PersonModel personModel) {
		try {
			// No prompt appears for a person with a null or empty name. Confirming sends the
			// delete request, and the local table is not touched here.
			if (personModel.getPersonName() != null && !personModel.getPersonName().contentEquals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
				builder.setTitle("हटा दिया जाये ?");
				builder.setIcon(R.drawable.ic_up_police);
				builder.setMessage(greenText(" क्या " + primaryText(personModel.getPersonName()) + " को हटा दिया जाये ? "));
				builder.setPositiveButton(" हाँ ", (dialog, id) -> removePersonOnServer(personModel));
				builder.setNegativeButton(" नहीं ", null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removePersonOnServer(final PersonModel personModel) {

		try {

			RequestParams params = new RequestParams();
			// Posts only the person id as keydelete to the same endpoint as createPersonOnServer,
			// with no jsonarray or villageid. S10PersonDeleteHandler receives the person and
			// handles the reply.
			params.put("keydelete", personModel.getPersonId());
			AsyncHttpClient request = new AsyncHttpClient();
			request.setBasicAuth(ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getSecret());
			request.post("https://server.example/api/createS10Person.php", params, new S10PersonDeleteHandler(S10_Person_Admin.this, personModel));
			new AlertDialog.Builder(context).create().dismiss();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
