/*
 * Counterpart of the hide listener: it makes the given layout VISIBLE when an animation ends, so
 * the layout takes its place on screen only after the animation finishes.
 */
package com.velrivia.chowki.admin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.LinearLayout;

class ShowAnimationListener extends AnimatorListenerAdapter {
    final LinearLayout layout;
    final AddPoliceStation station;

    ShowAnimationListener(AddPoliceStation addPoliceStation, LinearLayout linearLayout) {
        this.station = addPoliceStation;
        this.layout = linearLayout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        layout.setVisibility(View.VISIBLE);
    }
}
