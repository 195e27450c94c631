/*
 * Sets the given LinearLayout to View.GONE when the animation it listens to ends, so a collapsing
 * section on Add_Village stays drawn while it animates and then stops taking space.
 */
package com.velrivia.chowki.admin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.LinearLayout;

class VillageCollapseListener extends AnimatorListenerAdapter{

    final LinearLayout layout;
    final Add_Village village;
    VillageCollapseListener(Add_Village context, LinearLayout v) {
        village = context;
        layout = v;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        layout.setVisibility(View.GONE);
    }
}
