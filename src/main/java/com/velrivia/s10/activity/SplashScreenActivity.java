/*
 * Splash screen that plays entry animations, then decides where to go. When online it starts
 * VersionCheckTask, which reads the version text from the app's Play Store page in the background.
 * onPostExecute compares that text with the installed versionName through parseVersion. It then
 * either shows a non-cancelable update dialog or moves to UserOrLoginActivity after 4 seconds.
 * Offline, or when the store version cannot be read or parsed, it moves on after the same delay.
 */
package com.velrivia.s10.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.velrivia.s10.R;
import com.velrivia.s10.base.BaseActivity;
import com.velrivia.s10.dialog.MessageDialog;
import com.velrivia.s10.utils.CrashReporter;
import com.velrivia.s10.utils.DebugLog;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import org.jsoup.nodes.Element;

public class SplashScreenActivity extends BaseActivity {

    /**
     * Installed version from the package manager, set in onCreate and parsed later by
     * VersionCheckTask.onPostExecute.
     */
    String versionName;
    private AppCompatImageView policeLogo, appLogo;
    private AppCompatTextView bottomText;
    private RelativeLayout logoLayout;


    /**
     * Makes the layout, bottom text and police logo visible before animating them; appLogo is only
     * faded in. A missing animation resource stops the remaining steps.
     */
    private void startAnimations() {
        try {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            Animation moveDownAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_move_down);
            Animation moveUpAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_move_up);
            Animation logoAnimation = AnimationUtils.loadAnimation(this, R.anim.logoanimation);

            logoLayout.setVisibility(View.VISIBLE);
            logoLayout.startAnimation(logoAnimation);
            bottomText.setVisibility(View.VISIBLE);
            policeLogo.setVisibility(View.VISIBLE);
            bottomText.startAnimation(moveUpAnimation);
            policeLogo.startAnimation(moveDownAnimation);
            appLogo.startAnimation(fadeInAnimation);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first three parts split at commas and dots as three digits each, a missing part
     * counting as 0 and later parts ignored, so "1.2.3" gives 1002003 and "1,4" gives 1004000.
     * Any other non-digit character throws NumberFormatException.
     */
    public static int parseVersion(String version) {
        // Commas become dots first so both separators split alike. An empty string gives one empty
        // part, so parseInt throws NumberFormatException; a null version throws
        // NullPointerException.
        String[] parts = version.replace(",", ".").split("\\.");
        int value = 0;
        // A part above 999 spills into the part before it: "1.1000" gives 2000000, the same as
        // "2.0".
        for (int i = 0; i < 3; i++) value = value * 1000 + (i < parts.length ? Integer.parseInt(parts[i]) : 0);
        return value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        try {
            // Crash reporting is set up before any other step in onCreate can fail.
            CrashReporter.getInstance().initialize(this);
            if (getWindow() != null) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // A NameNotFoundException here skips everything after it, including the animations and
            // every navigation step.
            versionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            logoLayout = findViewById(R.id.ll_company);
            bottomText = findViewById(R.id.buttomtext);
            policeLogo = findViewById(R.id.upPoliceLogoID);
            appLogo = findViewById(R.id.applogo);
            startAnimations();
            // Only one of the two paths is scheduled per onCreate; the delayed path ends by
            // finishing the splash.
            if (isNetworkConnected()) {
                new VersionCheckTask(this).execute();
            } else {
                new Handler().postDelayed(() -> {
                    startActivity(new Intent(this, UserOrLoginActivity.class));
                    finish();
                }, 4000);
            }
            findViewById(R.id.icon).setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://" + getResources().getString(R.string.velrivia_website)));
                startActivity(intent);
            });

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showUpdateDialog() {
        try {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setType(MessageDialog.TYPE_UPDATE);
            messageDialog.setShowIcon(true);
            messageDialog.setTitle(getString(R.string.update_available_title));
            messageDialog.setMessage(getString(R.string.update_available_text));
            messageDialog.setPositiveButton(getResources().getString(R.string.update), dialog -> {

                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } catch (ActivityNotFoundException anfe) {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + getApplicationContext().getPackageName()));
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            });
            messageDialog.setCanceledOnTouchOutside(false);
            messageDialog.setCancelable(false);
            messageDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner, non-static task, so it uses the activity's versionName, showUpdateDialog and finish
     * directly; the lint warning about holding the activity is silenced.
     */
    @SuppressLint("StaticFieldLeak")
    public class VersionCheckTask extends AsyncTask<Void, String, String> {

        public Context context;

        VersionCheckTask(Context context) {
            this.context = context;
        }

        // Reads the version shown on the app's Play Store page
        @Override
        protected String doInBackground(Void... voids) {
            String newVersion = null;
            try {
                Element document = null;
                // hl=en requests the English page so the "Current Version" label searched below
                // can match.
                Connection connection = Jsoup.connect("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en");
                // 30000 ms limit; a timeout throws, is printed, and the method returns null.
                connection.timeout(30000);
                connection.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");
                connection.referrer("http://www.google.com");
                document = connection.get();
                if (document != null) {
                    // For every element whose own text contains the label, newVersion is
                    // overwritten with each sibling's text in turn. The result is therefore the
                    // text of the last sibling of the last match.
                    for (Element e : document.getElementsContainingOwnText("Current Version")) {
                        if (e.siblingElements() != null) {
                            for (Element ele : e.siblingElements()) {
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
            // Stays false when the text is null, empty or unparsable, so the fallback below still
            // navigates.
            boolean handled = false;
            if (onlineVersion != null && !onlineVersion.isEmpty()) {
                try {
                    int local = parseVersion(versionName);
                    int appStore = parseVersion(onlineVersion);
                    // Numeric comparison: installed "1.2" is 1002000 and store "1.10" is 1010000,
                    // so the update dialog is shown, where a plain string compare would rank "1.2"
                    // higher.
                    if (local < appStore) {
                        // No navigation is scheduled on this path; the dialog stays up.
                        showUpdateDialog();
                    } else {
                        new Handler().postDelayed(() -> {
                            Intent intent = new Intent(SplashScreenActivity.this,
                                    UserOrLoginActivity.class);
                            startActivity(intent);
                            finish();
                        }, 4000);
                    }
                    // Set only after one branch ran, so a NumberFormatException from either parse
                    // leaves it false.
                    handled = true;
                    DebugLog.log("update", "Current version " + versionName + " Playstore version " + appStore);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Without a usable store version the splash screen must still move on
            if (!handled) {
                new Handler().postDelayed(() -> {
                    startActivity(new Intent(SplashScreenActivity.this, UserOrLoginActivity.class));
                    finish();
                }, 4000);
            }
        }
    }

}
