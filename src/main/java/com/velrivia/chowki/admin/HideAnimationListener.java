/*
 * Hides the given layout with View.GONE once its animation ends, so it disappears and gives up its
 * space only after the animation has played out.
 */
package com.velrivia.chowki.admin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.LinearLayout;

class HideAnimationListener extends AnimatorListenerAdapter {

    final LinearLayout layout;
    final AddPoliceStation station;

    HideAnimationListener(AddPoliceStation addPoliceStation, LinearLayout linearLayout) {
        this.station = addPoliceStation;
        this.layout = linearLayout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        layout.setVisibility(View.GONE);

    }
}
