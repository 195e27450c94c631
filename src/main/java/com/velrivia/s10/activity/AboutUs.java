package com.velrivia.s10.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velrivia.s10.R;

/**
 * Each call to getSupportActionBar() is null-checked before use. If the aboutus string is missing, only that failure
 * is logged, and the two calls before it have already run.
 */
public class AboutUs extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        try {
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setTitle(getResources().getString(R.string.aboutus));
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

}
