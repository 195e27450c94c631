/*
 * One shared instance, reached through getInstance, does the setup. It holds no state, so any
 * screen may use it at any time.
 */
package com.velrivia.s10.activity;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;

/**
 * Gives a vertical list the look the app's lists share: a divider between rows and the default
 * item animations.
 */
public class RecyclerViewHelper {

    private static final RecyclerViewHelper instance = new RecyclerViewHelper();

    private RecyclerViewHelper() {
    }

    public static RecyclerViewHelper getInstance() {
        return instance;
    }

    /**
     * Call once per list; each call adds another divider.
     */
    public void attach(RecyclerView recyclerView) {
        // This replaces any item animator already set, while the divider below is added on top of
        // any existing decorations.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
    }
}
