/*
 * Makes the given layout visible once a fade-in animation finishes. Its visibility changes only at
 * the end, never while the animation runs.
 */
package com.velrivia.chowki.admin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.LinearLayout;

class HomeFadeInListener extends AnimatorListenerAdapter {
    final Home_Admin_Activity activity;
    final LinearLayout layout;

    HomeFadeInListener(Home_Admin_Activity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Animator also calls onAnimationEnd after a cancel, so a cancelled fade still leaves the
        // layout visible.
        layout.setVisibility(View.VISIBLE);

    }
}
