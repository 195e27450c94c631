/*
 * Sets the given LinearLayout to View.GONE when the animation it listens to ends, so a collapsing
 * section on Add_Chowki stays drawn while it animates and then stops taking space.
 */
package com.velrivia.chowki.admin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.LinearLayout;

class ChowkiCollapseListener extends AnimatorListenerAdapter{

    final LinearLayout layout;
    final Add_Chowki chowki;
    ChowkiCollapseListener(Add_Chowki context,LinearLayout v) {
        chowki = context;
        layout = v;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        layout.setVisibility(View.GONE);
    }
}
