/*
 * Drives the admin home screen, where the admin picks a police station, then a chowki, then a
 * village, each from a searchable dialog filled from the local database; the chosen village's id
 * and name are then passed to S10_Person_Admin. The chosen station and chowki ids and names live
 * in the shared selection model. The settings tiles read that model to open the matching add
 * screens, and onStatusChanged resets parts of it when SyncStatus reports a change. onCreate binds
 * views before wiring listeners and then chooses between a data sync and a store version check,
 * while onResume rebuilds every picker from the database. SyncTask posts the local data with the
 * stored district id, imports the server reply and, on success, rebuilds the station picker.
 */
package com.velrivia.chowki.admin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivia.s10.R;
import com.velrivia.s10.adapter.AreaSpinnerAdapter;
import com.velrivia.s10.adapter.ChowkiAdapter;
import com.velrivia.s10.adapter.DistrictSpinnerAdapter;
import com.velrivia.s10.activity.AboutUs;
import com.velrivia.s10.activity.Add_User;
import com.velrivia.s10.activity.Circular_Activity;
import com.velrivia.s10.activity.S10_User_guide;
import com.velrivia.s10.activity.SplashScreenActivity;
import com.velrivia.s10.activity.Support_Screen;
import com.velrivia.s10.activity.UserOrLoginActivity;
import com.velrivia.s10.base.ApiClient;
import com.velrivia.s10.base.AppConstants;
import com.velrivia.s10.base.BaseActivity;
import com.velrivia.s10.base.RecordMapper;
import com.velrivia.s10.connectivity.NetworkSchedulerService;
import com.velrivia.s10.services.NotificationCancelReceiver;
import com.velrivia.s10.dashboard.DashBoardActivity;
import com.velrivia.s10.db.S10DatabaseHelper;
import com.velrivia.s10.model.ChowkiModel;
import com.velrivia.s10.model.PoliceStationModel;
import com.velrivia.s10.model.ReportModel;
import com.velrivia.s10.model.VillageModel;
import com.velrivia.s10.NetworkMonitor;
import com.velrivia.s10.utils.CrashReporter;
import com.velrivia.s10.utils.DataSync;
import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.DrawableHelper;
import com.velrivia.s10.utils.PrefsHelper;
import com.velrivia.s10.utils.RecyclerTouchListener;
import com.velrivia.s10.utils.SyncStatus;
import com.velrivia.s10.utils.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The activity is its own drawer menu listener and its own SyncStatus listener. Its onKey and
 * onFocusChange bodies do nothing.
 */
@SuppressWarnings("deprecation")
public class Home_Admin_Activity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnFocusChangeListener, View.OnKeyListener, SyncStatus.StatusListener {
	
	LinearLayout mainLayout;
	/**
	 * Queried by the load methods and by logout. The separate databaseHelper field is used only in
	 * onCreate, for the unsynced-data check.
	 */
	S10DatabaseHelper database;
	/**
	 * Set only by a tap in the village picker and emptied by a "village" status message. The
	 * submit handler needs both this and selectedVillageId to be non-empty before it opens the
	 * person screen.
	 */
	String selectedVillageName;
	String selectedVillageId;
	
	/**
	 * Turns the current cursor row into a station, chowki or village model inside the load
	 * methods.
	 */
	RecordMapper locationMapper;
	/**
	 * Each adapter is replaced whenever its picker is rebuilt. The search watchers read these
	 * fields on every keystroke, so they filter whichever adapter is the newest.
	 */
	DistrictSpinnerAdapter policeStationAdapter;
	ChowkiAdapter chowkiAdapter;
	AreaSpinnerAdapter villageAdapter;
	/**
	 * Built but not shown by the show*Picker methods; a tap on the matching label shows it.
	 */
	Dialog policeStationDialog;
	Dialog chowkiDialog;
	Dialog villageDialog;
	/**
	 * Created in SyncTask.onPreExecute and handed to DataSync.importServerData during the
	 * background import.
	 */
	ProgressDialog progressDialog;
	
	DrawerLayout drawerLayout;
	S10DatabaseHelper databaseHelper;
	String appVersionName;
	
	/**
	 * The load methods clear and refill these list objects rather than replacing them, once each
	 * list has been created.
	 */
	public ArrayList<PoliceStationModel> policeStations;
	ArrayList<ChowkiModel> chowkis;
	public ArrayList<VillageModel> villages;
	
	/**
	 * Arms the two-press exit in onBackPressed and is cleared 2000 ms after the first press.
	 */
	boolean backPressedOnce = false;
	/**
	 * Read by onPrepareOptionsMenu to show or hide the reload item. A station tap sets it and the
	 * reload action clears it.
	 */
	boolean reloadVisible = false;
	
	final Context context = this;
	
	Button submitButton;
	TextView chowkiText;
	TextView policeStationText;
	TextView villageText;
	
	/**
	 * Field use in this class: count and title hold the police station id and name, and total and
	 * value hold the chowki id and name.
	 */
	ReportModel selection;
	
	LinearLayout policeStationSettings;
	LinearLayout chowkiSettings;
	LinearLayout villageSettings;
	
	String logTag = Home_Admin_Activity.class.getSimpleName();
	NetworkMonitor networkMonitor;
	
	/**
	 * Each menu id is tested in turn and opens its screen; logout first asks for confirmation. Add
	 * User returns before the drawer-closing step, but every other branch reaches it. The result
	 * is true on every path, including after a caught exception.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		
		try {
			
			int id = item.getItemId();
			
			if (id == R.id.AddUser) {
				startActivity(new Intent(this, Add_User.class));
				return true;
			}
			
			if (id == R.id.circuler) {
				startActivity(new Intent(this, Circular_Activity.class));
			}
			
			if (id == R.id.how_To_S10_use) {
				startActivity(new Intent(this, S10_User_guide.class));
			}
			
			if (id == R.id.dassbord_id) {
				startActivity(new Intent(this, DashBoardActivity.class));
			}
			if (id == R.id.action_about_us) {
				startActivity(new Intent(this, AboutUs.class));
			}
			
			if (id == R.id.action_change_pin) {
				startActivity(new Intent(this, ChangePinActivity.class));
			}
			
			if (id == R.id.s10Suppport) {
				startActivity(new Intent(this, Support_Screen.class));
			}
			
			if (id == R.id.action_logout) {
				logout();
			}
			
			((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * Loads the app's store page with jsoup on a background thread, reads the version text from
	 * it, and compares that text with the installed version after the load finishes.
	 */
	@SuppressLint("StaticFieldLeak")
	public class VersionCheckTask extends AsyncTask<Void, String, String> {
		
		public Context context;
		
		VersionCheckTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Stays null when the page cannot be loaded or no matching element is found, and
			// onPostExecute then returns without a dialog.
			String newVersion = null;
			try {
				org.jsoup.Connection connection = org.jsoup.Jsoup.connect("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en");
				connection.timeout(30000);
				connection.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");
				connection.referrer("http://www.google.com");
				
				org.jsoup.nodes.Element document = connection.get();
				
				if (document != null) {
					// Each element whose own text contains "Current Version" is visited, and every
					// sibling overwrites newVersion, so the text of the last sibling of the last
					// match is kept.
					for (org.jsoup.nodes.Element element : document.getElementsContainingOwnText("Current Version")) {
						
						if (element.siblingElements() != null) {
							for (org.jsoup.nodes.Element ele : element.siblingElements()) {
								newVersion = ele.text();
							}
						}
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return newVersion;
			
		}
		
		@Override
		protected void onPostExecute(String onlineVersion) {
			super.onPostExecute(onlineVersion);
			if (onlineVersion == null || onlineVersion.isEmpty())
				return;
			try {
				int currentVersion = parseVersion(appVersionName);
				int storeVersion = parseVersion(onlineVersion);
				
				// The dialog appears only when the store version parses to a larger number, so
				// equal or older store versions are only logged.
				if (currentVersion < storeVersion) {
					showUpdateDialog();
				}
				
				DebugLog.log("update", "Current version " + appVersionName + " Playstore version " + storeVersion);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
			
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_home);
		
		try {
			
			setupToolbarAndDrawer();
			CrashReporter.getInstance().initialize(this);
			resetSelection();
			networkMonitor = new NetworkMonitor(this);
			cancelNotification(context, 1);
			locationMapper = new RecordMapper(this);
			database = new S10DatabaseHelper(this);
			bindViews();
			setupClickListeners();
			resetViews();
			
			// Must be set before the version task can finish, because onPostExecute parses it.
			appVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			final Home_Admin_Activity.VersionCheckTask versionCheckTask = new Home_Admin_Activity.VersionCheckTask(this);
			databaseHelper = new S10DatabaseHelper(context);
			
			// A plain launch with no extras syncs first if unsynced rows exist. Otherwise it runs
			// the store version check, unless the DialogShow flag was stored by the update
			// dialog's neutral button. Nothing runs without a network.
			if (getIntent().getExtras() == null) {
				
				if (isNetworkConnected()) {
					if (!databaseHelper.hasUnsyncedData()) {
						if (!PrefsHelper.getInstance(context).getBoolean("DialogShow"))
							versionCheckTask.execute();
						
					} else {
						requestSync();
					}
				}
				
			} else {
				// Boolean.valueOf(String) gives true only for "true" in any letter case. A missing
				// dataSync extra is null and reads as false.
				boolean dataSync = Boolean.valueOf(getIntent().getExtras().getString("dataSync"));
				
				if (dataSync) {
					scheduleReminder();
					if (isNetworkConnected()) {
						requestSync();
					}
				} else {
					
					// Without the dataSync flag, a launch with extras still syncs when connected
					// and the database reports unsynced rows. No version check runs on this path.
					if (isNetworkConnected() && databaseHelper.hasUnsyncedData()) {
						requestSync();
					}
				}
				
			}
			
			// Schedule a job for when the charging constraint is met if it has not been scheduled already.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// hasScheduledJob looks for job id 0, the same id scheduleNetworkJob builds with,
				// so the job is scheduled only once while it stays pending.
				if (!hasScheduledJob(context)) {
					scheduleNetworkJob();
				}
				
			}
			
			// After this call, SyncStatus changes reach onStatusChanged, which resets labels and
			// selection fields according to the message.
			SyncStatus.getInstance().setListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks the connection once on entry. When connected, it asks before syncing. When offline,
	 * it shows a dialog that cannot be cancelled; its single button calls this method again, so
	 * the prompt comes back until a connection is found.
	 */
	private void showSyncPrompt() {
		
		boolean isDataConnected = isNetworkConnected();
		try {
			
			if (isDataConnected) {
				AlertDialog.Builder adb = new AlertDialog.Builder(Home_Admin_Activity.this, R.style.MyAlertDialogStyle);
				adb.setIcon(R.drawable.ic_up_police);
				adb.setTitle("\u0921\u0947\u091f\u093e \u0938\u093f\u0902\u0915?");
				adb.setMessage(primaryText("\u0915\u094d\u092f\u093e \u0906\u092a \u0921\u0947\u091f\u093e \u0938\u093f\u0902\u0915 \u0915\u0930\u0928\u093e \u091a\u093e\u0939\u0924\u0947 \u0939\u0947..?"));
				// startSyncTask checks the network again, so a connection lost after the dialog
				// opened starts no sync.
				adb.setPositiveButton("\u0939\u093e\u0901", (dialog, id) -> startSyncTask());
				
				adb.setNegativeButton("\u0928\u0939\u0940\u0902", (dialog, id) -> {
					dialog.dismiss();
					
				});
				
				adb.create().show();
				
			} else {
				AlertDialog.Builder dataConfirm = new AlertDialog.Builder(Home_Admin_Activity.this, R.style.MyAlertDialogStyle);
				dataConfirm.setIcon(R.drawable.ic_up_police);
				dataConfirm.setTitle("\u0907\u0902\u091f\u0930\u0928\u0947\u091f \u0915\u0928\u0947\u0915\u094d\u0936\u0928!");
				dataConfirm.setMessage(primaryText("\u0915\u094b\u0908 \u0907\u0902\u091f\u0930\u0928\u0947\u091f \u0915\u0928\u0947\u0915\u094d\u0936\u0928 \u0928\u0939\u0940\u0902!\u0905\u092a\u0928\u0947 \u0928\u0947\u091f\u0935\u0930\u094d\u0915 \u0938\u0947\u091f\u093f\u0902\u0917 \u0915\u094b \u091a\u0947\u0915 \u0915\u0930\u0947\u0902 \u0914\u0930 \u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 \u0915\u0930\u0947\u0902."));
				dataConfirm.setPositiveButton("  \u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 ", (dialog, id) -> showSyncPrompt());
				
				
				Dialog dataConfirmDialog = dataConfirm.create();
				
				// Back presses and outside taps are ignored, which leaves the retry button as the
				// only way to close this dialog.
				dataConfirmDialog.setCancelable(false);
				dataConfirmDialog.setCanceledOnTouchOutside(false);
				dataConfirmDialog.show();
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void resetSelection() {
		// Replaces the model with a new one instead of clearing fields, so every id and name
		// chosen earlier is dropped at once.
		selection = new ReportModel();
	}
	
	
	/**
	 * Shared by the submit button and the three settings tiles, told apart by view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				
				case R.id.submit_btn:
					
					// The submit button becomes visible only after a village tap, and that tap
					// also sets both fields read here.
					if (!selectedVillageName.contentEquals("") && !selectedVillageId.contentEquals("")) {
						Intent personIntent = new Intent(Home_Admin_Activity.this, S10_Person_Admin.class);
						personIntent.putExtra("VillageName", selectedVillageName);
						personIntent.putExtra("VillageID", selectedVillageId);
						startActivity(personIntent);
					}
					break;
				case R.id.police_station_settings:
					
					Intent policeStationSettings = new Intent(Home_Admin_Activity.this, AddPoliceStation.class);
					startActivity(policeStationSettings);
					break;
				
				case R.id.chowki_settings:
					
					Intent chowkiSettings = new Intent(Home_Admin_Activity.this, Add_Chowki.class);
					
					// The chowki screen needs a chosen station. If the station id is null or
					// equals the zeroText constant, the tap does nothing.
					if (selection.getCount() != null && !selection.getCount().contentEquals(AppConstants.zeroText)) {
						chowkiSettings.putExtra("PoliceStationId", selection.getCount());
						chowkiSettings.putExtra("PoliceStationName", selection.getTitle());
						startActivity(chowkiSettings);
						
					}
					break;
				
				case R.id.village_settings:
					Intent villageSettings = new Intent(Home_Admin_Activity.this, Add_Village.class);
					
					// The village screen opens on every tap. It gets chowki extras if a chowki is
					// chosen, otherwise station extras if a station is chosen, and otherwise no
					// extras.
					if (selection.getTotal() != null && !selection.getTotal().contentEquals(AppConstants.zeroText)) {
						villageSettings.putExtra("ChowkiId", selection.getTotal());
						villageSettings.putExtra("ChowkiName", selection.getValue());
						
					}
					
					else if (selection.getCount() != null && !selection.getCount().contentEquals(AppConstants.zeroText)) {
						villageSettings.putExtra("PoliceStationId", selection.getCount());
						villageSettings.putExtra("PoliceStationName", selection.getTitle());
						
					}
					startActivity(villageSettings);
					break;
			
			}
		}
	};
	
	
	/**
	 * Runs from onResume, so lists edited in the settings screens are read again. The police
	 * station picker must be rebuilt first, because it clears the chowki and village lists. The
	 * pickers below are rebuilt after it, so their search also sees the new rows. If both ids are
	 * set, the chowki's village picker is built last and its villages replace the police station's.
	 */
	public void refreshSelection() {
		
		showPoliceStationPicker();
		
		// isValid rejects null, empty and the literal "null", so a fresh selection with no station
		// skips both rebuild steps below.
		if (isValid(selection.getCount())) {
			
			showChowkiPicker(selection.getCount());
			
			if (!selection.getCount().contentEquals(AppConstants.zeroText)) {
				// Passing zeroText as the chowki id makes loadVillages take its police_station_id
				// branch, which lists every village of the station.
				showVillagePicker(String.valueOf(AppConstants.zeroText), selection.getCount());
			}
			
		}
		
		if (isValid(selection.getTotal())) {
			if (!selection.getTotal().contentEquals(AppConstants.zeroText))
				showVillagePicker(selection.getTotal(), String.valueOf(AppConstants.zeroText));
		}
		
		
	}
	
	/**
	 * Static so it can run without an activity instance. Id 1 is cleared here from onCreate and
	 * after a successful sync. Any exception is printed and swallowed.
	 */
	public static void cancelNotification(Context ctx, int notifyId) {
		try {
			NotificationManager nMgr = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);
			if (nMgr != null) {
				nMgr.cancel(notifyId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean hasScheduledJob(Context context) {
		// Scans every pending job of this app and returns true on the first one with id 0. This
		// check is reached only on Lollipop or newer, where JobScheduler exists.
		JobScheduler scheduler =
				(JobScheduler) context.getSystemService( JOB_SCHEDULER_SERVICE );
		for ( JobInfo jobInfo : scheduler.getAllPendingJobs() ) {
			if ( jobInfo.getId() == 0 ) {
				return true;
			}
		}
		return false;
	}
	
	public void scheduleNetworkJob() {
		
		try {
			
			JobInfo job = new JobInfo.Builder(0, new ComponentName(this, NetworkSchedulerService.class))
					.setRequiresCharging(true)
					.setMinimumLatency(1000)
					.setOverrideDeadline(2000)
					.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
					.setPersisted(true)
					.build();
			
			JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
			jobScheduler.schedule(job);
		} catch (Exception e) {e.printStackTrace();
		}
		
	}
	
	public void setupToolbarAndDrawer() {
		
		try {
			
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			toolbar.setTitle(getString(R.string.app_name));
			setSupportActionBar(toolbar);
			toolbar.setContentInsetStartWithNavigation(0);
			toolbar.setContentInsetEndWithActions(0);
			toolbar.setContentInsetsAbsolute(0, 0);
			toolbar.setClipToPadding(false);
			
			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			
			ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
					this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
			
			drawerLayout.addDrawerListener(toggle);
			toggle.syncState();
			
			NavigationView navigationView = (NavigationView) findViewById(R.id.nav_dashboard);
			boldNavigationMenu(navigationView);
			navigationView.setNavigationItemSelectedListener(this);
			
			View headerLayout = navigationView.getHeaderView(0);
			AppCompatImageView backIcon = (AppCompatImageView) headerLayout.findViewById(R.id.iv_back);
			
			// The header's back icon closes the drawer, the same as selecting a menu item.
			backIcon.setOnClickListener(v -> drawerLayout.closeDrawers());
			
		} catch (Exception e) {e.printStackTrace();
		}
		
	}
	
	
	public void logout() {
		
		try {
			
			
			AlertDialog.Builder adb = new AlertDialog.Builder(Home_Admin_Activity.this, R.style.MyAlertDialogStyle);
			adb.setIcon(R.drawable.ic_up_police);
			adb.setTitle("\u0932\u094b\u0917 \u0906\u0909\u091f!");
			adb.setMessage( primaryText("\u0915\u094d\u092f\u093e \u0906\u092a \u0932\u0949\u0917 \u0906\u0909\u091f \u0915\u0930\u0928\u093e \u091a\u093e\u0939\u0924\u0947 \u0939\u0948\u0902..?"));
			adb.setPositiveButton("\u0939\u093e\u0901", (dialog, id) -> {
				SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				
				editor.remove("admin");
				editor.remove("district_name");
				editor.remove("adminmobile");
				editor.remove("userpin");
				editor.remove("SyncCheck");
				editor.remove("SyncCheckLogin");
				editor.remove("usertype");
				editor.apply();
				
				// Tables are wiped only when nothing is waiting to sync, so unsynced rows stay in
				// the database after logout.
				if (!database.hasUnsyncedData()) {
					database.clearAllTables();
				}
				Intent resetActivity = new Intent(getApplicationContext(), UserOrLoginActivity.class);
				resetActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(resetActivity);
				finish();
				
			});
			
			adb.setNegativeButton("\u0928\u0939\u0940\u0902", (dialog, id) -> dialog.dismiss());
			
			adb.create().show();
			
		} catch (Exception e) {e.printStackTrace();
		}
		

	}
	
	//app auto updater
	public void showUpdateDialog() {
		// Only Resources.NotFoundException is caught here, so another exception from the dialog
		// builder would reach the caller, the version task's onPostExecute. The negative button
		// has no handler of its own and only closes the dialog.
		try {
			
			com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog.Builder alertDialog = new com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog.Builder(Home_Admin_Activity.this);
			alertDialog.setTitle(getString(R.string.update_available_title));
			alertDialog.setDescription(getString(R.string.update_available_text));
			alertDialog.setStyle(com.github.javiersantos.materialstyleddialogs.enums.Style.HEADER_WITH_ICON);
			alertDialog.setHeaderColor(R.color.greenBack);
			alertDialog.setIcon(R.drawable.s10_app_logo);
			alertDialog.setHeaderScaleType(ImageView.ScaleType.FIT_XY);
			alertDialog.withDivider(true);
			alertDialog.withDialogAnimation(true);
			alertDialog.withIconAnimation(true);
			alertDialog.setCancelable(true);
			alertDialog.setPositiveText(getResources().getString(R.string.update));
			alertDialog.onPositive((dialogInterface, which) -> {
				try {
					// Opens the store app through the market scheme. If no app handles that
					// intent, ActivityNotFoundException sends the user to the store's web page
					// instead.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
			});
			alertDialog.onNeutral((dialogInterface, which) -> {
				// onCreate skips the version check only when this flag is true, so writing true
				// keeps the check off for the next launch.
				PrefsHelper.getInstance(context).setBoolean("DialogShow", true);
			});
			alertDialog.setHeaderColor(R.color.greenBack);
			alertDialog.setNeutralText("\u092b\u093f\u0930 \u0938\u0947 \u092e\u0924 \u0926\u093f\u0916\u093e\u0913!");
			alertDialog.setNegativeText("\u092c\u093e\u0926 \u092e\u0947\u0902!");
			alertDialog.build().show();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		
		
	}
	
	//app auto updater
	public int parseVersion(String version) {
		
		// Compared by part, as the splash screen compares them
		return SplashScreenActivity.parseVersion(version);
		
	}
	
	//Search
	public void setupSearchToggle(Dialog dialog) {
		
		try {
			
			final LinearLayout searchLayout = (LinearLayout) dialog.findViewById(R.id.searchLayout);
			final AppCompatImageView showSearchLayout = (AppCompatImageView) dialog.findViewById(R.id.clickShowSearch);
			
			showSearchLayout.setOnClickListener(v -> {
				
				int icon;
				// The branch depends on the bar's current visibility, not its alpha. A tap during
				// a fade therefore acts on whichever state the last finished animation left.
				if (searchLayout.getVisibility() == View.VISIBLE) {
					icon = R.drawable.ic_search_white;
					searchLayout.animate()
							.alpha(0.0f)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									super.onAnimationEnd(animation);
									searchLayout.setVisibility(View.GONE);
									
								}
								
							});
				} else {
					
					icon = R.drawable.ic_clear_white;
					
					searchLayout.animate()
							.alpha(1.0f)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									super.onAnimationEnd(animation);
									searchLayout.setVisibility(View.VISIBLE);
									
								}
								
							});
				}
				
				showSearchLayout.setImageResource(icon);
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//resetview
	public void resetViews() {
		// Restores the three prompt labels and empties the station, chowki and village lists in
		// place. The selection model is not touched, so callers that need a full reset also call
		// resetSelection.
		try {
			
			policeStationText.setText(" \u0925\u093e\u0928\u093e \u091a\u0941\u0928\u0947\u0902 ");
			chowkiText.setText(" \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u091a\u0941\u0928\u0947 ");
			villageText.setText(" \u0917\u093e\u0901\u0935/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u091a\u0941\u0928\u0947 ");
			
			if (policeStations != null) {
				policeStations.clear();
			}
			if (chowkis != null) {
				chowkis.clear();
			}
			if (villages != null) {
				villages.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves every key event unconsumed, so normal key handling continues.
		return false;
	}
	
	public void startSyncTask() {
		// An AsyncTask can execute only once, so a new SyncTask is built for each call. Offline
		// calls do nothing.
		try {
			
			if (isNetworkConnected()) {
				new Home_Admin_Activity.SyncTask().execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStatusChanged() {
		try {
			boolean connected = SyncStatus.getInstance().isConnected();
			Log.d(logTag, "MainActivity says: Model state changed: " + connected);
			
			if (SyncStatus.getInstance().getMessage().contentEquals("policestation")) {
				policeStationText.setText(" \u0925\u093e\u0928\u093e \u091a\u0941\u0928\u0947\u0902 ");
				chowkiText.setText(" \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u091a\u0941\u0928\u0947 ");
				villageText.setText(" \u0917\u093e\u0901\u0935/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u091a\u0941\u0928\u0947 ");
				
				// Hides the tiles that need a chosen station. The submit button's visibility is
				// left as it was.
				chowkiSettings.setVisibility(View.INVISIBLE);
				villageSettings.setVisibility(View.INVISIBLE);
				resetSelection();
				
			}
			
			if (SyncStatus.getInstance().getMessage().contentEquals("chowki")) {
				selection.setTotal("0");
				selection.setValue("");
				chowkiText.setText(" \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u091a\u0941\u0928\u0947 ");
				villageText.setText(" \u0917\u093e\u0901\u0935/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u091a\u0941\u0928\u0947 ");
				
			}
			
			if (SyncStatus.getInstance().getMessage().contentEquals("village")) {
				// Also clears the failed and note fields and the chosen village, which the
				// "chowki" branch leaves in place.
				selection.setTotal("0");
				selection.setValue("");
				selection.setCount("0");
				selection.setTitle("");
				selection.setFailed("0");
				selection.setNote("");
				selectedVillageId = "";
				selectedVillageName = "";
				villageText.setText(" \u0917\u093e\u0901\u0935/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u091a\u0941\u0928\u0947 ");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void requestSync() {
		
		
		startSyncTask();
		
	}
	
	//Search
	public class HomePoliceStationWatcher implements TextWatcher {
		
		private AppCompatImageView clear;
		
		public HomePoliceStationWatcher(Home_Admin_Activity activity, AppCompatImageView clear_text) {
			
			this.clear = clear_text;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				String text = s.toString().toLowerCase();
				clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				policeStationAdapter.filter(text);
				
			} catch (Exception e) {
				Log.d("onTextChanged", "MESSAGE" + e.getMessage());
			}
		}
	}
	
	public class HomeChowkiWatcher implements TextWatcher {
		
		private AppCompatImageView clear;
		
		public HomeChowkiWatcher(Home_Admin_Activity activity, AppCompatImageView clear_text) {
			
			this.clear = clear_text;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				String text = s.toString().toLowerCase();
				clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				chowkiAdapter.filter(text);
				
			} catch (Exception e) {
				Log.d("onTextChanged", "MESSAGE" + e.getMessage());
			}
		}
	}
	
	public class HomeVillageWatcher implements TextWatcher {
		
		private AppCompatImageView clear;
		
		public HomeVillageWatcher(Home_Admin_Activity activity, AppCompatImageView clear_text) {
			
			this.clear = clear_text;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				String text = s.toString().toLowerCase();
				clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				villageAdapter.filter(text);
				
			} catch (Exception e) {
				Log.d("onTextChanged", "MESSAGE" + e.getMessage());
			}
		}
	}
	
	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}
	
	@Override
	public void onBackPressed() {
		try {
			if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
				drawerLayout.closeDrawer(Gravity.START);
			} else {
				if (backPressedOnce) {
					super.onBackPressed();
					return;
				}
				
				backPressedOnce = true;
				UiHelper.showToast(this, " \u092c\u093e\u0939\u0930 \u0928\u093f\u0915\u0932\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u0915\u0943\u092a\u092f\u093e \u0935\u093e\u092a\u0938 \u0915\u094d\u0932\u093f\u0915 \u0915\u0930\u0947\u0902 ");
				
				// The Handler is bound to the main looper, so the flag reset runs on the UI thread
				// 2000 ms later.
				new Handler().postDelayed(() -> backPressedOnce = false, 2000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		try {
			
			if (id == R.id.reLoad) {
				resetSelection();
				resetViews();
				hideSettings();
				reloadVisible = false;
				invalidateOptionsMenu();
				return true;
			}
			
			if (id == R.id.onDataSync) {
				
				showSyncPrompt();
				return true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		MenuItem reloadItem = menu.findItem(R.id.reLoad);
		
		if (reloadVisible) {
			reloadItem.setVisible(true);
		} else {
			reloadItem.setVisible(false);
		}
		
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			invalidateOptionsMenu();
			refreshSelection();
			if (networkMonitor != null)
				networkMonitor.resume();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		try {
			if (networkMonitor != null)
				networkMonitor.start();
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Intent mServiceIntent = new Intent(this, NetworkSchedulerService.class);
				startService(mServiceIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStop() {
		try {
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Intent mServiceIntent = new Intent(this, NetworkSchedulerService.class);
				stopService(mServiceIntent);
			}
			super.onStop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.menu_main_admin, menu);
		return super.onCreateOptionsMenu(menu);
		
	}
	
	@SuppressLint("StaticFieldLeak")
	public class SyncTask extends AsyncTask<String, Integer, Boolean> {
		
		ApiClient jsonClient = new ApiClient();
		
		public SyncTask() {
		}
		
		@Override
		protected Boolean doInBackground(String... param) {
			
			List<NameValuePair> params = new ArrayList<>();
			String districtId = PrefsHelper.getInstance(context).getString("admindistrictid");
			
			DebugLog.log("OLD USER DISTRICT ID ", "" + districtId);
			
			// The local data and district id are added only when a district id is stored.
			// Otherwise the request is still sent, with no parameters.
			if (districtId != null && !districtId.contentEquals("")) {
				
				params.add(new BasicNameValuePair("jsonarray", DataSync.getInstance().collectLocalData(context).toString()));
				params.add(new BasicNameValuePair("distid", districtId));
				
				
			}
			
			
			JSONObject jsonMain = jsonClient.sendRequest("https://sync.example/api/syncWithAdmin.php", "POST", params);
			
			// Stays false when the request returns no JSON object or when importServerData reports
			// failure.
			boolean syncStatus = false;
			if (jsonMain != null) {
				if (DataSync.getInstance().importServerData(progressDialog, Home_Admin_Activity.this, jsonMain)) {
					syncStatus = true;
				}
			}
			
			return syncStatus;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = createSyncDialog();
			progressDialog.show();
			
		}
		
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			try {
				if (progressDialog != null)
					progressDialog.dismiss();
				
				// On success, it hides submit, empties labels and lists, rebuilds the station
				// picker from the imported rows and clears notification 1. The selection model is
				// kept as it was.
				if (aBoolean) {
					
					submitButton.setVisibility(View.INVISIBLE);
					resetViews();
					showPoliceStationPicker();
					cancelNotification(context, 1);
					UiHelper.showToast(context, " \u0928\u092f\u093e \u0910\u0921 \u0938\u093f\u0902\u0915 \u0915\u0930 \u0926\u093f\u092f\u093e \u0917\u092f\u093e \u0939\u0947 ");
					
				} else {
					UiHelper.showToast(context, "   \u0915\u0943\u092a\u092f\u093e \u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 \u0915\u0930\u0947\u0902  ");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public void scheduleReminder() {
		// Builds an intent to NotificationCancelReceiver that carries notification id 1, the same
		// id cancelNotification clears. FLAG_CANCEL_CURRENT cancels any matching PendingIntent
		// before a new one is created.
		try {
			Intent notificationIntent = new Intent(context, NotificationCancelReceiver.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			notificationIntent.putExtra("notificationId", 1);
			
			PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void hideSettings() {
		// Hides the tiles and the submit button that need a chosen station, then rebuilds the
		// station picker, which also empties the chowki and village lists.
		try {
			chowkiSettings.setVisibility(View.INVISIBLE);
			villageSettings.setVisibility(View.INVISIBLE);
			submitButton.setVisibility(View.INVISIBLE);
			showPoliceStationPicker();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showPoliceStationPicker() {
		// Loads the stations for the stored district id and builds a new dialog without showing
		// it. A label tap shows it later, and only if the list is non-empty.
		try {
			loadPoliceStations(PrefsHelper.getInstance(context).getString("admindistrictid"));
			policeStationDialog = new Dialog(context, R.style.DialogTheme);
			if (policeStationDialog.getWindow() != null) {
				policeStationDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
			}
			policeStationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			policeStationDialog.setContentView(R.layout.dialog_thana_recycler_view);
			policeStationDialog.setCancelable(true);
			policeStationDialog.setCanceledOnTouchOutside(false);
			RecyclerView mRecyclerView = (RecyclerView) policeStationDialog.findViewById(R.id.recycler_view);
			final AppCompatEditText mSearch = (AppCompatEditText) policeStationDialog.findViewById(R.id.edt_search_text);
			final AppCompatImageView mClearButton = (AppCompatImageView) policeStationDialog.findViewById(R.id.iv_clear_text);
			policeStationAdapter = new DistrictSpinnerAdapter(context, policeStations);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
			mRecyclerView.setAdapter(policeStationAdapter);
			policeStationAdapter.notifyDataSetChanged();
			
			// Emptying the lower lists makes their label taps show a snackbar until a station is
			// picked and their pickers are rebuilt.
			if (chowkis != null) {
				chowkis.clear();
			}
			
			if (villages != null) {
				villages.clear();
			}
			
			
			//police station selection on recycler view
			mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, (view, position) -> {
				// The row is read from policeStations at the tapped position. resetSelection then
				// drops any chowki chosen earlier before the new station's id and name are stored.
				PoliceStationModel location = policeStations.get(position);
				reloadVisible = true;
				invalidateOptionsMenu();
				resetSelection();
				selection.setCount(location.getId());
				selection.setTitle(location.getPoliceStationName());
				chowkiSettings.setVisibility(View.VISIBLE);
				villageSettings.setVisibility(View.VISIBLE);
				submitButton.setVisibility(View.INVISIBLE);
				
				UiHelper.styleTextView(context, policeStationText, location.getPoliceStationName(), AppConstants.saffronColor);
				UiHelper.styleTextView(context, chowkiText, location.getPoliceStationName() + " \u092e\u0947\u0902 \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u091a\u0941\u0928\u0947", AppConstants.saffronColor);
				UiHelper.styleTextView(context, villageText, location.getPoliceStationName() + " \u092e\u0947\u0902 \u0917\u094d\u0930\u093e\u092e/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u091a\u0941\u0928\u0947 ", AppConstants.saffronColor);
				
				// Builds the chowki picker for this station and a station-wide village picker,
				// passing zeroText as the chowki id, so villages can be picked without choosing a
				// chowki.
				showChowkiPicker(location.getId());
				showVillagePicker(String.valueOf(AppConstants.zeroText), location.getId());
				
				// Clearing the search text fires the watcher with an empty string, which resets
				// the filter and hides the clear icon.
				mSearch.setText("");
				
				if (policeStationDialog != null && policeStationDialog.isShowing()) {
					policeStationDialog.dismiss();
				}
				
			}));
			
			Button cancel = (AppCompatButton) policeStationDialog.findViewById(R.id.btn_cancel);
			cancel.setOnClickListener(v -> {
				if (policeStationDialog != null && policeStationDialog.isShowing()) {
					policeStationDialog.dismiss();
				}
			});
			setupSearchToggle(policeStationDialog);
			
			mClearButton.setOnClickListener(v -> mSearch.setText(""));
			mSearch.addTextChangedListener(new HomePoliceStationWatcher(this, mClearButton));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void showChowkiPicker(final String policeStationId) {
		// Loads the chowkis of the given station into the shared list and builds the dialog that
		// the chowki label shows.
		try {
			
			loadChowkis(policeStationId);
			chowkiDialog = new Dialog(context, R.style.DialogTheme);
			
			if (chowkiDialog.getWindow() != null) {
				chowkiDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
			}
			chowkiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			chowkiDialog.setContentView(R.layout.dialog_chowki_recycler_view);
			chowkiDialog.setCancelable(true);
			chowkiDialog.setCanceledOnTouchOutside(false);
			
			RecyclerView mRecyclerView = (RecyclerView) chowkiDialog.findViewById(R.id.recycler_view);
			final AppCompatEditText mSearch = (AppCompatEditText) chowkiDialog.findViewById(R.id.edt_search_text);
			final AppCompatImageView mClearButton = (AppCompatImageView) chowkiDialog.findViewById(R.id.iv_clear_text);
			
			chowkiAdapter = new ChowkiAdapter(context, chowkis);
			
			mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
			mRecyclerView.setAdapter(chowkiAdapter);
			chowkiAdapter.notifyDataSetChanged();
			
			//chouki name on recycler view
			mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, (view, position) -> {
				ChowkiModel location = chowkis.get(position);
				UiHelper.styleTextView(context, chowkiText, location.getChowkiName(), AppConstants.saffronColor);
				UiHelper.styleTextView(context, villageText, location.getChowkiName() + " \u092e\u0947\u0902 \u0917\u094d\u0930\u093e\u092e/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u091a\u0941\u0928\u0947  ", AppConstants.saffronColor);
				// The chowki id is not expected to equal zeroText, so loadVillages uses its
				// chowki_id branch, and the "0" station id passed here is not read.
				showVillagePicker(location.getChowkiId(), "0");
				selection.setTotal(location.getChowkiId());
				selection.setValue(location.getChowkiName());
				villageSettings.setVisibility(View.VISIBLE);
				submitButton.setVisibility(View.INVISIBLE);
				mSearch.setText("");
				
				if (chowkiDialog != null && chowkiDialog.isShowing()) {
					chowkiDialog.dismiss();
				}
				
			}));
			
			// Apply and Cancel both only close the dialog. The choice is made by tapping a row.
			final Button apply = (AppCompatButton) chowkiDialog.findViewById(R.id.btn_apply);
			Button cancel = (AppCompatButton) chowkiDialog.findViewById(R.id.btn_cancel);
			
			apply.setOnClickListener(v -> {
				if (chowkiDialog != null && chowkiDialog.isShowing()) {
					chowkiDialog.dismiss();
				}
			});
			
			cancel.setOnClickListener(v -> {
				if (chowkiDialog != null && chowkiDialog.isShowing()) {
					chowkiDialog.dismiss();
				}
			});
			
			setupSearchToggle(chowkiDialog);
			
			mClearButton.setOnClickListener(v -> mSearch.setText(""));
			
			mSearch.addTextChangedListener(new HomeChowkiWatcher(this, mClearButton));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	public void showVillagePicker(String chowkiId, String policeStationId) {
		// Loads villages by chowki or by station and builds the dialog. A row tap stores the
		// village id and name and shows the submit button.
		try {
			
			loadVillages(chowkiId, policeStationId);
			villageDialog = new Dialog(context, R.style.DialogTheme);
			
			if (villageDialog.getWindow() != null) {
				villageDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
			}
			villageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			villageDialog.setContentView(R.layout.dialog_village_recycler_view);
			villageDialog.setCancelable(true);
			villageDialog.setCanceledOnTouchOutside(false);
			
			RecyclerView mRecyclerView = (RecyclerView) villageDialog.findViewById(R.id.recycler_view);
			final AppCompatEditText mSearch = (AppCompatEditText) villageDialog.findViewById(R.id.edt_search_text);
			final AppCompatImageView mClearButton = (AppCompatImageView) villageDialog.findViewById(R.id.iv_clear_text);
			
			villageAdapter = new AreaSpinnerAdapter(context, villages);
			
			mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
			mRecyclerView.setAdapter(villageAdapter);
			villageAdapter.notifyDataSetChanged();
			
			mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, (view, position) -> {
				VillageModel location = villages.get(position);
				UiHelper.styleTextView(context, villageText, location.getVillageName(), AppConstants.saffronColor);
				submitButton.setVisibility(View.VISIBLE);
				selectedVillageId = location.getVillageId();
				selectedVillageName = location.getVillageName();
				mSearch.setText("");
				
				if (villageDialog != null && villageDialog.isShowing()) {
					villageDialog.dismiss();
				}
				
			}));
			
			final Button apply = (AppCompatButton) villageDialog.findViewById(R.id.btn_apply);
			Button cancel = (AppCompatButton) villageDialog.findViewById(R.id.btn_cancel);
			apply.setOnClickListener(v -> {
				if (villageDialog != null && villageDialog.isShowing()) {
					villageDialog.dismiss();
				}
			});
			
			// The Cancel button is shown explicitly here in the village dialog.
			cancel.setVisibility(View.VISIBLE);
			
			cancel.setOnClickListener(v -> {
				if (villageDialog != null && villageDialog.isShowing()) {
					villageDialog.dismiss();
				}
			});
			
			setupSearchToggle(villageDialog);
			
			
			mClearButton.setOnClickListener(v -> mSearch.setText(""));
			mSearch.addTextChangedListener(new HomeVillageWatcher(this, mClearButton));
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	
	public boolean isValid(String str) {
		// Treats null, the empty string and the literal text "null" as unset. For example, "null"
		// gives false and "0" gives true, so callers test zeroText separately.
		return str != null && !str.contentEquals("") && !str.contentEquals("null");
	}
	
	public void bindViews() {
		// Caches the view fields that later methods use. It hides submit and the chowki and
		// village tiles until choices are made, and shows the stored district name.
		try {
			
			mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
			policeStationSettings = (LinearLayout) findViewById(R.id.police_station_settings);
			chowkiSettings = (LinearLayout) findViewById(R.id.chowki_settings);
			villageSettings = (LinearLayout) findViewById(R.id.village_settings);
			submitButton = (Button) findViewById(R.id.submit_btn);
			submitButton.setVisibility(View.INVISIBLE);
			
			chowkiText = (TextView) findViewById(R.id.show_chowki);
			policeStationText = (TextView) findViewById(R.id.show_policestation);
			villageText = (TextView) findViewById(R.id.show_village);
			
			DrawableHelper.getInstance().setTextRightIcon(context, policeStationText, R.drawable.dropdown_icon);
			DrawableHelper.getInstance().setTextRightIcon(context, chowkiText, R.drawable.dropdown_icon);
			DrawableHelper.getInstance().setTextRightIcon(context, villageText, R.drawable.dropdown_icon);
			
			TextView districtName = (TextView) findViewById(R.id.display_district_name);
			districtName.setText(PrefsHelper.getInstance(context).getString("district_name"));
			
			chowkiSettings.setVisibility(View.INVISIBLE);
			villageSettings.setVisibility(View.INVISIBLE);
			
			// Forces the station tile visible if the layout had it GONE, because adding a station
			// needs no earlier choice.
			if (policeStationSettings.getVisibility() == View.GONE) {
				policeStationSettings.setVisibility(View.VISIBLE);
			}
			
			
		} catch (Exception e) {e.printStackTrace();
		}
		
		
	}
	
	public void setupClickListeners() {
		// Attaches the shared click handler to submit and the tiles. Each label tap shows its
		// dialog when the list has rows, and shows a snackbar otherwise.
		try {
			
			submitButton.setOnClickListener(onClickListener);
			policeStationSettings.setOnClickListener(onClickListener);
			chowkiSettings.setOnClickListener(onClickListener);
			villageSettings.setOnClickListener(onClickListener);
			
			
			policeStationText.setOnClickListener(v -> {
				
				if (policeStations != null && policeStations.size() > 0) {
					// The dialog exists only after showPoliceStationPicker has run, normally from
					// onResume, and the show is skipped if it is already on screen.
					if (policeStationDialog != null && !policeStationDialog.isShowing()) {
						policeStationDialog.show();
					}
				} else {
					Snackbar.make(mainLayout, "\u0915\u094b\u0908 \u0925\u093e\u0928\u093e \u0909\u092a\u0932\u092c\u094d\u0927 \u0928\u0939\u0940\u0902 \u0939\u0948 \u0915\u0943\u092a\u092f\u093e \u0925\u093e\u0928\u093e \u091c\u094b\u0921\u093c\u0947\u0902", 2000).show();
				}
				
			});
			
			chowkiText = (TextView) findViewById(R.id.show_chowki);
			chowkiText.setEnabled(true);
			chowkiText.setOnClickListener(v -> {
				if (chowkis != null && chowkis.size() > 0) {
					if (chowkiDialog != null && !chowkiDialog.isShowing()) {
						chowkiDialog.show();
					}
				} else {
					// When the station id equals zeroText, the first message is shown; any other
					// id, or a null id, gets the second.
					if (selection.getCount() != null && selection.getCount().contentEquals(AppConstants.zeroText)) {
						
						Snackbar.make(mainLayout, "\u0915\u094b\u0908 \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u0909\u092a\u0932\u092c\u094d\u0927 \u0928\u0939\u0940\u0902 \u0939\u0948 \u0915\u0943\u092a\u092f\u093e \u0925\u093e\u0928\u093e \u091c\u094b\u0921\u093c\u0947\u0902", 2000).show();
						
					} else {
						Snackbar.make(mainLayout, "\u0915\u094b\u0908 \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u0909\u092a\u0932\u092c\u094d\u0927 \u0928\u0939\u0940\u0902 \u0939\u0948 \u0915\u0943\u092a\u092f\u093e \u091a\u094c\u0915\u0940/\u0939\u0932\u094d\u0915\u093e \u091c\u094b\u0921\u093c\u0947\u0902", 2000).show();
						
					}
				}
				
			});
			
			villageText = (TextView) findViewById(R.id.show_village);
			villageText.setOnClickListener(v -> {
				if (villages != null && villages.size() > 0) {
					if (villageDialog != null && !villageDialog.isShowing()) {
						villageDialog.show();
					}
					
				} else {
					
					// With a station chosen, the first message is shown. Otherwise a chowki id
					// equal to zeroText gives the second, and any other case gives the third.
					if (selection.getCount() != null && !selection.getCount().contentEquals(AppConstants.zeroText)) {
						Snackbar.make(mainLayout, "\u0915\u094b\u0908 \u0917\u094d\u0930\u093e\u092e/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u0909\u092a\u0932\u092c\u094d\u0927 \u0928\u0939\u0940\u0902 \u0939\u0948 \u0915\u0943\u092a\u092f\u093e \u0917\u094d\u0930\u093e\u092e/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u091c\u094b\u0921\u093c\u0947\u0902", 2000).show();
						
						
					} else if (selection.getTotal() != null && selection.getTotal().contentEquals(AppConstants.zeroText)) {
						Snackbar.make(mainLayout, "\u0915\u094b\u0908 \u0917\u094d\u0930\u093e\u092e/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u0909\u092a\u0932\u092c\u094d\u0927 \u0928\u0939\u0940\u0902 \u0939\u0948 \u0915\u0943\u092a\u092f\u093e \u0925\u093e\u0928\u093e \u091c\u094b\u0921\u093c\u0947\u0902", 2000).show();
						
					} else {
						Snackbar.make(mainLayout, "\u0915\u094b\u0908 \u0917\u094d\u0930\u093e\u092e/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u0909\u092a\u0932\u092c\u094d\u0927 \u0928\u0939\u0940\u0902 \u0939\u0948! \u0915\u0943\u092a\u092f\u093e \u0917\u094d\u0930\u093e\u092e/\u092e\u094b\u0939\u0932\u094d\u0932\u093e \u091c\u094b\u0921\u093c\u0947\u0902", 2000).show();
					}
					
				}
				
			});
			
		} catch (Exception e) {e.printStackTrace();
		}
		
	}
	
	public void loadPoliceStations(String disId) {
		
		try {
			
			if (policeStations == null) {
				policeStations = new ArrayList<>();
			} else {
				policeStations.clear();
			}
			Cursor cursor = database.queryRows("policestation", "districtid = '" + disId + "'");
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						PoliceStationModel subPoliceStationModel = locationMapper.cursorToPoliceStation(cursor);
						if (!subPoliceStationModel.isDeleted())
							policeStations.add(subPoliceStationModel);
					}
					while (cursor.moveToNext());
					
					// compareTo orders by UTF-16 code units and is case-sensitive, so "Z" sorts
					// before "a".
					Collections.sort(policeStations, (one, other) -> one.getPoliceStationName().compareTo(other.getPoliceStationName()));
					
				}
				
			}
			// The cursor is closed whether or not it had rows.
			if (cursor != null) cursor.close();
			if (policeStationAdapter != null)
				policeStationAdapter.notifyDataSetChanged();
		} catch (Exception e) {e.printStackTrace();
		}
		
		
	}
	
	public void loadChowkis(String policeStationId) {
		// Fills the shared chowki list with the non-deleted chowkis of the given station, sorted
		// by name. An unknown id leaves the list empty.
		try {
			
			
			if (chowkis == null) {
				chowkis = new ArrayList<>();
			} else
				chowkis.clear();
			Cursor cursor = database.queryRows("chowki", "police_station_id = '" + policeStationId + "'");
			if (cursor != null && cursor.moveToFirst()) {
				if (cursor.moveToFirst()) {
					do {
						ChowkiModel chowkiModel = locationMapper.cursorToChowki(cursor);
						if (!chowkiModel.isDeleted())
							chowkis.add(chowkiModel);
						
					}
					while (cursor.moveToNext());
					
					Collections.sort(chowkis, (one, other) -> one.getChowkiName().compareTo(other.getChowkiName()));
					
				}
			}
			if (cursor != null) cursor.close();
			if (chowkiAdapter != null)
				chowkiAdapter.notifyDataSetChanged();
			
		} catch (Exception e) {e.printStackTrace();
		}
		
		
	}
	
	public void loadVillages(String chowkiId, String policeStationId) {
		
		try {
			
			if (villages == null) {
				villages = new ArrayList<>();
			} else
				villages.clear();
			
			Cursor rows = null;
			if (!chowkiId.contentEquals(AppConstants.zeroText)) {
				rows = database.queryRows("village", "chowki_id = '" + chowkiId + "'");
			} else if (!policeStationId.contentEquals(AppConstants.zeroText)) {
				rows = database.queryRows("village", "police_station_id = '" + policeStationId + "'");
			}
			if (rows != null && rows.moveToFirst()) {
				if (rows.moveToFirst()) {
					do {
						VillageModel villageModel = locationMapper.cursorToVillage(rows);
						if (!villageModel.isDeleted())
							villages.add(villageModel);
					} while (rows.moveToNext());
					
					Collections.sort(villages, (one, other) -> one.getVillageName().compareTo(other.getVillageName()));
					
				}
				
				
			}
			// rows stays null when neither id selects a query, so the close is guarded.
			if (rows != null) rows.close();
			if (villageAdapter != null)
				villageAdapter.notifyDataSetChanged();
		} catch (Exception e) {e.printStackTrace();
		}
		
		
	}
	
}
