/*
 * Support screen with contact entries and manual links. onCreate sets up the toolbar with an up
 * arrow, then setupContactViews adds left icons to seven text views and makes the two phone
 * entries open the dialer. It also routes the three manual links to onClick, which picks a URL
 * string resource by view id and hands it to openPdf. setupLinkStyles underlines two headings. The
 * email and website entries get only icons here.
 */
package com.velrivia.s10.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivia.s10.R;
import com.velrivia.s10.utils.DrawableHelper;

public class Support_Screen extends AppCompatActivity implements View.OnClickListener {
    /**
     * Asks for any app that views application/pdf at the given URL; when none is installed, a
     * toast is shown instead of a crash.
     */
    private void openPdf(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // setFlags replaces any flags already on the intent, leaving only CLEAR_TOP.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setDataAndType(Uri.parse(url), "application/pdf");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "Pdf Viewer Not Found", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupContactViews() {
        try {
            AppCompatTextView mobilePhone = findViewById(R.id.mobilePhoneNo);
            AppCompatTextView localPhone = findViewById(R.id.localPhoneNo);
            AppCompatTextView emailText = findViewById(R.id.Email1);
            AppCompatTextView helpLineWebsite = findViewById(R.id.helpLineWebsite);
            AppCompatTextView manualLink1 = findViewById(R.id.link1);
            AppCompatTextView manualLink2 = findViewById(R.id.link2);
            AppCompatTextView manualLink3 = findViewById(R.id.link3);
            DrawableHelper.getInstance().setTextViewLeftIcon(this, mobilePhone, R.drawable.ic_call_support);
            DrawableHelper.getInstance().setTextViewLeftIcon(this, localPhone, R.drawable.ic_call_support);
            DrawableHelper.getInstance().setTextViewLeftIcon(this, emailText, R.drawable.ic_mail);
            DrawableHelper.getInstance().setTextViewLeftIcon(this, helpLineWebsite, R.drawable.ic_internet);
            DrawableHelper.getInstance().setTextViewLeftIcon(this, manualLink1, R.drawable.ic_pdf);
            DrawableHelper.getInstance().setTextViewLeftIcon(this, manualLink2, R.drawable.ic_pdf);
            DrawableHelper.getInstance().setTextViewLeftIcon(this, manualLink3, R.drawable.ic_pdf);

            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed and the user must press call.
            mobilePhone.setOnClickListener(v -> {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + getResources().getString(R.string.mobile_number)));
                startActivity(callIntent);
            });
            localPhone.setOnClickListener(v -> {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // The local entry dials a number written in code, not a string resource like the
                // mobile entry.
                callIntent.setData(Uri.parse("tel:+91 0000000000"));
                startActivity(callIntent);
            });

            // All three links share this activity as listener; onClick tells them apart by id.
            manualLink1.setOnClickListener(this);
            manualLink2.setOnClickListener(this);
            manualLink3.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The underline flag is added to each view's existing paint flags.
     */
    private void setupLinkStyles() {
        // With no try block, a missing view here gives a null from findViewById, and the resulting
        // NullPointerException propagates out of onCreate.
        TextView innodeText = findViewById(R.id.innodeText);
        TextView userManualText = findViewById(R.id.userManual);
        innodeText.setPaintFlags(innodeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        userManualText.setPaintFlags(userManualText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onClick(View v) {
        String link = null;
        switch (v.getId()) {
            case R.id.link1:
                link = getResources().getString(R.string.linkWebManual);
                break;
            case R.id.link2:
                link = getResources().getString(R.string.linkAdminManual);
                break;
            case R.id.link3:
                link = getResources().getString(R.string.linkUserManual);
                break;
            // Other views return early, so openPdf is never called with a null link.
            default:
                return;
        }
        openPdf(link);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must be installed before getSupportActionBar can return it.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        setupContactViews();
        setupLinkStyles();
    }

}
