/*
 * Turns single taps on RecyclerView rows into onItemClick callbacks with the row view and its
 * adapter position. Every touch is fed to a GestureDetector whose TapGestureListener reports true
 * only on a single tap-up, and only then, with a row under the finger, is the listener called.
 */
package com.velrivia.s10.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private ItemClickListener listener;



    public RecyclerTouchListener(Context context, ItemClickListener clickListener) {
        this.listener = clickListener;

        gestureDetector = new GestureDetector(context, new TapGestureListener(this));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        // Always returns false, so the RecyclerView and its children still receive every touch,
        // including scrolls.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent (boolean disallowIntercept) {
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


}
