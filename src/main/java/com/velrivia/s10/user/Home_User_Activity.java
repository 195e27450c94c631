/*
 * Runs the signed-in user's home screen, which has a toolbar with a navigation drawer, a pager
 * with two search tabs, and a reload action in the options menu. onCreate sets up the toolbar and
 * drawer, dismisses the notification that launched the screen, and schedules or cancels alarms
 * according to the "S10PersonCall" preference. It then builds the pager and, unless "DialogShow"
 * is set, starts VersionCheckTask, which reads the published version in the background and
 * compares it on the main thread with the installed versionName. Logout clears all preferences and
 * both alarms before restarting at the login screen.
 */
package com.velrivia.s10.user;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivia.s10.R;
import com.velrivia.s10.activity.AboutUs;
import com.velrivia.s10.activity.Circular_Activity;
import com.velrivia.s10.activity.S10_User_guide;
import com.velrivia.s10.activity.SplashScreenActivity;
import com.velrivia.s10.activity.Support_Screen;
import com.velrivia.s10.activity.UserOrLoginActivity;
import com.velrivia.s10.advancesearch.AdvanceSearchFragment;
import com.velrivia.s10.advancesearch.LocationFragment;
import com.velrivia.s10.advancesearch.TabPagerAdapter;
import com.velrivia.s10.base.BaseActivity;
import com.velrivia.s10.NetworkMonitor;
import com.velrivia.s10.services.DailyAlarmScheduler;
import com.velrivia.s10.services.ReminderScheduler;
import com.velrivia.s10.utils.CrashReporter;
import com.velrivia.s10.utils.PrefsHelper;
import com.velrivia.s10.utils.UiHelper;

import org.jsoup.nodes.Element;

/**
 * As a LocationFragment.SelectionListener, the activity rebuilds its options menu when the first
 * tab reports a selection change, so the reload item can appear or disappear.
 */
public class Home_User_Activity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, LocationFragment.SelectionListener {

    ViewPager viewPager;
    /**
     * Kept as a field so the logout handler can cancel the reminder alarm that onCreate scheduled.
     */
    ReminderScheduler reminderService;
    /**
     * Kept as a field so the logout handler can cancel the daily alarm that onCreate may have
     * scheduled.
     */
    DailyAlarmScheduler personCallService;

    CoordinatorLayout mainLayout;
    private TabLayout tabLayout;
    /**
     * Created inside onCreate's try block, so it stays null if an earlier step throws; onStart and
     * onResume both check for that.
     */
    NetworkMonitor session;
    /**
     * Captures the activity itself; PrefsHelper lookups here and in the dialog handlers go through
     * it.
     */
    Context context = this;
    /**
     * Installed version read in onCreate; VersionCheckTask.onPostExecute compares the online
     * version against it.
     */
    String versionName;

    /**
     * Stays true for 2000 ms after the first back press, and a second press within that window
     * exits.
     */
    boolean exitPending = false;
    /**
     * Static, so every instance shares it; this class only reads it, in onPrepareOptionsMenu, and
     * a change shows up only after the menu is invalidated.
     */
    public static boolean reloadVisible = false;
    /**
     * Assigned in setupToolbar; it stays null if that method fails before the lookup, which
     * onBackPressed checks for.
     */
    DrawerLayout drawerLayout;


    /**
     * Back first closes an open drawer. Otherwise the first press only sets exitPending and shows
     * a toast, and only a second press before the timer clears the flag reaches the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        try {
            DrawerLayout drawer = drawerLayout;
            if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                if (exitPending) {
                    super.onBackPressed();
                    return;
                }
                exitPending = true;
                UiHelper.showToast(this, " बाहर निकलने के लिए कृपया वापस क्लिक करें ");
                // The delayed reset clears the flag, so a second press 3 seconds later shows the
                // toast again instead of exiting.
                new Handler().postDelayed(() -> exitPending = false, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps run in order inside one try block, so an exception skips every later step. For
     * example, a failed package lookup means the version check never starts. The catch initializes
     * the crash reporter again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_admin_home);

        try {
            setupToolbar();
            CrashReporter.getInstance().initialize(Home_User_Activity.this);
            cancelNotification();
            session = new NetworkMonitor(this);
            mainLayout = findViewById(R.id.main_layout);
            reminderService = new ReminderScheduler(this);
            personCallService = new DailyAlarmScheduler(this);
            if (!isServiceRunning(BroadcastReceiver.class)) {
                personCallService.scheduleDailyAlarm();
            }
            // When "S10PersonCall" is missing or true, a reminder is scheduled with gpsStatus
            // false and callPerson read again from the same key. Otherwise "DailyRemainder" is
            // cleared and the AlarmReceiver alarm is cancelled.
            if (PrefsHelper.getInstance(this).getBooleanWithDefault("S10PersonCall", true)) {
                Boolean callPerson = PrefsHelper.getInstance(context).getBooleanWithDefault("S10PersonCall", true);
                Boolean gpsStatus = false;
                reminderService.scheduleReminder(gpsStatus, callPerson);
            } else {
                PrefsHelper.getInstance(this).setBoolean("DailyRemainder", false);
                Intent i = new Intent(this, AlarmReceiver.class);
                // AlarmManager.cancel removes only an alarm whose PendingIntent matches this one,
                // which means the same AlarmReceiver intent and request code 1234.
                PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 1234, i, 0);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                if (alarmManager != null) {
                    alarmManager.cancel(pi);
                }
            }
            setupViewPager();
            // Read before the task starts so that onPostExecute has a value to compare.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            AsyncTask asyncTask = new VersionCheckTask(Home_User_Activity.this);
            // When "DialogShow" is true, the network fetch is skipped altogether, not just the
            // dialog.
            if (!PrefsHelper.getInstance(context).getBoolean("DialogShow")) {
                asyncTask.execute(new Void[0]);
            }
        } catch (Exception ex) {
            CrashReporter.getInstance().initialize(Home_User_Activity.this);
            ex.printStackTrace();
        }
    }

    /**
     * Tab order is fixed: LocationFragment sits at position 0 and AdvanceSearchFragment at
     * position 1. reloadCurrentPage and onResume act only when the current item is a
     * LocationFragment.
     */
    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new LocationFragment(), "सामान्य सर्च");
        adapter.addFragment(new AdvanceSearchFragment(), "एडवांस सर्च ");
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates the tab views, so applyTabTypeface has to run after it or it
        // finds no tabs to style.
        tabLayout.setupWithViewPager(viewPager);
        applyTabTypeface();
        viewPager.addOnPageChangeListener(new HomePageChangeListener(this));
    }

    /**
     * Walks the TabLayout's first child, taken as the tab strip, and then each tab view's
     * children. Every TextView it finds is set to bold at 18 sp, since setTextSize(float) uses
     * scaled pixels.
     */
    private void applyTabTypeface() {
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        int tabCount = tabStrip.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(i);
            int tabChildCount = tabView.getChildCount();
            for (int j = 0; j < tabChildCount; j++) {
                View child = tabView.getChildAt(j);
                if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    textView.setTextSize(18f);
                }
            }
        }
    }

    /**
     * Invalidating the menu makes onPrepareOptionsMenu run again, which reads reloadVisible anew.
     */
    @Override
    public void onSelectionChanged(LocationFragment fragment) {
        invalidateOptionsMenu();
    }

    /**
     * Asks the adapter for the fragment at the current position, and only a LocationFragment gets
     * reloaded, so on the advanced-search tab the reload action does nothing.
     */
    private void reloadCurrentPage() {
        TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
        if (adapter != null && adapter.getCount() > 0) {
            Fragment currentFragment = adapter.getItem(viewPager.getCurrentItem());
            if (currentFragment instanceof LocationFragment) {
                ((LocationFragment) currentFragment).loadInitialData();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Consumes the reload item; every other item, such as the home button, goes to the
        // superclass.
        if (itemId == R.id.reLoad) {
            reloadCurrentPage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after each invalidateOptionsMenu and shows or hides the reload item from menu_main
     * according to the static flag. Returning true keeps the menu displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.reLoad);
        if (reloadVisible) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        return true;
    }

    /**
     * Each id is tested separately and at most one matches. Whatever item was chosen, logout
     * included, the drawer is then closed, even though the logout dialog stays open, and the
     * return value of true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        try {

            int id = item.getItemId();
            if (id == R.id.circuler) {
                startActivity(new Intent(Home_User_Activity.this, Circular_Activity.class));
            }
            if (id == R.id.how_To_S10_use) {
                startActivity(new Intent(Home_User_Activity.this, S10_User_guide.class));
            }
            if (id == R.id.action_about_us) {
                startActivity(new Intent(Home_User_Activity.this, AboutUs.class));
            }
            if (id == R.id.action_change_pin) {
                startActivity(new Intent(Home_User_Activity.this, ChangePinActivity_User.class));
            }

            if (id == R.id.s10Suppport) {
                startActivity(new Intent(Home_User_Activity.this, Support_Screen.class));
            }

            if (id == R.id.action_logout) {
                showLogoutDialog();
            }
            DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
            drawerLayout.closeDrawer(GravityCompat.START);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Compares the fully qualified class name with each entry in the list that ActivityManager
     * returns, and stops at the first match.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (session != null) {
            session.resume();
        }

        // When isSmsPermissionGranted() is false, each resume reloads the visible LocationFragment after
        // hiding the keyboard.
        if (!isSmsPermissionGranted()) {
            // The catch also covers the case where onCreate failed before setupViewPager, which
            // leaves viewPager null.
            try {
                TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                if (adapter != null && adapter.getCount() > 0) {
                    Fragment currentFragment = adapter.getItem(viewPager.getCurrentItem());
                    if (currentFragment instanceof LocationFragment) {
                        LocationFragment locationFragment = (LocationFragment) currentFragment;
                        BaseActivity.hideKeyboard(this);
                        locationFragment.loadInitialData();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The session may be null here, for the same reason described at the field.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (session != null) {
            session.start();
        }
    }

    /**
     * Dismisses the notification whose id the launching intent carries under "notificationId", or
     * id 1 if the extras lack that key. When the intent has no extras, nothing is cancelled.
     */
    public void cancelNotification() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                int id = bundle.getInt("notificationId", 1);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(id);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Zeroing the content insets and turning off clipping lets the toolbar content reach the
     * edges. The toggle is registered as a drawer listener, and syncState makes its icon match the
     * drawer's current state. The back image in the header closes the drawer.
     */
    public void setupToolbar() {

        try {

            Toolbar toolbar_top = findViewById(R.id.toolbar);
            toolbar_top.setTitle(getString(R.string.app_name));
            setSupportActionBar(toolbar_top);
            toolbar_top.setContentInsetStartWithNavigation(0);
            toolbar_top.setContentInsetEndWithActions(0);
            toolbar_top.setContentInsetsAbsolute(0, 0);
            toolbar_top.setClipToPadding(false);

            drawerLayout = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar_top, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_dashboard);
            boldNavigationMenu(navigationView);
            navigationView.setNavigationItemSelectedListener(this);
            View headerView = navigationView.getHeaderView(0);
            AppCompatImageView backImage = (AppCompatImageView) headerView.findViewById(R.id.iv_back);
            backImage.setOnClickListener(v -> drawerLayout.closeDrawers());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On "yes", preferences are cleared first, then both alarms are cancelled when present, and
     * then the login screen starts in a fresh task. On "no", the dialog only closes.
     */
    public void showLogoutDialog() {
        try {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setIcon(R.drawable.ic_up_police);
            builder.setTitle("लोग आउट!");
            builder.setMessage(primaryText("क्या आप लॉग आउट करना चाहते हैं..?"));
            builder.setPositiveButton("हाँ", (dialog, id) -> {
                PrefsHelper.getInstance(context).clearAll();
                if (reminderService != null) {
                    reminderService.cancelAlarm();
                }
                if (personCallService != null) {
                    personCallService.cancelDailyAlarm();
                }
                Intent intent = new Intent(getApplicationContext(), UserOrLoginActivity.class);
                // CLEAR_TASK takes effect only together with NEW_TASK, and here it empties the
                // task so back cannot return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            });

            builder.setNegativeButton("नहीं", (dialog, id) -> dialog.dismiss());

            android.support.v7.app.AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The splash screen's SplashScreenActivity.parseVersion: parts compared one by one, e.g.
     * "1.2.10" gives 1002010. Any other non-digit character throws NumberFormatException.
     */
    public int versionToInt(String version) {
        return SplashScreenActivity.parseVersion(version);
    }

    /**
     * As an inner class, the task reads the activity's versionName and calls versionToInt and
     * showUpdateDialog on it. doInBackground runs off the main thread, and onPostExecute runs on
     * it.
     */
    @SuppressLint("StaticFieldLeak")
    public class VersionCheckTask extends AsyncTask<Void, String, String> {
        public Context context;

        VersionCheckTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String newVersion = null;
            try {
                // Fetches the app's store page, with a 30-second timeout and a desktop user agent
                // and referrer set on the connection.
                org.jsoup.Connection url = org.jsoup.Jsoup.connect("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en");
                url.timeout(30000);
                url.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");
                url.referrer("http://www.google.com");
                Element document = url.get();
                if (document != null) {
                    // For each element whose own text contains "Current Version", the text of
                    // every sibling overwrites newVersion, so the last sibling of the last match
                    // wins. When nothing matches, the result is null.
                    for (Element versionLabel : document.getElementsContainingOwnText("Current Version")) {
                        if (versionLabel.siblingElements() != null) {
                            for (Element elementSibling : versionLabel.siblingElements()) {
                                newVersion = elementSibling.text();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // A network or parse failure is only printed, and the task returns whatever was
                // found before it, which is usually null.
                ex.printStackTrace();
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            // Null or empty text skips the check. The dialog appears only when the installed value
            // is strictly lower, so an equal or higher installed version shows nothing.
            if (onlineVersion != null) {
                try {
                    if (!onlineVersion.isEmpty()) {
                        int installedVersion = versionToInt(versionName);
                        int newVersionOnline = versionToInt(onlineVersion);
                        if (installedVersion < newVersionOnline) {
                            showUpdateDialog();
                        }
                    }
                } catch (NumberFormatException numberformatexceptions) {
                    numberformatexceptions.printStackTrace();
                }
            }
        }
    }

    /**
     * "Update" opens the store app through a market: URI and falls back to the web page when no
     * app handles that URI. "Don't show again" sets the preference, and "Later" only closes the
     * dialog. The only exception caught is a missing resource.
     */
    public void showUpdateDialog() {
        try {
            com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog.Builder builder = new com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog.Builder(this);
            builder.setTitle(getString(R.string.update_available_title));
            builder.setDescription(getString(R.string.update_available_text));
            builder.setStyle(com.github.javiersantos.materialstyleddialogs.enums.Style.HEADER_WITH_ICON);
            builder.setHeaderColor(R.color.greenBack);
            builder.setIcon(R.drawable.s10_app_logo);
            builder.setHeaderScaleType(ImageView.ScaleType.FIT_XY);
            builder.withDivider(true);
            builder.withDialogAnimation(true);
            builder.withIconAnimation(true);
            builder.setCancelable(true);
            builder.setPositiveText(getResources().getString(R.string.update));
            builder.onPositive((dialog, which) -> {
                try {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException anfe) {
                    Intent webplayStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                    webplayStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(webplayStoreIntent);
                }
            });
            // This handler writes true to "DialogShow", the same key onCreate checks before
            // starting the version check.
            builder.onNeutral((dialog, which) -> PrefsHelper.getInstance(context).setBoolean("DialogShow", true));
            builder.setHeaderColor(R.color.greenBack);
            builder.setNeutralText("फिर से मत दिखाओ");
            builder.setNegativeText("बाद में");
            builder.build().show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }
}
