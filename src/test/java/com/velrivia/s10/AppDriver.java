/*
 * Test helper shared by the screen tests; it drives the app the way a person would and reads the
 * data it stores. It resets StandInServer and fakes sign-in by writing the preferences the login
 * screens leave, then starts screens through Robolectric and follows the intents they start.
 * Waiting alternates idling the main looper with short real sleeps, so background requests to the
 * server can answer. The results are read from the local database, the server's JSON dump and the
 * visible views.
 */
package com.velrivia.s10;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/** Drives the app in tests the way a person would: starts screens, waits for the server's replies. */
public final class AppDriver {

    /**
     * Static helpers only; never instantiated.
     */
    private AppDriver() {
    }

    /** The stand-in server, up and holding its seed data. */
    public static void freshServer() {
        // startIfFree lets later tests in the same JVM reuse the server, and reset restores its
        // seed data.
        StandInServer.startIfFree();
        StandInServer.reset();
    }

    /**
     * Runs the main looper (its clock moves 100 ms a round, so delayed posts run) while background
     * requests go on, until the condition holds; false after 20 s.
     */
    public static boolean await(BooleanSupplier condition) {
        // The deadline uses the wall clock, because the looper's clock is simulated and background
        // threads need real time.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The sleep gives background threads time to run. Each round takes at least 20 ms
                // of real time and moves the looper 100 ms, so within 20 s of real time the looper
                // moves at most about 100 s.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait gives up with false.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, resume and visible before returning it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        // A plain launcher activity serves only as the context for the intent.
        return start(type, new Intent(Robolectric.setupActivity(Activity.class), type));
    }

    /** The next screen that the given one starts, started; null if none comes. */
    public static Activity next(Activity from) {
        // A one-element array lets the lambda store the intent it found.
        Intent[] found = new Intent[1];
        // Only the first started intent is taken off the queue; any later ones stay queued for the
        // next call.
        await(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (found[0] == null) {
            return null;
        }
        try {
            // The target class is loaded by name and must be an Activity subclass, or asSubclass
            // throws.
            Class<? extends Activity> type = Class.forName(found[0].getComponent().getClassName()).asSubclass(Activity.class);
            // Starting with the found intent keeps its extras and flags.
            return start(type, found[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts that show on the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        // Starting at the decor view includes the toolbar and everything else on the window.
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** The texts of the dialog opened last, or none. */
    public static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was dismissed yields an empty list.
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Texts are trimmed and collected depth-first, parent before children; empty texts are
            // skipped.
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** A picture is drawn outside the window's frames, which would leave animations at their start. */
    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void writePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Each side is at least 1, because createBitmap rejects a width or height of zero, as
        // before the first layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        endAnimations(root);
        root.draw(new Canvas(bitmap));
        // Missing folders are created; the result of mkdirs is not checked.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Drops what the app keeps in static fields from an earlier test in this JVM, whose
     * application is gone: PrefsHelper's preferences and NetworkMonitor's registered receiver.
     * PrefsHelper is made again at once on this application, so that a late background task of an
     * earlier test cannot make it on its own.
     */
    public static void freshApp() {
        try {
            // Both fields are static and found by name, so if either is renamed the lookup fails
            // with an AssertionError.
            for (java.lang.reflect.Field field : new java.lang.reflect.Field[] {
                    com.velrivia.s10.utils.PrefsHelper.class.getDeclaredField("prefsHelper"),
                    NetworkMonitor.class.getDeclaredField("receiver")}) {
                field.setAccessible(true);
                // The object argument is null because the fields are static.
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // getInstance runs at once with this test's application, so the new instance is bound to
        // it.
        com.velrivia.s10.utils.PrefsHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** Signs in from the role screen through AdminLogin with that mobile and PIN; the screen it opens next, or null. */
    public static Activity signInAsAdmin(String mobile, String pin) {
        Activity role = start(com.velrivia.s10.activity.UserOrLoginActivity.class);
        role.findViewById(com.velrivia.s10.R.id.admin).performClick();
        // next returns null if the role tap starts nothing; the findViewById below would then
        // throw.
        Activity login = next(role);
        ((TextView) login.findViewById(com.velrivia.s10.R.id.et_mobile)).setText(mobile);
        ((TextView) login.findViewById(com.velrivia.s10.R.id.et_pin)).setText(pin);
        login.findViewById(com.velrivia.s10.R.id.submit_btn).performClick();
        return next(login);
    }

    /** Gives that account a PIN on the stand-in, as createpin.php does (the seed leaves some without). */
    public static void givePin(String usertype, String mobile, String districtId, String pin) {
        try {
            java.net.URL url = new java.net.URL("http://127.0.0.1/api/createpin.php?usertype=" + usertype + "&mobile=" + mobile + "&distid=" + districtId + "&pin=" + pin);
            // NO_PROXY sends the request straight to the loopback host. The body is read to the
            // end so the request completes, and it is then discarded.
            try (java.io.InputStream in = url.openConnection(java.net.Proxy.NO_PROXY).getInputStream()) {
                in.readAllBytes();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Seed user 9000000003 signed in: the prefs UserLogin stores from registeredusers.php. */
    public static void signInUser() {
        // freshApp comes first, so the preferences below are written through this test's
        // application.
        freshApp();
        com.velrivia.s10.utils.PrefsHelper prefs = com.velrivia.s10.utils.PrefsHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        prefs.storeBoolean("isUserlogin", true);
        prefs.setString("usertype", "user");
        prefs.setString("adminmobile", "9000000003");
        prefs.setString("userpin", "4321");
        prefs.setString("admindistrictid", "1");
        prefs.setString("district_name", "रामनगर");
    }

    /** signInUser, then the user home opened with the intent UserLogin starts it with. */
    public static com.velrivia.s10.user.Home_User_Activity userHome() {
        signInUser();
        Intent home = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.velrivia.s10.user.Home_User_Activity.class);
        home.putExtra("dataSync", "true");
        // These are the flags named for how UserLogin starts the home: a cleared new task without
        // animation.
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return start(com.velrivia.s10.user.Home_User_Activity.class, home);
    }

    /**
     * An admin signed in as AdminLogin leaves one: its keys in "MyPref".
     */
    public static void signInAdmin(String mobile, String districtId, String districtName, String projectedVillages) {
        freshApp();
        // commit writes at once, so the keys are there before the home screen reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putBoolean("admin", true).putString("usertype", "admin").putString("adminmobile", mobile)
                .putString("userpin", "1234").putString("admindistrictid", districtId)
                .putString("district_name", districtName).putString("projected_villages", projectedVillages)
                .putBoolean("SyncCheck", true).putBoolean("villageCount", true).commit();
        // AdminLogin has opened the local database before the home opens, so no two threads create it at once.
        new com.velrivia.s10.db.S10DatabaseHelper(RuntimeEnvironment.getApplication()).hasUnsyncedData();
        // A device has an ANDROID_ID (offline rows take their ids from it); Robolectric's has none.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4e60");
    }

    /** Switches the device's connection on or off as isNetworkConnected sees it. */
    public static void online(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connection check report offline; otherwise a connected
        // Wi-Fi network is reported.
        shadowOf(cm).setActiveNetworkInfo(connected ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
    }

    /** Taps the row of the list that shows the text, as a finger would, so item touch listeners see it. */
    public static void tapRow(RecyclerView list, String text) {
        List<String> seen = new ArrayList<>();
        // Positions run from 0 up to the item count itself, one more than the last index. Each
        // round idles, scans the laid-out rows and taps on a match, or else scrolls to that
        // position. With 5 items there are 6 rounds, scrolling to positions 0 through 5.
        for (int position = 0; position <= list.getAdapter().getItemCount(); position++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                List<String> found = new ArrayList<>();
                collect(row, found);
                seen.addAll(found);
                if (found.contains(text)) {
                    // Row left and top are relative to the list, so the centre is in the
                    // coordinates that dispatchTouchEvent expects.
                    float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
                    long t = SystemClock.uptimeMillis();
                    // A down followed by an up 50 ms later at the same point is read as a tap.
                    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
            // Rows below the dialog's edge are laid out only once scrolled to.
            list.scrollToPosition(position);
        }
        // The set removes duplicate texts from repeated scans and keeps the order they were first
        // seen.
        throw new AssertionError(text + " is not in the list " + new java.util.LinkedHashSet<>(seen));
    }

    /**
     * Admin 9000000001 (district 1) signed in, on the admin home as AdminLogin opens it
     * (dataSync "true"), after the sync that fills the local tables.
     */
    public static com.velrivia.chowki.admin.Home_Admin_Activity openAdminHome() {
        // Seed admin 9000000001 of district 1, with the district name and village count that
        // AdminLogin would store.
        signInAdmin("9000000001", "1", "रामनगर", "25");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.velrivia.chowki.admin.Home_Admin_Activity.class)
                .putExtra("dataSync", "true");
        com.velrivia.chowki.admin.Home_Admin_Activity home = start(com.velrivia.chowki.admin.Home_Admin_Activity.class, intent);
        // Returns only after the first sync's toast, so the local tables hold the seed rows before
        // any test reads them.
        if (!await(() -> "नया ऐड सिंक कर दिया गया हे".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()))) {
            throw new AssertionError("the admin home did not sync");
        }
        return home;
    }

    /** One column of the local table's rows that match the where clause (SQL, may be ""). */
    public static List<String> localRows(String table, String column, String where) {
        List<String> out = new ArrayList<>();
        // queryRows takes the raw where text; try-with-resources closes the cursor.
        try (android.database.Cursor c = new com.velrivia.s10.db.S10DatabaseHelper(RuntimeEnvironment.getApplication()).queryRows(table, where)) {
            while (c.moveToNext()) {
                // getColumnIndexOrThrow fails on a column that the table does not have.
                out.add(c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        return out;
    }

    /** One field of the stand-in's rows of a table (seed.json's names, e.g. police_stations, villages). */
    public static List<String> serverRows(String table, String field) {
        List<String> out = new ArrayList<>();
        try {
            // The server's state is dumped and parsed again on each call. A missing table throws
            // JSONException, which becomes an AssertionError.
            org.json.JSONArray rows = new org.json.JSONObject(StandInServer.dump()).getJSONArray(table);
            for (int i = 0; i < rows.length(); i++) {
                // optString gives an empty string for a missing field, so index i still matches
                // row i for every field.
                out.add(rows.getJSONObject(i).optString(field));
            }
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /**
     * Opens the signed-in account's home from the role screen, as on a new start; then its update
     * prompt (the dialog whose positive button is the update), if one shows within the wait.
     */
    public static android.support.v7.app.AlertDialog updatePrompt(Class<? extends Activity> home, long waitMs) {
        // Dialogs from earlier tests are cleared, so only this opening's prompt is found.
        ShadowDialog.reset();
        Activity opened = next(start(com.velrivia.s10.activity.UserOrLoginActivity.class));
        // The role screen must open the expected home; anything else, or nothing, fails.
        if (opened == null || opened.getClass() != home) {
            throw new AssertionError("the role screen opened " + opened);
        }
        long end = System.currentTimeMillis() + waitMs;
        // await stops on its own after 20 s, so a waitMs above 20000 is cut to 20 s. With 3000,
        // the extra check ends the wait after about 3 s.
        await(() -> shownPrompt() != null || System.currentTimeMillis() > end);
        return shownPrompt();
    }

    private static android.support.v7.app.AlertDialog shownPrompt() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The prompt is recognised by the text on its positive button, among the shown dialogs
            // that are still showing.
            if (dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing() && "अपडेट करें".equals(String.valueOf(
                    ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText()))) {
                return (android.support.v7.app.AlertDialog) dialog;
            }
        }
        return null;
    }
}
