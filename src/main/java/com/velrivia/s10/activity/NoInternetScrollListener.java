/*
 * Shows or hides Add_User's no-internet view as the user list scrolls: reaching the last item
 * while offline shows it, and scrolling away from the end while offline hides it. It reads
 * positions from the LinearLayoutManager and logs them for debugging.
 */
package com.velrivia.s10.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrivia.s10.R;
import com.velrivia.s10.utils.DebugLog;

class NoInternetScrollListener extends RecyclerView.OnScrollListener {

    final Add_User activity;

    NoInternetScrollListener(Add_User activity) {
        this.activity = activity;
    }
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The RecyclerView must use a LinearLayoutManager; any other layout manager makes this
        // cast throw ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        DebugLog.log("visibleItemCount : ", String.valueOf(visibleItemCount));
        DebugLog.log("totalItemCount : ", String.valueOf(totalItemCount));
        DebugLog.log("firstVisiblePosition : ", String.valueOf(pastVisibleItems));
        DebugLog.log("LastVisiblePosition : ", String.valueOf(lastVisibleItemPosition));

        // Compares against the last index, so with 20 items a lastVisibleItemPosition of 19 counts as the end.
        if ((totalItemCount - 1) == lastVisibleItemPosition) {
            if (!activity.isNetworkConnected()) {
                activity.findViewById(R.id.NoInternetView).setVisibility(View.VISIBLE);
            }
        } else {
            // Offline with 20 items and item 17 as the last visible, the view is hidden. While
            // online neither branch touches it, so it keeps its last state.
            if (!activity.isNetworkConnected()) {
                activity.findViewById(R.id.NoInternetView).setVisibility(View.GONE);
            }
        }
    }
}
