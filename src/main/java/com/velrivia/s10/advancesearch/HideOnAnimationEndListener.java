/*
 * Animator listener that sets the given LinearLayout to GONE when an animation ends, so the layout
 * stops taking up space once it has animated out.
 */
package com.velrivia.s10.advancesearch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.LinearLayout;

class HideOnAnimationEndListener extends AnimatorListenerAdapter {
    final LocationFragment owner;
    final LinearLayout layout;
    HideOnAnimationEndListener(LocationFragment owner, LinearLayout layout) {
        this.owner = owner;
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        layout.setVisibility(View.GONE);
    }
}
