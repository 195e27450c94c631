/*
 * Handles taps and long presses on list entries. A tap logs a call for the entry. A long press
 * while a network is connected flips the favourite state kept in the view's tag and asks the
 * activity to apply it; without a network it shows the internet settings dialog.
 */
package com.velrivia.s10.user;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;

import com.velrivia.s10.listener.SettingClickListener;
import com.velrivia.s10.model.SettingModel;

import java.util.Locale;

class S10ItemActionListener implements SettingClickListener {
    private final S10_User_Activity activity;

    S10ItemActionListener(S10_User_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSettingClick(final View v, final SettingModel setting) {

        this.activity.logCall(setting);

    }

    @Override
    public void onSettingLongClick(final View v, final SettingModel setting) {
        if (this.activity.isNetworkConnected()) {
            final String status;
            // Grows the view from 70% to full size around a pivot at 70% of its width and height,
            // bouncing over 500 ms.
            final ScaleAnimation animation = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.7f);
            animation.setDuration(500);
            animation.setInterpolator(new BounceInterpolator());
            // Views must carry a tag; a tag other than ADD or REMOVE returns without animating or
            // sending anything.
            if (v.getTag().equals("ADD")) {
                v.startAnimation(animation);
                status = "remove";
            } else if (v.getTag().equals("REMOVE")) {
                v.startAnimation(animation);
                status = "add";
            } else {
                return;
            }

            // The tag records the new state: a view tagged ADD sends status remove and becomes
            // REMOVE, so the next long press sends add.
            v.setTag(status.toUpperCase(Locale.ROOT));

            this.activity.toggleFavourite(status, setting);

        } else {
            this.activity.showInternetSettingsDialog();
        }
    }
}
