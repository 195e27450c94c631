/*
 * Animator listener that makes a given layout visible once an animation ends. The layout therefore
 * appears only after the motion finishes, not while it runs.
 */
package com.velrivia.s10.advancesearch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.LinearLayout;

class ShowOnAnimationEnd extends AnimatorListenerAdapter {
    final LinearLayout layout;
    final LocationFragment fragment;

    ShowOnAnimationEnd(LocationFragment fragment, LinearLayout linearLayout) {
        this.fragment = fragment;
        layout = linearLayout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        layout.setVisibility(View.VISIBLE);
    }
}
