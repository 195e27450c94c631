/*
 * Entry choice between user and admin login. After checkSmsPermission it reads the login flags
 * from the "MyPref" shared preferences. The admin flag is checked first, so it wins when both are
 * set, and either flag starts the matching home screen and finishes this one. Otherwise the two
 * buttons open the user or admin login screen, and the logo opens the website.
 */
package com.velrivia.s10.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;

import com.velrivia.s10.AppS10;
import com.velrivia.s10.R;
import com.velrivia.chowki.admin.AdminLogin;
import com.velrivia.chowki.admin.Home_Admin_Activity;
import com.velrivia.s10.base.BaseActivity;
import com.velrivia.s10.user.Home_User_Activity;
import com.velrivia.s10.user.UserLogin;

public class UserOrLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_or_admin);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            checkSmsPermission();
            // Both flags default to false, so with no saved preferences the user stays on this
            // screen.
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            if (prefs.getBoolean("admin", false)) {
                startActivity(new Intent(this, Home_Admin_Activity.class));
                // finish does not return from onCreate, so the listeners and animations below are
                // still set up on the finishing activity.
                finish();
            } else if (prefs.getBoolean("isUserlogin", false)) {
                startActivity(new Intent(this, Home_User_Activity.class));
                finish();
            }
            AppCompatButton user = findViewById(R.id.user);
            user.setOnClickListener(view -> startActivity(new Intent(this, UserLogin.class)));
            AppCompatButton admin = findViewById(R.id.admin);
            admin.setOnClickListener(view -> startActivity(new Intent(this, AdminLogin.class)));
            AppCompatImageView imageView = findViewById(R.id.icons);
            imageView.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://" + getResources().getString(R.string.velrivia_website)));
                startActivity(intent);
            });
            // Every view is started with the same shared Animation from AppS10.
            findViewById(R.id.icon).startAnimation(AppS10.getInstance().viewAnimation);
            findViewById(R.id.swagatamTV).startAnimation(AppS10.getInstance().viewAnimation);
            findViewById(R.id.selected).startAnimation(AppS10.getInstance().viewAnimation);
            findViewById(R.id.buttonLayout).startAnimation(AppS10.getInstance().viewAnimation);
            findViewById(R.id.icon).startAnimation(AppS10.getInstance().viewAnimation);
            findViewById(R.id.iv_center).startAnimation(AppS10.getInstance().viewAnimation);
            findViewById(R.id.icons).startAnimation(AppS10.getInstance().viewAnimation);
        } catch (Exception e) {
            // Any exception, such as one from a missing view, is printed and leaves the rest of
            // the setup undone.
            e.printStackTrace();
        }
    }
}
