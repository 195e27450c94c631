/*
 * Makes its GestureDetector return true on a single tap-up, the event RecyclerTouchListener treats
 * as an item click.
 */
package com.velrivia.s10.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    final RecyclerTouchListener owner;

    TapGestureListener(RecyclerTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }
}
